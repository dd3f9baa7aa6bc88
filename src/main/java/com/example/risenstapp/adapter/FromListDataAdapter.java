/*
 * Adapter that draws each row of a FromListData, a list of string maps, picking fields by keys
 * taken from the ConfigModel's contentList, where a key written as "[ds.name]" is stripped to
 * "name". Each row sits in a MyScrollView: a full-width left part shows title, two subtitles, an
 * icon and a red title for unread rows, and a right part holds up to two slide-menu buttons.
 * Tapping the left part marks the row read and dispatches through ActionUtil, while the buttons go
 * through actionItem, which can also delete a row or flip its read flag. Rows appear only after
 * setData, and a "refresh" broadcast with isSuccess true redraws the list.
 */
package com.example.risenstapp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyScrollView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class FromListDataAdapter extends BaseAdapter {
	Context mContext;
	private ConfigModel model;
	/**
	 * Pixel width of each row's right-hand button area, computed once in the constructor from the
	 * model given there; setModel does not recompute it.
	 */
	int menusChilWidth;
	WindowsManagerUtil wmu;
	/**
	 * Stays null until setData, and getCount then reports zero rows, so getView is not asked to
	 * draw anything.
	 */
	private FromListData data;
	ActionUtil util;
	/**
	 * Public handle to the receiver registered on the constructor's context.
	 */
	public broadcastReceiver br; 
	IndexDictionaries dictionaries;
	public FromListDataAdapter(Context context,ConfigModel model,ActionUtil util){
		this.util = util;
		dictionaries=new IndexDictionaries();
		mContext = context;
		this.model = model;
		wmu = new WindowsManagerUtil(context);
		// One fifth of the window width per menu item, with integer division: 1080 px wide and two
		// items gives 216 * 2 = 432.
		int everyItemWidth = wmu.getWindowsWidth()/5;
		data = null;
		// Any missing level of the menu configuration gives a zero-width button area.
		if(model.viewDesign.menus==null){
			menusChilWidth = 0;
		}else{
			if(model.viewDesign.menus.leftSlideMenu==null){
				menusChilWidth = 0;
			}else{
				if(model.viewDesign.menus.leftSlideMenu.items==null){
					menusChilWidth = 0;
				}else{
					menusChilWidth = model.viewDesign.menus.leftSlideMenu.items.size()*everyItemWidth;
				}
			} 
		}
		
		// Registered here, so any "refresh" broadcast seen by this context can trigger a redraw
		// for as long as the receiver stays registered.
		IntentFilter intentFilter = new IntentFilter("refresh");
		br = new broadcastReceiver();
		context.registerReceiver(br, intentFilter);
	}
	private static int index=0;
	public class broadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("refresh")){
				// A broadcast without the extra counts as false and changes nothing.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if(isSuccess){
					notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Later getView calls and clicks read this model, since click listeners read the field when
	 * they run, not when they were created.
	 */
	public void setModel(ConfigModel m){
		model = m;
	}
	@Override
	public int getCount() {
		return data==null?0: data.data==null?0:data.data.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; actionItem reaches them by position in data.data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Shadows the field of the same name. The map is the object held in the list, so the puts
		// made by click handlers persist in the adapter's data.
		final Map<String, String> data = this.data.data.get(position);
		// A new row is inflated on every call, so nothing from an earlier row carries over.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fromlistdata, null);
		
		final MyScrollView msv = (MyScrollView) ViewHolder.get(view, R.id.msv);
		int width = wmu.getWindowsWidth();
		RelativeLayout rlLeft = (RelativeLayout) ViewHolder.get(view, R.id.rlLeft);
		// The left part takes the full window width, so the button area of width menusChilWidth
		// lies beyond it inside the scroll view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		rlLeft.setLayoutParams(lp);
		rlLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// While the row is scrolled past its first page, a tap only pages back and opens
				// nothing.
				if(msv.currentPage>0){
					msv.prePage();
				}else{
					
					//字典配置列表点击已读事件
					String isReadKey = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.", "").replace("]", "");
					if(data.containsKey(isReadKey)){
						data.put(isReadKey, "1");
						FromListDataAdapter.this.notifyDataSetChanged();
					}
					//获取主键
					String itemIdKey= String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "").replace("]", "");
					//获取action
					if(String.valueOf(model.viewDesign.body.contentList.action).equals("null")|String.valueOf(model.viewDesign.body.contentList.action).equals("")){
						// An onClick starting with "[ds." names a row field whose value is the
						// action to run.
						if(String.valueOf(model.viewDesign.body.contentList.onClick).indexOf("[ds.")==0){
							String onClickKey=model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
							
							String rsviewid = StringUtil.getString(data.get(onClickKey));
							// Values containing "openRSView" go to getConfigInfo with the item id,
							// and any other value goes to setOnclick with the row's title.
							if(rsviewid.contains("openRSView")){//用于Rsview的跳转
								util.getConfigInfo(rsviewid,data.get(itemIdKey));
							}else{
								//获取标题
								String titleKey = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
								String title = data.get(titleKey);
								
								//配置文件跳转
								util.setOnclick(rsviewid, title, null, "", "");
							}
							
							
						}else{//直接配置的跳转
							// Leaves with no action, still calling onClickEventExit to pair with
							// the enter call at the top.
							if(String.valueOf(model.viewDesign.body.contentList.onClick).equals("")|String.valueOf(model.viewDesign.body.contentList.onClick).equals("null")){
								NBSEventTraceEngine.onClickEventExit();
								return;
							}
							if(model.viewDesign.body.contentList.onClick.contains("openRSView")){//RsView内置url跳转
								util.getConfigInfo(model.viewDesign.body.contentList.onClick,data.get(itemIdKey));
							}else{
								if(model.viewDesign.body.contentList.onClick.contains("openWebView")){
									
									// Strips the markers, then puts the row's id value in place of
									// the key name, e.g. "openWebView([ds.docid])" with docid "42"
									// becomes "openWebView(42)".
									String rsViewid=model.viewDesign.body.contentList.onClick.replace("[ds.", "").replace("]", "");
									String itemId = StringUtil.getString(data.get(itemIdKey));
									rsViewid = rsViewid.replace(itemIdKey, itemId);
									//获取标题
									String titleKey = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
									String title = data.get(titleKey);
									
									util.setOnclick(rsViewid, title, null, "", "");
								}else{
									// Here the configured title string itself is passed, not a
									// value looked up in the row.
									util.setOnclick(model.viewDesign.body.contentList.onClick, model.viewDesign.body.contentList.title, null, "", "");
								}
								
							}
						}
					}else{
						//执行数据项自定义事件
						String itemActionKey=model.viewDesign.body.contentList.action.replace("[ds.", "").replace("]", "");
						String rsviewid = StringUtil.getString(data.get(itemActionKey));
						if(rsviewid.contains("openRSView")){//用于Rsview的跳转
							util.getConfigInfo(rsviewid,data.get(itemIdKey));
						}else{
							//获取标题
							String titleKey = model.viewDesign.body.contentList.title.replace("[ds.", "").replace("]", "");
							String title = data.get(titleKey);
							
							//配置文件跳转
							util.setOnclick(rsviewid, title, null, "", "");
						}
					}
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		LinearLayout llRight = (LinearLayout) ViewHolder.get(view, R.id.llRight);
		// Button area width from the constructor; zero when no menu items are configured.
		LinearLayout.LayoutParams lpRight = new LinearLayout.LayoutParams(menusChilWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		llRight.setLayoutParams(lpRight);
		
		TextView tvTitle = (TextView) ViewHolder.get(view, R.id.tvTitle);
		TextView tvdepar = (TextView) ViewHolder.get(view, R.id.tvdepar);
		TextView tvTime = (TextView) ViewHolder.get(view, R.id.tvTime);
		TextView tvAction1 = (TextView) ViewHolder.get(view, R.id.tvAction1);
		TextView tvAction2 = (TextView) ViewHolder.get(view, R.id.tvAction2);
		ImageView ivIcon = (ImageView) ViewHolder.get(view, R.id.ivIcon);
		
		// The first menu item's caption and onClick drive tvAction1; it is hidden when the menu,
		// slide menu or item list is missing.
		if(model.viewDesign.menus==null){
			tvAction1.setVisibility(View.GONE);
		}else{
			if(model.viewDesign.menus.leftSlideMenu==null){
				tvAction1.setVisibility(View.GONE);
			}else{
				if(model.viewDesign.menus.leftSlideMenu.items==null){
					tvAction1.setVisibility(View.GONE);
				}else{
					if(model.viewDesign.menus.leftSlideMenu.items!=null&&model.viewDesign.menus.leftSlideMenu.items.size()>0){
						tvAction1.setText(model.viewDesign.menus.leftSlideMenu.items.get(0).caption);
						tvAction1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								actionItem(model.viewDesign.menus.leftSlideMenu.items.get(0).onClick, position);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
			}
		}
		// tvAction2 uses the second menu item and is hidden unless at least two items exist.
		if(model.viewDesign.menus==null){
			tvAction2.setVisibility(View.GONE);
		}else{
			if(model.viewDesign.menus.leftSlideMenu==null){
				tvAction2.setVisibility(View.GONE);
			}else{
				if(model.viewDesign.menus.leftSlideMenu.items==null){
					tvAction2.setVisibility(View.GONE);
				}else{
					if(model.viewDesign.menus.leftSlideMenu.items!=null){
						if(model.viewDesign.menus.leftSlideMenu.items.size()>1){
							tvAction2.setText(model.viewDesign.menus.leftSlideMenu.items.get(1).caption);
							tvAction2.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									NBSEventTraceEngine.onClickEventEnter(v, this);
									actionItem(model.viewDesign.menus.leftSlideMenu.items.get(1).onClick, position);
									NBSEventTraceEngine.onClickEventExit();
								}
							});
						}else{
							tvAction2.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		String titleKey = String.valueOf(StringUtil.getConfigKey(model.viewDesign.body.contentList.title));
		if(data.containsKey(titleKey)){
			tvTitle.setText(data.get(titleKey));
		}
		
		String subTitleLeftKey = String.valueOf(model.viewDesign.body.contentList.subTitleLeft).replace("[ds.", "").replace("]", "");
		if(data.containsKey(subTitleLeftKey)){
			tvdepar.setText(data.get(subTitleLeftKey));
		}
		
		String subTitleRightKey = String.valueOf(model.viewDesign.body.contentList.subTitleRight).replace("[ds.", "").replace("]", "");
		if(data.containsKey(subTitleRightKey)){
			tvTime.setText(data.get(subTitleRightKey));
		}
		String isReadKey = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.", "").replace("]", "");
		if(data.containsKey(isReadKey)){
			// Red title when the value is neither "null" nor "1": "0" turns red, "1" stays
			// default, and a null value becomes "null" through String.valueOf and stays default.
			if(!String.valueOf(data.get(isReadKey)).equals("null")&!String.valueOf(data.get(isReadKey)).equals("1")){
				tvTitle.setTextColor(Color.RED);
			}
		}
		String iconurlKey = String.valueOf(model.viewDesign.body.contentList.iconurl).replace("[ds.", "").replace("]", "");
		if(data.containsKey(iconurlKey)){
			// Type "1" loads the value as an image URL through ImageLoader; any other type maps it
			// to a local resource id through the dictionaries. With no icontype configured, the
			// layout's default icon stays.
			if(model.viewDesign.body.contentList.icontype!=null){
				String iconTypeKey = model.viewDesign.body.contentList.icontype.replace("[ds.", "").replace("]", "");
				if(!String.valueOf(data.get(iconTypeKey)).equals("1")){
					ivIcon.setImageResource(dictionaries.getMapV(String.valueOf(data.get(iconurlKey))));
				}else{
					ImageLoader.getInstance().displayImage(String.valueOf(data.get(iconurlKey)), ivIcon,MyApplication.options);
				}
			}
		}else{
			// Rows without the icon key show no icon.
			ivIcon.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * Splits the menu action with subTxtArray and needs at least two parts, the first naming the
	 * action. It always calls setOnclick with the row's id, then applies a local effect:
	 * "listdelete" removes the row, "isread" flips its read flag. No notifyDataSetChanged is
	 * called here, so the change shows on the next redraw.
	 */
	private void actionItem(String actionStr,int position) {
		String[] arrary = util.subTxtArray(actionStr);
		if(arrary.length>1){
			String itemIdKey= String.valueOf(model.viewDesign.body.contentList.itemId).replace("[ds.", "").replace("]", "");
			util.setOnclick(actionStr, data.data.get(position).get(itemIdKey), null, null, null);
			if(arrary[0].equals("listdelete")){
				//删除该项
				data.data.remove(position);
			}else if(arrary[0].equals("isread")){
				String isReadKey = String.valueOf(model.viewDesign.body.contentList.isRead).replace("[ds.", "").replace("]", "");
				//isRead既非null也非1时设为1，否则设为0
				if(!String.valueOf(data.data.get(position).get(isReadKey)).equals("null")&!String.valueOf(data.data.get(position).get(isReadKey)).equals("1")){
					// Values other than "null" and "1" become "1"; "1" or a missing value becomes
					// "0".
					data.data.get(position).put(isReadKey, "1");
				}else{
					data.data.get(position).put(isReadKey, "0");
				}
			}
		}else{
			// With fewer than two parts, only a toast is shown and no action runs.
			Toast.makeText(mContext, "参数传输错误", Toast.LENGTH_LONG).show();
		}
	}
	public FromListData getData() {
		return data;
	}
	/**
	 * Replaces the whole list; views update only after notifyDataSetChanged or a "refresh"
	 * broadcast.
	 */
	public void setData(FromListData data) {
		this.data = data;
	}
	
}
