/*
 * Shows a list page from a ConfigModel passed as JSON in the "model" intent extra. onCreate parses
 * the config, builds a TableListAdapter, wires up the XListView and the head bar, and then
 * requests the config's ds_Main url once. The response fills the adapter, or shows the tvTs hint
 * instead of the list when there are no rows. Head-bar and search taps are turned into ActionUtil
 * calls from the config's button actions.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.TableListAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

public class TableActivity extends BaseActivity implements XListView.IXListViewListener{
    private ConfigModel model;
    private ActionUtil actionUtil;
    private FromListData fromListData;
    private TableListAdapter adapter;
    /**
     * Item id from the launching intent. It goes to the adapter and to the right button's config
     * lookup.
     */
    private String onclickItemId;
    private int pagestart = 1;
    private int pageend = 20;
    private XListView xListView;
    private HeadBar headBar;
    private TextView tvTs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxsp);
        Intent intent = getIntent();
        String json = intent.getStringExtra("model");
        onclickItemId = getIntent().getStringExtra("onclickItemId");
        Gson gson = new Gson();
        model = gson.fromJson(json, ConfigModel.class);
        actionUtil = ActionUtil.newInstance(this);
        // The adapter must exist before initView, which attaches it to the list.
        adapter = new TableListAdapter(this,model, actionUtil,onclickItemId);
        initView();
        setData();
    }

    private void initView(){
        xListView = (XListView) findViewById(R.id.lv_zxsp);
        tvTs= (TextView) findViewById(R.id.tvTs);
        // Paging from the bottom is switched off, and all rows come from the single request in
        // setData.
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        // Image loading is paused while the list scrolls and while it flings.
        xListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setVisibility(View.VISIBLE);
        headBar.setHeadBarOnclick(this);
        headBar.setTitle(model.viewDesign.top.title);
        // Without a left or right button in the config, that side of the head bar is hidden.
        // Otherwise it shows the button's caption.
        if (model.viewDesign.top.leftButton == null){
            headBar.setBackIsHide(true);
        }else {
            headBar.setLeftText(model.viewDesign.top.leftButton.caption);
            headBar.setBackIsHide(false);
        }
        if (model.viewDesign.top.rightButton == null){
            headBar.setRightIsHide(true);
        }else {
            headBar.setTvRightText(model.viewDesign.top.rightButton.caption);
            headBar.setRightIsHide(false);
        }
        headBar.setTopInfo(model.viewDesign.top);
    }
    private void setData(){
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
        getFromListData(model.viewData.ds_Main.url);
    }

    private void getFromListData(String url) {
        String url1 =  getHttpUrl(url);
        // The last argument is the loading message. The listener closes the dialog itself.
        new StringRequestUtil(this, url1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Failure is detected by the exact text {"IsSuccess":false}, so any other spacing
                // is parsed as data.
                if (response.contains("{\"IsSuccess\":false}")){
                    toast("数据读取错误");
                }else {
                    // Each "{}" becomes "" before parsing, so empty objects are read as empty
                    // strings. For example, {"a":{}} becomes {"a":""}.
                    String responseJson = response.replace("{}","\"\"");
                    Gson gson = new Gson();
                    InfoValueModel infoValueModel = gson.fromJson(responseJson, InfoValueModel.class);
                    // An empty result swaps the list for the tvTs hint and keeps paging disabled.
                    if (infoValueModel == null || infoValueModel.data.size() == 0) {
                        tvTs.setVisibility(View.VISIBLE);
                        xListView.setVisibility(View.GONE);
                        xListView.setPullLoadEnable(false);
                    } else {
                        adapter.setData(infoValueModel.data);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The loading dialog is closed on every response, the failure one too.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
            }
        }, "正在读取,请稍候...");
    }


    @Override
    public void onClick(View v) {
        // A new ActionUtil is taken on each tap before the action runs.
        actionUtil = ActionUtil.newInstance(this);
        if (v.getId() == R.id.tvBack){
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }else if (v.getId() == R.id.ivRight){
            String action = model.viewDesign.top.rightButton.onClick;
            // A right-button action that splits into more than one part goes to setOnclick. A
            // one-part action is resolved as a config id with getConfigInfo.
            if (actionUtil.subTxtArray(action).length > 1){
                actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
            }else{
                actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick,onclickItemId);
            }
        }else if (v.getId() == R.id.fileSearch){
            // The search view passes the template id as the second argument.
            actionUtil.getConfigInfo(model.viewDesign.body.search.onClick, model.viewTemplate.id);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
}
