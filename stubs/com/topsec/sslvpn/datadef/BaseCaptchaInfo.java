// Stand-in for the TopSec SSL-VPN SDK's captcha image, handed to the app with OPERATION_GET_CAPTCHA.
package com.topsec.sslvpn.datadef;

public class BaseCaptchaInfo {
	public byte[] m_btData;
	public int m_iLength;
}
