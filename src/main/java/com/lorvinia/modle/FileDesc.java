/*
 * Plain holder for one file entry: its name, its path, its size kept as text, and a checked flag.
 */
package com.lorvinia.modle;

public class FileDesc {
	private String fileName;
	private String filePath;
	private String fileSize;
	private boolean checked;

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

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
