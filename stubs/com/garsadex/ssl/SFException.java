// Stand-in for the SSL-VPN SDK's exception, thrown when the SDK is started without what it needs.
package com.garsadex.ssl;

public class SFException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFException(String message) {
		super(message);
	}
}
