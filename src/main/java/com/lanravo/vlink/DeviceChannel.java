/*
 * Serializable record of one channel on a device, holding its index, parent, pir and cir, its type
 * and channel set, a change-status code and a separate dirty flag. The pir and cir setters and
 * setChannelsetModified all route through setStatus to mark the channel modified. setStatus
 * refuses to turn an added channel into a modified one, so a channel created as added stays added.
 * getFormattedInfo and toString render the fields for display.
 */
package com.lanravo.vlink;

import java.io.Serializable;

public class DeviceChannel implements Serializable {
    
	private static final long serialVersionUID = -1055322347143555781L;

	/**
	 * Basic constructor: channelIndex and parent keep their field default of -1, and status keeps
	 * its default of 0.
	 */
	public DeviceChannel(int _deviceIndex, String _name, short _type,
            String _channelSetIndex, long _pir, long _cir)
    {
        deviceIdx = _deviceIndex;
        name = _name;
        type = _type;
        channelSetIndex = _channelSetIndex;
        pir = _pir;
        cir = _cir;
    }
    
    /**
     * Assigns status directly rather than through setStatus, so any code is stored as given,
     * without the added-to-modified rule.
     */
    public DeviceChannel(int _deviceIndex, int _channelIndex, int _parent, 
            String _name, short _type, String _channelSetIndex, long _pir,
            long _cir, short _status)
    {
        this(_deviceIndex, _name, _type, _channelSetIndex, _pir, _cir);
        
        channelIndex = _channelIndex;
        status = _status;
        parent = _parent;
    }
    
    /**
     * Legacy placeholder with device index, pir and cir all -1 and an empty channel set.
     * _channelIndex and _parent are stored as given.
     */
    public DeviceChannel(String _name, int _channelIndex, int _parent)
    {
        this(-1, _name, CHANNEL_TYPE_LEGACY, "", -1, -1);
        channelIndex = _channelIndex;
        parent = _parent;
    }
    

    
    public String toString() {
        // The output spans two lines, each ending with the separator taken from VLinkMngrMBean.
        String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;        
        StringBuffer strBuff = new StringBuffer();
        
        strBuff.append("Channel: " + name);
        strBuff.append(", device Idx=" + deviceIdx);
        strBuff.append(", channel Idx=" + channelIndex);
        strBuff.append(lineSeparator);
        strBuff.append("pir=" + pir);
        strBuff.append(", cir=" + cir);
        strBuff.append(", parent=" + parent);
        strBuff.append(lineSeparator);
        return strBuff.toString();
    }    
    

    public final int getVlinkParentIndex() {
        return parent;
    }
    
    public final boolean isLegacy() {
        return type == CHANNEL_TYPE_LEGACY;
    }
    
    public final long getPir() {
        return pir;
    }
    
    /**
     * Marking the channel modified goes through setStatus. For example, if status is 1 (added),
     * setPir(100) stores 100 but status stays 1.
     */
    public final void setPir(long _pir) 
    {
        pir = _pir;
        setStatus((short) 3);
    }
    
    public final long getCir() {
        return cir;
    }
    
    public final void setCir(long _cir) 
    {
        cir = _cir;
        setStatus((short) 3);
    }
    
    public final String getName() {
        return name;
    }
    
    public final int getChannelIndex() {
        return channelIndex;
    }
    
    /**
     * Sets both index and parent in one call and leaves status untouched, unlike the pir and cir
     * setters.
     */
    public final void setChanelIndex(int _channelIndex, int parentIndex) {
        channelIndex = _channelIndex;
        parent = parentIndex;
    }
    
    public final short getType() {
        return type;
    }
    
    // Status codes: 0 = unchanged, 1 = added, 2 = deleted, 3 = modified
    public final boolean isAdded() {
        return status == 1;
    }
    
    public final boolean isDeleted() {
        return status == 2;
    }
    
    public final boolean isModified() {
        return status == 3;
    }
    
    /**
     * Builds a four-slot array positioned by the CHANNEL_INFO_* constants, with numbers converted
     * to strings. For example, a channel with channelIndex -1 and pir 0 yields "-1" and "0"; the
     * name slot may be null.
     */
    public Object[] getFormattedInfo()
    {
        Object[] object = new Object[CHANNEL_INFO_SIZE];
        
        object[CHANNEL_INFO_NAME] = name;
        object[CHANNEL_INFO_ID]   = Integer.toString(channelIndex);
        object[CHANNEL_INFO_PIR]  = Long.toString(pir);
        object[CHANNEL_INFO_CIR]  = Long.toString(cir);
        
        return object;
    }
    
    /**
     * The only blocked transition is from 1 to 3. Every other change, such as 1 to 2, any code to
     * 0, or a code outside 0 to 3, is stored.
     */
    public final void setStatus(short newStatus) 
    {
        /*
         * Just a few rules:
         * - Once a channel is added, it cannot be changed to modified
         */
        if (status == 1 
                && newStatus == 3)
        {
            return;
        }
        
        status = newStatus;
    }
    
    /**
     * Independent of status; no method here sets or clears it except this setter.
     */
    public final void setDirtyBit(boolean val)
    {
        dirtyBit = val;
    }
    
    public final boolean getDirtyBit() 
    {
        return dirtyBit;
    }

    /**
     * @return the channelSetIndex
     */
    public String getChannelSetIndex() {
        return channelSetIndex;
    }

    /**
     * @param channelSetIndex the channelSetIndex to set
     */
    public void setChannelSetIndex(String channelSetIndex) {
        this.channelSetIndex = channelSetIndex;
    }
    
    /**
     * @return isChannelsetModified
     */
    public boolean isChannelsetModified() {
        return isChannelsetModified;
    }

    /**
     * Marks the channel set as modified and the channel status as modified.
     */
    public void setChannelsetModified() {
        // Nothing in this class resets the flag to false, so it stays set for the object's
        // lifetime.
        this.isChannelsetModified = true;
        setStatus((short) 3);
    }

    /**
     * @return the prevChannelSet
     */
    public String getPrevChannelSet() {
        return prevChannelSet;
    }

    /**
     * @param prevChannelSet the prevChannelSet to set
     */
    public void setPrevChannelSet(String prevChannelSet) {
        this.prevChannelSet = prevChannelSet;
    }
    
    /**
     * isLegacy compares type against CHANNEL_TYPE_LEGACY; the legacy constructor sets that type,
     * while the other constructors store whatever type they are given.
     */
    public static final short CHANNEL_TYPE_LEGACY = 0;
    public static final short CHANNEL_TYPE_WB = 1;
    
    /**
     * CHANNEL_INFO_SIZE must stay larger than the highest slot index (3), because getFormattedInfo
     * allocates its array with this size.
     */
    public static final short CHANNEL_INFO_SIZE= 4;
    public static final short CHANNEL_INFO_NAME= 0;
    public static final short CHANNEL_INFO_ID  = 1;
    public static final short CHANNEL_INFO_PIR = 2;
    public static final short CHANNEL_INFO_CIR = 3;
    
    private int deviceIdx = -1;
    private int channelIndex = -1;
    private int parent = -1;
    private long cir = 0;
    private long pir = 0;
    private String name = null;
    private short type;    
    private short status = 0;
    private boolean dirtyBit = false;
    private String channelSetIndex = null;    
    /**
     * Only read and written through its own getter and setter; no other method in this class uses
     * it.
     */
    private String prevChannelSet = null;
    private boolean isChannelsetModified = false;
    
}
