// Stand-in for the management host's framework: the name of a subscriber.
package com.lorsaza.management.smm;

public class SubscriberName {
	private final String name;

	public SubscriberName(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
