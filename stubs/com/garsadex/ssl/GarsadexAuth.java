// Stand-in for the SSL-VPN SDK's entry point: no tunnel is built; init and login are answered through the
// IVpnDelegate callbacks a connected VPN gives, so the app goes on to its own server.
package com.garsadex.ssl;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.service.setting.SystemConfiguration;

public class GarsadexAuth {

	private static final GarsadexAuth INSTANCE = new GarsadexAuth();

	/** vpnCallback results and authType, as IndexActivity reads them. */
	static final int RESULT_INIT_SUCCESS = 1;
	static final int RESULT_AUTH_SUCCESS = 2;
	static final int RESULT_AUTH_FAIL = -1;
	static final int AUTH_NAME_PASSWORD = 1;
	static final int AUTH_CERTIFICATE = 0;
	static final int AUTH_ALL_DONE = 17;

	/** vpnQueryStatus values. */
	static final int STATUS_NONE = 0;
	static final int STATUS_INITED = 1;
	static final int STATUS_ONLINE = 2;

	private final Map<String, String> params = new HashMap<String, String>();
	private IVpnDelegate delegate;
	private int module;
	private int status = STATUS_NONE;
	private String error = "";
	private Handler handler;

	public static GarsadexAuth getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Activity activity, IVpnDelegate delegate, int module) throws SFException {
		if (activity == null || delegate == null) {
			throw new SFException("init needs an activity and a delegate");
		}
		this.delegate = delegate;
		this.module = module;
		this.handler = new Handler(Looper.getMainLooper());
		this.status = STATUS_NONE;
	}

	public synchronized void setLoginParam(String key, String value) {
		params.put(key, value);
	}

	/** Starts the (asynchronous) init; the result arrives as vpnCallback. */
	public synchronized boolean vpnInit(long ip, int port) {
		if (delegate == null) {
			error = "not initialised";
			return false;
		}
		if (ip < 0 || port <= 0 || port > 65535) {
			error = "bad VPN address " + ip + ":" + port;
			return false;
		}
		error = "";
		status = STATUS_INITED;
		post(RESULT_INIT_SUCCESS, AUTH_NAME_PASSWORD);
		return true;
	}

	/** Starts the (asynchronous) login with the parameters set for that auth type; the result arrives as vpnCallback. */
	public synchronized boolean vpnLogin(int authType) {
		if (status == STATUS_NONE) {
			error = "vpnInit has not succeeded";
			return false;
		}
		String missing = null;
		if (authType == AUTH_NAME_PASSWORD) {
			missing = isEmpty(params.get("NamePasswordAuth.name")) ? "NamePasswordAuth.name" : null;
		} else if (authType == AUTH_CERTIFICATE) {
			missing = isEmpty(params.get("CertAuth.Certs.P12File")) ? "CertAuth.Certs.P12File" : null;
		} else {
			error = "unknown auth type " + authType;
			return false;
		}
		if (missing != null) {
			error = "missing login parameter " + missing;
			post(RESULT_AUTH_FAIL, authType);
		} else {
			error = "";
			status = STATUS_ONLINE;
			SystemConfiguration.getInstance().setSessionId(UUID.randomUUID().toString().replace("-", ""));
			post(RESULT_AUTH_SUCCESS, AUTH_ALL_DONE);
		}
		return true;
	}

	public synchronized String vpnGeterr() {
		return error;
	}

	public synchronized int vpnQueryStatus() {
		return status;
	}

	public synchronized int getModuleUsed() {
		return module;
	}

	private void post(final int result, final int authType) {
		final IVpnDelegate target = delegate;
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.vpnCallback(result, authType);
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
