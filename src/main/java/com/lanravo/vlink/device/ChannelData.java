/*
 * Holds one channel's modulation code and width, seeded from SNMPData defaults, and derives the
 * channel's bandwidth from SNMPData rate tables. calculateBW, calculateBWForArris or calculateUpBW
 * fills bw. The first two map the modulation code to a QAM rate, taking the 6 MHz entry when the
 * width is exactly 6,000,000 and the 8 MHz entry otherwise. allocateWbBw then accumulates the
 * share used by wideband, and getPrimaryBw returns what remains of bw.
 */
package com.lanravo.vlink.device;

import com.lanravo.vlink.device.cmts.SNMPData;

import org.apache.log4j.Logger;

public class ChannelData {

	private static final long WIDTH_VAL_6_MHZ = 6*1000*1000L;
	private int channelIndex;
	private int wbCardIndex;
	private String channelSetIndex;
	private short modulationValue;
	private long widthValue;
	private long bw;
	private boolean isPrimary = false;
    private Logger logcat = null;
    private boolean isUpstream = false;
    private String ifDescription = "";
    private boolean isBwCalculated = false;
    private double percentageOfDataUsedByWB = 0.0;
    
	/**
	 * snmpData must be non-null because its defaults are read; the channel set index starts as an
	 * empty string.
	 */
	public ChannelData(int channel, int cardIdx, SNMPData snmpData, Logger logger) {
		this(channel, cardIdx, "", snmpData, logger);
	}

	public ChannelData(int channel, int cardIdx, String chnlSetIdx, SNMPData snmpData, Logger logger) {
	    this.wbCardIndex =cardIdx;
	    this.channelIndex = channel;
	    this.channelSetIndex = chnlSetIdx;
	    this.modulationValue = snmpData.defaultModulationValue;
	    this.widthValue = snmpData.defaultWidthValue;
	    this.logcat = logger;
	}

	public final void setModulationValue(short modulation) {
	    this.modulationValue = modulation;
	}

	/**
	 * For upstream channels the previous width is copied into bw before it is replaced: with
	 * default width W, setWidthValue(3200000) leaves bw=W and width=3200000.
	 */
	public final void setWidthValue(long width) {
	    if(isUpstream()) {
	    	this.bw = this.widthValue;
	    }
	    this.widthValue = width;
	}

	public final int getChannelIndex() {
	    return this.channelIndex;
	}

	public final int getWbCardIndex() {
	    return this.wbCardIndex;
	}

	public void setAsPrimary() {
	    this.isPrimary = true;
	}

	public final boolean isPrimary() {
	    return this.isPrimary;
	}

	public final long getBw() {
	    return this.bw;
	}

	public String getChannelSetIndex() {
		return channelSetIndex;
	}

	public void setChannelSetIndex(String channelSetIndex) {
		this.channelSetIndex = channelSetIndex;
	}

	public boolean isUpstream() {
		return isUpstream;
	}

	public void setUpstream() {
		isUpstream = true;
	}

	/**
	 * Uses the code numbering 2=1024-QAM, 3=64-QAM and 4=256-QAM, which differs from calculateBW.
	 * Unlike calculateBW, it marks bw as calculated, including in the fallback case.
	 */
	public void calculateBWForArris(SNMPData snmpData) {

		switch (this.modulationValue) {
		case 2:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam1024_6;
			} else {
				this.bw = snmpData.qam1024_8;
			}

			break;
		case 3:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam64_6;
			} else {
				this.bw = snmpData.qam64_8;
			}

			break;
		case 4:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam256_6;
			} else {
				this.bw = snmpData.qam256_8;
			}

			break;
		// Any other code falls back to the raw width as bw.
		default:
			this.bw = this.widthValue;
			logcat.error("Illegal qam value for channel data " +
					"(Ignore this error if the device is non Cisco)" +
					this.toString());
			logcat.warn("Assigning Channel width as BW of the channel.");
			break;
		}
		
		setBwCalculated(true);
	}
	
	/**
	 * Does nothing for downstream channels; bw and the calculated flag stay as they were.
	 */
	public void calculateUpBW(SNMPData snmpData) {
		// Upstream bandwidth is taken as the channel width
		if(isUpstream()) {
			this.bw = this.widthValue;
			setBwCalculated(true);
			return;
		}
		
	}
	/**
	 * Code numbering here is 1=64-QAM, 2=256-QAM and 3=1024-QAM, and this method leaves
	 * isBwCalculated unchanged.
	 */
	public void calculateBW(SNMPData snmpData) {

		switch (this.modulationValue) {
		case 1:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam64_6;
			} else {
				this.bw = snmpData.qam64_8;
			}

			break;
		case 2:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam256_6;
			} else {
				this.bw = snmpData.qam256_8;
			}

			break;
		case 3:
			if (this.widthValue == WIDTH_VAL_6_MHZ) {
				this.bw = snmpData.qam1024_6;
			} else {
				this.bw = snmpData.qam1024_8;
			}

			break;
		default:
			this.bw = this.widthValue;
			logcat.error("Illegal qam value for channel data " +
					"(Ignore this error if the device is non Cisco)" +
					this.toString());
			logcat.warn("Assigning Channel width as BW of the channel.");
			break;
		}
	}
	
	/**
	 * Shares add up across calls, and getPrimaryBw treats the sum as a fraction of 1.
	 */
	public void allocateWbBw(double usedBwInPercentage) {
		this.percentageOfDataUsedByWB += usedBwInPercentage;
	}
	
	/**
	 * Returns 0 until some share is allocated; otherwise bw times the unused fraction, e.g. bw
	 * 38000000 with 0.25 allocated gives 28500000. A total above 1 yields a negative value.
	 */
	public long getPrimaryBw() {
		if(this.percentageOfDataUsedByWB <= 0.0) {
			return 0;
		}
		return (long)(this.bw * (1-this.percentageOfDataUsedByWB));
	}
	
	public String toString() 
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("channel=");strBuff.append(this.channelIndex);
		strBuff.append(", wbCard=");strBuff.append(this.wbCardIndex);
		strBuff.append(", modulation=");strBuff.append(this.modulationValue);
		strBuff.append(", width=");strBuff.append(this.widthValue);
		strBuff.append(", bw=");strBuff.append(this.bw);
		strBuff.append(", wbUsedData=");strBuff.append(this.percentageOfDataUsedByWB);
		strBuff.append(", primary=");strBuff.append(this.isPrimary);
		return strBuff.toString();
	}

	public String getIfDescription() {
		return ifDescription;
	}

	public void setIfDescription(String ifDescription) {
		this.ifDescription = ifDescription;
	}
	
	
	public boolean isBwCalculated() {
		return isBwCalculated;
	}

	public void setBwCalculated(boolean isBwCalculated) {
		this.isBwCalculated = isBwCalculated;
	}
	
}
