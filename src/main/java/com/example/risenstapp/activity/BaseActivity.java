/*
 * Shared base for the app's screens: onCreate opens four SharedPreferences stores and an
 * ActionUtil that the other methods read and write, so subclasses must call super.onCreate before
 * using them. When the app leaves the foreground, onStop uploads the usage log held in the logInfo
 * store and sets the static MyApplication.ishold flag. onResume reads that flag and may start
 * MainActivity with request code 32, which onActivityResult handles along with scanned actions and
 * QR results. getHttpUrl fills placeholders in configured URLs from user info, device data,
 * location and intent extras, and touch dispatch hides the keyboard when a press lands outside the
 * focused EditText.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.NetworkAvailable;
import com.example.risenstapp.util.StringUtil;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.util.TimeUtile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends TCComActivity implements  View.OnClickListener {
	/**
	 * Editors are kept in fields but each save method takes a fresh one from its store before
	 * writing.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	SharedPreferences.Editor userEditor;
	SharedPreferences preferencesUserInfo;
	SharedPreferences.Editor logEditor;
	SharedPreferences preferencesLogInfo;
	ActionUtil actionUtil;
	/**
	 * Set by the first back press in exitBy2Click and reset by a timer 2 seconds later.
	 */
	boolean isExit = false;


	//判断当前程序运行在前台还是后台
	private boolean isAppBeHolding() {
		// Starts as true, so a null or empty process list counts as being in the background.
		boolean ishold = true;
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取当前App的包名
		String currentPackageNmae = getApplicationContext().getPackageName();
		// 获取设备中所有正在运行的进程
		List<RunningAppProcessInfo> appProcessInfoList = am
				.getRunningAppProcesses();
		if (null != appProcessInfoList) {
			for (RunningAppProcessInfo runningAppProcessInfo : appProcessInfoList) {
				// Only a process whose name equals the package name and whose importance is
				// IMPORTANCE_FOREGROUND counts as foreground.
				if (runningAppProcessInfo.processName.equals(currentPackageNmae)
						&& runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// 当前App正在运行在前台
					ishold = false;
					break;
				}
			}
		}
		return ishold;
	}

	@Override
	protected void onStop() {  //进入后台时上传使用日志，上传成功后清空日志
		super.onStop();

		// 判断当前程序是在前台还是后台
		if (isAppBeHolding()) {
			MyApplication.ishold = true;
			// An empty LOGURL turns off uploading, but ishold is still set so onResume can act on
			// the return.
			if(!Api.LOGURL.equals("")){
				// Each log entry is keyed by the time saveLogInfo stored it and holds an appid, so
				// two saves with the same time string leave only the later appid.
				Map<String, String> maplog = (Map<String, String>) preferencesLogInfo.getAll();
				// 发送请求
				RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
				try {
					JSONObject lastdata = new JSONObject();
					lastdata.put("devicecode",getAndroidId());
					JSONArray datas = new JSONArray();
					// Each entry becomes one object: {appid: value, userid: current user id,
					// usetime: key}, all sent in a single request under "data".
					Iterator<Map.Entry<String, String>> iterator = maplog.entrySet().iterator();
					while(iterator.hasNext()){
						Map.Entry<String, String> entity = iterator.next();
						String key = entity.getKey();
						String value = entity.getValue();
						JSONObject jo = new JSONObject();
						jo.put("appid",value);
						jo.put("userid",MyApplication.getUserInfoValue("id"));
						jo.put("usetime",key);
						datas.put(jo);
					}
					lastdata.put("data",datas);
					Log.e("- -参数", lastdata.toString());
					JsonObjectRequest jsonRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, Api.LOGURL, lastdata,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// 解析返回的Json数据
									Log.d("- -", "response -> " + response.toString());
									// The log is cleared only when the response text contains
									// "true"; on failure or any other reply it stays and is sent
									// again on the next onStop.
									if (response.toString().contains("true")) {
										preferencesLogInfo.edit().clear().commit();
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 处理Json数据请求异常
							Log.e("- -", error.getMessage(), error);
						}
					}
					) {
						@Override
						public Map<String,String> getHeaders() {
							HashMap<String, String> headers = new HashMap<>();
							headers.put("Accept", "application/json");
							headers.put("Content-Type", "application/json; charset=UTF-8");
							return headers;
						}
					};
					requestQueue.add(jsonRequest);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} 
	}

	@Override
	protected void onResume() { // 从后台回来显示为锁页面
		super.onResume();
		// 判断程序是在前台还是后台
		if (MyApplication.ishold) {
			boolean islock = ShareUtils.getIsLock(getApplicationContext());
			if (islock) {
				Intent lock = new Intent(this, MainActivity.class);
				// Request code 32 is matched in onActivityResult, where resultCode 0 clears the
				// cache and finishes this screen.
				startActivityForResult(lock, 32);
			}
			MyApplication.ishold = false;
		} 
	}

	/**
	 * Writes to the "info" store with commit, so the value is on disk before the method returns.
	 */
	public void setIndexRsViewVD_ID(String key, String value) {
		editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getRsViewVD(String key) {
		// Returns "" when the key is absent.
		return preferences.getString(key, "");
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bracketed placeholders are replaced before the bare forms; done the other way,
	 * "[app.userId]" would turn into the id wrapped in brackets. Example: with extra docId = "42",
	 * "a.action?id=[this.docId]" becomes "a.action?id=42&".
	 */
	public String getHttpUrl(String mk) {
		Intent intent = getIntent();
		mk = mk
				.replace("[app.userId]", MyApplication.getId())// 设置用户ID
				.replace("[app.curusercode]", MyApplication.getName())// 设置用户编码
				.replace("[app.curuserid]", MyApplication.getUuid())// 设置用户UUID
				.replace("[app.curorganizeid]",
						MyApplication.getDepartmentId())// 设置用户（组织）id
				.replace("[app.curmobile]", MyApplication.getMobile())// 设置用户手机号码
				.replace("[app.curdeviceid]", getAndroidId()) // 设置设备ID
				.replace("[app.deviceType]", getModel()) // 设置设备类型
				.replace("[app.sex]",MyApplication.getUserInfoValue("sex"))			//性别
				.replace("[app.post]",MyApplication.getUserInfoValue("post"))		//职位
				.replace("[app.departmentFullPath]",MyApplication.getUserInfoValue("departmentFullPath"))		//组织机构全路径
				.replace("[app.email]",MyApplication.getUserInfoValue("email"))		//邮箱
				.replace("[app.virtualNum]",MyApplication.getUserInfoValue("virtualNum"))	//虚拟网号
				.replace("[app.officeShort]",MyApplication.getUserInfoValue("officeShort"))	//办公电话短号
				.replace("[app.officeNum]",MyApplication.getUserInfoValue("officeNum"));	//办公电话长号
		// The location placeholders are only replaced when at least one coordinate is set;
		// otherwise they stay in the URL.
		if (MyApplication.LONGITUDE != null | MyApplication.LATITUDE != null) {
			mk = mk
					.replace("[app.longitude]", MyApplication.LONGITUDE)
					.replace("[app.latitude]", MyApplication.LATITUDE)
					.replace("app.longitude", MyApplication.LONGITUDE)
					.replace("app.latitude", MyApplication.LATITUDE); // 将定位得到的经纬度替换
		}
		mk = mk.replace("app.deviceType",
				getModel()).replace("app.userId",
						MyApplication.getId()).replace("app.curusercode",
								MyApplication.getName()).replace("app.curuserid",
										MyApplication.getUuid()).replace(
												"app.curorganizeid",
												MyApplication
													.getDepartmentId())
													.replace("app.curmobile",
															MyApplication.getMobile())
															.replace("app.curdeviceid",
																	getAndroidId())
																	.replace("app.sex", MyApplication.getUserInfoValue("sex"))
																	.replace("app.post", MyApplication.getUserInfoValue("post"))
																	.replace("app.departmentFullPath",MyApplication.getUserInfoValue("departmentFullPath"))
																	.replace("app.email", MyApplication.getUserInfoValue("email"))
																	.replace("app.virtualNum", MyApplication.getUserInfoValue("virtualNum"))
																	.replace("app.officeShort", MyApplication.getUserInfoValue("officeShort"))
																	.replace("app.officeNum", MyApplication.getUserInfoValue("officeNum"))
																	.replace(
																			"this.searchWhere", "")
																			.replace("this.searchType", "");
		// Reads the extra from the intent fetched at the start of the method.
		if (getIntent().hasExtra("onclickItemId"))
			mk = mk.replace("this.itemId", intent
					.getStringExtra("onclickItemId"));
		if (mk.contains("?")) {
			// A URL ending in "?" splits into one piece, e.g. "a.action?" returns "a.action?&".
			if (mk.split("\\?").length < 2) {
				if (mk.contains("?")) {
					return mk + "&";
				} else {
					return mk;
				}
			}
			// Each query value is matched against intent extras after removing brackets and
			// "this.", so "[this.docId]" looks up the extra "docId".
			String[] params = mk.split("\\?")[1].split("&");
			for (String param : params) {
				if (param.contains("=")) {
					String temp = "";
					// A value is only taken when the pair splits into exactly two pieces; "id=" or
					// "a=b=c" leaves temp empty.
					if (param.split("=").length == 2)
						temp = param.split("=")[1];
					String key = temp.replace("[", "").replace("]", "")
							.replace("this.", "");
					if (intent.hasExtra(key)) {
						// Replaces every occurrence of the value text in the whole URL, not only
						// inside this parameter.
						mk = mk.replace(temp, intent.getStringExtra(key));
					}
				}
			}
		}
		// URLs with a query get "&" appended so callers can add more parameters directly.
		if (mk.contains("?")) {
			return mk + "&";
		} else {
			return mk;
		}
	}
	
	/**
	 * Writes all entries in one commit, then has MyApplication reload its copy of the userInfo
	 * store so later reads see the new values.
	 */
	public void saveUserInfo(Map<String,String> userInfoMap){
		userEditor = preferencesUserInfo.edit();
		for(String key:userInfoMap.keySet()){
			userEditor.putString(key, userInfoMap.get(key));
		}
		userEditor.commit();
		((MyApplication)getApplication()).resetPreferencesUserInfo();
	}
	
	public void saveLogInfo(String appid){
		logEditor = preferencesLogInfo.edit();
		// Example: two saves with the same time string leave only the later appid, since each save
		// uses that string as its key.
		new TimeUtile();
		logEditor.putString(TimeUtile.getDate(), appid);
		logEditor.commit();
		((MyApplication)getApplication()).resetPreferencesLogInfo();
	}
	
	/**
	 * Uses the static store set in onCreate, so it needs an activity to have been created first.
	 */
	public void saveHelperInfo(Map<String,String> userInfoMap){
		userEditor = MyApplication.preferencesHelperInfo.edit();
		for(String key:userInfoMap.keySet()){
			userEditor.putString(key, userInfoMap.get(key));
		}
		userEditor.commit();
		((MyApplication)getApplication()).resetPreferencesHelperInfo();
	}
	
	/**
	 * Unlike saveUserInfo, it does not ask MyApplication to reload its copy of the store.
	 */
	public void saveUserNameAndPassWord(String key,String value){
		userEditor = preferencesUserInfo.edit();
		userEditor.putString(key, value);
		userEditor.commit();
	}

	public String getUserInfo(String key) {
		// Returns "" both for a missing key and for a stored empty value.
		return preferencesUserInfo.contains(key) ? preferencesUserInfo.getString(key,
				"") : "";
	}

	/**
	 * 取得设备ID
	 * 
	 * @return
	 */
	public String getAndroidId() {
		String ANDROID_ID = Settings.System.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return ANDROID_ID;
	}

	/**
	 * 取得设备型号，如：GTI5870
	 * 
	 * @return
	 */
	public String getModel() {
		// Spaces are removed, so a model reported as "AB 12" becomes "AB12".
		return Build.MODEL.replaceAll(" ", "");
	}

	/**
	 * 取得Android OS版本，如：2.2
	 * 
	 * @return
	 */
	public String getRelease() {
		return Build.VERSION.RELEASE;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag;
		// Only ACTION_DOWN goes through the activity's normal dispatch after the keyboard check.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View focusView = getCurrentFocus();
			if (isShouldHideInput(focusView, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(
							focusView.getWindowToken(), 0);
			}
			flag = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window, and onTouchEvent is used only when no view
			// consumed them.
			boolean temp = getWindow().superDispatchTouchEvent(ev);
			if (!temp) {
				temp = this.onTouchEvent(ev);
			}
			flag = temp;
		}
		return flag;
	}

	/**
	 * Returns true only when the view is an EditText and the touch falls outside its bounds in
	 * window coordinates.
	 */
	public boolean isShouldHideInput(View view, MotionEvent event) {
		boolean flag = false;
		if (view != null && (view instanceof EditText)) {
			int location[] = new int[2];
			view.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			// The bounds test uses strict comparisons, so a touch exactly on an edge counts as
			// outside. Example: left 10, width 100 gives right 110, and x = 110 hides the
			// keyboard.
			if ((event.getX() > (float) left)
					&& (event.getX() < (float) right)
					&& (event.getY() > (float) top)
					&& (event.getY() < (float) bottom))
				flag = false;
			else
				flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * A second call within 2000 ms of the first finishes the activity and ends the process.
	 */
	public void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			// The Timer runs the reset on its own thread.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标记

		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.localclass = getLocalClassName();
		actionUtil = ActionUtil.newInstance(this); //实例化操作工具类
		// These stores must be opened here before any getter or save method runs, since those
		// fields start as null.
		preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
		preferencesUserInfo  = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		preferencesLogInfo = getSharedPreferences("logInfo", Context.MODE_PRIVATE);
		MyApplication.preferencesHelperInfo = getSharedPreferences("support", Context.MODE_PRIVATE);
		// 检测网络连接是否可用
		boolean isnetwork = NetworkAvailable.isNetworkAvailable(this);
		if (!isnetwork) {
			toast("网络不可用,请检查你的网络!");
		}
	}

	public String getCurrentVersion() {
		String curVersionName = "";
		try {
			// Reads the version name of the package named in Api.CONFIGPACKGE rather than this
			// app.
			PackageInfo info = getPackageManager().getPackageInfo(
					Api.CONFIGPACKGE, 0);
			curVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves the result as "".
			e.printStackTrace(System.err);
		}

		return curVersionName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// resultCode 0 is RESULT_CANCELED, so leaving the screen started from onResume without a
		// result clears the cache and closes this activity.
		if (requestCode == 32
				&& resultCode == 0) {
			MyApplication.removeCaching();
			finish();
		}
		if(intent!=null){
			if (intent.hasExtra("action")) {
				String action = intent.getStringExtra("action");
				// The action needs more than two pieces, and the third is used as the URL.
				String[] array = StringUtil.subTxtArray(action);
				if (array.length > 2) {
					String url = array[2];
					// Texts with "http:" are requested directly; any other third piece passes the
					// full action to ActionUtil.
					if (String.valueOf(url).contains("http:")) {
						ProgressDialog dialog = new ProgressDialog(this);
						dialog.setMessage("正在提交数据,请稍候...");
						dialog.show();
						// 用户信息已在扫码前替换（ActionUtil），扫到的内容不再替换
						RequestQueue requestQueue = Volley.newRequestQueue(this);
						StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The dialog is dismissed in both the success and error listeners
								// so it never stays open.
								dialog.dismiss();
								try {
									JSONObject jb = new JSONObject(response);
									if (jb.has("msg")) {
										toast(jb.getString("msg"));
									} else {
										// With no "msg" field, success needs "true" in the reply
										// and no "html", so an HTML page containing "true" counts
										// as failure.
										if (response.contains("true") & !response.contains("html")) {
											toast("操作成功");
										} else {
											toast("操作失败");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A reply that is not JSON is reported as a failure.
									toast("操作失败");
								}

								Log.i("LEST", "返回结果：" + response);

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								Log.e("debug", error.getMessage(), error);
								toast("操作失败");
							}
						});
						// 50000 ms timeout with one retry, and a backoff multiplier of 1.0 keeps
						// the retry at the same timeout.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
						requestQueue.add(stringRequest);
					} else {
						actionUtil.getConfigInfo(action, "");
					}
				} else {
					toast("二维码扫描参数配置错误");
				}
			} else if(intent.hasExtra("FromQRCode")) {
				String temp = intent.getStringExtra("FromQRCode");
				// 将扫码结果广播出去
				Intent jsr = new Intent("com.jsr");
				// setPackage limits the "com.jsr" broadcast to receivers in this app.
				jsr.setPackage(getPackageName());
				jsr.putExtra("FromQRCode",temp);
				sendBroadcast(jsr);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
