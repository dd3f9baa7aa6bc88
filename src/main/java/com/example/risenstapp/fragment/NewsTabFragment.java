/*
 * Shows the home page newsList in a ListView. onCreateView reads body.newsView from
 * HomePageActivity.model to learn which map keys hold the title, icon, footer and item id, keeping
 * defaults where none are configured. It then binds NewsAdapter, which reads the same newsList and
 * key fields. A tap runs newsView.onClick through ApplicationFragment.runAction with the tapped
 * item's id. The list is read once when the view is created, so later changes to indexDataModel
 * appear only after the view is built again.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 新闻(addRsView('Application03')): HomePageActivity.indexDataModel.newsList 按 body.newsView 的
 * [ds.key] 绑定显示, 点击执行 newsView.onClick
 */
public class NewsTabFragment extends Fragment {
	ActionUtil actionUtil;
	List<Map<String, String>> newsList;
	/**
	 * Default map keys, replaced in onCreateView by keys taken from the newsView bindings.
	 */
	String titleKey = "title", iconKey = "iconUrl", footKey = "footInfo", itemIdKey = "itemId", onClick = "";

	public static NewsTabFragment newInstance(String onClick) {
		NewsTabFragment fragment = new NewsTabFragment();
		Bundle bundle = new Bundle();
		bundle.putString("onClick", onClick);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		actionUtil = new ActionUtil(getActivity());
		ConfigModel model = HomePageActivity.model;
		if (model != null && model.viewDesign != null && model.viewDesign.body != null
				&& model.viewDesign.body.newsView != null) {
			ConfigModel.ViewDesign.Body.NewsView newsView = model.viewDesign.body.newsView;
			titleKey = keyOr(newsView.title, titleKey);
			iconKey = keyOr(newsView.iconUrl, iconKey);
			footKey = keyOr(newsView.footInfo, footKey);
			itemIdKey = keyOr(newsView.itemId, itemIdKey);
			onClick = StringUtil.getString(newsView.onClick);
		}
		// May be null; the adapter then reports zero rows, and the empty-state text shows for both
		// null and empty.
		newsList = HomePageActivity.indexDataModel == null ? null : HomePageActivity.indexDataModel.newsList;
		ListView lvNews = (ListView) view.findViewById(R.id.lvNews);
		lvNews.setAdapter(new NewsAdapter());
		view.findViewById(R.id.tvNewsEmpty).setVisibility(newsList == null || newsList.isEmpty() ? View.VISIBLE : View.GONE);
		lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item id is read with the configured itemId key; a missing value is passed as
				// "".
				ApplicationFragment.runAction(actionUtil, onClick, StringUtil.getString(newsList.get(position).get(itemIdKey)));
			}
		});
		return view;
	}

	private String keyOr(String binding, String defaultKey) {
		// An empty key from getConfigKey keeps the default.
		String key = StringUtil.getConfigKey(binding);
		return key.equals("") ? defaultKey : key;
	}

	class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newsList == null ? 0 : newsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; ViewHolder.get finds each child view by id within that
			// row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_news, parent, false);
			}
			Map<String, String> news = newsList.get(position);
			((TextView) ViewHolder.get(convertView, R.id.tvNewsTitle)).setText(StringUtil.getString(news.get(titleKey)));
			((TextView) ViewHolder.get(convertView, R.id.tvNewsFoot)).setText(StringUtil.getString(news.get(footKey)));
			ImageView ivIcon = (ImageView) ViewHolder.get(convertView, R.id.ivNewsIcon);
			String icon = StringUtil.getString(news.get(iconKey));
			// Rows without an icon URL hide the image. The else branch must set VISIBLE again,
			// because a recycled row may have been hidden for an earlier item.
			if (icon.equals("")) {
				ivIcon.setVisibility(View.GONE);
			} else {
				ivIcon.setVisibility(View.VISIBLE);
				// Loaded asynchronously by the image loader with the shared display options from
				// MyApplication.
				ImageLoader.getInstance().displayImage(icon, ivIcon, MyApplication.options);
			}
			return convertView;
		}
	}
}
