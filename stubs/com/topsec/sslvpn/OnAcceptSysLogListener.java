// Stand-in for the TopSec SSL-VPN SDK's log callback that the app implements (IndexActivity).
package com.topsec.sslvpn;

public interface OnAcceptSysLogListener {

	void onAcceptSysLogInfo(int level, String tag, String message);
}
