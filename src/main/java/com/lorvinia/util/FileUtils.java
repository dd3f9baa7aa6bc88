/*
 * Returns the current time as yyyyMMddHHmmssSSS, for use as a file-name stem.
 */
package com.lorvinia.util;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 生成不重复的文件名(不含后缀)，按当前时间到毫秒
	 */
	public static String setFileName() {
		return TimeUtile.getDate("yyyyMMddHHmmssSSS");
	}
}
