/*
 * Drives live contact search from the search box. Each change stores the trimmed text in the
 * fragment's static str_search. Blank text reloads the current parent's children, while any other
 * text asks MActivity for a keyword search with no parent uuid. Replies go to the fragment's
 * shared uiHandler.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;

import com.lorvinia.mainfun.msg.activity.MActivity;

class ContactsSearchWatcher implements TextWatcher{
	private final TCContactsActFragment fragment;
	
	ContactsSearchWatcher(TCContactsActFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		TCContactsActFragment.str_search = s.toString().trim();
		System.out.println(s);
		// Whitespace-only input counts as empty here, and also resets the search flag and paging
		// start.
		if(s.toString().trim().isEmpty()){
			fragment.ser = false;
			fragment.pageStart=fragment.ppageStart;
			((MActivity)fragment.getActivity()).getLocationData("", fragment.parentUuid,TCContactsActFragment.uiHandler);
		}else{
			((MActivity)fragment.getActivity()).getLocationData(TCContactsActFragment.str_search,"",TCContactsActFragment.uiHandler);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
