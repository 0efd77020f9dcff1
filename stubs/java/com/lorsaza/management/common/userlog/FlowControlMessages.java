// Stand-in for the management host's framework: logs a message at most once a minute, counting the ones it drops.
package com.lorsaza.management.common.userlog;

import org.apache.log4j.Logger;

public class FlowControlMessages extends FlowControlMessagesBase {
	private final Logger logger;
	private final String category;
	private long last;
	private int dropped;

	public FlowControlMessages(Logger logger, String category) {
		this.logger = logger;
		this.category = category;
	}

	public synchronized void warn(String msg) {
		long now = System.currentTimeMillis();
		if (now - last < 60000L) {
			dropped++;
			return;
		}
		logger.warn(category + ": " + msg + (dropped > 0 ? " (" + dropped + " similar messages dropped)" : ""));
		last = now;
		dropped = 0;
	}
}
