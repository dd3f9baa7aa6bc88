/*
 * Returns the external storage root when it is mounted, and otherwise the system root directory.
 */
package com.example.risenstapp.util;

import android.os.Environment;

/**
 * 文件工具。
 */
public class FileUtils {

	/** SD卡根目录，没有SD卡时为系统根目录 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return Environment.getRootDirectory().getPath();
	}
}
