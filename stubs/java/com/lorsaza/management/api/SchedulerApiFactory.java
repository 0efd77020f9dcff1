// Stand-in for the management host's framework: gives the scheduler of an MBeanServer.
package com.lorsaza.management.api;

import java.util.Map;
import java.util.WeakHashMap;

import javax.management.MBeanServer;

public class SchedulerApiFactory {
	private static final Map<MBeanServer, SchedulerApi> schedulers = new WeakHashMap<MBeanServer, SchedulerApi>();

	public static synchronized SchedulerApi createSchedulerApi(MBeanServer server) {
		return schedulers.computeIfAbsent(server, SchedulerApi::new);
	}
}
