/*
 * A configurable list page for a tab or a standalone screen. It parses the configuration JSON from
 * its arguments, sets up the optional head bar and search bar, and then fetches ds_Main.url.
 * Tokens in the URL are replaced with the current search text, search type and page bounds, and
 * the response fills FromListDataAdapter. Pull-to-refresh, search and load-more all work the same
 * way: they reset or advance pagestart and pageend, then call getData. A refresh replaces
 * fromListData, while a load-more appends to it. XListView supplies the refresh and load-more
 * callbacks.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.lorvinia.util.TimeUtile;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 列表页(LT_STR_001): ds_Main 数据按 contentList 显示(FromListDataAdapter), 可选搜索栏(body.search)、
 * 下拉刷新; url 中含 this.pagestart / this.pageend 时分页加载, 每页 ds_Main.count 条(默认20)
 */
public class TabListFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {
	HeadBar headBar;
	FileSearchView fileSearch;
	TextView tvTs;
	XListView xListView;
	FromListDataAdapter adapter;
	FromListData fromListData;
	ConfigModel model;
	ActionUtil actionUtil;

	/**
	 * Page size and the current 1-based inclusive row range. With the default of 20, the first
	 * page is rows 1 to 20 and the next is rows 21 to 40.
	 */
	int pageSize = 20;
	int pagestart = 1;
	int pageend = 20;
	/**
	 * These replace the this.searchType and this.searchWhere tokens in the URL. When empty, each
	 * token is replaced with nothing.
	 */
	String searchType = "";
	String searchWhere = "";

	public static TabListFragment newInstance(String configJson) {
		return newInstance(configJson, false);
	}

