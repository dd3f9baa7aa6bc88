/*
 * Shows a form opened from a push message. It parses the form layout passed as JSON in the "model"
 * extra and fetches one record from the "dataUrl" extra. It then writes the record's fields into
 * each form component and hands the filled config to the custom list view, plus a workflow-chart
 * list when the record has one. The request callback in getFromData calls flowChart, and
 * onActivityResult passes camera and gallery results to the list view through PhotoPath. A
 * "com.closethis" broadcast finishes the activity, and onDestroy unregisters the receivers and
 * clears static selection maps on SelectMuchActivity.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.MyScrollView;
import com.google.gson.Gson;
import com.lorvinia.util.CrameUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushFromActivity extends BaseActivity{
    ConfigModel model;
    ListView listView;
    MyScrollView myScrollView;
    HeadBar headBar;
    ActionUtil actionUtil;
    /**
     * Receives picture results; it is set to xmlListView as the last step of onCreate, so
     * CustomXmlListView implements PhotoPath and onActivityResult depends on onCreate having
     * finished.
     */
    PhotoPath photopath;
    ReceiveBroadCast receiveBroadCast;
    /**
     * Static and overwritten only when the intent carries "orgUuid", so an intent without it keeps
     * whatever value an earlier instance left here.
     */
    public static String orgUuid="";
    CustomXmlListView xmlListView;
    WindowsManagerUtil windowsManagerUtil;
    CrameUtils crameUtils;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from);
        windowsManagerUtil=new WindowsManagerUtil(this);
        actionUtil=ActionUtil.newInstance(this);
        xmlListView=(CustomXmlListView)findViewById(R.id.xmlListView);
        myScrollView=(MyScrollView)findViewById(R.id.myScrollView);
        // Both lists share these params: one full window width wide and the parent's full height.
        LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
        xmlListView.setLayoutParams(layoutparams);
        headBar=(HeadBar)findViewById(R.id.headBar);
        listView=(ListView)findViewById(R.id.listview);
        listView.setLayoutParams(layoutparams);
        String configStr=getIntent().getStringExtra("model");
        if(getIntent().hasExtra("orgUuid")){
            orgUuid=getIntent().getStringExtra("orgUuid");
        }
        // configStr may be null if the intent lacks "model"; the null model is then reported in
        // getFromData, and the head bar keeps its layout defaults.
        model=new Gson().fromJson(configStr,ConfigModel.class);
        if(model!=null) setHeadBarConfig(model);
        getFromData();
        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closethis") ;
        registerReceiver(receiveBroadCast,filter);
        crameUtils=new CrameUtils();
        photopath=xmlListView;
    }
    /***
     * 获取表单数据
     */
    private void getFromData() {
        // Ends with a toast when the config failed to parse or the intent has no "dataUrl".
        // Otherwise the URL goes through getHttpUrl, and all the filling happens in the request's
        // callback.
        if (model == null) {
            toast("数据加载失败,请稍候再试!");
            return;
        }else{
            if(!getIntent().hasExtra("dataUrl")){
                toast("推送消息的接口Url拼接错误");
                return;
            }
            String url=getIntent().getStringExtra("dataUrl");
            url=getHttpUrl(url);
            new StringRequestUtil(this, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The loading dialog is a static field on StringRequestUtil, so the callback
                    // must dismiss it itself before parsing.
                    if(StringRequestUtil.dialog!=null){
                        StringRequestUtil.dialog.dismiss();
                    }
                    try{
                        Log.d("response",response);
                          InfoValueModel infoValueModel=new Gson().fromJson(response,InfoValueModel.class);
                        // The record comes either as a list in data, of which only element 0 is
                        // used, or as a single map in records. When both are present, data wins.
                        if (infoValueModel.data != null || infoValueModel.records!=null) {
                            Map<String, Object> map=null;
                            if(infoValueModel.data != null){
                               map = infoValueModel.data.get(0);
                            }else if(infoValueModel.records != null){
                                map= infoValueModel.records;
                            }
                            // A component's value, parameter, items, isShow and isSign hold
                            // placeholders such as "ds.[field]". Each is replaced by the record's
                            // value for that field only when the record has the key, and otherwise
                            // keeps its placeholder text.
                            for (int i = 0; i < model.viewDesign.body.formView.components.size(); i++) {
                                ConfigModel.ViewDesign.Body.FormView.Components components = model.viewDesign.body.formView.components
                                        .get(i);
                                String textStr="";
                                // A value containing "&&&" binds two fields. For
                                // "ds.[name]&&&ds.[code]", textStr is "name", from between the
                                // first "." and "&&&". value2 is "code", from after "&&&" with
                                // "ds." and the brackets removed. When both keys exist, the value
                                // becomes e.g. "Alice&&&42".
                                int indexflag=String.valueOf(components.value).indexOf("&&&");
                                if(indexflag!=-1){
                                    textStr=components.value.substring(components.value.indexOf(".")+1,indexflag).replace("[","").replace("]","");
                                }else {
                                // String.valueOf turns a null value into "null", so both a null
                                // and an empty value give an empty key here.
                                if(String.valueOf(components.value).equals("")|String.valueOf(components.value).equals("null")){
                                    textStr="";
                                }else{
                                    // A single-field value keeps the text between the first "."
                                    // and the last character, with brackets removed. "ds.[title]"
                                    // gives "[title", then "title".
                                    textStr=components.value.substring(components.value.indexOf(".")+1,components.value.length()-1).replace("[","").replace("]","");
                                }
                                }
                                if(map.containsKey(textStr)) {
                                    if (indexflag != -1) {
                                        String value2 = components.value.substring(indexflag + 3, components.value.length()).replace("[", "").replace("]", "").replace("ds.", "");
                                        // If the second key is absent, the value stays unchanged
                                        // even though the first key matched.
                                        if(map.containsKey(value2)){
                                            components.value = String.valueOf(map.get(textStr)) +"&&&"+ String.valueOf(map.get(value2));
                                        }
                                    }else{
                                        // A field that is null in the record becomes an empty
                                        // string, not the text "null".
                                        components.value=String.valueOf(map.get(textStr)).equals("null")?"":String.valueOf(map.get(textStr));
                                    }
                                }
                                // These placeholders are matched with "ds." and brackets stripped,
                                // so "ds.[status]" looks up "status". A null field is looked up as
                                // the key "null".
                                String value_text=String.valueOf(components.parameter).replace("ds.","").replace("[", "").replace("]", "");
                                if(map.containsKey(value_text)){
                                    components.parameter=String.valueOf(map.get(value_text));
                                }
                                String value_items=String.valueOf(components.items).replace("ds.","").replace("[", "").replace("]", "");
                                if(map.containsKey(value_items)){
                                    components.items=String.valueOf(map.get(value_items));
                                }
                                 String valueShow=String.valueOf(components.isShow).replace("ds.","").replace("[", "").replace("]", "");
                                if(map.containsKey(valueShow)){
                                    // The record's value is stored lowercased, so "TRUE" and
                                    // "true" become the same text.
                                    String show=String.valueOf(map.get(valueShow)).toLowerCase();
                                    components.isShow=show;
                                }
                                String isShowfoot=String.valueOf(components.isSign).replace("ds.","").replace("[", "").replace("]", "");
                                if(map.containsKey(isShowfoot)){
                                    // When the record's isSign field is "false" (any case), the
                                    // whole configured bottom toolbar is dropped.
                                    String bool=String.valueOf(map.get(isShowfoot));
                                    if(bool.toLowerCase().equals("false")) {
                                        model.viewDesign.bottom.toolsBar=null;
                                    }
                                }
                            }
                            // Server-provided toolbar buttons are appended after the loop, to a new
                            // list when the config has none or isSign above removed it.
                            if(map.containsKey("toolsBar")){
                                if(model.viewDesign.bottom.toolsBar==null) model.viewDesign.bottom.toolsBar=new ArrayList<>();
                                // The record's "toolsBar" entry is used as a list of string maps.
                                // A different shape throws, and the catch below shows the
                                // conversion-error toast.
                                List<Map<String,String>> listBar=(List<Map<String, String>>) map.get("toolsBar");
                                for(int i=0;i<listBar.size();i++){
                                    // ToolsBar is an inner class three levels deep, so each button
                                    // needs throwaway ConfigModel, ViewDesign and Bottom instances
                                    // to construct it.
                                    ConfigModel.ViewDesign.Bottom.ToolsBar toolsBar=(new ConfigModel().new ViewDesign().new Bottom()).new ToolsBar();
                                    Map<String,String> mapBar=listBar.get(i);
                                    toolsBar.caption=mapBar.get("caption");
                                    toolsBar.iconType=mapBar.get("iconType");
                                    toolsBar.iconUrl=mapBar.get("iconUrl");
                                    toolsBar.onClick=mapBar.get("onClick");
                                    toolsBar.requireField=mapBar.get("requireField");
                                    model.viewDesign.bottom.toolsBar.add(toolsBar);
                                }
                            }
                            // The config is handed to the list view only after every component and
                            // the toolbar have been updated, so the view sees the filled values.
                            xmlListView.setAdapter(model);
                            flowChart(infoValueModel);
                        }else{
                            toast("数据读取错误");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        toast("数据转换错误");
                    }
                }
            },"正在加载,请稍候...");
        }
    }
    //流程图
    private void flowChart(InfoValueModel infoValueModel){
        // The record is chosen the same way as in getFromData. flowChart is called only after that
        // check found data or records.
        Map<String,Object> map=null;
        if(infoValueModel.data != null){
           map= infoValueModel.data.get(0);
        }else if(infoValueModel.records!=null){
          map=infoValueModel.records;
        }
        // A record without "workflowchart" hides the chart list. Otherwise the adapter gets the
        // whole response model, and the scroll view steps back one page if it is past the first.
        if(!map.containsKey("workflowchart")){
            listView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
             FlowChartAdapter flowChartAdapter=new FlowChartAdapter(this);
            flowChartAdapter.setInfoValueModel(infoValueModel);
            listView.setAdapter(flowChartAdapter);
            if(myScrollView.currentPage>0){
                myScrollView.prePage();
            }
        }
    }

    /**
     * 设置头部相关信息
     */
    private void setHeadBarConfig(ConfigModel model) {
        headBar.setTopInfo(model.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }
    @Override
    protected void onDestroy() {
        // These maps are static on SelectMuchActivity, so they are cleared here; otherwise they
        // outlive this form.
        if (SelectMuchActivity.orgMapAct != null) {
            SelectMuchActivity.orgMapAct.clear();
        }
        if(SelectMuchActivity.allmaps!=null){
            SelectMuchActivity.allmaps.clear();
        }
        unregisterReceiver(receiveBroadCast);
        // The list view registers its own upload receiver only when a file is picked; unregistering
        // it otherwise throws IllegalArgumentException, which is ignored.
        try{
            unregisterReceiver(xmlListView.uploadFileBroadCast);
        }catch(IllegalArgumentException e){
        }
        super.onDestroy();
    };
    /**
     * Callback for picture results. onActivityResult calls getImagepath with a file path for
     * request code 4, and getPhotopath with no argument for request code 2.
     */
    public interface PhotoPath{
        public void getPhotopath();
        public void getImagepath(String path);
    }
    /***
     * 拍照或选择回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 666 pages back whatever the result code. Codes 4 and 2 act only on RESULT_OK, and
        // code 4 also needs data, so a cancelled pick reaches neither callback.
        if (requestCode==666) {
            myScrollView.prePage();
        }
        if (requestCode == 4 && resultCode == RESULT_OK
                && data != null) {
            Uri originalUri = data.getData();
            // The returned content Uri is resolved to a file path by CrameUtils before it is
            // passed on.
            String imagepath=crameUtils.getPath(this, originalUri);
            photopath.getImagepath(imagepath);
        }else if (requestCode == 2 && resultCode == RESULT_OK){
            photopath.getPhotopath();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        actionUtil=ActionUtil.newInstance(this);
        // Back opens HomePageActivity instead of finishing. The right button runs the configured
        // onClick action with the caption, the menus and the template id.
        if (v.getId() == R.id.tvBack){
            startActivity(new Intent(PushFromActivity.this,HomePageActivity.class));
        }else if (v.getId()==R.id.ivRight){
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,model.viewDesign.top.rightButton.caption,model.viewDesign.menus,"",model.viewTemplate.id);
        }
    }
    /**
     * Registered in onCreate for "com.closethis" only, so any such broadcast closes this form.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.closethis")) {
                finish();
            }
        }
    }
}
