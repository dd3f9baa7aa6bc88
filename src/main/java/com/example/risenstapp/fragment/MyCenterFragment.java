/*
 * Adds configured content to the user card and menu area that come from UserFragment (the
 * TextViews and llUserMenus). onCreateView fills the three card lines from the home page config
 * body.userInfo, resolving [key] bindings against HomePageActivity.indexDataModel.userInfo, and
 * wires the card's onClick action. When the "onClick" argument has a second parameter, that page's
 * config is fetched asynchronously, and showMenus adds a CustomXmlListView built from its formView
 * into llUserMenus. onDestroyView removes the menu list and clears llUserMenus, so a late config
 * callback returns without touching views.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetConfigInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 个人中心(addRsView('MyCenter'[,'页面ID'])): 用户卡片取 body.userInfo 配置和首页数据 userInfo;
 * 第二个参数为页面ID时, 按该页面配置的 formView 显示菜单(如退出登录)
 */
public class MyCenterFragment extends UserFragment {
	CustomXmlListView xmlMenus;

	public MyCenterFragment() {
	}

	/**
	 * Kept in the arguments so it is still there when the system recreates the fragment through
	 * the no-arg constructor.
	 */
	public MyCenterFragment(String onClick) {
		Bundle bundle = new Bundle();
		bundle.putString("onClick", onClick);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ConfigModel model = HomePageActivity.model;
		if (model != null && model.viewDesign != null && model.viewDesign.body != null
				&& model.viewDesign.body.userInfo != null) {
			final ConfigModel.ViewDesign.Body.UserInfo userInfo = model.viewDesign.body.userInfo;
			// Stays null without home page data; setCardText then shows the binding text as
			// configured.
			Map<String, String> values = HomePageActivity.indexDataModel == null ? null : HomePageActivity.indexDataModel.userInfo;
			setCardText(tvUserCardName, userInfo.userNameTitle, userInfo.userName, values);
			setCardText(tvUserCardType, userInfo.userTypeTitle, userInfo.userType, values);
			setCardText(tvUserCardOther, userInfo.userOtherTitle, userInfo.userOther, values);
			if (!StringUtil.getString(userInfo.onClick).equals("")) {
				final ActionUtil actionUtil = new ActionUtil(getActivity());
				view.findViewById(R.id.llUserCard).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplicationFragment.runAction(actionUtil, userInfo.onClick, "");
					}
				});
			}
		}
		String onClick = getArguments() == null ? "" : StringUtil.getString(getArguments().getString("onClick"));
		// Only a call with parentheses is split; args[1] is read as the page id whose menus are
		// shown.
		String[] args = onClick.contains("(") ? StringUtil.subTxtArray(onClick) : new String[0];
		if (args.length > 1 && !args[1].trim().equals("")) {
			// Requested as an openRSView call with the trimmed id; the callback may come after the
			// view is gone, which showMenus checks.
			new GetConfigInfo(new GetConfigInfo.ConfigInfo() {
				@Override
				public void configInfo(String configData) {
					showMenus(configData);
				}
			}, getActivity()).getConfigInfoData("openRSView('" + args[1].trim() + "')");
		}
		return view;
	}

	/**
	 * 绑定值为 [ds.key] 时取首页数据 userInfo 中的值, 否则原样显示
	 */
	private void setCardText(TextView tv, String title, String binding, Map<String, String> values) {
		String value = StringUtil.getString(binding);
		// Only bindings starting with "[" are looked up, using the key from getConfigKey; a
		// missing key gives "".
		if (value.startsWith("[") && values != null) {
			value = StringUtil.getString(values.get(StringUtil.getConfigKey(binding)));
		}
		// An empty value leaves the TextView's layout text unchanged instead of showing only the
		// title.
		if (!value.equals("")) {
			tv.setText(StringUtil.getString(title) + value);
		}
	}

	private void showMenus(String configData) {
		if (getActivity() == null || llUserMenus == null) {
			return;
		}
		ConfigModel menus = new Gson().fromJson(configData, ConfigModel.class);
		if (menus == null || menus.viewDesign == null || menus.viewDesign.body == null
				|| menus.viewDesign.body.formView == null || menus.viewDesign.body.formView.components == null) {
			return;
		}
		// Ensures the model has a bottom section before it is handed to the list view.
		if (menus.viewDesign.bottom == null) {
			menus.viewDesign.bottom = menus.viewDesign.new Bottom();
		}
		// Drops any earlier menu list, so repeated callbacks replace the list instead of stacking
		// a second one.
		removeMenus();
		xmlMenus = new CustomXmlListView(getActivity());
		llUserMenus.addView(xmlMenus);
		xmlMenus.setAdapter(menus);
	}

	private void removeMenus() {
		if (xmlMenus != null) {
			try {
				// The menu list owns a receiver that must be unregistered before the view is
				// dropped; unregistering one that is not registered throws
				// IllegalArgumentException, which is ignored here.
				getActivity().unregisterReceiver(xmlMenus.receiveBroadCast);
			} catch (IllegalArgumentException e) {
			}
			llUserMenus.removeView(xmlMenus);
			xmlMenus = null;
		}
	}

	@Override
	public void onDestroyView() {
		removeMenus();
		// Cleared after removeMenus so a config callback arriving later fails the null check in
		// showMenus.
		llUserMenus = null;
		super.onDestroyView();
	}
}
