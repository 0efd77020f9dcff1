/*
 * Checked exception reporting a device that could not be found; the package-private constructor
 * uses a SubscriberName's toString as the message.
 */
package com.lanravo.vlink.device;

import com.lorsaza.management.smm.SubscriberName;

public class DeviceDoesNotExistException
	extends Exception
{
	/**
	 * the serial version UID of this class
	 */
	private static final long serialVersionUID = 9205450437959138946L;

	public String toString()
	{
		return super.toString();
	}

	public DeviceDoesNotExistException(String msg)
	{
		super(msg);
	}

	DeviceDoesNotExistException(SubscriberName name)
	{
		this(name.toString());
	}
}
