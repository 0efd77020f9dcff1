/*
 * Supplies the CmtsArrisQueryObserver and CmtsArrisMappingInterface implementations through the
 * DeviceFactory methods, creating a new instance on every call: the observer from a DeviceData,
 * the mapping interface from an MBeanServer. toString returns the class's own name.
 */
package com.lanravo.vlink.device.cmts;

import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceFactory;
import com.lanravo.vlink.device.DeviceMappingInterface;
import com.lanravo.vlink.device.DeviceQueryObserver;

import javax.management.MBeanServer;

public class CmtsArrisFactory extends DeviceFactory {

	public String toString()
    {
        return CmtsArrisFactory.class.toString();
    }
    //----------------------- DeviceFactory ---------------------//
	
    
	public DeviceQueryObserver getDeviceQueryObserver(DeviceData device) {
        return new CmtsArrisQueryObserver(device);
        
    }

    public DeviceMappingInterface getDeviceMappingInterface(MBeanServer mbeanServer){    
        return  new CmtsArrisMappingInterface(mbeanServer);
    }
   
}
