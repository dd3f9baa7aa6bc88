/*
 * Runs a department search as the user types. Non-blank text replaces the top entry of the static
 * mapT breadcrumb map with the current parent uuid, raw search text and title. It then asks
 * MActivity for a keyword search on the trimmed text with no parent uuid.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;

import com.lorvinia.mainfun.msg.activity.MActivity;

class DepartSearchWatcher implements TextWatcher {
	private final TCDepartFragment fragment;

	DepartSearchWatcher(TCDepartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.toString().trim().equals("")){
			
		}else{
			fragment.searchName = TCDepartFragment.search.getText().toString();
			// Removing key size-1 and then putting at the new size rewrites the same key: with two
			// entries, key 1 is dropped and written again as key 1.
			TCDepartFragment.mapT.remove(TCDepartFragment.mapT.size()-1);
			if(!fragment.searchName.equals("")){
				TCDepartFragment.mapT.put(TCDepartFragment.mapT.size(), fragment.parentUuid+","+fragment.searchName+","+TCDepartFragment.titleName);
			}
			((MActivity)fragment.getActivity()).getLocationData(s.toString().trim(),"",TCDepartFragment.uiHandler);
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	

}
