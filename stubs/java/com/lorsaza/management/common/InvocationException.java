// Stand-in for the management host's framework: a failed invocation of a management bean.
package com.lorsaza.management.common;

public class InvocationException extends WrapperException {
	public InvocationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
