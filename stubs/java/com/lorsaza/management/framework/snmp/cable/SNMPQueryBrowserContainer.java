// Stand-in for the management host's framework: keeps one SNMP query browser per queried CMTS address.
package com.lorsaza.management.framework.snmp.cable;

import com.lanravo.vlink.device.DeviceQueryObserver;

import java.util.HashMap;
import java.util.Map;

import org.snmp4j.CommunityTarget;

public class SNMPQueryBrowserContainer {
	private static final SNMPQueryBrowserContainer instance = new SNMPQueryBrowserContainer();
	private final Map<String, SnmpQueryBrowser> browsers = new HashMap<String, SnmpQueryBrowser>();

	public static SNMPQueryBrowserContainer getInstance() {
		return instance;
	}

	/** Creates or replaces the device's browser, after a successful query. */
	public synchronized SnmpQueryBrowser addDevice(String deviceIp, CommunityTarget target, DeviceQueryObserver observer) {
		SnmpQueryBrowser browser = new SnmpQueryBrowser(target);
		browsers.put(deviceIp, browser);
		return browser;
	}

	/** The device's browser, or null when the device was never queried. */
	public synchronized SnmpQueryBrowser getSnmpQueryBrowser(String deviceIp) {
		return browsers.get(deviceIp);
	}

	public synchronized void removeDevice(String deviceIp) {
		browsers.remove(deviceIp);
	}
}
