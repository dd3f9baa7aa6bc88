// Stand-in for the TopSec SSL-VPN SDK's status word helper (OPERATION_GET_KEEPSTATUS).
package com.topsec.sslvpn.datadef;

public class VPNStaus {

	/** Status bits. */
	public static final int USER_LOGGEDIN = 1;
	public static final int SERVICE_RUNNING = 2;

	public static boolean IsUserLoggedin(int status) {
		return (status & USER_LOGGEDIN) != 0;
	}

	public static boolean IsVPNServiceRunning(int status) {
		return (status & SERVICE_RUNNING) != 0;
	}
}
