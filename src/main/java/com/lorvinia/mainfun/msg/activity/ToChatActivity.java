/*
 * Chat screen for one peer or one group. onCreate turns the friendName1 extra into a full address,
 * switches on group mode when that address contains "linktimegroup", registers a receiver and
 * loads history from the UserMsg table through DatabaseManager. Text and already-uploaded files
 * are sent on worker threads over the logged-in XMPP connection and saved locally. History is then
 * reloaded on the UI thread through handler. Local files go to FileService with a random mapIndex,
 * and each one stays as a placeholder in uploading until its progress reaches 100. Every reload
 * appends these placeholders after the database rows.
 */
package com.lorvinia.mainfun.msg.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;
import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.adapter.ToChatAdapter;
import com.lorvinia.modle.UserMsg;
import com.lorvinia.service.ChatService;
import com.lorvinia.service.FileService;
import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.FileUtils;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 单聊与群聊界面：显示本地聊天记录，发送文字、抖动、图片与文件，接收 ChatService、FileService 的广播刷新。
 * 参数 friendName1 为对方 jid(群为 群id@linktimegroup.gsqzf)，receiveName 为显示名称，avatarid 为对方头像 id。
 */
public class ToChatActivity extends TCComActivity {
	/** 自己消息上显示的名称 */
	public static String myname = "我";
	/** 消息 id 对应其状态(上传进度)文字 */
	public static Map<String, TextView> pdMap = new HashMap<String, TextView>();
	/**
	 * Both avatar ids fall back to an empty string when nothing is stored or passed.
	 */
	public String sendAvatar = "";
	public String receiveAvatar = "";

	/**
	 * Request codes that onActivityResult uses to tell the file picker, album and camera results
	 * apart.
	 */
	static final int REQUEST_FILE = 1;
	static final int REQUEST_ALBUM = 2;
	static final int REQUEST_CAMERA = 3;
	/** 对方 jid */
	String friendName1;
	String receiveName;
	/** 自己的 jid */
	String me;
	boolean isGroup;
	TCHeadBar headBar;
	ListView listmessge;
	EditText etSendMessage;
	TextView tvChatCL;
	View layoutFoot;
	ToChatAdapter adapter;
	/**
	 * The adapter's backing list. loadHistory clears and refills it in place, so the adapter
	 * always holds the same list.
	 */
	final List<UserMsg> msgList = new ArrayList<UserMsg>();
	/** 正在上传的文件消息，上传完成后由数据库中的记录代替 */
	final Map<String, UserMsg> uploading = new LinkedHashMap<String, UserMsg>();
	/**
	 * Set just before the camera is launched; the result handler checks both the path and that the
	 * file exists.
	 */
	String cameraPath;
	final Handler handler = new Handler();

