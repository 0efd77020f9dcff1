// Stand-in for the management host's framework: a named statistics counter.
package com.lorsaza.management.framework.agent;

import java.util.concurrent.atomic.AtomicLong;

public class StatsVar {
	private final String name;
	private final AtomicLong counter = new AtomicLong();

	public StatsVar(String name) {
		this.name = name;
	}

	public void increaseCount() {
		counter.incrementAndGet();
	}

	public void reset() {
		counter.set(0);
	}

	public long getCounter() {
		return counter.get();
	}

	public String toString() {
		return name + "=" + counter.get();
	}
}
