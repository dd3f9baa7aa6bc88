/*
 * Plain data holder for one favourite-file entry: eleven private String fields with a getter and
 * setter each and only the default constructor, so every field starts null.
 */
package com.lorvinia.modle;

public class FavoriteFiles {
	/**
	 * Kept separate from fileid; nothing in this class links or checks the two.
	 */
	private String id;
	private String sender;
	/**
	 * Times such as recvtime and submittime are held as text with no parsing or format check.
	 */
	private String recvtime;
	private String sendername;
	private String fileurl;
	private String owner;
	private String filetype;
	private String filename;
	/**
	 * The size is a String, so callers must convert it before any arithmetic or comparison by
	 * value.
	 */
	private String filesiez;
	private String fileid;
	private String submittime;

	
	

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecvtime() {
		return recvtime;
	}

	public void setRecvtime(String recvtime) {
		this.recvtime = recvtime;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSubmittime() {
		return submittime;
	}

	public void setSubmittime(String submittime) {
		this.submittime = submittime;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesiez() {
		return filesiez;
	}

	public void setFilesiez(String filesiez) {
		this.filesiez = filesiez;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

}
