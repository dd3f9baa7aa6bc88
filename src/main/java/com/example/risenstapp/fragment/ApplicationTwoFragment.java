/*
 * Builds a home page from HomePageActivity's static models: an optional row of up to three top
 * buttons from body.contentTop and a grid of apps from indexDataModel.data. The top row is made
 * visible only when the whole config path down to contentTop exists. Each button is set up only if
 * its own config entry is present. Grid and button clicks are sent through
 * ApplicationFragment.runAction with an empty item id.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;

/**
 * 首页(非 NT_APP_001 模板): 顶部快捷按钮(body.contentTop) + 应用列表, 数据取自 HomePageActivity
 */
public class ApplicationTwoFragment extends Fragment {
	ActionUtil actionUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_application_two, container, false);
		actionUtil = new ActionUtil(getActivity());
		ConfigModel model = HomePageActivity.model;
		if (model != null && model.viewDesign != null && model.viewDesign.body != null
				&& model.viewDesign.body.contentTop != null) {
			ConfigModel.ViewDesign.Body.ContentTop top = model.viewDesign.body.contentTop;
			view.findViewById(R.id.llContentTop).setVisibility(View.VISIBLE);
			if (top.leftButton != null) {
				setTopButton((TextView) view.findViewById(R.id.tvTopLeft), top.leftButton.caption, top.leftButton.visible, top.leftButton.onClick);
			}
			if (top.middleButton != null) {
				setTopButton((TextView) view.findViewById(R.id.tvTopMiddle), top.middleButton.caption, top.middleButton.visible, top.middleButton.onClick);
			}
			if (top.rightButton != null) {
				setTopButton((TextView) view.findViewById(R.id.tvTopRight), top.rightButton.caption, top.rightButton.visible, top.rightButton.onClick);
			}
		}
		GridView gvApps = (GridView) view.findViewById(R.id.gvApps);
		// Captured as final so the click listener reads the same model the adapter was built from,
		// even if HomePageActivity later replaces it.
		final IndexDataModel indexData = HomePageActivity.indexDataModel;
		gvApps.setAdapter(new IndexGridAdapter(getActivity(), indexData == null ? null : indexData.data, gvApps));
		gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ApplicationFragment.runAction(actionUtil, indexData.data.get(position).action, "");
			}
		});
		return view;
	}

	/**
	 * visible 为 "false" 时隐藏
	 */
	private void setTopButton(TextView tv, String caption, String visible, final String onClick) {
		// Only the exact string "false" hides the button. It becomes INVISIBLE, not GONE, so the
		// other buttons keep their places. Any other value, null included, shows the caption.
		if (StringUtil.getString(visible).equals("false")) {
			tv.setVisibility(View.INVISIBLE);
			return;
		}
		tv.setText(StringUtil.getString(caption));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationFragment.runAction(actionUtil, onClick, "");
			}
		});
	}
}
