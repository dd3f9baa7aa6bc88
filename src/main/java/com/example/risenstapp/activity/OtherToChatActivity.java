/*
 * Runs one chat screen with a single user or a group. onCreate normalises the peer id, sets up the
 * header and adapter, registers a receiver for service broadcasts and loads the history. To send
 * text, onClick calls sendText on a worker thread; it sends over XMPP, stores the row through
 * saveText and signals handler, which reloads the list on the main thread and broadcasts
 * "ServiceSendMessage". Files are picked in GroupFileActivity and handed to FileService, whose
 * broadcasts ChatReceiver turns into status text or a reload. All history comes from the local
 * UserMsg table, so every refresh re-runs the full query.
 */
package com.example.risenstapp.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.OtherToChatAdapter;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.view.HeadBar;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.modle.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面(单聊/群聊): 消息记录取自本地 UserMsg 表, 文字通过 XMPP 发送, 文件交给 FileService 上传后发送。
 * extras: friendName1 对方账号(群组为 群ID@linktimegroup.gsqzf), receiveName 对方名称, avatarid 对方头像(可选)
 */
public class OtherToChatActivity extends BaseActivity {
	/** 选择文件的请求码 */
	private static final int REQUEST_FILE = 2;

	/** 消息ID → 该消息的状态文字(由 OtherToChatAdapter 写入) */
	public static Map<String, TextView> pdMap = new HashMap<String, TextView>();
	/** 自己消息上显示的名称 */
	public static String myname = "";
	/**
	 * The own avatar id is read from stored avatar data for sendUserId; the peer's comes from the
	 * optional "avatarid" extra.
	 */
	public String sendAvatar = "";
	public String receiveAvatar = "";

