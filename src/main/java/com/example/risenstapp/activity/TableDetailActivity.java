/*
 * Shows a grid page from a ConfigModel passed as JSON in the "model" intent extra. The head bar is
 * set from the config, and the ds_Main url is requested at once, with the rows shown through a
 * GvAdapter. When the config has a search section, a search bar is shown. Its btnClear button
 * re-requests the url with the URL-encoded text put after "search=", and its iv_delete image only
 * empties the field.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.GvAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TableDetailActivity extends BaseActivity implements View.OnClickListener {

    private ConfigModel model;
    private ActionUtil actionUtil;
    //搜索布局
    private RelativeLayout search_layout;
    private HeadBar headBar;
    private TextView tvTs;
    //搜索框
    private EditText edit_search;
    private Button btnClear;
    //清空输入按钮
    private ImageView iv_delete;
    //表格数据
    private GridView gv_zxsp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview_detail);
        Intent intent = getIntent();
        String modelJson = intent.getStringExtra("model");
        Gson gson = new Gson();
        model = gson.fromJson(modelJson, ConfigModel.class);
        actionUtil = new ActionUtil(this);

        tvTs = (TextView) findViewById(R.id.tvTs);

        search_layout = (RelativeLayout) findViewById(R.id.Layout_search);
        // The search views are looked up only when the config has a search section, and they are
        // used only inside the listeners set here.
        if (model.viewDesign.body.search != null){
            search_layout.setVisibility(View.VISIBLE);

            iv_delete =  (ImageView) findViewById(R.id.iv_delete);
            btnClear =  (Button) findViewById(R.id.btnClear);
            edit_search = (EditText) findViewById(R.id.searched);

            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String search = edit_search.getText().toString().trim();
                    search += "";

                    // A blank search, after trimming, sends no request.
                    if (!search.equals("")) {
                        try {
                            search = URLEncoder.encode(search, "UTF-8");
                            String url = model.viewData.ds_Main.url;
                            url = getHttpUrl(url);

                            // The text is put after every "search=" in the url. For example, "a b"
                            // turns ...?search=&p=1 into ...?search=a+b&p=1. An existing value
                            // stays after the inserted text, and a url without "search=" is
                            // requested unchanged.
                            if (url.contains("search=")) {
                                url = url.replace("search=", "search=" + search);
                            }
                            getData(url);
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                            Toast.makeText(TableDetailActivity.this, "url格式错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the text is cleared. The grid keeps its last results until the next
                    // search.
                    edit_search.setText("");
                }
            });
        }

        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setVisibility(View.VISIBLE);
        headBar.setHeadBarOnclick(this);
        headBar.setTitle(model.viewDesign.top.title);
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

        gv_zxsp = (GridView) findViewById(R.id.gv_items);

        getData(model.viewData.ds_Main.url);
    }



    /**
     * The url is resolved with getHttpUrl. It is requested only if it contains "http:" or "https:"
     * somewhere, and otherwise a toast is shown.
     */
    private void getData(String url) {

        url = getHttpUrl(url);

        if(!url.contains("http:")&&!url.contains("https:")){
            Toast.makeText(TableDetailActivity.this, "url格式错误", Toast.LENGTH_SHORT).show();
        }else{
            new StringRequestUtil(this, getHttpUrl(url), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // A response containing {"IsSuccess":false} only shows a toast, and the grid
                    // keeps its state.
                    if (response.contains("{\"IsSuccess\":false}")) {
                        toast("数据读取错误");
                    } else {
                        //空对象{}替换为空字符串
                        String responseJson = response.replace("{}", "\"\"");

                        Gson gson = new Gson();
                        InfoValueModel infoValueModel = gson.fromJson(responseJson, InfoValueModel.class);
                        if (infoValueModel == null || infoValueModel.data.size() == 0) {
                            tvTs.setVisibility(View.VISIBLE);
                            gv_zxsp.setVisibility(View.GONE);
                        } else {
                            tvTs.setVisibility(View.GONE);
                            gv_zxsp.setVisibility(View.VISIBLE);
                            // Each load sets a new adapter with the rows, the body's contentList
                            // and the page title.
                            gv_zxsp.setAdapter(new GvAdapter(TableDetailActivity.this, actionUtil, infoValueModel.data, model.viewDesign.body.contentList, model.viewDesign.top.title));
                        }
                    }
                    // The loading dialog is closed on every response, the failure one too.
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }
                }
            }, "正在读取,请稍候...");
        }
    }

    /**
     * In this page the back view only closes the activity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBack){
            finish();
        }
    }
}
