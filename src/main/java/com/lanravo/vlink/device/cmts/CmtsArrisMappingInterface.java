/*
 * Turns the vlink changes reported for one device into add and remove mapping tables and pushes
 * them, through the VLINK_MNGR MBean's callLegOperation, to two legs: RDR_DHCP_LEG, keyed by
 * 8-digit hex option values, and IPDR_LEG, keyed by "parentId_channelSet" strings.
 * updateMappingsVLinkChanged drives each update. It first reports removed giaddrs, then fills
 * eight maps from giaddr changes (handleGiaddChange) and per-MAC-layer vlink changes
 * (handleVLinkChange and its add and remove helpers). Every entry passes through
 * addVlinkToOptionObjectHashMap into an OptionObject. The maps are then filtered, logged and sent
 * with removals first, and the update ends with a sync-done notice, while two flags read once in
 * the constructor decide which legs receive data.
 */
package com.lanravo.vlink.device.cmts;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceMappingInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Keeps state that outlives a single update: the two leg-started flags, fixed after construction,
 * and addedIndex, which grows across calls. Every map built here is a raw HashMap from an
 * option-string key to an OptionObject.
 */
public class CmtsArrisMappingInterface extends DeviceMappingInterface
{
	

	

	
	/**
	 * The leg flags are read only in this constructor, so a leg that starts after this instance is
	 * built is never sent mapping data by it.
	 */
	public 	CmtsArrisMappingInterface(MBeanServer mbeanServer)
	{
		super(mbeanServer);
		checkLegStarted();

	}
	
