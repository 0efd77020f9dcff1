// Stand-in for the device CLI session library: creates a session for a protocol.
package com.cisco.nm.lib.cmdsvc;

import java.net.InetAddress;

public class CmdSvcFactory {
	public static CmdSvc create(String protocol, InetAddress address, int port, Platform platform)
			throws CmdSvcException {
		if (!"telnet".equals(protocol) && !"ssh2".equals(protocol) && !"ssh".equals(protocol))
			throw new CmdSvcException("Unsupported protocol " + protocol);
		return new CmdSvc(protocol, address, port);
	}
}
