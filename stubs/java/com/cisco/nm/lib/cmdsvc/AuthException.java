// Stand-in for the device CLI session library: the device refused the credentials.
package com.cisco.nm.lib.cmdsvc;

public class AuthException extends CmdSvcException {
	public AuthException(String msg) {
		super(msg);
	}
}
