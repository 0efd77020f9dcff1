// Stand-in for the management host's framework: the object names of the host's beans.
package com.lorsaza.management.common;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanNames {
	public static final ObjectName VLINK_MNGR = getObjectName("SMM:name=VLinkMngr");
	public static final ObjectName SMM = getObjectName("SMM:name=SubscriberManager");
	public static final ObjectName IPDR_LEG = getObjectName("LEG:name=IPDRLeg");
	public static final ObjectName RDR_DHCP_LEG = getObjectName("LEG:name=RdrDhcpLeg");
	public static final ObjectName NETWORK_MODEL = getObjectName("UM:name=NetworkModel");
	public static final ObjectName FUNCTIONALITY = getObjectName("Engage:name=Functionality");
	public static final ObjectName OPERATIONAL_STATE = getObjectName("SMM:name=OperationalStateManager");
	public static final ObjectName SCHEDULER = getObjectName("SMM:name=Scheduler");

	public static ObjectName getObjectName(String name) {
		try {
			return new ObjectName(name);
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException(name, e);
		}
	}
}
