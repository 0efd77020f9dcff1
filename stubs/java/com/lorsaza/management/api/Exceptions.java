// Stand-in for the management host's framework: exception helpers of the client API.
package com.lorsaza.management.api;

public class Exceptions {
	public static String getExceptionDumpString(Throwable t, boolean shortForm) {
		return com.lorsaza.management.common.Exceptions.getExceptionDumpString(t, shortForm);
	}
}
