/*
 * Lets the user browse an organisation tree of folders and people, tick people to add to a
 * discussion group, and return their codes to the calling screen. The start screen, folder taps
 * and the back button load a level through DBGetData, which is handed the same UiHandler. Typed
 * searches and paged loads fetch JSON over HTTP on a worker thread and post it as message 1 to
 * UiHandler, which fills the adapter on the main thread. mapT works as a stack of visited levels
 * and searches that the back button and the clear icon pop. mapGroup holds the ticked people,
 * which the adapter reads to check its rows and the send button joins into the result.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.util.DBGetData;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讨论组成单人员
 * 
 *
 */
public class AddGroupMember extends TCComActivity implements TCListView.IXListViewListener {
	TCHeadBar headBar;
	Activity activity;
	public static EditText search;
	public static RelativeLayout searchView;
	/**
	 * Each keystroke schedules a new Timer, whose task runs the query one second later on the
	 * timer's own thread.
	 */
	Timer searchTimer = null;
	ImageView iv_delete;
	/**
	 * Page counter for loading more; Inquiry receives it multiplied by currentPageSize as a start
	 * offset, so page 2 starts at 400.
	 */
	public int currentPage = 0;// 当前页.
	public final int currentPageSize = 200;// 页面大小
	private Handler mHandler;
	ProgressDialog progressDialog;
	public String parentUuid = "589A2BED96F34EBD954AE6153E3A1753";
	public String searchName = "";
	public Boolean isDitTimes = false;
	/**
	 * Cleared while the code itself changes the list or the search text, so the text watcher
	 * neither pushes a search entry nor starts a query then.
	 */
	public Boolean isSeaChange = true;// 是否需要改变
	/** 判断是不是加载更多 */
	public Boolean isAddMore = false;
	public Boolean isExit = true;
	DBHelper dbHelper;
	public static String titleName = "\u0368\u0476\u00bc"; // 组织名称
	TCListView lvContacts;
	Intent intent;
	Bundle bl;
	/** 组织id,组织名称 */
	public static Map<Integer, String> mapT;
	/** 人员id,key */
	public static Map<String, String> mapGroup;
	AddGroupMemberAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addgroupmember);
		mHandler = new Handler();
		dbHelper = new DBHelper(this);
		headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setWidgetClickListener(this);
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnSend().setVisibility(View.VISIBLE);
		headBar.getBtnSend().setText(getResourcesString(R.string.tsqd));
		searchView = (RelativeLayout) findViewById(R.id.searchView1);
		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only reacts while the search bar is shown. A non-empty searchName means the top
				// of mapT is already the search entry, so it is replaced rather than stacked: with
				// {0: P}, typing "a" adds {1: "P,a,title"}, "ab" then replaces key 1, and erasing
				// all the text removes it.
				if (isSeaChange && searchView.getVisibility() == View.VISIBLE) {
					if (!searchName.equals("")) {
						searchName = search.getText().toString();// 在编辑栏获取搜索关键字
						mapT.remove(mapT.size() - 1);
						if (!searchName.equals("")) {
							mapT.put(mapT.size(), parentUuid + "," + searchName
									+ "," + titleName);
						}
					} else {
						searchName = search.getText().toString();// 在编辑栏获取搜索关键字
						mapT.put(mapT.size(), parentUuid + "," + searchName
								+ "," + titleName);

					}
					// The delayed query reads the parentUuid and searchName fields when it runs,
					// not the values seen by this call.
					timerSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (search.getText().toString() != null
						&& !search.getText().toString().equals("")) {
					// Cleared first so that the setText below does not run the watcher's search
					// logic.
					isSeaChange = false;
					isDitTimes = false;
					isAddMore = false;
					search.setText("");
					// Pops the search entry. The entry below it is split on commas into uuid, text
					// and title; a plain uuid entry (as pushed at start or on folder click) has no
					// text and keeps the current title.
					mapT.remove(mapT.size() - 1);
					if (mapT.size() > 0) {
						String top = mapT.get(mapT.size() - 1) + (mapT.get(mapT.size() - 1).contains(",") ? "" : ",," + titleName);
						titleName = top.split(",")[2];
						searchName = top.split(",")[1];
						parentUuid = top.split(",")[0];

					} else {
						// With no entry left, the title, text and parent are reset, and the query
						// then asks for an empty parentUuid.
						titleName = "\u0368\u0476\u00bc";
						searchName = "";
						parentUuid = "";
					}
					// The restored level is fetched again from its first page.
					currentPage = 0;
					Inquiry(parentUuid, searchName, currentPage, 200);
					if (MActivity.headBar != null) {
						MActivity.headBar.setTitle(titleName);
					}
					isSeaChange = true;
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Keys are stack depths from 0 to size-1, so size()-1 names the top entry; the first entry
		// is the starting parentUuid.
		mapT = new HashMap<Integer, String>();
		mapT.put(mapT.size(), parentUuid);
		// Maps a ticked person's uuid to their cractCode; the adapter looks rows up by uuid to
		// show them checked again after the list reloads.
		mapGroup = new HashMap<String, String>();
		lvContacts = (TCListView) findViewById(R.id.lv_Org);
		activity = this;
		intent = new Intent();
		bl = new Bundle();
		adapter = new AddGroupMemberAdapter(activity);
		lvContacts.setAdapter(adapter);
		lvContacts.setPullRefreshEnable(false);// 不能下刷新
		lvContacts.setPullLoadEnable(false);// 不能上拉刷新
		lvContacts.setXListViewListener(this);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				isSeaChange = false;
				isAddMore = false;
				isDitTimes = false;
				Log.d("log", (adapter.getList().get(position)
						.getCmmNodeType()));
				// Each flag is 0 for one of the node types "U" and "0" and 1 otherwise, so their
				// AND is nonzero only for other types, which are folders. Type "U" gives 0 & 1 = 0
				// and is handled as a person; type "1" gives 1 & 1 = 1 and opens the folder.
				int id_orgcode = (adapter.getList().get(position)
						.getCmmNodeType().equals("U")) ? 0
						: 1;
				int id_orgcode1 = (adapter.getList().get(position)
						.getCmmNodeType().equals("0")) ? 0
						: 1;
				if ((id_orgcode1 & id_orgcode) != 0) {

					parentUuid = adapter.getList().get(position).getUuid();
					// The folder is pushed as a plain uuid entry so the back button can return to
					// the level it came from.
					mapT.put(mapT.size(), parentUuid);
					DBGetData.getLocationData("", parentUuid, uiHandler,
							AddGroupMember.this);
				} else {
					// A person's row toggles its own checkbox and mapGroup together, keeping the
					// shown state and the result in step.
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.checkBox);
					if (cb.isChecked()) {
						cb.setChecked(false);
						mapGroup.remove(adapter.getList().get(position).getUuid());
					} else {
						mapGroup.put(adapter.getList().get(position).getUuid(), adapter.getList().get(position).getCractCode());
						cb.setChecked(true);
					}

				}
				isSeaChange = true;
				NBSEventTraceEngine.onItemClickExit();
			}

		});
		// Created before the first load, since DBGetData receives this handler.
		uiHandler = new UiHandler();
		DBGetData.getLocationData("", "", uiHandler, AddGroupMember.this);
	}

	private void timerSearch() {
		searchTimer = new Timer();
		searchTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Inquiry(parentUuid, searchName, currentPage, currentPageSize);
			}
		}, 1000);
	}
	/** 搜索条件 */
	public void Inquiry(final String uuid, final String text,
			final int pagerNo, final int pagerSize) {
		// The HTTP request runs off the main thread; its result reaches the adapter only through
		// uiHandler, because views must be changed on the main thread.
		new Thread() {
			public void run() {
				super.run();
				List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
				TCHttpUtil ht = new TCHttpUtil();
				String urlStr = ((TCComActivity) activity).getAreaPhoneBookUrl();
				// The query carries parentUuid, the search text, page.start as a row offset and a
				// fixed page.limit of 200.
				urlStr += "parentUuid=" + uuid;
				// The text is encoded, so that a space or "&" in it stays part of the search.
				urlStr += "&text=" + Uri.encode(text.trim());
				urlStr += "&page.start=" + pagerNo;
				urlStr += "&page.limit=" + 200;
				urlStr = ((TCComActivity) activity).Utf8URLencode(urlStr);
				String request = ht.httpGet(urlStr);
				list = togetJson(request);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				// Message 1 tells UiHandler to replace the list or append to it, depending on
				// isAddMore.
				uiHandler.sendMessage(msg);
			};
		}.start();

	}
	/**
	 * Static, and set anew in each onCreate.
	 */
	public static UiHandler uiHandler;
	@SuppressLint("HandlerLeak")
	public class UiHandler extends Handler {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// The list from a network query replaces the shown list, or is added to it when more
			// is loaded.
			case 1: {
				List<ActAndXiHUOrg> list = (List<ActAndXiHUOrg>) msg.obj;
				// isAddMore is true only after onLoadMore started the query; any other query
				// replaces the list.
				if (!isAddMore) {
					isAddMore = false;
					adapter.setList(list);
				} else {
					adapter.getList().addAll(list);
				}
				adapter.notifyDataSetChanged();
				// The dialog may never have been created, so it is dismissed only when present.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
			break;
			// Message 4 replaces the list and leaves the progress dialog alone.
			case 4:
				List<ActAndXiHUOrg> list = (List<ActAndXiHUOrg>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The load starts two seconds after the list asks for more.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPage++;
				int pNo = currentPage * currentPageSize;
				Inquiry(parentUuid, searchName, pNo, currentPageSize);
				// Setting this after Inquiry starts its thread still works: this runnable runs on
				// the main thread, so UiHandler cannot handle the reply until it returns, and by
				// then the flag is true. Loading the second page gives currentPage 1 and offset
				// 200.
				isAddMore = true;
				// Ends the list's load-more indicator right away, before the reply arrives.
				onLoad();
			}
		}, 2000);
	}

	private void onLoad() {
		lvContacts.stopRefresh();
		lvContacts.stopLoadMore();
		lvContacts.setRefreshTime("\ufffd\u0578\ufffd");
	}

	/** 获得json */
	public List<ActAndXiHUOrg> togetJson(String strJson) {
		// Models parsed before an exception are kept: a failure at the third item returns the
		// first two, and text that is not a JSON array gives an empty list.
		List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();

		try {
			JSONArray jList = NBSJSONArrayInstrumentation.init(strJson);

			for (int i = 0; i < jList.length(); i++) {
				JSONObject jObj = jList.getJSONObject(i);
				ActAndXiHUOrg model = new ActAndXiHUOrg();
				model.setCmmNodeType(jObj.getString("cmmNodeType"));
				if (jObj.has("cractName")) {
					model.setCractName(jObj.getString("cractName"));

				}
				// Person nodes (type "U") read post, short number and mobile as required keys;
				// other types read the organisation's full name and level code instead. A missing
				// required key throws and ends the parse.
				if (jObj.getString("cmmNodeType").equals("U")) {
					model.setCractFullName(jObj.getString("cractPost"));
					model.setCractVirtualNum(jObj.getString("cractVirtualNum"));
					model.setCractMobile(jObj.getString("cractMobile"));
				} else {
					model.setCrorgFullName(jObj.getString("crorgFullName"));
					model.setCrorgLevelCode(jObj.getString("crorgLevelCode"));
				}
				if (jObj.has("cractEmail"))
					model.setCractEmail(jObj.getString("cractEmail"));
				// When present, crorgNum overwrites the short number set above.
				if (jObj.has("crorgNum")) {
					model.setCractVirtualNum(jObj.getString("crorgNum"));

				}
				if (jObj.has("cractdepartment")) {
					model.setCractdepartment(jObj.getString("cractdepartment"));

				}
				if (jObj.has("cractCode")) {
					model.setCractCode(jObj.getString("cractCode"));

				}
				// When the key is absent or holds the text "null", the owning org falls back to
				// the parentUuid field as read at this moment on the worker thread.
				if (jObj.has("cractCrorgUuid")) {
					model.setCractCrorgUuid(jObj.getString("cractCrorgUuid")
							.equals("null") ? parentUuid : jObj
							.getString("cractCrorgUuid"));
				} else {
					model.setCractCrorgUuid(parentUuid);
				}
				model.setUuid(jObj.getString("uuid"));
				model.setCmmNodeType(jObj.getString("cmmNodeType"));
				model.setAddTime(TimeUtile.getDate("yyyy-MM-dd hh-mm-ss"));
				list.add(model);
				// Each parsed node is also written to the UserDepartment table.
				dbHelper.insertUserDepartment(model, "UserDepartment");
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return list;
	}

	/**
	 * 
	 * 事件处理器 v视图 执行事件
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		if (v.getId() == R.id.Btn_Back06) {
			if (mapT == null) {
				finish();
			} else {
				// With fewer than two entries this is the top level, so back closes the screen;
				// otherwise the top is popped and the level below is reloaded through DBGetData.
				if (mapT.size() < 2) {
					finish();
				} else {
					mapT.remove(mapT.size() - 1);
					DBGetData.getLocationData(
							"",
							mapT.get(mapT.size() - 1), uiHandler,
							AddGroupMember.this);
				}

			}
		} else if (v.getId() == R.id.btnSend) {
			// Joins the ticked codes in lower case with "$", skipping null and the text "null":
			// codes "AB" and "Cd" give "ab$cd", in the HashMap's iteration order.
			String codes = "";
			for (String s : mapGroup.values()) {
				if(s!=null && !s.equals("null")){
					if (codes.equals("")) {
						codes = s.toLowerCase();
					} else {
						codes += "$" + s.toLowerCase();
					}
				}
				
			}
			Intent intent = getIntent();
			intent.putExtra("cractCode", codes);
			// Result code 1000 carries the codes under cractCode; with nothing ticked the extra is
			// an empty string.
			setResult(1000, intent);
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

}
