/*
 * Caches a row's child views by id so each lookup calls findViewById only once. The constructor
 * tags the row with the holder so OmnipotentAdapter can find it on reuse.
 */
package com.example.risenstapp.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * OmnipotentAdapter的行缓存：按id缓存行里的控件。
 */
public class OmnipotentViewHodler {

	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	OmnipotentViewHodler(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}
}
