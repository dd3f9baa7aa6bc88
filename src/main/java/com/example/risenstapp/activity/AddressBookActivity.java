/*
 * Browses an organization tree in pages of up to 150 rows fetched from Api.PHONEBOOK. Tapping an
 * organization row loads its children, and tapping a person opens TELCallActivity with that
 * person's uuid and the current department. When a new level replaces the one on screen, the old
 * list and its uuid and department go onto a stack in ListUtil; back pops them, and back on the
 * first level closes the screen. The click handlers and the response callback share list, shown,
 * parentUuid, department, currentPage and isloadmore, so these must be set before a request goes
 * out.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.BackupTxt;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.lorvinia.TCComActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddressBookActivity extends TCComActivity implements View.OnClickListener,XListView.IXListViewListener{

	HeadBar headbar;
	XListView listview;
	List<OrgAndAct> list;
	ABAdapter adapter;
	
	List<OrgAndAct> temlist;
	String department="";//当前列表部门名称
	/**
	 * Zero-based page index; a request asks for rows starting at currentPage*150.
	 */
	int currentPage=0;
	/**
	 * The response callback reads this to decide whether to append the page or replace the level,
	 * so it must be set before getdata is called.
	 */
	boolean isloadmore=false;
	
	
	private	ListUtil listUitil;
	/** The level on screen: its uuid and department, kept in ListUtil with its list. */
	BackupTxt shown;
	Handler handler;
	String parentUuid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_book);
		listUitil=new ListUtil();
		handler = new Handler();
		list=new ArrayList<OrgAndAct>();
		listview=(XListView)findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				
				OrgAndAct model = list.get(position);
				// Both are reset so that the response for the tapped organization replaces the
				// list instead of being appended to it.
				currentPage=0;
				isloadmore=false;
				// A row counts as an organization here when its CrorgUuid is not null, while the
				// adapter picks the row layout by node type.
				if(model.getCrorgUuid()!=null){//机构
					parentUuid=model.getCrorgUuid();
					// department is set before the request because the response callback copies it
					// into shown as the new level's title.
					department=model.getCrorgFullName();
					getdata(parentUuid, currentPage);
				}else{
					Intent i1 = new Intent();
					i1.setClass(AddressBookActivity.this,
							TELCallActivity.class);
					i1.putExtra("uuid", model.getUuid());
					i1.putExtra("department", department);
					startActivity(i1);
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		adapter=new ABAdapter();
		listview.setAdapter(adapter);
		
		
		headbar=(HeadBar)findViewById(R.id.headbar);
		headbar.setBackIsHide(false);
		headbar.setRightIsHide(false);
		headbar.setTitle(Api.ALLPHONEBOOKTITLE);
		headbar.setTvRightText("关闭");
		headbar.setHeadBarOnclick(this);
		// A uuid passed in the intent starts browsing at that organization instead of at the root,
		// whose parentUuid is empty.
		if(getIntent()!=null&&getIntent().getStringExtra("uuid")!=null){
			parentUuid=getIntent().getStringExtra("uuid");
			headbar.setTitle(Api.PHONEBOOKTITLE);
		}
		// The list is still empty at this point, so the first response pushes nothing onto the
		// stack.
		getdata(parentUuid, currentPage);
		
	}

	
	private void getdata(final String parentuuid,final int currentpage){
		String urlStr=Api.PHONEBOOK;
		// For these two configuration codes the device uuid is added to the base address before
		// the query.
		if(Api.CONFIGCODE==10002||Api.CONFIGCODE==10015){
			urlStr+=MyApplication.getUuid();
		}
		// The query is joined without a separator when the address already ends in "?", and with
		// "&" otherwise; for example, page 2 gives page.start=300&page.limit=150.
		urlStr+= (urlStr.substring(urlStr.length()-1, urlStr.length()).equals("?")?"":"&")+
				"parentUuid="+parentuuid+"&page.start="+currentpage*150+"&page.limit=150";
		//对URL进行UTF-8编码
		urlStr=Utf8URLencode(urlStr);
		
		new StringRequestUtil(AddressBookActivity.this, urlStr, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(StringRequestUtil.dialog!=null){
					StringRequestUtil.dialog.dismiss();
				}
				Gson gson=new Gson();
				Type type=new TypeToken<List<OrgAndAct>>() {}.getType();
				temlist=NBSGsonInstrumentation.fromJson(gson, response, type);
					
				// A short page means the level is complete; a page of exactly 150 leaves load-more
				// on, and if the next page comes back empty it is then turned off.
				if(temlist.size()<150){
					listview.setPullLoadEnable(false);
				}else{
					listview.setPullLoadEnable(true);
				}
				
				// A load-more page is appended; otherwise the current level is pushed onto
				// ListUtil, with its uuid and department, before being replaced, so doback can
				// restore it.
				if(isloadmore){
					list.addAll(temlist);
				}else{
					if(list.size()>0){
						listUitil.addList(list);
						listUitil.addbackupTxt(shown);
					}
					// list now points to the new object, which the adapter and the item click both
					// read through the field; the pushed list is no longer touched.
					list=temlist;
					// shown records the uuid that was requested, passed in as parentuuid, together
					// with the department set before the request.
					shown=new BackupTxt();
					shown.setActAndOrgUuid(parentuuid);
					shown.setTittle(department);
				}
				adapter.notifyDataSetChanged();
			}
		}, "正在加载数据，请稍后...");
		
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		if(v.getId()==R.id.tvBack){
			doback();
		}else if(v.getId()==R.id.ivRight){
			// The right button closes the screen from any depth without unwinding the stack.
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	private void doback(){
		isloadmore=false;
		// A null from ListUtil means no earlier level is stored, so back leaves the screen.
		// Otherwise that level's uuid, department and load-more state come back with it.
		List<OrgAndAct> lastlist=listUitil.getList();
		if(lastlist!=null){
			shown=listUitil.getBackupTxt();
			parentUuid=shown.getActAndOrgUuid();
			department=shown.getTittle();
			// Load-more comes back on only when the restored list fills whole pages; 300 rows
			// turns it on, 120 turns it off.
			listview.setPullLoadEnable(lastlist.size()%150==0);
			// The rows of the restored level are copied into the current list object, replacing
			// its rows.
			list.clear();
			list.addAll(lastlist);
			adapter.notifyDataSetChanged();
		}else{
			finish();
		}
	}
	
	
	private class ABAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders; the click handler reads rows straight from
			// list by position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrgAndAct model = list.get(position);
			// A fresh holder is built on every call, but when a recycled view arrives it is
			// replaced by the one stored in the view's tag.
			ViewHodler viewHodler=new ViewHodler();
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.layout_search_item, null);
				viewHodler.tvName=(TextView)convertView.findViewById(R.id.tvName);
				viewHodler.tvMoblie=(TextView)convertView.findViewById(R.id.tvMoblie);
				viewHodler.tvShort=(TextView)convertView.findViewById(R.id.tvShort);
				viewHodler.ivHeadPhotos=(ImageView)convertView.findViewById(R.id.ivHeadPhotos);
				viewHodler.go = (ImageView) convertView.findViewById(R.id.go);
				convertView.setTag(viewHodler);
			}else{
				viewHodler=(ViewHodler)convertView.getTag();
			}
			// Any node type other than "U" is drawn as an organization, with an arrow and without
			// the post and short number.
			if(!model.getCmmNodeType().equals("U")){//机构
				viewHodler.tvName.setText(model.crorgShortName);
				viewHodler.ivHeadPhotos.setBackgroundResource(R.drawable.icon);
				viewHodler.go.setVisibility(View.VISIBLE);
				viewHodler.tvMoblie.setVisibility(View.GONE);
				viewHodler.tvShort.setVisibility(View.GONE);
			}else{
				viewHodler.ivHeadPhotos.setBackgroundResource(R.drawable.icon5);
				viewHodler.tvName.setText(model.getCractName());
				viewHodler.go.setVisibility(View.GONE);
				viewHodler.tvMoblie.setVisibility(View.VISIBLE);
				viewHodler.tvShort.setVisibility(View.VISIBLE);
				// String.valueOf turns a null post into "null", so a missing post and an empty one
				// both show as blank text.
				if(String.valueOf(model.getCractPost()).equals("")|String.valueOf(model.getCractPost()).equals("null")){//为空
					viewHodler.tvMoblie.setText("");
					viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
				}else{
					viewHodler.tvMoblie.setText(model.getCractPost());
					viewHodler.tvMoblie.setTextColor(getResources().getColor(R.color.txtheadcolor));
				}
				
				//隐藏短号
				viewHodler.tvShort.setVisibility(View.GONE);
				
				// The short number text is still filled in even though the view is hidden above,
				// so it shows only if that visibility changes.
				if(model.getCractVirtualNum()==null){//为空
					viewHodler.tvShort.setText("未填写短号");
					viewHodler.tvShort.setTextColor(getResources().getColor(R.color.useritemtxtcolor));
				}else{
					viewHodler.tvShort.setText(model.getCractVirtualNum());
					viewHodler.tvShort.setTextColor(getResources().getColor(R.color.txtheadcolor));
				}
			}
			return convertView;
		}
		private class ViewHodler{
			public ImageView ivHeadPhotos, go;
			public TextView tvName, tvMoblie, tvShort;
			
		}
	}
	/**
	 * Stops the pull-to-refresh and load-more indicators and sets the refresh time label.
	 */
	private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }
	
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		// Even with a delay of 0 the Runnable is posted, so it runs on a later turn of the main
		// thread's message loop.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	
            	// the next page follows the full pages the list on screen holds
            	currentPage=list.size()/150;
            	// With 300 rows on screen, currentPage becomes 2, the request starts at row 300,
            	// and the response is appended because isloadmore is true.
            	isloadmore=true;
            	getdata(parentUuid, currentPage);
                // onLoad runs as soon as the request starts, not when its response comes back.
                onLoad();
            }
        }, 0);
	}
	
}