	/**
	 * @param hasHead 页面单独显示时为 true, 显示配置的顶部栏
	 */
	public static TabListFragment newInstance(String configJson, boolean hasHead) {
		TabListFragment fragment = new TabListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("model", configJson);
		bundle.putBoolean("hasHead", hasHead);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tablist, container, false);
		headBar = (HeadBar) view.findViewById(R.id.hbTabList);
		fileSearch = (FileSearchView) view.findViewById(R.id.fsvTabList);
		tvTs = (TextView) view.findViewById(R.id.tvTabListTs);
		xListView = (XListView) view.findViewById(R.id.xlvTabList);
		// If the configuration is missing any section the page relies on, only a toast is shown.
		// The adapter then stays null, so onResume, onDestroyView and any later response all skip
		// their work.
		model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		if (model == null || model.viewData == null || model.viewData.ds_Main == null || model.viewDesign == null
				|| model.viewDesign.body == null || model.viewDesign.body.contentList == null) {
			Toast.makeText(getActivity(), "数据加载失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			return view;
		}
		actionUtil = new ActionUtil(getActivity());
		if (getArguments().getBoolean("hasHead")) {
			headBar.setVisibility(View.VISIBLE);
			headBar.setTopInfo(model.viewDesign.top);
			headBar.setHeadBarOnclick(this);
		}
		// A count that is missing or not a number falls back to 20 rows per page.
		try {
			pageSize = Integer.parseInt(model.viewData.ds_Main.count);
		} catch (Exception e) {
			pageSize = 20;
		}
		pageend = pageSize;
		adapter = new FromListDataAdapter(getActivity(), model, actionUtil);
		xListView.setAdapter(adapter);
		// Load-more stays off until a response shows that a full page came back.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		if (model.viewDesign.body.search != null) {
			fileSearch.setVisibility(View.VISIBLE);
			fileSearch.setChangeViewHeight(new FileSearchView.changeViewHeight() {
				@Override
				public void changeViewHeight(boolean isShow) {
					fileSearch.requestLayout();
				}
			});
			fileSearch.setChangeSearchType(new FileSearchView.changeSearchType() {
				@Override
				public void changeSearchType(String type, boolean isSearch) {
					searchType = type;
					if (isSearch) {
						onRefresh();
					}
				}
			});
			fileSearch.setStartSearch(new FileSearchView.startSearch() {
				@Override
				public void startSearch(String searchText) {
					try {
						// 请求时会再编码一次参数值, 这里还原输入的文字
						searchWhere = URLDecoder.decode(searchText, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						searchWhere = searchText;
					}
					onRefresh();
				}
			});
			fileSearch.setSearch(model.viewDesign.body.search);
		}
		getData(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从其他页面返回时重新绑定本页的配置和数据
		if (adapter != null) {
			adapter.setModel(model);
			adapter.setData(fromListData);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter's receiver is unregistered here. The adapter is then set to null, which tells a
	 * response that arrives later to drop itself.
	 */
	@Override
	public void onDestroyView() {
		if (adapter != null) {
			getActivity().unregisterReceiver(adapter.br);
			adapter = null;
		}
		super.onDestroyView();
	}

	/**
	 * @param isLoadMore true 时把返回的数据追加到列表末尾
	 */
	private void getData(final boolean isLoadMore) {
		// The URL is paged only if the configuration contains a page token. This check has to
		// happen before the tokens are replaced.
		String url = StringUtil.getString(model.viewData.ds_Main.url)
				.replace("this.searchWhere", searchWhere).replace("this.searchType", searchType);
		final boolean isPaged = url.contains("this.pagestart") || url.contains("this.pageend");
		url = url.replace("this.pagestart", String.valueOf(pagestart)).replace("this.pageend", String.valueOf(pageend));
		// The host activity must be a BaseActivity, because it builds the final request URL.
		url = ((BaseActivity) getActivity()).getHttpUrl(url);
		new StringRequestUtil(getActivity(), url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (StringRequestUtil.dialog != null) {
					StringRequestUtil.dialog.dismiss();
				}
				// A null adapter means the view is gone or was never set up, so the response is
				// ignored.
				if (adapter == null) {
					return;
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				FromListData data = null;
				try {
					// A bare JSON array is wrapped in a success envelope so that it parses into
					// FromListData.data.
					if (response.trim().startsWith("[")) {
						response = "{\"success\":\"true\",\"error\":\"\",\"data\":" + response + "}";
					}
					data = new Gson().fromJson(response, FromListData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (data == null) {
					Toast.makeText(getActivity(), "数据读取失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				// A load-more appends to the rows already shown. In every other case, including
				// when either list is null, the new response replaces them.
				if (isLoadMore && fromListData != null && fromListData.data != null && data.data != null) {
					fromListData.data.addAll(data.data);
				} else {
					fromListData = data;
				}
				adapter.setModel(model);
				adapter.setData(fromListData);
				adapter.notifyDataSetChanged();
				xListView.setRefreshTime(TimeUtile.getDate());
				// More pages are offered only when this response filled a whole page. With a page
				// size of 20, 20 rows enable the footer, while 15 rows or 0 rows disable it.
				xListView.setPullLoadEnable(isPaged && data.data != null && data.data.size() >= pageSize);
				if (fromListData.data == null || fromListData.data.size() == 0) {
					// When the list is empty, the server's tips text is shown, or a default
					// message when tips is blank.
					tvTs.setText(StringUtil.getString(data.tips).equals("") ? "暂无数据" : data.tips);
					tvTs.setVisibility(View.VISIBLE);
				} else {
					tvTs.setVisibility(View.GONE);
				}
			}
		}, "正在加载,请稍候...");
	}

	@Override
	public void onRefresh() {
		// A refresh always goes back to the first page, for example rows 1 to 20.
		pagestart = 1;
		pageend = pageSize;
		getData(false);
	}

	@Override
	public void onLoadMore() {
		// The next range follows on from the last one. With a page size of 20 after rows 1 to 20,
		// this sets pagestart to 21 and pageend to 40.
		pagestart = pageend + 1;
		pageend = pageend + pageSize;
		getData(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {
			// The back button closes the activity unless the configuration gives the left button
			// its own action.
			if (model.viewDesign.top.leftButton == null || StringUtil.getString(model.viewDesign.top.leftButton.onClick).equals("")) {
				getActivity().finish();
			} else {
				actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
						model.viewDesign.menus, "", model.viewTemplate.id);
			}
		} else if (v.getId() == R.id.ivRight) {
			String onClick = model.viewDesign.top.rightButton.onClick;
			String itemId = getActivity().getIntent().getStringExtra("onclickItemId");
			// An action containing openRSView( loads another page's configuration. Any other
			// action runs through setOnclick, using the item id from the activity's intent.
			if (StringUtil.getString(onClick).contains("openRSView(")) {
				actionUtil.getConfigInfo(onClick, itemId);
			} else {
				actionUtil.setOnclick(onClick, itemId, model.viewDesign.menus, "", model.viewTemplate.id);
			}
		}
	}
}
