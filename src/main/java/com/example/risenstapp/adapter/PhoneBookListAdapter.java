/*
 * Renders phone-book rows from a list of maps, reading which keys to show (id, title, subtitle,
 * type, read flag, edit flag, menu icons) from the content-list section of a ConfigModel. setList
 * supplies the rows, and getView rebuilds each row from scratch: it sets the head icon, arrow and
 * checkbox visibility from the row's type value and reports to the hosting PhoneBookListActivity
 * through goneBtn. Checkbox changes write into a shared id-to-title map and then redraw the list,
 * so every checkbox reflects that map. getSelectedMap hands out the same map. The context must be
 * a PhoneBookListActivity, since it is cast both to Activity and to that class.
 */
package com.example.risenstapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneBookListAdapter extends BaseAdapter {
	private List<Map<String,Object>> bean;
	/**
	 * Selected rows, keyed by resolved item id with the resolved title as value. It is both the
	 * checkbox source in getView and what getSelectedMap returns.
	 */
	private Map<String,String> map;
	ConfigModel configBean;
	Context mContext;
	ActionUtil actionUtil;
	LinearLayout.LayoutParams layoutParams;
	WindowsManagerUtil windowsManagerUtil;
	public PhoneBookListAdapter(ConfigModel configModel,Context context) {
		configBean=configModel;
		mContext=context;
		map=new HashMap<String,String>();
		windowsManagerUtil=new WindowsManagerUtil(context);
		actionUtil=new ActionUtil((Activity) mContext);
		// Built once and shared by every menu icon view: 25 dp square, with a right margin of 15
		// raw pixels rather than dp.
		layoutParams=new LinearLayout.LayoutParams(windowsManagerUtil.dip2px(25), windowsManagerUtil.dip2px(25));
		layoutParams.rightMargin=15;
	}
	
	public void setList(List<Map<String,Object>> bean) {
		this.bean = bean;
	}
	
	
	@Override
	public int getCount() {
		// Until setList is called, the list shows no rows.
		return bean==null?0:bean.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so icons added to
		// llRightMenu below never pile up on a reused row.
		convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_phonebooklist_item, null);
		final TextView tvHeadA=ViewHolder.get(convertView,R.id.tvHeadA);
		final TextView tvTitle=ViewHolder.get(convertView,R.id.tvTitle);
		final TextView tvSTitle=ViewHolder.get(convertView,R.id.tvSTitle);
		TextView tvNext=ViewHolder.get(convertView,R.id.tvNext);
		final CheckBox cbx=ViewHolder.get(convertView, R.id.cbx);
		final LinearLayout llRightMenu=ViewHolder.get(convertView,R.id.llRightMenu);
		
		Map<String,Object> map=bean.get(position);
		String itemId=configBean.viewDesign.body.contentList.itemId;
		// If the row lacks the resolved key, itemId keeps the key itself, and that key then stands
		// in for the id in selection and click actions. Title and isRead below fall back the same
		// way.
		itemId=StringUtil.getConfigKey(itemId);
		if (map.containsKey(itemId)) {
			itemId=StringUtil.getString(map.get(itemId));
		}
		
		String sub=StringUtil.getString(configBean.viewDesign.body.contentList.subTitleRight);
		// The right subtitle shows only when the row value's string form is not "null"; otherwise
		// its view is removed from the layout.
		if (!StringUtil.getString(map.get(StringUtil.getConfigKey(sub))).equals("null")) {
			tvSTitle.setText(StringUtil.getString(map.get(StringUtil.getConfigKey(sub))));
		}else {
			tvSTitle.setVisibility(View.GONE);
		}
		
		String itemType=StringUtil.getString(map.get(StringUtil.getConfigKey(configBean.viewDesign.body.contentList.itemType)));
		String title=configBean.viewDesign.body.contentList.title;
		title=StringUtil.getConfigKey(title);
		if (map.containsKey(title)) {
			title=StringUtil.getString(map.get(title));
			tvTitle.setText(title);
		}
		
		// The checkbox state comes from the selection map rather than from the view, so it
		// survives the full redraw that the listener below triggers. It is set before the listener
		// is attached, so this setChecked fires no callback.
		if (this.map.containsKey(itemId)) {
			cbx.setChecked(true);
		}else {
			cbx.setChecked(false);
		}
		
		String isRead=configBean.viewDesign.body.contentList.isRead;
		isRead=StringUtil.getConfigKey(isRead);
		if (map.containsKey(isRead)) {
			isRead=StringUtil.getString( map.get(isRead));
		}
		
		final String finalItemId=itemId;
		final String finalTitle=title;
		final String finalIsRead=isRead;
		
		// Every row calls goneBtn on the activity with a value picked by its type, so whichever
		// row was bound last makes the call that stands. Type "10000" shows the arrow, while
		// "10001" keeps the arrow's space but hides it.
		if (itemType.equals("10000")) {
			tvHeadA.setVisibility(View.GONE);
			tvNext.setVisibility(View.VISIBLE);
			
			((PhoneBookListActivity) mContext).goneBtn(true);
			 
		} else if (itemType.equals("10001")) {
			tvHeadA.setVisibility(View.GONE);
			tvNext.setVisibility(View.INVISIBLE);
			
			((PhoneBookListActivity) mContext).goneBtn(true);
		}else if (itemType.equals("U")) {
			tvHeadA.setBackgroundResource(R.drawable.icon5);
			tvHeadA.setVisibility(View.VISIBLE);
			cbx.setVisibility(View.GONE);
			tvNext.setVisibility(View.GONE);
			((PhoneBookListActivity) mContext).goneBtn(false);
			String subTitle=StringUtil.getString(configBean.viewDesign.body.contentList.subTitle);
			subTitle=StringUtil.getConfigKey(subTitle);
			if (map.containsKey(subTitle)) {
				subTitle=StringUtil.getString(map.get(subTitle));
				tvTitle.setText(subTitle);
			}
			
			List<ConfigModel.ViewDesign.Body.AppButtonList> menus=configBean.viewDesign.body.contentList.menus;
			// One icon per configured menu entry; because the view is freshly inflated, the icon
			// count equals menus.size().
			for (final ConfigModel.ViewDesign.Body.AppButtonList buttonList : menus) {
				ImageView imageView=new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);
				imageView.setPadding(10, 10, 10, 10);
				llRightMenu.addView(imageView);
				String key=StringUtil.getConfigKey(buttonList.iconUrl);
				if (map.containsKey(key)) {
					// When the row has the icon key but the button has no iconType, the icon is
					// left without an image.
					if (buttonList.iconType!=null) {
						String typeKey=buttonList.iconType.replace("[ds.", "").replace("]", "");
						// An iconType value of "1" means the icon key holds a remote URL; anything
						// else looks the key's value up in the local dictionary.
						if (String.valueOf(map.get(typeKey)).equals("1")) {
							ImageLoader.getInstance().displayImage(String.valueOf(map.get(key)), imageView,MyApplication.options);
						}else {
							imageView.setImageResource(new IndexDictionaries().getMapV(String.valueOf(map.get(key))));
						}
					}
				}else {
					// Without a row value for the icon key, the key itself is looked up in the
					// local dictionary.
					imageView.setImageResource(new IndexDictionaries().getMapV(key));
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// The placeholders are filled in a copy, so the shared config button keeps
						// them for the other rows.
						String onClick=buttonList.onClick;
						String[] strOnclickArrary=StringUtil.subTxtArray(onClick);
						for (String onclickKey : strOnclickArrary) {
							boolean contains=onclickKey.contains("=");
							// The single & evaluates both sides, so the ternary supplies "" for
							// segments without '=' and split is never indexed on them. Only
							// segments of the form name=X whose X resolves to a row key get
							// replaced.
							if (map.containsKey(StringUtil.getConfigKey(onclickKey.contains("=")?onclickKey.split("=")[1]:"")) & contains) {
								String value=StringUtil.getString(map.get(StringUtil.getConfigKey(onclickKey.split("=")[1])));
								// For a segment "id=X", the text "[X]" in the command becomes the
								// row's value for X's resolved key.
								onClick=onClick.replace("["+onclickKey.split("=")[1]+"]", value);
							}
						}
						// Actions naming openRSView first fetch view configuration; all others go
						// straight to setOnclick. Both paths receive this row's resolved id.
						if (onClick.contains("openRSView")) {
							actionUtil.getConfigInfo(onClick, finalItemId);
						}else {
							actionUtil.setOnclick(onClick, finalItemId, null, "", "");
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
		}else {
			tvHeadA.setBackgroundResource(R.drawable.icon);
			tvHeadA.setVisibility(View.VISIBLE);
			cbx.setVisibility(View.GONE);
			((PhoneBookListActivity) mContext).goneBtn(false);
		}
		
		String isEdit=StringUtil.getString( configBean.viewDesign.body.contentList.isEdited);
		isEdit=StringUtil.getConfigKey(isEdit);
		if (map.containsKey(isEdit)) {
			if (StringUtil.getString( map.get(isEdit)).equals("false")) {
				cbx.setVisibility(View.GONE);
			}else {	
				cbx.setVisibility(View.VISIBLE);
			}
		}
		
		cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// A read flag of "0" empties the selection before this change is applied. Checking
				// a row then leaves it as the only selected one, and unchecking leaves none.
				if (finalIsRead.equals("0")) {
					PhoneBookListAdapter.this.map.clear();
				}
				if (isChecked) {
					PhoneBookListAdapter.this.map.put(finalItemId,finalTitle);
				}else {
					PhoneBookListAdapter.this.map.remove(finalItemId);
				}
				// Redraws every row so the other checkboxes pick up the cleared or changed
				// selection.
				PhoneBookListAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public Map<String, String> getSelectedMap() {
		// Returns the live map, so later checkbox changes are visible to whoever holds it.
		return map;
	}
	
}
