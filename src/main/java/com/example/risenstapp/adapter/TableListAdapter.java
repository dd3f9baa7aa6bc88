/*
 * Builds one row per data map for a config-driven list, each with a title, an optional right-side
 * link and a grid of content. The map keys that fill the title and the link come from
 * model.viewDesign.body.tabList through StringUtil.getConfigKey. Clicking the link puts the row's
 * values into the configured onClick action string and passes it with onclickItemId to
 * actionUtil.getConfigInfo. The grid gets a GvAdapter built from the row's "goodVoice" value and
 * the configured contentList.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyGridView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;
import java.util.Map;

public class TableListAdapter extends BaseAdapter {
	private ConfigModel model;
	private Context mContext;
	private List<Map<String, Object>> data;
	/**
	 * These hold only the views of the row built last; click handlers use the captured position
	 * and data, not these fields.
	 */
	private TextView tv_title,tv_more;
	private RelativeLayout layout;
	private MyGridView gv_zxsp;
	private ActionUtil actionUtil;
	private WindowsManagerUtil util;
	private String onclickItemId;

	public TableListAdapter(Context context,ConfigModel model,ActionUtil actionUtil){
		this.model=model;
		this.mContext = context;
		this.actionUtil=actionUtil;
		util = new WindowsManagerUtil(context);
	}

	/**
	 * Also takes the item id passed on to actionUtil and GvAdapter; with the other constructor it
	 * stays null.
	 */
	public TableListAdapter(Context context, ConfigModel model, ActionUtil actionUtil, String onclickItemId) {
		this.model=model;
		this.mContext = context;
		this.actionUtil = actionUtil;
		util = new WindowsManagerUtil(context);
		this.onclickItemId = onclickItemId;
	}
	/**
	 * Does not notify the list; callers refresh it themselves. While data is null, getCount
	 * reports 0.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every call, and convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_zxsp, null);
		final Map<String,Object> map = data.get(position);
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);	
		tv_more = (TextView) convertView.findViewById(R.id.tv_more);		
		gv_zxsp = (MyGridView) convertView.findViewById(R.id.gv_item);		
		
		String key= StringUtil.getConfigKey(model.viewDesign.body.tabList.title);	
		if(map.containsKey(key)){
			tv_title.setText(StringUtil.getString(map.get(key)));
		}							
		if (map.containsKey(key)) {
			tv_title.setText(StringUtil.getString(map.get(key)));
		}
		// If the row has no value for the right-title key, the link is hidden and gets no
		// listener.
		key= StringUtil.getConfigKey(model.viewDesign.body.tabList.rightTitle);	
		if(map.containsKey(key)){
			tv_more.setText(StringUtil.getString(map.get(key)));
			tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The raw onClick text is what gets rewritten; the config-key form is used
					// only to split out the parameter names.
					String ONCLICK=model.viewDesign.body.tabList.onClick;
					String onClick= StringUtil.getConfigKey(ONCLICK);
					String[] strings = actionUtil.subTxtArray(onClick);
					Map<String, Object> map = data.get(position);
					// 用当前行的数据替换点击配置中的参数值
					for (int i = 2; i < strings.length; i++) {
						String key=strings[i].split("=")[1];
						if (map.containsKey(key)) {
							// Finds the argument's current value with quotes and ')' stripped. For
							// example, an argument 'id=x') gives "x", and if the row maps that
							// argument's key to 42, the argument becomes 'id=42').
							String oldTran=ONCLICK.replaceAll("'", "").replace(")","").split(",")[i].split("=")[1];
							// Only this argument's value is replaced, not the same text elsewhere.
							String[] args = ONCLICK.split(",");
							args[i] = args[i].replace("=" + oldTran, "=" + StringUtil.getString(map.get(key)));
							ONCLICK = TextUtils.join(",", args);
						}
					}
					actionUtil.getConfigInfo(ONCLICK,onclickItemId);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}else{
			tv_more.setVisibility(View.GONE);
		}
		
		// When contentList is null the grid is hidden; otherwise the row's "goodVoice" value,
		// which may be absent, is passed to GvAdapter as it is.
		ConfigModel.ViewDesign.Body.ContentList contentList = model.viewDesign.body.tabList.contentList;
		Object obj = map.get("goodVoice");
		if (contentList == null) {
			gv_zxsp.setVisibility(View.GONE);
		} else {
			gv_zxsp.setAdapter(new GvAdapter(mContext, actionUtil,obj,contentList,onclickItemId));
		}

		return convertView;
	}
}
