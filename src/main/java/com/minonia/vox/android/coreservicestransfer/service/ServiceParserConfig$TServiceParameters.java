/*
 * Parameter maps keyed by string. stringParameters maps a key to a map of strings, and
 * nestedParameters adds one more map level. Both start as empty HashMaps, so callers can put
 * entries without null checks.
 */
package com.minonia.vox.android.coreservicestransfer.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceParserConfig$TServiceParameters {
	public Map<String, Map<String, String>> stringParameters;
	public Map<String, Map<String, Map<String, String>>> nestedParameters;

	public ServiceParserConfig$TServiceParameters() {
		stringParameters = new HashMap<String, Map<String, String>>();
		nestedParameters = new HashMap<String, Map<String, Map<String, String>>>();
	}
}
