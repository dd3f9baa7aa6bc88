// Stand-in for the NetworkBench (Tingyun) APM agent's start-up builder: no agent runs, each call only hands the builder on.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private NBSAppAgent() {
	}

	public static NBSAppAgent setLicenseKey(String licenseKey) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
