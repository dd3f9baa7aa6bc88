/*
 * Base activity that other screens extend for shared helpers. onCreate reads the logged-in user
 * from the private "Area" preferences into sendUserId. If the database file exists, it also opens
 * that file once into the static dbSql, which is then shared by every subclass. The other methods
 * read and write preferences for the user name and per-user avatar ids, and build address strings
 * from Api constants or an intent extra. The remaining helpers are a partial URL encoder and a
 * builder for a file-viewing Intent keyed by file extension.
 */
package com.lorvinia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.risenstapp.api.Api;
import com.example.risenstapp.utils.UtilPath;

import java.io.File;
import java.util.Locale;

/**
 * 所有界面的基类：登录用户、头像、通讯录地址等公共方法
 */
public class TCComActivity extends FragmentActivity implements View.OnClickListener {

	/** 本地公共通讯录数据库(common 表) */
	public static SQLiteDatabase dbSql;
	/**
	 * Built once from the UtilPath directory and file name constants.
	 */
	public static String databaseFilePath = UtilPath.DATABASE_PATH + "/"
			+ UtilPath.DATABASE_FILENAME;

	/** 当前登录用户，形如 user@gsqzf */
	public String sendUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty string when no user name has been stored yet.
		sendUserId = getAreaUserName();
		// dbSql is static, so it is opened once per process. If the file does not exist yet, it
		// stays null, and a later onCreate tries again.
		if (dbSql == null && new File(databaseFilePath).exists()) {
			dbSql = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
		}
	}

	@Override
	public void onClick(View v) {
	}

	private SharedPreferences getAreaSp() {
		// Every preference helper here uses this one private file.
		return getSharedPreferences("Area", Context.MODE_PRIVATE);
	}

	/**
	 * 当前登录的聊天用户
	 */
	public String getAreaUserName() {
		return getAreaSp().getString("AreaUserName", "");
	}

	public void setUserName(String userName) {
		// commit() writes synchronously and returns only after the value is stored.
		getAreaSp().edit().putString("AreaUserName", userName).commit();
	}

	/**
	 * 用户头像id
	 */
	public String getSpAvatarid(String userId) {
		// One key per user, for example "Avatarid_u1" for user id "u1"; empty string when nothing
		// is stored.
		return getAreaSp().getString("Avatarid_" + userId, "");
	}

	public void setSpAvatarid(String userId, String avatarid) {
		getAreaSp().edit().putString("Avatarid_" + userId, avatarid).commit();
	}

	/**
	 * 通讯录列表地址，以"&amp;"结尾，调用处再拼参数
	 */
	public String getAreaPhoneBookUrl() {
		// A "phonebookurl" extra on the launching intent overrides Api.PHONEBOOK, which is how the
		// chat screen passes its address on to the group member screen.
		String url = getIntent().getStringExtra("phonebookurl");
		return url != null ? url : Api.PHONEBOOK;
	}

	/**
	 * 通讯录人员详情地址，不带参数
	 */
	public String getAreaPhoneBookDetailUrl() {
		String url = Api.PHONEBOOKDETAIL;
		// Drops any query string, for example "a/detail?x=1" becomes "a/detail", so callers can
		// append their own "?" parameters.
		int index = url.indexOf("?");
		return index == -1 ? url : url.substring(0, index);
	}

	public String getStr(int resId) {
		return getResources().getString(resId);
	}

	public String getResourcesString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * 只把大于255的字符转为UTF-8的%XX，其他字符不变
	 */
	public String Utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters 0 to 255, including spaces and ASCII punctuation, are copied through
			// unchanged.
			if (c >= 0 && c <= 255) {
				result.append(c);
			} else {
				// If getBytes throws, b stays empty and that character is left out of the result.
				byte[] b = new byte[0];
				try {
					// Example: '中' becomes the UTF-8 bytes E4 B8 AD, so the output is "%E4%B8%AD".
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Java bytes are signed, so -28 becomes 228 here, which prints as "E4".
					if (k < 0)
						k += 256;
					result.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return result.toString();
	}

	/**
	 * 打开本地文件：按后缀取类型，无法识别的类型返回null
	 */
	public static Intent openDonwload(String filePath, String extension) {
		// Null or unknown extensions return null, so callers must check for null before starting
		// the activity.
		String type = getMimeType(extension);
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK allows the intent to be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		return intent;
	}

	/**
	 * Pairs of extension and MIME type, searched in order with the first match winning. Image,
	 * audio and video entries use wildcard subtypes.
	 */
	private static final String[][] MIME_TYPES = {
			{ "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" },
			{ "xml", "text/xml" }, { "pdf", "application/pdf" },
			{ "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "wps", "application/vnd.ms-works" }, { "rtf", "application/rtf" },
			{ "jpg", "image/*" }, { "jpeg", "image/*" }, { "png", "image/*" },
			{ "gif", "image/*" }, { "bmp", "image/*" }, { "mp3", "audio/*" },
			{ "wav", "audio/*" }, { "amr", "audio/*" }, { "mp4", "video/*" },
			{ "3gp", "video/*" }, { "avi", "video/*" },
			{ "apk", "application/vnd.android.package-archive" },
			{ "zip", "application/zip" }, { "rar", "application/x-rar-compressed" } };

	private static String getMimeType(String extension) {
		if (extension == null) {
			return null;
		}
		// Lowercased with Locale.US, so for example "PDF" matches "pdf" whatever the device
		// language is.
		String ext = extension.toLowerCase(Locale.US);
		for (String[] m : MIME_TYPES) {
			if (m[0].equals(ext)) {
				return m[1];
			}
		}
		return null;
	}

	/**
	 * 各界面广播接收者的基类
	 */
	public static class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
