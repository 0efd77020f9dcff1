/*
 * Holds one wideband interface's indices, description, bonding-group type, PIR/CIR rates and
 * secondary channels as a plain value object. The constructor sets identity and group type, and
 * setters fill in the rates and channels later. The group type is read against the codes declared
 * in WbInterface, so isDynamicBg and getDynamicBgString only give meaningful answers when callers
 * pass those codes. toString prints the main fields one per line using the platform line
 * separator.
 */
package com.lanravo.vlink.device;

import java.util.ArrayList;
import java.util.List;

public class DeviceWideBandData{

	//------------------- Constructors -------------------//

	/**
	 * c'tor
	 *
	 */
	public DeviceWideBandData(int wbindex, int ifIdx, String ifDescription, int ifDecNum, String chSetIndex,short bgType){
		this.wbIndex =  wbindex;
		this.wideBandIfIndex = ifIdx;
		this.wideBandDesc = ifDescription;
		this.wideBandDescNum = ifDecNum;
		this.channelSetIndex = chSetIndex;
		this.bgType = bgType;
	}

	//------------------- Setters -------------------//

	public final void setPir(long _pir){
		this.pirValue = _pir;
	}

	public final void setCir(long _cir){
		this.cirValue = _cir;
	}

	public int getWideBandDescNum() {
		return wideBandDescNum;
	}

	public void setWideBandDescNum(int wideBandDescNum) {
		this.wideBandDescNum = wideBandDescNum;
	}

	//------------------- Getters -------------------//
     
	public final String getDescription(){
		return this.wideBandDesc;
	}

	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		// CIR, channel set index, secondary channels and bonding-group type are not part of this
		// text.
		strBuff.append("Wideband Interface: " +this.wideBandIfIndex+lineSeparator);
		strBuff.append("Wideband Description: " +this.wideBandDesc+lineSeparator);
		strBuff.append("Wideband PIR: " +this.pirValue+lineSeparator);
		strBuff.append("Wideband WB Index: " +this.wbIndex+lineSeparator);
		strBuff.append("Wideband Desc num: " + this.wideBandDescNum+lineSeparator);
		strBuff.append("  ---------------------"+lineSeparator);	
		strBuff.append(lineSeparator);
		return strBuff.toString();
	}

	public final int getIfIndex(){
		return this.wideBandIfIndex;
	}

	public final long getPir(){
		return this.pirValue;
	}

	public final long getCir(){
		return this.cirValue;
	}
	
	
	////////////// Members ////////////////
	private int wideBandIfIndex = -1;
	private String wideBandDesc = null;
	private int wideBandDescNum = 0; //The number of the wide band interface
	private int wbIndex = 0;
	private long pirValue = 0;
	private long cirValue = 0;
	private String channelSetIndex = null;;
	private List<String> secChannels= new ArrayList<String>();
	private short bgType  = -1;  //1-static ,2-dynamic ,3-default dynamic

	public String getChannelSetIndex() {
		// A missing channel set index is reported as "000" instead of null, so callers can print
		// or compare it without a null check; WbInterface.getChannelSetIndex returns null in the
		// same case.
		if(channelSetIndex == null)
			return "000";
		else
			return channelSetIndex;
	}

	public void setChannelSetIndex(String channelSet) {
		this.channelSetIndex = channelSet;
	}

	public List<String> getSecChannels() {
		// Returns the held list itself, so a caller that adds to it changes this object's state,
		// and setSecChannels replaces it by reference.
		return secChannels;
	}

	public void setSecChannels(List<String> secChannels) {
		this.secChannels = secChannels;
	}

	public short getBgType() {
		return bgType;
	}

	public void setBgType(short bgType) {
		this.bgType = bgType;
	}

	public boolean isDynamicBg(){
		// Codes 2 and 3 both count as dynamic; the -1 field initializer is always overwritten in
		// the constructor, so the answer rests entirely on the value the caller passed in.
		return (bgType == WbInterface.DYNAMIC_BG || bgType == WbInterface.DEFAULT_DYNAMIC_BG);
	}

	public String getDynamicBgString()
	{
		// Every type other than DEFAULT_DYNAMIC_BG, STATIC_BG included, yields the plain dynamic
		// suffix, so a caller that must tell the static case apart has to check isDynamicBg first.
		if(bgType == WbInterface.DEFAULT_DYNAMIC_BG)
			return WbInterface.DEFAULT_DYNAMIC_BG_STRING;
		else
			return WbInterface.DYNAMIC_BG_STRING;
	}
	
	///////////////////Attributes//////////////////////
	protected final String lineSeparator = System.getProperty("line.separator");



	/**
	 * @return the wbIndex
	 */
	public int getWbIndex() {
		return wbIndex;
	}

	/**
	 * @param wbIndex the wbIndex to set
	 */
	public void setWbIndex(int wbIndex) {
		this.wbIndex = wbIndex;
	}


}
