package com.lanravo.vlink.device;

import com.lanravo.vlink.VLinkData;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * Subclasses are told about VLink changes and query failures for a device and share the server
 * handed to the constructor.
 */
public abstract class DeviceMappingInterface {

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString() {
        return super.toString();
    }

	protected DeviceMappingInterface(MBeanServer mbeanServer) {
		this.mbeanServer = mbeanServer;
		// getClass() names the concrete subclass, so the log shows which mapping implementation
		// was created.
		logCat.debug("create new device mapping interface: " + getClass().getName());
	}

	/**
	 * Function to update device mappings when a VLink changed.
	 * 
	 * @param device -
	 *            the device
	 * @param key -
	 *            mapping key
	 * @param vlinkOldConfig
	 *            VLink configuration prior to change
	 * @param vlinkNewConfig
	 *            VLink configuration after change
	 * @param oldQuarantine
	 *            quarantine state prior to change
	 * @param newQuarantine
	 *            quarantine state after change
	 */
	public abstract void updateMappingsVLinkChanged(
			DeviceData device, String key, VLinkData vlinkOldConfig,
			VLinkData vlinkNewConfig, boolean oldQuarantine, boolean newQuarantine);

	/**
	 * Function to indicate that a device query failed
	 * 
	 * @param device -
	 *            the device whose query failed
	 */
	public abstract void updateQueryOperationFailed(DeviceData device);

	// MEMBERS **********************************************************
	protected static Logger logCat = Logger.getLogger(DeviceMappingInterface.class);

	/**
	 * Set once by the constructor and left for subclasses to use.
	 */
	protected MBeanServer mbeanServer = null;

}
