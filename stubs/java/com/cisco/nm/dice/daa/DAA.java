// Stand-in for the device access attributes library: one credential of a device.
package com.cisco.nm.dice.daa;

public class DAA {
	final DAAType type;
	final String value;

	public DAA(String deviceId, DAAType type, String value) {
		this.type = type;
		this.value = value;
	}
}
