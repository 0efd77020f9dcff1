// Stand-in for the management host's framework: runs bean operations on a schedule. System property scheduler.minute.ms sets a minute's length (60000).
package com.lorsaza.management.api;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class SchedulerApi {
	private static final Logger logcat = Logger.getLogger(SchedulerApi.class);
	private final MBeanServer server;
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "scheduler");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, ScheduledFuture<?>> tasks = new HashMap<String, ScheduledFuture<?>>();

	SchedulerApi(MBeanServer server) {
		this.server = server;
	}

	/**
	 * Invokes the operation on the bean from the start date on, every interval minutes when
	 * repeated; a task of the same name is replaced.
	 */
	public synchronized void addTask(String taskName, String objectName, String operation, Object[] params,
			String[] signature, int priority, Date start, int intervalMinutes, int kind, boolean repeat, boolean sync)
			throws Exception {
		ObjectName target = new ObjectName(objectName);
		long minute = Long.getLong("scheduler.minute.ms", 60000L);
		long delay = Math.max(0, (start.getTime() - System.currentTimeMillis()) * minute / 60000L);
		Runnable run = () -> {
			try {
				server.invoke(target, operation, params, signature);
			} catch (Exception e) {
				logcat.error("Scheduler task " + taskName + " failed", e);
			}
		};
		removeTask(taskName);
		tasks.put(taskName, repeat && intervalMinutes > 0
				? executor.scheduleAtFixedRate(run, delay, intervalMinutes * minute, TimeUnit.MILLISECONDS)
				: executor.schedule(run, delay, TimeUnit.MILLISECONDS));
	}

	public synchronized void removeTask(String taskName) {
		ScheduledFuture<?> f = tasks.remove(taskName);
		if (f != null)
			f.cancel(false);
	}

	/** The names of the scheduled tasks. */
	public synchronized String[] getTaskNames() {
		return tasks.keySet().toArray(new String[0]);
	}
}
