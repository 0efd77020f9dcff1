/*
 * Abstract factory whose subclasses supply a query observer for each device and a device-mapping
 * interface for a given MBeanServer.
 */
package com.lanravo.vlink.device;

import javax.management.MBeanServer;

public abstract class DeviceFactory {
	
	public abstract DeviceQueryObserver getDeviceQueryObserver(DeviceData device);
	
	public abstract DeviceMappingInterface getDeviceMappingInterface(
		MBeanServer mBeanServer);

	public String toString() {
		return super.toString();
	}

	protected DeviceFactory()
	{
	}
}
