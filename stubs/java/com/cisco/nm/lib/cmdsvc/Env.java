// Stand-in for the device CLI session library: process-wide settings.
package com.cisco.nm.lib.cmdsvc;

public class Env {
	/** When true, session errors are also printed to standard error. */
	public static boolean _err = true;
}
