// Stand-in for the management host's framework: user-log messages; no message catalogue, so a message is its key and its arguments.
package com.lorsaza.management.common.userlog;

public class UserLogMessages {
	public static String get(String key, String[] args) {
		StringBuilder sb = new StringBuilder(key);
		for (int i = 0; args != null && i < args.length; i++)
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		return sb.toString();
	}
}
