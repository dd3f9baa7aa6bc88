// Stand-in for the NetworkBench (Tingyun) APM agent's Gson instrumentation: each call is the plain Gson call.
package com.networkbench.agent.impl.instrumentation;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class NBSGsonInstrumentation {

	public static <T> T fromJson(Gson gson, String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static <T> T fromJson(Gson gson, String json, Type type) {
		return gson.fromJson(json, type);
	}
}
