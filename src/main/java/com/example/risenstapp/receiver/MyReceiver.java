/*
 * Handles callbacks from the Huawei push agent. A registration token is stored in a static on
 * MyApplication, and onPushMsg always returns false. When a notification is tapped, it is
 * dismissed and its pushMsg extra is parsed as a JSON array of objects. The vduuid, vdtitle, vdurl
 * and appaction values are forwarded to TransitionActivity when MyApplication.isrun is true;
 * otherwise the launcher activity is opened. Every event is passed on to the superclass afterward.
 */
package com.example.risenstapp.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Each new token overwrites the previous one, so readers of CHANNELID see only the latest.
        MyApplication.CHANNELID = token;
    }

    /**
     * Returns false on every path, whether the payload decodes as UTF-8 or the decode throws and
     * is caught.
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String url = "收到一条Push消息： " + new String(msg, "UTF-8");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Toast.makeText(context,"44555", Toast.LENGTH_LONG).show();

        // Only opening a notification or clicking one of its buttons leads to the launch below;
        // other events skip to the superclass unless they are PLUGINRSP.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as 0 and is treated as having no notification to cancel;
            // otherwise the shown notification is removed from the tray.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            int receiveType = extras.getInt("receiveType");
            // Starting from empty strings means the extras sent to TransitionActivity are never
            // null, even when the payload lacks a key or fails to parse.
            String vduuid = "";
            String vdtitle = "";
            String vdurl = "";
            String appaction = "";
            // The payload is expected to be a JSON array, and wrapping it as the value of data
            // lets it be read through a JSONObject. For example, [{"vduuid":"a"},{"vdurl":"u"}]
            // yields vduuid a and vdurl u, with vdtitle and appaction left empty.
            String pushMsg = "{\"data\":" + extras.getString("pushMsg") + "}";
            if(!TextUtils.isEmpty(pushMsg)){
                try {
                    JSONObject jsonObject= NBSJSONObjectInstrumentation.init(pushMsg);
                    JSONArray array =jsonObject.getJSONArray("data");
                    // Keys are gathered across all elements, so a key present in several objects
                    // ends with the value from the last one.
                    for(int i=0;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        if(object.has("vduuid")){
                            vduuid = object.getString("vduuid");
                        }
                        if(object.has("vdtitle")){
                             vdtitle = object.getString("vdtitle");
                        }
                        if(object.has("vdurl")){
                             vdurl = object.getString("vdurl");
                        }
                        if(object.has("appaction")){
                             appaction = object.getString("appaction");
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
            Intent intent = new Intent();
            // The launch comes from a receiver rather than an activity, so the new-task flag is
            // needed to start an activity from this context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When isrun is set, TransitionActivity receives the four parsed values. Otherwise
            // IndexActivity starts as the launcher entry point, and the parsed values are not
            // passed along.
            if(MyApplication.isrun){
                intent.setClass(context, TransitionActivity.class);
                intent.putExtra("vduuid",vduuid);
                intent.putExtra("vdtitle",vdtitle);
                intent.putExtra("vdurl",vdurl);
                intent.putExtra("appaction",appaction);
                context.getApplicationContext().startActivity(intent);
            }else {
                intent.setClass(context, IndexActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.getApplicationContext().startActivity(intent);
            }


        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int type = extras.getInt("reportType", -1);
            boolean result = extras.getBoolean("isReportSuccess", false);
        }

        // Called for every event, including those handled above, so the superclass still sees each
        // one.
        super.onEvent(context, event, extras);
    }


    public void showPushMessage(int requestCode, String requestString) {

    }
}
