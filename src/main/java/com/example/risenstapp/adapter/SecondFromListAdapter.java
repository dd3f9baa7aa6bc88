/*
 * Shows rows from InfoValueModel.data, using the ConfigModel content list to pick each row's icon,
 * title and badge count and to decide what tapping the row does. Each row has a left part as wide
 * as the window and a right part sized in the constructor for the configured slide-menu actions.
 * Taps on up to two action buttons go through actionItem, which fills parameters from the row or
 * from the activity's intent. Commands are handed to the shared ActionUtil: getConfigInfo for
 * openRSView, setOnclick otherwise. The context must be a BaseActivity, because toasts and intent
 * lookups cast to it.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class SecondFromListAdapter extends BaseAdapter {
	InfoValueModel ivModel;
	ConfigModel xmlModel;
	Context mContext;
	IndexDictionaries indexDictionaries;
	ActionUtil util;
	/**
	 * Passed as the item id for every slide-menu action run by actionItem, whatever the row.
	 */
	String onClickItemId;
	WindowsManagerUtil wmu;
	int menusChilWidth;
	public SecondFromListAdapter(Context context,
			ConfigModel xmlAddModel, InfoValueModel infoValueModel, ActionUtil actionUtil, String onclickItemId) {
		this.mContext = context;
		this.xmlModel = xmlAddModel;
		this.ivModel = infoValueModel;
		indexDictionaries = new IndexDictionaries();
		util=actionUtil;
		this.onClickItemId=onclickItemId;
		wmu=new WindowsManagerUtil(mContext);
		int windowsWidth=wmu.getWindowsWidth();
		int width=windowsWidth/5;
		//为了获取Item按钮的宽度所必须做的判断
		if (xmlAddModel.viewDesign.menus==null) {
			menusChilWidth=0;
		}else if (xmlAddModel.viewDesign.menus.leftSlideMenu==null) {
			menusChilWidth=0;
		}else if (xmlAddModel.viewDesign.menus.leftSlideMenu.items==null) {
			menusChilWidth=0;
		}else {
			// One menu button takes a fifth of the window width. For example, a 1080-pixel window
			// with two items gives 2 × 216 = 432 pixels. A missing menus, leftSlideMenu or items
			// node gives the right part no width.
			menusChilWidth=xmlAddModel.viewDesign.menus.leftSlideMenu.items.size()*width;
		}
	}
	@Override
	public int getCount() {
		return ivModel != null && ivModel.data != null ? ivModel.data.size()
				: 0;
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
		// Reused rows keep their earlier text and visibility unless these are set again below;
		// listeners are replaced on each bind and capture the current position.
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_secondfromlist_item, null);
		}
		RelativeLayout rlLeft=ViewHolder.get(convertView, R.id.rlLeft);
		// The left part always fills the window width, so the right-side menu of width
		// menusChilWidth lies past it.
		rlLeft.setLayoutParams(new LinearLayout.LayoutParams(wmu.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout llRight=ViewHolder.get(convertView, R.id.llRight);
		llRight.setLayoutParams(new LinearLayout.LayoutParams(menusChilWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		TextView tvTitle=ViewHolder.get(convertView, R.id.tvTitle);
		ImageView ivIcon=ViewHolder.get(convertView, R.id.ivIcon);
		TextView tvNum=ViewHolder.get(convertView, R.id.tvNum);
		ImageView view=ViewHolder.get(convertView, R.id.ivNext);
		
		Map<String, Object> map=ivModel.data.get(position);
		String key;
		
		// 获取配置信息中节点
		ConfigModel.ViewDesign.Body.ContentList components = xmlModel.viewDesign.body.contentList;
		// 判断xml节点是否为空,避免程序出错
		if (components == null) {
			((BaseActivity) mContext).toast("配置信息读取错误");
			// With no content list config the row comes back empty after a toast.
		} else {
			rlLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					String action;
					String title;
					// A non-empty action key wins over onClick. Either one names a row column
					// whose value becomes the command, after "ds.", "[" and "]" are stripped, so
					// "[ds.URL]" reads column "URL".
					if (null != xmlModel.viewDesign.body.contentList.action
							&& !xmlModel.viewDesign.body.contentList.action.equals("")) {
						 action = xmlModel.viewDesign.body.contentList.action.replace("ds.", "").replace("[", "").replace("]", "");
						 action = StringUtil.getString(ivModel.data.get(position).get(action));
						 
						 title = xmlModel.viewDesign.body.contentList.title.replace("ds.", "").replace("[", "").replace("]", "");
						 title = ivModel.data.get(position).get(title).toString();
							if (action.contains("openRSView")) {
								util.getConfigInfo(action,title);
							}else {
								util.setOnclick(action, title,null,"","");
							}
					} else if (null != xmlModel.viewDesign.body.contentList.onClick
							&& !xmlModel.viewDesign.body.contentList.onClick.equals("")) {
						String itemId;
						
						 action = xmlModel.viewDesign.body.contentList.onClick.replace("ds.", "").replace("[", "").replace("]", "");
						 action = StringUtil.getString(ivModel.data.get(position).get(action));
						 
						 title = xmlModel.viewDesign.body.contentList.title.replace("ds.", "").replace("[", "").replace("]", "");
						 title = ivModel.data.get(position).get(title).toString();
						 
							// In this branch an openRSView command receives the row's item id
							// instead of its title; the action branch passes the title in both
							// cases.
							if (action.contains("openRSView")) {
								itemId=StringUtil.getConfigKey(StringUtil.getString( xmlModel.viewDesign.body.contentList.itemId));
								itemId=ivModel.data.get(position).get(itemId).toString();
								util.getConfigInfo(action,itemId);
							}else {
								util.setOnclick(action, title,null,"","");
							}
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// ----------------------------------------------------------------icon配置
			// 根据是否为图片取值
			key = components.icontype.replace("ds.", "").replace("[", "")
					.replace("]", "");
			// 判断要取的值是否存在
			if (map.containsKey(key)) {
				// The icon-type column chooses the source. "0" maps the icon column's value
				// through the local dictionary, and any other value loads it as an image URL. With
				// no icon-type column, the raw iconurl config string goes to the dictionary.
				if (map.get(key).toString().equals("0")) {
					// 说明调用本地列表
					key = components.iconurl.replace("ds.", "").replace("[", "")
							.replace("]", "");
					if (map.containsKey(key)) {
						ivIcon.setImageResource(indexDictionaries
								.getMapV(map.get(key).toString()));
					} else {
						ivIcon.setImageResource(indexDictionaries
								.getMapV(components.iconurl));
					}

				} else {
					key = components.iconurl.replace("ds.", "").replace("[", "")
							.replace("]", "");
					// With a non-"0" type but no icon column in the row, the icon view keeps
					// whatever a reused row left in it.
					if (map.containsKey(key)) {
						ImageLoader.getInstance().displayImage(
								map.get(key).toString(), ivIcon);
					}
				}
			} else {
				ivIcon.setImageResource(indexDictionaries
						.getMapV(components.iconurl));
			}

			// ----------------------------------------------------------------tvtitle配置
			key = components.title.replace("ds.", "").replace("[", "")
					.replace("]", "");
			if (map.containsKey(key)) {
				tvTitle.setText(map.get(key).toString());
			}
			// ----------------------------------------------------------------texthintcount数字配置
			key = StringUtil.getString(components.hintCount).replace("ds.", "").replace("[", "").replace("]", "");
			 if (map.containsKey(key)) {

			 // The badge is hidden for "0" or a missing column. Values above 99 show "99+", so
			 // "150" reads "99+" while "42" shows as is. Other values go through Integer.parseInt
			 // on the trimmed text.
			 if (map.get(key).toString().equals("0")) {
			 tvNum.setVisibility(View.GONE);
			 } else {
			 tvNum.setVisibility(View.VISIBLE);
			 if (Integer.parseInt(map.get(key).toString().trim()) > 99) {
			 tvNum.setText("99+");
			 } else {
			 tvNum.setText(map.get(key).toString());
			 }
			 }
			 } else {
			 tvNum.setVisibility(View.GONE);
			 }
			// ----------------------------------------------------------------动作配置
			TextView tvAction1=ViewHolder.get(convertView, R.id.tvAction1);
			// The first action button is set up only when at least one slide-menu item exists. It
			// shows that item's caption and runs its onClick for this row's position.
			if (xmlModel.viewDesign.menus==null) {
				tvAction1.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu==null) {
				tvAction1.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu.items==null) {
				tvAction1.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu.items!=null && xmlModel.viewDesign.menus.leftSlideMenu.items.size()>0) {
				tvAction1.setText(xmlModel.viewDesign.menus.leftSlideMenu.items.get(0).caption);
				tvAction1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						actionItem(xmlModel.viewDesign.menus.leftSlideMenu.items.get(0).onClick,position);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
			// The second action button needs at least two items and is hidden otherwise.
			TextView tvAction2=ViewHolder.get(convertView, R.id.tvAction2);
			if (xmlModel.viewDesign.menus==null) {
				tvAction2.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu==null) {
				tvAction2.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu.items==null) {
				tvAction2.setVisibility(View.GONE);
			}else if (xmlModel.viewDesign.menus.leftSlideMenu.items!=null) {
				if (xmlModel.viewDesign.menus.leftSlideMenu.items.size()>1) {
					tvAction2.setText(xmlModel.viewDesign.menus.leftSlideMenu.items.get(1).caption);
					tvAction2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							actionItem(xmlModel.viewDesign.menus.leftSlideMenu.items.get(1).onClick,position);
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}else {
					tvAction2.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}
	
	private void actionItem(String action, int position) {
		// subTxtArray splits the command into segments. At least two are needed; otherwise a toast
		// reports a parameter error and nothing runs.
		String[] arrary = util.subTxtArray(action);
		Map<String,Object> map = ivModel.data.get(position);
		//判断里面是否有参数需要传输
		if (arrary.length>1) {
			//遍历数据中是否包含需要传输的参数
			for (int j = 0; j < arrary.length; j++) {
				// For a segment "name=X", the bare text X in the command is replaced by the row's
				// value for X's resolved key. If the row lacks that key, the intent extra of that
				// key is used instead, so row data takes priority.
				if (arrary[j].contains("=")) {
					//获取到需要传输的数据的Key
					String string=StringUtil.getConfigKey(arrary[j].split("=")[1]);
					//包含需要传输的参数，重构action
					if (map.containsKey(string)) {
						action=action.replace(arrary[j].split("=")[1], StringUtil.getString(map.get(string)));
					}else if (((BaseActivity) mContext).getIntent().hasExtra(string)) {
						action=action.replace(arrary[j].split("=")[1], StringUtil.getString(((BaseActivity) mContext).getIntent().getStringExtra(string)));
					}
				}
			}
			// The adapter-wide onClickItemId is passed here, not an id from this row.
			util.setOnclick(action, onClickItemId,null,null,null);
		}else {
			Toast.makeText(mContext, "参数传输错误", Toast.LENGTH_LONG).show();
		}
	}
}
