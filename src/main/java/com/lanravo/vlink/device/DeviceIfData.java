/*
 * Holds one device interface's type, index, description and speed, plus a channel set string whose
 * entries are joined by ";". addUpstreamLogicalChannel either replaces an unset or "00" set or
 * appends to it and rewrites the set as its distinct entries in sorted order. isLogicalChannel
 * only compares the stored type with a fixed code.
 */
package com.lanravo.vlink.device;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class DeviceIfData {
	public DeviceIfData(int ifIdx, long ifSpd, String ifTyp, String ifDesc){
		ifType = ifTyp;
		ifSpeed = ifSpd;
		ifIndex = ifIdx;
		ifDescription = ifDesc;
	}

	
	public DeviceIfData(int ifIdx, long ifSpd, String ifTyp, String ifDesc, String chnlSetIdx){
		ifType = ifTyp;
		ifSpeed = ifSpd;
		ifIndex = ifIdx;
		ifDescription = ifDesc;
		channelSetIndex = chnlSetIdx;
	}
	
	
	public final String getIfDescription() {
		return ifDescription;
	}

	
	public final int getIfIndex() {
		return ifIndex;
	}


	public final long getIfSpeed() {
		return ifSpeed;
	}
	
	
	public String getInterfaceIndex() {
		return interfaceIndex;
	}


	public void setInterfaceIndex(String interfaceIndex) {
		this.interfaceIndex = interfaceIndex;
	}


	public String getChannelSetIndex() {
		if (channelSetIndex == null) {
			return "00";
		}
		return channelSetIndex;
	}


	public void setChannelSetIndex(String channelSetIndex) {
		this.channelSetIndex = channelSetIndex;
	}


	/**
	 * If the set is null, empty or "00", the entry replaces it outright; otherwise, for example,
	 * "3;1" plus "1" gives "3;1;1", which the sorting pass turns into "1;3".
	 */
	public void addUpstreamLogicalChannel(String channelSetIdx){
		if (channelSetIndex == null || "00".equals(channelSetIndex) || channelSetIndex.length() == 0){
			channelSetIndex = channelSetIdx;
		}else{
			if (channelSetIndex != null && channelSetIndex.length() > 0){
				channelSetIndex += CHANNEL_SET_SEPERATOR +channelSetIdx;
				channelSetIndex = orderChannelSetIndex(channelSetIndex);
			}
		}
		
	}
	

	// returns the distinct channel set entries sorted and joined by the separator
	private String orderChannelSetIndex(String channelset)
	{
	    // TreeSet drops duplicates and orders entries as strings, so "10" sorts before "9"; each
	    // entry is followed by a separator, and the final substring cuts off the trailing one.
	    StringBuilder result = new StringBuilder("");
	    String chSet="";
	    Set<String> sortedSet = new TreeSet<String>();
	    sortedSet.addAll(Arrays.asList(channelset.split(CHANNEL_SET_SEPERATOR)));
	    String[] sortedArray  = new String[sortedSet.size()];
	    sortedSet.toArray(sortedArray);
	    for(int i=0;i<sortedArray.length;i++)
	    {	    	
	    	result.append(sortedArray[i]);
	    	result.append(CHANNEL_SET_SEPERATOR);
	    }
	    chSet = result.toString();	    
	    return chSet.substring(0,chSet.length()-1);
	  
	}
	
	/**
	 * Only a type equal to the constant below counts as an upstream logical channel, and a null
	 * type gives false.
	 */
	public boolean isLogicalChannel(){
		if (UPSTREAM_LOGICAL_CHANNEL_TYPE.equals(ifType))
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("ifType=" + ifType);
		strBuf.append("; ifIndex=" + ifIndex);
		strBuf.append("; ifDescription=" + ifDescription);
		strBuf.append("; ifSpeed=" + ifSpeed);
		strBuf.append("; channelSetIndex=" + channelSetIndex);
		return strBuf.toString();
	}

	// MEMBERS **********************************************************
	private String ifType			= null;
	private long ifSpeed			= -1;
	private int ifIndex				= -1;
	private String ifDescription	= null;
	private String interfaceIndex	= null;
	/**
	 * A null set reads as "00" through the getter but prints as null in toString.
	 */
	private String channelSetIndex  = null;
	
	public final static String CHANNEL_SET_SEPERATOR = ";";
	
	private final static String UPSTREAM_LOGICAL_CHANNEL_TYPE = "205";
}
