// Stand-in for the device access attributes library: credentials kept per device.
package com.cisco.nm.dice.daa;

import java.util.HashMap;
import java.util.Map;

public class SimpleRepository {
	private final Map<String, Map<DAAType, String>> attrs = new HashMap<String, Map<DAAType, String>>();

	public void setAttr(String deviceId, DAA daa) {
		attrs.computeIfAbsent(deviceId, k -> new HashMap<DAAType, String>()).put(daa.type, daa.value);
	}

	/** The stored value, or null. */
	public String getAttr(String deviceId, DAAType type) {
		Map<DAAType, String> m = attrs.get(deviceId);
		return m == null ? null : m.get(type);
	}
}
