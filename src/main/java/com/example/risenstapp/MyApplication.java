/*
 * Holds state for the whole process on top of TCApplication's image setup. onCreate installs the
 * crash handler, creates the Volley queue and the VPN helper, opens the "info" preference file and
 * the other three named ones, and starts location tracking. The static user getters read
 * "userInfo" and return "" when the file is not open or the key is unset, so they never return
 * null. A location fix writes LATITUDE and LONGITUDE at once and fills ADDRESS later on a
 * background thread, so a reader may see coordinates without an address.
 */
package com.example.risenstapp;

import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.TCApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.CrashHandler;
import com.topsec.sslvpn.IVPNHelper;
import com.topsec.sslvpn.VPNHelper;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;

/**
 * 应用的Application：网络请求队列、登录用户信息、配置缓存和全局状态。
 * 用户信息存在"userInfo"里（BaseActivity.saveUserInfo 写入），页面配置存在"info"里。
 */
public class MyApplication extends TCApplication {

	/** 程序进入后台（BaseActivity.onStop置true，onResume显示锁屏后清掉） */
	public static boolean ishold = false;
	/** 登录成功后为true，推送点击时据此决定打开哪个页面 */
	public static boolean isrun = false;
	/** 调试时为true，跳过自动更新检查 */
	public static boolean isDebug = false;
	/** 当前Activity的类名 */
	public static String localclass = "";
	/** 推送的token，登录时作为pushid上传 */
	public static String CHANNELID = "";
	/** 定位得到的经纬度和地址，两者同时为null或同时有值 */
	public static String LONGITUDE, LATITUDE, ADDRESS;
	/** 当前表单已上传附件的路径，多个用"@@@"隔开 */
	public static String filePath = "";
	/** 最后一次的搜索配置 */
	public static ConfigModel.ViewDesign.Body.Search search;
	/** 帮助信息（登录返回的support） */
	public static SharedPreferences preferencesHelperInfo;
	/** 全局的Volley请求队列 */
	public static RequestQueue requestQueue;
	/** 天融信VPN实例和它的认证配置、资源列表 */
	public static IVPNHelper m_ihVPNService;
	public static ServiceAuthCfg m_sacAuthCfgInfo;
	public static BaseResourceInfo[] m_briArrayResInfo;

	private static SharedPreferences preferences;
	private static SharedPreferences preferencesUserInfo;
	private static SharedPreferences preferencesLogInfo;
	private static LocationListener locationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// The handler is installed before the rest of setup, so an exception thrown by the steps
		// below also goes to the crash handler.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.newinstance(this));
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		m_ihVPNService = new VPNHelper();
		preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
		// Each reset method only reassigns its static reference through getSharedPreferences, so a
		// caller can reopen a file by name at any time.
		resetPreferencesUserInfo();
		resetPreferencesLogInfo();
		resetPreferencesHelperInfo();
		startLocation();
	}

	public void resetPreferencesUserInfo() {
		preferencesUserInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public void resetPreferencesLogInfo() {
		preferencesLogInfo = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
	}

	public void resetPreferencesHelperInfo() {
		preferencesHelperInfo = getSharedPreferences("support", Context.MODE_PRIVATE);
	}

	/** 登录返回的用户信息中key对应的值，没有时返回"" */
	public static String getUserInfoValue(String key) {
		// Before onCreate has opened "userInfo" the reference is null, which also yields ""; the
		// later check turns a null result into "" as well.
		if (preferencesUserInfo == null) {
			return "";
		}
		String value = preferencesUserInfo.getString(key, "");
		return value == null ? "" : value;
	}

	/** 用户ID，未登录时为"" */
	public static String getId() {
		return getUserInfoValue("id");
	}

	/** 用户编码 */
	public static String getName() {
		return getUserInfoValue("name");
	}

	/** 用户UUID */
	public static String getUuid() {
		return getUserInfoValue("uuid");
	}

	/** 用户（组织）id */
	public static String getDepartmentId() {
		return getUserInfoValue("departmentId");
	}

	/** 用户手机号码 */
	public static String getMobile() {
		return getUserInfoValue("mobile");
	}

	/** 用户所在机构的uuid，通讯录从这里开始 */
	public static String getOrganizeId() {
		return getUserInfoValue("organizeId");
	}

	/** 缓存的页面配置，没有时返回"" */
	public static String getRsViewVD(String viewId) {
		return preferences == null ? "" : preferences.getString(viewId, "");
	}

	/**
	 * Writes the JSON for a page id into "info" synchronously with commit. preferences is
	 * dereferenced directly, so this must run after onCreate.
	 */
	public static void setIndexRsViewVD_ID(String viewId, String json) {
		preferences.edit().putString(viewId, json).commit();
	}

	/** 清除缓存的用户信息（退出登录、重新登录、锁屏验证失败） */
	public static void removeCaching() {
		// Clears every key in "userInfo". After that, getId and the other getters return "" until
		// login writes them again.
		if (preferencesUserInfo != null) {
			preferencesUserInfo.edit().clear().commit();
		}
	}

	/** 清除缓存的页面配置 */
	public static void removeConfigCaching() {
		if (preferences != null) {
			preferences.edit().clear().commit();
		}
	}

	/** 开始定位，把经纬度和地址放到LONGITUDE、LATITUDE、ADDRESS */
	private void startLocation() {
		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				setLocation(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// Only providers that are enabled right now are used. For each one, the last known fix
		// fills the fields if none is stored yet. Updates are then requested at most every 60 s
		// (60 * 1000 ms) or after 50 m of movement, and are delivered on the main looper.
		for (String provider : lm.getProviders(true)) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				// LONGITUDE == null means there is no fix yet. With two providers, only the first
				// one that has a last location sets the fields.
				if (last != null && LONGITUDE == null) {
					setLocation(last);
				}
				lm.requestLocationUpdates(provider, 60 * 1000, 50, locationListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Coordinates are written synchronously as decimal strings, e.g. 31.2 becomes "31.2". The
	 * address lookup runs on a new thread for each fix, so lookups for successive fixes may finish
	 * in any order.
	 */
	private void setLocation(final Location location) {
		LATITUDE = String.valueOf(location.getLatitude());
		LONGITUDE = String.valueOf(location.getLongitude());
		// Without a geocoder backend ADDRESS keeps its previous value, which is null if no address
		// was ever resolved.
		if (!Geocoder.isPresent()) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					List<Address> list = new Geocoder(getApplicationContext())
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						StringBuilder sb = new StringBuilder();
						// getMaxAddressLineIndex is inclusive, hence the <=. Lines are joined with
						// no separator, e.g. lines "A" and "B" give "AB". An index of -1 means
						// there are no lines, which leaves ADDRESS as "".
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i));
						}
						ADDRESS = sb.toString();
					}
				} catch (Exception e) {
					// Any geocoder failure is only logged, and ADDRESS keeps its old value.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
