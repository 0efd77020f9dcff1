// Stand-in for the management host's framework: listeners registered by source bean, element class and event kind.
package com.lorsaza.management.common.events;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Element classes: 0 service engine, 1 collection manager. Event kinds: 3 an element added or
 * removed (NetworkElementEventListener), 4 an element's connection (ElementConnectionEventListener).
 */
public class EventManagerApi {
	private static final Logger logcat = Logger.getLogger(EventManagerApi.class);

	private static class Registration {
		final ObjectName source;
		final int elementClass;
		final int kind;
		final Object listener;
		final EventFilter filter;

		Registration(ObjectName source, int elementClass, int kind, Object listener, EventFilter filter) {
			this.source = source;
			this.elementClass = elementClass;
			this.kind = kind;
			this.listener = listener;
			this.filter = filter;
		}

		boolean matches(ObjectName s, int c, int k) {
			return source.equals(s) && elementClass == c && kind == k;
		}
	}

	private final List<Registration> registrations = new ArrayList<Registration>();

	EventManagerApi() {
	}

	public synchronized void addEventListener(ObjectName source, int elementClass, int kind, Object listener,
			EventFilter filter) {
		registrations.removeIf(r -> r.matches(source, elementClass, kind) && r.listener == listener);
		registrations.add(new Registration(source, elementClass, kind, listener, filter));
	}

	public synchronized void removeEventListener(ObjectName source, int elementClass, int kind, Object listener)
			throws WrapperException {
		registrations.removeIf(r -> r.matches(source, elementClass, kind) && r.listener == listener);
	}

	/** Hands the event to each matching listener whose filter takes it. */
	public void fireEvent(ObjectName source, int elementClass, int kind, NetworkElementEvent event) {
		List<Registration> targets = new ArrayList<Registration>();
		synchronized (this) {
			for (Registration r : registrations)
				if (r.matches(source, elementClass, kind) && (r.filter == null || r.filter.eventEnabled(event)))
					targets.add(r);
		}
		for (Registration r : targets) {
			try {
				if (kind == 3 && r.listener instanceof NetworkElementEventListener) {
					if (event.eventCode == 2)
						((NetworkElementEventListener) r.listener).networkElementRemoved(event);
					else
						((NetworkElementEventListener) r.listener).networkElementAdded(event);
				} else if (kind == 4 && r.listener instanceof ElementConnectionEventListener) {
					if (event.eventCode == 4)
						((ElementConnectionEventListener) r.listener).elementConnected(event);
					else
						((ElementConnectionEventListener) r.listener).elementStateChanged(event);
				}
			} catch (RuntimeException e) {
				logcat.error("event listener failed", e);
			}
		}
	}
}
