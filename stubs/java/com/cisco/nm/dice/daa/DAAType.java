// Stand-in for the device access attributes library: the kind of a stored credential.
package com.cisco.nm.dice.daa;

public class DAAType {
	public static final DAAType PRIMARY_USERNAME = new DAAType();
	public static final DAAType PRIMARY_PASSWORD = new DAAType();
	public static final DAAType ENABLE_PASSWORD = new DAAType();
}
