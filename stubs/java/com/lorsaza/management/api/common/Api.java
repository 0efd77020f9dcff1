// Stand-in for the management host's framework: the transport under a client API.
package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;

import javax.management.ObjectName;

public interface Api {
	Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws WrapperException;

	Object getAttribute(ObjectName name, String attribute) throws WrapperException;
}
