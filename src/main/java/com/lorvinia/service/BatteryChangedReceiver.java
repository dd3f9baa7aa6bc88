/*
 * Restarts ChatService whenever this receiver gets a broadcast, provided a user name is saved in
 * the "Area" preferences. The received context is stored before isServiceRunning reads preferences
 * with it.
 */
package com.lorvinia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 手机广播监听服务启用
 */
public class BatteryChangedReceiver extends BroadcastReceiver {
	Context context;
	private static final String TAG = "BatteryChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		isServiceRunning();

	}

	public void isServiceRunning() {
		SharedPreferences sp = context.getSharedPreferences("Area", Context.MODE_PRIVATE);
		String userName = sp.getString("AreaUserName", "");
		if (!userName.equals("")) { // 如果Preferences中保存的用户名不为空
			Intent it = new Intent(context, ChatService.class);
			// Saved names carry the @gsqzf suffix. Stripping it here, e.g. alice@gsqzf to alice,
			// lets ChatService.onStart append it again without doubling it.
			it.putExtra("userName", userName.replace("@"+"gsqzf", ""));
			it.putExtra("password", "XMPP_PASSWORD");
			context.startService(it);
		}
	}

}
