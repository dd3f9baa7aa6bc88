/*
 * Holds one file record keyed by its own id, a group id and a file id, with the file's name,
 * location, descriptive details and owner. Every value is a String stored exactly as passed to its
 * setter; nothing here parses, checks or defaults it, so a field that is never set stays null.
 */
package com.lorvinia.modle;

public class GroupFile {
	private String id;
	private String groupId;
	private String fileId;
	private String fileName;
	private String filePath;
	private String filePublishTime;
	/**
	 * Size is text rather than a number, so its unit and format are whatever the caller stored.
	 */
	private String fileSize;
	private String fileType;
	private String fileVersion;
	/**
	 * The delete and active states are strings too; this class gives no meaning to their values.
	 */
	private String fileDelete;
	private String fileActive;
	private String owner;
	private String ownerJID;
	private String donwLoadCount;

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePublishTime() {
		return filePublishTime;
	}

	public void setFilePublishTime(String filePublishTime) {
		this.filePublishTime = filePublishTime;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public void setFileDelete(String fileDelete) {
		this.fileDelete = fileDelete;
	}

	public void setFileActive(String fileActive) {
		this.fileActive = fileActive;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setOwnerJID(String ownerJID) {
		this.ownerJID = ownerJID;
	}

	public void setDonwLoadCount(String donwLoadCount) {
		this.donwLoadCount = donwLoadCount;
	}
}
