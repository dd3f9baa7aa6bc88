/*
 * Runs a login screen that picks one of two layouts by Api.CONFIGCODE, prefills stored
 * credentials, and posts the user name and password as a form to Api.LOGIN, with device details in
 * the query string. The authenticated code in the JSON reply decides what happens next: an error
 * toast, showing an SMS-code field with a 60-second resend countdown, or saving the user and
 * opening HomePageActivity. The login button is greyed and disabled on click, and its saved
 * background comes back after a failed check, on any response, or on a "com.login" broadcast. A
 * Timer thread counts the seconds and passes each value to the handler, which updates the
 * send-code button.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.service.PollingService;
import com.example.risenstapp.util.StringRequestUtil;
import com.google.gson.Gson;
import com.lorvinia.TCComActivity;
import com.lorvinia.service.ChatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登陆界面
 *
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {
	Button btnLogin, btnSH;
	ImageView ivUserName, ivCode;
	EditText edtUserName, edtPassword, edtCode;
	/**
	 * Holds the receiver registered by the latest submitLogin call; onDestroy unregisters it and
	 * swallows the IllegalArgumentException thrown when none was ever registered.
	 */
	private LoginBroadcast loginBroadcase;
	TextView tvVersionName;
	CheckBox cbPassword;
	// 显示隐藏密码
	boolean isPasswordSH = false;
	/**
	 * The login button's original background, kept so it can be restored: color is set when the
	 * background is a ColorDrawable, otherwise drawable keeps it, and restore code tests drawable
	 * == null to choose.
	 */
	private int color;
	private Drawable drawable = null;
	RelativeLayout rlContent;
	private ScrollView scrollView;
	Button btnSendCode;
	View vfxg;
	Timer timer;
	/**
	 * Seconds left on the send-code countdown; the timer decrements it and the handler resets it
	 * to 60 once it reaches zero.
	 */
	int date = 60;
	boolean isgoaway = false;

	// 60秒内只能点击一次
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// msg.what is the remaining seconds: after codeTimer starts, the first tick sends 59
			// and shows "重新发送(59s)", and the 60th tick sends 0, which re-enables the button and
			// stops the timer.
			if (msg.what <= 0) {
				if (Api.CONFIGCODE == 10000) {
					btnSendCode.setTextColor(getResources().getColor(
							R.color.txtheadcolor));
				} else {
					btnSendCode.setTextColor(getResources().getColor(
							R.color.useritemtxtcolor));
				}
				btnSendCode.setEnabled(true);
				btnSendCode.setText("重新发送");
				date = 60;
				if (timer != null) {
					timer.cancel();
				}
			} else {
				btnSendCode.setEnabled(false);
				btnSendCode.setText("重新发送(" + msg.what + "s)");
				btnSendCode.setTextColor(getResources()
						.getColor(R.color.bg_fgx));
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Api.CONFIGCODE == 10001) {
			setContentView(R.layout.activity_login);
		} else {
			setContentView(R.layout.view_login);
		}
		// Each optional view is looked up in its own try, so an R.id field missing at runtime
		// (NoSuchFieldError) leaves just that view null; later code null-checks these views.
		try {
			cbPassword = (CheckBox) findViewById(R.id.cbPassword);
		} catch (NoSuchFieldError e) {
		}
		try {
			btnSH = (Button) findViewById(R.id.btnSH);
		} catch (NoSuchFieldError e) {
		}
		try {
			ivUserName = (ImageView) findViewById(R.id.ivUserName);
		} catch (NoSuchFieldError e) {
		}
		try {
			ivCode = (ImageView) findViewById(R.id.ivCode);
		} catch (NoSuchFieldError e) {
		}
		try {
			btnSendCode = (Button) findViewById(R.id.btnSendCode);
		} catch (NoSuchFieldError e) {
		}
		try {
			edtCode = (EditText) findViewById(R.id.edtCode);
		} catch (NoSuchFieldError e) {
		}
		if (btnSendCode != null) {
			btnSendCode.setOnClickListener(this);
		}
		if (btnSH != null) {
			btnSH.setOnClickListener(this);
		}
		vfxg = findViewById(R.id.vfxg);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		if (tvVersionName != null) {
			tvVersionName.setText("当前版本号:V " + getCurrentVersion());
		}
		// btnLogin and rlContent are used without null checks, so both layouts must contain them.
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		if (cbPassword != null) {
			// The stored flag is written on a successful login from the checkbox state; without
			// the checkbox, both fields are always prefilled, and config 10006 prefills only the
			// user name when saving is off.
			if (getUserInfo("isSaveUserInfo").toLowerCase().equals("true")) {
				cbPassword.setChecked(true);
				edtUserName.setText(getUserInfo("userName"));
				edtPassword.setText(getUserInfo("passWord"));
			} else {
				if (Api.CONFIGCODE == 10006) {
					edtUserName.setText(getUserInfo("userName"));
				}
				cbPassword.setChecked(false);
			}
		} else {
			edtUserName.setText(getUserInfo("userName"));
			edtPassword.setText(getUserInfo("passWord"));
		}
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		Drawable background = btnLogin.getBackground();
		try {
			ColorDrawable colorDrawable = (ColorDrawable) background;
			color = colorDrawable.getColor();
		} catch (ClassCastException e) {
			drawable = btnLogin.getBackground();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isgoaway = true;
		try {
			unregisterReceiver(loginBroadcase);
		} catch (IllegalArgumentException e) {

		}

	}

	/**
	 * 登录提交
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	private void submitLogin(boolean isCode) {
		String userName = edtUserName.getText().toString().trim();
		String passWord = edtPassword.getText().toString().trim();
		// Config 1000 skips validation and the server: it stores the typed values with id "cs" and
		// opens the home page directly.
		if (Api.CONFIGCODE == 1000) {
			saveUserNameAndPassWord("userName", edtUserName.getText()
					.toString().trim());
			saveUserNameAndPassWord("passWord", passWord);
			saveUserNameAndPassWord("id", "cs");
			Intent intent = new Intent(LoginActivity.this,
					HomePageActivity.class);
			intent.putExtra("RSUIViewVD_ID", getIntent().getStringExtra(
					"RSUIViewVD_ID"));
			startActivity(intent);
			finish();
		} else if (userName.equals("")) {
			toast("请输入用户名");
			btnLogin.setEnabled(true);
			if (drawable == null) {
				btnLogin.setBackgroundColor(color);
			} else {
				btnLogin.setBackground(drawable);
			}
		} else if (passWord.equals("")) {
			toast("请输入密码");
			btnLogin.setEnabled(true);
			if (drawable == null) {
				btnLogin.setBackgroundColor(color);
			} else {
				btnLogin.setBackground(drawable);
			}
		} else if (edtCode != null
				&& (edtCode.getVisibility() == View.VISIBLE) & !isCode
				& edtCode.getText().toString().equals("")) {
			// & binds tighter than &&, so the null check guards the whole test; this fires only
			// from the login button (isCode false) while the code field is visible and empty.
			toast("请输入验证码");
			btnLogin.setEnabled(true);
			if (drawable == null) {
				btnLogin.setBackgroundColor(color);
			} else {
				btnLogin.setBackground(drawable);
			}
		} else {
			String loginUrl;
			String encodedUserName = encodeQueryValue(userName);
			String encodedPassWord = encodeQueryValue(passWord);
			// For these three config codes, the device parameters are joined to Api.LOGIN with &
			// instead of ?.
			if (Api.CONFIGCODE == 10005 || Api.CONFIGCODE == 10017
					|| Api.CONFIGCODE == 10018) {
				loginUrl = Api.LOGIN + "&deviceid="
						+ getAndroidId()
						+ "&os=android" // 操作系统
						+ "&osver=" + getRelease() // 操作系统版本
						+ "&model=" + getModel()// 机型
						+ "&pushid=" + MyApplication.CHANNELID;
			} else {
				loginUrl = Api.LOGIN + "?deviceid="
						+ getAndroidId()
						+ "&os=android" // 操作系统
						+ "&osver=" + getRelease() // 操作系统版本
						+ "&model=" + getModel()// 机型
						+ "&pushid=" + MyApplication.CHANNELID;
			}
			// A typed code is sent only on the login-button path; the send-code path leaves it
			// out.
			if (edtCode != null
					&& (edtCode.getVisibility() == View.VISIBLE)
					& !edtCode.getText().toString().equals("") & !isCode) {
				loginUrl += "&registercode="
						+ encodeQueryValue(edtCode.getText().toString())
						+ "&";
			}
			// Spaces are removed and the matches are case-sensitive and checked in order: "MI 6"
			// becomes "MI6" and gets xiaomi, "Redmi Note" has no uppercase "MI" and falls to
			// baidu, and a model containing both MI and HUAWEI gets xiaomi.
			String deviceModel = Build.MODEL.replaceAll(" ", "");
			if (deviceModel.contains("MI")) {
				loginUrl += "&pushchannel=xiaomi";
			} else if (deviceModel.contains("HUAWEI")
					|| deviceModel.contains("CHM-UL00")
					|| deviceModel.contains("VIE-AL10")) {
				loginUrl += "&pushchannel=huawei";
			} else {
				loginUrl += "&pushchannel=baidu";
			}
			// Any &password= segment carrying the encoded password is masked before logging.
			Log.e("- -", "loginurl: "
					+ loginUrl.replace("&password=" + encodedPassWord, "&password=***"));
			// 用户名和密码放在POST表单里，不进地址
			Map<String, String> form = new HashMap<String, String>();
			// Form values are already UTF-8 percent-encoded by encodeQueryValue.
			form.put("user", encodedUserName);
			form.put("password", encodedPassWord);
			// A fresh receiver for "com.login" is registered on each submission that reaches the
			// server.
			loginBroadcase = new LoginBroadcast();
			IntentFilter intentFilter = new IntentFilter("com.login");
			registerReceiver(loginBroadcase, intentFilter);
			new StringRequestUtil(this, Request.Method.POST, loginUrl, form, new Response.Listener<String>() {

				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					// The button is restored before parsing, so it comes back whatever the
					// outcome.
					btnLogin.setEnabled(true);
					if (drawable == null) {
						btnLogin.setBackgroundColor(color);
					} else {
						btnLogin.setBackground(drawable);
					}
					Log.d("login", response);
					Gson gson = new Gson();
					// Gson returns null for an empty body, which the next check treats as an
					// error; malformed JSON throws from here.
					LoginModel model = gson.fromJson(response, LoginModel.class);
					// Codes map as follows: null or empty means an error, "0" a mismatch, "2" a
					// code is needed, "3", "4", "5" and "-1" are specific failures, and any other
					// value counts as success.
					if (model == null || (model.authenticated == null)
							|| (model.authenticated.equals(""))) {
						toast("用户信息返回错误");
					} else if (model.authenticated.equals("0")) {
						toast("用户名与密码不匹配");
					} else if (model.authenticated.equals("2")) {
						if (edtCode != null) {
							edtCode.setVisibility(View.VISIBLE);
						}
						if (vfxg != null) {
							vfxg.setVisibility(View.VISIBLE);
						}
						// The non-short-circuit & evaluates both null checks, and the code icon is
						// shown only when the user-name icon also exists.
						if (ivCode != null & ivUserName != null) {
							ivCode.setVisibility(View.VISIBLE);
						}
						if (btnSendCode != null) {
							btnSendCode.setVisibility(View.VISIBLE);
							btnSendCode.setEnabled(false);
						}
						// Restarting the countdown here keeps the send button disabled until it
						// ends.
						codeTimer();
						toast("验证码已发送,请输入验证码");
					} else if (model.authenticated.equals("3")) {
						toast("短信验证码验证失败");
					} else if (model.authenticated.equals("4")) {
						toast("用户手机不存在");
					} else if (model.authenticated.equals("5")) {
						toast("重复用户名");
					} else if (model.authenticated.equals("-1")) {
						toast("该设备被禁用");
					} else {
						// The password saved is the trimmed text captured when the request was
						// built, while the user name is re-read from the field now; saveUserInfo
						// runs before getId is used for ChatService.
						MyApplication.removeCaching();
						if (cbPassword != null) {
							saveUserNameAndPassWord("isSaveUserInfo",
									String.valueOf(cbPassword.isChecked()));
						}
						saveUserNameAndPassWord("userName", edtUserName
								.getText().toString().trim());
						saveUserNameAndPassWord("passWord", passWord);
						saveUserInfo(model.user);
						if (model.support != null) {
							saveHelperInfo(model.support);
						}
						((MyApplication) getApplication())
								.resetPreferencesUserInfo();
						((MyApplication) getApplication())
								.resetPreferencesHelperInfo();
						if (Api.CONFIGCODE == 10001) {
							sendsomething();
						}
						if (Api.CONFIGZWTCODE == 10000) {
							Intent serviceIntent = new Intent(
									LoginActivity.this, ChatService.class);
							serviceIntent.putExtra("userName",
									MyApplication.getId());
							startService(serviceIntent);
						}
						Intent intent = new Intent(LoginActivity.this,
								HomePageActivity.class);
						intent.putExtra("RSUIViewVD_ID", getIntent()
								.getStringExtra("RSUIViewVD_ID"));
						startActivity(intent);
						MyApplication.isrun = true;
						if (Api.CONFIGCODE == 10001) {
							Intent app2Intent = new Intent(LoginActivity.this,
									PollingService.class);
							startService(app2Intent);
						}
						finish();
					}
				}
			});
		}
	}

	/**
	 * Uses form-style UTF-8 percent-encoding, e.g. "a b&c" becomes "a+b%26c"; on
	 * UnsupportedEncodingException it returns the input unchanged.
	 */
	private String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * Sends a one-off request carrying the uuid, the encoded device model, the Android id and the
	 * version name of Api.CONFIGPACKGE, and ignores the response; if that package is not found,
	 * url stays at its initial value.
	 */
	protected void sendsomething() {
		String model = "";
		try {
			model = URLEncoder.encode(getModel(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "";
		try {
			url = Api.GONGSHUSHENMEGUI
					+ "?oamlCauuid=" + MyApplication.getUuid() + "&oamlPhone="
					+ model + "&oamlIdcode=android-" + getAndroidId()
					+ "&expand1="
					+ getPackageManager().getPackageInfo(Api.CONFIGPACKGE, 0).versionName
					+ "&expand2=";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new StringRequestUtil(this, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		});
	}

	@Override
	public void onBackPressed() {
		exitBy2Click(); // 调用双击退出函数
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnLogin) {
			// The grey background marks a request in flight; every return path in submitLogin that
			// does not leave the screen restores it.
			btnLogin.setEnabled(false);
			btnLogin.setBackgroundColor(Color.parseColor("#BFBFBF"));
			submitLogin(false);
		} else if (v.getId() == R.id.tvBack) {
			finish();
		} else if (v.getId() == R.id.btnSH) {
			if (isPasswordSH) {
				btnSH.setBackgroundResource(R.drawable.icon_passwordhidd);
				edtPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				isPasswordSH = false;
			} else {
				btnSH.setBackgroundResource(R.drawable.icon_passwordshow);
				edtPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				isPasswordSH = true;
			}
		} else if (v.getId() == R.id.btnSendCode) {
			// Starts the countdown and resubmits with isCode true, which skips the empty-code
			// check and sends no registercode.
			codeTimer();
			submitLogin(true);
		}
	}

	/**
	 * Cancels any running timer before starting a new one; the first tick comes after 10 ms, then
	 * one per second on the Timer's own thread. date is not reset here, so a restart continues
	 * from the current count.
	 */
	private void codeTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				date--;
				handler.sendEmptyMessage(date);
			}
		}, 10, 1000);
	}

	/**
	 * Runs the base TCComActivity.Broadcast handling first, then, for the "com.login" action,
	 * re-enables the login button and restores its background.
	 */
	private class LoginBroadcast extends TCComActivity.Broadcast {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (intent.getAction().equals("com.login")) {
				btnLogin.setEnabled(true);
				if (drawable == null) {
					btnLogin.setBackgroundColor(color);
				} else {
					btnLogin.setBackground(drawable);
				}
			}
		}
	}
}
