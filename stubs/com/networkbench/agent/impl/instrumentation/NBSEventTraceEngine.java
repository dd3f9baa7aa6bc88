// Stand-in for the NetworkBench (Tingyun) APM agent's click tracing: nothing is traced.
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public class NBSEventTraceEngine {

	public static void onClickEventEnter(View view, Object listener) {
	}

	public static void onClickEventExit() {
	}

	public static void onItemClickEnter(View view, int position, Object listener) {
	}

	public static void onItemClickExit() {
	}
}
