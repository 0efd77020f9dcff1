// Stand-in for the management host's framework: a part of the host whose health the operational state manager watches.
package com.lorsaza.management.framework.agent;

public interface OperationalStateAgent {
	int monitor();

	String getDescription();

	String getCurrentError();
}
