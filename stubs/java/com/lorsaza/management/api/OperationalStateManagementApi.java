// Stand-in for the management host's framework: reads the host's operational state over a session.
package com.lorsaza.management.api;

import com.lorsaza.management.common.MBeanNames;
import com.sun.jdmk.ProxyHandler;

public class OperationalStateManagementApi {
	private final ProxyHandler proxy;

	OperationalStateManagementApi(ProxyHandler proxy) {
		this.proxy = proxy;
	}

	public int getOperationalState() throws Exception {
		return ((Integer) proxy.getAttribute(MBeanNames.OPERATIONAL_STATE, "OperationalState")).intValue();
	}
}
