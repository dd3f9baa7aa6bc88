// Stand-in for the TopSec SSL-VPN SDK's service interface (MyApplication.m_ihVPNService); VPNHelper implements it.
package com.topsec.sslvpn;

import android.webkit.WebView;

import com.topsec.sslvpn.datadef.BaseAccountInfo;
import com.topsec.sslvpn.datadef.BaseConfigInfo;

public interface IVPNHelper {

	void setOnAcceptResultListener(OnAcceptResultListener listener);

	void setOnAcceptSysLogListener(OnAcceptSysLogListener listener);

	void setConfigInfo(BaseConfigInfo info);

	void loginVOne(BaseAccountInfo account);

	void requestCaptcha();

	void requestVPNResInfo();

	void startService();

	void getExchangeDataFromMode(int mode);

	void addProxyItem(WebView webView);

	String getErrorInfoByCode(int code);
}
