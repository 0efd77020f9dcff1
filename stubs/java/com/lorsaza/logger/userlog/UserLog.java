// Stand-in for the management host's framework: the user log, written through its own log4j logger.
package com.lorsaza.logger.userlog;

import org.apache.log4j.Logger;

public class UserLog {
	private static final Logger log = Logger.getLogger("UserLog");

	public static void error(String category, String msg) {
		log.error(category + ": " + msg);
	}

	public static void error(String category, String msg, boolean alsoConsole) {
		error(category, msg);
	}

	public static void warn(String category, String msg) {
		log.warn(category + ": " + msg);
	}

	public static void info(String category, String msg) {
		log.info(category + ": " + msg);
	}
}
