/*
 * Shows a tab list screen by placing a TabListFragment, built from the "model" JSON extra and a
 * true flag, into the llContent container of layout_tablist.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FromListDataAdapter;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromListData;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.FileSearchView;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;

public class FromListActivity extends BaseActivity{
	ActionUtil actionUtil;
	LinearLayout llContent;
	HeadBar headBar;
	
	WindowsManagerUtil wmUtil;
	
	TextView tvTs;
	
	
	ConfigModel model;
	
	//数据处理
	FromListData fromListData;
	
	XListView xListView;
	FromListDataAdapter adapter;
	
	FileSearchView fileSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tablist);
		// The fragment replaces whatever llContent holds, so the screen's content comes entirely
		// from it.
		getSupportFragmentManager().beginTransaction().replace(R.id.llContent, TabListFragment.newInstance(getIntent().getStringExtra("model"), true)).commit();
	}
	
	/**
	 * Paging defaults to the range 1 to 20, and the search fields start empty.
	 */
	int pagestart = 1;
	int pageend = 20;
	
	String searchType = "";
	String searchUrl = "";
	String searchWhere = "";
	
}
