package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.google.gson.Gson;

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
		view.findViewById(R.id.tvPbMyCard).setOnClickListener(new PhoneBookFragment$1(this));
		tvPbFirst = (TextView) view.findViewById(R.id.tvPbFirst);
		tvPbFirst.setOnClickListener(new PhoneBookFragment$2(this));
		tvPbSecond = (TextView) view.findViewById(R.id.tvPbSecond);
		tvPbSecond.setOnClickListener(new PhoneBookFragment$3(this));
		view.findViewById(R.id.tvPbGroup).setOnClickListener(new PhoneBookFragment$4(this));
		view.findViewById(R.id.tvPbOrg).setOnClickListener(new PhoneBookFragment$5(this));
		tvPbFirst.setText(Api.ALLPHONEBOOKTITLE);
		tvPbSecond.setText(Api.PHONEBOOKTITLE);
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
		if (flcModel == null || flcModel.viewDesign == null || flcModel.viewDesign.menus == null
				|| flcModel.viewDesign.menus.topRightMenu == null || flcModel.viewDesign.menus.topRightMenu.items == null) {
			return;
		}
		if (flcModel.viewDesign.menus.topRightMenu.items.size() > 0) {
			tvPbFirst.setText(StringUtil.getString(flcModel.viewDesign.menus.topRightMenu.items.get(0).caption));
		}
		if (flcModel.viewDesign.menus.topRightMenu.items.size() > 1) {
			tvPbSecond.setText(StringUtil.getString(flcModel.viewDesign.menus.topRightMenu.items.get(1).caption));
		}
	}
}
