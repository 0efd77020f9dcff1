// Stand-in for the management host's framework: a part of the host that follows the host's active and standby states.
package com.lorsaza.management.framework.agent;

public interface OperationalStateParticipant {
	int makeActive();

	int makeStandby();

	OperationalStateAgent[] getOperationalStateAgents();
}
