package com.lanravo.vlink.device;

import com.lorsaza.management.smm.SubscriberName;

/**
 * This exception is thrown when a device name is illegal.
 */

public class DeviceIllegalNameException
    extends Exception
{
	private static final long serialVersionUID = 9205450437959138946L;

	@Override
	public String toString() {
		return super.toString();
	}

	/**
     * Instantiates a DeviceIllegalNameException object with the specified message.
     *
     * @param name The message of the exception.
     *
     */
    public DeviceIllegalNameException(String name)
    {
		super(name);
    } // end of constructor. 
    

    /**
     * Instantiates a DeviceIllegalNameException object for the specified name.
     *
     * @param deviceName The SubscriberName.
     *
     */
    DeviceIllegalNameException(SubscriberName deviceName)
    {
    	// The device name's string form becomes the exception message.
    	this(deviceName.toString());
    } // end of constructor. 
}
