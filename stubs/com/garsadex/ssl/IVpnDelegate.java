// Stand-in for the SSL-VPN SDK's callback interface that the app implements (IndexActivity).
package com.garsadex.ssl;

public interface IVpnDelegate {

	void vpnCallback(int vpnResult, int authType);

	void vpnRndCodeCallback(byte[] data);

	void reloginCallback(int status, int result);
}
