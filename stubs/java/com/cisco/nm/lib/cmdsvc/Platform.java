// Stand-in for the device CLI session library: the kind of device operating system.
package com.cisco.nm.lib.cmdsvc;

public class Platform {
	public static final Platform IOS = new Platform();
}
