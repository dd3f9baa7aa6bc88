/*
 * Holds one user entry that pairs identity (id, name, type, avatar id) with chat state: the last
 * message and its time, an online value and two counts. Every field is a String stored unchanged
 * by its setter and stays null until set.
 */
package com.lorvinia.modle;

public class User {
	private String userId;
	private String userName;
	private String userType;
	private String userLastMsg;
	private String msgTime;
	private String avatarid;
	/**
	 * The online state and both counts are strings, not booleans or numbers; nothing here converts
	 * them.
	 */
	private String isonline;
	private String unreadcount;
	private String userMseCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserLastMsg() {
		return userLastMsg;
	}

	public void setUserLastMsg(String userLastMsg) {
		this.userLastMsg = userLastMsg;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public void setUnreadcount(String unreadcount) {
		this.unreadcount = unreadcount;
	}

	public void setUserMseCount(String userMseCount) {
		this.userMseCount = userMseCount;
	}
}
