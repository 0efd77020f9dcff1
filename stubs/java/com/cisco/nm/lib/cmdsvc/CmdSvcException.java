// Stand-in for the device CLI session library: a failure of a CLI session.
package com.cisco.nm.lib.cmdsvc;

public class CmdSvcException extends Exception {
	public CmdSvcException(String msg) {
		super(msg);
	}
}
