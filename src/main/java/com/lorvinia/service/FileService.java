/*
 * Runs in the background and moves chat attachments between the device and an HTTP server,
 * choosing upload or download from the "fileType" extra of each start. An upload streams the file
 * as a multipart POST on a worker thread and broadcasts its percentage progress. On HTTP 200 it
 * either reports an "uploadHead" result, or stores a local message row and sends an XMPP chat
 * message carrying the download link. A download hands off to TCHttpUtil on a worker thread and
 * broadcasts the file name when it succeeds. Callers learn results only through the "ServiceSend"
 * and "ServiceHead" broadcasts.
 */
package com.lorvinia.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.modle.UserMsg;
import com.lorvinia.util.ChatMessage;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.util.XmppConnectTool;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;

import sun.misc.BASE64Encoder;

public class FileService extends Service {
	File targetFile;
	/**
	 * Set from each start intent and read later by the worker threads and savaData; a later start
	 * overwrites them, which is why uploadFileOrImg takes copies first.
	 */
	String receiveName;
	String receiverUserId;
	String sendUserId;
	int msgType;
	String isUp;
	
	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// A null intent starts no transfer.
		if (intent != null) {

			String path = intent.getStringExtra("filePath");
			this.isUp = intent.getStringExtra("fileType");
			this.receiverUserId = intent.getStringExtra("receiverUserId");
			this.receiveName = intent.getStringExtra("receiveName");
			this.sendUserId = intent.getStringExtra("sendUserId");
			// When the intent has no msgType extra, 3 is used.
			this.msgType = intent.getIntExtra("msgType", 3);
			String mapIndex = intent.getStringExtra("mapIndex");

			// The non-short-circuit | evaluates both comparisons; any other fileType value, such
			// as a download request, takes the download branch.
			if (isUp.equals("upload") | isUp.equals("uploadHead")) {
				uploadFileOrImg(path, mapIndex);
			} else {
				String name = intent.getStringExtra("fileName");
				downloadFileOrImg(path, mapIndex, name);
			}
		}
	}

	// 下载文件 或图片
	private void downloadFileOrImg(String path, final String mapIndex, final String name) {
		final String url = path;
		new Thread() {
			public void run() {
				TCHttpUtil tcHttpUtil = new TCHttpUtil();
				// The application context is passed so the helper does not depend on this
				// service's own context.
				boolean iscg = tcHttpUtil.downloadFileOrImg(url, "sss", name, FileService.this.getApplicationContext(), mapIndex);
				if (iscg) {

					// isUp is read here when the download ends, so it holds the value from the
					// latest start. On success the ServiceHead receiver gets type "2" and the file
					// name; a failed download broadcasts nothing.
					if (isUp.equals("uploadHead")) {
						Intent intent = new Intent("ServiceHead");
						intent.putExtra("type", "2");
						intent.putExtra("fileName", name);
						sendBroadcast(intent);
					} else {
						Intent intent = new Intent("ServiceHead");
						intent.putExtra("type", "2");
						intent.putExtra("fileName", name);
						sendBroadcast(intent);
					}
				}
			}

		}.start();
	}

	// 上传文件
	private void uploadFileOrImg(final String path, final String mapIndex) {
		// 本次上传的收发信息：下一次上传改写字段时不影响正在上传的这一个
		final String isUp = this.isUp, receiveName = this.receiveName, receiverUserId = this.receiverUserId, sendUserId = this.sendUserId;
		final int msgType = this.msgType;
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(TCHttpUrlUtil.UPLOADURL);
					File targetFile = new File(path);
					// If the path names no existing file, nothing is sent and nothing is
					// broadcast.
					if (targetFile.exists()) {

						Log.d("targetFile", targetFile.length() + "");

						// The same boundary must appear in the Content-Type header, before each
						// part and in the closing marker, or the server cannot split the body.
						String BOUNDARY = "---------7d4a6d158c9";
						HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("connection", "Keep-Alive");
						conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
						conn.setRequestProperty("Charsert", "UTF-8");
						conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
						// Connecting and reading each give up after 30 seconds, which throws into
						// the catch block below.
						conn.setReadTimeout(30000);
						conn.setConnectTimeout(30000);
						conn.connect();
						OutputStream out = new DataOutputStream(conn.getOutputStream());
						// The closing marker has to be written after the file bytes to end the
						// multipart body.
						byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
						StringBuilder sb = new StringBuilder();

						// The first part is a plain field, savePath, with the value "/" plus the
						// file name. The second part's header announces the file bytes under the
						// field name risenUpload.
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data; name=\"savePath\"");
						sb.append("\r\n");
						sb.append("\r\n");
						sb.append("/" + targetFile.getName());
						sb.append("\r\n");
						sb.append("--");
						sb.append(BOUNDARY);
						sb.append("\r\n");
						sb.append("Content-Disposition: form-data;name=\"risenUpload\";filename=\"" + targetFile.getName() + "\"\r\n");
						sb.append("Content-Type:application/octet-stream\r\n\r\n");

						// The part headers are encoded as UTF-8 so that non-ASCII file names keep
						// their bytes.
						byte[] data = sb.toString().getBytes("UTF-8");
						out.write(data);
						FileInputStream in = new FileInputStream(targetFile);
						double uploadToal = 0;
						// Doubles make the division below give a fraction instead of integer zero.
						double fLength = targetFile.length();
						int bytes = 0;
						byte[] bufferOut = new byte[2048];
						Log.i("debugFileService", mapIndex + "");
						// One progress broadcast goes out per chunk of up to 2048 bytes. An empty
						// file sends no progress at all, and the division is never reached.
						while ((bytes = in.read(bufferOut)) != -1) {
							out.write(bufferOut, 0, bytes);
							uploadToal += bytes;
							double p = uploadToal / fLength;
							Intent intent = new Intent("ServiceSend");
							intent.putExtra("type", "ServiceProgressBar");
							intent.putExtra("mapUploadIndexl", mapIndex);
							// Locale.US fixes the decimal separator to a dot; a comma from another
							// locale would make Float.parseFloat throw.
							DecimalFormat df = new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
							p = Float.parseFloat(df.format(p));
							// For example, 2048 of 8192 bytes gives 0.25, formatted ".25", so the
							// progress is 25; the last chunk gives 1.00 and 100. If the file grew
							// after its length was taken, progress is capped at 100.
							final int pInt = uploadToal > fLength ? 100 : (int) (100 * p);
							intent.putExtra("progress", pInt);
							sendBroadcast(intent);
						}
						in.close();
						out.write(end_data);
						out.flush();
						out.close();

						// getResponseCode blocks until the server replies; the later calls reuse
						// the same status.
						if (conn.getResponseCode() == 500) {
							if (isUp.equals("uploadHead")) {
								Intent intent = new Intent("ServiceHead");
								intent.putExtra("type", "0");
								sendBroadcast(intent);
							}
							Message msg = new Message();
							msg.what = 2;
							msg.obj = path;
						} else if (conn.getResponseCode() == 404) {

							if (isUp.equals("uploadHead")) {
								Intent intent = new Intent("ServiceHead");
								intent.putExtra("type", "0");
								sendBroadcast(intent);
							}
							Message msg = new Message();
							msg.what = 3;
							msg.obj = path;
						} else if (conn.getResponseCode() == 200) {
							// Only a normal upload is recorded and announced to the receiver; an
							// "uploadHead" upload just gets a type "1" broadcast.
							if (!isUp.equals("uploadHead")) {
								if (savaData(targetFile, sendUserId, receiveName, receiverUserId, msgType)) {
									String st = "image";
									// msgType 2 or 21 selects "file", and 3 or 31 selects "image";
									// any other value, such as 4, keeps the default "image".
									if (new StringBuilder(msgType + "").toString().equals("2") | new StringBuilder(msgType + "").toString().equals("21")) {
										st = "file";
									} else if (new StringBuilder(msgType + "").toString().equals("3") | new StringBuilder(msgType + "").toString().equals("31")) {
										st = "image";
									}
									// The message carries the server download link, a 32-character
									// id made from a UUID with its dashes removed, and the file
									// size in bytes as text.
									sendMsg(TCHttpUrlUtil.DOWNLOADURL + "/" + targetFile.getName(), UUID.randomUUID().toString().replace("-", ""), "http", targetFile.length() + "", st,
											targetFile.getName(), 3, receiverUserId);
								}

							} else {
								Intent intent = new Intent("ServiceHead");
								intent.putExtra("type", "1");
								sendBroadcast(intent);
							}

							Message msg = new Message();
							msg.what = 0;
							msg.obj = "上传成功";

						} else if (conn.getErrorStream() != null) {

							// In every non-200 case an "uploadHead" upload gets a type "0"
							// broadcast, so its receiver sees a failure whatever the status.
							if (isUp.equals("uploadHead")) {
								Intent intent = new Intent("ServiceHead");
								intent.putExtra("type", "0");
								sendBroadcast(intent);
							}
							Message msg = new Message();
							msg.what = 4;
							msg.obj = path;
						} else {
							if (isUp.equals("uploadHead")) {
								Intent intent = new Intent("ServiceHead");
								intent.putExtra("type", "0");
								sendBroadcast(intent);
							}
							Message msg = new Message();
							msg.what = 5;
							msg.obj = path;
						}
					}
				} catch (Exception e) {

					// Any exception from the URL, the connection or the streams ends up here.
					if (isUp.equals("uploadHead")) {
						Intent intent = new Intent("ServiceHead");
						intent.putExtra("type", "0");
						sendBroadcast(intent);
					}
					Log.i("uploadFile", e.toString());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = path;

				}

			}
		}.start();

	}

	/**
	 * For what 0, fills a UserMsg from the service fields, with msg.obj as the file name; every
	 * other code is ignored.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				String path = "" + msg.obj;

				UserMsg u = new UserMsg();
				u.setReaded(false);
				u.setSendTime(TimeUtile.getDate());
				u.setSendUserName("我");
				u.setSendUserId(sendUserId);
				u.setFile(true);
				u.setMsgType(3);
				u.setMsgContent("测试文件");

				u.setReceiveTime(TimeUtile.getDate());

				u.setReceiveUserId(receiverUserId);
				u.setReceiveUserName(receiveName);

				u.setFileName(path);

			}

				break;

			default:
				break;
			}
		}
	}

	private boolean savaData(File targetFile, String sendUserId, String receiveName, String receiverUserId, int msgType) {
		// The helper is initialised on every call, and each openDatabase is paired with
		// closeDatabase below.
		DatabaseManager.initializeInstance(new DBOpenHelper(this.getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		ContentValues cv = new ContentValues();
		cv.put("sendUserName", "我");
		cv.put("sendUserId", this.sendUserId);
		cv.put("msgContent", targetFile.getName() + "");
		cv.put("receiveUserName", receiveName);
		cv.put("receiveUserId", receiverUserId);
		cv.put("sendTime", TimeUtile.getDate());
		cv.put("receiveTime", TimeUtile.getDate());
		cv.put("isreaded", "true");
		cv.put("filepath", targetFile.getPath());
		cv.put("msgType", msgType + "");
		cv.put("fileSize", targetFile.length());
		// SQLite insert returns the new row id, or -1 on failure, so only a positive result counts
		// as saved.
		int result = (int) NBSSQLiteInstrumentation.insert(db, "UserMsg", null, cv);

		DatabaseManager.getInstance().closeDatabase();
		if (result > 0) {
			return true;
		} else {
			return false;
		}

	}

	

	private void sendMsg(final String url, final String id, final String protocol, final String size, final String type, final String name, final int index, final String receiverUserId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If there is no live XMPP connection, the message is dropped without a retry.
				if (XmppConnectTool.getConnection().isConnected()) {

					final String userId;
					// A bare id gets the "@gsqzf" suffix, so "1001" becomes "1001@gsqzf"; an id
					// that already contains it is used as is.
					if (receiverUserId.contains("gsqzf")) {
						userId = receiverUserId;
					} else {
						userId = receiverUserId + "@" + "gsqzf";
					}
					Chat chat = XmppConnectTool.getConnection().getChatManager().createChat(userId + "", null);
					try {
						ChatMessage cmsg = new ChatMessage();
						BASE64Encoder encoder = new BASE64Encoder();
						// The file name is Base64 of its GB2312 bytes, so it can sit inside the
						// XML without escaping.
						String fileName = encoder.encodeBuffer(name.getBytes("GB2312"));
						String s = "<mediadata><id>" + id + "</id><protocol>" + protocol + "</protocol><url>" + url + "</url><size>" + size + "</size><type>" + type + "</type><name>" + fileName
								+ "</name></mediadata>";
						// The media details travel in the "linktime:x:msg" extension, while the
						// body holds only the fixed marker "##mediadata##".
						cmsg.setX("linktime:x:msg", s);
						cmsg.setType(ChatMessage.Type.chat);
						cmsg.setBody("##mediadata##");
						chat.sendMessage(cmsg);
						Log.d("FileServiceSendMsg", cmsg.toXML());
					} catch (XMPPException e) {

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
