/*
 * Handles a tap on a contacts row using that row's ActAndXiHUOrg. People open
 * PersonalInfoActivity, keyed by their uuid. Any other node is appended to the fragment's
 * mapPartenUuid path and reloaded through MActivity with its uuid as the new parent.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.modle.ActAndXiHUOrg;

class ContactsItemClickListener implements AdapterView.OnItemClickListener{
	final TCContactsActFragment fragment;
	ContactsItemClickListener(TCContactsActFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		ActAndXiHUOrg ao = fragment.adapter.getList().get(position);
		// The single | evaluates both comparisons, so a null node type throws before either branch
		// runs.
		if(ao.getCmmNodeType().equals("U") |ao.getCmmNodeType().equals("0")) {// 点击人
			Intent intent = new Intent();
			intent.setClass(fragment.getActivity(), PersonalInfoActivity.class);
			intent.putExtra("Uuid", ao.getUuid());
			fragment.startActivity(intent);
		}else{
			// Keys come from the map size plus one: an empty map gets "1", the next node "2", so
			// the drill path is numbered in order.
			fragment.mapPartenUuid.put(fragment.mapPartenUuid.size()+1+"",ao.getUuid());
			((MActivity)fragment.getActivity()).getLocationData("", ao.getUuid(),TCContactsActFragment.uiHandler);
		}	
		NBSEventTraceEngine.onItemClickExit();
	}

}
