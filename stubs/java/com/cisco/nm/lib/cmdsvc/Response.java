// Stand-in for the device CLI session library: the output of one command.
package com.cisco.nm.lib.cmdsvc;

public class Response {
	public String data;

	public Response(String data) {
		this.data = data;
	}
}
