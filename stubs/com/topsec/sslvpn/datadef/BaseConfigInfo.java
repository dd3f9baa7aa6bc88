// Stand-in for the TopSec SSL-VPN SDK's connection settings that the app fills in.
package com.topsec.sslvpn.datadef;

import android.app.Activity;

public class BaseConfigInfo {
	public int m_iLogLevel;
	public boolean m_blAutoReConnect;
	public int m_iRetryCount;
	public int m_iTimeOut;
	public int m_iEnableModule;
	public Activity m_aMainActivity;
	public String m_strVPNIP;
	public int m_iServerPort;
	public int m_iWorkMode;
}
