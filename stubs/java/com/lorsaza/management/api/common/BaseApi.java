// Stand-in for the management host's framework: the base of the client APIs.
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

public class BaseApi {
	public static final String STRING_CLASS_NAME = String.class.getName();
	public static final String STRING_ARRAY_CLASS_NAME = String[].class.getName();
	public static final String INTEGER_CLASS_NAME = Integer.class.getName();
	public static final String SHORT_CLASS_NAME = Short.class.getName();

	private final Api dispatcher;

	public BaseApi(Api dispatcher) {
		this.dispatcher = dispatcher;
	}

	protected Object invoke(ObjectName name, String operation) throws InvocationException {
		return invoke(name, operation, null, null);
	}

	protected Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws InvocationException {
		try {
			return dispatcher.invoke(name, operation, params, signature);
		} catch (InvocationException e) {
			throw e;
		} catch (WrapperException e) {
			throw new InvocationException(e.getMessage(), e);
		}
	}

	protected Object getAttribute(ObjectName name, String attribute) throws WrapperException {
		return dispatcher.getAttribute(name, attribute);
	}
}
