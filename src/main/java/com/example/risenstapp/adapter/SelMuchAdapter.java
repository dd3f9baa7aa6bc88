/*
 * Lists OrgAndAct rows for a SelectMuchActivity and lets the user tick them, keeping the chosen
 * rows in the activity's static orgMapAct map. getView rebuilds each row and derives the row's
 * checked flag from whether orgMapAct holds its uuid or its cract code. It draws the check or
 * uncheck image and stores "2" (checked) or "1" (unchecked) as the chk_Select tag. The activity's
 * selectpart string picks one of the select helpers, which set visibility and title and attach a
 * click listener to the row's right area. Those listeners and select() read the tag to decide
 * between adding to and removing from the map.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ListUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class SelMuchAdapter extends BaseAdapter {
	 /**
	  * Holds the four views found in a row; getView builds a new holder for each call and stores
	  * it as the row's tag.
	  */
	 public class ViewHolder {
         public TextView tvTitle;
         public ImageView chk;
         public ImageView img;
         public RelativeLayout list_right;
         }
	 /**
	  * Rows read by getView and select(); while null, getCount reports 0 and the list stays empty.
	  */
	 List<OrgAndAct> list;
	 String strWjkUuId = "";

	 public List<OrgAndAct> getList() {
		return list;
	 }
	 LayoutInflater layoutInflater;
	 Context context;
	 SelectMuchActivity activity;
	 /**
	  * The context must be a SelectMuchActivity because it is cast here, and getView reads its
	  * selectpart and selecttype fields; any other Context throws ClassCastException.
	  */
	 public SelMuchAdapter(Context context) {
     layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     this.context=context;
     activity=(SelectMuchActivity)this.context;
	 }

	 /**
	  * Does not call notifyDataSetChanged, so the caller must refresh the list after replacing the
	  * rows.
	  */
	 public void setList(List<OrgAndAct> list) {
	     this.list= list;
		 }

	 public int getCount() {

	     return list == null ? 0 : list.size();
		 }

	 public Object getItem(int position) {
	 	return null;
		 }

	 public long getItemId(int position) {
	     return 0;
		 }

	 /**
	  * Inflates a fresh row on every call and ignores convertView, so no view state carries
	  * between rows; everything shown comes from the model and orgMapAct.
	  */
	 public View getView(final int position, View convertView, ViewGroup parent) {
	     final ViewHolder vHolder = new ViewHolder();
	     convertView = layoutInflater.inflate(R.layout.activity_select_single_item, null);
	     
         vHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_Title);
         vHolder.chk =  (ImageView)convertView.findViewById(R.id.chk_Select);
         vHolder.img =  (ImageView)convertView.findViewById(R.id.img);
         vHolder.list_right= (RelativeLayout) convertView.findViewById(R.id.list_right);
         convertView.setTag(vHolder);
         
         final OrgAndAct model=list.get(position);
         // A row counts as chosen if orgMapAct holds either its uuid or its cract code. For
         // example, with the map holding "u1", a model whose uuid is "u1" is flagged checked and
         // gets tag "2". When the map is empty, every row is unchecked.
         int num=SelectMuchActivity.orgMapAct.size();
           if (num>0) {
               if(SelectMuchActivity.orgMapAct.containsKey(model.getUuid())||SelectMuchActivity.orgMapAct.containsKey(model.getCractCode())){
	        	   if (!model.isIschecked()) {
	        		   model.setIschecked(true);
	           	}
	           }else{
		        model.setIschecked(false);
		        }
	           
		}else{
		       model.setIschecked(false);
		    }
		   

		  // The tag is the state that the click listeners and select() test: "2" means checked,
		  // "1" unchecked.
		  if (model.isIschecked()) {
			   vHolder.chk.setTag("2");
			   vHolder.chk.setBackgroundResource(R.drawable.check);

			}else {
			    vHolder.chk.setTag("1");
			    vHolder.chk.setBackgroundResource(R.drawable.uncheck);
			}
		 
		  if (model!=null) {
			  //只选择部门、只选择人员、只选择文件柜，其余情况两种都可以选择
			    if (activity.selectpart.equals("onlyUnit")) {
			    	// In onlyUnit mode, rows of node type "U" show neither image nor checkbox and
			    	// get no click listener; every other row goes to selectUnit.
			    	if (model.getCmmNodeType().equals("U")){
			    		vHolder.img.setVisibility(View.GONE);
						vHolder.chk.setVisibility(View.GONE);
						vHolder.tvTitle.setText(model.getCractName());
					}else {
						selectUnit(vHolder,model);
					}
				}else if(activity.selectpart.equals("onlyPerson")){
				 	selectPerson(vHolder,model);
				}else if(activity.selectpart.equals("onlyWjk")){
					selectWjk(vHolder,model);
				}else{
					// Any selectpart value other than the three named ones shows both kinds of row
					// through selectPersonAndUnit.
					selectPersonAndUnit(vHolder,model);
				}
			}
		  
		 return convertView;
		 }

	/**
	 * Rows not of type "U" show the image and short org name, hide the checkbox and get no
	 * listener. "U" rows show the checkbox and the cract name and get a toggle listener.
	 */
	private void selectPerson(ViewHolder vHolder, final OrgAndAct model) {
		if (!model.getCmmNodeType().equals("U")) {
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.chk.setVisibility(View.GONE);
			String departName = model.crorgShortName;
			vHolder.tvTitle.setText(departName);
		}else{
			vHolder.img.setVisibility(View.GONE);
			vHolder.chk.setVisibility(View.VISIBLE);	
			vHolder.tvTitle.setText(model.getCractName());
			View.OnClickListener selectPersonClickListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
					
				//判断是单选还是多选
				if (model.getCmmNodeType().equals("U")) {
					// The state is read from the tag, not from model.isIschecked(). v is
					// list_right, so chk_Select must sit inside it for findViewById to find it.
					if (v.findViewById(R.id.chk_Select).getTag().toString().equals("1")) {

						 //是否多选
						if (activity.selecttype.equals("check")) {
							model.getCractFullName();
							model.setIschecked(true);
							SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
		                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
		                    v.findViewById(R.id.chk_Select).setTag("2");
						}else {
							// In single mode, every model already in the map is unchecked and the
							// map is cleared before this one is added, so one entry remains. For
							// example, with A chosen, clicking B leaves the map as {B}. The redraw
							// requested here runs after the handler, when the map already holds
							// only this row.
							if (SelectMuchActivity.orgMapAct.size()>0) {
								for (OrgAndAct modle : SelectMuchActivity.orgMapAct.values()) {
									modle.setIschecked(false);
									notifyDataSetChanged();
								}
								SelectMuchActivity.orgMapAct.clear();
								model.setIschecked(true);
								SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
			                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
			                    v.findViewById(R.id.chk_Select).setTag("2");
				            }else{
				                model.setIschecked(true);
				                SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
	                            v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
	                            v.findViewById(R.id.chk_Select).setTag("2");
					        }
					   }
					}else {
						// The row may have been matched by its uuid or by its cract code key.
						SelectMuchActivity.orgMapAct.remove(model.getUuid());
						SelectMuchActivity.orgMapAct.remove(model.getCractCode());
						model.setIschecked(false);
						v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.uncheck);
						v.findViewById(R.id.chk_Select).setTag("1");
					}
				}
				NBSEventTraceEngine.onClickEventExit();
		        }
			
			
			};
			  // The listener goes on list_right rather than on chk, so a tap anywhere in the right
			  // area toggles the row.
			  vHolder.list_right.setOnClickListener(selectPersonClickListener);
		}
	}

	/**
	 * Shows the image and short org name and leaves chk at its layout visibility. Every row gets
	 * the same toggle logic as selectPerson, but with no node-type check. Unchecking removes only
	 * the uuid key.
	 */
	private void selectUnit(final ViewHolder vHolder, final OrgAndAct model) {
		vHolder.img.setVisibility(View.VISIBLE);
		String departName = model.crorgShortName;
		vHolder.tvTitle.setText(departName);
		
		//判断是单选还是多选
		View.OnClickListener selectUnitClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				
				if (v.findViewById(R.id.chk_Select).getTag().toString().equals("1")) {
				
				 //是否多选
				if (activity.selecttype.equals("check")) {
					SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
					model.setIschecked(true);
                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
                    v.findViewById(R.id.chk_Select).setTag("2");
				}else {
					if (SelectMuchActivity.orgMapAct.size()>0) {
						for (OrgAndAct modle : SelectMuchActivity.orgMapAct.values()) {
							modle.setIschecked(false);
							notifyDataSetChanged();
						}
						SelectMuchActivity.orgMapAct.clear();
						model.setIschecked(true);
						SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
	                    v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
	                    v.findViewById(R.id.chk_Select).setTag("2");
		            }else{
		                model.setIschecked(true);
		                SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
                        v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
                        v.findViewById(R.id.chk_Select).setTag("2");
				        }
				   }
				}else {
					model.setIschecked(false);
					SelectMuchActivity.orgMapAct.remove(model.getUuid());
					v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.uncheck);
					v.findViewById(R.id.chk_Select).setTag("1");
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		
		
		};
		
		 vHolder.list_right.setOnClickListener(selectUnitClickListener);
		
	}

	/**
	 * "U" rows show the checkbox and the cract name; other rows show the image and the full org
	 * name, with chk left at its layout visibility. Every row gets the toggle listener. Unchecking
	 * removes both the uuid and the cract code keys, matching the two keys getView tests.
	 */
	private void selectPersonAndUnit(final ViewHolder vHolder, final OrgAndAct model) {
		if (model.getCmmNodeType().equals("U")) {
			vHolder.img.setVisibility(View.GONE);
			vHolder.chk.setVisibility(View.VISIBLE);	
			String departName = model.getCractName();
			vHolder.tvTitle.setText(departName);
		 }else{
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.tvTitle.setText(model.getCrorgFullName());
		}

		//判断是单选还是多选
		View.OnClickListener selectUnitClickListener=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);

				if (v.findViewById(R.id.chk_Select).getTag().toString().equals("1")) {

					//是否多选
					if (activity.selecttype.equals("check")) {
						SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
						model.setIschecked(true);
						v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
						v.findViewById(R.id.chk_Select).setTag("2");
					}else {
						if (SelectMuchActivity.orgMapAct.size()>0) {
							for (OrgAndAct modle : SelectMuchActivity.orgMapAct.values()) {
								modle.setIschecked(false);
								notifyDataSetChanged();
							}
							SelectMuchActivity.orgMapAct.clear();
							model.setIschecked(true);
							SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
							v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						}else{
							model.setIschecked(true);
							SelectMuchActivity.orgMapAct.put(model.getUuid(),model);
							v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
							v.findViewById(R.id.chk_Select).setTag("2");
						}
					}
				}else {
					model.setIschecked(false);
					SelectMuchActivity.orgMapAct.remove(model.getUuid());
					SelectMuchActivity.orgMapAct.remove(model.getCractCode());
					v.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.uncheck);
					v.findViewById(R.id.chk_Select).setTag("1");
				}
				NBSEventTraceEngine.onClickEventExit();
			}


		};

		vHolder.list_right.setOnClickListener(selectUnitClickListener);

	}

	/**
	 * 文件柜显示文件柜部室的名称
	 * @param vHolder
	 * @param model
	 */
	private void selectWjk(ViewHolder vHolder, OrgAndAct model) {
		// Hides both the checkbox and the image and attaches no listener, so rows in this mode
		// cannot be toggled from the row itself.
		vHolder.chk.setVisibility(View.GONE);
		vHolder.img.setVisibility(View.GONE);
		String cractFullName = "";
		if (model.getCmmNodeType().equals("U")) {
			// For "U" rows, shows the second '-'-separated segment when the name has one: "A-B-C"
			// splits to [A, B, C] and shows "B", while "AB" shows "AB" unchanged.
			cractFullName = model.getCractFullName().split("-").length > 1 ?
					model.getCractFullName().split("-")[1] : model.getCractFullName();
			vHolder.tvTitle.setText(cractFullName );
		}else{
			vHolder.tvTitle.setText(model.getCractFullName() );
		}
	}
	
	 
	 /**
	  * Toggles the row at this position of the list; parent is the list, whose shown rows start
	  * at its first visible position, after its header rows.
	  */
	 public void select(int position,ViewGroup parent) {
	       ListView lv = (ListView) parent;
	       // getChildAt counts only rows on screen, so the adapter position is shifted by the
	       // header rows and the first visible position. With 1 header and first visible position
	       // 3, position 5 gives child 3. The row must be on screen, because getChildAt returns
	       // null otherwise.
	       View row = lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	       // In onlyUnit mode any row toggles by its uuid. Otherwise only "U" rows toggle, and
	       // unchecking also drops the cract code key.
	       if (((SelectMuchActivity) context).selectpart.equals("onlyUnit")) {
			   if (row.findViewById(R.id.chk_Select).getTag().toString().equals("1")) {
				   SelectMuchActivity.orgMapAct.put(list.get(position).getUuid(),list.get(position));
				   row.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
		          }else {
					SelectMuchActivity.orgMapAct.remove(list.get(position).getUuid());
		            row.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.uncheck);
				  }
			}else {
				// This branch sets only the map and the image, not the tag or the model flag;
				// those are refreshed from orgMapAct the next time getView builds the row.
				if (list.get(position).getCmmNodeType().equals("U")){
					   if (row.findViewById(R.id.chk_Select).getTag().toString().equals("1")) {
						   SelectMuchActivity.orgMapAct.put(list.get(position).getUuid(),list.get(position));
						   row.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.check);
			              }else {
							SelectMuchActivity.orgMapAct.remove(list.get(position).getUuid());
							SelectMuchActivity.orgMapAct.remove(list.get(position).getCractCode());
			                row.findViewById(R.id.chk_Select).setBackgroundResource(R.drawable.uncheck);
						  }
				  }
		
			}

		 }





	public ListUtil getListUtil() {
		return listUtil;
	}

	public void setListUtil(ListUtil listUtil) {
		this.listUtil = listUtil;
	}
	private  ListUtil listUtil;
}
