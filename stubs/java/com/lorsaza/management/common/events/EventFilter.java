// Stand-in for the management host's framework: chooses the events that a listener gets.
package com.lorsaza.management.common.events;

public interface EventFilter {
	boolean eventEnabled(MBeanEvent event);
}
