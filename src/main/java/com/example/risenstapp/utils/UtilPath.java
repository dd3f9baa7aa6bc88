/*
 * Holds static locations for the app database: a risen/db folder under external storage, and the
 * file name used there.
 */
package com.example.risenstapp.utils;

import android.os.Environment;

import java.io.File;

public class UtilPath {

	private static File sdcard_path = Environment.getExternalStorageDirectory();	
	public static String DATABASE_PATH =sdcard_path.getPath() + "/risen/db";
	public static String DATABASE_FILENAME = "risendb_YH";
}
