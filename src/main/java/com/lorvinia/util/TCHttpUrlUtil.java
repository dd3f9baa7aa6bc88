/*
 * Holds the server name suffix, base addresses and endpoint URLs used by the parser and HTTP code.
 * Each endpoint is URL joined with a plugin path, most of them with an act query value.
 */
package com.lorvinia.util;

public class TCHttpUrlUtil {
	
	public static final String YUMING = "lkmobile";
	public static final String ServerYUMING = "gsqzf";// 服务器名

	/**
	 * These fields are not final, but the endpoint strings below copy URL's value when the class
	 * initializes, so reassigning URL later leaves them unchanged.
	 */
	public static String DOWNLOADURL = "http://10.71.80.21:81/";
	public static String URL = "http://10.71.80.21:9090/";
	public static String host = "10.71.80.21";

	public static String UPLOADURL = "http://10.71.80.21:81/upload/upload.action";
	
	
	// 修改群信息
	public static String UPDATAGROUP = URL
			+ "plugins/linktimegroup/linktimegroup";

	// 设置头像
	public static String SETACATAR = URL
			+ "plugins/linktimeuserinfo/linktimeuserinfo?act=setAvatar";
	public static String MsgList = URL + "plugins/linktimechathistory/linktimechathistory";
	
	// 添加收藏文件
	public static String addFavoriteFile = URL
			+ "plugins/linktimefile/linktimefile?act=addFavoriteFile";
	// 删除收藏文件
	public static String deleteFavoriteFile = URL
			+ "plugins/linktimefile/linktimefile?act=deleteFavoriteFile";
	// 离线消息记录
	public static String histMsg = URL
			+ "plugins/linktimechathistory/linktimechathistory?act=msglist";
	// 清除未读消息
	public static String clearMsgNum = URL
			+ "plugins/linktimechathistory/linktimechathistory?act=msgrecvreceipt";
}
