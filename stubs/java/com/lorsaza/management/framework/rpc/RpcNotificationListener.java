// Stand-in for the management host's framework: a listener of the notifications that a session streams.
package com.lorsaza.management.framework.rpc;

import javax.management.Notification;

public interface RpcNotificationListener {
	String[] getNotificationTypes();

	boolean getAllNotifications();

	void handleNotification(Notification notification, Object handback);
}
