/*
 * Lists contacts and organisations from one list of ActAndXiHUOrg entries. Each getView binds a
 * row and attaches new click handlers that capture that row's model. Node type "U" or "0" marks a
 * person row, with message, mobile and virtual-number buttons. Any other type is an organisation
 * row that shows only the full organisation name and one indicator image. The dial buttons open
 * the phone dialer, and the message button opens a chat screen.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.modle.ActAndXiHUOrg;

import java.util.List;

public class TCActAndOrgAdapter extends BaseAdapter{

	public List<ActAndXiHUOrg> getList() {
		return list;
	}
	public void setList(List<ActAndXiHUOrg> list) {
		this.list = list;
	}

	List<ActAndXiHUOrg> list;
	LayoutInflater layoutInflater;
	Context context;
	
	public TCActAndOrgAdapter(Context context){
		layoutInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}
	@Override
	public int getCount() {
		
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

	/**
	 * Holder shared across calls and overwritten on every getView, so it only describes the row
	 * being bound at that moment.
	 */
	ViewHolder vHolder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ActAndXiHUOrg model = list.get(position);
		vHolder= new ViewHolder();
		// Recycled rows are reused, but their child views are looked up again on every bind.
		if(convertView ==null){
			convertView =layoutInflater.inflate(R.layout.layout_tccontacts_act, null);
		}
		vHolder .tvActName= (TextView) convertView.findViewById(R.id.tv_ActName);
		vHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
		vHolder.img_SS= (ImageView) convertView.findViewById(R.id.img_SS);
		vHolder.img_xx= (ImageButton) convertView.findViewById(R.id.img_xx);
		vHolder.img_sj= (ImageButton) convertView.findViewById(R.id.img_sj);
		vHolder.img_dh= (ImageButton) convertView.findViewById(R.id.img_dh);
		convertView.setTag(vHolder);
		// Opens the chat screen. The peer id is the lower-cased code with "@gsqzf" appended,
		// alongside the display name and an empty avatar id.
		vHolder.img_xx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent in = new Intent(context, ToChatActivity.class);
				// For example, the code "AB12" becomes "ab12@gsqzf".
				in.putExtra("friendName1", model.getCractCode().toLowerCase()+"@"+"gsqzf");
				in.putExtra("receiveName", model.getCractName());
				in.putExtra("avatarid", "");
				context.startActivity(in);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Dials the mobile number. ACTION_DIAL only opens the dialer with the number filled in,
		// without placing the call.
		vHolder.img_sj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(model.getCractMobile()!=null && !model.getCractMobile().equals("")){
					Intent intent=new  Intent();
					 intent.setAction(Intent.ACTION_DIAL);  
					 intent.setData(Uri.parse("tel:" + model.getCractMobile()));  
					 context.startActivity(intent);  
				}else{
					// "暂无号码" means no number is available. It is shown when the value is null or
					// empty.
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Same as the mobile button, but uses the virtual number.
		vHolder.img_dh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(model.getCractVirtualNum()!=null && !model.getCractVirtualNum().equals("")){
					Intent intent=new  Intent();
					 intent.setAction(Intent.ACTION_DIAL);  
					 intent.setData(Uri.parse("tel:" + model.getCractVirtualNum()));  
					 context.startActivity(intent);
				}else{
					Toast.makeText(context, "暂无号码", Toast.LENGTH_SHORT).show();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if(model!=null){
			// Both comparisons always run. A null node type would throw here.
			if(model.getCmmNodeType().equals("U")|model.getCmmNodeType().equals("0")){
				vHolder .tvActName.setText(model.getCractName());
				vHolder.img_SS.setVisibility(View.GONE);
				vHolder .img_xx.setVisibility(View.VISIBLE);
				vHolder .tv_job.setVisibility(View.VISIBLE);
				// The mobile button is hidden for null, empty or the literal text "null", so its
				// click handler only sees usable numbers.
				if(model.getCractMobile()!=null){
					if(model.getCractMobile().equals("")|model.getCractMobile().equals("null")){
						vHolder .img_sj.setVisibility(View.GONE);
					}else{
						vHolder .img_sj.setVisibility(View.VISIBLE);
					}
				}else{
					vHolder .img_sj.setVisibility(View.GONE);
				}
				if(model.getCractVirtualNum()!=null){
					if(model.getCractVirtualNum().equals("")|model.getCractVirtualNum().equals("null")){
						vHolder .img_dh.setVisibility(View.GONE);
					}else{
						vHolder .img_dh.setVisibility(View.VISIBLE);
					}
				}else{
					vHolder .img_dh.setVisibility(View.GONE);
				}
				// The job line shows the full name, or the placeholder string when it is null,
				// empty or "null".
				if(model.getCractFullName()!=null){
					if(model.getCractFullName().equals("null")|model.getCractFullName().equals("")){
						vHolder .tv_job.setText(context.getString(R.string.tszwzw));
					}else{
						vHolder .tv_job.setText(model.getCractFullName());
					}
				}else{
					vHolder .tv_job.setText(context.getString(R.string.tszwzw));
				}
			}else{
				// Organisation rows hide every action button and the job line, and show the
				// indicator image.
				vHolder .tvActName.setText(model.getCrorgFullName());
				vHolder. img_SS.setVisibility(View.VISIBLE);
				vHolder .tv_job.setVisibility(View.GONE);
				vHolder .img_dh.setVisibility(View.GONE);
				vHolder .img_sj.setVisibility(View.GONE);
				vHolder .img_xx.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	/**
	 * Views of one row. getView creates a new instance on every bind and stores it in the row's
	 * tag.
	 */
	public class ViewHolder {
		public TextView tvActName;
		public TextView tv_job;
		public ImageButton img_sj;
		public ImageButton img_xx;
		public ImageButton img_dh;
		public ImageView img_SS;
	}

}
