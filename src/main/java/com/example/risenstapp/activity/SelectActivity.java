/*
 * A selection screen that browses a tree of organisation or act entries from the phonebook
 * endpoint 150 rows at a time and returns the chosen entries to its caller. Browse levels and
 * search levels are kept as two ordered stacks keyed by parent uuid: requests push a level, and
 * the back header button pops one, or returns the selection once only the top browse level is
 * left. The chosen entries live in the static orgMapAct, which is seeded from the actAndOrgInfo
 * extra in init and is handed to the popup menu. The menu calls ChangeData back. Selections go out
 * either as an activity result or as an ordered broadcast, depending on whether an inputTag extra
 * was given.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelectAdapter;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *选人界面
 *
 */
public class SelectActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, MenuPopWindwUtil.ChangeData, AdapterView.OnItemClickListener {
	/**
	 * Stack of browse levels: each key is the parentUuid that was requested, and each value is
	 * that level's list. Insertion order is depth, so the last entry is the level on screen.
	 */
	private LinkedHashMap<String, List<OrgAndAct>> allData;
	/**
	 * Stack of search levels, laid out like allData. While it is non-empty the screen is in search
	 * mode, and its size decides how back and load-more behave.
	 */
	private LinkedHashMap<String, List<OrgAndAct>> allSearchData;
	private Intent sendIntent;

	/**
	 * Index of the last page requested. Each page is 150 rows, so page 2 asks for page.start=300.
	 */
	private int currentPage = 0;
	/**
	 * Parent uuid of the level on screen, sent as parentUuid and used as the key when a first page
	 * is stored.
	 */
	private String currentUUID;
	
