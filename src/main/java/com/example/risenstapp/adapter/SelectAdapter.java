/*
 * Binds OrgAndAct rows to adapter_select rows that hold a real CheckBox, and records checked rows
 * in SelectActivity's static orgMapAct map. SelectActivity.addressSelect decides which rows show a
 * checkbox and which key is stored: "2" stores the uuid, any other value stores the cract code.
 * With addressUnique "0" the map keeps at most one entry; with "1" entries accumulate. getView
 * reuses convertView through ViewHolder, attaches the listener and then sets each box from the
 * map.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.model.OrgAndAct;

import java.util.List;

public class SelectAdapter extends BaseAdapter {
	/**
	 * list may be null; getCount then reports 0.
	 */
	public SelectAdapter(Context c, List<OrgAndAct> list1) {
		context = c;
		list = list1;
	}

	/**
	 * 更新数据
	 * 
	 * @param list
	 *            用于更新的数据
	 */
	public void setList(List<OrgAndAct> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		// Recycled rows keep their previous text, visibility and listener, so the code below must
		// reset each of them for the new model.
		final ViewHolder viewHolder;
		if (convertView == null) {
			// 载入xml文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_select, null);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_Title);
			viewHolder.chk = (CheckBox) convertView
					.findViewById(R.id.chk_Select);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img);
			viewHolder.list_right= (RelativeLayout) convertView.findViewById(R.id.list_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final OrgAndAct model=list.get(index);
		//1为可勾选人员，2为可勾选部门
		if (SelectActivity.addressSelect.equals("1")) {
			if (model.getCmmNodeType().equals("U")) {
				viewHolder.tvTitle.setText(model.getCractName());
				viewHolder.img.setVisibility(View.INVISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);
			}else {
				viewHolder.tvTitle.setText(model.crorgShortName);
				viewHolder.img.setVisibility(View.VISIBLE);
				viewHolder.chk.setVisibility(View.INVISIBLE);
			}
		}else if (SelectActivity.addressSelect.equals("2")) {
			// In mode "2" the checkbox is shown only on rows not of type "U", the opposite of mode
			// "1".
			if (model.getCmmNodeType().equals("U")) {
				viewHolder.tvTitle.setText(model.getCractName());
				viewHolder.img.setVisibility(View.INVISIBLE);
				viewHolder.chk.setVisibility(View.INVISIBLE);
			}else {
				viewHolder.tvTitle.setText(model.crorgShortName);
				viewHolder.img.setVisibility(View.VISIBLE);
				viewHolder.chk.setVisibility(View.VISIBLE);
			}
		}
		
		// The listener is attached before the setChecked calls below, so those calls fire it for
		// this row's model whenever the recycled box's state differs from the map.
		viewHolder.chk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// In mode "0", checking clears the map first, so at most one entry
						// remains. For example, with X stored, checking Y leaves only Y.
						if (SelectActivity.addressUnique.equals("0")) {
							if (isChecked) {
								if (SelectActivity.orgMapAct.size() > 0) {
									SelectActivity.orgMapAct.clear();
								}
								if (SelectActivity.addressSelect.equals("2")) {
									SelectActivity.orgMapAct.put(model.getUuid(), model);
								}else{
									SelectActivity.orgMapAct.put(model.getCractCode(), model);
								}
								// Redraws all rows so that the box of the previously chosen row
								// turns off.
								notifyDataSetChanged();
							} else {
								if (SelectActivity.addressSelect.equals("2")) {
									if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
										SelectActivity.orgMapAct.remove(model.getUuid());
									}
								}else {
									if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
										SelectActivity.orgMapAct.remove(model.getCractCode());
									}
								}							
							}
						}else if (SelectActivity.addressUnique.equals("1")) {
							// In mode "1", checks add to the map and a key already present is not
							// replaced.
							if (isChecked) {
								if (SelectActivity.addressSelect.equals("2")) {
									if (!SelectActivity.orgMapAct.containsKey(model.getUuid())) {
										SelectActivity.orgMapAct.put(model.getUuid(), model);
									}
								}else {
									if (!SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
										SelectActivity.orgMapAct.put(model.getCractCode(), model);
									}
								}											
							} else {
								if (SelectActivity.addressSelect.equals("2")) {
									if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
										SelectActivity.orgMapAct.remove(model.getUuid());
									}
								}else {
									if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
										SelectActivity.orgMapAct.remove(model.getCractCode());
									}
								}							
							}
						}
					}
				});
		
		// The key tested here depends on node type, while the listener picks its key from
		// addressSelect. They agree because mode "1" shows boxes only on "U" rows, which use cract
		// codes, and mode "2" only on other rows, which use uuids.
		if (model.getCmmNodeType().equals("U")) {
			if (SelectActivity.orgMapAct.containsKey(model.getCractCode())) {
                viewHolder.chk.setChecked(true);
	         }else{
	            viewHolder.chk.setChecked(false);
	        	}
		}else {
			if (SelectActivity.orgMapAct.containsKey(model.getUuid())) {
                viewHolder.chk.setChecked(true);
	         }else{
	            viewHolder.chk.setChecked(false);
	        	}
		}
		
		return convertView;
	}

	private Context context;
	private List<OrgAndAct> list;

	public class ViewHolder {
		public TextView tvTitle;
		public CheckBox chk;
		public ImageView img;
		public RelativeLayout list_right;
	}
}
