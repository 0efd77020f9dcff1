// Stand-in for the management host's framework: the host's operational state bean (1 active, 2 standby).
package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

public class OperationalStateManager extends ExtendedMBean {
	public static final int ACTIVE = 1;
	public static final int STANDBY = 2;
	private volatile int state;

	public int getOperationalState() {
		return state;
	}

	public void setOperationalState(int state) {
		this.state = state;
	}

	public static String stateToString(int state) {
		return state == ACTIVE ? "Active" : state == STANDBY ? "Standby" : "Initializing";
	}
}