	HeadBar headBar;
	TextView tvChatState;
	ListView lvChat;
	EditText edtChatMsg;
	OtherToChatAdapter adapter;
	String friendName1;
	String receiveName;
	ChatReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_tochat);
		friendName1 = StringUtil.getString(getIntent().getStringExtra("friendName1"));
		// A bare account gets the server domain appended, e.g. "user1" becomes "user1@" plus
		// ServerYUMING. Ids that already hold "@", group ids included, are kept as they are, so
		// queries and sends use the same full form.
		if (!friendName1.contains("@")) {
			friendName1 = friendName1 + "@" + TCHttpUrlUtil.ServerYUMING;
		}
		receiveName = StringUtil.getString(getIntent().getStringExtra("receiveName"));
		// sendUserId is an inherited field, and it must be set before the adapter and the queries
		// below use it.
		sendUserId = getAreaUserName();
		myname = MyApplication.getName();
		sendAvatar = StringUtil.getString(getSpAvatarid(sendUserId));
		receiveAvatar = StringUtil.getString(getIntent().getStringExtra("avatarid"));

		headBar = (HeadBar) findViewById(R.id.hbChat);
		headBar.setTitle(receiveName);
		headBar.setLeftText("返回");
		headBar.setBackIsHide(false);
		headBar.setTvRightText("群成员");
		// The member-list button shows only for group chats.
		headBar.setRightIsHide(!isGroup());
		headBar.setHeadBarOnclick(this);
		tvChatState = (TextView) findViewById(R.id.tvChatState);
		lvChat = (ListView) findViewById(R.id.lvChat);
		edtChatMsg = (EditText) findViewById(R.id.edtChatMsg);
		findViewById(R.id.btnChatSend).setOnClickListener(this);
		findViewById(R.id.btnChatFile).setOnClickListener(this);

		adapter = new OtherToChatAdapter(this, sendUserId);
		lvChat.setAdapter(adapter);

		receiver = new ChatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ServiceSend");
		filter.addAction("ServiceSendMessage");
		filter.addAction("ServiceHead");
		// From API 33 the exported flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering these actions. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		loadMessages();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate. Without it the receiver would keep a reference to
		// the destroyed activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private boolean isGroup() {
		return friendName1.contains("linktimegroup");
	}

	/**
	 * 读取与对方的聊天记录并标记为已读
	 */
	void loadMessages() {
		List<UserMsg> list = new ArrayList<UserMsg>();
		// Each openDatabase here is matched by the closeDatabase call after the read-status
		// update.
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The query covers both directions of the conversation, mine to the peer and the peer's to
		// me, in msgId order.
		Cursor c = db.rawQuery("select * from UserMsg where (sendUserId=? and receiveUserId=?) or (sendUserId=? and receiveUserId=?) order by msgId",
				new String[]{sendUserId, friendName1, friendName1, sendUserId});
		while (c.moveToNext()) {
			UserMsg msg = new UserMsg();
			msg.setMsgId(c.getString(c.getColumnIndex("msgId")));
			msg.setSendUserName(StringUtil.getString(c.getString(c.getColumnIndex("sendUserName"))));
			msg.setSendUserId(StringUtil.getString(c.getString(c.getColumnIndex("sendUserId"))));
			msg.setMsgContent(StringUtil.getString(c.getString(c.getColumnIndex("msgContent"))));
			msg.setReceiveUserName(StringUtil.getString(c.getString(c.getColumnIndex("receiveUserName"))));
			msg.setReceiveUserId(StringUtil.getString(c.getString(c.getColumnIndex("receiveUserId"))));
			msg.setSendTime(StringUtil.getString(c.getString(c.getColumnIndex("sendTime"))));
			msg.setReceiveTime(StringUtil.getString(c.getString(c.getColumnIndex("receiveTime"))));
			msg.setFileName(StringUtil.getString(c.getString(c.getColumnIndex("filepath"))));
			msg.setFileSize(StringUtil.getString(c.getString(c.getColumnIndex("fileSize"))));
			// Every loaded row is shown as read, in line with the update below that marks the
			// peer's rows read in the table.
			msg.setReaded(true);
			// A missing or non-numeric msgType falls back to 1, the type that saveText writes for
			// plain text.
			try {
				msg.setMsgType(Integer.parseInt(c.getString(c.getColumnIndex("msgType"))));
			} catch (NumberFormatException e) {
				msg.setMsgType(1);
			}
			list.add(msg);
		}
		c.close();
		ContentValues cv = new ContentValues();
		cv.put("isreaded", "true");
		// Only rows from the peer to me are updated, because my own rows are inserted with
		// isreaded already "true".
		db.update("UserMsg", cv, "sendUserId=? and receiveUserId=?", new String[]{friendName1, sendUserId});
		DatabaseManager.getInstance().closeDatabase();
		adapter.setMapUpload();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// Scrolls to the last row so the newest message is visible.
		lvChat.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		// Header clicks arrive here because onCreate passes this activity to setHeadBarOnclick.
		if (v.getId() == R.id.tvBack) {
			finish();
		} else if (v.getId() == R.id.ivRight) {
			Intent intent = new Intent(this, OtherGroupMemberActivity.class);
			intent.putExtra("groupId", friendName1);
			intent.putExtra("receiveName", receiveName);
			// phonebookurl is passed on unchanged from this screen's own intent.
			intent.putExtra("phonebookurl", getIntent().getStringExtra("phonebookurl"));
			startActivity(intent);
		} else if (v.getId() == R.id.btnChatSend) {
			String text = edtChatMsg.getText().toString();
			// Whitespace-only input is rejected, but accepted text is sent untrimmed.
			if (text.trim().equals("")) {
				toast("请输入消息");
				return;
			}
			// The field is cleared before the send finishes, so the text of a failed send is not
			// restored.
			edtChatMsg.setText("");
			sendText(text);
		} else if (v.getId() == R.id.btnChatFile) {
			Intent intent = new Intent(this, GroupFileActivity.class);
			intent.putExtra("groupOrfavorite", "favorite");
			intent.putExtra("code", REQUEST_FILE);
			startActivityForResult(intent, REQUEST_FILE);
		}
	}

	/**
	 * 发送文字消息, 扩展元素带上发送人和发送时间(群消息由服务器转发给每个成员)
	 */
	private void sendText(final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread because the network send can block. Results reach
					// the UI only through handler: what 0 means sent and 1 means failed.
					XMPPConnection con = XmppConnectTool.getConnection();
					if (con == null || !con.isConnected()) {
						handler.sendEmptyMessage(1);
						return;
					}
					String sendTime = TimeUtile.getDate();
					ChatMessage msg = new ChatMessage();
					// The extension carries the sender id with the server domain removed, the
					// XML-escaped display name and the send time, e.g.
					// "<fromid>user1</fromid><fromname>...</fromname><sendtime>...</sendtime>" for
					// "user1@" plus the domain.
					msg.setX("linktime:x:msg", "<fromid>" + sendUserId.replace("@" + TCHttpUrlUtil.ServerYUMING, "")
							+ "</fromid><fromname>" + StringUtils.escapeForXML(StringUtil.getString(myname)) + "</fromname><sendtime>" + sendTime + "</sendtime>");
					msg.setType(ChatMessage.Type.chat);
					msg.setBody(text);
					// A chat object is created for each send with a null listener, so this thread
					// neither waits for nor reads replies.
					con.getChatManager().createChat(friendName1, null).sendMessage(msg);
					// The row is stored only after sendMessage returns without throwing, so a
					// failed send leaves no history entry.
					saveText(text, sendTime);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * 发出的文字消息入库(与 FileService 保存发出文件的方式相同)
	 */
	private void saveText(String text, String sendTime) {
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		// Own rows store the literal "我" as the sender name, not myname.
		cv.put("sendUserName", "我");
		cv.put("sendUserId", sendUserId);
		cv.put("msgContent", text);
		cv.put("receiveUserName", receiveName);
		cv.put("receiveUserId", friendName1);
		cv.put("sendTime", sendTime);
		// receiveTime is the same as sendTime because the row is written at send time.
		cv.put("receiveTime", sendTime);
		cv.put("isreaded", "true");
		cv.put("msgType", "1");
		db.insert("UserMsg", null, cv);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main looper. loadMessages
	 * and the toasts therefore run on the UI thread even though sendText posts from a worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMessages();
				// This broadcast also reaches this activity's own ChatReceiver, whose fallback
				// branch calls loadMessages a second time.
				sendBroadcast(new Intent("ServiceSendMessage"));
			} else {
				toast("发送失败,聊天服务未连接");
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only picker results that carry a "filePath" extra are handled; resultCode is not
		// checked.
		if (requestCode == REQUEST_FILE && intent != null && intent.hasExtra("filePath")) {
			String path = intent.getStringExtra("filePath");
			// String.valueOf turns a null path into "null", so the existence check fails and the
			// toast shows instead of an exception.
			if (!new File(String.valueOf(path)).exists()) {
				toast("只能发送本地文件");
				return;
			}
			String name = path.toLowerCase();
			// The type is chosen by extension, ignoring case. "IMG.PNG" is lowercased to "img.png"
			// and sent as type 3, while "report.pdf" is sent as type 2.
			boolean isImage = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
			Intent service = new Intent(this, FileService.class);
			service.putExtra("filePath", path);
			service.putExtra("fileType", "upload");
			service.putExtra("receiverUserId", friendName1);
			service.putExtra("receiveName", receiveName);
			service.putExtra("sendUserId", sendUserId);
			service.putExtra("msgType", isImage ? 3 : 2);
			// The current row count as a string, e.g. "5" when five messages are listed.
			service.putExtra("mapIndex", String.valueOf(adapter.getCount()));
			startService(service);
		}
	}

	/**
	 * 连接状态、上传进度, 以及消息入库后刷新
	 */
	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Branches are tested in order on action and type. Any other combination, including a
			// missing type, reloads the list.
			String type = StringUtil.getString(intent.getStringExtra("type"));
			if (intent.getAction().equals("ServiceSend") && type.equals("ChatCL")) {
				tvChatState.setText(StringUtil.getString(intent.getStringExtra("state")));
				tvChatState.setVisibility(View.VISIBLE);
			} else if (intent.getAction().equals("ServiceSend") && type.equals("ServiceProgressBar")) {
				int progress = intent.getIntExtra("progress", 0);
				tvChatState.setText("正在发送 " + progress + "%");
				// The status line hides once progress reaches 100. For example, 100 gives GONE,
				// while 40 shows "正在发送 40%".
				tvChatState.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
			} else if (intent.getAction().equals("ServiceHead") && type.equals("0")) {
				// ServiceHead with type "0" is treated as a failed send.
				tvChatState.setVisibility(View.GONE);
				toast("发送失败");
			} else {
				loadMessages();
			}
		}
	}
}
