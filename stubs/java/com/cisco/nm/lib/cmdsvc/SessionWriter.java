// Stand-in for the device CLI session library: how commands are written to the session.
package com.cisco.nm.lib.cmdsvc;

public class SessionWriter {
	public static final SessionWriter Block = new SessionWriter();
}
