/*
 * Holds one member entry of a group (user id, user name, user type, group id and avatar id), each
 * a String kept exactly as set and null until its setter is called.
 */
package com.lorvinia.modle;

public class Member {
	private String userId;
	private String userName;
	private String userType;
	private String groupId;
	private String avatarid;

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

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(String avatarid) {
		this.avatarid = avatarid;
	}
}
