// Stand-in for the management host's framework: a client API transport over a ProxyHandler; failures come wrapped, their cause kept.
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.sun.jdmk.ProxyHandler;

import javax.management.ObjectName;

public class ProxyHandlerApiDispatcher implements Api {
	private final ProxyHandler proxy;

	public ProxyHandlerApiDispatcher(ProxyHandler proxy) {
		this.proxy = proxy;
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException {
		try {
			return proxy.invoke(name, operation, params, signature);
		} catch (Exception e) {
			throw new InvocationException("Failed to invoke " + operation + " on " + name + ": " + e.getMessage(), e);
		}
	}

	public Object getAttribute(ObjectName name, String attribute) throws WrapperException {
		try {
			return proxy.getAttribute(name, attribute);
		} catch (Exception e) {
			throw new InvocationException("Failed to read " + attribute + " of " + name + ": " + e.getMessage(), e);
		}
	}
}
