/*
 * Value holder for one channel's interface description, peak and committed rates (PIR, CIR),
 * index, description number and channel set index.
 */
package com.lanravo.vlink.device;

public class DeviceChannelData {
	
	/**
	 * Field initializers run before this body, so the defaults declared below are overwritten
	 * here; the shorter constructor leaves ifDescNum at 0.
	 */
	public DeviceChannelData(int channelIndex, long pir, long cir, String ifDesc,
			int ifdescnum, String chnlSetIdx) {
		this.ifDescription = ifDesc;
		this.channelPir = pir;
		this.channelCir = cir;
		this.channelIdx = channelIndex;
		this.ifDescNum  = ifdescnum;
		this.channelSetIndex = chnlSetIdx;
	}

	public DeviceChannelData(int channelIndex, long pir, long cir, String ifDesc,
			String chnlSetIdx) {
		this.ifDescription = ifDesc;
		this.channelPir = pir;
		this.channelCir = cir;
		this.channelIdx = channelIndex;
		this.channelSetIndex = chnlSetIdx;
	}

	public final String getIfDescription()
    {
        return this.ifDescription;
    }

    public final long getPir()
    {
        return this.channelPir;
    }

    public final long getCir()
    {
        return this.channelCir;
    }
    
    public final int getChannelIndex()
    {
    	return this.channelIdx;
    }
    
    /**
     * Type 0 counts as legacy; any other value does not.
     */
    public static final boolean isLegacyChannel(short type)
    {
        return (type == 0);
    }
    
    public int getIfDescNum() {
		return ifDescNum;
	}

	public void setIfDescNum(int ifDescNum) {
		this.ifDescNum = ifDescNum;
	}

	/**
	 * A null channel set index reads as "00", the same value as EMPTY_CHANNEL_SET.
	 */
	public String getChannelSetIndex() {
		if(this.channelSetIndex == null) {
			return "00";
		}
		return channelSetIndex;
	}

	public void setChannelSetIndex(String channelSetIndex) {
		this.channelSetIndex = channelSetIndex;
	}

	/**
	 * Leaves out the channel index and the channel set index.
	 */
	public String toString() 
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("ifDescription=" + this.ifDescription);
        strBuf.append("; ifPir=" + this.channelPir);
        strBuf.append("; ifCir=" + this.channelCir);
        strBuf.append("; ifDescNum=" + this.ifDescNum);
        return strBuf.toString();
    }


    /**
     * Defaults when a field is not set: PIR -1, CIR 0, index -1.
     */
    private long channelPir= -1;
    private long channelCir = 0;
    private int channelIdx = -1;
    private String channelSetIndex = null;
    private String ifDescription = null;
    private int ifDescNum = 0;
	public static final String CHANNEL_LEGACY_DESCR_EXTENTION = "-L";
	public static final String CHANNEL_WB_DESCR_EXTENTION = "-W";
	public static final String EMPTY_CHANNEL_SET = "00";

}
