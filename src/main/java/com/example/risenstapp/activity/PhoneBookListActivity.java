/*
 * Lists phone-book entries from a configured data source and lets the user either open an entry or
 * select several and send them back. urlMap works as a stack of loaded URLs keyed 0 to n-1:
 * initView pushes the main URL, changeData pushes each URL an action hands back, and the back
 * button pops one and reloads the previous list or, at the bottom, runs the head bar's left-button
 * action. Every load ends in dataInfo, which feeds the adapter and keeps the response for row
 * clicks. The action button joins the adapter's selection and broadcasts it to the caller.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.PhoneBookListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetDataInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录列表页面
 */

public class PhoneBookListActivity extends BaseActivity implements GetDataInfo.DataInfo, ActionUtil.ChangeActivityData {

    HeadBar headBar;
    ConfigModel model;
    XListView xListView;
    Button btnAction;
    PhoneBookListAdapter adapter;
    ActionUtil actionUtil;
    /**
     * Keys stay 0 to size-1, because entries are put at size and removed from the top.
     */
    Map<Integer, String> urlMap;
    /**
     * Null until the first dataInfo call; row clicks read their row from it.
     */
    InfoValueModel flcModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonebooklist);

        urlMap = new HashMap<>();
        actionUtil = new ActionUtil(this);

        // Without a model nothing is set up and no views are bound.
        if (!getIntent().hasExtra("model")) {
            toast("数据传递出错了！");
        } else {
            model = new Gson().fromJson(getIntent().getStringExtra("model"), ConfigModel.class);
            adapter = new PhoneBookListAdapter(model, this);
            initView();
        }
    }

    private void initView() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(adapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the most recently loaded data list.
                Map<String, Object> map = flcModel.data.get(position);
                // If the row has the configured type field, its value is the type; otherwise the
                // config string itself is compared below.
                String itemType = StringUtil.getConfigKey(StringUtil.getString(model.viewDesign.body.contentList.itemType));
                if (map.containsKey(itemType)) {
                    itemType = StringUtil.getString(map.get(itemType));
                }

                // Type "10000" and the final else branch run the same steps; "10001" does nothing
                // on tap.
                if (itemType.equals("10000")) {
                    String onclick = model.viewDesign.body.contentList.onClick;
                    String itemId = model.viewDesign.body.contentList.itemId;
                    itemId = StringUtil.getConfigKey(itemId);
                    itemId = StringUtil.getString(map.get(itemId));

                    // Both the "ds.uuid" and "this.itemId" placeholders receive the row's id.
                    onclick = onclick.replace("ds.uuid", itemId);
                    onclick = onclick.replace("this.itemId", itemId);

                    if (onclick.contains("openRSView")) {
                        actionUtil.getConfigInfo(onclick, itemId);
                    } else {
                        // Registering this screen lets a non-openRSView action call back
                        // changeData with a new list URL.
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        actionUtil.setOnclick(onclick, itemId, null, "", "");
                    }

                } else if (itemType.equals("10001")) {

                } else if (itemType.equals("U")) {
                    // Type "U" rows use the secondary click and sub-item id; the id stays as the
                    // config key if the row lacks that field.
                    String onclick = model.viewDesign.body.contentList.onViceClick;
                    String itemId = model.viewDesign.body.contentList.subItemId;
                    itemId = StringUtil.getConfigKey(itemId);
                    if (map.containsKey(itemId)) {
                        itemId = StringUtil.getString(map.get(itemId));
                    }

                    // Each token whose config key is a row field is replaced by that field's
                    // value.
                    String[] onclickKey = StringUtil.subTxtArray(onclick);
                    for (String key : onclickKey) {
                        String configKey = StringUtil.getConfigKey(key);

                        if (map.containsKey(configKey)) {
                            onclick = onclick.replace(key, StringUtil.getString(map.get(configKey)));
                        }
                    }

                    if (onclick.contains("openRSView")) {
                        actionUtil.getConfigInfo(onclick, itemId);
                    } else {
                        // Only openRSView actions are accepted for "U" rows.
                        toast("点击事件配置错误");
                    }

                } else {
                    String onclick = model.viewDesign.body.contentList.onClick;
                    String itemId = model.viewDesign.body.contentList.itemId;
                    itemId = StringUtil.getConfigKey(itemId);
                    itemId = StringUtil.getString(map.get(itemId));

                    onclick = onclick.replace("ds.uuid", itemId);
                    onclick = onclick.replace("this.itemId", itemId);

                    if (onclick.contains("openRSView")) {
                        actionUtil.getConfigInfo(onclick, itemId);
                    } else {
                        actionUtil.setChangeActivityData(PhoneBookListActivity.this);
                        actionUtil.setOnclick(onclick, itemId, null, "", "");
                    }
                }
            }
        });
        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);

        // The main URL sits at index 0, the bottom of the stack.
        urlMap.put(urlMap.size(), model.viewData.ds_Main.url);
        new GetDataInfo(this, this).getDataInfo(model.viewData.ds_Main.url);
    }

    public void goneBtn(boolean isShow) {
        if (isShow) {
            btnAction.setVisibility(View.VISIBLE);
        } else {
            btnAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvBack:
                // With keys {0,1}, key 1 is removed and the list at key 0 reloads; with only {0},
                // the stack empties and the left-button action runs instead.
                urlMap.remove((urlMap.size() - 1));
                if (urlMap.size() == 0) {
                    actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, "返回", null, "", "");
                } else {
                    new GetDataInfo(this, this).getDataInfo(urlMap.get(urlMap.size() - 1));
                }
                break;
            case R.id.ivRight:
                // The right button's action also receives the configured menus.
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, "返回", model.viewDesign.menus, "", "");
                break;
            case R.id.btnAction:
                String strKey = "";
                String strValue = "";
                Map<String, String> map = adapter.getSelectedMap();
                // Without a selection the user is prompted with the screen title and nothing is
                // sent.
                if (map.size() == 0) {
                    toast("请选择" + model.viewDesign.top.title);
                    return;
                }

                // Selections {a→"Tom", b→"Ann"} give strKey "a;b" and strValue "Tom;Ann", which
                // becomes "Tom;Ann（2）&&&a;b"; the order follows the map's iteration.
                for (String key : map.keySet()) {
                    strKey += strKey.equals("") ? key : ";" + key;
                    strValue += strValue.equals("") ? map.get(key) : ";" + map.get(key);
                }
                // The count in brackets is the number of ";"-joined selections.
                strValue += "（" + strValue.split(";").length + "）&&&" + strKey;

                Intent intent = new Intent();
                // The result goes back through a "com.jsr" broadcast, tagged with the caller's
                // onclickItemId, rather than through setResult; only this app receives it.
                intent.setAction("com.jsr");
                intent.setPackage(getPackageName());
                intent.putExtra("inputSelectedType", strValue);
                intent.putExtra("inputTag", getIntent().getStringExtra("onclickItemId"));
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    @Override
    public void dataInfo(InfoValueModel flcModel) {
        // The adapter's list is replaced and redrawn, and the response is kept so clicks map
        // positions to rows.
        adapter.setList(flcModel.data);
        this.flcModel = flcModel;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void changeData(String url) {
        // The second token of the action string is the URL to load; it is pushed before loading so
        // back returns to the current list.
        String[] urlArray = actionUtil.subTxtArray(url);
        if (urlArray.length < 2) {
            toast("数据配置错误!");
            return;
        }
        urlMap.put(urlMap.size(), urlArray[1]);
        new GetDataInfo(this, this).getDataInfo(urlArray[1]);
    }
}
