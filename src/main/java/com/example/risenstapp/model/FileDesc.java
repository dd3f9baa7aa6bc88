/*
 * An entry in the list of files to upload, holding a file's name and path and whether it is
 * selected.
 */
package com.example.risenstapp.model;

/**
 * 选择上传文件列表中的一项：名称、路径和是否选中。
 */
public class FileDesc {

	private String fileName;
	private String filePath;
	private boolean checked;

	public FileDesc(String fileName, String filePath, boolean checked) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.checked = checked;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Only the selection can change after construction.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