		private XListView lvContacts;	//機構列表
		private List<OrgAndAct> listData;
		public HeadBar headBar;
		/**
		 * Static, so a launch without this extra keeps the previous launch's value. "1" works on
		 * cractCode/cractName and "2" on uuid/crorgFullName.
		 */
		public static String addressSelect;
		private Button btn_complete;
		private Button btn_search;
		private EditText searched;
		private ImageView iv_delete;
		private SelectAdapter adapter;
		public static String addressBook;
		public static String addressTop;
		private String actAndOrgInfo;
		public static String addressUnique;
		/**
		 * Current selection, in insertion order. The key is cractCode in mode "1" and for "$"
		 * input, and uuid for mode "2" "&&&" input. It is rebuilt empty in each init.
		 */
		public static LinkedHashMap<String, OrgAndAct> orgMapAct;
		private MenuPopWindwUtil menu;
		/**
		 * When non-null, results go out by broadcast carrying this tag instead of through the
		 * plain setResult(1) path.
		 */
		private String inputTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organ);
		
		// The address fields are only overwritten when the extra is present.
		if (getIntent().getStringExtra("addressBook") != null) {
			addressBook = getIntent().getStringExtra("addressBook");
		}
		if (getIntent().getStringExtra("addressSelect") != null) {
			addressSelect = getIntent().getStringExtra("addressSelect");
		}
		if (getIntent().getStringExtra("addressTop") != null) {
			addressTop = getIntent().getStringExtra("addressTop");
		}
		if (getIntent().getStringExtra("addressUnique") != null) {
			addressUnique = getIntent().getStringExtra("addressUnique");
		}
		if (getIntent().getStringExtra("inputTag") != null) {
			inputTag = getIntent().getStringExtra("inputTag");
		}
		
		if(getIntent().getStringExtra("actAndOrgInfo")!=null){
			actAndOrgInfo = getIntent().getStringExtra("actAndOrgInfo");
		}
		
		init();
		// Set after init, so the first request lists the children of addressTop. Its page-0
		// response becomes the single allData entry that marks the top level.
		currentUUID =addressTop;
		getdata(currentPage);
	}

	private void init() {
		headBar = (HeadBar)findViewById(R.id.HeadBra);
		headBar.setTitle("提交选人");
		headBar.setHeadBarOnclick(this);
		headBar.setBackIsHide(false);
	
		
		lvContacts = (XListView) findViewById(R.id.lv_Org);
		lvContacts.setXListViewListener(this);
		lvContacts.setOnItemClickListener(this);
		lvContacts.setPullLoadEnable(true);
		searched = (EditText) findViewById(R.id.searched);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		btn_complete = (Button) findViewById(R.id.btn_selected);
		btn_complete.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btnClear);
		btn_search.setOnClickListener(this);


		listData = new ArrayList<OrgAndAct>();
		orgMapAct = new LinkedHashMap<String, OrgAndAct>();
		allSearchData = new LinkedHashMap<String, List<OrgAndAct>>();
		allData = new LinkedHashMap<String, List<OrgAndAct>>();
		adapter = new SelectAdapter(this, listData);
		lvContacts.setAdapter(adapter);
		// addressSelect must be set by now, either by this intent or by an earlier launch, because
		// equals is called on it.
		if(addressSelect.equals("1")){
			// The "&&&" format is names before the marker and codes after it. For example
			// "A；B&&&a1@b1" yields a1→A and b1→B. Each name needs a code at the same index.
			if(actAndOrgInfo!=null&&!actAndOrgInfo.equals("")&&actAndOrgInfo.contains("&&&")){
				String name = actAndOrgInfo.split("&&&")[0];
				String shartName = actAndOrgInfo.split("&&&")[1];
				String [] names;
				String []shartNames ;
				
				if (name.contains(",")) {
					names = name.split(",");
					shartNames = shartName.split(",");
				} else {
					// A full-width "；" between names and "@" between codes is the same format that
					// onClick writes, so a returned value can be fed back in unchanged.
					names = name.split("；");
					shartNames = shartName.split("@");
				}
				
				for (int i = 0; i < names.length; i++) {
					OrgAndAct model = new OrgAndAct();
					model.setCractCode(shartNames[i]);
					model.setCractName(names[i]);
					orgMapAct.put(shartNames[i], model);
				}
			}else if(actAndOrgInfo!=null&&!actAndOrgInfo.equals("") && actAndOrgInfo.contains("$")){
				// "$" is a regex metacharacter, so it is escaped. This form carries codes only,
				// and no names.
				String [] shartNames = actAndOrgInfo.split("\\$");
				 for (int i = 0; i <shartNames.length ; i++) {
						OrgAndAct model = new OrgAndAct();
						model.setCractCode(shartNames[i]);
						orgMapAct.put(shartNames[i], model);
				 }
			}
		}else if(addressSelect.equals("2")){
			if(actAndOrgInfo!=null&&!actAndOrgInfo.equals("")&&actAndOrgInfo.contains("&&&")){
				String name = actAndOrgInfo.split("&&&")[0];
				String uuid = actAndOrgInfo.split("&&&")[1];
				String [] names;
				String [] uuids ;
				if (name.contains(",")) {
					names = name.split(",");
					uuids = uuid.split(",");
				} else {
					names = name.split("；");
					uuids = uuid.split("@");
				}
				for (int i = 0; i < names.length; i++) {
					OrgAndAct model = new OrgAndAct();
					model.setUuid(uuids[i]);
					model.setCrorgFullName(names[i]);
					orgMapAct.put(uuids[i], model);
				}
			}else if(actAndOrgInfo!=null&&!actAndOrgInfo.equals("") && actAndOrgInfo.contains("$")){
				String [] shartNames = actAndOrgInfo.split("\\$");
				for (int i = 0; i <shartNames.length ; i++) {
					OrgAndAct model = new OrgAndAct();
					model.setCractCode(shartNames[i]);
					orgMapAct.put(shartNames[i], model);
			}
				
		}
		}
		// A non-empty preselection shows the "已选" header button, which opens the selection menu
		// through ivRight.
		if(orgMapAct.size()>0){
			headBar.setRightIsHide(false);
			headBar.setTvRightText("已选");
			headBar.setRightTextColor(getResources().getColor(R.color.txtheadcolor));
			
		}
		menu = new MenuPopWindwUtil(this);
		menu.setChangeData(this);
	}
	private void searchGetData(final String searchUrl){
		new StringRequestUtil(this, searchUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// StringRequestUtil keeps its progress dialog in a static field, and it is closed
				// before the response is handled.
				if (null != StringRequestUtil.dialog) {
					StringRequestUtil.dialog.dismiss();
				}
				try {
					List<OrgAndAct> rows = new Gson().fromJson(response, new TypeToken<List<OrgAndAct>>() {}.getType());
					// On page 0 the parsed list becomes listData and is also stored in the stack.
					// Later pages are appended with addAll to that same list object, so the stored
					// level keeps every loaded page.
					if (currentPage > 0) listData.addAll(rows); else listData = rows;
					adapter.setList(listData);
					// A first search page is pushed under currentUUID. A search started from a
					// browse level therefore makes allSearchData hold one entry, and a new search
					// made while already searching adds another.
					if (currentPage == 0) {
						allSearchData.put(currentUUID, listData);
					}

					// A short page means the server has no more rows. For example, 150 rows leaves
					// load-more on, while 40 rows turns it off.
					if (rows.size() < 150) {
						lvContacts.setPullLoadEnable(false);
					} else {
						lvContacts.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					// A response that is not a row list is read as a JSON object with an
					// "actionErrors" message. If it has no such field, the stack trace is only
					// printed. Pressing OK also clears the search text.
					try {
						AlertDialog alertDialog = new AlertDialog.Builder(SelectActivity.this).create();
						alertDialog.setTitle("提示");
						alertDialog.setMessage(new JSONObject(response).getString("actionErrors"));
						alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								searched.setText("");
							}
						});
						alertDialog.show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}, "正在加载,请稍候...");
	}

	private void getdata(int page) {
		String orgUrl = Api.PHONEBOOK;
		if (Api.CONFIGCODE == 10002) {
			orgUrl += MyApplication.getUuid();
		}
		// Adds "&" unless the base URL already ends with "?", so the parameters join the query
		// correctly.
		orgUrl += orgUrl.substring(orgUrl.length() - 1, orgUrl.length()).equals("?") ? "" : "&";

		// Page 1 under parent X gives parentUuid=X&page.start=150&page.limit=150.
		orgUrl += "parentUuid=" + currentUUID + "&page.start=" + page * 150 + "&page.limit=150";

		new StringRequestUtil(this, orgUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (null != StringRequestUtil.dialog) {
					StringRequestUtil.dialog.dismiss();
				}
				try{
					List<OrgAndAct> rows = new Gson().fromJson(response, new TypeToken<List<OrgAndAct>>(){}.getType());
					if (currentPage > 0) listData.addAll(rows); else listData = rows;
					adapter.setList(listData);
					if (currentPage == 0) {
						// A drill-down made while searching is pushed onto the search stack, so
						// back unwinds it there rather than in allData.
						if(allSearchData.size()>0){
							allSearchData.put(currentUUID,listData);
						}else{
							allData.put(currentUUID, listData);
						}
					}

					if (rows.size() < 150) {
						lvContacts.setPullLoadEnable(false);
					} else {
						lvContacts.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					try {
						AlertDialog alertDialog = new AlertDialog.Builder(SelectActivity.this).create();
						alertDialog.setTitle("提示");
						alertDialog.setMessage(new JSONObject(response).getString("actionErrors"));
						alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								searched.setText("");
							}
						});
						alertDialog.show();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}, "正在加载,请稍候...");
	}

	@Override
	public void ChangeData() {
		// Called by the menu after it changes the selection. It redraws the rows and hides the
		// header button once nothing is selected.
		adapter.notifyDataSetChanged();
		if (orgMapAct.size()>0) {
			headBar.setRightIsHide(false);
		} else {
			headBar.setRightIsHide(true);
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The next page follows the full pages the list on screen holds, so the request asks for
		// the next offset of that list. The same counter serves both search and browse; a level
		// opened from the search results pages as a level.
		currentPage = listData.size() / 150;
		// With exactly one search level, the next page repeats the text query. Deeper search
		// levels fall through to getdata with currentUUID as parent.
		if(allSearchData.size()==1){
			String searchUrl = Api.PHONEBOOK;
			
			if (Api.CONFIGCODE == 10002) {
				searchUrl += MyApplication.getUuid();
		}
			searchUrl += searchUrl.substring(searchUrl.length() - 1, searchUrl.length()).equals("?") ? "" : "&";

			// Search is sent with an empty parentUuid and the field text, URL-encoded.
			searchUrl += "parentUuid=" +"&text="+Uri.encode(searched.getText().toString()) + "&page.start=" + currentPage * 150 + "&page.limit=150";
			searchGetData(searchUrl);
		}else{
			getdata(currentPage);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvBack) {
			
			// This test runs before the search cases, so at the top browse level back returns the
			// selection even while search results are shown. The broadcast is sent even when
			// inputTag is null.
			if(allData.size()==1){
				String name ="";
				String uuid = "";
				if(addressSelect.equals("1")){
				// Entries are joined in insertion order. For example, two picks give
				// "A；B&&&a1@b1", and no picks give "&&&".
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if (uuid.equals("")) {
						uuid += entry.getValue().getCractCode();
					} else {
						uuid += "@" + entry.getValue().getCractCode();
					}
					if (name.equals("")) {
						name += entry.getValue().getCractName();
					} else {
						name += "；" + entry.getValue().getCractName();
					}
				}
			}else if(addressSelect.equals("2")){
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if (uuid.equals("")) {
						uuid += entry.getKey();
					} else {
						uuid += "@" + entry.getKey();
					}
					if (name.equals("")) {
						name += entry.getValue().getCrorgFullName();
					} else {
						name += "；" + entry.getValue().getCrorgFullName();
					}
				}
				
			}
			String info = name + "&&&" + uuid;
			
			// The ordered broadcast is limited to this app's package. The same intent is also set
			// as the result with code 666.
			sendIntent = new Intent();
			sendIntent.setAction("com.jsr");
			sendIntent.setPackage(getPackageName());
			sendIntent.putExtra("data", info);
			sendIntent.putExtra("inputTag", inputTag);
			sendOrderedBroadcast(sendIntent,null);
			setResult(666,sendIntent);
			finish();
			
			}else if(allSearchData.size()>1){
				// Pops the last search level: the second-to-last key becomes current, and the last
				// key is removed when the loop reaches it.
				int i = 0;
				for(String brotherUuid : allSearchData.keySet()){
					++i;
					if(i == allSearchData.size()-1){
						currentUUID = brotherUuid;
						listData = allSearchData.get(brotherUuid);
						adapter.setList(listData);
						// Load-more stays on only when the list holds whole pages. For example,
						// 300 rows is true, while 190 rows or none is false.
						lvContacts.setPullLoadEnable(!listData.isEmpty() && listData.size() % 150 == 0);
					}
					if(i == allSearchData.size()){
						allSearchData.remove(brotherUuid);
					}
				}
			}else if(allSearchData.size()==1){
				// Leaves search mode: the deepest browse level is shown again and the search stack
				// is emptied.
				int i = 0;
				for(String brotherUuid : allData.keySet()){
					++i;
					if(i == allData.size()){
						currentUUID = brotherUuid;
						listData = allData.get(brotherUuid);
						adapter.setList(listData);
						lvContacts.setPullLoadEnable(!listData.isEmpty() && listData.size() % 150 == 0);
						allSearchData.clear();
					}
				}
			}else{
				// Pops the last browse level the same way. If nothing has loaded yet, allData is
				// empty and back does nothing.
				int i = 0;
				for(String brotherUuid : allData.keySet()){
					++i;
					if(i == allData.size()-1){
						currentUUID = brotherUuid;
						listData = allData.get(brotherUuid);
						adapter.setList(listData);
						lvContacts.setPullLoadEnable(!listData.isEmpty() && listData.size() % 150 == 0);
					}
					if(i == allData.size()){
						allData.remove(brotherUuid);
					}
				}
			}
		}else if (v.getId() == R.id.btn_selected) {
			String name = "";
			String uuid = "";
			if (addressSelect.equals("1")) {
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if (uuid.equals("")) {
						uuid += entry.getValue().getCractCode();
					} else {
						uuid += "@" + entry.getValue().getCractCode();
					}
					if (name.equals("")) {
						name += entry.getValue().getCractName();
					} else {
						name += "；" + entry.getValue().getCractName();
					}
				}
			} else if (addressSelect.equals("2")) {
				for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
					if (uuid.equals("")) {
						uuid += entry.getKey();
					} else {
						uuid += "@" + entry.getKey();
					}
					if (name.equals("")) {
						name += entry.getValue().getCrorgFullName();
					} else {
						name += "；" + entry.getValue().getCrorgFullName();
					}
				}

			}

			String info = name + "&&&" + uuid;
			

			// Without an inputTag, the caller gets the joined string under "result" with result
			// code 1. Otherwise it is broadcast like the top-level back path.
			if (inputTag == null) {
				Intent intent = new Intent();
				intent.putExtra("result", info);
				setResult(1, intent);
			} else {
				sendIntent = new Intent();
				sendIntent.setAction("com.jsr");
				sendIntent.setPackage(getPackageName());
				sendIntent.putExtra("data", info);
				sendIntent.putExtra("inputTag", inputTag);
				sendOrderedBroadcast(sendIntent,null);
				setResult(666,sendIntent);
			}
			finish();
		}else if(v.getId()==R.id.iv_delete){
			searched.setText("");
			// Clearing the field also leaves search mode and restores the deepest browse level.
			int i = 0;
			for(String brotherUuid : allData.keySet()){
				++i;
				if(i == allData.size()){
					currentUUID = brotherUuid;
					listData = allData.get(brotherUuid);
					adapter.setList(listData);
					lvContacts.setPullLoadEnable(!listData.isEmpty() && listData.size() % 150 == 0);
					allSearchData.clear();
				}
		}
		}else if(v.getId()==R.id.btnClear){
			String searchUrl = Api.PHONEBOOK;
				// Searching with blank text acts like the clear icon instead of sending a query.
				if(searched.getText().toString().trim().equals("")){
					int i = 0;
					for(String brotherUuid : allData.keySet()){
						++i;
						if(i == allData.size()){
							currentUUID = brotherUuid;
							listData = allData.get(brotherUuid);
							adapter.setList(listData);
							lvContacts.setPullLoadEnable(!listData.isEmpty() && listData.size() % 150 == 0);
							allSearchData.clear();
						}
					}
				}else{
					// A new query starts from page 0. Its results are pushed under the current
					// uuid by searchGetData.
					currentPage = 0;
					if (Api.CONFIGCODE == 10002) {
						searchUrl += MyApplication.getUuid();
				}
					searchUrl += searchUrl.substring(searchUrl.length() - 1, searchUrl.length()).equals("?") ? "" : "&";

					searchUrl += "parentUuid=" +"&text="+Uri.encode(searched.getText().toString()) + "&page.start=" + currentPage * 150 + "&page.limit=150";
					searchGetData(searchUrl);
				}
	}else if(v.getId()==R.id.ivRight){
		// The menu receives the live selection map and the adapter, and it reports changes through
		// ChangeData.
		menu.show2(orgMapAct,adapter,v);
	}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrgAndAct model = listData.get(position);
		// 0 is View.VISIBLE. Only rows whose img view is visible open a child level here. Page 0
		// of the tapped entry's uuid is then requested and pushed onto the active stack.
		if(view.findViewById(R.id.img).getVisibility()==0){
			currentPage = 0;
			currentUUID = model.getUuid();
			// In search mode, drilling in asks for the tapped entry's children, which go on the
			// search stack under its uuid.
			if(allSearchData.size()>0){
				String searchUrl = Api.PHONEBOOK;
				if (Api.CONFIGCODE == 10002) {
					searchUrl += MyApplication.getUuid();
			}
				searchUrl += searchUrl.substring(searchUrl.length() - 1, searchUrl.length()).equals("?") ? "" : "&";

				searchUrl += "parentUuid=" + currentUUID + "&page.start=" + currentPage * 150 + "&page.limit=150";
				searchGetData(searchUrl);
			}else{
				getdata(currentPage);
		}
	
	}

}
}
