/*
 * Holds one chat message: who sent it and to whom, its content, send and receive times, an int
 * type code, an optional file name and size, and read and file flags. Most state sits behind
 * getters and setters, but img, protocol and fromid are public fields accessed directly.
 */
package com.lorvinia.modle;

/**
 * 聊天消息。msgType: 1 文本, 2/21 文件, 3 图片
 */
public class UserMsg {
	/**
	 * None of these three has accessors; callers read and assign them as plain fields.
	 */
	public String img;
	public String protocol;
	public String fromid;
	private String msgId;
	private String sendUserName;
	private String sendUserId;
	private String msgContent;
	private String receiveUserName;
	private String receiveUserId;
	/**
	 * Times are kept as strings in whatever form the caller supplies.
	 */
	private String sendTime;
	private String receiveTime;
	/**
	 * This is the only numeric field, and it is 0 until set.
	 */
	private int msgType;
	private String fileName;
	private String fileSize;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean readed;
	private boolean file;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getReceiveUserName() {
		return receiveUserName;
	}

	public void setReceiveUserName(String receiveUserName) {
		this.receiveUserName = receiveUserName;
	}

	public void setReceiveUserId(String receiveUserId) {
		this.receiveUserId = receiveUserId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setFile(boolean file) {
		this.file = file;
	}
}
