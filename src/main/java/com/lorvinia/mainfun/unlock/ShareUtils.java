/*
 * Reads and writes the single lock switch. The switch reads false until setIsLock has stored a
 * value, and commit writes it synchronously before returning.
 */
package com.lorvinia.mainfun.unlock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势锁开关，保存在 SharedPreferences 中
 */
public class ShareUtils {
	private static final String SP_NAME = "lock";
	private static final String KEY_IS_LOCK = "isLock";

	public static boolean getIsLock(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_IS_LOCK, false);
	}

	public static void setIsLock(Context context, boolean isLock) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_IS_LOCK, isLock).commit();
	}
}
