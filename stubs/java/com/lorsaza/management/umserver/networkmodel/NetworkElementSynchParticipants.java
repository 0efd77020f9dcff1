// Stand-in for the management host's framework: a party that synchronizes a service engine when the host asks.
package com.lorsaza.management.umserver.networkmodel;

public interface NetworkElementSynchParticipants {
	String getSyncParticipantName();

	void startSynchronization(String sceName);
}
