/*
 * Renders a form page inside a tab from a config json passed as an argument. onCreateView parses
 * the config and stops with a toast when the formView components are missing. With no ds_Main url
 * it binds the form at once. Otherwise it fetches the data, and in the callback bindData writes
 * the values into the components before setAdapter. bindData changes the model in place, so it
 * must run before setAdapter. onDestroyView unregisters the form view's two receivers and clears
 * xmlTabForm, which the data callback checks so it skips work once the view is gone.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.GetDataInfo;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.CustomXmlListView;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 选项卡中的表单页(FT_STR_001 / FTD_STR_001): 取 ds_Main 数据的第一行(或 records)绑定到表单组件
 */
public class TabFragment extends Fragment {
	CustomXmlListView xmlTabForm;
	ConfigModel model;

	/**
	 * The config travels as json in the arguments, so the fragment can rebuild its model from them
	 * each time.
	 */
	public static TabFragment newInstance(String configJson) {
		TabFragment fragment = new TabFragment();
		Bundle bundle = new Bundle();
		bundle.putString("model", configJson);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		xmlTabForm = (CustomXmlListView) view.findViewById(R.id.xmlTabForm);
		// Parsed again on each view creation, so substitutions from an earlier bindData never
		// carry over.
		model = new Gson().fromJson(getArguments().getString("model"), ConfigModel.class);
		if (model == null || model.viewDesign == null || model.viewDesign.body == null
				|| model.viewDesign.body.formView == null || model.viewDesign.body.formView.components == null) {
			Toast.makeText(getActivity(), "数据加载失败,请稍候再试!", Toast.LENGTH_SHORT).show();
			return view;
		}
		if (model.viewDesign.bottom == null) {
			// Ensures the model has a bottom section before it is handed to the form view.
			model.viewDesign.bottom = model.viewDesign.new Bottom();
		}
		String url = model.viewData == null || model.viewData.ds_Main == null ? "" : StringUtil.getString(model.viewData.ds_Main.url);
		if (url.equals("")) {
			xmlTabForm.setAdapter(model);
		} else {
			new GetDataInfo(new GetDataInfo.DataInfo() {
				@Override
				public void dataInfo(InfoValueModel data) {
					// The request may finish after onDestroyView, which sets xmlTabForm to null.
					if (xmlTabForm == null) {
						return;
					}
					bindData(data);
					xmlTabForm.setAdapter(model);
				}
			}, getActivity()).getDataInfo(url);
		}
		return view;
	}

	/**
	 * 组件的 value / items / parameter / isShow 为 ds.[key] 时替换为数据中的值, "ds.[a]&&&ds.[b]" 两个值都存在时才替换
	 */
	private void bindData(InfoValueModel data) {
		// Uses the first row of data when the list is non-empty, otherwise records; if both are
		// missing it shows a toast and leaves the bindings unchanged.
		Map<String, Object> row = data.data != null && data.data.size() > 0 ? data.data.get(0) : data.records;
		if (row == null) {
			Toast.makeText(getActivity(), "数据读取错误", Toast.LENGTH_SHORT).show();
			return;
		}
		for (ConfigModel.ViewDesign.Body.FormView.Components component : model.viewDesign.body.formView.components) {
			String value = StringUtil.getString(component.value);
			// Split at the first "&&&". Example: row a="x", b="y" turns "ds.[a]&&&ds.[b]" into
			// "x&&&y"; if either key is missing the binding stays as written.
			if (value.contains("&&&")) {
				String key = StringUtil.getConfigKey(value.substring(0, value.indexOf("&&&")));
				String key2 = StringUtil.getConfigKey(value.substring(value.indexOf("&&&") + 3));
				if (row.containsKey(key) && row.containsKey(key2)) {
					component.value = StringUtil.getString(row.get(key)) + "&&&" + StringUtil.getString(row.get(key2));
				}
			} else if (value.contains("ds.") && row.containsKey(StringUtil.getConfigKey(value))) {
				component.value = StringUtil.getString(row.get(StringUtil.getConfigKey(value)));
			}
			// items, parameter and isShow are replaced whenever their key is in the row.
			if (row.containsKey(StringUtil.getConfigKey(component.items))) {
				component.items = StringUtil.getString(row.get(StringUtil.getConfigKey(component.items)));
			}
			if (row.containsKey(StringUtil.getConfigKey(component.parameter))) {
				component.parameter = StringUtil.getString(row.get(StringUtil.getConfigKey(component.parameter)));
			}
			if (row.containsKey(StringUtil.getConfigKey(component.isShow))) {
				// Lowercased so values such as "TRUE" become "true".
				component.isShow = StringUtil.getString(row.get(StringUtil.getConfigKey(component.isShow))).toLowerCase();
			}
		}
	}

	@Override
	public void onDestroyView() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored so the view can still be torn down.
			getActivity().unregisterReceiver(xmlTabForm.receiveBroadCast);
			getActivity().unregisterReceiver(xmlTabForm.uploadFileBroadCast);
		} catch (IllegalArgumentException e) {
		}
		xmlTabForm = null;
		super.onDestroyView();
	}
}
