// Stand-in for the management host's framework: a checked exception that wraps the cause of a failed call.
package com.lorsaza.management.common;

public class WrapperException extends Exception {
	public WrapperException(String msg) {
		super(msg);
	}

	public WrapperException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
