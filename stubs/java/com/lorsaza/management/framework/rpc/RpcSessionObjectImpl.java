// Stand-in for the management host's framework: a session over an MBeanServerConnection (a JMX remote connection, or a device's own MBeanServer).
package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.framework.client.SessionObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class RpcSessionObjectImpl implements SessionObject {
	private final MBeanServerConnection connection;
	private final String host;
	private final Map<RpcNotificationListener, NotificationListener> streams = new HashMap<RpcNotificationListener, NotificationListener>();

	public RpcSessionObjectImpl(MBeanServerConnection connection, String host) {
		this.connection = connection;
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public String toString() {
		return "RpcSession[" + host + "]";
	}

	public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
			throws InstanceNotFoundException, MBeanException, ReflectionException {
		try {
			return connection.invoke(name, operation, params, signature);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Object getAttribute(ObjectName name, String attribute)
			throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
		try {
			return connection.getAttribute(name, attribute);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException, ReflectionException {
		try {
			return connection.getAttributes(name, attributes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
			AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		try {
			connection.setAttribute(name, attribute);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException, ReflectionException {
		try {
			return connection.setAttributes(name, attributes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
		try {
			connection.unregisterMBean(name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException, ReflectionException {
		try {
			return connection.getMBeanInfo(name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException {
		try {
			connection.addNotificationListener(name, listener, filter, handback);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void removeNotificationListener(ObjectName name, NotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException {
		try {
			connection.removeNotificationListener(name, listener);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Streams the bean's notifications of the listener's types (or all) to the listener. */
	public void streamAddNotificationListener(ObjectName name, RpcNotificationListener listener, NotificationFilter filter,
			Object handback) throws InstanceNotFoundException {
		NotificationListener adapter = (n, hb) -> {
			if (listener.getAllNotifications() || listener.getNotificationTypes() != null
					&& Arrays.asList(listener.getNotificationTypes()).contains(n.getType()))
				listener.handleNotification(n, hb);
		};
		synchronized (streams) {
			streams.put(listener, adapter);
		}
		addNotificationListener(name, adapter, filter, handback);
	}

	public void streamRemoveNotificationListener(ObjectName name, RpcNotificationListener listener)
			throws InstanceNotFoundException, ListenerNotFoundException {
		NotificationListener adapter;
		synchronized (streams) {
			adapter = streams.remove(listener);
		}
		if (adapter != null)
			removeNotificationListener(name, adapter);
	}
}
