// Stand-in for the management host's framework: listens to network elements being added and removed.
package com.lorsaza.management.umserver.networkmodel.events;

public interface NetworkElementEventListener {
	void networkElementAdded(NetworkElementEvent event);

	void networkElementRemoved(NetworkElementEvent event);
}
