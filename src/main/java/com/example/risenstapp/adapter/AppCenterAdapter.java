/*
 * Lists app center entries from ivModel.data, where each row is a map whose keys are named by the
 * config's contentList fields through StringUtil.getConfigKey. For every row, getView sets the
 * icon, description and title, then gives the button an install or delete label. Button taps go to
 * an ActionUtil together with the row position. The context must be an Activity because of the
 * constructor's cast, and it must also be a BaseActivity if the config lacks a contentList.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class AppCenterAdapter extends BaseAdapter {
	Context mContext;
	ConfigModel xmlModel;
	InfoValueModel ivModel;
	/**
	 * Turns icon names into drawable resource ids through getMapV.
	 */
	IndexDictionaries indexDictionaries;
	ActionUtil actionUtil;

	public AppCenterAdapter(Context mContext, ConfigModel xmlModel,
			InfoValueModel ivModel) {
		this.mContext = mContext;
		this.xmlModel = xmlModel;
		this.ivModel = ivModel;
		this.indexDictionaries = new IndexDictionaries();
		// Throws ClassCastException if the context is not an Activity.
		actionUtil = new ActionUtil((Activity) mContext);
	}

	@Override
	public int getCount() {
		return ivModel == null || ivModel.data == null ? 0 : ivModel.data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final copy so the click listener below can capture the position.
		final int positions = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_appcenter_item, null);

		}
		TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle);
		ImageView ivIcon = (ImageView) ViewHolder
				.get(convertView, R.id.ivIcon);
		TextView tvDescribe = (TextView) ViewHolder.get(convertView,
				R.id.tvDescribe);
		Button btOperation = (Button) ViewHolder.get(convertView,
				R.id.btOperation);
		final Map<String, Object> map = ivModel.data.get(positions);
		String key;
		ConfigModel.ViewDesign.Body.ContentList components = xmlModel.viewDesign.body.contentList;
		// Without a contentList, each row shows a toast and is hidden.
		if (components == null) {
			((BaseActivity)mContext).toast("配置信息读取错误");
			convertView.setVisibility(View.GONE);
		} else {
			// 设置图标
			key = StringUtil.getConfigKey(components.icontype);
			// Icon type "0" means the iconurl field names a bundled drawable, and any other value
			// makes it an image URL for ImageLoader; when the row lacks the type key, the config's
			// iconurl text itself is looked up as a drawable name.
			if (map.containsKey(key)) {
				if (map.get(key).toString().equals("0")) {
					key = StringUtil.getConfigKey(components.iconurl);
					if (map.containsKey(key)) {
						ivIcon.setImageResource(indexDictionaries.getMapV(map
								.get(key).toString()));
					}
				} else {
					key = StringUtil.getConfigKey(components.iconurl);
					if (map.containsKey(key)) {
						ImageLoader.getInstance().displayImage(
								map.get(key).toString(), ivIcon);
					}
				}
			} else {
				ivIcon.setImageResource(indexDictionaries.getMapV(components.iconurl));
			}

			// 设置描述
			key = StringUtil.getConfigKey(components.description);
			// An empty value shows placeholder text, and a missing key shows the key string
			// itself.
			if (map.containsKey(key)) {
				if(StringUtil.getString(map.get(key)).equals("")){
					tvDescribe.setText("暂无描述");
				}else{
					tvDescribe.setText(map.get(key).toString());
				}
			} else {
				tvDescribe.setText(key);
			}
			// 设置标题
			key = StringUtil.getConfigKey(components.title);
			if (map.containsKey(key)) {
				tvTitle.setText(map.get(key).toString());
			}
			// 设置按钮和点击事件
			key = StringUtil.getConfigKey(components.onClick);
			// The label depends on whether the action string contains "deleteAPP"; a tap passes
			// that same string to setOnclick with the position as text, e.g. "3". Without the key,
			// a recycled button keeps its previous label and listener.
			if (map.containsKey(key)) {
				final String addordel = map.get(key).toString(); // 获取设置信息
				if (addordel.contains("deleteAPP")) {
					btOperation.setText("删除");
				} else {
					btOperation.setText("安装");
				}
				btOperation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						actionUtil.setOnclick(addordel, null,
								null, positions + "", null);
						NBSEventTraceEngine.onClickEventExit();
					}
				});

			}

		}

		return convertView;
	}

}
