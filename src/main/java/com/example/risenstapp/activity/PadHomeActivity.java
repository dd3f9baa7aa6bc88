/*
 * Builds the home screen of the tablet version from a configuration JSON passed in the intent
 * extra "RSUIViewVD_ID". The JSON is parsed into a ConfigModel, whose main data-source URL has
 * user placeholders filled in from MyApplication. The response is parsed into an IndexDataModel
 * and shown in the list through an IndexGridAdapter. Both parsed models are kept in public static
 * fields, so other classes can read the latest ones.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

/**
 * iPad电脑版的首页
 */

public class PadHomeActivity extends BaseActivity{

    XListView xListView;
    RelativeLayout rlContent;//内容父布局
    WindowsManagerUtil windowsManagerUtil;

    Intent intent;
    public static ConfigModel model;//配置信息实体类
    public static IndexDataModel indexDataModel;//首页数据实体类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_padhome);
        intent=getIntent();

        xListView=(XListView) findViewById(R.id.xListView);
        rlContent=(RelativeLayout) findViewById(R.id.rlContent);
        windowsManagerUtil=new WindowsManagerUtil(this);
        getConfigInfo();
    }

    /**
     * 从上一个页面拿json字符串解析得到ConfigModel实体类
     */
    private void getConfigInfo(){
        // Without the extra, only a toast is shown and no request is made, so the list stays
        // empty.
        if(!intent.hasExtra("RSUIViewVD_ID")){
            Toast.makeText(this,"配置信息读取错误",Toast.LENGTH_SHORT).show();
        }else {
            String json=intent.getStringExtra("RSUIViewVD_ID");
            model=NBSGsonInstrumentation.fromJson(new Gson(),json,ConfigModel.class);
            getIndexDate(model.viewData.ds_Main.url,false);
        }
    }

    /**
     * @param url 首页请求数据的接口地址
     */
    private void getIndexDate(String url,final boolean isLoadMore){
        // Each placeholder token is replaced literally by the current user's value; e.g.
        // "…?uid=app.userId" becomes "…?uid=" plus MyApplication.getId().
        String newUrl=getHttpUrl(url).replace("app.userId",MyApplication.getId()).replace("app.curusercode",MyApplication.getName()).replace("app.curuserid",MyApplication.getUuid())
                .replace("app.curorganizeid",MyApplication.getDepartmentId()).replace("app.curmobile",MyApplication.getMobile());
        StringRequestUtil stringRequestUtil=new StringRequestUtil(this, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any parse or binding failure, such as a malformed response or a null data field,
                // is reported by a toast rather than crashing, and the previous list content
                // stays.
                try {
                        indexDataModel=NBSGsonInstrumentation.fromJson(new Gson(),response,IndexDataModel.class);
                        xListView.setAdapter(new IndexGridAdapter(PadHomeActivity.this,indexDataModel.data,null));
                } catch (Exception e) {
                    toast("接口返回的Json数据解析失败");
                }
            }
        });
    }

}
