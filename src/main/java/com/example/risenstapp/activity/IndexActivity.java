/*
 * Acts as the launch screen: it may first wait for an unlock screen, may bring up one of two VPN
 * client stacks, then asks the server which UI view definition to use, caches that configuration
 * and forwards to the login, home or a caller-chosen activity. onCreate picks the path from
 * Api.CONFIGCODE, Api.VPN_IP and the lock flag. The GarsadexAuth path reports through vpnCallback,
 * while the 10006 path probes the index URL and, if it is unreachable, drives m_ihVPNService
 * through onAcceptExecResultListener. Both VPN paths end in getIndexViewId. Background threads
 * hand work back through the handler, and the fields islock, isout, cls and the credentials are
 * shared by these callbacks.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.LoginModel;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuth;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.lorvinia.service.ChatService;
import com.lorvinia.util.XmppConnectTool;
import com.topsec.sslvpn.OnAcceptResultListener;
import com.topsec.sslvpn.OnAcceptSysLogListener;
import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseCaptchaInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.VPNStaus;
import com.topsec.sslvpn.datadef.eLoginType;
import com.topsec.sslvpn.datadef.eOperateType;
import com.topsec.sslvpn.util.FeatureCodeHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class IndexActivity extends BaseActivity implements View.OnClickListener,
		IVpnDelegate, OnAcceptSysLogListener, OnAcceptResultListener {
	/**
	 * Set to true only when the unlock screen returns result code 1. It makes the cached-config
	 * branch of getIndexViewId log in with the stored credentials from getUserInfo instead of the
	 * intent extras.
	 */
	boolean islock = false;
	/**
	 * Written by the resolver thread in initSslVpn and read only after join() returns, which makes
	 * that write visible to the calling thread.
	 */
	private InetAddress m_iAddr = null;
	private static final String TAG = IndexActivity.class.getSimpleName();
	/**
	 * Filled from the launching intent. They stay empty strings when no "userName" extra exists,
	 * and that sends the cached-config path straight to LoginActivity without a login request.
	 */
	String userName = "", passWord = "";
	Button btnTg;
	Timer timer;
	/**
	 * Becomes true in onDestroy. The cached-config branch checks it so that a late network
	 * response does not start another activity from a destroyed screen.
	 */
	boolean isout;
	RelativeLayout rlIndex;
	TextView ywxs;
	private ImageView imgAnim;
	/**
	 * Optional destination set through setCls. When it is null, navigation falls back to
	 * LoginActivity.
	 */
	private Class cls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		// passWord is read only when userName exists and may still be null. String.valueOf in the
		// login form would then send the text "null".
		if (getIntent()!=null&&getIntent().getStringExtra("userName") != null) {
			userName = getIntent().getStringExtra("userName");
			passWord = getIntent().getStringExtra("passWord");
		}

		isout = false;
		btnTg = (Button) findViewById(R.id.btnTg);
		btnTg.setOnClickListener(this);
		timer = new Timer();
		rlIndex = (RelativeLayout) findViewById(R.id.rlIndex);
		ywxs = (TextView) findViewById(R.id.ywxs);
		imgAnim = (ImageView) findViewById(R.id.img_Anim);
		// Background and loading visuals depend on Api.CONFIGCODE. Codes 10001 and 10009 also call
		// XmppConnectTool.closeConnection before the startup flow continues.
		if (Api.CONFIGCODE == 10001 || Api.CONFIGCODE == 10009) {
			XmppConnectTool.closeConnection();
			rlIndex.setBackgroundResource(R.drawable.bg_loading);
		} else if (Api.CONFIGCODE == 10010) {
			ywxs.setVisibility(View.VISIBLE);
		} else if (Api.CONFIGCODE == 10006) {
			// The image stays INVISIBLE even though its animation is started below.
			imgAnim.setVisibility(View.INVISIBLE);
			imgAnim.setImageResource(R.drawable.loading);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					this, R.anim.loadanim);
			imgAnim.startAnimation(hyperspaceJumpAnimation);
			rlIndex.setBackgroundResource(R.drawable.bg_loading);
		} else if (!(Api.CONFIGCODE==10010||Api.CONFIGCODE==10011||Api.CONFIGCODE==10017||Api.CONFIGCODE==10020||Api.CONFIGCODE==10021||Api.CONFIGCODE==10022||Api.CONFIGCODE==10030||Api.CONFIGCODE==10031)) {
			rlIndex.setBackgroundResource(R.drawable.bg_loading);
		}
		// The SDK is initialised with this activity as its delegate only when a VPN address is set
		// and code 10006 is not in use. It must be initialised before initSslVpn calls vpnInit,
		// and its results later arrive in vpnCallback.
		if (Api.CONFIGCODE != 10006 && !Api.VPN_IP.equals("")) {
			GarsadexAuth sfAuth = GarsadexAuth.getInstance();
			try {
				Log.i("TEST", "步骤1______初始化！ ");
				// 初始化sdk,调用SDK任何接口之前都必须初始化
				sfAuth.init(IndexActivity.this,
						IndexActivity.this, 1);
				sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
			} catch (SFException e) {
				e.printStackTrace();
			}

		}

		//启动听云sdk
        NBSAppAgent.setLicenseKey("YOUR_TINGYUN_LICENSE_KEY").withLocationServiceEnabled(true).start(getApplicationContext());

		// 检查状态
		if (ShareUtils.getIsLock(this)) {
			Log.i("TEST", "checkState22222222222____true");
			startActivityForResult(new Intent(this, MainActivity.class), 1);
		} else {
			Log.i("TEST", "checkState22222222222____false");
			if (Api.CONFIGCODE == 10006) {
				InitializeTRX();
			} else if (Api.VPN_IP.equals("")) {
				getIndexViewId();
			} else {
				initSslVpn();
			}
		}
		// The exit button is scheduled on every path, so it appears after five seconds even while
		// a VPN or network step is still running.
		initIndex();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isout = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. Result 1 repeats the startup choice from onCreate with
		// islock set. Result 0 clears the cache through MyApplication.removeCaching and closes the
		// screen. Any other result starts nothing.
		if (resultCode == 1) {
			islock = true;
			if (Api.CONFIGCODE == 10006) {
				InitializeTRX();
			} else {
				if (Api.VPN_IP.equals("")) {
					getIndexViewId();
				} else {
					initSslVpn();
				}
			}
		} else if (resultCode == 0) {
			MyApplication.removeCaching();
			finish();
		}
	}

	/**
	 * Takes effect only if called before getIndexViewId or getConfigInfo navigates, because cls is
	 * read at that moment.
	 */
	public void setCls(Class activityClass) {
		this.cls = activityClass;
	}

	/**
	 * Requires onCreate to have run first, since rlIndex is null until findViewById assigns it
	 * there.
	 */
	public void setBgId(int imgId) {
		rlIndex.setBackgroundResource(imgId);
	}

	/**
	 * Created on the thread that constructs the activity, so its messages run on the UI thread.
	 * The timer and the probe thread in InitializeTRX post here instead of touching views. Message
	 * 1 shows the exit button, 2 starts the 10006 VPN stack, and 3 goes straight to the index
	 * request.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				btnTg.setVisibility(View.VISIBLE);
				break;
			case 2:
				Initialize();
				break;
			case 3:
				getIndexViewId();
				break;
			}
		}
	};

	private void initIndex() {
		if (timer != null) {
			// Fires once after 5000 ms. The timer thread only posts message 1, because views may
			// be changed only on the UI thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 5000);
		}
	}

	/**
	 * Fetches the index JSON and reads RSUIViewVD_ID; a missing key becomes the text "null"
	 * through String.valueOf. It compares that id with the one stored under "IndexRsViewVD_ID". If
	 * they differ, the config cache is cleared, the new id is stored and getConfigInfo fetches its
	 * configuration. If they match and configuration is cached under that id, the app logs in or
	 * navigates; if nothing is cached, getConfigInfo is called.
	 */
	public void getIndexViewId() {
		String url = Api.INDEX;

		new StringRequestUtil(IndexActivity.this, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Gson gson = new Gson();
						Map<String, Object> map = (Map<String, Object>) NBSGsonInstrumentation
								.fromJson(gson, response, Map.class);
						final String rsvd_Id = String.valueOf(map
								.get("RSUIViewVD_ID"));

						String indexRsViewVd_Id = getRsViewVD("IndexRsViewVD_ID");
						// For example, stored "A" and server "B" takes the else branch below: the
						// cache is cleared, "B" is stored and the configuration for "B" is
						// fetched.
						if (indexRsViewVd_Id.equals(rsvd_Id)) {
							// 相等 获取上次获取的view
							if (getRsViewVD(rsvd_Id).equals("")) {
								// 尚无缓存的配置，重新请求并保存
								getConfigInfo(rsvd_Id);
							} else {
								// 已有缓存的配置
								if (!islock) {
									if (!isout) {
										// A caller-chosen cls is opened directly, with no login
										// request.
										if (cls == null) {
											Intent intent = new Intent(
													IndexActivity.this,
													LoginActivity.class);
											if (userName != null
													&& !(userName).equals("")) {
												String loginurl = "";
												// For codes 10005, 10017 and 10018 the device
												// parameters are appended with "&" instead of "?".
												// The URL is then a well-formed query only if
												// Api.LOGIN already contains a query string for
												// those codes.
												if (!(Api.CONFIGCODE == 10005 || Api.CONFIGCODE == 10017 || Api.CONFIGCODE == 10018)) {
													loginurl = Api.LOGIN
															+ "?deviceid="
															+ getAndroidId()
															+ "&os=android&osver="
															+ getRelease()
															+ "&model="
															+ getModel()
															+ "&pushid="
															+ MyApplication.CHANNELID;
												} else {
													loginurl = Api.LOGIN
															+ "&deviceid="
															+ getAndroidId()
															+ "&os=android&osver="
															+ getRelease()
															+ "&model="
															+ getModel()
															+ "&pushid="
															+ MyApplication.CHANNELID;
												}
												// 用户名和密码放在POST表单里，不进地址
												Map<String, String> form = new HashMap<String, String>();
												form.put("user", userName);
												form.put("password", String.valueOf(passWord));
												new StringRequestUtil(
														IndexActivity.this,
														Request.Method.POST,
														loginurl, form,
														new Response.Listener<String>() {

															@Override
															public void onResponse(
																	String response) {
																Log.d("login",
																		response);
																Gson gson = new Gson();
																LoginModel model = NBSGsonInstrumentation
																		.fromJson(
																				gson,
																				response,
																				LoginModel.class);
																// A response that does not parse, or has no
																// authenticated value, sends the user to
																// LoginActivity with the cached configuration as the
																// RSUIViewVD_ID extra.
																if (model == null || model.authenticated == null) {
																	toast("用户信息返回错误");
																	Intent i = new Intent(
																			IndexActivity.this,
																			LoginActivity.class);
																	i.putExtra(
																			"RSUIViewVD_ID",
																			getRsViewVD(rsvd_Id));
																	startActivity(i);
																	finish();
																} else {
																	// The values "0", "-1", "2", "3", "4" and "5" all
																	// require signing in again. Any other non-null
																	// value, for example "1", counts as success.
																	if (model.authenticated
																			.equals("0")
																			|| model.authenticated
																					.equals("-1")
																			|| model.authenticated
																					.equals("3")
																			|| model.authenticated
																					.equals("2")
																			|| model.authenticated
																					.equals("4")
																			|| model.authenticated
																					.equals("5")) {

																		toast("请重新验证");
																		Intent i = new Intent(
																				IndexActivity.this,
																				LoginActivity.class);
																		i.putExtra(
																				"RSUIViewVD_ID",
																				getRsViewVD(rsvd_Id));
																		startActivity(i);
																		finish();
																	} else {
																		// Of the two login branches, only this one calls
																		// saveUserInfo. On success the chat service is
																		// started with MyApplication.getId() before
																		// HomePageActivity opens.
																		saveUserInfo(model.user);// 保存用户信息
																		Intent it = new Intent(
																				IndexActivity.this,
																				HomePageActivity.class);
																		Intent intent = new Intent(
																				IndexActivity.this,
																				ChatService.class);
																		intent.putExtra(
																				"userName",
																				MyApplication
																						.getId());
																		startService(intent);
																		it.putExtra(
																				"RSUIViewVD_ID",
																				getRsViewVD(rsvd_Id));
																		startActivity(it);
																		finish();
																	}
																	Log.e("- -",
																			"RSUIViewVD_ID——"
																					+ getRsViewVD(rsvd_Id));
																}
															}

														});

											} else {
												// 用户名为空
												intent.putExtra("RSUIViewVD_ID",
														getRsViewVD(rsvd_Id));
												startActivity(intent);
												finish();
											}

										} else {
											Intent intent = new Intent(
													IndexActivity.this, cls);
											intent.putExtra("RSUIViewVD_ID",
													getRsViewVD(rsvd_Id));
											startActivity(intent);
											finish();
										}
									}

								} else {// 解锁返回
									// After unlocking, the URL is built the same way as in the
									// other branch, but the credentials come from getUserInfo
									// rather than the intent.
									String loginurl = "";
									if (!(Api.CONFIGCODE == 10005 || Api.CONFIGCODE == 10017 || Api.CONFIGCODE == 10018)) {
										loginurl = Api.LOGIN + "?deviceid="
												+ getAndroidId()
												+ "&os=android&osver="
												+ getRelease() + "&model="
												+ getModel() + "&pushid="
												+ MyApplication.CHANNELID;
									} else {
										loginurl = Api.LOGIN + "&deviceid="
												+ getAndroidId()
												+ "&os=android&osver="
												+ getRelease() + "&model="
												+ getModel() + "&pushid="
												+ MyApplication.CHANNELID;
									}
									Map<String, String> form = new HashMap<String, String>();
									form.put("user", getUserInfo("userName"));
									form.put("password", getUserInfo("passWord"));
									new StringRequestUtil(IndexActivity.this, Request.Method.POST,
											loginurl, form, new Response.Listener<String>() {

												@Override
												public void onResponse(
														String response) {
													Log.d("login", response);
													Gson gson = new Gson();
													LoginModel model = NBSGsonInstrumentation
															.fromJson(gson, response,
																	LoginModel.class);
													if (model == null || model.authenticated == null) {
														toast("用户信息返回错误");
														Intent i = new Intent(
																IndexActivity.this,
																LoginActivity.class);
														i.putExtra(
																"RSUIViewVD_ID",
																getRsViewVD(rsvd_Id));
														startActivity(i);
														finish();
													} else if (model.authenticated
															.equals("0")
															|| model.authenticated
																	.equals("-1")
															|| model.authenticated
																	.equals("3")
															|| model.authenticated
																	.equals("2")
															|| model.authenticated
																	.equals("4")
															|| model.authenticated
																	.equals("5")) {
														toast("请重新验证");
														Intent i = new Intent(
																IndexActivity.this,
																LoginActivity.class);
														i.putExtra(
																"RSUIViewVD_ID",
																getRsViewVD(rsvd_Id));
														startActivity(i);
														finish();
													} else {
														// Unlike the branch that uses intent credentials,
														// success here does not call saveUserInfo.
														Intent it = new Intent(
																IndexActivity.this,
																HomePageActivity.class);
														Intent intent = new Intent(
																IndexActivity.this,
																ChatService.class);
														intent.putExtra(
																"userName",
																MyApplication
																		.getId());
														startService(intent);
														it.putExtra(
																"RSUIViewVD_ID",
																getRsViewVD(rsvd_Id));
														startActivity(it);
														finish();
													}
												}

											});
								}
							}
						} else {
							// 不相等 清除配置并保存
							MyApplication.removeConfigCaching();
							// The new id is stored before its configuration is fetched, and
							// getConfigInfo later stores the configuration under the id itself. If
							// that fetch never completes, the next launch finds matching ids with
							// an empty cache and fetches again.
							setIndexRsViewVD_ID("IndexRsViewVD_ID", rsvd_Id);

							// 重新请求并保存
							getConfigInfo(rsvd_Id);
						}
					}
				});

	}

	/**
	 * Downloads the configuration for a view id, stores the raw response under that id and passes
	 * the same text as the RSUIViewVD_ID extra. An empty MyApplication.getId() leads to cls or
	 * LoginActivity; otherwise it leads to HomePageActivity. Unlike the cached path, this method
	 * does not check isout.
	 */
	private void getConfigInfo(final String rsViewId) {
		String url = Api.INDEXCONFIG + "?vduuid=" + rsViewId;
		new StringRequestUtil(IndexActivity.this, Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						setIndexRsViewVD_ID(rsViewId, response);
						Intent intent;
						if (MyApplication.getId().equals("")) {
							if (cls == null) {
								intent = new Intent(IndexActivity.this,
										LoginActivity.class);
							} else {
								intent = new Intent(IndexActivity.this, cls);
							}
						} else {
							intent = new Intent(IndexActivity.this,
									HomePageActivity.class);
						}

						intent.putExtra("RSUIViewVD_ID", response);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * The success chain here is result 1 (init done), then doVpnLogin(1), then result 2 with
	 * authType 17, then getIndexViewId. Init failure (-2) and auth failure (-1) also call
	 * getIndexViewId, so startup continues without the VPN. Result -3 and the status codes only
	 * log.
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {

		GarsadexAuth sfAuth = GarsadexAuth.getInstance();

		switch (vpnResult) {

		// vpn成功
		case 5: {

			Log.i(TAG,
					"RESULT_VPN_L3VPN_SUCCESS ===== "
							+ SystemConfiguration.getInstance().getSessionId());
			// 资源请求
			doResourceRequest();
			break;
		}
		case -3: {

			Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
			break;
		}
		// 初始化成功,开始登录
		case 1: {

			Log.i("TEST", "步骤3______初始化成功！ ");
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is "
					+ sfAuth.vpnQueryStatus());
			// 注册--登录
			doVpnLogin(1);
			break;
		}
		case -2: {

			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
			getIndexViewId();
			break;
		}
		// 注册成功,启动vpn
		case 2: {

			Log.i("TEST", "步骤5______注册成功！ ");

			// 认证已经全部成功，则进行程序的后续操作
			if (authType == 17) {

				Log.i(TAG, "welcom to garsadex sslvpn!");
				// The if has no braces, so only doResourceRequest depends on getModuleUsed
				// returning 1. getIndexViewId runs in either case.
				if(GarsadexAuth.getInstance().getModuleUsed()==1)
				// 资源请求
				doResourceRequest();

				getIndexViewId();
			} else {
				Log.i(TAG, "auth success, and need next auth, next auth type is "
						+ authType);
				// 认证类型2不处理
				if (authType != 2) {
					// doVpnLogin handles only types 1 and 0. Any other type requested here just
					// logs there, and no further login happens.
					doVpnLogin(authType);
				}

			}
			break;
		}
		case -1: {

			sfAuth.vpnGeterr();
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			getIndexViewId();
			break;
		}
		case 4: {

			Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
			break;
		}
		case 3: {

			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		}
		case 12: {

			Log.i(TAG, "online");
			break;
		}
		case 13: {

			Log.i(TAG, "offline");
			break;
		}
		default:
			Log.i(TAG, "default result, vpn result is " + vpnResult);
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] data) {
		Log.d(TAG, "vpnRndCodeCallback data: " + Boolean.toString(data == null));
		if (data != null) {
			Drawable.createFromStream(new ByteArrayInputStream(data),
					"rand_code");
		}
	}

	@Override
	public void reloginCallback(int status, int result) {
		switch (status) {

		case 0: {
			Log.e(TAG, "relogin callback start relogin start ...");
			break;
		}
		case 1: {
			Log.e(TAG, "relogin callback end relogin ...");
			if (result == -1)
				Log.e(TAG, "relogin callback, relogin success!");
			else
				Log.e(TAG, "relogin callback, relogin failed");
			break;
		}
		default: {

		}

		}
	}

	/**
	 * Resolves Api.VPN_IP, then starts the asynchronous vpnInit. It returns true only when vpnInit
	 * accepted the call; the real outcome arrives later in vpnCallback. A failed lookup returns
	 * false without calling vpnInit, and the callers here ignore the returned value.
	 */
	public boolean initSslVpn() {
		boolean blRet = false;
		Log.i("TEST",
				"步骤2______开始初始化VPN，该初始化为异步接口，后续动作通过回调函数通知结果！ ");

		GarsadexAuth sfAuth = GarsadexAuth.getInstance();
		m_iAddr = null;
		// 在子线程中解析VPN地址，并等待其完成
		Thread resolver = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					m_iAddr = InetAddress.getByName(Api.VPN_IP);
					Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
		});
		resolver.start();
		try {
			resolver.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if ((m_iAddr == null) || (m_iAddr.getHostAddress() == null)) {
			Log.d(TAG, "vpn host error");
		} else {
			// The dotted address string is converted with VpnCommon.ipToLong and passed to vpnInit
			// together with Api.VPN_PORT.
			long lIP = VpnCommon.ipToLong(m_iAddr.getHostAddress());
			int port = Api.VPN_PORT;
			boolean ret = false;
			// vpn 初始化异步接口
			ret = sfAuth.vpnInit(lIP, port);
			if (!ret) {
				Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
			} else {
				blRet = true;
			}

		}
		return blRet;
	}

	/**
	 * Sets the login parameters for the requested auth type and starts the asynchronous vpnLogin,
	 * whose result arrives in vpnCallback. Type 1 uses Api.USER and Api.PASSWD, and type 0 uses a
	 * PKCS#12 file with its password. Any other type leaves ret false and only logs the failure.
	 */
	public void doVpnLogin(int authType) {
		Log.d(TAG, "doVpnLogin authType " + authType);
		boolean ret = false;
		GarsadexAuth sForward = GarsadexAuth.getInstance();

		Log.i("TEST", "步骤4______注册！ ");

		switch (authType) {
		case 1: {
			sForward.setLoginParam(
					"NamePasswordAuth.name", Api.USER);
			sForward.setLoginParam(
					"NamePasswordAuth.password",
					Api.PASSWD);
			// 注册异步接口--回调
			ret = sForward.vpnLogin(1);
			break;
		}
		case 0: {
			sForward.setLoginParam(
					"CertAuth.Certs.PassWord", "123456");
			sForward.setLoginParam(
					"CertAuth.Certs.P12File",
					"/sdcard/csh/csh.p12");
			// 注册 异步回调
			ret = sForward.vpnLogin(0);
			break;
		}
		default:
			Log.w("default authType", "default authType " + authType);
			break;
		}
		if (ret) {
			Log.i("default authType", "success to call login method");
		} else {
			Log.i("default authType", "fail to call login method");
		}
	}

	private void doResourceRequest() {
	}

	@Override
	public void onClick(View v) {
		// The trace enter and exit calls bracket the whole handler, so the exit call has to stay
		// after the switch.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnTg:
			// The listener passed to setOnClick finishes the activity, which ends the app start
			// from this screen.
			DialogUtil dialogUtil = new DialogUtil(IndexActivity.this);
			dialogUtil.setCanceledOnTouchOutside(false);
			dialogUtil.setOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			dialogUtil.viewInfo(R.layout.dialog_cance, "若您在内网环境使用请点击确定,否则请点退出关闭程序！", true);
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Reached through handler message 2 on the 10006 path. It registers this activity for result
	 * and log callbacks and passes the gateway address to DoConfigurationVPN. If the service
	 * instance is null, it only shows a toast and nothing continues.
	 */
	private void Initialize() {
		if (MyApplication.m_ihVPNService == null) {
			Toast.makeText(getApplicationContext(), "VPN 实例初始化失败！",
					Toast.LENGTH_LONG).show();
		} else {
			MyApplication.m_ihVPNService.setOnAcceptResultListener(this);
			MyApplication.m_ihVPNService.setOnAcceptSysLogListener(this);
			DoConfigurationVPN(Api.VPN_IP);
		}
	}

	/**
	 * Probes Api.INDEX on a background thread with the one-second-timeout client. Status 200 means
	 * the server is reachable directly, so message 3 skips the VPN. Any other status, or an I/O
	 * error, posts message 2 to bring the VPN up.
	 */
	private void InitializeTRX() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String httpUrl = Api.INDEX;
				HttpGet httpGet = new HttpGet(httpUrl);
				HttpResponse httpResponse = null;
				try {
					HttpClient httpClient = createHttpClient2();
					if (!(httpClient instanceof HttpClient)) {
						httpResponse = httpClient.execute(httpGet);

					}else {
						httpResponse = NBSInstrumentation.execute(httpClient,httpGet);
					}
					int resultCode = httpResponse.getStatusLine().getStatusCode();

					if (resultCode == 200) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	private void DoConfigurationVPN(String strVPNAddr) {
		String strAddr = strVPNAddr;
		if ("".equals(strAddr)) {
			// show message VPN address can't empty
			Toast.makeText(getApplicationContext(), "VPN网关地址不能为空！",
					Toast.LENGTH_LONG).show();
		} else if (-1 < strAddr.indexOf("http://")) {
			Toast.makeText(getApplicationContext(),
					"VPN网关地址不支持HTTP，请输入HTTPS协议地址！", Toast.LENGTH_LONG).show();
		} else {
			// remove the https:// from address
			// if can't find, index = -1
			int iStart = strAddr.indexOf("https://");
			// if existed https://, cut the address,remove https://
			if (-1 < iStart) {
				strAddr = strAddr.substring(iStart + 8);
			}

			String[] strArr = strAddr.split(":");
			int iRemotePort = Api.VPN_PORT;
			if (2 == strArr.length) {
				if ((1 > strArr[0].length()) || (1 > strArr[1].length())) {
					// show message Illegal address
					Toast.makeText(getApplicationContext(), "非法的VPN网关地址！",
							Toast.LENGTH_LONG).show();
					return;
				}
				strAddr = strArr[0];
				iRemotePort = -1;
				// not a number catch Exception
				try {
					iRemotePort = Integer.parseInt(strArr[1], 10);
				} catch (NumberFormatException e) {
					// do nothing
				}
				// port < 0, show message Illegal address
				if (iRemotePort < 0) {
					// show message Illegal address
					Toast.makeText(getApplicationContext(), "非法的VPN网关地址！",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			// set configuration info
			BaseConfigInfo bciInfo = new BaseConfigInfo();
			bciInfo.m_iLogLevel = 3;
			bciInfo.m_blAutoReConnect = true;
			bciInfo.m_iRetryCount = 10;
			bciInfo.m_iTimeOut = 5;
			bciInfo.m_iEnableModule = 1;
			bciInfo.m_aMainActivity = this;
			bciInfo.m_strVPNIP = strAddr;
			bciInfo.m_iServerPort = iRemotePort;
			// set work mode
			bciInfo.m_iWorkMode = 0;

			// The service's results arrive in onAcceptExecResultListener, where the server-config
			// result triggers LoginVpn.
			MyApplication.m_ihVPNService.setConfigInfo(bciInfo);
		}
	}

	/**
	 * Logs in with the codeword login type, Api.USER and Api.PASSWD, plus the phone feature code
	 * from FeatureCodeHelper. The outcome arrives as OPERATION_LOGIN_SYSTEM.
	 */
	private void LoginVpn() {
		BaseAccountInfo accountInfo = new BaseAccountInfo();
		accountInfo.m_iLoginType = eLoginType.LOGIN_TYPE_CODEWORD.value();
		accountInfo.m_strAccount = Api.USER;
		accountInfo.m_strLoginPasswd = Api.PASSWD;
		if (null == accountInfo.m_strPhoneFeatureCode) {
			accountInfo.m_strPhoneFeatureCode = FeatureCodeHelper
					.getPhoneFeatureCode(getApplicationContext());
		}
		// login system
		MyApplication.m_ihVPNService.loginVOne(accountInfo);
	}

	/**
	 * Handles results from m_ihVPNService by operation type. Several cases move the chain forward:
	 * server config leads to LoginVpn, a successful login to requestVPNResInfo, resources to
	 * startService, and a started service to WebView proxy registration and getIndexViewId. A
	 * failed server-config fetch instead shows the dialog whose listener finishes the activity.
	 */
	@Override
	@SuppressLint("ShowToast")
	public void onAcceptExecResultListener(int iOperationID, int iRetValue,
			Object objExtralInfo, Object objReserved) {
		String strNotice = null;
		switch (eOperateType.valueOf(iOperationID)) {
		case OPERATION_GET_CAPTCHA:// ok，get rand value
			if (null != objExtralInfo) {
				BaseCaptchaInfo bciTmp = (BaseCaptchaInfo) objExtralInfo;
				// BitmapFactory returns null when the bytes are not a decodable image, and that
				// selects the format-error notice.
				Bitmap btMap = NBSBitmapFactoryInstrumentation.decodeByteArray(bciTmp.m_btData, 0,
						bciTmp.m_iLength);
				if (null == btMap) {
					strNotice = "验证码格式错误!";
				} else {
					strNotice = "获取验证码成功!";
				}
			} else {
				strNotice = "获取验证码失败，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_AUTH_LOGININFO:
			// vpn authorize successfully
			if (0 == iRetValue) {
				strNotice = "验证用户账户信息成功! ";
			} else {
				strNotice = "非法的验证信息，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_UPLOAD_FEATURECODE:
			if (0 == iRetValue) {
				strNotice = "校验硬件特征码成功! ";
			} else {
				strNotice = "校验硬件特征码失败 ";
			}
			break;
		case OPERATION_LOGIN_SYSTEM:
			// login system successfully
			if (0 == iRetValue) {
				strNotice = "成功登入VPN系统! ";
				MyApplication.m_ihVPNService.requestVPNResInfo();
			} else {
				// A failed login requests a new captcha unless the saved server config says
				// captchas are off. With no saved config, none is requested.
				if (null != MyApplication.m_sacAuthCfgInfo) {
					if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != MyApplication.m_sacAuthCfgInfo.m_ectCaptchaType) {
						MyApplication.m_ihVPNService.requestCaptcha();
					}
				}
				strNotice = "登入VPN系统失败，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_CLOSE_SERVICE:
			if (0 == iRetValue) {
				strNotice = "VPN服务已成功关闭! ";
			} else {
				strNotice = "关闭VPN失败，原因："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_LOGOUT_SYSTEM:
			if (0 == iRetValue) {
				strNotice = "成功登出VPN系统! ";
				// After logout, a captcha is requested when no server config is saved or when its
				// captcha type is not off.
				if (null != MyApplication.m_sacAuthCfgInfo) {
					if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != MyApplication.m_sacAuthCfgInfo.m_ectCaptchaType) {
						MyApplication.m_ihVPNService.requestCaptcha();
					}
				} else {
					MyApplication.m_ihVPNService.requestCaptcha();
				}
			} else {
				strNotice = "登出VPN系统失败，"
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_GET_RESOURCE:
			if (0 != iRetValue) {
				strNotice = "获取资源数据失败，返回"
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			} else {
				// save resource info
				MyApplication.m_briArrayResInfo = (BaseResourceInfo[]) objExtralInfo;
				if (null != MyApplication.m_briArrayResInfo) {
					strNotice = "获取资源数据成功，总共"
							+ MyApplication.m_briArrayResInfo.length + "个";
				} else {
					strNotice = "暂无可用资源数据";
				}
				MyApplication.m_ihVPNService.startService();
			}
			break;
		case OPERATION_GET_SERVERCFG:// ok, get service cfg info
			if (0 == iRetValue) {
				if (null != objExtralInfo) {
					// Saved in MyApplication so that the login and logout cases can check the
					// captcha type later. LoginVpn runs even when no config object came back.
					MyApplication.m_sacAuthCfgInfo = (ServiceAuthCfg) objExtralInfo;
					switch (MyApplication.m_sacAuthCfgInfo.m_ectCaptchaType) {
					case GID_TYPE_OFF:
						strNotice = "获取服务器配置成功，无验证码";
						break;
					case GID_TYPE_ON:
						strNotice = "获取服务器配置成功，有验证码";
						break;
					case GID_TYPE_AUTO:
						strNotice = "获取服务器配置成功，验证码自动启用";
						break;
					default:
						break;
					}
				} else {
					strNotice = "获取服务器配置成功!";
				}
				LoginVpn();
			} else {
				DialogUtil dialogUtil = new DialogUtil(IndexActivity.this);
				dialogUtil.setCanceledOnTouchOutside(false);
				dialogUtil.setOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						finish();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				strNotice = "获取服务端配置失败，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
				dialogUtil.viewInfo(R.layout.dialog_cance, "Vpn链接失败,若您在内网环境使用请点确定,否则请点退出关闭程序！", true);
			}
			break;
		case OPERATION_START_SERVICE:
			if (0 == iRetValue) {
				strNotice = "启动VPN服务成功! ";
				MyApplication.m_ihVPNService.getExchangeDataFromMode(0);
				// WebView starts VPN service
				WebView webView = new WebView(this);
				if (null != MyApplication.m_ihVPNService) {
					MyApplication.m_ihVPNService.addProxyItem(webView);
				}
				getIndexViewId();
			} else {// start VPN service failed
				strNotice = "启动VPN服务失败，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		case OPERATION_GET_KEEPSTATUS:
			strNotice = "当前VPN状态：";
			// Both VPNStaus checks read their flags from the same iRetValue.
			strNotice += (VPNStaus.IsUserLoggedin(iRetValue)) ? "用户已成功登入VPN系统"
					: "用户尚未登入VPN系统";
			strNotice += "，";
			strNotice += (VPNStaus.IsVPNServiceRunning(iRetValue)) ? "VPN服务正在运行"
					: "VPN服务尚未启动";
			strNotice += "(当前系统返回：" + iRetValue + ")";
			break;
		case OPERATION_CHECK_NETSTATUS:
			strNotice = "网络状态检测："
					+ MyApplication.m_ihVPNService
							.getErrorInfoByCode(iRetValue);
			break;
		default:
			if (0 == iRetValue) {
				strNotice = "执行操作" + iOperationID + "成功完成! " + objReserved;
			} else {
				strNotice = "执行操作" + iOperationID + "失败，返回："
						+ MyApplication.m_ihVPNService
								.getErrorInfoByCode(iRetValue);
			}
			break;
		}
		// objReserved must be a String holding a decimal number here. Any other non-empty value
		// makes the cast or Integer.parseInt throw.
		if ((null != objReserved) && (!"".equals(objReserved))) {
			String strLog = "&";
			strLog += MyApplication.m_ihVPNService
					.getErrorInfoByCode(Integer.parseInt((String) objReserved));
		}
	}

	@Override
	public void onAcceptSysLogInfo(int level, String tag, String message) {
		// "" + message turns a null message into the text "null".
		Log.i(tag, "" + message);
	}

	/**
	 * Builds an HTTP/1.1 client with 1000 ms connect and read timeouts, and with plain and TLS
	 * schemes on ports 80 and 443. The short timeouts make the probe in InitializeTRX fail fast
	 * toward the VPN path.
	 */
	public HttpClient createHttpClient2() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 1000);
		HttpConnectionParams.setSoTimeout(params, 1000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(connMgr, params);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
