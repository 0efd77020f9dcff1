// Stand-in for the management host's framework: runs its runnables one at a time, in the order they were added.
package com.lorsaza.management.common.threads;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class ThreadSequencer {
	private static final Logger logcat = Logger.getLogger(ThreadSequencer.class);
	private static final AtomicInteger count = new AtomicInteger();
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final String name = "ThreadSequencer-" + count.incrementAndGet();
	private final boolean daemon;
	private boolean working;
	private boolean stopped;

	public ThreadSequencer(boolean daemon) {
		this.daemon = daemon;
	}

	/** Queues the runnable; a worker thread runs the queue while it is not empty. */
	public synchronized void addRunnable(Runnable r) {
		if (stopped)
			return;
		queue.addLast(r);
		if (!working) {
			working = true;
			Thread t = new Thread(this::work, name);
			t.setDaemon(daemon);
			t.start();
		}
	}

	private void work() {
		while (true) {
			Runnable r;
			synchronized (this) {
				if (queue.isEmpty() || stopped) {
					working = false;
					return;
				}
				r = queue.removeFirst();
			}
			try {
				r.run();
			} catch (Throwable t) {
				logcat.error(name + ": runnable failed", t);
			}
		}
	}

	/** Drops what is still queued; the runnable in progress ends normally. */
	public synchronized void stopThreadSequencer() {
		stopped = true;
		queue.clear();
	}

	public String getName() {
		return name;
	}

	public synchronized int getSize() {
		return queue.size();
	}
}
