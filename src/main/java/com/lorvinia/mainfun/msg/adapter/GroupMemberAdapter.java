/*
 * Shows group members as a grid or list of avatar tiles. One sentinel entry whose user name is
 * "$$Add$$" renders as an add tile with no name. getView reuses recycled rows through their tag,
 * and bindView sets the name and avatar. The setIsDel flag decides whether each member tile shows
 * a delete mark.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.modle.Member;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.view.RoundImageView;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter{

	Context mContext;
	private List<Member> list;
	
	LayoutInflater layoutInflater;
	
	
	public boolean isDel() {
		return isDel;
	}

	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	/**
	 * Delete mode: when true, every member tile except the add tile shows ivDel. It takes effect
	 * only on rows bound after it changes.
	 */
	private boolean isDel;
	public GroupMemberAdapter(Context mContext){
		this.mContext =mContext;
		layoutInflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return list == null ? 0 :list.size();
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
		ViewHodler v  = new ViewHodler() ;
		// A recycled row brings its own holder in its tag, so the freshly created holder is
		// dropped in that case.
		if(convertView ==null){
			convertView = layoutInflater.inflate(R.layout.layout_groupmember, null);
			//头像
			v.ivGroupMemberHead = (RoundImageView) convertView.findViewById(R.id.ivGroupMemberHead);
			v.ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
			//名字
			v.tvMemberName = (TextView) convertView.findViewById(R.id.tvMemberName);
			convertView.setTag(v);
		}
		else
			v =(ViewHodler) convertView.getTag();
		bindView(v,position);
		return convertView;
	}

	/**
	 * First：获取相应的对象
	 * Second：加载头像
	 * Third:加载用户名
	 */
	private void bindView(ViewHodler v ,int position) {
		Member item = list.get(position);
		if(item !=null){
			// The add tile clears the name and any loaded image, leaving only the add background.
			if(item.getUserName().equals("$$Add$$")){
				v.tvMemberName.setText("");
				v.ivGroupMemberHead.setBackgroundResource(R.drawable.bg_addgm);
				v.ivGroupMemberHead.setImageDrawable(null);
			}
			else{
				v.tvMemberName.setText(item.getUserName());
				// An avatar id whose string form is empty means no avatar, so the default head
				// image is shown.
				if(String.valueOf(item.getAvatarid()).equals("")){
					//加载默认头像
					v.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
					v.ivGroupMemberHead.setImageDrawable(null);
				}
				else{
					// The URL is the download base plus the id plus ".jpg"; for example, id 42
					// gives base + "42.jpg".
					String imgUrl = TCHttpUrlUtil.DOWNLOADURL + item.getAvatarid() + ".jpg";
					// The default head stays as the background while the image loader fetches the
					// avatar, so the tile shows it until the download arrives.
					v.ivGroupMemberHead.setBackgroundResource(R.drawable.headphoto3);
					ImageLoader.getInstance().displayImage(imgUrl, v.ivGroupMemberHead);
					Log.d("GroupMemberAdapter", imgUrl);
				}
				
			}
			boolean isDel = isDel();
			// The non-short-circuit & evaluates both sides. The mark is set on every bind, so
			// recycled rows never keep a stale mark.
			if(!item.getUserName().equals("$$Add$$") & isDel)
				v.ivDel.setVisibility(View.VISIBLE);
			else{
				v.ivDel.setVisibility(View.GONE);
			}
		}
	}
	class ViewHodler{
		RoundImageView ivGroupMemberHead;
		TextView tvMemberName;
		ImageView ivDel;
	}
	public List<Member> getList() {
		return list;
	}
	public void setList(List<Member> list) {
		this.list = list;
	}
}
