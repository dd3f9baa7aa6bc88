/*
 * Shows workflow history steps, each a map in the list under the "workflowchart" key.
 * setInfoValueModel picks the source map from the first element of data, or from records when data
 * is null. getCount reads the step list into objMap, and getView indexes objMap, so getView relies
 * on getCount having run after the latest model. Each row shows a state icon plus the processor
 * name, time and opinion as HTML. Tapping an attachment starts a DownLoadFile download while
 * FromActivity's static progress view and broadcast receiver track it.
 */
package com.example.risenstapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.model.InfoValueModel;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.ViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Map;

public class FlowChartAdapter extends BaseAdapter {
	Context mContext;
	DownLoadFile downLoadFile;

	public FlowChartAdapter(Context mContext) {
		this.mContext = mContext;
		// Shared through FromActivity's static field, so each new adapter's instance replaces the
		// earlier one there.
		FromActivity.downLoadFile = downLoadFile = new DownLoadFile(mContext);
	}

	Map<String, Object> map = null;
	ArrayList<Map<String, Object>> objMap = null;
	@Override
	public int getCount() {
		if (map == null) {
			return 0;
		} else {
			// Unchecked cast: a value under "workflowchart" that is not an ArrayList throws
			// ClassCastException.
			objMap = (ArrayList<Map<String, Object>>) map.get("workflowchart");
			if (objMap == null) {
				return 0;
			} else {
				if (objMap == null) {
					return 0;
				}
				return objMap.size();
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_flowchart_item, null);
		}
		ImageView ivState = (ImageView) ViewHolder.get(convertView,R.id.ivState);
		TextView tvTitle = (TextView) ViewHolder.get(convertView,R.id.tvTitle);
		TextView tvTime = (TextView) ViewHolder.get(convertView,R.id.tvTime);
		TextView tvContent = (TextView) ViewHolder.get(convertView,R.id.tvContent);
		TextView tvAttachment = (TextView) ViewHolder.get(convertView,R.id.tvAttachment);

		// String.valueOf turns a missing state into "null", which is treated like blank; blank,
		// "null" and "1" use bg_hongsq, "2" uses bg_lansq, "3" bg_huikq and "4" bg_lvkq, and any
		// other value leaves a recycled view's background unchanged.
		boolean counit = String.valueOf(objMap.get(position).get("state")).trim().equals("");
		if(counit | String.valueOf(objMap.get(position).get("state")).trim().equals("null")){
			ivState.setBackground(mContext.getResources().getDrawable(R.drawable.bg_hongsq));
		}else if(String.valueOf(objMap.get(position).get("state")).trim().equals("1")){
			ivState.setBackground(mContext.getResources().getDrawable(R.drawable.bg_hongsq));
		}else if (String.valueOf(objMap.get(position).get("state")).trim().equals("2")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.drawable.bg_lansq));
		}else if (String.valueOf(objMap.get(position).get("state")).trim().equals("3")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.drawable.bg_huikq));
		}else if (String.valueOf(objMap.get(position).get("state")).trim().equals("4")) {
			ivState.setBackground(mContext.getResources().getDrawable(R.drawable.bg_lvkq));
		}
		// Missing fields appear as the text "null", since String.valueOf is applied before
		// Html.fromHtml.
		tvTitle.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityProcessorName"))));
		tvTime.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityDateTime"))));
		tvContent.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityOpinion"))));

		if(objMap.get(position).containsKey("activityFileName")){
			tvAttachment.setVisibility(View.VISIBLE);
			tvAttachment.setText(Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))));
			tvAttachment.setTextColor(Color.BLUE);

			tvAttachment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// The file name is cut to its last path segment by baseName before being
					// passed to the download.
					String filename = baseName(Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileName"))).toString());
					String fileurl = Html.fromHtml(String.valueOf(objMap.get(position).get("activityFileUrl"))).toString();
					// Every tap shows the progress bar and registers a newly created receiver for
					// "com.download", stored in FromActivity.ReceiveBroadCast, before the download
					// starts.
					FromActivity.llPro.setVisibility(View.VISIBLE);
					FromActivity.ReceiveBroadCast = new FromActivity.DownLoadReceiveBroadCast();
					IntentFilter myIntentFilter = new IntentFilter();
					myIntentFilter.addAction("com.download");
					mContext.registerReceiver(FromActivity.ReceiveBroadCast, myIntentFilter);
					downLoadFile.donwloadFile(fileurl,filename,"");
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}else{
			tvAttachment.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps the text after the last '/' or '\'; "a/b\c.txt" gives "c.txt", "dir/.." gives "_", and
	 * a name with no separator is returned whole because -1 + 1 is 0.
	 */
	private static String baseName(String name) {
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return base.equals(".") || base.equals("..") ? "_" : base;
	}

	/**
	 * An empty data list throws IndexOutOfBoundsException; when both data and records are null,
	 * map keeps its previous value. notifyDataSetChanged is not called here.
	 */
	public void setInfoValueModel(InfoValueModel ivModel) {
		this.infoValueModel = ivModel;
	if(ivModel.data != null){
		this.map = ivModel.data.get(0);
		}else if(ivModel.records != null){
			this.map = ivModel.records;
		}
	}
	private InfoValueModel infoValueModel;
}
