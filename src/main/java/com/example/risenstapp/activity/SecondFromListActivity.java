/*
 * Shows a list screen whose head bar, data address and optional tabs all come from a JSON config
 * passed in the launching intent under "model". onCreate parses that config, fills the head bar
 * and requests the list; each response becomes an InfoValueModel and a fresh adapter, and the tabs
 * are built only after the first successful load. The field url holds the address reused for
 * reloads, which a "refresh" broadcast, a returning activity or a finished submit trigger.
 * ActionUtil calls back through changeData to show another source, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.example.risenstapp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SecondFromListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;

public class SecondFromListActivity extends BaseActivity implements ActionUtil.ChangeActivityData {
    HeadBar headBar;
    ListView listview;
    ConfigModel model;
    InfoValueModel infoValueModel;
    ActionUtil actionUtil;
    LinearLayout llHeadMenus;
    HorizontalScrollView headhs;
    /**
     * vBottomFgx and selectTvTitle point at the underline and title of the selected tab;
     * vBottomFgx stays null until the tabs exist, which getData uses to build them once.
     */
    WindowsManagerUtil windowsManagerUtil;
    View vBottomFgx;
    TextView selectTvTitle;
    /**
     * Item id from the launching intent, handed to the adapter and written into the prjdtUuid
     * parameter of the submit address.
     */
    String onclickItemId;
    /**
     * Starts empty, takes the config's ds_Main url in onCreate and is replaced by the address of
     * each clicked tab.
     */
    String url = "";
    ReceiveBroadCast receiveBroadCast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondfromlist);
        // Registering this activity as ChangeActivityData lets ActionUtil call changeData here.
        actionUtil = new ActionUtil(this);
        actionUtil.setChangeActivityData(this);
        windowsManagerUtil = new WindowsManagerUtil(this);


        // Registered before any load so a "refresh" can arrive while the activity lives; onDestroy
        // undoes it.
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("refresh");
        registerReceiver(receiveBroadCast, intentFilter1);
        String mString = getIntent().getStringExtra("model");
        onclickItemId =  getIntent().getStringExtra("onclickItemId");
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing extra leaves model null and the load
        // below is skipped.
        model = gson.fromJson(mString, ConfigModel.class);

        initView();
        initValue();

        // The request starts before url is assigned. This is fine because the response arrives
        // asynchronously on the main thread, after onCreate has finished. Without a model only
        // initValue's failure toast shows.
        if (model != null) {
            getData(model.viewData.ds_Main.url);
            url = model.viewData.ds_Main.url;
        }
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        listview = (ListView) findViewById(R.id.listview);
        llHeadMenus = (LinearLayout) findViewById(R.id.llHeadMenus);
        headhs = (HorizontalScrollView) findViewById(R.id.headhs);
    }
    private void initValue() {
        // Checks the extra rather than model; with the extra present the head bar reads straight
        // from the parsed config.
        if (!getIntent().hasExtra("model")) {
            toast("初始化失败,请稍候重试");
        } else {
            headBar.setTitle(model.viewDesign.top.title);
            // Side buttons are shown only when the config defines them.
            if(model.viewDesign.top.leftButton != null) {
                headBar.setLeftText(model.viewDesign.top.leftButton.caption);
                headBar.setBackIsHide(false);
            }
            if(model.viewDesign.top.rightButton != null) {
                headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
                headBar.setRightIsHide(false);
            }
            headBar.setTopInfo(model.viewDesign.top);
            // Head bar clicks come back to this activity's onClick.
            headBar.setHeadBarOnclick(this);
        }
    }
    private void addHeadMenus() {
        final List<ConfigModel.ViewDesign.Body.BodyTop> tabLayout = model.viewDesign.body.bodyTop;
        // Without configured tabs the scroll strip is hidden and nothing is built.
        if(tabLayout == null || tabLayout.size() == 0) {
            headhs.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < tabLayout.size(); i++) {
            final int finalI = i;
            View view = getLayoutInflater().inflate(R.layout.view_tab_item, null);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.FILL_PARENT);
            // More than four tabs get a quarter of the window each so the strip scrolls, otherwise
            // they share it: at 1080 px wide, three tabs are 360 each and six are 270 each with
            // four visible.
            if(tabLayout.size() > 4) {
                mLayoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            } else {
                mLayoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            final View vBottom = view.findViewById(R.id.vBottom);
            // The first tab starts selected with the primary colour and underline.
            if (i == 0) {
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                vBottom.setVisibility(View.GONE);
            }

            // With records present, a tab shows its caption plus count only when the count key
            // resolves and is found; otherwise the title stays as inflated. Without records the
            // plain caption is shown.
            if (infoValueModel.records != null) {
                String key = StringUtil.getConfigKey(tabLayout.get(i).count);
                if (key != null) {
                    if (infoValueModel.records.containsKey(key)) {
                        tvTitle.setText(tabLayout.get(i).caption + " (" + infoValueModel.records.get(key) + ")");
                    }
                }

            } else {
                tvTitle.setText(tabLayout.get(i).caption);
            }

            view.setLayoutParams(mLayoutParams);
            llHeadMenus.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselects the previous tab before marking the clicked one, keeping exactly
                    // one underline visible.
                    vBottomFgx.setVisibility(View.GONE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));

                    selectTvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));

                    vBottomFgx = view.findViewById(R.id.vBottom);
                    vBottomFgx.setVisibility(View.VISIBLE);

                    actionUtil.setOnclick(tabLayout.get(finalI).onClick, tabLayout.get(finalI).caption, null, "", "");
                    // The second piece of the tab's onClick text is kept as url for later reloads;
                    // with fewer than two pieces a toast shows and url stays as it was.
                    String[] aBody = actionUtil.subTxtArray(tabLayout.get(finalI).onClick);
                    if (aBody.length < 2) {
                        toast("数据配置错误!");
                    } else {
                        url = aBody[1];
                    }
                }
            });
        }
    }
    private void getData(String mUrl) {
        String httpUrl = getHttpUrl(mUrl);
        new StringRequestUtil(this, httpUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closes the shared loading dialog before parsing so it never stays open on a bad
                // response.
                if(StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }

                // Any parse or adapter failure only shows a toast, leaving the previous adapter on
                // screen.
                try {
                    Gson gson = new Gson();
                    infoValueModel = gson.fromJson(s, InfoValueModel.class);
                    SecondFromListAdapter adapter = new SecondFromListAdapter(SecondFromListActivity.this, model, infoValueModel, actionUtil, onclickItemId);
                    listview.setAdapter(adapter);
                    // Tabs are built after the first successful load because their counts come
                    // from infoValueModel; later loads reuse them.
                    if(vBottomFgx == null) {
                        addHeadMenus();
                    }
                } catch (Exception e) {
                    toast("数据转换错误");
                }

            }
        }, "正在加载,请稍候...");

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvBack) {
            finish();
        } else if (view.getId() == R.id.ivRight) {
            // An empty or "null" action does nothing, openRSView( actions go to getConfigInfo, and
            // anything else is run with the config's menus and template id.
            if(model.viewDesign.top.rightButton.onClick.equals("null") |
                    model.viewDesign.top.rightButton.onClick.equals("")) {
                return;
            } else if(model.viewDesign.top.rightButton.onClick.contains("openRSView(")) {
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
            } else {
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 with a "result" extra submits data; code 1 without it does nothing, and
        // any other code reloads the current url.
        if(resultCode == 1) {
            if(data.hasExtra("result")) {
                String mUrl = "";
                String result = data.getStringExtra("result");
                String onClickUrl = model.viewDesign.top.rightButton.onClick;
                String[] aUrl = actionUtil.subTxtArray(onClickUrl);
                // Pieces are rejoined without separators, so only the "&" added after personCode
                // separates parameters: "s?personCode=0&prjdtUuid=0" becomes
                // "s?personCode=P&prjdtUuid=ID".
                String[] aRequest = aUrl[1].split("&");
                // Put the returned person code and the clicked item's id into the submit url
                for (int i = 0; i < aRequest.length; i++) {
                    if(aRequest[i].contains("personCode")) {
                        String[] aPersonCode = aRequest[i].split("=");
                        aRequest[i] = aPersonCode[0] + "=" + result + "&";
                    } if(aRequest[i].contains("prjdtUuid")) {
                        String[] aPrjdtUuid = aRequest[i].split("=");
                        aRequest[i] = aPrjdtUuid[0] + "=" + onclickItemId;
                    }
                    mUrl = mUrl + aRequest[i];
                }


                // The dialog stays up until the success or error listener dismisses it.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("正在提交数据,请稍候...");
                dialog.show();

                RequestQueue queue = Volley.newRequestQueue(this);
                // The built address is encoded and sent as a GET on a new Volley queue.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, Utf8URLencode(mUrl), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("debug", "response -> " + s);
                        dialog.dismiss();
                        // After a successful submit the current list is reloaded so it reflects
                        // the change.
                        getData(url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        Log.e("debug", volleyError.getMessage(), volleyError);
                        toast("提交失败");
                    }
                });
                queue.add(stringRequest);
            }
        } else {
            getData(url);
        }


    }

    @Override
    public void changeData(String onClick) {
        // Loads the address in the second piece without changing url, so later refreshes still use
        // the last tab or config address.
        String[] aBody = actionUtil.subTxtArray(onClick);
        if (aBody.length < 2) {
            toast("数据配置错误!");
        } else {
            getData(aBody[1]);
        }
    }
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "refresh" action was registered; it reloads the current url.
            if(intent.getAction().equals("refresh")) {
                getData(url);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiveBroadCast);
    }
}
