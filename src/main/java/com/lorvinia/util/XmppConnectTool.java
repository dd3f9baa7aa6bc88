/*
 * Keeps one shared XMPP connection to TCHttpUrlUtil.host on port 5222, created lazily and replaced
 * when it is no longer connected.
 */
package com.lorvinia.util;

import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppConnectTool {

	private static volatile XMPPConnection con = null;

	private static void openConnection() {
			try {
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				TCHttpUrlUtil.host, 5222);
		
			connConfig.setReconnectionAllowed(true);
			// con is assigned before connect, so if connect throws, the unconnected object is
			// still returned by getConnection.
			con = new XMPPConnection(connConfig);
				con.connect();
				Log.d("--isConnected--", "--tags-form--"+"连接成功");
			} catch (XMPPException xe) {
				xe.printStackTrace();
			}
	}

	public static XMPPConnection getConnection() {
		Log.d("--isConnected--", "--tags-form--"+"创建连接");
		// 双重判断
		if (con == null) {
			synchronized (XmppConnectTool.class) {
				if (con == null) {
					Log.d("--isConnected--", "--tags-form--"+"初始化连接");
					openConnection();
				}
			}
		} else if (!con.isConnected()) {
			
			Log.d("--isConnected--", "--tags-form--"+"准备连接");
			// A dropped connection is replaced with a new object rather than reconnected.
			openConnection();
		}else
		{
			Log.d("--isConnected--", "--tags-form--"+"链接中");
		}
		return con;
	}

	/**
	 * 关闭 Connection
	 */
	public static void closeConnection() {
		if (con != null) {
			con.disconnect();
			// Clearing the field makes the next getConnection build a fresh connection.
			con =null;
		}
	}

}
