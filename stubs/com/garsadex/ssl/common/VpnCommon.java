// Stand-in for the SSL-VPN SDK's address helper.
package com.garsadex.ssl.common;

public class VpnCommon {

	/** "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; -1 when it is not a dotted IPv4 address. */
	public static long ipToLong(String ip) {
		String[] parts = ip == null ? new String[0] : ip.split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			int b;
			try {
				b = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return -1;
			}
			if (b < 0 || b > 255) {
				return -1;
			}
			value = (value << 8) | b;
		}
		return value;
	}
}
