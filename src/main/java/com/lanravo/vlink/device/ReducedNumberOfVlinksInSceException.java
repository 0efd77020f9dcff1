package com.lanravo.vlink.device;

import com.lorsaza.management.smm.SubscriberName;

/** This exception is thrown when the end system has reported that 
 * the number of vlinks that is required for the SCE has been reduced.
 * 
 */
public class ReducedNumberOfVlinksInSceException extends Exception
{

	private static final long serialVersionUID = 9205450437959138946L;

	public String toString()
    {
        return super.toString();
    }

	//------------------- C'tors -------------------//
	
	/**
	 * c'tor
	 * @param msg
	 */
	public ReducedNumberOfVlinksInSceException(String msg){
		super(msg);
	}
	
	
	//------------------- Internal -------------------//
	
	/**
	 * c'tor
	 * @param subscriberName
	 */
	ReducedNumberOfVlinksInSceException(SubscriberName subscriberName){
		this(subscriberName.toString());
	}
}
