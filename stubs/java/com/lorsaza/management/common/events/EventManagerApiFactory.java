// Stand-in for the management host's framework: gives the event manager of an MBeanServer.
package com.lorsaza.management.common.events;

import java.util.Map;
import java.util.WeakHashMap;

import javax.management.MBeanServer;

public class EventManagerApiFactory {
	private static final Map<MBeanServer, EventManagerApi> managers = new WeakHashMap<MBeanServer, EventManagerApi>();

	public static synchronized EventManagerApi createEventManagerApi(MBeanServer server) {
		return managers.computeIfAbsent(server, s -> new EventManagerApi());
	}
}
