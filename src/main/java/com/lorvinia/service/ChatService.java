/*
 * Keeps a background XMPP session that logs in with a name from the start intent or the "Area"
 * preferences, listens for chat messages, stores them in the UserMsg SQLite table and posts
 * notifications. onStart sets the static uName and password before a worker thread connects and
 * calls loadXmpp. After a successful login, getInfo attaches the chat and connection listeners
 * once per ChatManager. The listener puts each message's type, fileUrl and fileSize into fields
 * that insertUserMsg reads right after. A timer rechecks the session every three minutes, and
 * onDestroy starts the service again.
 */
package com.lorvinia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import sun.misc.BASE64Decoder;

//消息服务
public class ChatService extends Service {
	/**
	 * Holds the "Area" preferences, whose AreaUserName entry is both the login name source and the
	 * flag the timer checks before each run.
	 */
	SharedPreferences sp;
	Context mContext;
	Intent it;
	/**
	 * Shared by the login thread, the timer and the listeners. The timer replaces it with
	 * XmppConnectTool.getConnection() before each re-login.
	 */
	static XMPPConnection con;
	public static String uName = ""; // xmpp用户名
	public static String password = "XMPP_PASSWORD";// xmpp密码
	/**
	 * Becomes true only after a successful login and false when login throws. A not-connected
	 * result leaves its earlier value.
	 */
	public static boolean isLoad = false;
	String msg = "";
	// 消息类型(1:文本消息;2:文件;3:图片)
	String type = "";
	/**
	 * fileUrl and fileSize keep the values of the last message that carried <url> or <size> tags.
	 * insertUserMsg reads them only for types 2 and 3.
	 */
	String fileUrl = "";
	String fileSize = "";
	/**
	 * Advanced after each notification, so every message gets its own notification id and
	 * PendingIntent request code.
	 */
	int notifiActionIndex = 0;
	String histMsgXml = "";
	Timer timer; // 检查连接的定时器：每次启动换一个新的，销毁时取消

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	
		super.onCreate();
	}
	
	/**
	 * Credentials are resolved before the login thread starts, because that thread reads the
	 * static uName and password. A null intent falls back to the saved name and keeps whatever
	 * password the static field already holds.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		mContext = this.getApplicationContext();
		sp = mContext.getSharedPreferences("Area", Context.MODE_PRIVATE);

		it = intent;
		if (intent != null) { // 如果意图不为空(由登录界面跳转到聊天界面出来重新创建服务)
			if (intent.getStringExtra("userName") != null) {
				// 从意图中取得用户名和密码
				uName = intent.getStringExtra("userName").toLowerCase() + "@"
						+ "gsqzf";
				// Saving the suffixed name lets the timer, the receiver and later restarts find
				// it. For example, extra "Alice" becomes alice@gsqzf both here and in uName.
				sp.edit().putString("AreaUserName",intent.getStringExtra("userName").toLowerCase()+ "@"+"gsqzf").commit();
			} else {
				// 从Preferences中获取xmpp用户名
				uName = getApplicationContext().getSharedPreferences("Area", Context.MODE_PRIVATE)
						.getString("AreaUserName", "");
			}
			if (intent.getStringExtra("password") != null) {
				password = intent.getStringExtra("password");
			}
		} else {
			uName = getApplicationContext().getSharedPreferences("Area", Context.MODE_PRIVATE)
					.getString("AreaUserName", "");
		}
		
		// Connecting and logging in are network calls, so they run off the main thread.
		// isServiceRunning below starts the timer without waiting for them.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Log.v("--isConnected--", "--tags-form-- 服务启动链接及时通讯无服务器");
				con = XmppConnectTool.getConnection();
				loadXmpp(uName, password);
			}
		});
		thread.start();
		isServiceRunning();
	}

	// 异步链接聊天服务器及时通讯方法
	private boolean loadXmpp(String uName, String uPassword) {
		// 定义一个广播,用于发送连接成功与否的信息
		Intent intent = new Intent("ServiceSend");
		// Login is attempted only when the connection is already open. Both a closed connection
		// and an exception from login broadcast the failure text, and every path sends exactly one
		// ChatCL broadcast.
		try {
			if (con.isConnected()) { // 如果已经链接上聊天服务器及时通讯
				// The resource is lkmobile, which is why later code strips /lkmobile from JIDs to
				// get bare ids.
				con.login(uName, uPassword, "lkmobile"); // 使用用户名和密码登录
				getInfo(uName); // 执行接收消息的方法
				isLoad = true;
				intent.putExtra("state", getString(R.string.tsclcg));
			} else {
				intent.putExtra("state", getString(R.string.tsclsb));
			}
		} catch (Exception e) {
			isLoad = false;
			intent.putExtra("state", getString(R.string.tsclsb));
		}
		intent.putExtra("type", "ChatCL");
		sendBroadcast(intent); // 无论是否连接成功都发送广播
		return isLoad; // 返回当前是否链接上服务的状态
	}

	// 获取消息并进行一系列的判断
	private void getInfo(final String pUSERID) {
		// 启动一个线程,用于接受消息
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// 获取一个ChatManager并且为其添加一个消息监听器(同一连接再次登录时不再重复添加)
				if (cm == con.getChatManager()) {
					return;
				}
				cm = con.getChatManager();
				cm.addChatListener(new ChatManagerListener() {
					public void chatCreated(final Chat chat,
							final boolean createdLocally) {
						chat.addMessageListener(new MessageListener() {
							public void processMessage(Chat chat,
									final Message message) {
								Log.v("--tags--", "--tags-form--"+ message.getFrom());
								Log.v("--tags--", "--tags-message--"+ message.getBody());
								String Txml = message.toXML();
								Log.v("debugXML", Txml);
								// 与上一条消息的xml相同则视为重复接收，用histMsgXml区别
								if (!Txml.equals(histMsgXml)) {
									histMsgXml = Txml;
									// The type is chosen by plain substring search: an image type
									// tag gives 3, a file type tag gives 2, and anything else is
									// text, 1.
									if (Txml.contains("<type>image</type>")) {
										type = "3";
									} else if (Txml.contains("<type>file</type>")) {
										type = "2";
									} else {
										type = "1";
									}
									// Takes the text between the tags, e.g. <size>2048</size>
									// gives 2048. When a tag is absent, the field keeps its
									// earlier value.
									int ui = Txml.indexOf("<url>");
									if (ui != -1)
										fileUrl = Txml.substring(ui
												+ "<url>".length(), Txml.indexOf("</url>"));
									int si = Txml.indexOf("<size>");
									if (si != -1)
										fileSize = Txml.substring(si
												+ "<size>".length(), Txml.indexOf("</size>"));
									// 文件、图片消息的正文是##mediadata##，文件名在<name>里(Base64,GB2312)
									String content = message.getBody();
									int ni = Txml.indexOf("<name>");
									// For file and image messages, the shown content becomes the
									// decoded <name>. Text keeps its body even when a <name> tag
									// exists, and if decoding fails the raw body stays.
									if (ni != -1 && !type.equals("1")) {
										try {
											content = new String(new BASE64Decoder().decodeBuffer(Txml.substring(ni
													+ "<name>".length(), Txml.indexOf("</name>"))), "GB2312");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									int startIndex = Txml.indexOf("<fromid>");
									// 群组消息
									if (Txml.contains("linktimegroup.gsqzf")) {
										DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
										SQLiteDatabase db = DatabaseManager
												.getInstance().openDatabase();
										String sql = "select * from UserMsg where sendUserId=? and receiveUserId=? and msgContent = ?";
										String getFrom = "";
										// Drops the resource after the last slash, e.g.
										// room@host/nick becomes room@host.
										int fi = message.getFrom().lastIndexOf("/");
										if(fi!=-1){
											getFrom = message.getFrom().substring(0,fi);
										}else{
											getFrom = message.getFrom();
										}
										if (!getFrom.equals("")) {
											String[] ss = { uName,getFrom, message.getBody()};
											Cursor c;
											if (!(db instanceof SQLiteDatabase)) {
												c = db.rawQuery(sql, ss);
											} else {
												c = NBSSQLiteInstrumentation.rawQuery(db, sql,ss);
											}
											if (c.getCount() > 0) {
												// This returns from processMessage only. histMsgXml
												// was already updated, so the same XML is skipped if
												// it arrives again.
												return;
											}
										}
									}
									String fromId;
									// A <fromid> tag overrides the JID as the sender id, e.g.
									// <fromid>bob</fromid> gives bob@gsqzf. Otherwise the From JID
									// is used with /lkmobile and /Smack removed.
									if (startIndex != -1) {
										startIndex += "<fromid>".length();
										fromId = Txml.substring(startIndex, Txml.indexOf("</fromid>"));
										fromId += "@" + "gsqzf";
									} else {
										fromId = message.getFrom();
									}
									fromId = fromId.replace("/lkmobile", "").replace("/Smack", "");
									String sendName = "";
									int sendIndex = Txml.indexOf("<fromname>");
									// The name is taken only when the tag is found past index 0.
									// Otherwise it stays empty and insertUserMsg looks it up in
									// UserMember.
									if (sendIndex > 0) {
										sendIndex += "<fromname>".length();
										sendName = Txml.substring(sendIndex,Txml.indexOf("</fromname>"));
									}
									// A message whose sender id equals the logged-in user is
									// neither stored nor notified. It only triggers the refresh
									// broadcast.
									if (fromId.equals(uName) ) {
										Intent intent = new Intent("ServiceSendMessage");
										sendBroadcast(intent);
									} else {
										String sendTime = "";
										int sti = Txml.indexOf("<sendtime>");
										if (sti != -1) {
											// The closing tag is found with lastIndexOf, so the
											// value runs to the last </sendtime> in the XML.
											sendTime = Txml.substring(sti + "<sendtime>".length(), Txml.lastIndexOf("</sendtime>"));
										}
										msg = message.getFrom()+ message.getBody()	+ TimeUtile.getDate();
										// Messages from pUSERID@water-pc are only logged.
										if (message.getFrom().contains(pUSERID + "@water-pc")) {
											String[] args = { pUSERID,message.getBody(), TimeUtile.getDate(), "IN" };
											Log.d("debugXmpp1", args.toString());
										} else {
											// The sender id is the From JID without /lkmobile,
											// /Smack or /ios. fromId fills the receiveUserName
											// slot, which insertUserMsg also uses as the
											// UserMember key when sendName is empty.
											insertUserMsg(message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/ios", ""),
													content.replace("\n",""),
													message.getTo().replace("/lkmobile", ""), sendTime,fromId, sendName);
											// For images, the body ##mediadata## becomes
											// ##mediadata##image, which notifiActionManager maps
											// to the picture text rather than the file text.
											if (type.equals("3")) {
												notifiActionManager(message.getBody() + "image",message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/ios", ""), sendName);
											} else {
												notifiActionManager(message.getBody(),message.getFrom().replace("/lkmobile", "").replace("/Smack", "").replace("/ios", ""),sendName);
											}
										}
									}
								}

							}

						});
					}

				});
				// This listener sits in the same once-per-ChatManager block, so one connection
				// gets it only once.
				con.addConnectionListener(new ConnectionListener() {
					public void connectionClosed() {
						Log.e("XmppOfflineService", getResources()
								.getString(R.string.xmppljgb));
					}

					public void connectionClosedOnError(Exception e) {
						// String.valueOf keeps a null exception message from throwing. A stream
						// conflict means the account was taken over by another login. In that case
						// the service broadcasts isFile=0, closes the connection, stops itself and
						// clears AreaUserName, so the timer cancels on its next run and the
						// receiver stops restarting it.
						if (String.valueOf(e.getMessage()).contains("stream:error (conflict)")) {
							// 定义一个广播,向其他关联的Activity发送信息
							Intent in = new Intent();
							in.setAction("XmppOfflineService");
							in.putExtra("isFile", "0");
							sendBroadcast(in);
							Log.e("XmppOfflineService", getResources()
									.getString(R.string.xmppbjdx));
							XmppConnectTool.closeConnection();
							Intent iService = new Intent(ChatService.this, ChatService.class);
							mContext.stopService(iService);
							// 清空Preferences
							SharedPreferences sp = ChatService.this.getSharedPreferences("Area", Context.MODE_PRIVATE);
							SharedPreferences.Editor spArea = sp.edit();
							spArea.putString("AreaUserName", "");
							spArea.commit();

							// 本回调在连接的线程上，提示放到主线程显示
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									Toast.makeText(mContext,getResources().getString(R.string.xmppbjdx),Toast.LENGTH_SHORT).show();
								}
							});

						} else if (String.valueOf(e.getMessage()).contains("Connection timed out")) {
							Log.e("XmppOfflineService", getResources()
									.getString(R.string.xmppljcs));
							loadXmpp(uName, password);
						}

					}

					// Each reconnect notice and each successful reconnect calls loadXmpp, so the
					// session is logged in again.
					public void reconnectingIn(int seconds) {
						Log.e("XmppOfflineService", getResources()
								.getString(R.string.xmppcl));
						loadXmpp(uName, password);
					}

					public void reconnectionFailed(Exception e) {
						Log.e("XmppOfflineService", getResources()
								.getString(R.string.xmppljsb));
					}

					public void reconnectionSuccessful() {
						Log.e("XmppOfflineService", getResources()
								.getString(R.string.xmppclcf));
						loadXmpp(uName, password);
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Opens ToChatActivity for the sender when the connection is up. Otherwise the intent has no
	 * target and a toast is shown, although the notification is still posted.
	 */
	private void notifiActionManager(String msg, String sendUserId, String sendUserName) {
		String ns = Context.NOTIFICATION_SERVICE;
		// 获取Notification的API
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		int icon = R.drawable.gongshu_icon;
		if ("gsqzf".equals("risenmobile")) {
			icon = R.drawable.xihu_icon;
		} else if ("gsqzf".equals("yiwu")) {
			icon = R.drawable.yiwu_icon;
		}
		CharSequence tickerText = getResources().getString(R.string.tszwt);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = getResources().getString(
				R.string.tszwt);
		// ##mediadata##image must be replaced before the shorter ##mediadata##. Otherwise the
		// image case would become the file text followed by "image".
		CharSequence contentText = msg.replace("##mediadata##image",
				getString(R.string.tsjspic)).replace("##mediadata##",
				getString(R.string.tsjs));
		Intent notificationIntent = new Intent();
		if (XmppConnectTool.getConnection().isConnected()) {
			notificationIntent.setClass(context, ToChatActivity.class);
			String userId = sendUserId.toLowerCase();
			notificationIntent.putExtra("friendName1" , userId);
			notificationIntent.putExtra("receiveName", sendUserName);
		} else {
			Toast.makeText(context, "已断开连接,请重新登录", Toast.LENGTH_SHORT).show();
		}
		// Using notifiActionIndex+1 as the request code gives each notification its own
		// PendingIntent, so it carries its own sender extras rather than an earlier one's.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				notifiActionIndex + 1, notificationIntent, 0);
		notification.deleteIntent = PendingIntent.getBroadcast(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, sendUserName, contentText,
				contentIntent);
		notification.sound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 设置声音
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The post-increment uses the current index as the id and advances it for the next
		// message.
		mNotificationManager.notify(notifiActionIndex++, notification);
	}

	/**
	 * Returns the class name of the top activity in the most recent running task.
	 */
	private String getActivityName() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String name = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		Log.d("getActivityName", name);
		return name;
	}

	/**
	 * Stores one incoming message as unread, using the type, fileUrl and fileSize fields set by
	 * the listener just before. It then sends ServiceSend and ServiceSendMessage so open screens
	 * reload.
	 */
	private void insertUserMsg(String sendUserId, String sendMsg,
			String receiveUserId, String data, String receiveUserName,
			String sendUserName) {
		DatabaseManager.initializeInstance(new DBOpenHelper(
				getApplicationContext())); // 实例化SQlite
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(); // 对数据库进行操作
		// With no sender name from the XML, the name is read from column 1 of UserMember. If
		// several rows match, the last one wins; if none match, the name stays empty.
		if (sendUserName.equals("")) {
			String sql = "select * from UserMember where userId= ? ";
			String[] ss = { receiveUserName };
			Cursor cs;
			if (!(db instanceof SQLiteDatabase)) {
				cs = db.rawQuery(sql, ss);
			} else {
				cs = NBSSQLiteInstrumentation.rawQuery(db,
						sql, ss);
			}
			if (cs.getCount() > 0) {
				while (cs.moveToNext()) {
					sendUserName = cs.getString(1);
				}
			}
			cs.close();
		}
		Log.d("debugCs", receiveUserName);
		ContentValues cv = new ContentValues();
		cv.put("sendUserName", sendUserName);
		cv.put("sendUserId", sendUserId);
		cv.put(
				"msgContent",
				sendMsg.equals("##remind##") ? sendUserName
						+ getResources().getString(R.string.tsdd) : sendMsg);
		cv.put("receiveUserName", receiveUserName);
		cv.put("receiveUserId", receiveUserId);
		cv.put("sendTime", data);
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "false");
		cv.put("msgType", type);
		// The non-short-circuit | evaluates both sides but gives the same result as ||.
		if (type.equals("2") | type.equals("3")) {
			cv.put("filepath", fileUrl);
			cv.put("fileSize", fileSize);
		}
		int i = (int) (!(db instanceof SQLiteDatabase) ? db.insert("UserMsg",
				null, cv) : NBSSQLiteInstrumentation.insert(
				db, "UserMsg", null, cv));
		// This pairs with openDatabase above, which is required for DatabaseManager's open/close
		// tracking.
		DatabaseManager.getInstance().closeDatabase(); // 关闭数据库
		// 定义一个广播,向UserMsg发送信息
		Intent intent = new Intent("ServiceSend");
		intent.putExtra("type", "ServiceSend");
		sendBroadcast(intent);
		Intent intent1 = new Intent("ServiceSendMessage");
		sendBroadcast(intent1);
	}

	/**
	 * Cancels any earlier timer, so repeated onStart calls leave a single check. Every 180000 ms,
	 * which is 3 minutes, starting after one such delay, it stops if no user is saved. It logs in
	 * again if there is no connection or no logged-in user, and otherwise calls socketSend.
	 */
	public void isServiceRunning() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (sp.getString("AreaUserName", "").equals("")){
					Log.v("isServiceRunning", "-1");
					timer.cancel();
				}else{
					if(con == null){
						Log.v("isServiceRunning", "0");
						con = XmppConnectTool.getConnection();
						loadXmpp(uName, password);
					}else{
						if(con.getUser() == null){
							Log.v("isServiceRunning", "1————————"+uName);
							con = XmppConnectTool.getConnection();
							loadXmpp(uName, password);
						}else{
							Log.v("isServiceRunning", "2");
							socketSend();
						}
					}
				}
			}
		}, 180000, 180000);
	}
	@Override
	public void onDestroy() {
		// The timer is cancelled first, then the service is started again with an intent that has
		// no extras, so onStart reads the saved name.
		if (timer != null) {
			timer.cancel();
		}
		Intent localIntent = new Intent();
		localIntent.setClass(this, ChatService.class); // 销毁时重新启动Service
		this.startService(localIntent);
	}

	/**
	 * Only sends a ServiceSend broadcast and always returns false.
	 */
	public boolean isBackground(Context context) {
		// 定义一个广播,向UserMsg发送信息
		Intent intent = new Intent("ServiceSend");
		sendBroadcast(intent);
		return false;
	}
	/**
	 * Holds the last ChatManager that received listeners. getInfo compares against it so listeners
	 * are not added twice.
	 */
	public static ChatManager cm = null;
	
	/**
	 * Opens a TCP connection to TCHttpUrlUtil.host on port 5222, writes one urgent byte and a
	 * fixed line, then closes it through try-with-resources. Errors are only printed.
	 */
	private void socketSend(){
		try (Socket clientSocket = new Socket(TCHttpUrlUtil.host, 5222)) { // 发送后即关闭
			clientSocket.setSoTimeout(5*1000);//允许的最长响应时间为5000ms,否则报异常SocketException
			clientSocket.setTcpNoDelay(true);//禁止 Nagle 一次性发送规则，设为true
			clientSocket.setSoLinger(true,30);//设置延迟关闭时间为30s
			clientSocket.setSendBufferSize(4096);//发送缓冲区最佳大小为4096
			clientSocket.setReceiveBufferSize(4096);//接收缓冲区最佳大小为4096
			clientSocket.setKeepAlive(true);//定时向服务器发送探测包
			OutputStream osSend = clientSocket.getOutputStream();
			OutputStreamWriter osWrite = new OutputStreamWriter(osSend);
			BufferedWriter bufWrite = new BufferedWriter(osWrite);
			clientSocket.setOOBInline(true);
			clientSocket.sendUrgentData('D');//发送紧急数据
			
			String str = "Login|SampleUser,PASSWORD \r\n\r\n";
			bufWrite.write(str);
			bufWrite.flush();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
}
