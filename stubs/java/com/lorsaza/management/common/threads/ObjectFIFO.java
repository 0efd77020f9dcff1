// Stand-in for the management host's framework: a bounded blocking first-in first-out queue.
package com.lorsaza.management.common.threads;

import java.util.ArrayList;
import java.util.LinkedList;

public class ObjectFIFO {
	private final LinkedList<Object> queue = new LinkedList<Object>();
	private final int capacity;

	public ObjectFIFO(int capacity, boolean fair) {
		this.capacity = capacity;
	}

	/** Adds at the tail, waiting while the queue is full. */
	public synchronized void add(Object o) throws InterruptedException {
		while (queue.size() >= capacity)
			wait();
		queue.addLast(o);
		notifyAll();
	}

	/** Takes the head, waiting while the queue is empty. */
	public synchronized Object remove() throws InterruptedException {
		while (queue.isEmpty())
			wait();
		notifyAll();
		return queue.removeFirst();
	}

	/** Takes every queued element, without waiting. */
	public synchronized Object[] removeAll() throws InterruptedException {
		Object[] all = new ArrayList<Object>(queue).toArray();
		queue.clear();
		notifyAll();
		return all;
	}
}
