/*
 * Grid adapter for a list of Gson LinkedTreeMap rows, each drawn as an image with a title and two
 * small texts under it, with fields picked through StringUtil.getConfigKey on the contentList
 * keys. The image size is fixed in the constructor from the screen width. Tapping the image runs
 * contentList.onClick through ActionUtil after putting the row's id in place of "this.itemId". The
 * second small text has a click listener that only records the trace events.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.ViewHolder;
import com.google.gson.internal.LinkedTreeMap;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GvAdapter extends BaseAdapter {

	private ArrayList<LinkedTreeMap<String,Object>> data3;
	private ConfigModel.ViewDesign.Body.ContentList contentList;
	private Context context;
	private ActionUtil actionUtil; 
	private  String onclickItemId;
	private WindowManager wm;
	private int picWidth;
	private int picHeight;

	public GvAdapter(Context context,ActionUtil actionUtil,Object data3,ConfigModel.ViewDesign.Body.ContentList contentList,String onclickItemId){
		// Unchecked cast from Object: a value that is not an ArrayList throws ClassCastException
		// here, while a null gives an empty grid through getCount.
		this.data3=(ArrayList<LinkedTreeMap<String,Object>>)data3;
		this.contentList=contentList;
		this.context=context;
		this.actionUtil=actionUtil;
		this.onclickItemId=onclickItemId;
		//内容物得宽度等于屏幕的一半-30
		wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth=wm.getDefaultDisplay().getWidth();
		// For a 1080 px screen the width is 510 and the height is 510 - 170 = 340.
		picWidth=screenWidth/2-30;
		//内容物的高度为宽度的2/3
		picHeight=picWidth-(picWidth/3);
	}
	
	@Override
	public int getCount() {
		return data3==null?0:data3.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the row map itself.
		return data3.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, so the else branches below only set defaults for
		// fresh views.
		View view=LayoutInflater.from(context).inflate(R.layout.gv_item_zxsp, null);
		ImageView iv=(ImageView) ViewHolder.get(view, R.id.iv_zxsp);
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(picWidth,picHeight);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(param);
		
		TextView textView1=(TextView) ViewHolder.get(view, R.id.textView1);
		RelativeLayout.LayoutParams param2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits under the image and lines up with its left edge.
		param2.addRule(RelativeLayout.BELOW, R.id.iv_zxsp);
		param2.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_zxsp);
		textView1.setLayoutParams(param2);
		
		TextView tv_djl=(TextView) ViewHolder.get(view, R.id.tv_djl);
		TextView tv_dzl=(TextView) ViewHolder.get(view, R.id.tv_dzl);
		final LinkedTreeMap<String, Object> map = data3.get(position);
		
		//图片***
		String key=StringUtil.getConfigKey(contentList.iconurl);
		// Without the key, the image keeps whatever the layout shows.
		if(map.containsKey(key)){
			ImageLoader.getInstance().init(TCApplication.config);
			ImageLoader.getInstance().displayImage(map.get(key).toString(),iv,TCApplication.options);
		}
		//文字1***
		key=StringUtil.getConfigKey(contentList.title);
		if(map.containsKey(key)){
			// Missing keys set empty text rather than leaving the layout text.
			textView1.setText(StringUtil.getString(map.get(key)).toString());
		}else{
			textView1.setText("");
		}
		//文本2***
		key=StringUtil.getConfigKey(contentList.subTitleLeft);
		if(map.containsKey(key)){
			tv_djl.setText(StringUtil.getString(map.get(key)).toString());
		}else{
			tv_djl.setText("");
		}
		//文本3***
		key=StringUtil.getConfigKey(contentList.subTitleRight);
		if(map.containsKey(key)){
			tv_dzl.setText(StringUtil.getString(map.get(key)).toString());
		}else{
			tv_dzl.setText("");
		}
		
		//点赞区域点击暂不处理
		tv_dzl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				String onClickTemp=contentList.onClick;
				String keyQ=StringUtil.getConfigKey(contentList.itemId);
				//数据项含itemId时替换到action中
				if(map.containsKey(keyQ)){
					// For example "openDetail(this.itemId)" with id 7 becomes "openDetail(7)".
					// Without the id key the action runs unchanged.
					onClickTemp=onClickTemp.replace("this.itemId", map.get(keyQ).toString());
				}
				// The second argument is the constructor's onclickItemId, the same for every cell.
				actionUtil.setOnclick(onClickTemp,onclickItemId,null,"","");
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		return view;
		
	}

}
