package com.lanravo.vlink.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class DeviceMacLayerData 
{

	/**
	 * Constructor.
	 * 
	 * @param ifIdx					The interface index.
	 * @param ifDescription			The mac layer description.
	 */
	public DeviceMacLayerData(int ifIdx, String ifDescription) {
		macLayerIfIdx = ifIdx;
		macLayerDesc = ifDescription;
	}

	public boolean addWbInterface(WbInterface wbData)
	{
		// Duplicates are detected through WbInterface.equals. Only a newly added interface is put
		// in the description map.
		if (downwbList.contains(wbData)) {
			return false;
		}
		else {
			downwbList.add(wbData);
			// Keyed by description, which getPrimaryChannels later uses to look the group up
			// again.
			wbIdxToWb.put(wbData.getIfDescription(), wbData);
		}
		return true;
	}

	public boolean addUpWbInterface(WbInterface wbData)
	{
		if (upwbList.contains(wbData)) {
			return false;
		}
		else {
			upwbList.add(wbData);
			// Keyed by description, matching the upstream lookup in getPrimaryChannels.
			upwbIdxToWb.put(wbData.getIfDescription(), wbData);
		}
		return true;
	}

	public WbInterface getWBInterface (String wbIfdescr) {
		return wbIdxToWb.get(wbIfdescr);
	}

	public WbInterface getUpWBInterface (String wbIfdescr) {
		return upwbIdxToWb.get(wbIfdescr);
	}

	/**
	 * getWideBandChannels
	 * 
	 * This method will return an array of DeviceWideBandData objects, one per
	 * downstream wide band group, with the pir summed from the bandwidth of
	 * the group's channels.
	 * 
	 * @param macLayerIndex								the mac layer index
	 * @param description									the wb description
	 * @param chanelIndexToChannelData 					channel data by channel index
	 * @return the wide band data, or null if there are no downstream wide band groups
	 */
	public DeviceWideBandData[] getWideBandChannels(final int macLayerIndex, final String description, HashMap chanelIndexToChannelData) 
	{
		if (downwbList.isEmpty()) {
			return null;
		}
		DeviceWideBandData[] wbDatas = null;
		long pir = 0;
		WbInterface wbInterface = null;
		ArrayList<WbInterface> lclWbList = downwbList;
		int lclWbListSize = lclWbList.size();
		wbDatas = new DeviceWideBandData[lclWbListSize];
		for (int i = 0; i < lclWbListSize; i++) {
			pir = 0;
			wbInterface = lclWbList.get(i);

			String[] channelList = wbInterface.getChannelList();
			int channelListLength = channelList.length;
			for (int j = 0; j < channelListLength; j++) {
				ChannelData tmpChannelData = (ChannelData) chanelIndexToChannelData.get(channelList[j]);
				pir += tmpChannelData.getBw();
			}
			DeviceWideBandData wbData = new DeviceWideBandData(wbInterface.getIndex(), macLayerIndex, wbInterface.getIfDescription(), 
					wbInterface.getIfdescnum(), 
					wbInterface.getChannelSetIndex(), 
					wbInterface.getBgType());
			wbData.setCir(wbInterface.getCir());
			wbData.setPir(pir);
			wbDatas[i] = wbData;
		}
		return wbDatas;
	}


	/**
	 * getWBChannels
	 * 
	 * This method will return the downstream wide band groups as DeviceWideBandData
	 * objects, one row per set of groups sharing channels.
	 * 
	 * @param macLayerIndex								the mac layer index
	 * @param description									the wb description
	 * @param chanelIndexToChannelData 					channel data by channel index
	 * @return the wide band data, or null if no groups were found
	 */
	public DeviceWideBandData[][] getWBChannels(final int macLayerIndex, final String description, HashMap chanelIndexToChannelData) 
	{		
		//Find actual list of channels associated with an interface
		associateChannelsandWB(downwbList, downchannelsinWB, downwbNameMap, downwbIndexMap);

		//Find list of WBs that has same channels
		List<List<String>> overlappedWBBGs = getOverLappedChannels(downwbList);
		List<String> overlappedBGs = new ArrayList<String>();
		List<String> duplicateoverlappedBGs = new ArrayList<String>();
		int obgchannelSize = overlappedWBBGs.size();
		// Each row is sized for every downstream group, so slots past a row's group count stay
		// null.
		DeviceWideBandData[][] wbDatas = new DeviceWideBandData[obgchannelSize][downwbList.size()];
		long pir = 0;
		WbInterface wbInterface = null;
		if (obgchannelSize < 1) {
			return (DeviceWideBandData[][])null;
		}

		for (int i = 0; i < obgchannelSize; i++) {
			overlappedBGs = overlappedWBBGs.get(i);
			for (int j = 0; j < overlappedBGs.size(); j++) {
				pir = 0;
				wbInterface = (WbInterface) (downwbNameMap.get(overlappedBGs.get(j)));

				String[] channelList = wbInterface.getChannelList();
				int channelListLength = channelList.length;
				DeviceWideBandData wbData = new DeviceWideBandData(wbInterface.getIndex(), macLayerIndex, wbInterface.getIfDescription(), 
						wbInterface.getIfdescnum(), 
						wbInterface.getChannelSetIndex(), 
						wbInterface.getBgType());
				wbData.setCir(wbInterface.getCir());
				// Unlike getWideBandChannels, pir is read from the interface and not summed from
				// channel bandwidths.
				wbData.setPir(wbInterface.getPir());
				wbData.setSecChannels(wbInterface.getSecChannels());
				wbDatas[i][j] = wbData;
			}
			duplicateoverlappedBGs.clear();
		}
		return wbDatas;
	}

	/**
	 * Groups the downstream wb interfaces so that any two sharing a channel, directly or through a
	 * chain of others, land in the same inner list of descriptions. addedChannels holds interface
	 * descriptions, not channels, so an interface already placed in a group is skipped as a
	 * starting point. The order of the result follows downwbList.
	 */
	private List<List<String>> getOverLappedChannels (ArrayList<WbInterface> downwbList)
	{
		List<String> overlappedBGs = null;
		List<List<String>> overlappedWBBGs = new ArrayList<List<String>>();
		ArrayList<WbInterface> lclWbList = downwbList;
		WbInterface wbInterface1 = null;
		Set<Integer> channelSet = new TreeSet<Integer>();
		Set<Integer> channelsInThisBG = null;
		List<WbInterface> missedBGs = null;
		// Shared across all outer iterations, which is what keeps one interface from being placed
		// in two groups.
		List<String> addedChannels = new ArrayList<String>();

		int wbListSize = lclWbList.size();
		for (int i = 0; i < wbListSize; i++) {
			overlappedBGs = new ArrayList<String>();
			wbInterface1 = (WbInterface) lclWbList.get(i);
			missedBGs = new ArrayList<WbInterface>();
			if (addedChannels.contains(wbInterface1.getIfDescription())) {
				continue;
			}
			else {
				channelSet = wbInterface1.getChannelSet();
				Object[] channels = channelSet.toArray();
				// An interface with an empty channel set starts no group and is only logged; it
				// can still join a group if another interface reaches it through a missed-group
				// check.
				if (channels.length < 1 ) {
					logCat.warn("There is no channels found in " + wbInterface1.getIfDescription() +" for overlapping, skipping this interface.");
					continue;
				}

				overlappedBGs.add(wbInterface1.getIfDescription());
				addedChannels.add(wbInterface1.getIfDescription());
				// A copy, so growing the group's channel set never changes the interface's own
				// channel set.
				channelsInThisBG = new TreeSet<Integer>();
				channelsInThisBG.addAll(wbInterface1.getChannelSet());

				for (int j = 0; j < wbListSize; j++) {
					for (int channelNo = 0; channelNo < channels.length; channelNo++) {

						// On a shared channel the other interface joins the group and its channels
						// widen the set used to catch later interfaces.
						if (lclWbList.get(j).getChannelSet().contains((Integer)channels[channelNo]) && 
								!((lclWbList.get(j)).getIfDescription().equals(wbInterface1.getIfDescription()))) {
							channelsInThisBG.addAll(lclWbList.get(j).getChannelSet());
							overlappedBGs.add(lclWbList.get(j).getIfDescription());
							addedChannels.add(lclWbList.get(j).getIfDescription());
							break;
						} else if (!(lclWbList.get(j).getIfDescription().equals(wbInterface1.getIfDescription()))) {
							missedBGs.add(lclWbList.get(j));
							checkAndAddMissedBG(overlappedBGs, addedChannels, channelsInThisBG, missedBGs);
							break;
						}
					}
					// Runs after every candidate so interfaces missed earlier are rechecked
					// against the channels gathered so far.
					checkAndAddMissedBG(overlappedBGs, addedChannels, channelsInThisBG, missedBGs);
				}
				overlappedWBBGs.add(overlappedBGs);
			}
		}
		return overlappedWBBGs;
	}

	/**
	 * Same grouping as getOverLappedChannels, but channel sets come from upchannelsinWB, which
	 * holds logical channels already expanded. Every upstream description must have an entry
	 * there, so associateUpChannelsandWB has to run first.
	 */
	private List<List<String>> getUpOverLappedChannels (ArrayList<WbInterface> upwbList, Map<String,Set<Integer>> upchannelsinWB)
	{
		List<String> overlappedBGs = null;
		List<List<String>> overlappedWBBGs = new ArrayList<List<String>>();
		ArrayList<WbInterface> lclWbList = upwbList;
		WbInterface wbInterface1 = null;
		Set<Integer> channelSet = new TreeSet<Integer>();
		Set<Integer> channelsInThisBG = null;
		List<WbInterface> missedBGs = null;
		List<String> addedChannels = new ArrayList<String>();

		int wbListSize = lclWbList.size();
		for (int i = 0; i < wbListSize; i++) {
			overlappedBGs = new ArrayList<String>();
			wbInterface1 = (WbInterface) lclWbList.get(i);
			missedBGs = new ArrayList<WbInterface>();
			if (addedChannels.contains(wbInterface1.getIfDescription())) {
				continue;
			}
			else {
				channelSet = upchannelsinWB.get(wbInterface1.getIfDescription());
				Object[] channels = channelSet.toArray();
				if (channels.length < 1 ) {
					logCat.warn("There is no channels found in " + wbInterface1.getIfDescription() +" for overlapping, skipping this interface.");
					continue;
				}

				overlappedBGs.add(wbInterface1.getIfDescription());
				addedChannels.add(wbInterface1.getIfDescription());
				channelsInThisBG = new TreeSet<Integer>();
				channelsInThisBG.addAll(channelSet);

				for (int j = 0; j < wbListSize; j++) {
					for (int channelNo = 0; channelNo < channels.length; channelNo++) {
						if (upchannelsinWB.get(lclWbList.get(j).getIfDescription()).contains((Integer)channels[channelNo]) && 
								!((lclWbList.get(j)).getIfDescription().equals(wbInterface1.getIfDescription()))) {
							channelsInThisBG.addAll(upchannelsinWB.get(lclWbList.get(j).getIfDescription()));
							overlappedBGs.add(lclWbList.get(j).getIfDescription());
							addedChannels.add(lclWbList.get(j).getIfDescription());
							break;
						} 
						else if (!(lclWbList.get(j).getIfDescription().equals(wbInterface1.getIfDescription()))) {
							missedBGs.add(lclWbList.get(j));
							checkAndAddMissedUpBG(overlappedBGs, addedChannels, channelsInThisBG, missedBGs, upchannelsinWB);
							break;
						}
					}
					checkAndAddMissedUpBG(overlappedBGs, addedChannels, channelsInThisBG, missedBGs, upchannelsinWB);
				}
				overlappedWBBGs.add(overlappedBGs);
			}
		}
		return overlappedWBBGs;
	}

	/**
	 * Moves each missed interface that shares a channel with the group into the group and adds its
	 * channels to the group set. channelsInBg is a snapshot taken on entry, so channels added
	 * during this call are matched only on the next call.
	 */
	private void checkAndAddMissedUpBG (List<String> overlappedBGs, List<String> addedChannels, Set<Integer> channelsInThisBG, List<WbInterface> missedBGs, Map<String,Set<Integer>> upchannelsinWB)
	{
		Integer[] channelsInBg = channelsInThisBG.toArray(new Integer[0]);
		for (int i = 0; i < channelsInBg.length; i++) {
			for (int j = 0; j < missedBGs.size(); j++) {
				if (missedBGs.get(j) != null) {
					if (upchannelsinWB.get(missedBGs.get(j).getIfDescription()).contains(channelsInBg[i])) {
						overlappedBGs.add(missedBGs.get(j).getIfDescription());
						addedChannels.add(missedBGs.get(j).getIfDescription());
						channelsInThisBG.addAll(upchannelsinWB.get(missedBGs.get(j).getIfDescription()));
						missedBGs.remove(j);
						j--;
					}
				}
			}
		}
	}

	/**
	 * Downstream form of checkAndAddMissedUpBG, reading each interface's own channel set.
	 */
	private void checkAndAddMissedBG (List<String> overlappedBGs, List<String> addedChannels, Set<Integer> channelsInThisBG, List<WbInterface> missedBGs)
	{
		Integer[] channelsInBg = channelsInThisBG.toArray(new Integer[0]);
		for (int i = 0; i < channelsInBg.length; i++) {
			for (int j = 0; j < missedBGs.size(); j++) {
				if (missedBGs.get(j) != null) {
					if (missedBGs.get(j).getChannelSet().contains(channelsInBg[i])) {
						overlappedBGs.add(missedBGs.get(j).getIfDescription());
						addedChannels.add(missedBGs.get(j).getIfDescription());
						channelsInThisBG.addAll(missedBGs.get(j).getChannelSet());
						missedBGs.remove(j);
						j--;
					}
				}
			}
		}
	}

	/**
	 * Fills the lookup maps by description and by index from the current list. Entries are put but
	 * never removed, so a repeated call overwrites them, and an equal description or index later
	 * in the list wins.
	 */
	private void associateChannelsandWB (ArrayList<WbInterface> downwbList, Map<String,Set<Integer>> downchannelsinWB, Map<String,WbInterface> downwbNameMap, Map<Integer,WbInterface> downwbIndexMap) 
	{
		ArrayList<WbInterface> lclWbList = downwbList;
		Map<String,Set<Integer>> lclchannelsinWB = downchannelsinWB;
		WbInterface wbInterface1 = null;
		Set<Integer> channelList = null;
		int wbListSize = lclWbList.size();
		for (int i = 0; i < wbListSize; i++) {
			channelList = new TreeSet<Integer>();
			wbInterface1 = lclWbList.get(i);
			channelList.addAll(wbInterface1.getChannelSet());
			lclchannelsinWB.put(wbInterface1.getIfDescription(), channelList);
			downwbNameMap.put(wbInterface1.getIfDescription(), wbInterface1);
			downwbIndexMap.put(wbInterface1.getIndex(), wbInterface1);
		}
	}

	/**
	 * When an upstream interface has more than one channel, each channel is widened to its whole
	 * logical group from upLogicalChannels. Example: channels {3,5} with "3" mapped to [3,4] give
	 * {3,4,5}. An interface with one channel keeps it as is.
	 */
	private void associateUpChannelsandWB (ArrayList<WbInterface> upwbList, Map<String,Set<Integer>> upchannelsinWB, Map<String,WbInterface> upwbNameMap, Map<Integer,WbInterface> upwbIndexMap) 
	{
		ArrayList<WbInterface> lclWbList = upwbList;
		Map<String,Set<Integer>> lclchannelsinWB = upchannelsinWB;
		WbInterface wbInterface1 = null;
		Set<Integer> channelList = null;
		List<Integer> channelsInWb = null;
		int wbListSize = lclWbList.size();
		for (int i = 0; i < wbListSize; i++) {
			channelsInWb = new ArrayList<Integer>(); 
			channelList = new TreeSet<Integer>();
			wbInterface1 = lclWbList.get(i);
			channelsInWb.addAll(wbInterface1.getChannelSet());
			if (channelsInWb.size() > 1) {
				for (int channelIndex = 0; channelIndex < channelsInWb.size(); channelIndex++) {
					if (upLogicalChannels.get(Integer.toString(channelsInWb.get(channelIndex))) != null) {
						channelList.addAll(upLogicalChannels.get(Integer.toString(channelsInWb.get(channelIndex))));
					}
					else channelList.add(channelsInWb.get(channelIndex));
				}
			}
			else {
				channelList.addAll(wbInterface1.getChannelSet());
			}

			lclchannelsinWB.put(wbInterface1.getIfDescription(), channelList);
			upwbNameMap.put(wbInterface1.getIfDescription(), wbInterface1);
			upwbIndexMap.put(wbInterface1.getIndex(), wbInterface1);
		}
	}

	/**
	 * getUpWBChannels
	 * 
	 * This method will return the upstream wide band groups as DeviceWideBandData
	 * objects, one row per set of groups sharing channels.
	 * 
	 * @param macLayerIndex								the mac layer index
	 * @param description									the wb description
	 * @param chanelIndexToChannelData 					channel data by channel index
	 * @return the wide band data, or null if no groups were found
	 */
	public DeviceWideBandData[][] getUpWBChannels(final int macLayerIndex, final String description, HashMap chanelIndexToChannelData) 
	{		
		//Find actual list of channels associated with an interface
		associateUpChannelsandWB(upwbList, upchannelsinWB, upwbNameMap, upwbIndexMap);

		//Find list of WBs that has same channels
		List<List<String>> overlappedWBBGs = getUpOverLappedChannels(upwbList, upchannelsinWB);
		List<String> overlappedBGs = new ArrayList<String>();
		int obgchannelSize = overlappedWBBGs.size();
		DeviceWideBandData[][] wbDatas = new DeviceWideBandData[obgchannelSize][upwbList.size()];
		WbInterface wbInterface = null;
		if (obgchannelSize < 1) {
			return (DeviceWideBandData[][])null;
		}

		for (int i = 0; i < obgchannelSize; i++) {
			overlappedBGs = overlappedWBBGs.get(i);
			for (int j = 0; j < overlappedBGs.size(); j++) {
				wbInterface = (WbInterface) (upwbNameMap.get(overlappedBGs.get(j)));
				DeviceWideBandData wbData = new DeviceWideBandData(wbInterface.getIndex(), macLayerIndex, wbInterface.getIfDescription(), 
						wbInterface.getIfdescnum(), 
						wbInterface.getChannelSetIndex(), 
						wbInterface.getBgType());

				wbData.setCir(wbInterface.getCir());
				wbData.setPir(wbInterface.getPir());
				wbDatas[i][j] = wbData;
			}
		}

		return wbDatas;
	}

	/**
	 * Returns an unnumbered wideband channel group consisting of all channels 
	 * associated with the MAC.
	 * 
	 * @param macLayerIndex
	 * @param description
	 * @param chanelIndexToChannelData
	 * @return
	 */
	public DeviceWideBandData getUnifiedWideBand_patch(final int macLayerIndex, final String description, HashMap chanelIndexToChannelData)
	{
		if (downwbList.isEmpty()) {
			return null;
		}
		DeviceWideBandData wbData = null;
		long pir = 0;
		long cir = 0;
		WbInterface wbInterface = null;
		HashSet calculatedChannels = new HashSet(); //Sets can't contain the same element twice.
		ArrayList lclWbList = downwbList;
		int lclWbListSize = lclWbList.size();
		for (int i = 0; i < lclWbListSize; i++) {
			wbInterface = (WbInterface) lclWbList.get(i);
			String[] channelList = wbInterface.getChannelList();
			int channelListLength = channelList.length;
			for (int j = 0; j < channelListLength; j++) {
				// HashSet.add returns false for a channel already counted, which gives the
				// de-duplication.
				if (calculatedChannels.add(channelList[j])) { //This will return false if a channel is already in a set, so only add it if it hasn't been calculated.
					ChannelData tmpChannelData = (ChannelData) chanelIndexToChannelData.get(channelList[j]);
					pir += tmpChannelData.getBw(); 
				}
			}
			cir += wbInterface.getCir();
		}
		wbData = new DeviceWideBandData(-1, macLayerIndex, description, 
				-1, 
				wbInterface.getChannelSetIndex(), 
				wbInterface.getBgType());
		wbData.setCir(cir);
		wbData.setPir(pir);
		return wbData;	
	}

	/**
	 * Returns the channels of the given wb groups. A group without an index
	 * falls back to the channels of all downstream groups.
	 * Direction 1 uses the downstream groups, 0 the upstream groups.
	 */
	public Object getPrimaryChannels(DeviceWideBandData[] deviceWb, HashMap channelIndexToChannelData, boolean onlyPrimary, short direction) {
		WbInterface wbInterface1 = null;
		int lcldeviceWbLength;
		ArrayList result = new ArrayList();
		Map<String,WbInterface> lclwbIndexMap = new  HashMap<String,WbInterface>();

		// Any direction other than 1 or 0 leaves an empty map, so every lookup returns null.
		if (direction == 1) {
			lclwbIndexMap = wbIdxToWb;
		}
		else if (direction == 0) {
			lclwbIndexMap = upwbIdxToWb;
		}
		lcldeviceWbLength = deviceWb.length;
		// One set shared by every getChannelList call in this loop, so it can track channels
		// across groups.
		HashSet duplication = new HashSet();
		for (int i = 0; i < lcldeviceWbLength; i++) {
			if (deviceWb[i] != null) {
				// A negative index marks the unified group from getUnifiedWideBand_patch, so the
				// whole downstream channel list is returned at once and the rest of the array is
				// ignored.
				if (deviceWb[i].getWbIndex() < 0) {
					return getPrimaryChannels(channelIndexToChannelData, onlyPrimary);
				}
				else {
					wbInterface1 = lclwbIndexMap.get(deviceWb[i].getDescription());
					wbInterface1.getChannelList(channelIndexToChannelData, result, duplication, onlyPrimary);
				}
			}
		}
		return (ChannelData[])result.toArray(new ChannelData[result.size()]);
	}
	/**
	 * This method will find the channels of all downstream wb groups of the mac layer.
	 * It will return the channel information as an array of ChannelData strucures.
	 * 
	 * @param channelIndexToChannelData
	 * @param onlyPrimary
	 * @return
	 */
	public Object getPrimaryChannels(HashMap channelIndexToChannelData, boolean onlyPrimary) 
	{
		WbInterface wbInterface1 = null;
		ArrayList lclWbList;
		int lclWbListSize;
		ArrayList result = new ArrayList();

		lclWbList = downwbList;
		lclWbListSize = lclWbList.size();
		// Shared across all downstream groups, in the same way as the overload above.
		HashSet duplication = new HashSet();
		for (int i = 0; i < lclWbListSize; i++) {
			wbInterface1 = (WbInterface) lclWbList.get(i);
			wbInterface1.getChannelList(channelIndexToChannelData, result, duplication, onlyPrimary);
		}
		return (ChannelData[])result.toArray(new ChannelData[result.size()]);
	}

	private List<Integer> upchannelsinwb = null;

	/**
	 * Tells whether the channel belongs to an upstream wb group. The channels
	 * are collected once, on the first call.
	 */
	public boolean isPartOfWB( int channel) {
		
		// Collected on the first call only. Upstream groups added afterwards are not seen until
		// the object is rebuilt.
		if (upchannelsinwb == null) {
			upchannelsinwb = new ArrayList<Integer>();
			for (int i = 0; i < upwbList.size(); i++) {
			  upchannelsinwb.addAll(upwbList.get(i).channelSet);
			}
		}
		
		// channel is autoboxed to Integer for the list lookup.
		return upchannelsinwb.contains(channel);
	}
	
	/**
	 * This method is used to add a new upstream device interface to the
	 * mac layer collection.
	 * 
	 * @param ifData		The upstream device interface data structure to be added.
	 */
	public void addUpStreamInterface(DeviceIfData ifData) {
		// Throws IllegalArgumentException on null before anything is stored.
		internalValidateDeviceInfo(ifData.getIfIndex(), ifData);
		upStreamCollection.put(Integer.toString(ifData.getIfIndex()), ifData);
		// Registers the logical channel group before the first channel id is taken, so
		// associateUpChannelsandWB can expand it later.
		if (ifData.getChannelSetIndex() != null) {
			addUpLogicalChannels(ifData.getChannelSetIndex());
		}

		String channelId=ifData.getChannelSetIndex();
		if(channelId!=null){
			try{
				// Only the first id of a multi-channel index is kept: "3;4" is stored as "3".
				if(channelId.contains(";")){
					channelId=channelId.split(";")[0];
				}	
				// Keyed by interface description in insertion order, so an equal description
				// replaces the earlier value but keeps its original position.
				upChannelIdsInMac.put(ifData.getIfDescription(), channelId);
			}catch(NumberFormatException nfe){
				logCat.error(" Unable to convert upchannelId from ifdata to integer : "+channelId);
			}
		}else{
			logCat.warn(" No up channelId found in ifdata");
		}
		
	}

	/**
	 * This method is used to add a new downstream device interface to the
	 * mac layer colletion.
	 * 
	 * @param ifData		The downstream device interface data structure to be added.
	 */
	public void addDownStramInterface(DeviceIfData ifData) {
		internalValidateDeviceInfo(ifData.getIfIndex(), ifData);
		downStreamCollection.put(Integer.toString(ifData.getIfIndex()), ifData);
		
		String channelId=ifData.getChannelSetIndex();
		if(channelId!=null){
			try{
				// A non-numeric channel set index is logged and skipped; the interface itself is
				// still stored.
				downChannelIdsInMac.add(Integer.parseInt(channelId));
			}catch(NumberFormatException nfe){
				logCat.error(" Unable to convert downchannelId from ifdata to integer : "+channelId);
			}
		}else{
			logCat.warn(" No down channelId found in ifdata");
		}
	}

	/**
	 * A set index such as "1;2;3" maps each of "1", "2" and "3" to [1,2,3] and to the text
	 * "1;2;3". Only an index with a ';' after the first character is split. A part that is not a
	 * number throws NumberFormatException out of this method.
	 */
	private void addUpLogicalChannels(String channelSetIndex) {
		if (channelSetIndex.indexOf(";") > 0) {
			String[] arr = channelSetIndex.split(";");
			List<Integer> channels = getChannelsAsInteger(arr);
			for (int i = 0; i < arr.length; i++) {
				upLogicalChannels.put (arr[i], channels);
				upChannelsMapping.put(arr[i], channelSetIndex);
			}
		}
	}

	public String getUpChannelMapping (String channelSet) {
		return upChannelsMapping.get(channelSet);
	}

	private List<Integer> getChannelsAsInteger(String[] arr) {
		List<Integer> channels = new ArrayList<Integer>();
		for (int i = 0; i < arr.length; i++) {
			channels.add(Integer.parseInt(arr[i]));
		}
		return channels;
	}

	/****************************************************************************
	 *  This section contains all of the accessor methods:
	 *****************************************************************************/

	/**
	 * getDescription
	 * 
	 * This method will return the mac layer description string.
	 * 
	 * @return Returns the macLayerDesc String.
	 */
	public final String getDescription()
	{
		return macLayerDesc;
	}


	/**
	 * getNumIfInterfaces
	 * 
	 * This method will return the number of interfaces associated with the mac layer.
	 * 
	 * @return Returns the number of interfaces.
	 */
	public final int getNumIfInterfaces()
	{
		// Both collections are keyed by ifIndex as text, so adding an interface with an index
		// already present replaces it and does not raise the count.
		return (upStreamCollection.size() + downStreamCollection.size());
	}


	/**
	 * toString
	 * 
	 * This method will return a string containing all the interfaces of the mac layer.
	 * 
	 * @return Returns the String representation of the object.
	 */
	public String toString()
	{
		String lclLineSeparator = lineSeparator;
		Iterator iter = null;
		StringBuffer strBuff = new StringBuffer();
		strBuff.append( "Mac Layer Interface: " + macLayerIfIdx + lclLineSeparator );
		strBuff.append( "Mac Layer Description: " + macLayerDesc + lclLineSeparator );

		iter = upStreamCollection.values().iterator();
		strBuff.append( "Upstream Interfaces:" + lclLineSeparator );
		while( iter.hasNext() ) {
			strBuff.append( '-' + ((DeviceIfData)iter.next()).toString() + lclLineSeparator );
		}
		iter = downStreamCollection.values().iterator();
		strBuff.append( "Downstream Interfaces" + lclLineSeparator );
		while( iter.hasNext() ) {
			strBuff.append( '-' + ((DeviceIfData)iter.next()).toString() + lclLineSeparator );
		}
		// Uses the field directly; it holds the same value as lclLineSeparator.
		strBuff.append( "  ---------------------" + lineSeparator );
		strBuff.append( lclLineSeparator );
		return strBuff.toString();
	}


	/**
	 * Returns an iterator of the upstream interfaces.
	 * 
	 * @return		The iterator.
	 */
	public Iterator getUpstreamIterator()
	{
		return upStreamCollection.values().iterator();
	}

	
	/**
	 * getUpstreamDeviceIfData
	 * 
	 * This method will return an array of all upstream DeviceIfData objects.
	 * 
	 * @return	An array of DeviceIfData objects
	 */
	public DeviceIfData[] getUpstreamDeviceIfData()
	{
		return ((DeviceIfData[])upStreamCollection.values().
												toArray(new DeviceIfData[upStreamCollection.size()]));
	}

	
	/**
	 * getDownstreamDeviceIfData
	 * 
	 * This method will return an array of all downstream DeviceIfData objects.
	 * 
	 * @return	An array of DeviceIfData objects
	 */
	public DeviceIfData[] getDownstreamDeviceIfData()
	{
		return ((DeviceIfData[])downStreamCollection.values().
												toArray(new DeviceIfData[downStreamCollection.size()]));
	}


	/**
	 * Returns an iterator of the downstream interfaces.
	 * 
	 * @return		The iterator.
	 */
	public Iterator getDownstreamIterator()
	{
		return downStreamCollection.values().iterator();
	}


	/**
	 * getIfIndex
	 * 
	 * This method will return the interface index.
	 * 
	 * @return The interface index.
	 */
	public final int getIfIndex()
	{
		return macLayerIfIdx;
	}


	/**
	 * Validates the DeviceIfData object trying to be added to the Device.
	 * 
	 * @param ifIndex			The index of the DeviceIfData object trying to be added.
	 * @param ifData 			The DeviceIfData object trying to be added.
	 */
	private void internalValidateDeviceInfo (int ifIndex, DeviceIfData ifData)
	{
		if (ifData == null) {
			throw new IllegalArgumentException ("DeviceIfData is null");
		}
	}

	/****************************************************************************
	 *  This section contains all of the class property variables:
	 *****************************************************************************/

	protected HashMap upStreamCollection = new HashMap();
	private HashMap downStreamCollection = new HashMap();

	protected final String lineSeparator = System.getProperty("line.separator");

	private int macLayerIfIdx = -1;
	private String macLayerDesc = null;

	ArrayList<WbInterface> downwbList = new ArrayList<WbInterface>();
	private Map<String, WbInterface> wbIdxToWb = new HashMap<String, WbInterface>();
	private Map<String, WbInterface> upwbIdxToWb = new HashMap<String, WbInterface>();

	Map<String, WbInterface> downwbNameMap = new HashMap<String, WbInterface>();
	Map<Integer,WbInterface> downwbIndexMap = new HashMap<Integer,WbInterface>();
	Map<String,Set<Integer>> downchannelsinWB = new HashMap<String,Set<Integer>>();
	Map<String, Long> secondarychannelsPir = new HashMap<String, Long>();
	Map<String, List<Integer>> upLogicalChannels = new HashMap<String, List<Integer>>();
	Map<String, String> upChannelsMapping = new HashMap<String, String>();

	ArrayList<WbInterface> upwbList = new ArrayList<WbInterface>();

	Map<String, WbInterface> upwbNameMap = new HashMap<String, WbInterface>();
	Map<Integer,WbInterface> upwbIndexMap = new HashMap<Integer,WbInterface>();
	Map<String,Set<Integer>> upchannelsinWB = new HashMap<String,Set<Integer>>();

	private static Logger logCat = Logger.getLogger(DeviceMacLayerData.class);

	private Set<Integer> downChannelIdsInMac = new TreeSet<Integer>();
	
	private LinkedHashMap<String, String> upChannelIdsInMac = new LinkedHashMap<String, String>();

	/**
	 * Returns the live set, so changes by the caller show in this object.
	 */
	public Set<Integer> getDownChannelIdsInMac() {
		return downChannelIdsInMac;
	}

	public void setDownChannelIdsInMac(Set<Integer> downChannelIdsInMac) {
		this.downChannelIdsInMac = downChannelIdsInMac;
	}

	/**
	 * Returns the live map, so changes by the caller show in this object.
	 */
	public LinkedHashMap<String, String> getUpChannelIdsInMac() {
		return upChannelIdsInMac;
	}

	public void setUpChannelIdsInMac(LinkedHashMap<String, String> upChannelIdsInMac) {
		this.upChannelIdsInMac = upChannelIdsInMac;
	}

	public void addSecondaryPir (String channel, long pir) 
	{
		secondarychannelsPir.put(channel, pir);	
	}

	/**
	 * Secondary channels are merged in a set, so a channel named by several groups counts once.
	 * Each one must have been given to addSecondaryPir first, or unboxing the missing value throws
	 * NullPointerException. Null slots in the array are skipped.
	 */
	public long getSecondaryPir (DeviceWideBandData[] tmpDeviceWBDatalist) 
	{
		Set<String> secChannels = new TreeSet<String>();
		for (int i = 0; i < tmpDeviceWBDatalist.length; i++) {
			if (tmpDeviceWBDatalist[i] != null) {
				secChannels.addAll(tmpDeviceWBDatalist[i].getSecChannels());
			}
		}
		Iterator<String> chIterator = secChannels.iterator(); 
		long pir = 0;
		while (chIterator.hasNext()){
			pir += secondarychannelsPir.get(chIterator.next());
		}
		return pir;
	}
	
}
