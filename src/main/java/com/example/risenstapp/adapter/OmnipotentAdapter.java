/*
 * A generic list adapter that inflates one layout for every row and leaves binding to the
 * subclass's cutomeView. getView reuses a recycled row when its tag holds an OmnipotentViewHodler.
 * Otherwise it inflates a new row, whose holder tags itself. Each call then passes the row's item,
 * holder and position to cutomeView.
 */
package com.example.risenstapp.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用Adapter：每行用同一个布局，由子类在cutomeView里给控件赋值。
 * 使用调用者传入的list本身，增删后调用notifyDataSetChanged即可。
 */
public abstract class OmnipotentAdapter<T> extends BaseAdapter {

	private List<T> data;
	private Context mContext;
	private int layoutId;

	public OmnipotentAdapter(List<T> data, Context context, int layoutId) {
		this.data = data;
		this.mContext = context;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OmnipotentViewHodler holder;
		// The instanceof test also rejects rows tagged by other code, so they are inflated fresh
		// rather than cast.
		if (convertView == null || !(convertView.getTag() instanceof OmnipotentViewHodler)) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
			holder = new OmnipotentViewHodler(convertView);
		} else {
			holder = (OmnipotentViewHodler) convertView.getTag();
		}
		cutomeView(getItem(position), holder, position);
		return convertView;
	}

	public abstract void cutomeView(T item, OmnipotentViewHodler holder, int position);
}
