/*
 * Holds the app's shared connection settings as public static, non-final fields: server endpoint
 * URLs, two integer codes, a package name, the two address-book titles, and the VPN host, port and
 * credentials. Any class can reassign any of them at runtime.
 */
package com.example.risenstapp.api;

public class Api {

	/**
	 * 服务器地址
	 */
	public static String GONGSHUSHENMEGUI = "http://10.71.80.130:8080/risen-app-gsweb/public/login/addLoginlog.action";
	public static String POLLINGURL = "http://203.0.113.1/domcfg.nsf/MobileGetService?OpenAgent&CurrentActionOS=HomeGetPendingCount";
	public static int CONFIGCODE = 10001;
	public static int CONFIGZWTCODE = 10000;
	public static String CONFIGPACKGE = "com.example.risenstapp";

    public static String STRURL = "http://10.71.80.130:8085";
  	/**
  	 * These values are built by concatenation once, when the class is initialized, so reassigning
  	 * STRURL afterwards leaves INDEX, INDEXCONFIG, LOGIN and LOGURL on the old host.
  	 */
  	public static String INDEX = STRURL + "/rsmas2/vd/vdroot?appid=rsapp";
 	public static String INDEXCONFIG = STRURL + "/rsmas2/vd/vdcode";
 	public static String LOGIN = STRURL + "/rsmas2/mdm/login";
 	public static String PHONEBOOK = "http://10.71.80.130:8090/pt/public/service/findChildrenOrgMixedAccount.action?strMap.typeEnum=1,2,3&strMap.cractNature=2&";
 	public static String PHONEBOOKDETAIL = "http://10.71.80.130:8090/pt/public/service/getAccountRelevanceOrgPath.action?cractUuid=";
 	public static String UPLOADFILE =  "http://10.71.80.21:81/upload/upload.action";
	public static String ALLPHONEBOOKTITLE = "全区通讯录";
	public static String PHONEBOOKTITLE = "部门通讯录" ;
	public static String LOGURL = STRURL + "/rsmas2/mam/appuselog";


	public static String VPN_IP = "203.0.113.2";
	public static int VPN_PORT = 443;
	public static String USER = "YOUR_VPN_USER";
	public static String PASSWD = "YOUR_VPN_PASSWORD";


}
