/*
 * Lists organisations and people for one department level. onCreateView builds the list and search
 * box, records the starting uuid from MActivity.uuid as level "1", and asks the hosting MActivity
 * for that level's data, passing uiHandler. UiHandler puts any list sent with what == 4 into the
 * adapter. Searching, clearing and item clicks go to ContactsSearchWatcher,
 * ContactsClearClickListener and ContactsItemClickListener, each given this fragment, whose fields
 * are public.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.adapter.TCContactsActAdapter;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本部门通讯录页：从本地公共通讯录(common 表)逐级浏览组织与人员，可搜索。
 */
public class TCContactsActFragment extends Fragment {
	/**
	 * These are static, so each new view replaces them and every reader sees those of the most
	 * recently created fragment.
	 */
	public static EditText search;
	public static String str_search = "";
	public static UiHandler uiHandler;
	/** 是否处于搜索状态 */
	public boolean ser = false;
	public int pageStart = 1;
	/** 搜索前的分页起点 */
	public int ppageStart = 1;
	/** 当前浏览的组织 uuid */
	public String parentUuid = "";
	public boolean isLoadMore = false;
	public boolean isClearList = false;
	/** 通讯录地址前缀 */
	public String action = "";
	public TCListView lvContacts;
	public TCContactsActAdapter adapter;
	/** 逐级进入的组织 uuid，键为层级 "1"、"2"... */
	public Map<String, String> mapPartenUuid = new HashMap<String, String>();
	public RelativeLayout searchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts_xi_hu_act, container, false);
		searchView = (RelativeLayout) view.findViewById(R.id.searchView);
		search = (EditText) view.findViewById(R.id.search_act);
		search.addTextChangedListener(new ContactsSearchWatcher(this));
		view.findViewById(R.id.iv_delete_act).setOnClickListener(new ContactsClearClickListener(this));
		lvContacts = (TCListView) view.findViewById(R.id.lv_ContactsAct);
		adapter = new TCContactsActAdapter(getActivity());
		// Starting with an empty list gives the adapter something to count before the first what
		// == 4 message arrives.
		adapter.setList(new ArrayList<ActAndXiHUOrg>());
		lvContacts.setAdapter(adapter);
		lvContacts.setPullRefreshEnable(false);
		// Load-more follows isLoadMore, which starts false.
		lvContacts.setPullLoadEnable(isLoadMore);
		lvContacts.setOnItemClickListener(new ContactsItemClickListener(this));
		uiHandler = new UiHandler();
		action = ((TCComActivity) getActivity()).getAreaPhoneBookUrl();
		// 根组织为进入通讯录时传入的本部门 uuid
		parentUuid = MActivity.uuid == null ? "" : MActivity.uuid;
		// The level map is cleared so a recreated view starts again from a single level holding
		// the root.
		mapPartenUuid.clear();
		mapPartenUuid.put("1", parentUuid);
		((MActivity) getActivity()).getLocationData("", parentUuid, uiHandler);
		return view;
	}

	@SuppressLint("HandlerLeak")
	public class UiHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4 && adapter != null) {
				adapter.setList((List<ActAndXiHUOrg>) msg.obj);
				adapter.notifyDataSetChanged();
				// isClearList is reset after every delivered list.
				isClearList = false;
			}
		}
	}
}
