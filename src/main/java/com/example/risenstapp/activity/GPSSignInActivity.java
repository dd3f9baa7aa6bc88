/*
 * Shows a map centred on the device's position and puts a marker on it for each record fetched
 * from a configured URL. Tapping a marker opens a footer with the record's title and one button
 * per configured action. onCreate parses the ConfigModel JSON from the intent extra "model", sets
 * up the map and a location client, then calls getData. Its response handler parses an
 * InfoValueModel, and initOverlay turns each data row into a marker whose extra Bundle carries the
 * row's id, menu string and title, which the marker click listener reads back. Location fixes
 * arrive through MyLocationListenner, and onDestroy nulls the map view field so later fixes are
 * ignored.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.Map;

public class GPSSignInActivity extends BaseActivity{
	HeadBar headbar;
	ActionUtil actionUtil;
	ConfigModel model;
	BaiduMap bm;
	MapView mv;
	LocationClient lc;
	/**
	 * Cleared by the first location fix, so only that fix moves the camera; later fixes move just
	 * the location dot.
	 */
	boolean isFirstLoc = true;
	BitmapDescriptor bd;//标注图标
	InfoValueModel infoValueModel;
	InfoWindow mInfoWindow;
	Button bt_signIn;
	RelativeLayout rlFootView;
	TextView tvTitle;
	LinearLayout llMenus;
	WindowsManagerUtil windowsManagerUtil;
	
	/**
	 * The marker icon and the listener are created here, before onCreate registers myListener with
	 * the location client.
	 */
	public GPSSignInActivity() {
		bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		myListener = new MyLocationListenner();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gps_sign_in);
		headbar = (HeadBar)findViewById(R.id.gps_headBar);
		bt_signIn = (Button) findViewById(R.id.bt_signIn);
		rlFootView = (RelativeLayout) findViewById(R.id.rlFootView);
		tvTitle = (TextView) findViewById(R.id.tvPTitle);
		llMenus = (LinearLayout) findViewById(R.id.llMenus);
		mv = (MapView)findViewById(R.id.bmapView);
		String modelString = getIntent().getStringExtra("model");
		Gson gson = new Gson();
		// When the "model" extra is absent or empty, Gson yields null: the head bar keeps its layout
		// defaults and getData only shows a toast.
		model = gson.fromJson(modelString, ConfigModel.class);
		Log.e("model", String.valueOf(modelString));
		actionUtil = new ActionUtil(this);
		infoValueModel = new InfoValueModel();
		windowsManagerUtil = new WindowsManagerUtil(this);
		if (model != null) {
			setHeadBarConfig(model);
		}
		bm = mv.getMap();
		
		// Initial zoom used until the first fix arrives; that fix then animates the camera to zoom
		// 18.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);//地图缩放级别
		bm.setMapStatus(msu);
		bm.setMyLocationEnabled(true);
		lc = new LocationClient(getApplicationContext());
		lc.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix about every 1000 ms, each delivered to onReceiveLocation.
		option.setScanSpan(1000);
		lc.setLocOption(option);
		lc.start();
		
		getData();
	}
	
	private void getData(){
		if(model == null){
			toast("数据加载失败,请稍候再试!");
		}
		else{
			// The response listener replaces the empty infoValueModel made in onCreate with the
			// parsed body, then draws the markers.
			String url = getHttpUrl(model.viewData.ds_Main.url);
			new StringRequestUtil(GPSSignInActivity.this, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.e("response", response);
					Gson gson = new Gson();
					infoValueModel = gson.fromJson(response, InfoValueModel.class);
					initOverlay();
				}
			});
		}
	}
	
	private void initOverlay(){
		
		// With no rows, no markers are added and no marker click listener is installed.
		if(infoValueModel.data == null || infoValueModel.data.size() == 0){
			return;
		}
		
		// The config's contentList fields give the row keys for title, itemId, longitude
		// (subTitleLeft) and latitude (subTitleRight). A missing key leaves its default, so a row
		// without coordinates lands at (0, 0). A present value is read with Double.parseDouble,
		// e.g. "120.15" gives 120.15, and a non-numeric value throws NumberFormatException.
		for (int i=0; i<infoValueModel.data.size(); i++) {
			
			double point_lon = 0;
			double point_lat = 0;
			String point_name = "";
			String itemId = "";
			Map<String, Object> map = infoValueModel.data.get(i);
			
			String key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
			if(map.containsKey(key)){
				point_name = map.get(key).toString();
			}
			
			key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId));
			if(map.containsKey(key)){
				itemId = map.get(key).toString();
			}
			
			key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleLeft));
			if(map.containsKey(key)){
				point_lon = Double.parseDouble(map.get(key).toString());
			}
			
			key = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.subTitleRight));
			if(map.containsKey(key)){
				point_lat = Double.parseDouble(map.get(key).toString());
			}
			
			// LatLng takes latitude first, the reverse of the left/right order the config uses.
			LatLng point = new LatLng(point_lat, point_lon);
			
			// The configured value is first tried as a row key; if the row has it, the row's value
			// becomes the menu string, otherwise the configured string itself is the menu.
			String items = StringUtil.getString(model.viewDesign.body.contentList.items);
			
			if(map.containsKey(items)){
				items = StringUtil.getString(map.get(items));
			}
			
			MarkerOptions oo = new MarkerOptions().position(point)
	                .icon(bd).zIndex(9).draggable(true);
			Marker mk = (Marker) (bm.addOverlay(oo));
			mk.setTitle(point_name);
			Bundle b = new Bundle();
			b.putString("itemId", itemId);
			b.putString("items", items);
			b.putString("title", point_name);
			// This Bundle is the only link from a marker back to its row; the click listener reads
			// exactly these three keys.
			mk.setExtraInfo(b);
		}
		
		// One listener serves every marker; returning true consumes the click.
		bm.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				rlFootView.setVisibility(View.VISIBLE);
				final Bundle bl = marker.getExtraInfo();
				tvTitle.setText(bl.getString("title"));
				
				// 清除上一个标注的菜单按钮
				llMenus.removeAllViews();
				// The menu string holds entries split by "&&&", each written as
				// "caption@@@action"; an entry without "@@@" gets a button with no action.
				final String[] items = bl.getString("items").split("&&&");
				for (int j=0; j<items.length; j++) {
					final Button b = new Button(GPSSignInActivity.this);
					// Buttons share the screen width equally, e.g. a 1080 px wide screen and 3
					// entries give 360 px each.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowsManagerUtil.getWindowsWidth()/items.length, LinearLayout.LayoutParams.MATCH_PARENT);
					b.setText(items[j].split("@@@")[0]);
					b.setTextSize(18);
					b.setLayoutParams(lp);
					b.setBackgroundResource(R.drawable.shap_txt);
					final String action = items[j].split("@@@").length > 1 ? items[j].split("@@@")[1] : "";
					b.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Actions containing "openRSView" go to getConfigInfo with the row id.
							// Others get "[this.itemId]" replaced by that id, e.g.
							// "view?id=[this.itemId]" with id "42" becomes "view?id=42".
							if(action.contains("openRSView")){
								actionUtil.getConfigInfo(action, bl.getString("itemId"));
							}
							else{
								String str = action.replace("[this.itemId]", bl.getString("itemId"));
								actionUtil.setOnclick(str, "", null, "", "");
							}
						}
					});
					
					llMenus.addView(b);
				}
				
				
				return true;
			}
		});
		
	}
	
	private void setHeadBarConfig(ConfigModel model){
		headbar.setTopInfo(model.viewDesign.top);
		headbar.setHeadBarOnclick(this);
	}
	
	public MyLocationListenner myListener;

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mv == null)
				return;
			// Direction is fixed at 100 rather than taken from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			
			bm.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				bm.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		}

		/**
		 * Left empty; only onReceiveLocation does work.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Location updates stop before the map view is destroyed; nulling the view field makes any fix
	 * delivered afterwards return early in the listener.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		lc.stop();
		// 关闭定位图层
		bm.setMyLocationEnabled(false);
		mv.onDestroy();
		mv = null;
		super.onDestroy();
	}
	
	/**
	 * Map view lifecycle calls are forwarded so the map pauses and resumes with the activity.
	 */
	@Override
	protected void onResume() {
		mv.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mv.onPause();
		super.onPause();
	}
	
	/**
	 * Handles the head bar's back and right buttons by running the config's leftButton or
	 * rightButton action. It reads model, so it depends on the "model" extra having parsed in
	 * onCreate.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		actionUtil =  ActionUtil.newInstance(this);
		
		if (v.getId() == R.id.tvBack) {
			actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
		} else if (v.getId() == R.id.ivRight) {
			actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
		}
	}
	
}
