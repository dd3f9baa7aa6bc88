// Stand-in for the TopSec SSL-VPN SDK's service (the IVPNHelper in MyApplication.m_ihVPNService): no tunnel is
// built; each request is checked and answered through OnAcceptResultListener as a connected VPN answers it.
package com.topsec.sslvpn;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;
import com.topsec.sslvpn.datadef.BaseResourceInfo;
import com.topsec.sslvpn.datadef.ServiceAuthCfg;
import com.topsec.sslvpn.datadef.eLoginType;
import com.topsec.sslvpn.datadef.eOperateType;

public class VPNHelper implements IVPNHelper {

	static final String TAG = "VPNHelper";

	/** Return codes (0 = success). */
	public static final int ERR_NOT_CONFIGURED = 1;
	public static final int ERR_BAD_ADDRESS = 2;
	public static final int ERR_BAD_ACCOUNT = 3;
	public static final int ERR_NOT_LOGGEDIN = 4;
	public static final int ERR_NO_CAPTCHA = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnAcceptResultListener resultListener;
	private OnAcceptSysLogListener logListener;
	private BaseConfigInfo config;
	private boolean loggedIn;
	private boolean running;

	@Override
	public void setOnAcceptResultListener(OnAcceptResultListener listener) {
		resultListener = listener;
	}

	@Override
	public void setOnAcceptSysLogListener(OnAcceptSysLogListener listener) {
		logListener = listener;
	}

	/** Takes the gateway settings; answered by OPERATION_GET_SERVERCFG with the server's authentication settings. */
	@Override
	public void setConfigInfo(BaseConfigInfo info) {
		int ret = 0;
		if (info == null || info.m_strVPNIP == null || info.m_strVPNIP.length() == 0
				|| info.m_iServerPort <= 0 || info.m_iServerPort > 65535) {
			ret = ERR_BAD_ADDRESS;
		} else {
			config = info;
		}
		answer(eOperateType.OPERATION_GET_SERVERCFG, ret, ret == 0 ? new ServiceAuthCfg() : null);
	}

	/** Logs in with an account and password; answered by OPERATION_LOGIN_SYSTEM. */
	@Override
	public void loginVOne(BaseAccountInfo account) {
		int ret = 0;
		if (config == null) {
			ret = ERR_NOT_CONFIGURED;
		} else if (account == null || account.m_iLoginType != eLoginType.LOGIN_TYPE_CODEWORD.value()
				|| account.m_strAccount == null || account.m_strAccount.length() == 0
				|| account.m_strLoginPasswd == null) {
			ret = ERR_BAD_ACCOUNT;
		} else {
			loggedIn = true;
		}
		answer(eOperateType.OPERATION_LOGIN_SYSTEM, ret, null);
	}

	/** Answered by OPERATION_GET_CAPTCHA: the stand-in gateway asks for no captcha. */
	@Override
	public void requestCaptcha() {
		answer(eOperateType.OPERATION_GET_CAPTCHA, ERR_NO_CAPTCHA, null);
	}

	/** Answered by OPERATION_GET_RESOURCE: no tunnel, so no resources behind it. */
	@Override
	public void requestVPNResInfo() {
		answer(eOperateType.OPERATION_GET_RESOURCE, loggedIn ? 0 : ERR_NOT_LOGGEDIN,
				loggedIn ? new BaseResourceInfo[0] : null);
	}

	/** Answered by OPERATION_START_SERVICE. */
	@Override
	public void startService() {
		running = loggedIn;
		answer(eOperateType.OPERATION_START_SERVICE, loggedIn ? 0 : ERR_NOT_LOGGEDIN, null);
	}

	/** No tunnel: there is no data to exchange. */
	@Override
	public void getExchangeDataFromMode(int mode) {
		log("exchange data, mode " + mode + (running ? "" : " (service not running)"));
	}

	/** No tunnel: the WebView keeps its direct connection. */
	@Override
	public void addProxyItem(WebView webView) {
		log("proxy item added, direct connection");
	}

	@Override
	public String getErrorInfoByCode(int code) {
		switch (code) {
		case 0:
			return "成功";
		case ERR_NOT_CONFIGURED:
			return "尚未设置VPN网关";
		case ERR_BAD_ADDRESS:
			return "非法的VPN网关地址";
		case ERR_BAD_ACCOUNT:
			return "账户或口令错误";
		case ERR_NOT_LOGGEDIN:
			return "用户尚未登入VPN系统";
		case ERR_NO_CAPTCHA:
			return "服务器未启用验证码";
		default:
			return "未知错误(" + code + ")";
		}
	}

	private void answer(final eOperateType op, final int ret, final Object extra) {
		log(op + " -> " + ret);
		final OnAcceptResultListener listener = resultListener;
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAcceptExecResultListener(op.value(), ret, extra, null);
			}
		});
	}

	private void log(String message) {
		if (logListener != null) {
			logListener.onAcceptSysLogInfo(3, TAG, message);
		}
	}
}
