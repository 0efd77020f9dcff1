// Stand-in for the management host's framework: creates the operational state API.
package com.lorsaza.management.api;

import com.sun.jdmk.ProxyHandler;

public class OperationalStateManagementApiFactory {
	public static OperationalStateManagementApi createOperationalStateManagementApi(ProxyHandler proxy) {
		return new OperationalStateManagementApi(proxy);
	}
}
