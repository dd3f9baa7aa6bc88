/*
 * Shows FileDesc entries as rows of layout_sckfile, with a folder icon for entries whose size is
 * "0" and an extension-based icon for all others. getView reuses a recycled row through the
 * ViewHolder kept in its tag, and bindView then fills that holder. getImgId maps the text after a
 * name's last dot to a drawable.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.lorvinia.modle.FileDesc;

import java.util.List;

public class TCSDKFileAdapter extends BaseAdapter {

	LayoutInflater layoutInflater;
	Context mContext;
	/** 存放数据的列表 */
	private List<FileDesc> list;

	/**
	 * 构造函数，初始化适配器
	 */
	public TCSDKFileAdapter(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * 在这个重写的方法中设置列表的每一项用哪个xml来作为布局
	 */
	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {

		// This holder is used only when a row is inflated; for a recycled row it is replaced by
		// the one stored in the tag.
		ViewHolder vHolder = new ViewHolder();

		FileDesc fileDesc = list.get(i);

		// Views are found by id once, when a row is first inflated, and cached in the tag;
		// recycled rows skip those lookups.
		if(convertView == null){
			//使用自定的xml文件layout_sckfile作为布局文件
			convertView = layoutInflater.inflate(R.layout.layout_sckfile, null);
			vHolder.ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
			vHolder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
			vHolder.tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);
			vHolder.tvFileCreateTime = (TextView) convertView.findViewById(R.id.tvFileCreateTime);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder)convertView.getTag(); // 取出ViewHolder对象
		}
		//提取出bindView方法
		bindView(fileDesc, vHolder);

		return convertView;
	}

	/**
	 * A size of exactly "0" marks a folder, which gets the directory icon and no size. Any other
	 * size is shown as given, with an icon chosen by extension. Both branches set visibility
	 * explicitly, because recycled rows pass through here. getFileSize must not be null.
	 */
	private void bindView(FileDesc fileDesc,ViewHolder v){
		if(fileDesc != null){
			// 如果是文件夹
			if (fileDesc.getFileSize().equals("0")) {
				// 设置文件图标
				v.ivThumbnail.setImageResource(R.drawable.bg_directory);
				// 隐藏文件大小的显示
				v.tvFileSize.setVisibility(View.GONE);
			}
			// 不是文件夹就是文件
			else {
				// 显示文件大小的显示
				v.tvFileSize.setVisibility(View.VISIBLE);
				// 设置文件图标
				v.ivThumbnail.setImageResource(getImgId(fileDesc
						.getFileName()));
				// 设置文件大小
				v.tvFileSize.setText(fileDesc.getFileSize());
			}
			v.tvFileName.setText(fileDesc.getFileName());
			v.tvFileCreateTime.setText(fileDesc.getFileName());

		}
	}

	private int getImgId(String s) {
		int id = R.drawable.ico_filed;
		if (s != null) {
			// With no dot, lastIndexOf returns -1, so the whole name is used: "report.docx" gives
			// "docx" and bg_filew, while "README" falls back to ico_filed. Matching is
			// case-sensitive, so "A.DOCX" also gets the default icon.
			String str = s.substring(s.lastIndexOf(".") + 1, s.length());
			// The non-short-circuit | evaluates both equals calls, which gives the same result as
			// || here.
			if (str.equals("docx") | str.equals("doc"))// 文档图标
				id = R.drawable.bg_filew;
			else if (str.equals("xls"))// 表格图标
				id = R.drawable.bg_filex;
			else if (str.equals("ppt") | str.equals("pptx"))// PPT图标
				id = R.drawable.bg_filep;
			else if (str.equals("log") | str.equals("txt"))
				id = R.drawable.ico_filed;
			else if (str.equals("zip") | str.equals("rar"))// 压缩文件图标
				id = R.drawable.ico_filez;
			else if (str.equals("jpg") | str.equals("png"))// 图片图标
				id = R.drawable.ico_fileimg;
		}
		return id;
	}

	public List<FileDesc> getList() {
		return list;
	}

	public void setList(List<FileDesc> list) {
		this.list = list;
	}

	class ViewHolder {
		public ImageView ivThumbnail;
		public TextView tvFileName;
		public TextView tvFileSize;
		public TextView tvFileCreateTime;
	}
}
