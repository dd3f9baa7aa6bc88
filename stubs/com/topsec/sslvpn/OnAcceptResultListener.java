// Stand-in for the TopSec SSL-VPN SDK's result callback that the app implements (IndexActivity).
package com.topsec.sslvpn;

public interface OnAcceptResultListener {

	void onAcceptExecResultListener(int iOperationID, int iRetValue, Object objExtralInfo, Object objReserved);
}