	/**
	 * Reads the Boolean isStarted attribute of each leg MBean through the inherited mbeanServer. A
	 * failure aborts the rest of the try block. If the RDR_DHCP_LEG read throws, neither flag is
	 * set; if only the IPDR_LEG read throws, the first flag keeps what it read. A flag that is not
	 * set stays false, and nothing is sent to that leg.
	 */
	private void checkLegStarted()
	{
		try
		{
			is_rdr_dhcp_leg_started = ((Boolean) mbeanServer.getAttribute(MBeanNames.RDR_DHCP_LEG, "isStarted")).booleanValue();
			is_ipdr_leg_started = ((Boolean) mbeanServer.getAttribute(MBeanNames.IPDR_LEG, "isStarted")).booleanValue();
		}
		catch (InstanceNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (MBeanException e)
		{
			e.printStackTrace();
		}
		catch (ReflectionException e)
		{
			e.printStackTrace();
		}
		catch (AttributeNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
		
	/**
	 * vlinkChangedData holds only the delta (giaddrs and MAC layer objects flagged added, deleted
	 * or modified), while newRepositoryVLinkData is the state after the change. Both are read
	 * because removals for a deleted giaddr are collected from the repository's MAC objects and
	 * from the changed ones.
	 */
	@Override
	public void updateMappingsVLinkChanged(DeviceData device,
			String deviceIp, VLinkData vlinkChangedData,
			VLinkData newRepositoryVLinkData, boolean isLogAll, boolean isFullSync)
	{
		// Processing Remove Giaddr List
		VLinkData.Giadder[] removedGiaddr = vlinkChangedData.getAllRemovedGiaddr();
		// Removed giaddrs are turned from dotted strings into Long values with
		// IPUtilities.parseDottedIpToLong, because that is the form updateRemoveGiaddr is declared
		// to take.
		Long[] removedGiaddrAsLong=new Long[removedGiaddr.length];
		for (int i=0;i<removedGiaddr.length;i++)
		{
			removedGiaddrAsLong[i]=new Long(IPUtilities.parseDottedIpToLong(removedGiaddr[i].getValue()));
		}
		// Nothing is sent when no giaddr was removed, and this notice always goes out before any
		// mapping table of this update.
		if (removedGiaddrAsLong.length > 0)
		{
			sendRemoveGiaddList(removedGiaddrAsLong);
		}
		
		// The giaddr list comes from the delta; MAC objects are taken from both sides,
		// currentMacLayerObject for the state after the change and changedMacLayerObject for the
		// entries that changed.
		VLinkData.Giadder[] changedGiaddList 	= vlinkChangedData.getAllGiaddr(); 
		VLinkData.MacLayerObject[] currentMacLayerObject = newRepositoryVLinkData.getAllMacObjects();
		VLinkData.MacLayerObject[] changedMacLayerObject = vlinkChangedData.getAllMacObjects();

		
		// Preparing the message - hash map from option value to its channel mapping entries
		HashMap addedUpstreamHashMapValue = new HashMap();
		HashMap addedDownstreamHashMapValue = new HashMap();
		HashMap removedUpstreamHashMapValue = new HashMap();
		HashMap removedDownstreamHashMapValue = new HashMap();
		// The ipdr_ maps are keyed by "parentId_channelSet" strings instead of hex option values.
		// They are filled here and by the per-MAC loop below, while the four maps above get
		// entries only from handleGiaddChange.
		HashMap ipdr_addedUpstreamHashMapValue = new HashMap();
		HashMap ipdr_addedDownstreamHashMapValue = new HashMap();
		HashMap ipdr_removedUpstreamHashMapValue = new HashMap();
		HashMap ipdr_removedDownstreamHashMapValue = new HashMap();

		
		// Going over all the giaddrs which had changed
		String giaddValue = null;
        int giaddCount 	  = 0;
		for (giaddCount = 0; giaddCount < changedGiaddList.length; ++giaddCount )
		{
			// A giaddr flagged neither added nor deleted contributes nothing in this loop; its MAC
			// objects are handled only by the per-MAC loop below.
			giaddValue = changedGiaddList[giaddCount].getValue();
//			If giaddr was added or deleted, we need to go over all the mac layer objects in repository
			if (changedGiaddList[giaddCount].isAdded())
			{
				// Adding a giaddr, go over all the mac layer objects, and construct the mapping that should be added
				handleGiaddChange(giaddValue, currentMacLayerObject, addedUpstreamHashMapValue, addedDownstreamHashMapValue, ipdr_addedUpstreamHashMapValue, ipdr_addedDownstreamHashMapValue, false);
			}
			else if (changedGiaddList[giaddCount].isDeleted())
			{
				// Deleting a giaddr, need to remove all the mapping attached to this giaddr
				// note: it is assume that giaddr only change on adding or removing
				handleGiaddChange(giaddValue, currentMacLayerObject, removedUpstreamHashMapValue, removedDownstreamHashMapValue, ipdr_removedUpstreamHashMapValue, ipdr_removedDownstreamHashMapValue, false);
				// This second pass over the changed MAC objects sets checkDeletedOnly. For those
				// objects, downstream pairings are collected only where the upstream or downstream
				// vlink is deleted or marked to be deleted, while upstream entries are still
				// collected for every upstream vlink with a legacy channel.
				handleGiaddChange(giaddValue, changedMacLayerObject, removedUpstreamHashMapValue, removedDownstreamHashMapValue, ipdr_removedUpstreamHashMapValue, ipdr_removedDownstreamHashMapValue, true);
			}
		}
		
		
		// In first loop we went over all the giaddr's that had their life changed,
		// Now, we go on, and handle changes under existing giaddr (not delete or add)
		VLinkData.DeviceVLinks[] changedUpVlinks   = null;
		VLinkData.DeviceVLinks[] changedDownVlinks = null;
		VLinkData.Giadder[] currentGiaddList 	   = newRepositoryVLinkData.getAllGiaddr();
		VLinkData.MacLayerObject tempMacLayerObj = null;
		int macLayerCount = 0;
		
		final int lclSnmpIfMask  = SNMP_INTERFACE_MASK;
		
         for (macLayerCount = 0; macLayerCount < changedMacLayerObject.length; ++macLayerCount)
		{
			// Only the low 16 bits of the index form the parent ID, e.g. an index of 0x00120105
			// gives parentID 0x0105 (261).
			int parentID    = changedMacLayerObject[macLayerCount].getIndex() 		 & lclSnmpIfMask; // get only the lower 16 bit
			// prevParentId is used only when a vlink reports its MAC layer modified, so that
			// removals can be keyed by the parent it had before the move.
			int prevParentId= changedMacLayerObject[macLayerCount].getPrevIfIndex() & lclSnmpIfMask;
			changedUpVlinks 	= changedMacLayerObject[macLayerCount].getUpStreamVlink();
			changedDownVlinks 	= changedMacLayerObject[macLayerCount].getDownStreamVlink();
		
            tempMacLayerObj = newRepositoryVLinkData.getMacLayer(new Integer(parentID));			
	
			if (tempMacLayerObj == null)
			{
				// If repository doesn't have this mac layer, use an empty one
				tempMacLayerObj = new VLinkData.MacLayerObject(parentID);
			}

			// The handle changes will take the changed data and the current DB data, and construct a set
			// of rules for mapping add/remove.
			handleVLinkChange(
					parentID,
					prevParentId,
					currentGiaddList,
					changedUpVlinks,
					changedDownVlinks,
					tempMacLayerObj.getDownStreamVlink(),
					addedUpstreamHashMapValue,
					removedUpstreamHashMapValue,
					addedDownstreamHashMapValue,
					removedDownstreamHashMapValue,
					ipdr_addedUpstreamHashMapValue,
					ipdr_removedUpstreamHashMapValue,
					ipdr_addedDownstreamHashMapValue,
					ipdr_removedDownstreamHashMapValue,
					deviceIp);
		}
		
		// Remove duplicates between add map and remove map for specific channel
		checkForMappingDuplications(addedUpstreamHashMapValue, 							removedUpstreamHashMapValue);
		checkForMappingDuplications(addedDownstreamHashMapValue, 						removedDownstreamHashMapValue);
		checkForMappingDuplications(ipdr_addedUpstreamHashMapValue, 					ipdr_removedUpstreamHashMapValue);
		checkForMappingDuplications(ipdr_addedDownstreamHashMapValue, 					ipdr_removedDownstreamHashMapValue);

		// With debug on, the full contents are written at info level through each HashMap's
		// toString, which prints every OptionObject's giaddr/option pairs. Otherwise isLogAll
		// gives only entry counts, and only for the four IPDR maps.
		if (logCat.isDebugEnabled())
    	{
            logCat.info("Added up vlink " + addedUpstreamHashMapValue.toString());
            logCat.info("Added down vlink " + addedDownstreamHashMapValue.toString());
            logCat.info("Remove up vlink " + removedUpstreamHashMapValue.toString());
            logCat.info("Remove down vlink " + removedDownstreamHashMapValue.toString());       
            logCat.info("Added IPDR up vlink " + ipdr_addedUpstreamHashMapValue.toString());
            logCat.info("Added IPDR down vlink " + ipdr_addedDownstreamHashMapValue.toString());
            logCat.info("Remove IPDR up vlink " + ipdr_removedUpstreamHashMapValue.toString());
            logCat.info("Remove IPDR down vlink " + ipdr_removedDownstreamHashMapValue.toString());       
    	}
		else if (isLogAll)
		{
			StringBuffer strBuff = new StringBuffer();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;

			// Each count is the number of distinct keys, not of pairs; e.g. one key holding three
			// giaddr/option pairs counts as 1.
			strBuff.append(ipdr_addedUpstreamHashMapValue.size() +      " up vlinks were being Added (Arris IPDR)." +            lineSeparator);
			strBuff.append(ipdr_addedDownstreamHashMapValue.size() +    " down vlinks were being Added (Arris IPDR)." +          lineSeparator);
			strBuff.append(ipdr_removedUpstreamHashMapValue.size() +    " up vlinks were being Removed (Arris IPDR)." +          lineSeparator);
			strBuff.append(ipdr_removedDownstreamHashMapValue.size() +  " down vlinks were being Removed (Arris IPDR).");
			
			logCat.info(strBuff.toString());

		}
		
		// For each leg, removals go out before additions, so when a key sits in both the removed
		// and the added map of one direction the add call comes last. A leg whose flag is false
		// receives nothing, though its maps were still built.
		if (is_rdr_dhcp_leg_started)
		{
			sendDataToLeg("upVlinkId", REMOVE_MAPPING_METHOD, removedUpstreamHashMapValue);
			sendDataToLeg("downVlinkId", REMOVE_MAPPING_METHOD, removedDownstreamHashMapValue);
			sendDataToLeg("upVlinkId", ADD_MAPPING_METHOD, addedUpstreamHashMapValue);
			sendDataToLeg("downVlinkId", ADD_MAPPING_METHOD, addedDownstreamHashMapValue);
		}
		if(is_ipdr_leg_started)
		{						
			sendDataToLeg("upVlinkId", REMOVE_IPDR_MAPPING_METHOD, ipdr_removedUpstreamHashMapValue);
			sendDataToLeg("downVlinkId", REMOVE_IPDR_MAPPING_METHOD, ipdr_removedDownstreamHashMapValue);
			sendDataToLeg("upVlinkId", ADD_IPDR_MAPPING_METHOD, ipdr_addedUpstreamHashMapValue);
			sendDataToLeg("downVlinkId", ADD_IPDR_MAPPING_METHOD, ipdr_addedDownstreamHashMapValue);        
		}
        // Only the four RDR_DHCP_LEG maps are cleared here; the ipdr_ maps are locals that are
        // dropped when the method returns.
        clear(addedUpstreamHashMapValue);
        clear(removedDownstreamHashMapValue);
        clear(removedUpstreamHashMapValue);
        clear(addedDownstreamHashMapValue);
		// The completion notice lists the giaddrs of the repository after the change and reports
		// success as true.
		sendUpdateCompletedMessage(device.getName(),newRepositoryVLinkData.getAllGiaddr(), isFullSync,true);
	}
	
	@Override
	public void updateQueryOperationFailed(DeviceData currentDevice)
	{		
		// A failed query is reported with no giaddr array, which sendUpdateCompletedMessage turns
		// into an empty set, and with isFullSync and success both false.
		sendUpdateCompletedMessage(currentDevice.getName(),null, false,false);
	}
	
	/**
	 * Drops from removedMap each key whose value in addedMap equals the removed value, so the leg
	 * is not asked to remove that key. OptionObject does not override equals, so the test is
	 * reference identity: a key is dropped only when both maps hold the same instance, and two
	 * objects with identical pairs are both kept. Keys found only in removedMap are untouched.
	 */
	private void checkForMappingDuplications(HashMap	addedMap,	HashMap	removedMap)
	{
	  	 	Iterator iter = addedMap.keySet().iterator();
	        String key;
	        Object removedVal;
	        Object addedVal;
	  	  	int numOfDuplication=0;

	        while (iter.hasNext())
	        {
	        	// All keys are Strings, so toString returns the key itself and the lookup in
	        	// removedMap matches the same text.
	        	key = iter.next().toString();
	        	removedVal = removedMap.get(key);
	        	// if the removed map doesn't have any value for this key, no problem
	        	if(null == removedVal){
	        		continue;
	        	}
	        	// if they have the same value, then remove this key out of my removed map
	        	addedVal = addedMap.get(key);
	    		if(addedVal.equals(removedVal)){
	    			removedMap.remove(key);
					numOfDuplication++;
	    		}
			
	        }
			// The count is only written at debug level and does not affect what is sent.
			logCat.debug(numOfDuplication+" are suplicated between add and remove containers");

	}

	
	/**
	 * Casts every value to OptionObject, so the map must hold nothing else. OptionObject.clear
	 * resets only the duplicate checker, and the map's own clear then drops the objects.
	 */
	private void clear(HashMap mapToClear)
	{
		Iterator iter = mapToClear.values().iterator();
        while(iter.hasNext())
        {
        	((OptionObject)iter.next()).clear();
        }
        mapToClear.clear();
	}



	// isCompletedSuccessfully is false when the query on the device failed
	public void sendUpdateCompletedMessage(String deviceName, VLinkData.Giadder[] giaddArray , boolean isFullSync, boolean isCompletedSuccessfully)
	{
		// A null array gives an empty set because the loop guard tests giaddArray before indexing.
		// Repeated giaddrs collapse to one Long in the HashSet.
		HashSet giaddAsLong = new HashSet();
		for (int i = 0; giaddArray!=null && i < giaddArray.length; i++)
		{
			giaddAsLong.add(new Long(IPUtilities.parseDottedIpToLong(giaddArray[i].getValue())));
		}
		try
		{
			DeviceGiaddInfo deviceGiaddrInfo = null;

			deviceGiaddrInfo = new DeviceGiaddInfo(deviceName, giaddAsLong);
			
			// params follows callLegOperation's three-part form: the leg operation name, its
			// argument array and its signature. The booleans are passed boxed but declared with
			// Boolean.TYPE's name, "boolean", so the leg operation is matched with primitive
			// parameters.
			Object[] params = {"deviceSyncIsDone",
						   new Object[]{deviceGiaddrInfo,
										isFullSync ? Boolean.TRUE:Boolean.FALSE,
										isCompletedSuccessfully ? Boolean.TRUE:Boolean.FALSE},
						   new String[]{DeviceGiaddInfo.class.getName(), Boolean.TYPE.getName(), Boolean.TYPE.getName()}
					};
			if (logCat.isDebugEnabled())
 	    	{
 	    		logCat.debug("Calling deviceSyncIsDone on all registered LEGs.");
 	    	}			
			// Any exception, checked or runtime, is caught and logged, so a failed notice never
			// reaches the caller.
			mbeanServer.invoke(MBeanNames.VLINK_MNGR, "callLegOperation", params, new String[]{ String.class.getName(), "java.lang.Object[]", "java.lang.String[]"});
		}
		catch(Exception e)
		{
			logCat.error("Failed to sendRemoveGiaddList to LEG. " + e, e);
		}
	}

	
	/**
	 * The Long[] is wrapped in an Object[] so it reaches updateRemoveGiaddr as one argument, whose
	 * declared type is the JVM name of Long[], "[Ljava.lang.Long;".
	 */
	private void sendRemoveGiaddList(Long[] removeGiaddr)
	{
		try
		{
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Calling updateRemoveGiaddr on all registered LEGs.");
			}			
			mbeanServer.invoke(MBeanNames.VLINK_MNGR, "callLegOperation", new Object[]{"updateRemoveGiaddr", new Object[]{removeGiaddr}, new String[]{Long[].class.getName()}}, new String[]{ String.class.getName(), "java.lang.Object[]", "java.lang.String[]"});
		}
		catch(Exception e)
		{
			logCat.error("Failed to sendRemoveGiaddList to LEG. " + e, e);
		}
    }
    
	
	/**
	 * Turns one map into three parallel arrays and forwards them with the given operation name.
	 * policy is passed through unchanged as the first argument. An empty map produces no call,
	 * because buildData then returns false. Only the three JMX exceptions are caught; a runtime
	 * exception from invoke reaches updateMappingsVLinkChanged and skips the sends that follow
	 * there.
	 */
	private void sendDataToLeg(String policy, String operation, HashMap hashMapValue)
	{
		if (logCat.isDebugEnabled())
		{
			logCat.debug(operation + " info: "+ getHashMapData(hashMapValue));
		}
		// The arrays are sized to the key count so buildData can fill one slot per OptionObject;
		// e.g. a map with 3 keys gives 3 vlink ids, 3 giaddr arrays and 3 option arrays.
		int dataLength = hashMapValue.size();
		int [] vlinkValue = new int[dataLength];
		Object[]  ipAddrObject = 		new Object[dataLength];
		Object[]  optionObject = 		new Object[dataLength];
		if(buildData(hashMapValue, vlinkValue, ipAddrObject, optionObject))
		{
			try
			{
				Object[] params = {policy,
								   ipAddrObject,
								   optionObject,
								   vlinkValue
						};
				if (logCat.isDebugEnabled())
		    	{
		    		logCat.debug("Calling " + operation + " on all registered LEGs.");
		    	}
				// The inner params must match MAPPING_SIGNATURE element for element: String,
				// Object[], Object[] and int[].
				Object[] newParams = new Object[3];
				newParams[0] = operation;
				newParams[1] = params;
				newParams[2] = MAPPING_SIGNATURE;

				mbeanServer.invoke(MBeanNames.VLINK_MNGR,  "callLegOperation", newParams, new String[]{String.class.getName(), "java.lang.Object[]", "java.lang.String[]"});
			}
			catch (InstanceNotFoundException e)
		    {
				logCat.error("Failed to send data to LEG. " + e, e);		
		    }
		    catch (MBeanException e)
		    {
		    	logCat.error("Failed to send data to LEG. " + e, e);		
		    } 
			catch (ReflectionException e)
			{
				logCat.error("Failed to send data to LEG. " + e, e);		
			}
		}
	}
	
	
	/**
	 * Fills the caller's arrays in key-set iteration order, so slot i of all three arrays comes
	 * from the same OptionObject. Inside each slot, the giaddr and option arrays are parallel pair
	 * by pair. The _tmp variables refer to the same arrays, so the caller sees every write.
	 * Returns true only when the map has at least one key.
	 */
	private boolean buildData(HashMap hashMapValue, int [] vlinkValue, Object[] ipAddrObject, Object[] optionObject)
	{
		boolean dataChanged = false;
		Iterator iter = hashMapValue.keySet().iterator();
		Object key = null;
		OptionObject optionVal = null;
		int position = 0;
		if (iter.hasNext())
			dataChanged = true;
		int[] vlinkValue_tmp = vlinkValue;
		Object[] ipAddrObject_tmp= ipAddrObject;
		Object[] optionObject_tmp= optionObject;
		while(iter.hasNext())
		{
			key = iter.next();
			optionVal = (OptionObject)hashMapValue.get(key);
			ipAddrObject_tmp[position] = optionVal.getGiaddrArray();
			optionObject_tmp[position] = optionVal.getOptionArray();
			vlinkValue_tmp[position] = optionVal.getVlinkId();
			position++;
		}
		return dataChanged;
	}
	
	/**
	 * The cast of each key to String holds because addVlinkToOptionObjectHashMap stores only
	 * String keys. Each entry prints its key followed by the OptionObject's own multi-line text.
	 */
	private String getHashMapData(HashMap map)
	{
		Iterator iter = map.keySet().iterator();
		String vlinkID = null;
		StringBuffer strBuf = new StringBuffer();
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;

		strBuf.append("Virtual Link:" + lineSeparator);
		while(iter.hasNext())
		{
			vlinkID = (String) iter.next();
			strBuf.append(vlinkID + lineSeparator + map.get(vlinkID).toString());
							   
		}
		return strBuf.toString();
	}

	
	/**
	 * Builds, for one giaddr, the entries of every upstream/downstream pairing under each MAC
	 * object given. Each upstream vlink with a legacy channel gives one upstream entry, and nested
	 * inside it every downstream legacy and wideband channel of the same MAC object is paired with
	 * that vlink. An object with 2 upstream and 3 downstream vlinks thus gives up to 6 pairings.
	 * Add and delete share this code; the caller chooses which maps receive the entries.
	 */
	private void handleGiaddChange(	String           giaddValue, 
										VLinkData.MacLayerObject[] macLayerObject,
										HashMap          upstreamHashMapValue,
										HashMap          downstreamHashMapValue,
										HashMap          ipdr_upstreamHashMapValue,
										HashMap          ipdr_downstreamHashMapValue,
										boolean			 checkDeletedOnly)
	{
		VLinkData.DeviceVLinks[] upVlinkList 	= null;
		VLinkData.DeviceVLinks[] downVlinkList 	= null;
		Integer upstreamLegacyChannelID  = null;
		Integer downstreamLegacyChannelID= null;
		Integer downstreamWbChannelID= null;
		String upstreamLegacyChannelName   = null;
		String downstreamLegacyChannelName = null;
		String wbChannelName = null;
		
		String upStreamIdStr = null;
		String optionValueInHexMask1 = null;
		String optionValueInHexMask2 = null;
		String optionValueForUSIPDR = null;
		String optionValueForDSIPDR = null;
		String optionValueForWBIPDR = null;
		String optionValueInHexMask1ForWb=null;
		String optionValueInHexMask2ForWb=null;
		
		boolean isUpDeleted = false;
		boolean isDownDeleted = false;
		
		int lclUpIdChannelMask = UP_CHANNEL_ID_MASK;
		int lclSnmpIfMask = SNMP_INTERFACE_MASK;
		int lclDeviceTypeMask = DEVICE_TYPE_MASK;
        String wbStrSuffix = CmtsArrisMappingInterface.WB_STR_SUFFIX;
		short lclUpstreamChannelIdOffset = UPSTREAM_CHANNEL_ID_OFFSET;		
		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();
		Iterator<String> wbKeysIterator=null; 


		
		for (int macLayerCount = 0; macLayerCount < macLayerObject.length; ++macLayerCount)
		{
			int parentId = macLayerObject[macLayerCount].getIndex() & lclSnmpIfMask; // get only the lower 16 bit
			upVlinkList   = macLayerObject[macLayerCount].getUpStreamVlink();
			downVlinkList = macLayerObject[macLayerCount].getDownStreamVlink();
			
			int upVlinkListSize = upVlinkList.length;
			int upVlinkCounter;
			for (upVlinkCounter = 0; upVlinkCounter < upVlinkListSize; ++upVlinkCounter)
			{
				// The upstream vlink's ifIndex supplies the upstream part of the option value;
				// upStreamIdStr is only a string copy of it.
				int upstreamId = upVlinkList[upVlinkCounter].getIfIndex() ;
				{
					upStreamIdStr = Integer.valueOf(upstreamId).toString();
				}
				
				DeviceChannel[] upPrimaryDeviceChannel = upVlinkList[upVlinkCounter].getLegacyChannels();
				// A vlink without a legacy channel is skipped entirely, including its downstream
				// pairings. Only the first legacy channel supplies the upstream channel ID and the
				// IPDR key.
				if (upPrimaryDeviceChannel.length == 0)
				{
					continue;
				}
				upstreamLegacyChannelID   = Integer.valueOf(upPrimaryDeviceChannel[0].getChannelIndex());
				upstreamLegacyChannelName = upPrimaryDeviceChannel[0].getName() ;
				
				// Option value: (upstreamId + 1) in bits 16-23, parentId in the lower 16 bits;
				// the second form also sets the device type bit.
				isUpDeleted = (upVlinkList[upVlinkCounter].isDeleted()||upVlinkList[upVlinkCounter].isMarkToBeDeleted());
				// & binds tighter than |, so the shifted id is masked to bits 16-23 before
				// parentId is merged. E.g. upstreamId 2 and parentId 0x0105: (3 << 16) &
				// 0x00FF0000 = 0x00030000, OR 0x0105 gives 0x00030105, "00030105". With upstreamId
				// 255 the 256 shifts out of the mask, leaving only 0x0105.
				int optionValue = ((upstreamId + 1) << lclUpstreamChannelIdOffset) & lclUpIdChannelMask | parentId;	
				optionValueInHexMask1 = translateOptionValueToString(optionValue);
				optionValueInHexMask1ForWb=optionValueInHexMask1+wbStrSuffix;
				// The IPDR key uses the vlink's own parent ID rather than the masked MAC index,
				// plus the first legacy channel's channel set; e.g. parent 7 and set "3" give
				// "7_3".
				optionValueForUSIPDR = upVlinkList[upVlinkCounter].getParentId()+"_"+upPrimaryDeviceChannel[0].getChannelSetIndex();

				// Setting bit 31 makes the int negative, and Integer.toHexString still gives 8
				// digits, e.g. 0x80030105 becomes "80030105".
				optionValue |= lclDeviceTypeMask;
				optionValueInHexMask2 = translateOptionValueToString(optionValue);
				optionValueInHexMask2ForWb=optionValueInHexMask2+wbStrSuffix;

								
				// The upstream legacy channel index becomes the entry's vlink id only if the key
				// is new in that map; an existing entry keeps its id.
				addVlinkToOptionObjectHashMap(upstreamHashMapValue,      		  upstreamLegacyChannelID,   optionValueInHexMask1,optionValueInHexMask2, giaddValue);				
			    addVlinkToOptionObjectHashMap(ipdr_upstreamHashMapValue,      	  upstreamLegacyChannelID,   optionValueForUSIPDR, optionValueForUSIPDR, giaddValue);
				
				// ... and all the downstream mapping legacy channels for this modem
				int doneVlinkListSize = downVlinkList.length;
				int downVlinkcounter;
				for (downVlinkcounter = 0; downVlinkcounter < doneVlinkListSize; ++downVlinkcounter)
				{
					isDownDeleted = (downVlinkList[downVlinkcounter].isDeleted()||downVlinkList[downVlinkcounter].isMarkToBeDeleted());
					// With checkDeletedOnly, a pairing is kept only if the upstream or this
					// downstream vlink is deleted or marked to be deleted. The upstream entry
					// above was already added either way.
					if (checkDeletedOnly && !isUpDeleted && !isDownDeleted)
						continue;
					DeviceChannel[] downPrimaryDeviceChannel = downVlinkList[downVlinkcounter].getLegacyChannels();
					if (downPrimaryDeviceChannel.length == 0)
					{
						continue;
					}
					
					for (int i= 0; i< downPrimaryDeviceChannel.length; i++)
					{
						downstreamLegacyChannelID   = Integer.valueOf(downPrimaryDeviceChannel[i].getChannelIndex());
						downstreamLegacyChannelName = downPrimaryDeviceChannel[i].getName();
						optionValueForDSIPDR = downVlinkList[downVlinkcounter].getParentId()+"_"+downPrimaryDeviceChannel[i].getChannelSetIndex();
						addVlinkToOptionObjectHashMap(downstreamHashMapValue,      downstreamLegacyChannelID,   optionValueInHexMask1,optionValueInHexMask2, giaddValue);
						// In the IPDR map each channel gets its own key from the downstream
						// vlink's parent ID and that channel's set, so channels with distinct sets
						// give distinct entries.
						addVlinkToOptionObjectHashMap(ipdr_downstreamHashMapValue, downstreamLegacyChannelID,   optionValueForDSIPDR, optionValueForDSIPDR, giaddValue);                               
					}
					
					// Wideband channels add the "_WB"-suffixed hex strings to both the upstream
					// map, under the upstream legacy channel, and the downstream map, under the
					// wideband channel index. This keeps them keyed apart from the plain legacy
					// entries.
					if(null!= downVlinkList[downVlinkcounter].getWideBandChannel())
					{						
						wbChannels=downVlinkList[downVlinkcounter].getWideBandChannel();
						if (wbChannels==null)
						{
							continue;
						}

						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext())
						{
							DeviceChannel tmpDeviceChannel=wbChannels.get(wbKeysIterator.next());
							{
								downstreamWbChannelID=Integer.valueOf(tmpDeviceChannel.getChannelIndex());
								wbChannelName=tmpDeviceChannel.getName();
							}
							
							optionValueForWBIPDR = downVlinkList[downVlinkcounter].getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
							addVlinkToOptionObjectHashMap(upstreamHashMapValue,		   upstreamLegacyChannelID, optionValueInHexMask1ForWb, optionValueInHexMask2ForWb, giaddValue);
							addVlinkToOptionObjectHashMap(downstreamHashMapValue,	   downstreamWbChannelID,   optionValueInHexMask1ForWb, optionValueInHexMask2ForWb, giaddValue); 
							addVlinkToOptionObjectHashMap(ipdr_upstreamHashMapValue,   upstreamLegacyChannelID, optionValueForUSIPDR,		optionValueForUSIPDR,	     giaddValue);
							addVlinkToOptionObjectHashMap(ipdr_downstreamHashMapValue, downstreamWbChannelID,   optionValueForWBIPDR,		optionValueForWBIPDR,	     giaddValue);
							
						}
					}
				}
			}
		}
	}	
		
	/**
	 * Sorts each changed vlink of one MAC object by its flags and routes it to the single-vlink
	 * add or remove helper, direction A first, then direction B. Entries are attributed to
	 * deviceIp rather than to a giaddr, and only the ipdr_ maps are written. A modification
	 * becomes a removal of the old keys plus an addition of the new ones. Vlinks marked to be
	 * deleted but not deleted are passed over silently, and any other unflagged vlink is logged as
	 * an error.
	 */
	private void handleVLinkChange(	int                       parentID,
										        int                       prevParentId,
	                                   VLinkData.Giadder[]              currentGiaddList,
	                                   VLinkData.DeviceVLinks[]  changedDirectionA_vlinks,
	                                   VLinkData.DeviceVLinks[]  changedDirectionB_vlinks,
	                                   VLinkData.DeviceVLinks[]  repositoryDirectionB_vlinks,
                                      HashMap                   addedDirectionA_HashMapValue,
                                      HashMap                   removedDirectionA_HashMapValue,
                                      HashMap                   addedDirectionB_HashMapValue,
                                      HashMap                   removedDirectionB_HashMapValue,
                                      HashMap                   ipdr_addedDirectionA_HashMapValue,
                                      HashMap                   ipdr_removedDirectionA_HashMapValue,
                                      HashMap                   ipdr_addedDirectionB_HashMapValue,
                                      HashMap                   ipdr_removedDirectionB_HashMapValue,
                                      String							 deviceIp)
	{
        boolean isDebugEnabled = logCat.isDebugEnabled();
        int tempChannelId  = 0;
        int tempIfId	   = 0;
        Integer directionAChannelID   = null;
		String upstreamChanelSetName = null;
		String optionValueInHexMask1 = null;
		String optionValueInHexMask2 = null;
		String optionValueForUSIPDR = null;
		String optionValueInHexMask1ForWb=null;
		String optionValueInHexMask2ForWb=null;
        String wbStrSuffix = CmtsArrisMappingInterface.WB_STR_SUFFIX;

		
		String previousOptionValueInHexMask1 = null;
		String previousOptionValueInHexMask2 = null;
		String previousoptionValueForUSIPDR = null;
		String giaddValue=null;
			
		int lclUpIdChannelMask = UP_CHANNEL_ID_MASK;
		int lclDeviceTypeMask = DEVICE_TYPE_MASK;
		short lclUpstreamChannelIdOffset = UPSTREAM_CHANNEL_ID_OFFSET;		
		int vlinkA_cout = 0;
		for (vlinkA_cout = 0; vlinkA_cout < changedDirectionA_vlinks.length; ++vlinkA_cout)
		{
			 
            tempChannelId  = changedDirectionA_vlinks[vlinkA_cout].getVlinkIndex();
			directionAChannelID   = Integer.valueOf(tempChannelId);
            tempIfId	   = changedDirectionA_vlinks[vlinkA_cout].getIfIndex();
		    DeviceChannel[] upstreamLegacyChannels = changedDirectionA_vlinks[vlinkA_cout].getLegacyChannels();
		    if (upstreamLegacyChannels.length > 0)
		    {
		    	upstreamChanelSetName = upstreamLegacyChannels[0].getChannelSetIndex();
		    }
			giaddValue = deviceIp;
			
			tempChannelId  = changedDirectionA_vlinks[vlinkA_cout].getVlinkIndex();
			tempIfId	   = changedDirectionA_vlinks[vlinkA_cout].getIfIndex();
			// Adds here pass direction 0, so the addedIndex records they create are kept apart
			// from those of direction B, which passes 1.
			if(changedDirectionA_vlinks[vlinkA_cout].isAdded())
					{                     											
						handleAddingVlink(changedDirectionA_vlinks[vlinkA_cout],
							              ipdr_addedDirectionA_HashMapValue,
							              giaddValue,(short) 0);
					}
					else if (changedDirectionA_vlinks[vlinkA_cout].isDeleted())
                    {
						// With parentIdChanged false, handleRemovingVlink never reads the -1; the
						// removal keys use the vlink's own parent ID.
						handleRemovingVlink(changedDirectionA_vlinks[vlinkA_cout],
				         ipdr_removedDirectionA_HashMapValue,
						 giaddValue,
						 Integer.valueOf(-1),
						 false);
					}
					else if (changedDirectionA_vlinks[vlinkA_cout].isModified())
                    {
                      // A vlink that moved to another MAC layer has its old keys built with
                      // prevParentId, so the removal targets mappings stored under the former
                      // parent. E.g. prevParentId 5, new parent 9 and channel set "3" remove "5_3"
                      // and add "9_3".
                      if (changedDirectionA_vlinks[vlinkA_cout].isMacLayerModified())
                      {
                      handleRemovingVlink(changedDirectionA_vlinks[vlinkA_cout],
							              ipdr_removedDirectionA_HashMapValue,
							              giaddValue,
							              Integer.valueOf(prevParentId),
							              true);
				      
                      handleAddingVlink(changedDirectionA_vlinks[vlinkA_cout],
							              ipdr_addedDirectionA_HashMapValue,
							              giaddValue,(short) 0);                         
                      }
                      else
                       if (changedDirectionA_vlinks[vlinkA_cout].isChannelSetModified())
                       {
						  // A changed channel set is handled as remove-then-add with the current
						  // parent. handleRemovingVlink reads each channel's previous set itself,
						  // so the old keys go to the removed map and the new ones to the added
						  // map.
						  handleRemovingVlink(changedDirectionA_vlinks[vlinkA_cout],
				         						  ipdr_removedDirectionA_HashMapValue,
						 						  giaddValue,
						 						  Integer.valueOf(-1),
						 						  false);   
                          
						  handleAddingVlink(changedDirectionA_vlinks[vlinkA_cout],
						                      ipdr_addedDirectionA_HashMapValue,
						                      giaddValue,(short) 0);                                                                
                       }
                       else //Modified for other reasons like status
                       {
					     // A change to other fields still re-sends the vlink's mappings. The same
					     // current keys go into both the removed and the added IPDR map, and since
					     // removals are sent first, the leg ends with an add for each.
					     handleRemovingVlink(changedDirectionA_vlinks[vlinkA_cout],
				         ipdr_removedDirectionA_HashMapValue,
						 giaddValue,
						 Integer.valueOf(-1),
						 false);
                         
                         handleAddingVlink(changedDirectionA_vlinks[vlinkA_cout],
					                      ipdr_addedDirectionA_HashMapValue,
					                      giaddValue,(short) 1);
                             if(isDebugEnabled)
								logCat.debug(changedDirectionA_vlinks[vlinkA_cout].getName() +
                                               " was modified, transparent to the mappings");                         
                       }                    	                    	
					}
                    else if (!changedDirectionA_vlinks[vlinkA_cout].isMarkToBeDeleted())
                    {
                        // Only vlinks with none of the added, deleted, modified or
                        // marked-to-be-deleted flags reach this log line.
                        logCat.error("Changed mac layer data includes vlink " +
                                     "which was not added or delete " +
                                     changedDirectionA_vlinks[vlinkA_cout].toString());
                    }
         } 
        
        // Direction B follows the same branches as the loop above but passes direction 1 to every
        // add.
        for(int vlinkB_cout=0; vlinkB_cout < changedDirectionB_vlinks.length;vlinkB_cout++)
        {              
            
            tempChannelId  = changedDirectionB_vlinks[vlinkB_cout].getVlinkIndex();
			tempIfId	   = changedDirectionB_vlinks[vlinkB_cout].getIfIndex();
            if (logCat.isDebugEnabled())            
            {
              logCat.debug("Updating downstream Mapping for Giaddr : " + deviceIp);
            }
            
            giaddValue = deviceIp;

            if(changedDirectionB_vlinks[vlinkB_cout].isAdded())
            {     
            	handleAddingVlink(changedDirectionB_vlinks[vlinkB_cout],
				         			 	ipdr_addedDirectionB_HashMapValue,
				         				giaddValue,(short) 1);            	
            }
            else  if (changedDirectionB_vlinks[vlinkB_cout].isDeleted())
            {  
            	handleRemovingVlink(changedDirectionB_vlinks[vlinkB_cout],
				         				ipdr_removedDirectionB_HashMapValue,
				         				giaddValue,Integer.valueOf(-1),false);
            	
            }
            else if(changedDirectionB_vlinks[vlinkB_cout].isModified())
            {
            		if (changedDirectionB_vlinks[vlinkB_cout].isMacLayerModified())
            		{
            			handleRemovingVlink(changedDirectionB_vlinks[vlinkB_cout],
				              						ipdr_removedDirectionB_HashMapValue,
				              						giaddValue,Integer.valueOf(prevParentId),true);
            			handleAddingVlink(changedDirectionB_vlinks[vlinkB_cout],
				              						ipdr_addedDirectionB_HashMapValue,
				              						giaddValue,(short) 1);
            		} 
            		else if(changedDirectionB_vlinks[vlinkB_cout].isChannelSetModified())
                      {
                        handleRemovingVlink(changedDirectionB_vlinks[vlinkB_cout],
				         							  	ipdr_removedDirectionB_HashMapValue,
				         							  	giaddValue,Integer.valueOf(-1),false);   
                          
						handleAddingVlink(changedDirectionB_vlinks[vlinkB_cout],
						                  		  				ipdr_addedDirectionB_HashMapValue,
						                      					giaddValue,(short) 1);                                                                
                      }
            		else // Modified for other reasons like status
            		{
           				handleRemovingVlink(changedDirectionB_vlinks[vlinkB_cout], 
					           				  		ipdr_removedDirectionB_HashMapValue,
					           				  		giaddValue,Integer.valueOf(-1),false);                       
           				
						handleAddingVlink(changedDirectionB_vlinks[vlinkB_cout],
					                      		ipdr_addedDirectionB_HashMapValue,
					                      		giaddValue,(short) 1);                        
						if(isDebugEnabled)
							logCat.debug(changedDirectionB_vlinks[vlinkB_cout].getName() +
							" was modified, transparent to the mappings");
					}
            }
			else if (!changedDirectionB_vlinks[vlinkB_cout].isMarkToBeDeleted())
            {				
               	logCat.error("Changed mac layer data includes vlink " +
                             "which was not added or delete " +
                             changedDirectionB_vlinks[vlinkB_cout].toString());
            }
        }
	}	


	/**
	 * Pairs one direction-A vlink id with every repository direction-B vlink that has legacy
	 * channels. For each such vlink the A entry is added again, and addEntry drops the repeated
	 * pair; then every legacy and wideband channel gets entries in the B maps. Hex keys use the
	 * caller's option strings, wideband hex keys use the "_WB" forms, and IPDR keys are built from
	 * the B vlink's parent ID and channel set.
	 */
	private void handleAddingVlink(VLinkData.DeviceVLinks[] repositoryDirectionB_vlinks,
										    HashMap		addedDirectionA_HashMapValue,
										    HashMap		addedDirectionB_HashMapValue,
										    HashMap		ipdr_addedDirectionA_HashMapValue,
										    HashMap		ipdr_addedDirectionB_HashMapValue,
										    Integer			directionAVlinkID,
										    String			optionValueInHexMask1,
										    String			optionValueInHexMask2,
										    String			giaddValue,
										    String  		optionValueInHexMask1ForWb,
										    String  		optionValueInHexMask2ForWb,
										    String  		optionValueForUSIPDR
  )   		  
	{
	Integer directionBVlinkID = null;
	DeviceChannel[] primaryDeviceChannelList ;
	Integer downstreamWbChannelID=null;
	
	String optionValueForDSIPDR = null;
	String optionValueForWBIPDR = null;
	
	String downstreamLegacyChannelName = null;
	String wbChannelName = null;
	String wbStrSuffix = CmtsArrisMappingInterface.WB_STR_SUFFIX;

	HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();					
	Iterator<String> wbKeysIterator=null; 
	for(int vlinkB_count=0; vlinkB_count < repositoryDirectionB_vlinks.length; vlinkB_count++)			
	{                             
		primaryDeviceChannelList = repositoryDirectionB_vlinks[vlinkB_count].getLegacyChannels();
		if (primaryDeviceChannelList.length == 0)
		{
			continue;
		}				                        	                                    	
		
		addVlinkToOptionObjectHashMap(addedDirectionA_HashMapValue,
						            directionAVlinkID,
						            optionValueInHexMask1,
						            optionValueInHexMask2,
						            giaddValue);
		addVlinkToOptionObjectHashMap(ipdr_addedDirectionA_HashMapValue,
						            directionAVlinkID,
						            optionValueForUSIPDR,
						            optionValueForUSIPDR,
						            giaddValue);
				
				for (int i= 0; i< primaryDeviceChannelList.length; i++)
				{
					directionBVlinkID = Integer.valueOf(primaryDeviceChannelList[i].getChannelIndex());
								
					downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
					optionValueForDSIPDR = repositoryDirectionB_vlinks[vlinkB_count].getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
					
					addVlinkToOptionObjectHashMap(addedDirectionB_HashMapValue,
												  directionBVlinkID,
												  optionValueInHexMask1,
												  optionValueInHexMask2,
												  giaddValue);
					addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,
												  directionBVlinkID,
												  optionValueForDSIPDR,
												  optionValueForDSIPDR, 
												  giaddValue);
				}
				if(null!= repositoryDirectionB_vlinks[vlinkB_count].getWideBandChannel())
				{						
					wbChannels=repositoryDirectionB_vlinks[vlinkB_count].getWideBandChannel();
					if (wbChannels==null)
					{
						continue;
					}

					wbKeysIterator = wbChannels.keySet().iterator();
					while(wbKeysIterator.hasNext())
					{
						DeviceChannel tmpDeviceChannel=wbChannels.get(wbKeysIterator.next());
								downstreamWbChannelID=Integer.valueOf(tmpDeviceChannel.getChannelIndex());									
								wbChannelName=tmpDeviceChannel.getName();							
							
							optionValueForWBIPDR = repositoryDirectionB_vlinks[vlinkB_count].getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
							addVlinkToOptionObjectHashMap(addedDirectionB_HashMapValue,
														  downstreamWbChannelID,
														  optionValueInHexMask1ForWb,
														  optionValueInHexMask2ForWb,
														  giaddValue);
							addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,
														  downstreamWbChannelID,optionValueForWBIPDR,
														  optionValueForWBIPDR, 
														  giaddValue);
						
					}
				}
			}
	}


	/**
	 * Adds the IPDR keys, "parentId_channelSet", of one vlink's non-deleted legacy and wideband
	 * channels to the given map. A vlink without legacy channels is only logged, and its wideband
	 * channels are then not added either. direction keeps the addedIndex records of upstream (0)
	 * and downstream (1) calls apart.
	 */
	private void handleAddingVlink(VLinkData.DeviceVLinks    repositoryDirectionB_vlinks,
										    HashMap ipdr_addedDirectionB_HashMapValue,
										    String  giaddValue,
										    short   direction)
	{
		
		String optionValueForDSIPDR = null;
		Integer directionBVlinkID = null;
		String optionValueForWBIPDR = null;						
		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();
		Iterator<String> wbKeysIterator=null; 
		Integer downstreamWbChannelID=null;
		
		//In case of edit we might have to ignore unchanged ifs

		DeviceChannel[] primaryDeviceChannelList = repositoryDirectionB_vlinks.getLegacyChannels();
		if (primaryDeviceChannelList.length == 0)
		{
			logCat.warn("No legacy channels found in the vlink to add in Mapping Interface :"+repositoryDirectionB_vlinks);
			return;
		}				                        	                                    	
		String[] arr = null;
		// Every element of each multi-valued channel set is recorded before the loop. Any
		// single-valued key that matches one of them in the same direction, in this call or a
		// later one, is then skipped.
		addIfIndexToIgnore(primaryDeviceChannelList,addedIndex,direction,repositoryDirectionB_vlinks.getParentId());
		
		for (int i= 0; i< primaryDeviceChannelList.length; i++)
		{
			if(!primaryDeviceChannelList[i].isDeleted())
			{
				directionBVlinkID = Integer.valueOf(primaryDeviceChannelList[i].getChannelIndex());
				
				// lastIndexOf(";") > 0 treats a set as multi-valued only when a semicolon appears
				// after the first character; a set such as ";3" takes the single-value path.
				if(primaryDeviceChannelList[i].getChannelSetIndex().lastIndexOf(";")>0)
				{
					arr = primaryDeviceChannelList[i].getChannelSetIndex().split(";");
					// Consecutive elements are paired. E.g. parent 7 and set "3;4;5" give key
					// "7_3" with options "7_3" and "7_4", then key "7_4" with "7_4" and "7_5"; the
					// last element appears only as a second option.
					for(int chSetindex=0;chSetindex < arr.length -1 ;chSetindex++){
						
						optionValueForDSIPDR = repositoryDirectionB_vlinks.getParentId()+"_"+arr[chSetindex];
						if (logCat.isDebugEnabled())
						{
							logCat.debug("Adding mapping for legacy channel " + giaddValue + "_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
						}
						
						addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,
								  directionBVlinkID,
								  optionValueForDSIPDR,
								  repositoryDirectionB_vlinks.getParentId()+"_"+arr[chSetindex+1], 
								  giaddValue);
					}
					
				}else
				{
					optionValueForDSIPDR = repositoryDirectionB_vlinks.getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
					// The single-value key is dropped when addedIndex already holds it for this
					// direction. E.g. once set "3;4" under parent 7 has recorded "7_4_1", a
					// downstream channel whose set is "4" adds nothing.
					if (addedIndex.contains(optionValueForDSIPDR+"_"+direction))
					{
						continue;
					}
					
					if (logCat.isDebugEnabled())
					{
						logCat.debug("Adding mapping for legacy channel " + giaddValue + "_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
					}
					addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,
												  directionBVlinkID,
												  optionValueForDSIPDR,
												  optionValueForDSIPDR, 
												  giaddValue);
				}
			}																
		}
		if(null!= repositoryDirectionB_vlinks.getWideBandChannel())
		{						
			wbChannels=repositoryDirectionB_vlinks.getWideBandChannel();
			if (wbChannels==null)
			{
				return;
			}

			wbKeysIterator = wbChannels.keySet().iterator();
			while(wbKeysIterator.hasNext())
			{
				DeviceChannel tmpDeviceChannel=wbChannels.get(wbKeysIterator.next());
				// Deleted wideband channels are skipped, like deleted legacy channels above.
				if (tmpDeviceChannel.isDeleted())
				{
					continue;
				}
				downstreamWbChannelID=Integer.valueOf(tmpDeviceChannel.getChannelIndex());									
											
				
				optionValueForWBIPDR = repositoryDirectionB_vlinks.getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
				
				if (logCat.isDebugEnabled())
				{
					logCat.debug("Adding mapping for WB channel " + giaddValue + "_" + optionValueForWBIPDR + " with channelid: " + downstreamWbChannelID);
				}
				addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,
											  downstreamWbChannelID,optionValueForWBIPDR,
											  optionValueForWBIPDR, 
											  giaddValue);
			
			}
		}
	}

	/**
	 * Appends "parentId_element_direction" for every element of each non-deleted multi-valued
	 * channel set, e.g. parent 7, set "3;4" and direction 1 give "7_3_1" and "7_4_1".
	 * Single-valued sets and deleted channels add nothing. The parameter shadows the field of the
	 * same name, and the only caller passes that field. Elements are appended without checking
	 * whether the list already holds them.
	 */
	private void addIfIndexToIgnore(DeviceChannel[] primaryDeviceChannelList, List<String> addedIndex, short direction, int parentId_I_CM) {
		String optionValueForDSIPDR;
		String[] arr = null;
		for (int i= 0; i< primaryDeviceChannelList.length; i++)
		{
			if(!primaryDeviceChannelList[i].isDeleted())
			{
				if(primaryDeviceChannelList[i].getChannelSetIndex().lastIndexOf(";")>0)
				{
					arr = primaryDeviceChannelList[i].getChannelSetIndex().split(";");
					for(int chSetindex=0;chSetindex < arr.length;chSetindex++){
						optionValueForDSIPDR = parentId_I_CM+"_"+arr[chSetindex];
						addedIndex.add(optionValueForDSIPDR+"_"+direction);
					}					
				}
			}
		}
	}
	
	/**
	 * Removal counterpart of the array form of handleAddingVlink. For each repository direction-B
	 * vlink with legacy channels, it records the direction-A entry and the entries of every legacy
	 * and wideband channel. Then, for each changed B vlink that is deleted, it records the A entry
	 * again and the entries of that vlink's legacy channels.
	 */
	private void handleRemovingVlink(VLinkData.DeviceVLinks[] repositoryDirectionB_vlinks,
	         HashMap removedDirectionA_HashMapValue,
	         HashMap removedDirectionB_HashMapValue,
	         HashMap ipdr_removedDirectionA_HashMapValue,
	         HashMap ipdr_removedDirectionB_HashMapValue,
			 Integer directionAVlinkID,
			 String optionValueInHexMask1,
			 String optionValueInHexMask2,
			 String giaddValue,
			 VLinkData.DeviceVLinks[] changedDirectionB_vlinks,
			 String optionValueInHexMask1ForWb,
			 String optionValueInHexMask2ForWb,
			 String optionValueForUSIPDR
		)
	{
		Integer directionBVlinkID = null;
		DeviceChannel[] primaryDeviceChannelList;
		Integer downstreamWbChannelID=null;
		String optionValueForDSIPDR = null;
		String downstreamLegacyChannelName = null;
		String optionValueForWBIPDR = null;
		String wbChannelName = null;
		String wbStrSuffix = CmtsArrisMappingInterface.WB_STR_SUFFIX;

		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();					
		Iterator<String> wbKeysIterator=null; 
		int vlinkB_count=0;
		for(vlinkB_count=0; vlinkB_count < repositoryDirectionB_vlinks.length; vlinkB_count++)			
		{
			primaryDeviceChannelList = repositoryDirectionB_vlinks[vlinkB_count].getLegacyChannels();
			if (primaryDeviceChannelList.length == 0)
			{
				continue;
			}		

			addVlinkToOptionObjectHashMap(removedDirectionA_HashMapValue,
										  directionAVlinkID,
										  optionValueInHexMask1,
										  optionValueInHexMask2,
										  giaddValue);
			addVlinkToOptionObjectHashMap(ipdr_removedDirectionA_HashMapValue, 
										  directionAVlinkID,
										  optionValueForUSIPDR,
										  optionValueForUSIPDR, 
										  giaddValue);
			for (int i= 0; i< primaryDeviceChannelList.length; i++)
			{
				
				directionBVlinkID = Integer.valueOf(primaryDeviceChannelList[i].getChannelIndex());
				
				downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
				optionValueForDSIPDR = repositoryDirectionB_vlinks[vlinkB_count].getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
					
				addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,
						directionBVlinkID,
						optionValueInHexMask1,
						optionValueInHexMask2,
						giaddValue);
				addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,
					directionBVlinkID,
					optionValueForDSIPDR,
					optionValueForDSIPDR, giaddValue);	
			}
			
			if(null!= repositoryDirectionB_vlinks[vlinkB_count].getWideBandChannel())
			{						
				wbChannels=repositoryDirectionB_vlinks[vlinkB_count].getWideBandChannel();
				if (wbChannels==null)
				{
					continue;
				}
				wbKeysIterator = wbChannels.keySet().iterator();
				while(wbKeysIterator.hasNext())
				{
					DeviceChannel tmpDeviceChannel=wbChannels.get(wbKeysIterator.next());
						downstreamWbChannelID=Integer.valueOf(tmpDeviceChannel.getChannelIndex());																			
						wbChannelName= tmpDeviceChannel.getName();					
										
					optionValueForWBIPDR = repositoryDirectionB_vlinks[vlinkB_count].getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
					addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,
												  downstreamWbChannelID,
												  optionValueInHexMask1ForWb,
												  optionValueInHexMask2ForWb,
												  giaddValue);
					addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
												  downstreamWbChannelID,
												  optionValueForWBIPDR,
												  optionValueForWBIPDR, 
												  giaddValue);
				}
			}
			
		
		}						

		for(vlinkB_count=0; vlinkB_count < changedDirectionB_vlinks.length; vlinkB_count++)
		{ 
			if(changedDirectionB_vlinks[vlinkB_count].isDeleted())
			{               
				directionBVlinkID = Integer.valueOf(changedDirectionB_vlinks[vlinkB_count].getVlinkIndex());

				addVlinkToOptionObjectHashMap(removedDirectionA_HashMapValue,
						directionAVlinkID,
						optionValueInHexMask1,
						optionValueInHexMask2,
						giaddValue);

				addVlinkToOptionObjectHashMap(ipdr_removedDirectionA_HashMapValue, 
						directionAVlinkID,
						optionValueForUSIPDR,
						optionValueForUSIPDR, 
						giaddValue);
	

				primaryDeviceChannelList = changedDirectionB_vlinks[vlinkB_count].getLegacyChannels();                        	                                    	

				for (int i= 0; i< changedDirectionB_vlinks[vlinkB_count].getLegacyChannels().length; i++)
				{
					directionBVlinkID = Integer.valueOf(primaryDeviceChannelList[i].getChannelIndex());

					downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
					optionValueForDSIPDR = repositoryDirectionB_vlinks[vlinkB_count].getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
					addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,
							directionBVlinkID,
							optionValueInHexMask1,
							optionValueInHexMask2,
							giaddValue);
					addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
							directionBVlinkID,
							optionValueForDSIPDR,
							optionValueForDSIPDR, giaddValue);	
				}
			} 																			
		} 			
	}


	/**
	 * Adds to the given map the IPDR keys under which one vlink's channels are mapped. The parent
	 * part is prevParentId when parentIdChanged is true, otherwise the vlink's own parent ID. A
	 * channel whose set changed uses its previous set, otherwise its current one, and a
	 * multi-valued set gives one key per element. Deleted channels are included. A vlink without
	 * legacy channels is only logged, which also skips its wideband channels.
	 */
	private void handleRemovingVlink(VLinkData.DeviceVLinks repositoryDirectionB_vlinks,
	        						 						HashMap               ipdr_removedDirectionB_HashMapValue,
	        						 						String								 giaddValue,
	        						 						Integer						 prevParentId,
	        						 						boolean						 parentIdChanged
)
	{
		Integer directionBVlinkID = null;
		DeviceChannel[] primaryDeviceChannelList;

		String optionValueForDSIPDR = null;
		String optionValueForWBIPDR = null;
		// The ternary unboxes prevParentId only when parentIdChanged is true. E.g. with
		// prevParentId 5, keys start "5_" even though the vlink now reports another parent.
		Integer parentId_I_CM = parentIdChanged? prevParentId.intValue() : repositoryDirectionB_vlinks.getParentId();					
		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();					
		Iterator<String> wbKeysIterator=null; 
		Integer downstreamWbChannelID;
		if(logCat.isDebugEnabled())
		{
			logCat.debug("Handling removing vlink for " + repositoryDirectionB_vlinks);
		}
		primaryDeviceChannelList = repositoryDirectionB_vlinks.getLegacyChannels();                        	                                    	
		if (primaryDeviceChannelList.length == 0)
		{
			logCat.warn("No legacy channels found in the vlink to remove from Mapping Interface :"+repositoryDirectionB_vlinks);
			return;
		}
		String[] arr = null;
		for (int i= 0; i< primaryDeviceChannelList.length; i++)
		{												
			directionBVlinkID = Integer.valueOf(primaryDeviceChannelList[i].getChannelIndex());			
			if(primaryDeviceChannelList[i].isChannelsetModified())
			{
				if(primaryDeviceChannelList[i].getPrevChannelSet().lastIndexOf(";")>0)
				{
					arr = primaryDeviceChannelList[i].getPrevChannelSet().split(";");
					// Each element of the previous multi-valued set gives its own removal key,
					// e.g. parent 7 and previous set "3;4" give "7_3" and "7_4".
					for(int chSetindex=0;chSetindex < arr.length;chSetindex++){
						optionValueForDSIPDR = parentId_I_CM + "_" + arr[chSetindex];
						if (logCat.isDebugEnabled())
						{
							logCat.debug("Removing mapping for legacy channel " + giaddValue + "_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
						}
						addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
								  directionBVlinkID,
								  optionValueForDSIPDR,
								  optionValueForDSIPDR, 
								  giaddValue);	
					}
				}
				else 
				{
					// For a changed single-valued set this branch only builds the key, and the
					// common call after the if chain adds it. E.g. parent 7, previous set "2" and
					// current set "5" give removal key "7_2".
					optionValueForDSIPDR = parentId_I_CM + "_" +primaryDeviceChannelList[i].getPrevChannelSet();	
					if (logCat.isDebugEnabled())
					{
						logCat.debug("Channelset for "+primaryDeviceChannelList[i].getName() +" has been modified from" + optionValueForDSIPDR +" to "+ repositoryDirectionB_vlinks.getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex());
					}
				}									
			} else if(primaryDeviceChannelList[i].getChannelSetIndex().lastIndexOf(";")>0){
				arr = primaryDeviceChannelList[i].getChannelSetIndex().split(";");
				for(int chSetindex=0;chSetindex < arr.length;chSetindex++){
					optionValueForDSIPDR = parentId_I_CM + "_" + arr[chSetindex];
					if (logCat.isDebugEnabled())
					{
						logCat.debug("Removing mapping for legacy channel " + giaddValue + "_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
					}
					addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
							  directionBVlinkID,
							  optionValueForDSIPDR,
							  optionValueForDSIPDR, 
							  giaddValue);	
				}
			} 
			else
			{
				// An unchanged single-valued set is keyed by its current value and is also added
				// by the common call below.
				optionValueForDSIPDR = parentId_I_CM + "_" + primaryDeviceChannelList[i].getChannelSetIndex();
			}
			if (logCat.isDebugEnabled())
			{
				logCat.debug("Removing mapping for legacy channel " + giaddValue + "_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
			}
			
			// Every branch ends here. For multi-valued sets this repeats the last element's key,
			// which is found in the map, and addEntry refuses the repeated pair; for single-valued
			// sets this is the only add.
			addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
										  directionBVlinkID,
										  optionValueForDSIPDR,
										  optionValueForDSIPDR, 
										  giaddValue);						
		}
		if(null!= repositoryDirectionB_vlinks.getWideBandChannel())
		{						
			wbChannels=repositoryDirectionB_vlinks.getWideBandChannel();
			if (wbChannels==null)
			{
				return;
			}
			wbKeysIterator = wbChannels.keySet().iterator();
			while(wbKeysIterator.hasNext())
			{
				DeviceChannel tmpDeviceChannel=wbChannels.get(wbKeysIterator.next());
				downstreamWbChannelID=Integer.valueOf(tmpDeviceChannel.getChannelIndex());																											
				// Wideband channels follow the same previous-or-current rule, but each gives a
				// single key and none is filtered out as deleted.
				if(tmpDeviceChannel.isChannelsetModified()){
					optionValueForWBIPDR = parentId_I_CM + "_" +tmpDeviceChannel.getPrevChannelSet();				 			 
				}
				else
				{
					optionValueForWBIPDR = parentId_I_CM + "_" +tmpDeviceChannel.getChannelSetIndex();
				}
				if (logCat.isDebugEnabled())
				{
					logCat.debug("Removing mapping for WB channel " + giaddValue + "_" + optionValueForWBIPDR + " with channelid: " + downstreamWbChannelID);
				}
				addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,
											  downstreamWbChannelID,
											  optionValueForWBIPDR,
											  optionValueForWBIPDR, 
											  giaddValue);							
			}
		}
	}


    private void addVlinkToOptionObjectHashMap(HashMap optionHashMap,
                                              Integer channelID,
                                              String optionValueInHexMask1,
                                              String optionValueInHexMask2,
                                              String giaddValue)
    {
        int vlinkIdIntVal = channelID.intValue();
        
        if (vlinkIdIntVal < 0) 
            return;
		OptionObject optionObj = null;
		// Because the second string is also looked up, a call whose first string is new can join
		// an entry created under its second string; e.g. strings "7_3" and "7_4" join an existing
		// "7_4" key.
		if (optionHashMap.containsKey(optionValueInHexMask1))
        {
            optionObj = (OptionObject) optionHashMap.get(optionValueInHexMask1);		
        }
		else if (optionHashMap.containsKey(optionValueInHexMask2))
        {
	        optionObj = (OptionObject) optionHashMap.get(optionValueInHexMask2);		
        }
        else
        {
			optionObj = new OptionObject(logCat,vlinkIdIntVal);

  			optionHashMap.put(optionValueInHexMask1, optionObj);
		}
		optionObj.addEntry(giaddValue, optionValueInHexMask1);
		optionObj.addEntry(giaddValue, optionValueInHexMask2);
       
	}

   	/**
   	 * Renders value as lowercase hex, left-padded with zeros to OPTIONLENGTH characters: 0x105
   	 * gives "105", padded to "00000105". Integer.toHexString treats the int as unsigned, so
   	 * negative values already have 8 digits and get no padding.
   	 */
   	private String translateOptionValueToString(int value)
    {
		StringBuffer strBuf = new StringBuffer();
        String option = Integer.toHexString(value);
        for (int i = option.length(); i < OPTIONLENGTH; i++)
		{
            strBuf.append("0");
		}
        strBuf.append(option);
        return strBuf.toString();
    }

   	@Override
   	public String toString()
   	{
   		return(super.toString());
   	}

    /**
     * Collects, for one map key, a vlink id fixed at creation and two parallel lists of giaddr and
     * option strings, where index i in both lists forms one pair. A HashSet of the joined pair
     * rejects repeats, so each distinct pair is kept once, in the order first seen.
     */
    private static class OptionObject{

		public OptionObject(Logger category,int id)
        {
            logcat = category;
            vlinkId = id;
        }
		@Override
		public String toString()
        {
            StringBuffer strBuff = new StringBuffer();
            // Prints one "giaddr,option" line per pair, reading both parallel lists by the same
            // index.
            int giaddrSize = giaddr.size();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;

            strBuff.append("Vlink: " + vlinkId + lineSeparator);
            for (int i = 0; i < giaddrSize; ++i)
            {
                strBuff.append(giaddr.get(i) + "," + option.get(i) + lineSeparator);
            }
            
            return strBuff.toString();
        }

		public void addEntry(String giaddrVal, String optionVal)
		{
            String keyValue = giaddrVal + optionVal;
            if (optionDuplicationChecker.contains(keyValue))
            {
                logcat.debug(giaddrVal + ',' + optionVal + ", couple already exist");
                return; 
            } 
			giaddr.add(giaddrVal);
			option.add(optionVal);
            optionDuplicationChecker.add(keyValue);
		}

		public Object[] getGiaddrArray()
		{
			return giaddr.toArray();
		}

		public Object[] getOptionArray()
		{
			return option.toArray();
		}

        public final int getVlinkId()
        {
            return vlinkId;
        }

        /**
         * Resets only the duplicate set; the giaddr and option lists keep their pairs, so a
         * repeated addEntry after clear would append the pair a second time.
         */
        public void clear()
        {
            optionDuplicationChecker.clear();
        }

		private ArrayList giaddr = new ArrayList();
		private ArrayList option = new ArrayList();
        private int vlinkId = -1;
        private HashSet optionDuplicationChecker = new HashSet();
        private Logger logcat = null;
	}


	/**
	 * Leg operation names passed to callLegOperation. The IPDR ones are sent only when
	 * is_ipdr_leg_started is set, the other two only when is_rdr_dhcp_leg_started is set.
	 */
	private static final String ADD_MAPPING_METHOD = "addMappingTableData";
	private static final String REMOVE_MAPPING_METHOD = "removeMappingTableData";
	private static final String ADD_IPDR_MAPPING_METHOD = "addIPDRMappingTableData";
	private static final String REMOVE_IPDR_MAPPING_METHOD = "removeIPDRMappingTableData";
	/**
	 * Declared parameter types of the mapping operations, in the order sendDataToLeg builds its
	 * params: policy, giaddr arrays, option arrays and vlink ids.
	 */
	private static final String[] MAPPING_SIGNATURE = {String.class.getName(),
													   Object[].class.getName(),
                                                       Object[].class.getName(),
													   int[].class.getName()};
	private boolean is_rdr_dhcp_leg_started = false;
	private boolean is_ipdr_leg_started = false;
	/**
	 * Bit 31, set only in the second hex form of an option value.
	 */
	private static final int DEVICE_TYPE_MASK = 0x80000000;
	/**
	 * Keeps the low 16 bits of an ifIndex, which form the parent ID.
	 */
	private static final int SNMP_INTERFACE_MASK = 0x0000FFFF;
	/**
	 * Bits 16-23, which hold the upstream id plus one after the shift by
	 * UPSTREAM_CHANNEL_ID_OFFSET.
	 */
	private static final int UP_CHANNEL_ID_MASK = 0x00FF0000;
	/**
	 * Eight hex digits cover all 32 bits of an option value.
	 */
	private static final short OPTIONLENGTH = 8;
	private static final short UPSTREAM_CHANNEL_ID_OFFSET = 16;
	/**
	 * Appended to the hex option strings of wideband pairings so they are keyed apart from legacy
	 * ones.
	 */
	private static final String WB_STR_SUFFIX = "_WB";	
/**
 * Holds "parentId_element_direction" records written by addIfIndexToIgnore and read by the
 * single-vlink handleAddingVlink. It belongs to the instance and nothing in this class empties it,
 * so records from earlier updates keep suppressing matching single-valued keys.
 */
private List<String> addedIndex = new ArrayList<String>();
}
