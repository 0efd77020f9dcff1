// Stand-in for the management host's framework: handles what an operation throws.
package com.lorsaza.management.clu.operation;

import org.apache.log4j.Logger;

public class OperationExceptionHandler {
	private static final Logger logcat = Logger.getLogger(OperationExceptionHandler.class);

	public void handle(Throwable t) {
		logcat.debug("operation failed", t);
	}
}
