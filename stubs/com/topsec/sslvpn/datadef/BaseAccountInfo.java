// Stand-in for the TopSec SSL-VPN SDK's login account that the app fills in.
package com.topsec.sslvpn.datadef;

public class BaseAccountInfo {
	public int m_iLoginType;
	public String m_strAccount;
	public String m_strLoginPasswd;
	public String m_strPhoneFeatureCode;
}
