package com.lanravo.vlink.device;

import com.lorsaza.management.smm.SubscriberName;

/**
 * This error is thrown if one of the devices do not respond.
 */

public class DeviceNotRespondingException
    extends Exception
{
	private static final long serialVersionUID = 7674048830464827453L;

	@Override
	public String toString() {
		return super.toString();
	}

	/**
     * Instantiates a DeviceNotRespondingException object with the specified message.
     *
     * @param name The message of the exception.
     *
     */
    public DeviceNotRespondingException(String name)
    {
		super(name);
    } // end of constructor. 
    

    /**
     * Instantiates a DeviceNotRespondingException object.
     *
     * @param deviceName The deviceName.
     *
     */
    DeviceNotRespondingException(SubscriberName deviceName)
    {
    	// The device name's string form becomes the exception message.
    	this(deviceName.toString());
    } // end of constructor. 
}
