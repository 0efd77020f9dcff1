package com.lanravo.common.queue;

import com.lanravo.common.UnderflowException;

import java.util.LinkedList;

/**
 * A FIFO queue holding at most a given number of elements.
 */
public class LinkedListQueue {
	private final LinkedList<Object> list = new LinkedList<Object>();
	private final int maxSize;

	public LinkedListQueue(int maxSize) {
		this.maxSize = maxSize;
	}

	/** Adds the element at the tail; false when the queue is full. */
	public synchronized boolean enqueue(Object o) {
		// Full means size at or above maxSize, so a maxSize of zero or less refuses every element.
		if (list.size() >= maxSize)
			return false;
		list.addLast(o);
		return true;
	}

	public synchronized Object dequeue() throws UnderflowException {
		if (list.isEmpty())
			throw new UnderflowException("queue is empty");
		// Takes from the head while enqueue adds at the tail, which keeps FIFO order.
		return list.removeFirst();
	}

	public synchronized int getNumOfElements() {
		return list.size();
	}
}
