// Stand-in for the management host's framework: an IPv4 address parser.
package com.lorsaza.management.common;

public class IpAddress {
	public static long parseIp(String ip) throws NumberFormatException {
		return IPUtilities.parseDottedIpToLong(ip);
	}
}
