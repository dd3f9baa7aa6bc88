/*
 * Shows an app-center list whose layout and data source come from a JSON config passed in the
 * starting Intent, and keeps its rows in step with download progress and package installs.
 * onCreate parses the "model" extra, fills the header, registers two receivers and then loads the
 * list; every "fresh" broadcast reloads the list and replaces the adapter. The "appDownload"
 * receiver writes progress onto a row's button. When a download finishes, it either stores a
 * completion URL in the static actions map under the package name or requests that URL at once and
 * broadcasts "fresh". The static MyReceiver uses that map when a package is added or removed: it
 * requests the stored URL, broadcasts "fresh" and removes the entry.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.AppCenterAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用中心
 *
 */
public class AppCenterActivity extends BaseActivity {
    HeadBar headBar;
    ActionUtil actionUtil;
    ConfigModel model;
    ListView lv;
    AppCenterAdapter adpater;
    InfoValueModel infoValueModel;
    String num;
    /**
     * Shared with MyReceiver: it maps a package name to the "done" URL to request after the
     * install or removal broadcast. It is recreated empty on each onCreate, so entries left by an
     * earlier instance are dropped.
     */
    public static Map<String, String> actions;
    /** 清单中声明的签名级权限：只有本应用（及同签名的应用）持有 */
    private static final String INNER_BROADCAST = "com.example.risenstapp.permission.INNER_BROADCAST";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are released here, so neither keeps the destroyed
        // activity reachable.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(otherBroadcastReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_appcenter);
        actionUtil = new ActionUtil(this);
        String st = getIntent().getStringExtra("model");
        Gson gson = new Gson();
        // model is dereferenced later in initValue and getData without null checks, so the extra
        // must hold ConfigModel JSON with viewDesign.top and viewData.ds_Main.
        model = NBSGsonInstrumentation.fromJson(gson, st, ConfigModel.class);

        // Created before the receivers are registered, so the appDownload handler always finds a
        // map to write into.
        actions = new HashMap<String, String>();
        initView();
        // initValue must follow initView because it writes to headBar.
        initValue();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("appDownload");
        // 注册广播（只收本应用发出的：Android 13 起不导出，之前须发送者持有 INNER_BROADCAST）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // On older releases the permission argument limits delivery to senders holding
            // INNER_BROADCAST, and the null scheduler runs onReceive on the main thread.
            registerReceiver(mBroadcastReceiver, myIntentFilter, INNER_BROADCAST, null);
        }
        IntentFilter itf = new IntentFilter();
        itf.addAction("fresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(otherBroadcastReceiver, itf, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(otherBroadcastReceiver, itf, INNER_BROADCAST, null);
        }
        // This is the first load; later loads are triggered by "fresh" broadcasts.
        getData();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            num = intent.getStringExtra("num");
            if (action.equals("appDownload")) {
                // num is the adapter position; the list holds views only for the rows on screen
                View row = lv.getChildAt(Integer.parseInt(num) - lv.getFirstVisiblePosition());
                Button btn = row == null ? null : (Button) row.findViewById(R.id.btOperation);
                // msg is a percentage string: "42" shows "42%", while 100 or more is treated as
                // finished.
                if (Integer.parseInt(intent.getStringExtra("msg")) < 100) {
                    if (btn != null) {
                        btn.setText(intent.getStringExtra("msg") + "%");
                    }
                } else {
                    if (btn != null) {
                        btn.setText("完成");
                    }

                    // A non-empty package name defers the completion request until MyReceiver sees
                    // the install or removal. Without one, the done URL is requested now and the
                    // list is refreshed when it responds.
                    if (intent.getStringExtra("appPackageName") != null && !intent.getStringExtra("appPackageName").equals("")) {
                        actions.put(intent.getStringExtra("appPackageName"), intent.getStringExtra("done"));
                    } else {
                        new StringRequestUtil(context, intent.getStringExtra("done"), new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Intent i = new Intent();
                                i.setAction("fresh");
                                // This "fresh" broadcast reaches otherBroadcastReceiver, which
                                // reloads the list.
                                context.sendBroadcast(i);
                            }
                        });
                    }
                    if (btn != null) {
                        btn.setClickable(false);
                    }
                }
            }
        }
    };

    private BroadcastReceiver otherBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            // Each reload builds a new adapter, so row buttons go back to whatever the adapter
            // draws, discarding progress text set earlier.
            getData();
        }
    };

    private void getData() {
        String url = getHttpUrl(model.viewData.ds_Main.url);
        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog is held in a static field of StringRequestUtil, so it is
                // closed here before the list is rebuilt.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                // A parse or adapter error only shows a toast and leaves the previous adapter in
                // place.
                try {
                    Gson gson = new Gson();
                    infoValueModel = NBSGsonInstrumentation.fromJson(gson, response, InfoValueModel.class);
                    AppCenterAdapter adapter = new AppCenterAdapter(AppCenterActivity.this, model, infoValueModel);
                    lv.setAdapter(adapter);
                } catch (Exception e) {
                    toast("数据转换错误");
                }
            }
        }, "正在加载,请稍候...");
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.appcenter_headBar);
        lv = (ListView) findViewById(R.id.xlv_apps);
    }

    private void initValue() {
        // The header is configured only when the extra exists.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
        } else {
            headBar.setTitle(model.viewDesign.top.title);
            // Side buttons appear only when the config defines them.
            if (model.viewDesign.top.leftButton != null) {
                headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                headBar.setBackIsHide(false);
            }
            if (model.viewDesign.top.rightButton != null) {
                headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                headBar.setRightIsHide(false);
            }
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(AppCenterActivity.this);
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Base-class click handling runs first; then the back text closes the screen.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tvBack) {
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();

    }

    /**
     * Declared static so it can exist without an activity instance. actions stays null until an
     * AppCenterActivity has been created in this process, which is why both branches check it.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context mcontext, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // The intent's data string is used directly as the lookup key, so it only matches
                // entries stored in exactly the same form.
                final String packagename = intent.getDataString();
                if (actions != null && actions.containsKey(packagename)) {
                    new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Intent i = new Intent();
                            i.setAction("fresh");
                            mcontext.sendBroadcast(i);
                            // The entry is removed only after the request responds, so an
                            // unanswered request leaves it in the map.
                            actions.remove(packagename);
                        }

                    });
                }

            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                // Same handling as the install branch, but for removal.
                final String packagename = intent.getDataString();
                if (actions != null && actions.containsKey(packagename)) {
                    new StringRequestUtil(mcontext, actions.get(packagename), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Intent i = new Intent();
                            i.setAction("fresh");
                            mcontext.sendBroadcast(i);
                            actions.remove(packagename);
                        }

                    });
                }
            }
        }
    }

}
