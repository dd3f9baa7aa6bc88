/*
 * Shows the activity's list of nodes as rows: people (types "U" and "0") get a checkbox whose
 * state comes from AddGroupMember.mapGroup, and other nodes get a folder row with an icon. The
 * activity replaces or extends the list through getList and setList, then calls
 * notifyDataSetChanged.
 */
package com.lorvinia.mainfun.addgroupmember;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.lorvinia.modle.ActAndXiHUOrg;

import java.util.List;

public class AddGroupMemberAdapter extends BaseAdapter{
	
	List<ActAndXiHUOrg> list;
	ViewHolder vHolder;
	LayoutInflater layoutInflater;
	Context context;
	public List<ActAndXiHUOrg> getList() {
		return list;
	}

	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}

	public AddGroupMemberAdapter(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
	}

	@Override
	public int getCount() {
		// An adapter with no list yet shows no rows.
		return (list == null) ? 0 : list.size();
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
		ActAndXiHUOrg model = list.get(position);
		vHolder = new ViewHolder();
		// A fresh row is inflated on every call, so no checkbox state carries over between
		// positions.
		convertView = layoutInflater.inflate(R.layout.layout_addgroupmember, null);
		vHolder.tvActName = ((TextView) convertView.findViewById(R.id.tv_ActName));
		vHolder.tvActOrg = ((TextView) convertView.findViewById(R.id.tv_ActOrg));
		vHolder.tvActduanhao = ((TextView) convertView.findViewById(R.id.tv_Actduanhao));
		vHolder.img_SS = ((ImageView) convertView.findViewById(R.id.img_SS));
		convertView.setTag(vHolder);
		vHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkBox));
		if(model != null){
			if ((model.getCmmNodeType().equals("U"))
					| (model.getCmmNodeType().equals("0"))) {
				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
				vHolder.checkBox.setVisibility(View.VISIBLE);
				AddGroupMember addGroupMember = (AddGroupMember)context;
				// Checked state is taken from mapGroup by uuid, so ticks survive scrolling and
				// reloading the list.
				if(AddGroupMember.mapGroup.get(model.getUuid()) != null){
					vHolder.checkBox.setChecked(true);
				}else{
					vHolder.checkBox.setChecked(false);
				}
				// The mobile line is hidden when the value is null or the text "null", as the JSON
				// can carry it.
				if (model.getCractMobile() == null
						|| model.getCractMobile().equals("null")) {
					vHolder.tvActOrg.setVisibility(View.GONE);
				} else {
					vHolder.tvActOrg.setVisibility(View.VISIBLE);
					vHolder.tvActOrg.setText(model.getCractMobile());
				}
				vHolder.tvActduanhao.setVisibility(View.GONE);
			}else {
				// Folder rows show the organisation's full name and hide the checkbox, so only
				// people can be ticked.
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
				vHolder.checkBox.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * 
	 *         人员实体
	 */
	public class ViewHolder {
		public TextView tvActName;
		public TextView tvActOrg;
		public ImageView img_SS;
		public CheckBox checkBox;
		public TextView tvActduanhao;
	}

}
