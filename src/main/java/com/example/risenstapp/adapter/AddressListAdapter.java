/*
 * Renders address book rows from the list of maps given through setDate, laid out by an
 * AddressConfigModel. When the config's cmmNodeType is "U", each row is a person with one tappable
 * line per configured subtitle field; otherwise each row shows only a department name. Field names
 * are config expressions with "[", "]" and "ds." removed, then used as keys into the row map. Taps
 * are handed to actionUtil on the hosting AddressListActivity, so mContext must be that activity.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.model.AddressConfigModel;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;
import java.util.Map;

public class AddressListAdapter extends BaseAdapter {
	/**
	 * Null until setDate is called, and getCount then reports zero rows; setDate does not call
	 * notifyDataSetChanged itself.
	 */
	private List<Map<String, Object>> date;
	AddressConfigModel addressConfig;
	Context mContext;

	public AddressListAdapter(Context mContext,
			AddressConfigModel addressConfig) {
		this.mContext = mContext;
		this.addressConfig = addressConfig;
	}
	@Override
	public int getCount() {
		return date == null ? 0 : date.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_addresslist_item, null);
		}
		final Map<String, Object> map = date.get(position);
		TextView tvTitle = (TextView) ViewHolder.get(convertView, R.id.tvTitle);
		LinearLayout llContent = (LinearLayout) ViewHolder.get(convertView, R.id.llContent);
		// The node type comes from the config, not the row, so every row in one list takes the
		// same branch.
		String cmmNodeType = addressConfig.viewDesign.body.contentList.cmmNodeType;
		String titleKey;
		if(StringUtil.getString(cmmNodeType).equals("U")){
			titleKey = addressConfig.viewDesign.body.contentList.person.title;
			llContent.setVisibility(View.VISIBLE);
			// recycled rows still hold the previous row's entries
			llContent.removeAllViews();
			List<AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle> mapList = addressConfig.viewDesign.body.contentList.person.subtitle;
			for(int i = 0 ; i < mapList.size(); i++){
				final AddressConfigModel.ViewDesign.Body.ContentList.Person.Subtitle subtitle = mapList.get(i);
				LinearLayout llt = new LinearLayout(mContext);
				llt.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(mContext);
				tv.setCompoundDrawables(mContext.getResources().getDrawable(R.drawable.bg_lvkq), null, null, null);
				// For example, a subtitle value "[ds.mobile]" becomes the key "mobile" in the row
				// map.
				String  tvText = subtitle.value.replace("[", "").replace("]", "").replace("ds.", "");
				tv.setText(StringUtil.getString(map.get(tvText)));
				llt.addView(tv);
				// On tap, phoneAction gets the subtitle's onClick action, this line's text, the
				// row's person code value and the row title.
				llt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						((AddressListActivity)mContext).actionUtil.phoneAction(subtitle.onClick,tv.getText().toString(),StringUtil.getString(map.get(StringUtil.getConfigKey(addressConfig.viewDesign.body.contentList.person.personCode))),tvTitle.getText().toString());
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				llContent.addView(llt);
			}
			
		}else{
			titleKey = addressConfig.viewDesign.body.contentList.department.departmentName;
			// A recycled person row keeps its old subtitle children here, but they stay hidden.
			llContent.setVisibility(View.GONE);
		}
		titleKey = titleKey.replace("[", "").replace("]", "").replace("ds.", "");
		// If the key is absent the title is not set, so a recycled view shows the previous row's
		// title.
		if(map.containsKey(titleKey)){
			tvTitle.setText(StringUtil.getString(map.get(titleKey)));
		}
		return convertView;
	}

	public void setDate(List<Map<String, Object>> date) {
		this.date = date;
	}
	

}
