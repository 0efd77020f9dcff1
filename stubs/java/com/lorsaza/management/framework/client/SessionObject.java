// Stand-in for the management host's framework: a session to a bean server of the host or of a device.
package com.lorsaza.management.framework.client;

import com.sun.jdmk.ProxyHandler;

public interface SessionObject extends ProxyHandler {
	/** The host this session talks to. */
	String getHost();
}
