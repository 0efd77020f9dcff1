// Stand-in for the management host's framework: listens to the connections of network elements.
package com.lorsaza.management.umserver.networkmodel.events;

public interface ElementConnectionEventListener {
	void elementStateChanged(NetworkElementEvent event);

	void elementConnected(NetworkElementEvent event);
}
