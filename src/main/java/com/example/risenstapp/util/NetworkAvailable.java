/*
 * Reports connectivity through ConnectivityManager: whether the active network is connected, and
 * whether a connection is Wi-Fi or mobile.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测手机的网络状态
 * */
public class NetworkAvailable {
	public static boolean isNetworkAvailable(Context activity){
        // Stays false unless an active network exists and reports connected; a missing service or
        // no active network also gives false.
        boolean isValid = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // 注意：此处用getActiveNetworkInfo()判断
        	NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                isValid = activeNetworkInfo.isConnected();
            }
        }
 
        return isValid;
    }

	public static String isNetworkMobileOrWifi(Context context){
		// "wifi" is the default, so with neither network connected the result is still "wifi".
		String str="wifi";
		ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(wifi != null && wifi.isConnected()){
			str="wifi";
		}
		// Checked after Wi-Fi, so when both are connected "mobile" wins.
		if(mobile != null && mobile.isConnected()){
			str="mobile";
		}
		return str;
	}
}
