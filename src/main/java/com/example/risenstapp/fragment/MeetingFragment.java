/*
 * Lists meeting rooms for a page whose configuration JSON arrives as the "model" argument.
 * onCreateView parses it with Gson and stops with a toast if the data source or layout config is
 * missing. Otherwise it shows the configured header when asked, attaches a MeetingAdapter and
 * fetches ds_Main through GetDataInfo. Each response replaces the adapter's list and toggles the
 * empty-state text.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.MeetingAdapter;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetDataInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

/**
 * 会议室申请(LT_MTR_001): ds_Main 数据每行一个会议室及其 meetingBook 时间段(MeetingAdapter)
 */
public class MeetingFragment extends Fragment implements View.OnClickListener {
	ConfigModel model;
	ActionUtil actionUtil;
	MeetingAdapter adapter;
	ListView lvMeeting;
	View tvMeetingTs;

	public static MeetingFragment newInstance(String configJson) {
		return newInstance(configJson, false);
	}

	/**
	 * @param hasHead 页面单独显示时为 true, 显示配置的顶部栏
	 */
	public static MeetingFragment newInstance(String configJson, boolean hasHead) {
		MeetingFragment fragment = new MeetingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("model", configJson);
		bundle.putBoolean("hasHead", hasHead);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meeting, container, false);
		lvMeeting = (ListView) view.findViewById(R.id.lvMeeting);
		tvMeetingTs = view.findViewById(R.id.tvMeetingTs);
		// A null "model" string yields a null model, which the check below catches.
		model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		if (model == null || model.viewData == null || model.viewData.ds_Main == null || model.viewDesign == null
				|| model.viewDesign.body == null || model.viewDesign.body.contentList == null) {
			Toast.makeText(getActivity(), "数据加载失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			// On this early return actionUtil and adapter stay null, and onResume checks adapter,
			// so it does nothing.
			return view;
		}
		actionUtil = new ActionUtil(getActivity());
		if (getArguments().getBoolean("hasHead")) {
			HeadBar headBar = (HeadBar) view.findViewById(R.id.hbMeeting);
			headBar.setVisibility(View.VISIBLE);
			headBar.setTopInfo(model.viewDesign.top);
			headBar.setHeadBarOnclick(this);
		}
		adapter = new MeetingAdapter(getActivity(), model, actionUtil);
		lvMeeting.setAdapter(adapter);
		getData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从预约页面返回时刷新
		if (adapter != null && adapter.getCount() > 0) {
			getData();
		}
	}

	@Override
	public void onDestroyView() {
		lvMeeting = null;
		super.onDestroyView();
	}

	private void getData() {
		new GetDataInfo(new GetDataInfo.DataInfo() {
			@Override
			public void dataInfo(InfoValueModel data) {
				// lvMeeting is nulled in onDestroyView, so a response that arrives after the view
				// is gone is dropped.
				if (lvMeeting == null) {
					return;
				}
				adapter.setList(data.data);
				adapter.notifyDataSetChanged();
				// The hint shows only when the response leaves no rows.
				tvMeetingTs.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}, getActivity()).getDataInfo(StringUtil.getString(model.viewData.ds_Main.url));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {
			// Back finishes the activity unless the top config gives the left button an onClick.
			// In that case the onClick runs with the caption, menus and template id instead.
			if (model.viewDesign.top.leftButton == null || StringUtil.getString(model.viewDesign.top.leftButton.onClick).equals("")) {
				getActivity().finish();
			} else {
				actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption,
						model.viewDesign.menus, "", model.viewTemplate.id);
			}
		} else if (v.getId() == R.id.ivRight) {
			// The right button passes the host activity's "onclickItemId" extra as the item id.
			// That is null when the extra is absent, and it reaches runAction unchanged.
			ApplicationFragment.runAction(actionUtil, model.viewDesign.top.rightButton.onClick,
					getActivity().getIntent().getStringExtra("onclickItemId"));
		}
	}
}