	/**
	 * Runs on the main thread. A "ChatCL" status goes to tvChatCL, upload progress goes to
	 * showProgress, and "ServiceHead" only redraws the list. Any other action, or "ServiceSend"
	 * with another type, reloads history.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			if ("ServiceSend".equals(intent.getAction()) && "ChatCL".equals(type)) {
				tvChatCL.setText(intent.getStringExtra("state"));
				tvChatCL.setVisibility(View.VISIBLE);
			} else if ("ServiceSend".equals(intent.getAction()) && "ServiceProgressBar".equals(type)) {
				showProgress(intent.getStringExtra("mapUploadIndexl"), intent.getIntExtra("progress", 0));
			} else if ("ServiceHead".equals(intent.getAction())) {
				adapter.notifyDataSetChanged();
			} else {
				loadHistory();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tochat);
		// Normalization examples: "Abc" becomes "abc@" plus ServerYUMING, "abc@" gets ServerYUMING
		// appended, and "abc@host" is kept as is.
		friendName1 = String.valueOf(getIntent().getStringExtra("friendName1")).toLowerCase();
		if (!friendName1.contains("@")) {
			friendName1 = friendName1 + "@" + TCHttpUrlUtil.ServerYUMING;
		} else if (friendName1.endsWith("@")) {
			friendName1 = friendName1 + TCHttpUrlUtil.ServerYUMING;
		}
		isGroup = friendName1.contains("linktimegroup");
		receiveName = getIntent().getStringExtra("receiveName");
		if (receiveName == null || receiveName.equals("")) {
			// Fallback display name: the part before "@", for example "abc" for "abc@host".
			receiveName = friendName1.substring(0, friendName1.indexOf("@"));
		}
		// Your own address comes from ChatService.uName when it is non-empty, otherwise from
		// sendUserId read by the base class.
		me = ChatService.uName != null && !ChatService.uName.equals("") ? ChatService.uName : String.valueOf(sendUserId);
		sendAvatar = getSpAvatarid(me);
		String avatarid = getIntent().getStringExtra("avatarid");
		receiveAvatar = avatarid != null ? avatarid : "";
		if (pdMap == null) {
			pdMap = new HashMap<String, TextView>();
		}

		headBar = (TCHeadBar) findViewById(R.id.headView);
		headBar.setTitle(receiveName);
		headBar.setWidgetClickListener(this);
		View btnGroupFile = findViewById(R.id.btnGroupFile);
		btnGroupFile.setOnClickListener(this);
		// Only groups get the member menu image in the header and the group file button.
		if (isGroup) {
			headBar.getImgRight().setVisibility(View.VISIBLE);
			headBar.setRightImg(R.drawable.bg_groupmenus);
			btnGroupFile.setVisibility(View.VISIBLE);
		} else {
			headBar.getImgRight().setVisibility(View.INVISIBLE);
			btnGroupFile.setVisibility(View.GONE);
		}
		tvChatCL = (TextView) findViewById(R.id.tvChatCL);
		// If ChatService.isLoad is false, the status line is shown with a message right away.
		if (!ChatService.isLoad) {
			tvChatCL.setText(getString(R.string.tsclsb));
			tvChatCL.setVisibility(View.VISIBLE);
		}
		listmessge = (ListView) findViewById(R.id.listmessge);
		// The adapter is given your own address, the sender value found in rows you sent.
		adapter = new ToChatAdapter(this, me);
		adapter.setList(msgList);
		listmessge.setAdapter(adapter);
		etSendMessage = (EditText) findViewById(R.id.et_sendmessage);
		layoutFoot = findViewById(R.id.layoutFoot);
		findViewById(R.id.btnToChatSend).setOnClickListener(this);
		findViewById(R.id.ivBQ).setOnClickListener(this);
		findViewById(R.id.layoutTK).setOnClickListener(this);
		findViewById(R.id.layoutPZ).setOnClickListener(this);
		findViewById(R.id.layoutWJ).setOnClickListener(this);
		findViewById(R.id.layoutKZ).setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ServiceSend");
		filter.addAction("ServiceSendMessage");
		filter.addAction("ServiceHead");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, filter);
		loadHistory();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.Btn_Back06) {
			finish();
		} else if (id == R.id.btnToChatSend) {
			String text = etSendMessage.getText().toString();
			// Whitespace-only input is ignored. Otherwise the field is cleared before the
			// asynchronous send, and the text goes out with its surrounding spaces intact.
			if (!text.trim().equals("")) {
				etSendMessage.setText("");
				sendText(text);
			}
		} else if (id == R.id.ivBQ) {
			layoutFoot.setVisibility(layoutFoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.layoutKZ) {// 抖动
			// "##remind##" is sent through sendText as an ordinary message body and saved as type
			// 1.
			sendText("##remind##");
		} else if (id == R.id.layoutTK) {// 相册图片
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
		} else if (id == R.id.layoutPZ) {// 拍照
			File dir = new File(TCApplication.photoPath);
			dir.mkdirs();
			// EXTRA_OUTPUT makes the camera write the full-size image to cameraPath, inside the
			// directory created just above.
			cameraPath = TCApplication.photoPath + "/" + FileUtils.setFileName() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else if (id == R.id.layoutWJ) {// 本地文件或收藏的文件
			Intent intent = new Intent(this, GroupFileActivity.class);
			intent.putExtra("groupOrfavorite", "favorite");
			intent.putExtra("code", REQUEST_FILE);
			startActivityForResult(intent, REQUEST_FILE);
		} else if (id == R.id.ib_right) {// 群成员
			Intent intent = new Intent(this, GroupMemberActivity.class);
			intent.putExtra("groupId", friendName1);
			intent.putExtra("receiveName", receiveName);
			intent.putExtra("phonebookurl", getAreaPhoneBookUrl());
			startActivity(intent);
		} else if (id == R.id.btnGroupFile) {// 群文件
			Intent intent = new Intent(this, GroupFileActivity.class);
			intent.putExtra("groupOrfavorite", "group");
			intent.putExtra("groupId", friendName1);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FILE && data != null && data.getStringExtra("filePath") != null) {
			String path = data.getStringExtra("filePath");
			String name = data.getStringExtra("fileName");
			// Files marked "zuijinFile", or with an http path, are sent by address through
			// sendMedia. Anything else is uploaded first. Names with an image extension use type 3
			// and all others use type 2.
			if ("zuijinFile".equals(data.getStringExtra("fileType")) || path.startsWith("http")) {
				// 收藏的文件已在服务器上，直接发送其地址
				sendMedia(path, name, String.valueOf(data.getStringExtra("fileSize")), isImage(name) ? 3 : 2);
			} else {
				sendFile(path, isImage(name) ? 3 : 2);
			}
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			// CrameUtils turns the album's content URI into a file path; if no path comes back,
			// nothing is sent.
			String path = new CrameUtils().getPath(this, data.getData());
			if (path != null) {
				sendFile(path, 3);
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null && new File(cameraPath).exists()) {
			sendFile(cameraPath, 3);
		}
	}

	static boolean isImage(String name) {
		// String.valueOf turns a null name into "null", which matches no extension, so the method
		// returns false.
		String n = String.valueOf(name).toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp");
	}

	/**
	 * 读取与对方的本地聊天记录，并把对方发来的消息标为已读
	 */
	void loadHistory() {
		// initializeInstance takes effect only on its first call, so this line just makes sure the
		// manager exists before getInstance.
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues readed = new ContentValues();
		readed.put("isreaded", "true");
		// Marks as read the rows the peer sent to you before reading them, so the rows just loaded
		// already show as read.
		db.update("UserMsg", readed, "sendUserId = ? and receiveUserId = ?", new String[] { friendName1, me });
		// Rows in both directions between you and the peer, in msgId order.
		Cursor c = db.rawQuery("select * from UserMsg where (sendUserId = ? and receiveUserId = ?) or (sendUserId = ? and receiveUserId = ?) order by msgId",
				new String[] { me, friendName1, friendName1, me });
		msgList.clear();
		while (c.moveToNext()) {
			UserMsg u = new UserMsg();
			u.setMsgId(c.getString(c.getColumnIndex("msgId")));
			u.setSendUserName(c.getString(c.getColumnIndex("sendUserName")));
			u.setSendUserId(c.getString(c.getColumnIndex("sendUserId")));
			u.setMsgContent(c.getString(c.getColumnIndex("msgContent")));
			u.setReceiveUserName(c.getString(c.getColumnIndex("receiveUserName")));
			u.setReceiveUserId(c.getString(c.getColumnIndex("receiveUserId")));
			u.setSendTime(c.getString(c.getColumnIndex("sendTime")));
			u.setReceiveTime(c.getString(c.getColumnIndex("receiveTime")));
			u.setReaded("true".equals(c.getString(c.getColumnIndex("isreaded"))));
			// Falls back to 1, the type sendText stores, when the column is null or not a number;
			// parseInt throws NumberFormatException for both.
			int type = 1;
			try {
				type = Integer.parseInt(c.getString(c.getColumnIndex("msgType")));
			} catch (NumberFormatException e) {
			}
			u.setMsgType(type);
			u.setFileName(c.getString(c.getColumnIndex("filepath")));
			u.setFileSize(c.getString(c.getColumnIndex("fileSize")));
			msgList.add(u);
		}
		c.close();
		// Releases the shared connection only after the cursor is closed.
		DatabaseManager.getInstance().closeDatabase();
		// Unfinished uploads are appended after the stored rows, so they stay at the end of the
		// list.
		msgList.addAll(uploading.values());
		adapter.notifyDataSetChanged();
		// Scrolls to the last row; with an empty list this is -1.
		listmessge.setSelection(msgList.size() - 1);
	}

