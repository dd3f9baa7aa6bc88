/*
 * Checks a server for a newer app version, compares it with the installed versionCode and offers
 * an update dialog; it can also download an APK to external storage and launch the installer.
 * There are two check paths: upDate uses a Volley request whose callback runs on the main thread,
 * while getVerCode uses a TheardUtil worker whose callback runs on a thread without a Looper,
 * which is why the dialog methods prepare one. Both paths set mContext before getCurrentVersion
 * fills curVersionCode, and both store newVerURl for the dialog's update button. downFile reports
 * progress through ordered broadcasts and returns to the handler's thread through finishDown or
 * errorDown.
 */
package com.example.risenstapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.api.Api;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataVersion {
    private static final String TAG = "Updater";

    String newVerName;
    double newVerCode;
    double curVersionCode;
    public String curVersionName;

    RequestQueue mQueue;
    Context mContext;
    Intent downLoadIntent;

    /**
     * new Handler() binds to the Looper of the thread that constructs this object; finishDown and
     * errorDown post to it, so that thread must have a Looper, and the install and error dialogs
     * run there.
     */
    private Handler handler = new Handler();
    /**
     * Set to true when the last completed check found a newer version.
     */
    boolean bl = false;
    String newVerURl = "";


    public Boolean upDate(Context context, String url) {
        mContext = context;

        // 获取请求队列
        mQueue = Volley.newRequestQueue(mContext);
        // Must run after mContext is set, because it reads the package manager from it.
        getCurrentVersion();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The "result" member is itself JSON text, so it is parsed a second
                            // time.
                            String resultString = response.getString("result");
                            //通过json对象,读取服务器版本配置文件内容
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resultString);
                            // versionCode is parsed as an int and compared as a double: an
                            // installed 5 against "7" takes the update branch, and against "5" it
                            // does not.
                            newVerCode = Integer.parseInt(jsonObject.getString("versionCode"));
                            newVerURl = jsonObject.getString("URL").toString();
                            String message = "";
                            if(jsonObject.has("versionRemark"))
                                message = jsonObject.getString("versionRemark");

                            if (curVersionCode < newVerCode) {
                                HomePageActivity.newVersion = newVerCode;
                                doNewVersionUpdate(newVerName, message);
                                bl = true;
                            } else {
                                // -1.0 tells HomePageActivity that no newer version exists.
                                HomePageActivity.newVersion = -1.0;
                                bl = false;
                            }
                            Log.e("TAG", "" + response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        // The request completes asynchronously, so bl is returned as it stands at the moment the
        // request is queued.
        mQueue.add(jsonObjectRequest);
        return bl;
    }

    public void getVerCode(Context context, String code) {
        mContext = context;
        getCurrentVersion();
        JSONObject json = new JSONObject();
        try {
            // The request body carries only the phone type, under "phoneType".
            json.put("phoneType", code);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


        TheardUtil theard = new TheardUtil(TheardUtil.Method.IF_GETSYSVERSION, context, json);
        Log.i("TEST", "bl_____________" + json);
        theard.setResultdata(new TheardUtil.ResultData() {

            @Override
            public void result(String temp, TheardUtil.Method method) {
                try {
                    // This runs on the TheardUtil worker thread, which has no Looper; the dialog
                    // methods called below prepare one.
                    JSONObject json = NBSJSONObjectInstrumentation.init(temp);
                    // "version" is read both as a number for the comparison and as text for the
                    // name: with an installed versionCode of 2, a server version of 2.1 counts as
                    // newer.
                    newVerCode = json.getDouble("version");
                    newVerURl = json.getString("downloadURL").toString();
                    newVerName = json.getString("version");
                    String message = "";
                    if(json.has("versionRemark"))
                        message = json.getString("versionRemark");
                    Log.i("TEST", "upDate(Context context, String url)__"+newVerCode+"______"+curVersionCode);
                    if (curVersionCode < newVerCode) {
                        HomePageActivity.newVersion = newVerCode;
                        doNewVersionUpdate(newVerName, message);
                        bl = true;
                    } else {
                        bl = false;
                        HomePageActivity.newVersion = -1;
                        // 需要时弹出已是最新版的提示框
                        if (HomePageActivity.isNewDialogShow) {
                            notNewVersionShow();
                        }
                    }
                    Log.i("TEST", "bl_____________" + bl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        // Returns at once; the outcome arrives later through the callback above.
        theard.start();

    }

    /**
     * 获取当前版本信息
     */
    public void getCurrentVersion() {
        // Reads versionCode and versionName of the package named by Api.CONFIGPACKGE; if that
        // package is not found, both fields keep their previous values (0 and null on a fresh
        // object).
        try {

            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    Api.CONFIGPACKGE, 0);
            curVersionName = info.versionName;
            curVersionCode = info.versionCode;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

    }

    /**
     * 提示已是最新版本
     */
    public void notNewVersionShow() {

        // Looper.prepare throws if this thread already has a Looper, so this must be called from a
        // thread without one, such as the getVerCode worker.
        Looper.prepare();
        StringBuffer sb = new StringBuffer();

        sb.append("当前版本:");
        sb.append(curVersionName);
        sb.append("\n已是最新版,无需更新!");

        Dialog dialog = new AlertDialog.Builder(mContext).setTitle("版本更新")
                .setMessage(sb.toString())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);
        dialog.show();
        // Runs the Looper on this thread so the dialog receives events; it does not return while
        // the loop runs.
        Looper.loop();
    }

    //拦截对话框的返回键
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the first Back press so the dialog is not dismissed;
            // together with setCancelable(false), the user can leave only through the button.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };
    /**
     * 提示更新
     *
     * @param strName
     */
    private void doNewVersionUpdate(String strName, String message) {

        // A non-empty versionRemark is shown as the update log; otherwise a fixed prompt naming
        // the current version is built.
        StringBuffer sb = new StringBuffer();
        if(!message.equals(""))
        	sb.append("更新日志:\n"+message);
        else{
            sb.append("当前版本:");
            sb.append(curVersionName + "\n");
            sb.append(", 发现新版本:");
            sb.append("apk优化");
            sb.append(", 是否更新?");
        }
        // 主线程（如upDate的回调）已有Looper，只在工作线程上准备并运行
        boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper)
            Looper.prepare();
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage(sb.toString())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // newVerURl is read when the button is pressed, so it holds the URL from
                        // the latest completed check; ACTION_VIEW hands it to whatever app handles
                        // the link.
                        Uri loadUri = Uri.parse(newVerURl);
                        Intent down = new Intent(Intent.ACTION_VIEW, loadUri);
                        mContext.startActivity(down);
                    }
                }).create();
        dialog.setOnKeyListener(keylistener);
        dialog.setCancelable(false);
        dialog.show();
        if (ownLooper)
            Looper.loop();
    }


    /**
     * 下载
     *
     * @param url
     */
    public void downFile(final String url) {
        Log.e(TAG, "begin download file" + Environment.getExternalStorageDirectory() + "risencn_gsq.apk");
        // The download runs on its own thread; results reach the UI only through finishDown or
        // errorDown, which post to handler.
        new Thread() {
            public void run() {

                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                downLoadIntent = new Intent();
                try {
                    // client is declared as HttpClient, so the instanceof test is true and the
                    // request goes through NBSInstrumentation.execute.
                    if (!(client instanceof HttpClient)) {
                        response = client.execute(get);
                    } else {
                        response = NBSInstrumentation.execute(client, get);
                    }
                    HttpEntity entity = response.getEntity();

                    // The content length is negative when the server does not send it, and in that
                    // case no progress is broadcast.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fos = null;
                    if (is != null) {

                        File file = new File(
                                Environment.getExternalStorageDirectory(),
                                "risencn_gsq.apk");

                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024 * 1024];//buf用来存放相对固定字节长度的缓冲字节；当读取长度达到缓存数组长度或者读到文件尾时,将缓冲字节写入流内;
                        int ch = -1;
                        int process=0;
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf,0,ch);//将缓冲流内的数据写入到目标文件内;
                            process+=ch;
                            if(length > 0){
                                // Percentage of bytes received: 512 KiB of a 2 MiB file gives 25,
                                // and reaching the full length gives 100 and logs completion.
                                int rate=(int) (((float)process/length)*100);
                                if(rate<100){
                                    // The same Intent is reused, so each broadcast overwrites
                                    // "msg"; receivers of the ordered "Update" action get the
                                    // percentage as text.
                                    downLoadIntent.setAction("Update");
                                    downLoadIntent.putExtra("msg",String.valueOf(rate));
                                    mContext.sendOrderedBroadcast(downLoadIntent,null);
                                }else{
                                    downLoadIntent.setAction("Update");
                                    downLoadIntent.putExtra("msg",String.valueOf(rate));
                                    mContext.sendOrderedBroadcast(downLoadIntent,null);
                                    Log.e(TAG, "finish download file");
                                }
                                // Pauses 50 ms after each chunk when the length is known, which
                                // spaces out the progress broadcasts.
                                Thread.sleep(50);
                            }
                        }
                    }
                    fos.flush();

                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }

                    // Reached only after the whole body is written; installation then starts on
                    // the handler's thread.
                    finishDown();

                } catch (InterruptedException e) {
                    // An interruption ends the download without calling finishDown or errorDown,
                    // so no dialog appears.
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    errorDown();
                } catch (IOException e) {
                    e.printStackTrace();
                    errorDown();
                } catch (Exception e) {
                    // Any other failure, including runtime exceptions, also leads to the error
                    // dialog.
                    e.printStackTrace();
                    errorDown();
                }
            }
        }.start();
    }

    /**
     * 下载完成，开始安装
     */
    public void finishDown() {
        // Posting runs update() on the handler's thread instead of the download thread.
        handler.post(new Runnable() {
            public void run() {
                update();
            }
        });
    }

    /**
     * 下载失败
     */
    public void errorDown() {
        // Shows a fixed retry message on the handler's thread.
        handler.post(new Runnable() {
            public void run() {
                showError("软件下载过程中出现错误，请您稍候再试！");
            }
        });
    }

    /**
     * 显示信息
     *
     * @param errorMsg
     */
    public void showError(String errorMsg) {
        // Unlike the update dialogs, this one stays cancelable and does not intercept the Back
        // key.
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle("软件更新提醒")
                .setMessage(errorMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    public void update() {
        Log.e(TAG, "begin install file");
        // Opens the file that downFile wrote, with the APK MIME type so the system package
        // installer handles it; the file name must match the one used in downFile.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), "risencn_gsq.apk")),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }


}
