/*
 * Keeps the process-wide registry of DeviceData objects in an eagerly created static singleton.
 * deviceMap holds every device by name, and dynamicDeviceMap repeats the non-static ones.
 * nameToAndFromSysName stores each name/sysName pair in both directions in one map, so either side
 * can be looked up. Writers take the deviceMap monitor, and getDevice and addDevice also hold the
 * container's own lock; adding and removing write user-log messages after that monitor is
 * released. The translate methods convert between device names and host names, falling back to the
 * input when no mapping exists.
 */
package com.lanravo.vlink.device;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lanravo.vlink.VLinkMngrMBean;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Singleton container of all known devices, indexed by device name
 * and by host (sys) name.
 */
public final class DeviceContainer {
	public static DeviceContainer getInstance() {
		return DeviceContainer.CONTAINER;
	}

	/**
	 * Empties all three maps; the container instance itself stays usable.
	 */
	public void stop() {
		synchronized (this.deviceMap) {
			this.deviceMap.clear();
			this.dynamicDeviceMap.clear();
			this.nameToAndFromSysName.clear();
		}
	}
	
	/**
	 * Never creates a device; returns null when the name is unknown.
	 */
	public DeviceData getDevice(String deviceName) {
		return getDevice(deviceName, false, (short) 0);
	}

	/**
	 * When createIfNotExist is set, a missing device is built with no sysName and registered; null
	 * comes back if addDevice refuses it because the limit is reached.
	 */
	public synchronized DeviceData getDevice(String deviceName, boolean createIfNotExist, short type) {
		DeviceData device;
		synchronized (this.deviceMap) {
			device = (DeviceData)this.deviceMap.get(deviceName);
		}
		
		if (createIfNotExist && device == null) {
			device = new DeviceData(deviceName, null, type, false);
			
			if (addDevice(deviceName, device) == null) {
				return null;
			}
		}
		
		return device;
	}
	
	public DeviceData[] getAllDevices() {
		synchronized (this.deviceMap) {
			return (DeviceData [])this.deviceMap.values().toArray(new DeviceData [this.deviceMap.size()]);
		}
	}
	
	public String [] getAllDynamicDeviceNames() {
		return (String [])this.dynamicDeviceMap.keySet().toArray(new String [this.dynamicDeviceMap.size()]);
	}
	
	public final boolean isAtLeastOneDynamicDeviceExist() {
		return (this.dynamicDeviceMap.isEmpty() == false);
	}
	
	public final boolean isStaticDevice(String deviceName) {
		return (this.dynamicDeviceMap.get(deviceName) == null);
	}
	
	/**
	 * With MAX_NUMBER_OF_DEVICES (10000) or more entries, nothing changes and null is returned. An
	 * existing entry under the same name is replaced. A known sysName is mapped both ways, e.g.
	 * "dev1" to "host1" and "host1" to "dev1".
	 */
	public synchronized DeviceData addDevice(String deviceName, DeviceData device) {
		int maxNumOfDevices = MAX_NUMBER_OF_DEVICES;
		
		synchronized (this.deviceMap) {
			if (this.deviceMap.size() >= maxNumOfDevices) {
				this.logcat.error(
						"System can not handle more than " + maxNumOfDevices + " devices, failed to add device " + deviceName);
				return null;
			}

			this.deviceMap.put(deviceName, device);
			
			if (!device.isStaticType()) {
				this.dynamicDeviceMap.put(deviceName, device);
			}
			
            String sysName = device.getSysName();
			if (sysName != null) {
				this.nameToAndFromSysName.put(deviceName, sysName);
				this.nameToAndFromSysName.put(sysName, deviceName);
			}
		}

		String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()
				+ ".AddDeviceToVLM", new String[] {
				deviceName});
		UserLog.info(VLinkMngrMBean.getCategory(), message);