	/**
	 * 保存自己发出的消息
	 */
	private void saveMsg(String content, int msgType, String filePath, String fileSize) {
		// Messages you send are stored as read, with send and receive time both set to now and the
		// type stored as text.
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sendUserName", myname);
		cv.put("sendUserId", me);
		cv.put("msgContent", content);
		cv.put("receiveUserName", receiveName);
		cv.put("receiveUserId", friendName1);
		cv.put("sendTime", TimeUtile.getDate());
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "true");
		cv.put("msgType", msgType + "");
		cv.put("filepath", filePath);
		cv.put("fileSize", fileSize);
		db.insert("UserMsg", null, cv);
		DatabaseManager.getInstance().closeDatabase();
	}

	/** 已登录聊天服务器的连接，未登录时为 null */
	private XMPPConnection loggedInConnection() {
		XMPPConnection con = XmppConnectTool.getConnection();
		// Returns null unless the connection is both connected and authenticated; every caller
		// treats null as a send failure.
		return con != null && con.isConnected() && con.isAuthenticated() ? con : null;
	}

	private void sendFailed() {
		// Callers run on worker threads, so the toast is posted to the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ToChatActivity.this, getString(R.string.tsclsb), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void reloadOnUiThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadHistory();
			}
		});
	}

	/**
	 * 发送文字消息("##remind##" 为抖动)，发送成功后存入本地记录
	 */
	void sendText(final String text) {
		new Thread() {
			@Override
			public void run() {
				try {
					XMPPConnection con = loggedInConnection();
					if (con == null) {
						sendFailed();
						return;
					}
					Message message = new Message(friendName1, Message.Type.chat);
					message.setBody(text);
					con.getChatManager().createChat(friendName1, null).sendMessage(message);
					// A row is saved only after sendMessage returns without an exception. On
					// failure, nothing is stored and a toast is shown.
					saveMsg(text, 1, null, null);
					reloadOnUiThread();
				} catch (Exception e) {
					e.printStackTrace();
					sendFailed();
				}
			}
		}.start();
	}

	/**
	 * 发送服务器上已有的文件(收藏文件)：消息体为 ##mediadata##，文件信息放在 linktime:x:msg 扩展中
	 */
	void sendMedia(final String url, final String name, final String size, final int msgType) {
		new Thread() {
			@Override
			public void run() {
				try {
					XMPPConnection con = loggedInConnection();
					if (con == null) {
						sendFailed();
						return;
					}
					// The name is sent as Base64 of its GB2312 bytes. Base64.DEFAULT wraps long
					// output into lines and ends it with a newline, so that newline sits inside
					// the name element.
					String fileName = Base64.encodeToString(String.valueOf(name).getBytes("GB2312"), Base64.DEFAULT);
					ChatMessage cmsg = new ChatMessage();
					// Each message gets a fresh 32-hex-character id. The type is "image" for
					// msgType 3 and "file" otherwise.
					cmsg.setX("linktime:x:msg", "<mediadata><id>" + UUID.randomUUID().toString().replace("-", "") + "</id><protocol>http</protocol><url>"
							+ url + "</url><size>" + size + "</size><type>" + (msgType == 3 ? "image" : "file") + "</type><name>" + fileName
							+ "</name></mediadata>");
					cmsg.setType(Message.Type.chat);
					cmsg.setBody("##mediadata##");
					con.getChatManager().createChat(friendName1, null).sendMessage(cmsg);
					// Stores the display name as content and the server address in the filepath
					// column.
					saveMsg(name, msgType, url, size);
					reloadOnUiThread();
				} catch (Exception e) {
					e.printStackTrace();
					sendFailed();
				}
			}
		}.start();
	}

	/**
	 * 上传本地文件或图片并发送(FileService 上传成功后发消息并存入本地记录)
	 */
	void sendFile(String path, int msgType) {
		File file = new File(path);
		// A missing file shows a toast and adds no placeholder.
		if (!file.exists()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		// mapIndex ties together the placeholder, the FileService request, its progress broadcasts
		// and the pdMap text view.
		String mapIndex = UUID.randomUUID().toString().replace("-", "");
		UserMsg u = new UserMsg();
		u.setMsgId(mapIndex);
		u.setSendUserId(me);
		u.setSendUserName(myname);
		u.setReceiveUserId(friendName1);
		u.setReceiveUserName(receiveName);
		u.setMsgType(msgType);
		u.setMsgContent(file.getName());
		u.setFileName(path);
		// Size in whole kilobytes, rounded down: for example 3000 bytes gives "2".
		u.setFileSize(file.length() / 1024 + "");
		u.setSendTime(TimeUtile.getDate());
		uploading.put(mapIndex, u);
		msgList.add(u);
		adapter.notifyDataSetChanged();
		listmessge.setSelection(msgList.size() - 1);

		Intent intent = new Intent(this, FileService.class);
		intent.putExtra("filePath", path);
		intent.putExtra("fileType", "upload");
		intent.putExtra("receiverUserId", friendName1);
		intent.putExtra("receiveName", receiveName);
		intent.putExtra("sendUserId", me);
		intent.putExtra("msgType", msgType);
		intent.putExtra("mapIndex", mapIndex);
		// FileService does the upload, sends the message and writes the row; this screen only
		// follows its broadcasts.
		startService(intent);
	}

	private void showProgress(String mapIndex, int progress) {
		// Updates the status text view stored in pdMap for this message id, if one exists.
		TextView tv = mapIndex == null ? null : pdMap.get(mapIndex);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(progress + "%");
		}
		// remove returns the placeholder only the first time, so only one delayed reload is
		// scheduled per upload; later 100% reports for the same id do nothing more.
		if (progress >= 100 && mapIndex != null && uploading.remove(mapIndex) != null) {
			// FileService 在上传完成后写入记录，稍后重新读取
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadHistory();
				}
			}, 1500);
		}
	}
}
