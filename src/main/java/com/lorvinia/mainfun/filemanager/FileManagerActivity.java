/*
 * Shows a received file's name, sender and time from the launching intent and picks an icon by
 * extension. One button opens the file if it already sits under /AndroidMobile/ on external
 * storage, or otherwise starts FileService to download it. During a download, "ServiceSend"
 * broadcasts of type "ServiceProgressBar" rewrite the button label. The receiver is registered in
 * onCreate and unregistered in onDestroy. init must run before bindView, because bindView writes
 * into the views init looks up.
 */
package com.lorvinia.mainfun.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.FileService;
import com.lorvinia.view.TCHeadBar;

import java.io.File;

/**
 * 文件管理器
 * <p>
 * 显示文件信息，下载，打开本地文件
 *
 */
public class FileManagerActivity extends TCComActivity {

	/**
	 * 上一个页面传递过来的数据
	 */
	Intent intent;

	//传递过来的字段
	String sendName, sendId, sendTime, fileName, fileSize, fileUrl;
	//头部
	TCHeadBar headBar;
	/**
	 * 上一个页面传递过来的文件信息
	 */
	TextView tvFileName, tvSendName, tvSendTime;
	//图标 按钮 动作
	ImageView ivType;
	Button btnAction;
	
	/**
	 * 接收下载进度广播，进行UI更新
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only progress broadcasts change the label; a missing progress extra counts as 0.
			if (intent.getStringExtra("type").equals("ServiceProgressBar")) {
				int pro = intent.getIntExtra("progress", 0);
				// A progress of 42 shows "42%)"; 100 or more replaces the label with the finished
				// text.
				if (pro < 100) {
					btnAction.setText("" + pro + "%)");
				} else {
					btnAction.setText("");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiti_filemanager);
		intent = getIntent();
		init();
		bindView();
		// Pairs with unregisterReceiver in onDestroy; the filter matches the "ServiceSend" action
		// that carries the progress.
		registerReceiver(broadcastReceiver, new IntentFilter("ServiceSend"));
	}

	/**
	 * 初始化各种组件
	 */
	private void init() {
		headBar = (TCHeadBar) findViewById(R.id.headBar);
		headBar.setTitle("");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getBtnBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		ivType = (ImageView) findViewById(R.id.ivType);
		tvFileName = (TextView) findViewById(R.id.tvFileName);
		tvSendName = (TextView) findViewById(R.id.tvSendName);
		tvSendTime = (TextView) findViewById(R.id.tvSendTime);
		btnAction = (Button) findViewById(R.id.btnAction);

		btnAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Builds the same path as bindView, so the label set there and the
				// open-or-download choice agree.
				if (new File(Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName).exists()) {
					//取文件后缀
					String prefix = "";
					// The extension is the text after the last dot, so "report.final.pdf" gives
					// "pdf"; a name without a dot gives an empty string.
					if (fileName.lastIndexOf(".") != -1) {
						prefix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
					}
					//打开本地文件
					Intent intent = openDonwload(
							Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName, prefix);

					// When no intent can open the extension, the toast is shown, and the trace
					// exit is called before returning so enter and exit stay paired.
					if (intent == null) {
						Toast.makeText(FileManagerActivity.this, "该文件无法打开", Toast.LENGTH_SHORT).show();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					startActivity(intent);
				} else {

					//开启FileService 下载文件
					Intent intent = new Intent(FileManagerActivity.this, FileService.class);
					intent.putExtra("fileName", fileName);
					intent.putExtra("filePath", fileUrl);
					intent.putExtra("fileType", "download");
					// Always index 0, the list position this screen passes to the service.
					intent.putExtra("mapIndex", 0);// 集合角标
					startService(intent);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * 设置ui显示 以及类型图标的绘制
	 */
	private void bindView() {
		sendName = intent.getStringExtra("sendName");//上一个页面传递过来

		sendTime = intent.getStringExtra("sendTime");
		sendId = intent.getStringExtra("sendId");
		fileName = intent.getStringExtra("fileName");
		if (fileName != null) {
			// Keeps only the base name, so "a/b/c.txt" becomes "c.txt"; the local path and the
			// download name both use it.
			fileName = new File(fileName).getName();
		}
		fileSize = intent.getStringExtra("fileSize");
		fileUrl = intent.getStringExtra("fileUrl");

		tvFileName.setText(fileName);
		tvSendName.setText("" + sendName);
		tvSendTime.setText("" + sendTime);

		ivType.setImageResource((getImgId(fileName)));
		

		String sdkFilePath  = Environment.getExternalStorageDirectory() + "/AndroidMobile/" + fileName;
		File file = new File(sdkFilePath);
		if(file.exists()){
			btnAction.setText("");
		}
	}

	/**
	 * 根据文件后缀 显示图标
	 */
	private int getImgId(String fileName) {
		int id = R.drawable.ico_filed;
		if (fileName == null) return id;
		// With no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole name is
		// compared. "README" therefore keeps the default ico_filed, while "notes.txt" maps to
		// bg_filex.
		String prefix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		if (prefix.equals("") | prefix.equals("doc")) {
			id = R.drawable.bg_filew;
		} else if (prefix.equals("")) {
			id = R.drawable.bg_filex;
		} else if (prefix.equals("") | prefix.equals("")) {
			id = R.drawable.bg_filep;
		} else if (prefix.equals("log") | prefix.equals("txt")) {
			id = R.drawable.bg_filex;
		} else if (prefix.equals("zip") | prefix.equals("")) {
			id = R.drawable.ico_filez;
		}
		return id;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(broadcastReceiver);
	}
}
