package com.lanravo.common;

/**
 * Thrown when an element is taken from an empty queue.
 */
public class UnderflowException extends Exception {
	/**
	 * Checked, so every caller of dequeue must deal with the empty case.
	 */
	public UnderflowException(String msg) {
		super(msg);
	}
}