		return device;
	}
	
	/**
	 * This method is called whenever the device's hostname is detected or
	 * changed
	 */
	public final boolean setDeviceHostName(String deviceName, String hostName) {
		// Returns false for an unknown device or for a host name already owned by another device.
		// In the duplicate case the device falls back to its own name as sysName: if "B" holds
		// "h1" and "A" asks for "h1", A's old pair is dropped, "A" maps to "A", and A's sysName
		// becomes "A". Otherwise A's old pair is removed in both directions before the new pair is
		// added.
		synchronized (this.deviceMap) {
			Object deviceObj = this.deviceMap.get(deviceName);
			if (deviceObj == null) {
				String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()
						+ ".hostNameFailure", new String[] { hostName,
						deviceName });
				UserLog.warn(VLinkMngrMBean.getCategory(), message);

				return false;
			}

            String lclSysName = hostName;
			boolean retVal = true;

			// check for host name duplication
            Object deviceSysNameObj = this.nameToAndFromSysName.get(hostName);
			// Assigning a device the host name it already owns is not a duplicate and takes the
			// normal path.
			if (deviceSysNameObj != null && deviceSysNameObj.equals(deviceName) == false) {
				String message = UserLogMessages.get(VLinkMngrMBean
						.getUserLogName()
						+ ".hostNameDuplication", new String[] {
						hostName, translateToSysName(deviceName), 
						translateToSysName((deviceSysNameObj).toString()) });
				UserLog.error(VLinkMngrMBean.getCategory(), message);

				// duplicated hostname
				lclSysName = deviceName;
				
				// remove no longer valid (duplicated) hostname
				Object oldSysName = this.nameToAndFromSysName.remove(deviceName);
				if (oldSysName != null) {
					this.nameToAndFromSysName.remove(oldSysName);
				}
				
				// add new mapping of device name to device name
				this.nameToAndFromSysName.put(deviceName, lclSysName);
				retVal = false;
			}
			else {
				Object obj = this.nameToAndFromSysName.remove(deviceName);
				if ( obj != null) {
					this.nameToAndFromSysName.remove(obj);
				}
				
				// add new mapping of device name to host name
				
				this.nameToAndFromSysName.put(deviceName, lclSysName);
				this.nameToAndFromSysName.put(lclSysName, deviceName);
			}
			
			DeviceData device = (DeviceData)deviceObj;
			device.setSysName(lclSysName);
			
			return retVal;
		}
	}
	
	/**
	 * Drops the device from every map, including both directions of its name/sysName pair and any
	 * key equal to its current sysName; returns null when the name is unknown.
	 */
	public DeviceData removeDevice(String deviceName) {
		DeviceData data = null;
		synchronized (this.deviceMap) {
			data = (DeviceData) this.deviceMap.remove(deviceName);
			if (data == null) {
				this.logcat.info("Device was already removed from container " + deviceName);
				return null;
			}

			Object objValue = null;
			
			if (!data.isStaticType()) {
				objValue = this.dynamicDeviceMap.remove(deviceName);
				if (objValue != null) {
					this.dynamicDeviceMap.remove(objValue);
				}
			}
			
			objValue = this.nameToAndFromSysName.remove(deviceName);
			if (objValue != null) {
				this.nameToAndFromSysName.remove(objValue);
			}
			
			String sysName = data.getSysName();
			if (sysName != null) {
				this.nameToAndFromSysName.remove(sysName);
			}
		}
		
		String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()
				+ ".RemoveDeviceFromVLM", new String[] {
				deviceName});
		UserLog.info(VLinkMngrMBean.getCategory(), message);

		return data;
	}

	/**
	 * Linear scan in HashMap iteration order: the first device whose IP equals deviceIp wins, and
	 * an empty string means no match. deviceIp must be non-null.
	 */
	public String getDeviceName(String deviceIp) {
		DeviceData deviceData = null; 
		synchronized (this.deviceMap) {
			for (Iterator it = this.deviceMap.keySet().iterator(); it.hasNext();) {
				String deviceName = (String) it.next();
				deviceData =(DeviceData)this.deviceMap.get(deviceName);
				if (deviceIp.equals(deviceData.getDeviceIp())) {
					return deviceName;
				}
			}
		}
		
		return "";
	}
	
	/**
	 * A registered device name resolves to the static device's own name, or stays unchanged for a
	 * dynamic device. Any other input returns its partner in nameToAndFromSysName, or the input
	 * itself when unpaired.
	 */
	public String translateSysNameToDeviceName(String hostName) {
		// First verify whether the hostname passed is actually device name...
		Object obj = this.deviceMap.get(hostName);
		if ( obj != null ) {
			DeviceData device = (DeviceData) obj;
			
			if (device.isStaticType()) {
				return device.getName();
			}
			else {
				if (this.logcat.isDebugEnabled()) {
					this.logcat.debug(
						"Skipping translating sysName for '" + hostName + "' as it is a dynamic device");
				}
				return hostName; 
			}
		}
		obj = this.nameToAndFromSysName.get(hostName);
		if ( obj == null ) {
			return hostName;
		}
		
		return obj.toString();
	}
	
	/**
	 * For a registered device name, returns its sysName, or the input when that sysName is null.
	 * Any other input returns its partner in nameToAndFromSysName, or the input itself.
	 */
	public String translateToSysName(String hostName) {
		Object obj = this.deviceMap.get(hostName);
		if ( obj != null ) {
			DeviceData device = (DeviceData) obj;
			
			if (device.getSysName() != null) {
				return device.getSysName();
			}
			else {
				this.logcat.info("Could not find device name for sysName '" + hostName + "' " +
						"using sysName, '" + hostName + "' as for the deviceName");
				return hostName;
			}
		}
		obj = this.nameToAndFromSysName.get(hostName);
		if ( obj == null ) {
			return hostName;
		}
		
		return obj.toString();
	}

	/**
	 * Only static devices get resetStatus; dynamic ones keep their state.
	 */
	public void resetDirtyBIT() {
		synchronized (this.deviceMap) {
			Iterator iter = this.deviceMap.values().iterator();
			DeviceData device = null;
			while (iter.hasNext()) {
				device = (DeviceData) iter.next();
				if (device.isStaticType()) {
					device.resetStatus();
				}
			}
		}
	}

	public String toString() {
		StringBuffer str = new StringBuffer();

		synchronized (this.deviceMap) {
			for (Iterator iter = this.deviceMap.values().iterator(); iter
					.hasNext();) {
				str.append(((DeviceData) iter.next()).getName() + ", ");
			}

			str.append(VLinkMngrMBean.LINE_SEPARATOR);
			str.append("nameToAndFromSysName=" + this.nameToAndFromSysName);
		}
		
		return str.toString();
	}
	/**
	 * One line per device from DeviceData.toString, in HashMap order.
	 */
	public String getExtractedInfo() {
		String lineSeparator = System.getProperty("line.separator");
		StringBuffer str = new StringBuffer();

		synchronized (this.deviceMap) {
			for (Iterator iter = this.deviceMap.values().iterator(); iter
					.hasNext();) {
				str.append(((DeviceData) iter.next()).toString() 
						+ lineSeparator);
			}
		}
		
		return str.toString();
	}

	private DeviceContainer() {
	}

	private HashMap deviceMap = new HashMap();
	private HashMap dynamicDeviceMap = new HashMap();
	
	/**
	 * Keys are both device names and sysNames, so a value found here may be either kind.
	 */
	private HashMap nameToAndFromSysName = new HashMap();

	private static final DeviceContainer CONTAINER = new DeviceContainer();
	
	private static final int MAX_NUMBER_OF_DEVICES = 10000;
	
	//logcat
	private final Logger logcat = Logger.getLogger(DeviceContainer.class);
}
