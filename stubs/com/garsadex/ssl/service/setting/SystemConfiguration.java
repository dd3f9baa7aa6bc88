// Stand-in for the SSL-VPN SDK's settings holder: keeps the id of the session that GarsadexAuth's login opened.
package com.garsadex.ssl.service.setting;

public class SystemConfiguration {

	private static final SystemConfiguration INSTANCE = new SystemConfiguration();

	private String sessionId = "";

	public static SystemConfiguration getInstance() {
		return INSTANCE;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
