/*
 * Shows a configured form whose layout comes from a ConfigModel passed as JSON in the "model"
 * extra, and fills component values from the launching intent's extras or from a server response.
 * onCreate wires the views and receivers, then getFromData binds the data and hands the model to
 * xmlListView, and flowChart shows a workflow list when the response has one. ReceiveBroadCast
 * closes or reloads the form, and onActivityResult routes camera and gallery results to
 * xmlListView through PhotoPath. The static DownLoadReceiveBroadCast widens tvProgress as a
 * download advances, reaching the views through static fields set by the latest onCreate.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FlowChartAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.DownLoadFile;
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
import java.util.Timer;
import java.util.TimerTask;

public class FromActivity extends BaseActivity {

	/**
	 * Renders the form from the model and is also the PhotoPath target for picture results.
	 */
	CustomXmlListView xmlListView;
	
	HeadBar headBar;
	ConfigModel model;
	
	/**
	 * Static so the static download receiver can resize it; it holds the view of the most recently
	 * created instance.
	 */
	private static TextView tvProgress;
	
	public static LinearLayout  llPro;
	ListView listView;
	MyScrollView myScrollView;
	
	
	static WindowsManagerUtil windowsManagerUtil;
	
	public static String orgUuid="";
	public static String inputSelectPeopleID="";
	
	public static DownLoadFile downLoadFile;
	public static DownLoadReceiveBroadCast ReceiveBroadCast;
	
 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_from);
		windowsManagerUtil = new WindowsManagerUtil(this);
		actionUtil=ActionUtil.newInstance(this);
		xmlListView=(CustomXmlListView) findViewById(R.id.xmlListView);
		myScrollView=(MyScrollView) findViewById(R.id.myScrollView);
		llPro=(LinearLayout) findViewById(R.id.llPro);
		tvProgress=(TextView) findViewById(R.id.tvProgress);
		
		// The form and the flow chart list both get the full window width measured by
		// windowsManagerUtil.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		xmlListView.setLayoutParams(layoutParams);
		headBar=(HeadBar) findViewById(R.id.headBar);
		
		listView=(ListView) findViewById(R.id.listview);
		listView.setLayoutParams(layoutParams);
		// Unlike inputSelectPeopleID, orgUuid keeps the value from an earlier launch when a new
		// intent has no "orgUuid" extra.
		if(getIntent().hasExtra("orgUuid")){
			orgUuid=getIntent().getStringExtra("orgUuid");
		}
		if(getIntent().hasExtra("inputSelectPeopleID")){
			inputSelectPeopleID=getIntent().getStringExtra("inputSelectPeopleID");
		}else{
			inputSelectPeopleID="";
		}
		

		// Parsed here only for the head bar; getFromData parses the same extra again and replaces
		// model. A null result skips the head bar setup, and getFromData then shows the
		// load-failure toast.
		Gson gson=new Gson();
		String json=getIntent().getStringExtra("model");

		model = gson.fromJson(json, ConfigModel.class);
		if (model != null) setHeadBarConfig(model);
		getFromData();
		
		
		// One receiver handles both actions through two separate registrations, and the single
		// unregisterReceiver call in onDestroy removes both.
		receiveBroadCast = new ReceiveBroadCast();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.closethis");
		registerReceiver(receiveBroadCast, intentFilter);
		registerReceiver(receiveBroadCast,
				new IntentFilter("refresh"));
		crameUtils = new CrameUtils();
		// xmlListView receives image paths in onActivityResult through the PhotoPath interface.
		photopath = xmlListView;
		
		
	}

	/**
	 * Fills each form component's bound value and then sets the model on xmlListView. With an
	 * empty ds_Main.url the values come from intent extras at once; otherwise the adapter is set
	 * only inside the response callback of a request to the resolved URL. It runs again on the
	 * "refresh" broadcast, which re-reads the model from the intent and so discards earlier
	 * bindings.
	 */
	private void getFromData() {
		Gson gson = new Gson();
		String json = getIntent().getStringExtra("model");

		model = gson.fromJson(json, ConfigModel.class);
		if (model == null) {
			toast("数据加载失败,请稍候再试!");
		} else {
			if (model.viewData.ds_Main.url.equals("")) {
				// 绑定数据
				for (int i = 0; i < model.viewDesign.body.formView.components
						.size(); i++) {
					ConfigModel.ViewDesign.Body.FormView.Components component = model.viewDesign.body.formView.components
							.get(i);
					if (component.value != null && !component.value.equals("")) {
						// A value like "ds.[name]&&&ds.[id]" binds two fields, and the key is the
						// text between the first dot and "&&&" with brackets removed: keyIndex 9,
						// substring(3, 9) is "[name]", giving "name".
						int keyIndex=component.value.indexOf("&&&");
						String key ="";
						if(keyIndex!=-1){
						  	key=component.value.substring(component.value.indexOf(".") + 1, keyIndex)
							.replace("[", "").replace("]", "");
						}else{
							// Without "&&&", "ds.[name]" gives substring(3, 9), which is "[name]",
							// and then the key "name".
							key=component.value.substring(component.value.indexOf(".") + 1, 
									component.value.length())
									.replace("[", "").replace("]", "");
						}
						 
						// A component whose key has no matching extra keeps its configured value
						// string.
						if (getIntent().hasExtra(key)) {
							if(keyIndex!=-1){
								String intentKey=component.value.substring(keyIndex+1, component.value.length()).replace("[", "")
								.replace("]", "") .replace("ds.", "");
								String getValue=getIntent().getStringExtra(key);
								model.viewDesign.body.formView.components
								.get(i).value = getValue;
								
							}else{
								model.viewDesign.body.formView.components
								.get(i).value = getIntent().getStringExtra(key);
							}
							
						}
					}
				}
				xmlListView.setAdapter(model);

			} else {
				String url = model.viewData.ds_Main.url;
				url = getHttpUrl(url);
				new StringRequestUtil(this, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// The loading dialog is dismissed before parsing, so it closes on
								// success and on parse errors alike.
								if (StringRequestUtil.dialog != null) {
									StringRequestUtil.dialog.dismiss();
								}
								try {
									Log.d("response", response);
									Gson gson = new Gson();
									InfoValueModel model = gson.fromJson(
											response, InfoValueModel.class);
									Map<String, Object> infoMaps;
									if (model.data == null
											& model.records == null) {
										// 没有数据
										toast("数据读取错误");
										return;
									}
									// Only the first row of data is bound; records serves as the
									// single map when data is null.
									if (model.data != null) {
										// 其他json格式
										infoMaps = model.data.get(0);
									} else if(model.records!=null){
									    // records的 json格式
										infoMaps = model.records;
									}else{
										return;
									}

									// 绑定数据
									for (int i = 0; i < FromActivity.this.model.viewDesign.body.formView.components
											.size(); i++) {
										ConfigModel.ViewDesign.Body.FormView.Components component = FromActivity.this.model.viewDesign.body.formView.components
												.get(i);
										if (component.value != null) {
											
											// Empty or "null" values get the key "", so they match
											// only an empty-string key.
											String key="";int keyIndex=component.value.indexOf("&&&");
											if(keyIndex!=-1){ 
												key = component.value.substring(
												component.value.indexOf(".") + 1,
												keyIndex).replace("[", "")
												.replace("]", ""); 
												}else if(String.valueOf(component.value).equals("") |String.valueOf(component.value).equals("null")){
													key="";
												}else{
													// Here the last character is dropped instead:
													// "ds.[name]" gives substring(3, 8), which is
													// "[name", and then "name".
													key = component.value.substring(
															component.value.indexOf(".") + 1,
															component.value.length()-1).replace("[", "")
															.replace("]", "");;
												}
														
											if (infoMaps
													.containsKey(key)) {
												// A two-field value needs both keys present. For
												// "ds.[name]&&&ds.[id]" the text after the marker,
												// "ds.[id]", becomes "id", and the value becomes
												// "<name value>&&&<id value>". If the second key is
												// missing, the original binding string is kept.
												if(keyIndex!=-1){
													String intentKey=component.value.substring(keyIndex+3, component.value.length()).replace("[", "")
															.replace("]", "") .replace("ds.", "");
													if(infoMaps.containsKey(intentKey)){
														component.value=String.valueOf(infoMaps.get(key))+"&&&"+String.valueOf(infoMaps.get(intentKey));
													}
												}else{
													// A null map value renders as "" instead of the text
													// "null".
													component.value = String
													.valueOf(infoMaps.get(key)).equals("null") ? "" : String
													.valueOf(infoMaps.get(key));
												}
											
											}
										}
										
										//获取图片
										if(component.pictureURL!=null){
											// Uses the same stripping as a single-key value: the
											// text from the first dot up to the character before
											// the end, with brackets removed.
											String pictureKey=component.pictureURL.substring(
													component.pictureURL.indexOf(".") + 1,
													component.pictureURL.length()-1).replace("[", "")
													.replace("]", "");
											if(infoMaps.containsKey(pictureKey)){
												component.pictureURL=String.valueOf(infoMaps.get(pictureKey));
											}
										}
										
										//获取DefaultAction
										if(component.defaultAction!=null){
											// A defaultAction containing "ds." is a binding looked
											// up by key; any other non-null defaultAction is
											// replaced by the map's "defaultAction" entry when one
											// is present.
											if(component.defaultAction.contains("ds.")){
												String defaultAcitonKey =component.defaultAction.substring(
														component.defaultAction.indexOf(".") + 1,
														component.defaultAction.length()-1).replace("[", "")
														.replace("]", "");
												if(infoMaps.containsKey(defaultAcitonKey)){
													component.defaultAction=String.valueOf(infoMaps.get(defaultAcitonKey));
												}
											}else{
												if(infoMaps.containsKey("defaultAction")){
													component.defaultAction=String.valueOf(infoMaps.get("defaultAction"));
												}
											}
										}
										
										//获取Parameter
										String parameterKey=String.valueOf(component.parameter).replace("ds.", "").replace("[", "").replace("]", "");
										if(infoMaps.containsKey(parameterKey)){
											component.parameter=String.valueOf(infoMaps.get(parameterKey));
										}
										
										//获取Items
										String itemsKey=String.valueOf(component.items).replace("ds.", "").replace("[", "").replace("]", "");
										if(infoMaps.containsKey(itemsKey)){
											component.items=String.valueOf(infoMaps.get(itemsKey));
										}

										//判断是否显示
										String isShowKey=String.valueOf(component.isShow).replace("ds.", "").replace("[", "").replace("]", "");
										if(infoMaps.containsKey(isShowKey)){
											// Stored lowercased, so "TRUE" is kept as "true".
											component.isShow=String.valueOf(infoMaps.get(isShowKey)).toLowerCase();
										}
										
										//判断底部按钮显示或隐藏
										String footIsShowKey = String.valueOf(component.isSign).replace("ds.", "").replace("[", "").replace("]", "");
										if(infoMaps.containsKey(footIsShowKey)){
											String footShow = String.valueOf(infoMaps.get(footIsShowKey));
											// A "false" isSign value removes the whole configured
											// bottom toolbar, for every component, not just this one.
											if(footShow.toLowerCase().equals("false")){
												FromActivity.this.model.viewDesign.bottom.toolsBar=null;
											}
										}
									}

									// Server-supplied toolbar buttons are appended to the
									// configured list, or to a new one when there is none.
									if (infoMaps.containsKey("toolsBar")) {
										if (FromActivity.this.model.viewDesign.bottom.toolsBar == null) FromActivity.this.model.viewDesign.bottom.toolsBar = new ArrayList<>();
										// 底部功能栏
										// 绑定数据
										List<Map<String, String>> listBar = (List<Map<String, String>>) infoMaps
												.get("toolsBar");
										// Each entry is read as a map of strings; caption,
										// iconType, iconUrl, onClick and requireField are copied,
										// and any other keys are ignored.
										for (int i = 0; i < listBar.size(); i++) {
											// ToolsBar sits in a chain of inner classes, so each
											// level needs an enclosing instance built first.
											ConfigModel.ViewDesign.Bottom.ToolsBar toolsBa = new ConfigModel().new ViewDesign().new Bottom().new ToolsBar();

											Map<String, String> map = listBar
													.get(i);
											toolsBa.caption = map.get("caption");
											toolsBa.iconType = map
													.get("iconType");
											toolsBa.iconUrl = map.get("iconUrl");
											toolsBa.onClick = map.get("onClick");
											toolsBa.requireField = map.get("requireField");
											FromActivity.this.model.viewDesign.bottom.toolsBar
													.add(toolsBa);
										}
									}
									// Uses the activity's model; the local model in this callback
									// is the parsed response, and it goes to flowChart.
									xmlListView.setAdapter(FromActivity.this.model);
									flowChart(model);
								} catch (Exception e) {
									e.printStackTrace();
									toast("数据转换错误");
								}
							}
						}, "正在加载,请稍候...");
			}
		}
	}

	/**
	 * Picks the same map as the response callback, the first data row or else records, and shows
	 * the flow chart list only when that map has a "workflowchart" key; the adapter gets the whole
	 * response model.
	 */
	private void flowChart(InfoValueModel model){
		Map<String, Object> infoMaps = null;
		if (model.data != null) {
			// 其他json格式
			infoMaps = model.data.get(0);
		} else if(model.records!=null){
		    // records的 json格式
			infoMaps = model.records;
		}
		if (!infoMaps.containsKey("workflowchart")) {
			// 如果不包含workflowchart
			listView.setVisibility(View.GONE);
		} else {
			// 如果包含workflowchart
			listView.setVisibility(View.VISIBLE);
			FlowChartAdapter adapter=new FlowChartAdapter(this);
			adapter.setInfoValueModel(model);
			listView.setAdapter(adapter);
			// When the chart appears while the scroll view is past its first page, the view moves
			// back one page.
			if(myScrollView.currentPage>0){
				myScrollView.prePage();
			}
		}
	}
	private void setHeadBarConfig(ConfigModel model) {
		headBar.setTopInfo(model.viewDesign.top);
		headBar.setHeadBarOnclick(this);

	}

	/**
	 * Every message, whatever its what value, hides the download progress bar; hideProgress sends
	 * one.
	 */
	static Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			llPro.setVisibility(View.GONE);
		};
	};
	

	 
	@Override
	protected void onDestroy() {
		// Empties the static maps of SelectMuchActivity when this form is destroyed.
		if(SelectMuchActivity.orgMapAct!=null){
			SelectMuchActivity.orgMapAct.clear();
		}
		if(SelectMuchActivity.allmaps!=null){
			SelectMuchActivity.allmaps.clear();
		}
		unregisterReceiver(xmlListView.receiveBroadCast);
		unregisterReceiver(receiveBroadCast);
		// Android throws IllegalArgumentException for a receiver that was never registered, so
		// that case is ignored here.
		try{
		  unregisterReceiver(xmlListView.uploadFileBroadCast);
		}catch(IllegalArgumentException e) {
			
		}
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//请求号为666
		if (requestCode ==666) {
			myScrollView.prePage();
		}
		/*
		 * 选择图片的返回
		 */
		if (requestCode == 4 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();// 获取图片地址的封装了的Uri        
			String picturePath=crameUtils.getPath(this, selectedImage);
			photopath.getImagepath(picturePath);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			photopath.getPhotopath();
		}
		
	}
	
	/*
	 * 相机 选择照片类
	 */
	public interface PhotoPath {
		public void getPhotopath();
		public void getImagepath(String path);
	} 
	PhotoPath photopath;
	/*
	 * camera工具类
	 */
	CrameUtils crameUtils;
	
	ReceiveBroadCast receiveBroadCast;
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.closethis")) {
				FromActivity.this.finish();
			}else if(action.equals("refresh")){
				FromActivity.this.getFromData();
			}
		}

	}
	ActionUtil actionUtil;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		actionUtil=ActionUtil.newInstance(this);
		// The head bar's back and right buttons run the onClick strings configured in
		// model.viewDesign.top. A right-button action containing "openRSView" goes to
		// getConfigInfo and skips setOnclick.
		if(v.getId()==R.id.tvBack){
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick,
					 model.viewDesign.top.leftButton.caption,
					 model.viewDesign.menus,"",
					 model.viewTemplate.id);
		}else if(v.getId()==R.id.ivRight){
			if(model.viewDesign.top.rightButton.onClick.contains("openRSView")){
				actionUtil.getConfigInfo(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption);
				return;
			}
			actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick,
					 model.viewDesign.top.rightButton.caption,
					 model.viewDesign.menus,"",
					 model.viewTemplate.id);
		}
	}
	
	/**
	 * Hides the progress bar two seconds later: a one-shot Timer posts to handler and then cancels
	 * itself.
	 */
	private static void hideProgress(){
		Timer timer = new Timer();
		TimerTask timerTask=new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				timer.cancel();
			}
		};
		timer.schedule(timerTask, 2000);
	}
	/*
	 * 下载的广播接收者
	 */
	
	public static class DownLoadReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.download")){
				double message=intent.getDoubleExtra("data",0.0); 
				Log.d("donwload",message+"%"+intent.getStringExtra("fileUrl"));
				int widght=(int) (windowsManagerUtil.getWindowsWidth()*message);
				tvProgress.setLayoutParams(new LinearLayout.LayoutParams(widght, LinearLayout.LayoutParams.MATCH_PARENT));
				if(message>=1){
					hideProgress();
					downLoadFile.openDonwload(intent.getStringExtra("fileUrl"));  
				}
			}
		}
		
	}
}
