// Stand-in for the management host's framework: an event of a network element (an SCE, or a CM: "Data collector").
package com.lorsaza.management.umserver.networkmodel.events;

import com.lorsaza.management.common.events.MBeanEvent;

public class NetworkElementEvent extends MBeanEvent {
	/** Codes: 1 added, 2 removed, 3 state changed (connectionState 0 = connected), 4 connected. */
	public String elementType;
	public String elementName;
	public int eventCode;
	public int connectionState;

	public NetworkElementEvent(String elementType, String elementName, int eventCode, int connectionState) {
		this.elementType = elementType;
		this.elementName = elementName;
		this.eventCode = eventCode;
		this.connectionState = connectionState;
	}
}
