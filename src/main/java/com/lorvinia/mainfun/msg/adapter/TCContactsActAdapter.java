/*
 * Binds a list of ActAndXiHUOrg contacts into rows of layout_tccontacts_act. Each row shows a
 * person name or an organisation name depending on the node type. Tapping the organisation field
 * opens the dialer with the mobile number, and tapping the short-number field opens it with the
 * virtual number. The list reference is supplied through setList and read directly by getCount and
 * getView.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.modle.ActAndXiHUOrg;

import java.util.List;

public class TCContactsActAdapter extends BaseAdapter {

	/** 存放数据的列表 */
	public List<ActAndXiHUOrg> list;
	View vthousave;
	LayoutInflater layoutInflater;
	Context context;
	View vsave;

	public List<ActAndXiHUOrg> getList() {
		return list;
	}

	/**
	 * Keeps the caller's reference as is, so later changes to that list show after the list view
	 * refreshes; passing null makes getCount report zero rows.
	 */
	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}

	// 初始化适配器
	public TCContactsActAdapter(Context context) {
		// The inflater is fetched once here and reused by every getView call.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view requests no rows before setList has been
		// called.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// model is final so that both click listeners below capture this row's item; each bind
		// replaces the listeners, so a recycled row dials the numbers of the item it now shows.
		final ActAndXiHUOrg model = list.get(position);
		vsave = null;
		vthousave = null;
		vHolder = new ViewHolder();
		// A new row is inflated with a null parent only when none is recycled; the view lookups
		// below run again in both cases.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.layout_tccontacts_act, null);
		}
		vHolder.tvActName = (TextView) convertView
				.findViewById(R.id.tv_ActName);
		vHolder.tvActOrg = (TextView) convertView.findViewById(R.id.tv_ActOrg);
		vHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
		vHolder.tv_Actnum = (TextView) convertView.findViewById(R.id.tv_Actnum);
		vHolder.tvActduanhao = (TextView) convertView
				.findViewById(R.id.tv_Actduanhao);
		vHolder.img_SS = (ImageView) convertView.findViewById(R.id.img_SS);
		// The tag is written here, but getView itself never reads it back and builds a new holder
		// each time.
		convertView.setTag(vHolder);// 绑定ViewHolder对象

		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; a
		// mobile of "123" becomes the URI "tel:123".
		vHolder.tvActOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + model.getCractMobile()));
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		vHolder.tvActduanhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:" + model.getCractVirtualNum()));
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		if (model != null) {
			// Node type "U" marks a person row, which shows the contact name and hides img_SS; any
			// other type shows the organisation full name and shows img_SS. getCmmNodeType must
			// not return null, since equals is called on it.
			if (model.getCmmNodeType().equals("U")) {
				vHolder.tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
			} else {
				vHolder.tvActName.setText(model.getCrorgFullName());
				vHolder.img_SS.setVisibility(View.VISIBLE);
			}
			// Both a Java null and the literal text "null" count as having no virtual number, and
			// the field is hidden so it cannot be tapped.
			if ((model.getCractVirtualNum() == null)
					|| (model.getCractVirtualNum().equals("null"))) {
				vHolder.tvActduanhao.setVisibility(View.GONE);
			} else {
				vHolder.tvActduanhao.setVisibility(View.VISIBLE);
				vHolder.tvActduanhao.setText(model.getCractVirtualNum());
			}
			if ((model.getCractOfficeNum() == null)
					|| (model.getCractOfficeNum().equals("null"))) {
				vHolder.tv_Actnum.setVisibility(View.GONE);
			} else {
				vHolder.tv_Actnum.setVisibility(View.GONE);
				vHolder.tv_Actnum.setText(model.getCractOfficeNum());
			}
		}
		return convertView;
	}

	ViewHolder vHolder;

	/**
	 * Holds the six row views found by id in getView.
	 */
	public class ViewHolder {
		public TextView tvActName;
		public TextView tvActOrg;
		public TextView tv_job;
		public TextView tv_Actnum;
		public TextView tvActduanhao;
		ImageView img_SS;
	}
}
