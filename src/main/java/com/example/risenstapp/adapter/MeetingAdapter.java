/*
 * Renders a list of meeting groups, each row showing a title above a nested run of booking entries
 * built as child views. The keys for title, time, theme, font color and font size come from the
 * ConfigModel content list as "[ds.name]" placeholders, which are stripped to bare map keys. A
 * click on a booking fills in the configured onClick action with that booking's values and passes
 * it to ActionUtil along with the item id. setList must be called before rows are drawn; until
 * then getCount returns 0 and no rows appear.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;
import java.util.Map;

public class MeetingAdapter extends BaseAdapter {
	Context mContext;
	ViewHolder viewHolder;
	private List<Map<String, Object>> list;
	ConfigModel model;
	ActionUtil util;
	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public MeetingAdapter(Context context,ConfigModel model,ActionUtil u) {
		this.util=u;
		mContext = context;
		this.model=model;
		viewHolder = new ViewHolder();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_item, null);
		}
		TextView tvMeetingTitle=(TextView) ViewHolder.get(convertView, R.id.tvMeetingTitle);
		LinearLayout llMeetingContent=(LinearLayout) ViewHolder.get(convertView, R.id.llMeetingContent);
		final Map<String,Object> map=list.get(position);
		// Stripping turns "[ds.title]" into "title"; a null config field becomes the key "null"
		// through String.valueOf.
		String meetingTitle=String.valueOf(model.viewDesign.body.contentList.meetingTitle).replace("[ds.", "").replace("]", "");
		String meetingTime=String.valueOf(model.viewDesign.body.contentList.meetingTime).replace("[ds.", "").replace("]", "");
		String meetingThem=String.valueOf(model.viewDesign.body.contentList.meetingThem).replace("[ds.", "").replace("]", "");
		String meetingFonColor=String.valueOf(model.viewDesign.body.contentList.fontColor).replace("[ds.", "").replace("]", "");
		String meetingFonSize=String.valueOf(model.viewDesign.body.contentList.fontSize).replace("[ds.", "").replace("]", "");
		// When the key is absent the text is left untouched, so a recycled row can keep the
		// previous row's title.
		if(map.containsKey(meetingTitle)){
			tvMeetingTitle.setText(String.valueOf(map.get(meetingTitle)));
		}
		String group="meetingBook";
		// Bookings sit under the fixed key "meetingBook" and must be a List of maps, or the cast
		// throws ClassCastException.
		List<Map<String, Object>> listMap=(List<Map<String, Object>>) map.get(group);
		// Recycled row views still hold the previous row's booking children; clearing them first
		// stops entries from piling up.
		llMeetingContent.removeAllViews();
		if(listMap!=null){
		for(final Map<String, Object> objMap:listMap){
			View view=LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_item_item, null);
			TextView tvMeetingTime=(TextView) ViewHolder.get(view, R.id.tvMeetingTime);
			TextView tvMeetingThem=(TextView) ViewHolder.get(view, R.id.tvMeetingThem);
			if(objMap.containsKey(meetingTime)){
				tvMeetingTime.setText(String.valueOf(objMap.get(meetingTime)));
			}
			if(objMap.containsKey(meetingThem)){
				tvMeetingThem.setText(String.valueOf(objMap.get(meetingThem)));
			}
			if(objMap.containsKey(meetingFonColor))
			{
				String color=StringUtil.getString(objMap.get(meetingFonColor));
				// Values of four characters or fewer are ignored; a longer value that
				// Color.parseColor cannot read throws IllegalArgumentException.
				if(color.length()>4){
					tvMeetingThem.setTextColor(Color.parseColor(color));
				}
			}
			if(objMap.containsKey(meetingFonSize)){
				// The helper's result must be an integer string, otherwise Integer.parseInt throws
				// NumberFormatException.
				tvMeetingThem.setTextSize(Integer.parseInt(StringUtil.getStringToFontSize(objMap.get(meetingFonSize))));
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					String ONCLICK=model.viewDesign.body.contentList.onClick;
					String onClick=StringUtil.getConfigKey(ONCLICK);
					String[] strings=util.subTxtArray(onClick);
					// substitute the placeholders of the click action with the item's values
					for(int i=2;i<strings.length;i++){
						// Each part from index 2 on must read "name=key"; a part without "=" makes
						// str[1] throw ArrayIndexOutOfBoundsException.
						String [] str=strings[i].split("=");
						String key=str[1];
						if(objMap.containsKey(key)){
							// The literal currently in ONCLICK is found by dropping quotes and ")"
							// and splitting on commas, which assumes its i-th comma part matches
							// the i-th part from subTxtArray.
							String oldValue=ONCLICK.replaceAll("'", "").replace(")", "").split(",")[i].split("=")[1];
							String newValue=StringUtil.getString(objMap.get(key));
							// String.replace swaps every occurrence of oldValue, not just the one
							// in this parameter.
							ONCLICK=ONCLICK.replace(oldValue, newValue);
						}
					}
					String id=StringUtil.getConfigKey(model.viewDesign.body.contentList.itemId);
					// The action runs only when the booking carries the configured id key;
					// otherwise the click does nothing.
					if(objMap.containsKey(id)){
						util.getConfigInfo(ONCLICK, StringUtil.getString(objMap.get(id)));
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			llMeetingContent.addView(view);
		}
		}
		return convertView;
	}

}
