// Stand-in for the management host's framework: dotted IPv4 addresses as numbers.
package com.lorsaza.management.common;

public class IPUtilities {
	/** a.b.c.d as the unsigned number a*2^24 + b*2^16 + c*2^8 + d; a bad address throws. */
	public static long parseDottedIpToLong(String ip) {
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			throw new NumberFormatException("Illegal IP address: " + ip);
		long value = 0;
		for (String part : parts) {
			int b = Integer.parseInt(part);
			if (b < 0 || b > 255 || part.startsWith("+"))
				throw new NumberFormatException("Illegal IP address: " + ip);
			value = (value << 8) | b;
		}
		return value;
	}

	public static String ipLongToString(long ip) {
		return ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
	}
}
