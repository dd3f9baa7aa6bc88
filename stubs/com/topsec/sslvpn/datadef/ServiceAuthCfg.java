// Stand-in for the TopSec SSL-VPN SDK's server authentication settings, handed to the app with OPERATION_GET_SERVERCFG.
package com.topsec.sslvpn.datadef;

public class ServiceAuthCfg {

	public enum eCaptchaType {
		GID_TYPE_OFF, GID_TYPE_ON, GID_TYPE_AUTO
	}

	public eCaptchaType m_ectCaptchaType = eCaptchaType.GID_TYPE_OFF;
}
