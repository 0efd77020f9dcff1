// Stand-in for the management host's framework: no subscriber of the given name exists.
package com.lorsaza.management.smm;

public class SubscriberDoesNotExistException extends Exception {
	public SubscriberDoesNotExistException(String msg) {
		super(msg);
	}
}
