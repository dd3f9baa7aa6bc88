/*
 * Backs out of a department search when the search box holds text. It pops the top entry of the
 * static mapT breadcrumb map and restores title, search name and parent uuid from the new top
 * entry. It then reloads page zero for that parent through MActivity and sets the head bar title.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.view.View;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.mainfun.msg.activity.MActivity;

class DepartBackClickListener implements View.OnClickListener{
	final TCDepartFragment fragment;		
	DepartBackClickListener(TCDepartFragment fragment){
				this.fragment=fragment;
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(TCDepartFragment.search.getText().toString()!=null&&!TCDepartFragment.search.getText().toString().equals("")){
			fragment.isSeaChange=false;
			fragment.isDitTimes = false;
			fragment.isAddMore = false;
			TCDepartFragment.search.setText("");
            TCDepartFragment.mapT.remove(TCDepartFragment.mapT.size()-1);
            if(TCDepartFragment.mapT.size()>0){
            	// Entries read "parentUuid,searchName,titleName" as DepartSearchWatcher writes
            	// them, so index 0 is the uuid, 1 the name, 2 the title; a comma inside any part
            	// shifts them.
            	TCDepartFragment.titleName = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size()-1).split(",")[2];
            	fragment.searchName = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size()-1).split(",")[1];
            	fragment.parentUuid = TCDepartFragment.mapT.get(TCDepartFragment.mapT.size()-1).split(",")[0];
            }else{
            	TCDepartFragment.titleName = fragment.getString(R.string.titleTXL);
            	fragment.searchName = "";
            }
			fragment.currentPage=0;
			((MActivity)fragment.getActivity()).getLocationData("",fragment.parentUuid,TCDepartFragment.uiHandler);
            MActivity.headBar.setTitle(TCDepartFragment.titleName);
            fragment.isSeaChange=true;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	
	

}
