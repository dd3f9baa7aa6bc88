// Stand-in for the NetworkBench (Tingyun) APM agent's JSONArray instrumentation: the plain org.json call.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {

	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}
}
