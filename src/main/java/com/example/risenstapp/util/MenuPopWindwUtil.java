/*
 * Shows list popups over an activity. One is a top-right action menu built from menu items; the
 * others list selected people or organisations, with a delete icon on each row. Each show method
 * inflates the pop_menu layout, sizes a PopupWindow by item count, stores its ListView in the
 * shared listView field and only then calls the matching setAdapter overload, so setAdapter must
 * not run before a show call. Deleting a row removes its entry from a static selection map on
 * SelectMuchActivity or SelectActivity, refreshes the list and calls the ChangeData callback,
 * which must be registered with setChangeData first.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.model.OrgAndAct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MenuPopWindwUtil {
	ActionUtil actionUtil;
	/**
	 * The activity this helper was made for; its popups and rows inflate and show on it.
	 */
	public Activity mContext;
	/**
	 * Rows of the action menu, set by setAdapter and read by Adapter.
	 */
	List<HeadMenusModel.TopRightMenu.Items> topRightMenu;
    /**
     * Rows shown by both selection adapters; delete clicks remove from this list directly.
     */
    List<OrgAndAct> topSelectPop;
	/**
	 * Replaced by every show call, so setAdapter always binds to the most recently shown popup.
	 */
	ListView listView;
	ChangeData changeData;
	SelMuchAdapter adapter;
	SelectAdapter adapter2;
	/**
	 * Only show2 assigns this; SelectPeopleAdapter2 dismisses it when the selection map empties.
	 */
	private PopupWindow popw2;
	public MenuPopWindwUtil(Activity mContext) {
		this.mContext=mContext;
		actionUtil=ActionUtil.newInstance(mContext);
	}
	public void setAdapter(List<HeadMenusModel.TopRightMenu.Items> topRightMenu){
		this.topRightMenu=topRightMenu;
		listView.setAdapter(new Adapter());
	}
	/**
	 * The adapter argument picks this overload and is kept in a field; rows come from
	 * topSelectPop.
	 */
	public void setAdapter(List<OrgAndAct> topSelectPop,SelMuchAdapter adapter){
		this.adapter=adapter;
		this.topSelectPop=topSelectPop;
		listView.setAdapter(new SelectPeopleAdapter());
	}
	/**
	 * Same as the overload above, but binds SelectPeopleAdapter2, whose delete logic reads
	 * SelectActivity instead.
	 */
	public void setAdapter(List<OrgAndAct> topSelectPop,SelectAdapter adapter){
		this.adapter2=adapter;
		this.topSelectPop=topSelectPop;
		listView.setAdapter(new SelectPeopleAdapter2());
	}
	/**
	 * Shows one caption per menu item; getItem returns null and ids are 0, so click handlers index
	 * the item list themselves.
	 */
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topRightMenu==null?0:topRightMenu.size();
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
			// A row is inflated only when no recycled view is offered.
			if(convertView==null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_popmenu_item, null);
			TextView tvItem=(TextView)ViewHolder.get(convertView, R.id.tvItem);
			tvItem.setText(topRightMenu.get(position).caption);
			return convertView;
		}		
	}
	public void setChangeData(ChangeData changeData){
		this.changeData=changeData;
	}
	class SelectPeopleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topSelectPop==null?0:topSelectPop.size();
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
			if(convertView==null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.submitthe_candidates_list_item, null);
			TextView tv_ActOrg=(TextView)ViewHolder.get(convertView, R.id.tv_ActOrg);
			ImageView iv_delete=(ImageView)ViewHolder.get(convertView, R.id.iv_delete);
			tv_ActOrg.setText(topSelectPop.get(position).getCractName());
			iv_delete.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The map entry is looked up by uuid before the row is removed, since
					// get(position) must read the row while it is still at that index.
					SelectMuchActivity.orgMapAct.remove(topSelectPop.get(position).getUuid());
					topSelectPop.remove(position);
					notifyDataSetChanged();
					// Runs after the list refresh; changeData has to be set through setChangeData
					// before any delete click.
					changeData.ChangeData();
				}
			});
			return convertView;
		}
		
	}
	class SelectPeopleAdapter2 extends BaseAdapter{

		@Override
		public int getCount() {
			return topSelectPop==null?0:topSelectPop.size();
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
			if(convertView==null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.submitthe_candidates_list_item, null);
			TextView tv_ActOrg=(TextView)ViewHolder.get(convertView, R.id.tv_ActOrg);
			ImageView iv_delete=(ImageView)ViewHolder.get(convertView, R.id.iv_delete);
			tv_ActOrg.setText(topSelectPop.get(position).getCractName());
			iv_delete.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// The map key depends on addressSelect: "1" removes by cractCode, "2" by
					// cractUuid; with any other value nothing leaves the map, but the row is still
					// removed.
					if(SelectActivity.addressSelect.equals("1")){
						SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractCode);
					}else if(SelectActivity.addressSelect.equals("2")){
						SelectActivity.orgMapAct.remove(topSelectPop.get(position).cractUuid);
					}
					topSelectPop.remove(position);
					notifyDataSetChanged();
					changeData.ChangeData();
					// Closes the popup once no selections remain; popw2 exists only when show2
					// built this list.
					if(SelectActivity.orgMapAct.size()==0){
						popw2.dismiss();
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * When list is null, nothing is shown and no listener is set.
	 */
	public void show(final List<HeadMenusModel.TopRightMenu.Items> list,final String onclickItemId) {
		// 实例化一个管理工具
		WindowsManagerUtil windowsManagerUtil=new WindowsManagerUtil(mContext);
		// 引入窗口配置文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
		if(list!=null){
			// The window is 300 px wide and dip2px(41) tall per item, e.g. 3 items make it 3 ×
			// dip2px(41) tall; an empty list gives height 0.
			int size=list.size();
		// 创建弹出窗口
		final PopupWindow popw = new PopupWindow(view, 300,
				windowsManagerUtil.dip2px(41)*size, true);
		// 选择背景图片
		popw.setBackgroundDrawable(new BitmapDrawable());
		// 设置外部是否可以点击
		popw.setFocusable(true);
		// With the background drawable set just above, these let a tap outside the popup dismiss
		// it.
		popw.setOutsideTouchable(true);
		// 引入控件
		listView=(ListView) view.findViewById(R.id.lvMenu);
		// 获取状态高度
		int height = windowsManagerUtil.getWindowsHeight()- windowsManagerUtil.getAppclitionHeight(mContext)
				- windowsManagerUtil.dip2px(50) / 2;
		// The y offset is window height minus application height minus half of dip2px(50); only
		// that last term is halved, because / binds tighter than -.
		popw.showAtLocation(mContext.getWindow().getDecorView(),
				Gravity.TOP | Gravity.RIGHT, 0, height);
		// listView was assigned a few lines above, which setAdapter relies on.
		setAdapter(list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Actions whose onClick string contains "openRSView" go to getConfigInfo; all
				// others go to setOnclick with the same item id.
				if(list.get(position).onClick.contains("openRSView")){
					actionUtil.getConfigInfo(list.get(position).onClick,onclickItemId);
				}else{
					actionUtil.setOnclick(list.get(position).onClick,onclickItemId,null,"","");
				}
				// The popup closes after either branch.
				popw.dismiss();
			}
		});

			
		}
		
		
	}
	/**
	 * A null map shows nothing. The map's values are copied into a new list in insertion order, so
	 * a delete removes the row from that copy, while SelectPeopleAdapter removes the entry from
	 * SelectMuchActivity.orgMapAct by uuid.
	 */
	public void show(final LinkedHashMap<String,OrgAndAct> listMap,SelMuchAdapter adapter) {
		// 实例化一个管理工具
		WindowsManagerUtil windowsManagerUtil=new WindowsManagerUtil(mContext);
		// 引入窗口配置文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
		if(listMap!=null){
			// Each row gets dip2px(45) of height, so the window grows with the number of entries.
			int size=listMap.size();
			// 获取状态高度
			int height = windowsManagerUtil.getWindowsHeight()- windowsManagerUtil.getAppclitionHeight(mContext)
					- windowsManagerUtil.dip2px(50) / 2;
			// 创建弹出窗口
			final PopupWindow popw = new PopupWindow(view, 300,
					windowsManagerUtil.dip2px(45)*size, true);
			// 选择背景图片
			popw.setBackgroundDrawable(new BitmapDrawable());
			// 设置外部是否可以点击
			popw.setFocusable(true);
			popw.setOutsideTouchable(true);
			// 引入控件
			listView=(ListView) view.findViewById(R.id.lvMenu);
			popw.showAtLocation(mContext.getWindow().getDecorView(),
					Gravity.TOP | Gravity.RIGHT, -5, height);
			List<OrgAndAct> list=new ArrayList<OrgAndAct>();
			for(OrgAndAct values :listMap.values()){
				list.add(values);
			}
			setAdapter(list,adapter);
		}
		
		
	}
	/**
	 * Like the map-based show, but keeps the window in popw2 so the delete handler can close it,
	 * and binds SelectPeopleAdapter2.
	 */
	public void show2(final LinkedHashMap<String,OrgAndAct> listMap,SelectAdapter adapter,View anchor) {
		// 实例化一个管理工具
		WindowsManagerUtil windowsManagerUtil=new WindowsManagerUtil(mContext);
		// 引入窗口配置文件
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
		if(listMap!=null){
			int size=listMap.size();
			// 创建弹出窗口
			popw2 = new PopupWindow(view, 300,
					windowsManagerUtil.dip2px(45)*size, true);
			// 选择背景图片
			popw2.setBackgroundDrawable(new BitmapDrawable());
			// 设置外部是否可以点击
			popw2.setFocusable(true);
			popw2.setOutsideTouchable(true);
			// 引入控件
			listView=(ListView) view.findViewById(R.id.lvMenu);
			// 获取状态高度
			int height = windowsManagerUtil.getWindowsHeight()- windowsManagerUtil.getAppclitionHeight(mContext)
					- windowsManagerUtil.dip2px(50) / 2;
			// Placed as a dropdown under anchor rather than at the computed height.
			popw2.showAsDropDown(anchor);
			List<OrgAndAct> list=new ArrayList<OrgAndAct>();
			for(OrgAndAct values :listMap.values()){
				list.add(values);
			}
			setAdapter(list,adapter);
		}
		
		
	}
	/**
	 * Invoked after each row deletion, once the list has been refreshed.
	 */
	public interface ChangeData{
		public void ChangeData();
	}

}
