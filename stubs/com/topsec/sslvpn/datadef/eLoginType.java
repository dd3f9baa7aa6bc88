// Stand-in for the TopSec SSL-VPN SDK's login types (account and password only).
package com.topsec.sslvpn.datadef;

public enum eLoginType {
	LOGIN_TYPE_CODEWORD(1);

	private final int id;

	eLoginType(int id) {
		this.id = id;
	}

	public int value() {
		return id;
	}
}
