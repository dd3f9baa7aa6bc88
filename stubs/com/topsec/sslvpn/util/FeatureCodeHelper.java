// Stand-in for the TopSec SSL-VPN SDK's device feature code: the device's Android id.
package com.topsec.sslvpn.util;

import android.content.Context;
import android.provider.Settings;

public class FeatureCodeHelper {

	public static String getPhoneFeatureCode(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
