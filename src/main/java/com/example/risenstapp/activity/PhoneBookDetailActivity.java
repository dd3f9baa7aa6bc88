/*
 * Shows one record's detail screen. onCreate parses the screen config passed as JSON in the
 * "model" extra, sets up the head bar and calls getFromData, which requests the main data source
 * with the clicked item's id. When the response arrives, one row of it fills the name label,
 * builds one tab per configured tab entry, and has its values written into each form component's
 * value, picture, action, parameter, items and visibility fields. The same ConfigModel instance is
 * changed in place throughout and then handed to the list view as its adapter, so all substitution
 * has to finish before setAdapter.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录详细页面
 */

public class PhoneBookDetailActivity extends BaseActivity implements View.OnClickListener {

    HeadBar headBar;
    TextView tvUserName;
    CustomXmlListView cxlv;
    /**
     * Defaults to empty, so the URL substitution and the actions still get a string when the
     * caller sends no onclickItemId.
     */
    String itemId = "";
    ActionUtil actionUtil;
    WindowsManagerUtil util;
    LinearLayout llTabLayout;
    /**
     * Screen config; its fields are overwritten in place with response values before the list
     * renders it.
     */
    ConfigModel bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_phone_book_detail);
        // The "model" extra has to carry viewDesign.top and viewData.ds_Main, since both are read
        // right after parsing.
        bean = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
        if (getIntent().hasExtra("onclickItemId")) {
            itemId = getIntent().getStringExtra("onclickItemId");
        }
        util = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        cxlv = (CustomXmlListView) findViewById(R.id.customXList);
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle(bean.viewDesign.top.title);
        headBar.setTopInfo(bean.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        llTabLayout = (LinearLayout) findViewById(R.id.llTabLayout);
        getFromData();
    }

    /**
     * Adds one equal-width tab per configured entry; each tab's click fills bracketed placeholders
     * in its onClick from the response row before running it. With no tabs configured the bar is
     * hidden.
     */
    private void tabLayout(final Map<String, Object> map) {
        if (bean.viewDesign.body.tabLayout != null) {
            for (final ConfigModel.ViewDesign.Body.TabLayout tabLayout : bean.viewDesign.body.tabLayout) {
                View v = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(10, LinearLayout.LayoutParams.MATCH_PARENT);
                // The 10 given to the constructor is overwritten here: a 1080-pixel-wide window
                // with 3 tabs gives each tab 360.
                lp.width = util.getWindowsWidth() / bean.viewDesign.body.tabLayout.size();

                TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                tvTitle.setText(tabLayout.title);
                v.setLayoutParams(lp);
                llTabLayout.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[]  strOnclickArrary = StringUtil.subTxtArray(tabLayout.onClick);
                        for (String onclickKey : strOnclickArrary) {
                            boolean contains = onclickKey.contains("=");
                            // The ternary keeps split("=")[1] from running on a token without "=",
                            // and the non-short-circuit & still requires contains to be true, so
                            // only tokens of the form name=reference whose resolved key is in the
                            // row are substituted.
                            if (map.containsKey(StringUtil.getConfigKey(contains ? onclickKey.split("=")[1] : "")) & contains) {
                                String value = StringUtil.getString(map.get(StringUtil.getConfigKey(onclickKey.split("=")[1])));
                                // The bracketed right-hand side is replaced inside the tab's own
                                // onClick, which belongs to the shared config object, so the
                                // filled string stays in place for later clicks.
                                tabLayout.onClick = tabLayout.onClick.replace("[" + onclickKey.split("=")[1] + "]", value);
                            }
                        }
                        // openRSView actions go through getConfigInfo; any other action string is
                        // run directly by setOnclick.
                        if (tabLayout.onClick.contains("openRSView")) {
                            actionUtil.getConfigInfo(tabLayout.onClick, itemId);
                        } else {
                            actionUtil.setOnclick(tabLayout.onClick, itemId, null, "", "");
                        }
                    }
                });
            }
            llTabLayout.setVisibility(View.VISIBLE);
        } else {
            llTabLayout.setVisibility(View.GONE);
        }
    }

    private void getFromData() {
        String url = bean.viewData.ds_Main.url;
        // The literal "ds.uuid" in the configured URL is where the clicked item's id goes.
        url = url.replace("ds.uuid", itemId);

        url = getHttpUrl(url);

        new StringRequestUtil(this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loading dialog opened with the message given as the last constructor
                // argument is held in a static field and closed here before parsing.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    Log.d("response", response);
                    InfoValueModel flcModel = new Gson().fromJson(response, InfoValueModel.class);
                    // With neither data nor records in the response there is nothing to show, and
                    // the screen is left unfilled.
                    if ((flcModel.data == null) & (flcModel.records == null)) {
                        return;
                    }

                    Map<String, Object> map = null;
                    // A data list wins over records, and only its first row is used; records
                    // serves as the single row otherwise.
                    if (flcModel.data != null) {
                        map = flcModel.data.get(0);
                    } else if (flcModel.records != null) {
                        map = flcModel.records;
                    }

                    String userName = bean.viewDesign.body.formView.name;
                    // formView.name is a config reference; the label is set only when the row
                    // contains the resolved key.
                    userName = StringUtil.getConfigKey(userName);
                    if (map.containsKey(userName)) {
                        userName = StringUtil.getString(map.get(userName));
                        tvUserName.setText(userName);
                    }

                    // Tabs are built only now, because their click handlers need the response row.
                    tabLayout(map);

                    for (int i = 0; i < bean.viewDesign.body.formView.components.size(); i++) {
                        ConfigModel.ViewDesign.Body.FormView.Components components = bean.viewDesign.body.formView.components.get(i);

                        if (components.value != null) {
                            // "&&&" marks a component that pairs two fields.
                            int index = components.value.indexOf("&&&");
                            String key = "";

                            if (index != -1) {
                                // For "ds.[a]&&&ds.[b]" the text between the first "." and "&&&"
                                // is "[a]", giving key "a"; ikey below strips brackets and "ds."
                                // from "ds.[b]" to get "b", and the value becomes the two row
                                // values joined by "&&&".
                                key = components.value.substring(components.value.indexOf(".") + 1, index).replace("[", "").replace("]", "");
                            } else if (String.valueOf(components.value).equals("") | String.valueOf(components.value).equals("null")) {
                                key = "";
                            } else {
                                // The substring stops one character short of the end to drop the
                                // closing bracket: "ds.[phone]" gives "[phone" and then "phone".
                                key = components.value.substring(components.value.indexOf(".") + 1, components.value.length() - 1).replace("[", "").replace("]", "");
                            }

                            if (map.containsKey(key)) {
                                if (index != -1) {
                                    String ikey = components.value.substring(index + 3, components.value.length()).replace("[", "").replace("]", "").replace("ds.", "");
                                    // Both fields must be in the row; otherwise the value keeps
                                    // its config text.
                                    if (map.containsKey(ikey)) {
                                        components.value = String.valueOf(map.get(key)) + "&&&" + String.valueOf(map.get(ikey));
                                    }
                                } else {
                                    // Row values that are null are shown as an empty string.
                                    components.value = String.valueOf(map.get(key)).equals("null") ? "" : String.valueOf(map.get(key));
                                }
                            }
                        }

                        if (components.pictureURL != null) {
                            // Extracted the same way as a single-field value: "ds.[photo]" gives
                            // "photo".
                            String pictureKey = components.pictureURL.substring(components.pictureURL.indexOf(".") + 1, components.pictureURL.length() - 1).replace("[", "").replace("]", "");
                            if (map.containsKey(pictureKey)) {
                                components.pictureURL = String.valueOf(map.get(pictureKey));
                            }
                        }
                        if (components.defaultAction != null) {
                            // A "ds." reference pulls the action from that row field; otherwise a
                            // row-level defaultAction field, if present, replaces the configured
                            // one.
                            if (components.defaultAction.contains("ds.")) {
                                String defaultActionKey = components.defaultAction.substring(components.defaultAction.indexOf(".") + 1, components.defaultAction.length() - 1).replace("[", "").replace("]", "");
                                if (map.containsKey(defaultActionKey)) {
                                    components.defaultAction = String.valueOf(map.get(defaultActionKey));
                                }
                            } else {
                                if (map.containsKey("defaultAction"))
                                    components.defaultAction = String.valueOf(map.get("defaultAction"));
                            }
                        }

                        // String.valueOf turns a null parameter into "null", so the lookup misses
                        // unless the row has a "null" key; items, isShow and isSign below behave
                        // the same way.
                        String parameterKey = String.valueOf(components.parameter).replace("ds.", "").replace("[", "").replace("]", "");
                        if (map.containsKey(parameterKey)) {
                            components.parameter = String.valueOf(map.get(parameterKey));
                        }

                        String itemsKey = String.valueOf(components.items).replace("ds.", "").replace("[", "").replace("]", "");
                        if (map.containsKey(itemsKey)) {
                            components.items = String.valueOf(map.get(itemsKey));
                        }
                        String isShowKey = String.valueOf(components.isShow).replace("ds.", "").replace("[", "").replace("]", "");
                        if (map.containsKey(isShowKey)) {
                            // Lowercased so "True" or "TRUE" from the server compares as "true".
                            components.isShow = String.valueOf(map.get(isShowKey)).toLowerCase();
                        }

                        String footIsShowKey = String.valueOf(components.isSign).replace("ds.", "").replace("[", "").replace("]", "");
                        if (map.containsKey(footIsShowKey)) {
                            String footShow = map.get(footIsShowKey).toString();
                            // A "false" sign flag removes the configured toolbar; buttons the
                            // server sends still go on a new one, as in the form screens.
                            if (footShow.toLowerCase().equals("false"))
                                bean.viewDesign.bottom.toolsBar = null;
                        }
                    }

                    // Buttons sent by the server are appended after the configured ones, on a
                    // fresh list if the sign flag above removed the configured toolbar.
                    if (map.containsKey("toolsBar")) {
                        if (bean.viewDesign.bottom.toolsBar == null) bean.viewDesign.bottom.toolsBar = new ArrayList<>();
                        List<Map<String, String>> listBar = (List<Map<String, String>>) map.get("toolsBar");
                        for (int i = 0; i < listBar.size(); i++) {
                            // ToolsBar is nested through non-static inner classes, so each
                            // enclosing instance has to be created first.
                            ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();

                            Map<String, String> mapBar = listBar.get(i);
                            toolsBar.caption = mapBar.get("caption");
                            toolsBar.iconType = mapBar.get("iconType");
                            toolsBar.iconUrl = mapBar.get("iconUrl");
                            toolsBar.onClick = mapBar.get("onClick");
                            toolsBar.requireField = mapBar.get("requireField");

                            bean.viewDesign.bottom.toolsBar.add(toolsBar);
                        }
                    }
                    // The adapter receives the config only after every component has been filled.
                    cxlv.setAdapter(bean);
                } catch (Exception e) {
                    // Any parse, cast or lookup failure is only logged, leaving whatever was
                    // already set on screen.
                    e.printStackTrace();
                }
            }
        }, "正在加载,请稍候...");
    }

    @Override
    public void onClick(View v) {
        // Only the head bar's back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }
    }
}
