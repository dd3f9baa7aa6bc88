/*
 * Stores one pattern under a fixed key and compares later attempts by their encoded string.
 */
package com.lorvinia.mainfun.unlock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * 手势密码的保存与校验。密码按点的顺序记为 row*3+column 组成的数字串，存在 SharedPreferences 中。
 */
public class LockPatternUtils {
	private static final String PREFS = "LockPattern";
	private static final String KEY = "pattern";
	private final SharedPreferences sp;

	public LockPatternUtils(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each point becomes one digit from 0 to 8. The top row drawn left to right encodes as
			// "012", and an L down the left column then along the bottom row as "03678".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		sp.edit().putString(KEY, patternToString(pattern)).commit();
	}

	/**
	 * @return 1 与保存的手势一致，0 不一致或尚未设置
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = sp.getString(KEY, "");
		// An empty stored string counts as not set, which is also what saving a null pattern
		// produces.
		if (saved.length() == 0 || pattern == null) {
			return 0;
		}
		return saved.equals(patternToString(pattern)) ? 1 : 0;
	}
}
