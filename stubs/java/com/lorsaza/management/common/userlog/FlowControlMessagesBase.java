// Stand-in for the management host's framework: a logger for messages that may come in floods.
package com.lorsaza.management.common.userlog;

public abstract class FlowControlMessagesBase {
	public abstract void warn(String msg);
}
