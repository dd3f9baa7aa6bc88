/*
 * Sends a log record to a parser endpoint as a GET request. The parser key and an optional JSON
 * remark are appended to updateUrl, and the reply from HttpUtil.httpGet is returned.
 */
package com.example.risenstapp.util;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RecordUtil {
	private static String lanXiUrl="http:/192.168.1.120:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String yiWuUrl="http://203.0.113.1:80/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String yuYaoUrl="http://172.19.151.108:8086/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String yuHangUrl="http://203.0.113.2/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String guTuJuUrl="http://192.168.102.253/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String jiangGanUrl="http://10.2.32.13:8200/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String qianJinJieDaoUrl="http://10.32.127.98/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	private static String fuYangurl="http://oa.county-portal.example/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	/**
	 * Public, and the only base URL recordLog reads, so changing it redirects every record.
	 */
	public static String updateUrl="http://203.0.113.3:8082/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
	public static String recordLog(String parserKey,JSONObject parserJson){
		String httpUrl=updateUrl;
		try {
			// parserKey is appended unencoded; a null key becomes the text "null" through string
			// concatenation.
			httpUrl+=parserKey;
			if(parserJson!=null){
				// The JSON text is URL-encoded as UTF-8, e.g. {"a":1} becomes %7B%22a%22%3A1%7D.
				String jsonValues=parserJson instanceof JSONObject?NBSJSONObjectInstrumentation.toString(parserJson):parserJson.toString();
				httpUrl+="&parserRemark="+URLEncoder.encode(jsonValues, "UTF-8");
			}
			Log.d("TEST",httpUrl);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		HttpUtil huUtil=new HttpUtil();
		return huUtil.httpGet(httpUrl);
	}
}
