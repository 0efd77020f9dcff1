/*
 * Models one wideband interface as a set of channels, each keyed by a channel string and carrying
 * a fraction of its bandwidth, and accumulates the interface's peak (pir) and committed (cir)
 * rates from them. Callers register channels with addChannelToInterface and then call calculateWB
 * with a map from channel key to ChannelData. That call adds each channel's full bandwidth to pir
 * and its weighted share to cir. addWBChannelToInterface instead adds one channel's rates directly
 * and records its key as secondary. The channel-list methods resolve the registered keys against
 * the same kind of map, and equals compares channel content and bonding set only.
 */
package com.lanravo.vlink.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This Object holds the parameters of a given WB interface.
 * 
 */
public class WbInterface{

	//------------------- Constructors -------------------//

	/**
	 * c'tor
	 * @param index - snmp index uniquely identifying the interface.
	 */
	public WbInterface(int index){
		this.wbIndex = index;
	}
	
	public WbInterface(int index, String ifDescription, int ifdescnum){
		this.wbIndex = index;
		this.ifDescription = ifDescription;
		this.ifdescnum = ifdescnum;
	}
	
	public WbInterface(int index, String ifDescription, int ifdescnum, short dynamicBg){
		this.wbIndex =  index;
		this.ifDescription = ifDescription;
		this.ifdescnum = ifdescnum;
		this.bgType = dynamicBg;
	}
	
	/**
	 * c'tor
	 * @param _pir
	 * @param _cir
	 */
	public WbInterface(long _pir, long _cir){
		// Index -1 marks an instance that carries only rates and is not tied to an interface
		// index.
		this(-1);
		this.pir = _pir;
		this.cir = _cir;
	}

	//------------------- Getters -------------------//

	public final long getPir(){
		return this.pir;
	}

	public final long getCir(){
		return this.cir;
	}

	public final int getIndex(){
		return this.wbIndex;
	}

	public final String[] getChannelList(){
		// The array follows HashMap key order, so callers cannot rely on any particular ordering
		// of channel keys.
		return (String[]) this.channelIndexToPercentage.keySet().toArray(new String[this.channelIndexToPercentage.keySet().size()]);
	}

	public final Set<Integer> getChannelSet(){
		return this.channelSet;
	}
	
	/**
	 * The string key and the numeric index are stored separately: a repeated key overwrites its
	 * fraction in the map, while a repeated index leaves the set unchanged.
	 */
	public void addChannelToInterface(String wbcard_channelidx , double channelBW, int channelIdx)
	{
		channelIndexToPercentage.put(wbcard_channelidx, new Double(channelBW));
		channelSet.add(channelIdx);
	}

	/**
	 * Appends the ChannelData of each registered key to result. With onlyPrimary, only primary
	 * channels are added and duplication is not consulted, and each key must resolve in the map
	 * because isPrimary is called on it. Otherwise duplication acts as a seen-set that the caller
	 * may reuse across calls, so a key already in it is skipped.
	 */
	public final void getChannelList(HashMap channelIndexToChannelData, ArrayList result,  	
			HashSet duplication, boolean onlyPrimary){

		String channelIndex;
		Iterator iter = this.channelIndexToPercentage.keySet().iterator();
		while (iter.hasNext()){
			channelIndex = (String) iter.next();
			ChannelData data = (ChannelData) channelIndexToChannelData.get(channelIndex);

			if (onlyPrimary){
				if (data.isPrimary()){
					result.add(data);
				}
			}
			else{
				// Add the channel only if it does not already exist in the result list
				if (duplication.add(channelIndex)){
					result.add(data);
				}
			}
		}// while			
	}// getChannelList

	/**
	 * Same primary filter as above but collected into a fresh array; every registered key must
	 * resolve in the map, since isPrimary is called on each result.
	 */
	public final ChannelData[] getPrimaryChannelList(HashMap channelIndexToChannelData){

		String channelIndex;
		Iterator iter = this.channelIndexToPercentage.keySet().iterator();
		ArrayList result = new ArrayList();
		while (iter.hasNext()){
			channelIndex = (String) iter.next();
			ChannelData data = (ChannelData) channelIndexToChannelData.get(channelIndex);

				if (data.isPrimary()){
					result.add(data);
				}
		}// while			
		return (ChannelData[]) result.toArray(new ChannelData[result.size()]);
	}// getPrimaryChannelList


