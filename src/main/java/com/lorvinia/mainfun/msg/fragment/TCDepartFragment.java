/*
 * Browses the contacts tree from ROOT_UUID. A tap on an organisation resets the paging and search
 * state, records the new level in mapT, updates the MActivity title and requests that level's data
 * with uiHandler. A tap on a person opens TCDetailActivity with the uuid. UiHandler installs each
 * what == 4 list into the adapter. The search box and the delete icon are handled by
 * DepartSearchWatcher and DepartBackClickListener, which receive this fragment.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.TCLibrary.R;
import com.lorvinia.keyboard.KeyboardUtil1;
import com.lorvinia.mainfun.detail.TCDetailActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.adapter.TCActAndOrgAdapter;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.view.TCListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录页：从根组织起逐级浏览本地公共通讯录，可搜索；点击人员查看详情。
 */
public class TCDepartFragment extends Fragment {
	/** 通讯录根组织 */
	static final String ROOT_UUID = "5011D45697FC4CBC8F2E61879F50ACE2";
	public static EditText search;
	public static RelativeLayout searchView;
	/** 浏览路径，键为层级，值为 "组织uuid,搜索内容,标题" */
	public static Map<Integer, String> mapT;
	public static String titleName = "";
	public static UiHandler uiHandler;
	/** 程序设置搜索框内容时为 false */
	public Boolean isSeaChange = true;
	/** 已在顶层返回过一次 */
	public Boolean isDitTimes = false;
	public Boolean isAddMore = false;
	public int currentPage = 0;
	public String parentUuid = ROOT_UUID;
	public String searchName = "";
	private TCActAndOrgAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_contacts_xi_hu, container, false);
		searchView = (RelativeLayout) view.findViewById(R.id.searchView1);
		search = (EditText) view.findViewById(R.id.search);
		search.addTextChangedListener(new DepartSearchWatcher(this));
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 自定义键盘
				// A new KeyboardUtil1 is built for the box on every tap.
				new KeyboardUtil1(getActivity(), search).showKeyboard();
			}
		});
		view.findViewById(R.id.iv_delete).setOnClickListener(new DepartBackClickListener(this));
		TCListView lvDepart = (TCListView) view.findViewById(R.id.lv_Org);
		adapter = new TCActAndOrgAdapter(getActivity());
		adapter.setList(new ArrayList<ActAndXiHUOrg>());
		lvDepart.setAdapter(adapter);
		lvDepart.setPullRefreshEnable(false);
		lvDepart.setPullLoadEnable(false);
		lvDepart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ActAndXiHUOrg ao = adapter.getList().get(position);
				// Node type "U" or "0" is treated as a person; every other type is treated as an
				// organisation.
				if (ao.getCmmNodeType().equals("U") | ao.getCmmNodeType().equals("0")) {// 人员
					Intent intent = new Intent(getActivity(), TCDetailActivity.class);
					intent.putExtra("Uuid", ao.getUuid());
					startActivity(intent);
				} else {// 组织：进入下一级
					// isSeaChange stays false while the search box is cleared below and is
					// restored afterwards, so the text change from clearing is marked as made by
					// the program.
					isSeaChange = false;
					isDitTimes = false;
					isAddMore = false;
					currentPage = 0;
					parentUuid = ao.getUuid();
					searchName = "";
					titleName = ao.getCractName();
					mapT.put(mapT.size(), parentUuid + "," + searchName + "," + titleName);
					search.getText().clear();
					MActivity.headBar.setTitle(titleName);
					((MActivity) getActivity()).getLocationData("", parentUuid, uiHandler);
					isSeaChange = true;
				}
			}
		});
		// uiHandler and mapT are created before the first request and before any click can read
		// them; mapT restarts with a single root entry at key 0.
		uiHandler = new UiHandler();
		titleName = getString(R.string.titleTXL);
		parentUuid = ROOT_UUID;
		mapT = new HashMap<Integer, String>();
		mapT.put(mapT.size(), parentUuid + "," + searchName + "," + titleName);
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
			}
		}
	}
}
