/*
 * Phone book home screen with five entries: the user's own card, two contact lists, groups and
 * organization. onCreateView sets the default titles from Api. When the "item3" argument contains
 * openRSView, it fetches that page's config, and the callback stores both the raw json and the
 * parsed model, then retitles the first two entries from topRightMenu. The two list clicks branch
 * on flcModel. With a config they open PhoneBookListActivity with a copy of the config whose
 * ds_Main url is swapped for the url in the menu item's onClick; without one they open
 * AddressBookActivity. Listeners are static nested classes holding the fragment, and each click
 * runs between NBSEventTraceEngine enter and exit calls.
 */
package com.example.risenstapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.GroupActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.TELCallActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 通讯录: 个人详情、通讯录列表(参数 "item3" 为 openRSView 时取该页面配置的 topRightMenu 前两项)、群组、组织机构
 */
public class PhoneBookFragment extends Fragment {
	/** "item3" 页面的配置, 未配置时为 null */
	ConfigModel flcModel;
	/** flcModel 的原始 json */
	String configJson;
	TextView tvPbFirst, tvPbSecond;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phonebook, container, false);
		view.findViewById(R.id.tvPbMyCard).setOnClickListener(new MyCardClick(this));
		tvPbFirst = (TextView) view.findViewById(R.id.tvPbFirst);
		tvPbFirst.setOnClickListener(new FirstListClick(this));
		tvPbSecond = (TextView) view.findViewById(R.id.tvPbSecond);
		tvPbSecond.setOnClickListener(new SecondListClick(this));
		view.findViewById(R.id.tvPbGroup).setOnClickListener(new GroupClick(this));
		view.findViewById(R.id.tvPbOrg).setOnClickListener(new OrgClick(this));
		tvPbFirst.setText(Api.ALLPHONEBOOKTITLE);
		tvPbSecond.setText(Api.PHONEBOOKTITLE);
		// Reset on each view creation; both stay null until the config callback runs, so clicks
		// before then take the AddressBookActivity path.
		flcModel = null;
		configJson = null;
		String item3 = getArguments() == null ? "" : StringUtil.getString(getArguments().getString("item3"));
		if (item3.contains("openRSView")) {
			new GetConfigInfo(new GetConfigInfo.ConfigInfo() {
				@Override
				public void configInfo(String configData) {
					configJson = configData;
					flcModel = new Gson().fromJson(configData, ConfigModel.class);
					setMenuTitles();
				}
			}, getActivity()).getConfigInfoData(item3);
		}
		return view;
	}

	/**
	 * 列表入口显示 topRightMenu 前两项的标题
	 */
	private void setMenuTitles() {
		// Any missing level keeps the default Api titles.
		if (flcModel == null || flcModel.viewDesign == null || flcModel.viewDesign.menus == null
				|| flcModel.viewDesign.menus.topRightMenu == null || flcModel.viewDesign.menus.topRightMenu.items == null) {
			return;
		}
		// Each entry is retitled only if its item exists, so a one-item menu changes the first
		// title only.
		if (flcModel.viewDesign.menus.topRightMenu.items.size() > 0) {
			tvPbFirst.setText(StringUtil.getString(flcModel.viewDesign.menus.topRightMenu.items.get(0).caption));
		}
		if (flcModel.viewDesign.menus.topRightMenu.items.size() > 1) {
			tvPbSecond.setText(StringUtil.getString(flcModel.viewDesign.menus.topRightMenu.items.get(1).caption));
		}
	}

	private static class MyCardClick implements View.OnClickListener {
		final PhoneBookFragment fragment;

		MyCardClick(PhoneBookFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Opens the current user's card, passing the uuid from MyApplication.
			this.fragment.startActivity(new Intent(this.fragment.getActivity(), TELCallActivity.class).putExtra("uuid", MyApplication.getUuid()));
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	private static class FirstListClick implements View.OnClickListener {
		final PhoneBookFragment fragment;

		FirstListClick(PhoneBookFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent();
			if (this.fragment.flcModel != null) {
				// With fewer than one item, a toast is shown; exit is called before returning so
				// each enter is matched by an exit.
				if (this.fragment.flcModel.viewDesign.menus.topRightMenu.items.size() < 1) {
					((BaseActivity) this.fragment.getActivity()).toast("数据配置错误！");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// strUrl[1] is taken as the list url among the parameters of the item's onClick
				// call.
				String[] strUrl = StringUtil.subTxtArray(this.fragment.flcModel.viewDesign.menus.topRightMenu.items.get(0).onClick);
				intent.setClass(this.fragment.getActivity(), PhoneBookListActivity.class);
				// The whole page config is passed as text, with every occurrence of the ds_Main
				// url replaced, so the list screen loads from the menu item's url.
				intent.putExtra("model", this.fragment.configJson.replace(this.fragment.flcModel.viewData.ds_Main.url, strUrl[1]));
			} else {
				intent.setClass(this.fragment.getActivity(), AddressBookActivity.class);
			}
			this.fragment.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	private static class SecondListClick implements View.OnClickListener {
		final PhoneBookFragment fragment;

		SecondListClick(PhoneBookFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent();
			if (this.fragment.flcModel != null) {
				// the second menu item is used below
				if (this.fragment.flcModel.viewDesign.menus.topRightMenu.items.size() < 2) {
					((BaseActivity) this.fragment.getActivity()).toast("数据配置错误！");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Same as the first entry, but using the second menu item's onClick url.
				String[] strUrl = StringUtil.subTxtArray(this.fragment.flcModel.viewDesign.menus.topRightMenu.items.get(1).onClick);
				intent.setClass(this.fragment.getActivity(), PhoneBookListActivity.class);
				intent.putExtra("model", this.fragment.configJson.replace(this.fragment.flcModel.viewData.ds_Main.url, strUrl[1]));
			} else {
				// Without a config, the second entry passes MyApplication's organization id as the
				// "uuid" extra.
				intent.putExtra("uuid", MyApplication.getOrganizeId());
				intent.setClass(this.fragment.getActivity(), AddressBookActivity.class);
			}
			this.fragment.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	private static class GroupClick implements View.OnClickListener {
		final PhoneBookFragment fragment;

		GroupClick(PhoneBookFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Opens the group screen directly; no config or extras are involved.
			Intent intent = new Intent(this.fragment.getActivity(), GroupActivity.class);
			this.fragment.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	/**
	 * Opens the address book with no extras, unlike SecondListClick, which passes the organization
	 * id.
	 */
	private static class OrgClick implements View.OnClickListener {
		final PhoneBookFragment fragment;

		OrgClick(PhoneBookFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(this.fragment.getActivity(), AddressBookActivity.class);
			this.fragment.startActivity(intent);
			NBSEventTraceEngine.onClickEventExit();
		}
	}
}