	/**
	 * Totals are added onto the current pir and cir and are never reset. Example: one channel with
	 * bw 40000000 and fraction 0.5 raises pir by 40000000 and cir by 20000000, and a second call
	 * adds the same amounts again. Marks the interface as calculated when done.
	 */
	public void  calculateWB(HashMap channelIndexToChannelData){

		Object[] channelList  = channelIndexToPercentage.keySet().toArray();
		for (int i=0; i < channelList.length; i++){
			String channelIdx = (String) channelList[i];
			double channelBw = ((Double) channelIndexToPercentage.get(channelIdx)).doubleValue();
			ChannelData channelData = (ChannelData) channelIndexToChannelData.get(channelIdx);

			long tmpBw =  channelData.getBw();
			pir += tmpBw;
			// Truncation happens after each channel. Example: with cir 0, bw 1000001 and fraction
			// 0.5, cir becomes 500000, dropping the .5.
			cir = (long) (cir + tmpBw * channelBw);
		}
		setBwCalculated(true);
	}

	/**
	 * Rates are added directly, and the compound assignment truncates cir to long. The key goes
	 * only into secChannels, not the percentage map, so calculateWB and the channel-list methods
	 * never see this channel.
	 */
	public void addWBChannelToInterface(String wbcardchindex,ChannelData channelData, double wbFactor){
		pir += channelData.getBw();
		cir += channelData.getBw()*wbFactor;
		secChannels.add(wbcardchindex);
	}
	

	//------------------- ToString -------------------//

	/**
	 * for debug ...
	 */
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("wbIndex="+this.wbIndex);
		strBuff.append(" ,wbIfDescNum="+this.ifdescnum);
		strBuff.append(" ,IfDesc="+this.ifDescription);
		strBuff.append(" ,cir="+this.cir);
		strBuff.append(" ,pir="+this.pir);
		strBuff.append(" ,channelIndexToPercentage="+this.channelIndexToPercentage);
		
		return strBuff.toString();
	}

	//------------------- Externals -------------------//

	////////////// Members ////////////////
	private int wbIndex;
	private long pir = 0;  //peak
	private long cir = 0;
	/**
	 * Package-visible, so other classes in this package can read and modify these collections
	 * directly.
	 */
	HashMap<String , Double>channelIndexToPercentage = new HashMap<String , Double>();
	Set<Integer> channelSet = new HashSet<Integer>();
	private String ifDescription;
	private int ifdescnum = 0;
	private String parent;
	private List<String> secChannels= new ArrayList<String>();
	/**
	 * Defaults to the static code 1 here, while DeviceWideBandData starts at -1.
	 */
	private short bgType  = 1;  //1-static ,2-dynamic ,3-default dynamic
	private boolean isBwCalculated = false;
	public static final short STATIC_BG  = 1;
	public static final short DYNAMIC_BG  = 2;
	public static final short DEFAULT_DYNAMIC_BG  = 3;
	public static final  String DYNAMIC_BG_STRING  = "-DBG";
	public static final  String DEFAULT_DYNAMIC_BG_STRING  = "-DDBG";

	/**
	 * Two interfaces are equal when their secondary channels, bonding set index, channel fractions
	 * and channel index sets match; wbIndex, rates, description and group type are ignored.
	 */
	public boolean equals(Object obj){

		WbInterface inWbIf = null;
		if(obj instanceof WbInterface){
			inWbIf = (WbInterface)obj;
		}
		else
			return false;
		
		// The channelSetIndex test is null-safe: two nulls count as equal, while null against a
		// value does not.
		if (!(secChannels.equals(inWbIf.secChannels) && (channelSetIndex == null ? inWbIf.channelSetIndex == null : channelSetIndex.equals(inWbIf.channelSetIndex))  //check if bonding channel set index is the same
			&& channelIndexToPercentage.equals(inWbIf.channelIndexToPercentage)
			&& channelSet.equals(inWbIf.channelSet)))
				return false;
		else 
			return true;

	}
	
	public String getChannelSetIndex() {
		return channelSetIndex;
	}

	public void setChannelSetIndex(String channelSetIndex) {
		this.channelSetIndex = channelSetIndex;
	}

	private String channelSetIndex = null;

	public String getIfDescription() {
		return ifDescription;
	}

	public void setIfDescription(String ifDescription) {
		this.ifDescription = ifDescription;
	}

	public int getIfdescnum() {
		return ifdescnum;
	}

	public void setIfdescnum(int ifdescnum) {
		this.ifdescnum = ifdescnum;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<String> getSecChannels() {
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

	public boolean isBwCalculated() {
		return isBwCalculated;
	}

	public void setBwCalculated(boolean isBwCalculated) {
		this.isBwCalculated = isBwCalculated;
	}

}
