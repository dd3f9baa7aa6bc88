/*
 * Lets the user pick a file and hands the choice back to the caller through setResult, with path,
 * size, name and type extras. The "groupOrfavorite" extra picks the mode. Group and
 * personal-favorite modes fetch a server list on a background thread; favorite mode browses
 * external storage. Fetches store parsed JSON in list or fList and post message 1 or 2, and the
 * handler points the shared adapter at that list. Header tabs re-run the query with a new sort
 * key, back climbs storage folders up to the root, and an "Adapter" broadcast drives download
 * progress on buttons in map and the progress bar.
 */
package com.lorvinia.mainfun.msg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.adapter.GroupFileAdapter;
import com.lorvinia.mainfun.msg.adapter.TCSDKFileAdapter;
import com.lorvinia.modle.FavoriteFiles;
import com.lorvinia.modle.FileDesc;
import com.lorvinia.modle.GroupFile;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupFileActivity extends TCComActivity implements View.OnClickListener {
	GroupFileAdapter adapter;
	List<GroupFile> list;
	ListView lvGroupFile,lvSdkFile;
	TextView tvTime, tvType, tvOwner;
	RelativeLayout layoutTime, layoutType, layoutSendUser;
	TCHeadBar headBar;
	String GroupOrFavorite = "";// group 或 favorite 的值
	String url;
	String groupId = "";// 当GroupOrFavorite的值为group时，groupId会有值，默认为空
	TCSDKFileAdapter sdcAdapter;
	List<FavoriteFiles> fList;// 接收云悉服务器json串转化js对象的list对象
	/**
	 * sdkPath is the directory now listed; sdkUrl is the storage root where the back button stops
	 * climbing and finishes instead.
	 */
	String sdkPath = "",sdkUrl = "";// 手机sd卡路径
	List<FileDesc> sdList; // 遍历sd卡所有文件存放的对象集合
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	recivesmg recives;
	ProgressBar progressBar;
	/**
	 * Keyed by the broadcast "index" extra; nothing in this class adds entries, and a broadcast
	 * whose index has no entry is ignored.
	 */
	public Map<String, Button> map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupfile);
		recives = new recivesmg();

		map = new HashMap<String, Button>();
		headBar = (TCHeadBar) findViewById(R.id.HeadBar);
		headBar.setTitle("文件管理");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.setWidgetClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layoutTime = (RelativeLayout) findViewById(R.id.layoutTime);
		layoutTime.setOnClickListener(this);
		layoutType = (RelativeLayout) findViewById(R.id.layoutType);
		layoutType.setOnClickListener(this);
		layoutSendUser = (RelativeLayout) findViewById(R.id.layoutSendUser);
		layoutSendUser.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvType = (TextView) findViewById(R.id.tvType);
		tvOwner = (TextView) findViewById(R.id.tvOwner);
		lvGroupFile = (ListView) findViewById(R.id.lvGroupFile);
		lvSdkFile = (ListView) findViewById(R.id.lvSdkFile);
		list = new ArrayList<GroupFile>();
		fList = new ArrayList<FavoriteFiles>();// fList对象用于存放json解析后转换成js集合
		sdList = new ArrayList<FileDesc>();
		sdcAdapter = new TCSDKFileAdapter(this);
		sdcAdapter.setList(sdList);
		lvSdkFile.setAdapter(sdcAdapter);
		adapter = new GroupFileAdapter(this);
		adapter.setList(list);
		adapter.setType(false);
		lvGroupFile.setAdapter(adapter);
		GroupOrFavorite = getIntent().getStringExtra("groupOrfavorite");// 确定GroupOrFavorite的值
		// The first load uses the time sort, which group and personal-favorite modes send to the
		// server as FILEPUBLISHTIME.
		GroupOrFavorite("SUBMITTIME", "");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("Adapter"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(recives, intentfilter);
		
		// 遍历手机sd卡根目录
		sdkUrl = Environment.getExternalStorageDirectory().getPath();
		// The root is listed in every mode; the storage list is visible from the start only in
		// favorite mode, or later through the type tab.
		initGetSdkFiles(sdkUrl);
		lvSdkFileOnItemClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recives);
	}

	/**
	 * Only favorite mode installs this listener, and it indexes fList by row position.
	 */
	private void  lvOnclick(){
		lvGroupFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	NBSEventTraceEngine.onItemClickEnter(view, position, this);
		    	if(GroupOrFavorite.equals("favorite")){
			    	Intent intent=getIntent();
			    	FavoriteFiles f=fList.get(position);
			  		intent.putExtra("filePath", f.getFileurl());// 文件路径
			  		intent.putExtra("fileSize", f.getFilesiez());// 文件大小
			  		intent.putExtra("fileName", f.getFilename());// 传递文件名
			  		intent.putExtra("fileType","zuijinFile");
					// The caller's intent is reused as the result data, and the result code is its
					// own "code" extra, or 2 if that is absent.
					setResult(intent.getIntExtra("code", 2), intent);
					finish();
		    	}
		    	NBSEventTraceEngine.onItemClickExit();
		    }
		});
	}
	
	/**
	 * Turns a tab's sort key into a server column: SUBMITTIME becomes FILEPUBLISHTIME, FILETYPE
	 * becomes FILESIZE and SENDER becomes FILENAME; other keys pass through unchanged. Favorite
	 * mode fetches nothing; it relabels the tabs and shows the storage list.
	 */
	private void GroupOrFavorite(String orderBy, String query) {//对组获向获取列表所用type进行判断
		if (GroupOrFavorite.equals("group")) {
			headBar.setTitle("文件管理");
			groupId = this.getIntent().getStringExtra("groupId").replace("@linktimegroup.gsqzf", "");
			if (orderBy.equals("SUBMITTIME")) {
				orderBy = "FILEPUBLISHTIME";
			} else if (orderBy.equals("FILETYPE")) {
				orderBy = "FILESIZE";
			} else if (orderBy.equals("SENDER")) {
				orderBy = "FILENAME";
			}
			initGroupAndMember(orderBy, query, groupId);
		} else if (GroupOrFavorite.equals("favorite")) {
			// Each tab click calls this again, which replaces the same listener.
			lvOnclick();
			headBar.setTitle("文件管理");
			tvType.setText("本地文件");
			tvTime.setText("共享文件");
			layoutSendUser.setVisibility(View.GONE);
			lvGroupFile.setVisibility(View.GONE);
			lvSdkFile.setVisibility(View.VISIBLE);
		} else if (GroupOrFavorite.equals("favoritePersonallInfo")) {
			headBar.setTitle("文件管理");
			if (orderBy.equals("SUBMITTIME")) {
				orderBy = "FILEPUBLISHTIME";
			} else if (orderBy.equals("FILETYPE")) {
				orderBy = "FILESIZE";
			} else if (orderBy.equals("SENDER")) {
				orderBy = "FILENAME";
			}
			// The owner is sendUserId with its "@gsqzf" suffix removed.
			initGetFavoriteFiles(orderBy, query, sendUserId.replace("@gsqzf", ""));
		}
	}

	/**
	 * Requests page 1 with 30 items; every caller in this class passes an empty query.
	 */
	private void initGroupAndMember(String orderby, String query, String owner) {
		url = TCHttpUrlUtil.UPDATAGROUP + "?" + "act=listFile&page=1&count=30&groupid=" + owner + "&query=" + query
				+ "&orderby=" + orderby;
		// The request runs off the main thread. If it fails, the error is only printed, no message
		// is sent, and the previous list stays on screen.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					JsonUtile jsonUtile = new JsonUtile(GroupFileActivity.this);
					// This assigns a new list to the field instead of filling the one the adapter
					// holds, so message 1 must pass it to the adapter again.
					list = jsonUtile.parenGroupFile(result);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Works like initGroupAndMember but against the favorite-file endpoint, storing into fList and
	 * sending message 2.
	 */
	private void initGetFavoriteFiles(String orderBy, String query, String owner) {
		url = TCHttpUrlUtil.addFavoriteFile + "?act=getFavoriteFiles&owner=" + owner + "&query=" + query + "&orderby="
				+ orderBy + "&page=" + "1&count=30";
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					JsonUtile jsonUtile = new JsonUtile(GroupFileActivity.this);
					fList = jsonUtile.getFavoriteFiles(result);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so these updates run there. Each message hands
	 * the adapter one list and nulls the other: 1 shows group files, 2 shows favorite files.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				adapter.setfList(null);// 将另一个为null的集合传到adapter中
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				adapter.setList(null);
				adapter.setfList(fList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	
	/**
	 * 遍历指定目录，显示其中所有文件（含文件夹）
	 */
	private void initGetSdkFiles(String path) {
		// Stored first so the back button knows which directory to climb out of.
		sdkPath = path;// 把路径存储
		// Clearing and refilling keeps the same list object the storage adapter already holds.
		sdList.clear();
		File file;
		FileDesc fileDesc;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			file = new File(path);
			File[] files = file.listFiles();
			// listFiles gives null for a path it cannot list; the list then stays empty, but the
			// adapter is still refreshed.
			if (files != null) {
				for (File f : files) {
					fileDesc = new FileDesc();
					if (f.isDirectory()) {
						fileDesc.setChecked(false);
						fileDesc.setFileName(f.getName());
						fileDesc.setFilePath(f.getPath());
						// The exact text "0" marks a directory; the storage click handler depends
						// on it.
						fileDesc.setFileSize("0");
					} else {
						fileDesc.setChecked(false);
						fileDesc.setFileName(f.getName());
						fileDesc.setFilePath(f.getPath());// 文件路径
						// The byte count f.length() rounded up to kilobytes, with "kb" appended as text.
						fileDesc.setFileSize((f.length() + 1023) / 1024 + "kb");
					}
					sdList.add(fileDesc);
				}
			}
			sdcAdapter.setList(sdList);
			sdcAdapter.notifyDataSetChanged();
		} else
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
	}
	
	// 本地sdk文件listview点击事件
	private void lvSdkFileOnItemClick() {
		lvSdkFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				FileDesc fileDesc = sdList.get(position);
				// Only directories carry exactly "0". A zero-byte file gets "0kb", since (0 +
				// 1023) / 1024 = 0, and a 1500-byte file gets "2kb", so every file falls to the
				// result branch.
				if (fileDesc.getFileSize().equals("0")) {
					initGetSdkFiles(fileDesc.getFilePath());
					sdkPath = fileDesc.getFilePath();
				} else {
					Intent intent = GroupFileActivity.this.getIntent();
					intent.putExtra("filePath", fileDesc.getFilePath());// 文件路径
					intent.putExtra("fileSize", fileDesc.getFileSize());// 文件大小
					intent.putExtra("fileName", fileDesc.getFileName());// 文件名
					intent.putExtra("fileType", "sdkFile");
					GroupFileActivity.this.setResult(intent.getIntExtra("code", 2), intent);
					GroupFileActivity.this.finish();
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	/**
	 * Each tab layout must keep its label TextView as child 0 and its indicator ImageView as child
	 * 1, or these casts fail.
	 */
	private void setHeadMenus(int id) {
		if (id == R.id.layoutTime) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color.parseColor("#00a0dd"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView) layoutType.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.GONE);
			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.GONE);
			lvGroupFile.setVisibility(View.VISIBLE);
			lvSdkFile.setVisibility(View.GONE);
		} else if (id == R.id.layoutType) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.GONE);
			((TextView) layoutType.getChildAt(0)).setTextColor(Color.parseColor("#00a0dd"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.VISIBLE);
			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.GONE);
			// The time tab always shows the group list; the type tab shows it only in the two
			// server modes and shows the storage list otherwise.
			if (GroupOrFavorite.equals("group") | GroupOrFavorite.equals("favoritePersonallInfo")) {
				lvGroupFile.setVisibility(View.VISIBLE);
				lvSdkFile.setVisibility(View.GONE);
			} else {
				lvGroupFile.setVisibility(View.GONE);
				lvSdkFile.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.layoutSendUser) {
			((TextView) layoutTime.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutTime.getChildAt(1)).setVisibility(View.GONE);
			((TextView) layoutType.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
			((ImageView) layoutType.getChildAt(1)).setVisibility(View.GONE);
			((TextView) layoutSendUser.getChildAt(0)).setTextColor(Color.parseColor("#00a0dd"));
			((ImageView) layoutSendUser.getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		int id = view.getId();
		// In storage view, back climbs one directory per press until sdkPath equals the root
		// captured in onCreate, then finishes.
		if (id == R.id.Btn_Back06) {
			/* 自定义手机返回键 */
			if (lvSdkFile.getVisibility() == View.VISIBLE) {// 当查看的是手机文件
				if (sdkPath.equals(sdkUrl)) {
					this.finish();
				} else {
					File f = new File(sdkPath);
					// For example, from root/Download/docs the list moves to root/Download.
					initGetSdkFiles(f.getParent());
					sdkPath = f.getParent();
				}
			} else {
				this.finish();
			}
		} else if (id == R.id.layoutTime) {
			setHeadMenus(R.id.layoutTime);
			adapter.setType(false);
			GroupOrFavorite("SUBMITTIME", "");
		} else if (id == R.id.layoutType) {
			adapter.setType(false);
			setHeadMenus(R.id.layoutType);
			GroupOrFavorite("FILETYPE", "");
		} else if (id == R.id.layoutSendUser) {
			adapter.setType(false);
			setHeadMenus(R.id.layoutSendUser);
			GroupOrFavorite("SENDER", "");
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Reads the "index" extra to pick a button from map and the "ft" extra as a progress text such
	 * as "45.5%".
	 */
	public class recivesmg extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String scur = intent.getStringExtra("index");
			String ft = intent.getStringExtra("ft");
			Button button = map.get(scur);
			if (button == null || ft == null) {
				return;
			}
			button.setText(ft);
			try {
				// "45.5%" gives 45.5 and then 45; values below 0 or at least 100 hide the bar.
				// Text that is not numeric throws and is ignored, but only after the button text
				// has already been set.
				int value = (int) Double.parseDouble(ft.replace("%", ""));
				if (value < 0 || value >= 100)
					progressBar.setVisibility(View.GONE);
				else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(value);
				}
			} catch (Exception e) {

			}
			Log.e("- -", ft);
		}
	}

	/**
	 * 打开下载好的文件，无法识别的类型交给系统选择
	 */
	public static Intent openFile(String filePath, String extension) {
		Intent intent = openDonwload(filePath, extension);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(android.net.Uri.fromFile(new File(filePath)), "*/*");
		}
		return intent;
	}
}
