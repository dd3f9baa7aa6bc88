/*
 * Clears the contacts search and returns the list to the current parent node. It empties the
 * shared static search box and resets the fragment's search flag and paging start. It then
 * requests fresh data through the hosting MActivity and re-enables pull-to-load only while the
 * fragment's isLoadMore is true.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.mainfun.msg.activity.MActivity;

class ContactsClearClickListener implements View.OnClickListener {
	final TCContactsActFragment fragment;
			ContactsClearClickListener(TCContactsActFragment fragment) {
				this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		TCContactsActFragment.search.setText("");
		fragment.ser = false;
		fragment.pageStart=fragment.ppageStart;
		((MActivity)fragment.getActivity()).getLocationData("", fragment.parentUuid,TCContactsActFragment.uiHandler);
		if (fragment.isLoadMore) {
			fragment.lvContacts.setPullLoadEnable(true);
		} else {
			fragment.lvContacts.setPullLoadEnable(false);
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
