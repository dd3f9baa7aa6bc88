// Stand-in for the TopSec SSL-VPN SDK's operation ids, as reported to OnAcceptResultListener.
package com.topsec.sslvpn.datadef;

public enum eOperateType {
	OPERATION_GET_SERVERCFG(1),
	OPERATION_GET_CAPTCHA(2),
	OPERATION_AUTH_LOGININFO(3),
	OPERATION_UPLOAD_FEATURECODE(4),
	OPERATION_LOGIN_SYSTEM(5),
	OPERATION_GET_RESOURCE(6),
	OPERATION_START_SERVICE(7),
	OPERATION_GET_KEEPSTATUS(8),
	OPERATION_CHECK_NETSTATUS(9),
	OPERATION_CLOSE_SERVICE(10),
	OPERATION_LOGOUT_SYSTEM(11);

	private final int id;

	eOperateType(int id) {
		this.id = id;
	}

	public int value() {
		return id;
	}

	/** The operation with this id, or null for an id no operation has. */
	public static eOperateType valueOf(int id) {
		for (eOperateType t : values()) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}
}
