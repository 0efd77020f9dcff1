/*
 * Turns a CMTS device's vlink and giaddr changes into add and remove mapping tables and pushes
 * them to registered legs through the VLink manager MBean's callLegOperation.
 * updateMappingsVLinkChanged is the entry point. It first announces removed giaddrs, then fills
 * eight maps: DOCSIS and IPDR, added and removed, upstream and downstream. handleGiaddChange fills
 * them for giaddr changes and handleVLinkChange for each changed mac layer. Every map is keyed by
 * an option string and holds an OptionObject that collects giaddr/option pairs for one vlink id.
 * Removals are sent before additions, and only to the legs found started when the instance was
 * built; the update then closes with a deviceSyncIsDone call.
 */
package com.lanravo.vlink.device.cmts;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.VLinkData.Giadder;
import com.lanravo.vlink.VLinkData.MacLayerObject;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceMappingInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Maps one device's vlink changes to leg mapping tables. The two leg-started flags are read once,
 * in the constructor, so a leg that starts later gets no mapping data from this instance.
 */
public class CmtsUBR7200MappingInterface extends DeviceMappingInterface
{ 
	public CmtsUBR7200MappingInterface(MBeanServer mbeanServer)
	{
	    super(mbeanServer);

	  // Runs after super(mbeanServer) and after the field initializers, so the flags it sets are
	  // not reset to false afterwards.
	  checkLegStarted();
	  
	}    
	  
	   /**
	    * Reads the Boolean "isStarted" attribute of the RDR DHCP leg MBean and then of the IPDR
	    * leg MBean. A JMX failure only prints a stack trace. Because the DHCP read comes first, a
	    * failure there leaves both flags at false, while a failure on the IPDR read keeps the DHCP
	    * result.
	    */
	   private void checkLegStarted()
	    {
		   //checking whether the IPDR leg is started or not and Rdr DHCP leg is started or not 
	        try
	        {
	            is_rdr_dhcp_leg_started = ((Boolean) mbeanServer.getAttribute(
	            MBeanNames.RDR_DHCP_LEG, "isStarted")).booleanValue();
	            is_ipdr_leg_started= ((Boolean) mbeanServer.getAttribute(
	            MBeanNames.IPDR_LEG, "isStarted")).booleanValue();
	            
	        } catch (InstanceNotFoundException e)
	        {
	            e.printStackTrace();
	        } catch (MBeanException e)
	        {
	            e.printStackTrace();
	        } catch (ReflectionException e)
	        {
	            e.printStackTrace();
	        } catch (AttributeNotFoundException e)
	        {
	            e.printStackTrace();
	        }

	    }
	   
	   /**
	    * Steps run in a fixed order: removed giaddrs are announced, the maps are filled from
	    * giaddr changes and then from vlink changes, add/remove pairs are pruned, and only then is
	    * data sent. For each leg, removals go before additions, so a leg that applies calls in
	    * order sees the additions last. The final deviceSyncIsDone carries the repository's full
	    * giaddr list.
	    */
	   @Override
	   @SuppressWarnings("unchecked")
	    public void updateMappingsVLinkChanged(  DeviceData device,
	                                               String deviceIp,
	                                               VLinkData vlinkChangedData,
	                                               VLinkData newRepositoryVLinkData,
	                                               boolean isLogAll, boolean isFullSync) {
		   
		   // Each removed giaddr's dotted string is converted to its long form with IPUtilities,
		   // because the leg operation takes a Long[] rather than strings.
		   Giadder[] removedGiaddr = vlinkChangedData.getAllRemovedGiaddr();
		   Long[] removedGiaddrAsLong = new Long[removedGiaddr.length];
		   for(int i=0; i< removedGiaddr.length; i++){
			   removedGiaddrAsLong[i]=new Long(IPUtilities.parseDottedIpToLong(removedGiaddr[i].getValue()));
		   }
		   // The leg call is skipped when no giaddr was removed.
		   if(removedGiaddrAsLong.length>0){
			   sendRemoveGiaddList(removedGiaddrAsLong);
		   }
		 
		   /*
		    * Get data from the changed and the repository vlink data
		    */
		   Giadder[] changedGiaddList = vlinkChangedData.getAllGiaddr();
		   // The repository data describes the state after the change, while the changed data
		   // holds only the vlinks that moved, each with its added, deleted or modified flags.
		   MacLayerObject[] currentMacLayerObject = newRepositoryVLinkData.getAllMacObjects();
		   MacLayerObject[] changedMacLayerObject = vlinkChangedData.getAllMacObjects();

		   
		    // Each map goes from an option string to an OptionObject. The four plain maps feed the
		    // RDR DHCP leg and the ipdr_ maps feed the IPDR leg, split by direction and by add or
		    // remove.
		    HashMap addedUpstreamHashMapValue = new HashMap();
	        HashMap addedDownstreamHashMapValue = new HashMap();
	        HashMap removedUpstreamHashMapValue = new HashMap();
	        HashMap removedDownstreamHashMapValue = new HashMap();
	        HashMap ipdr_addedUpstreamHashMapValue = new HashMap();
	        HashMap ipdr_addedDownstreamHashMapValue = new HashMap();
	        HashMap ipdr_removedUpstreamHashMapValue = new HashMap();
	        HashMap ipdr_removedDownstreamHashMapValue = new HashMap();
	        String giaddValue = null;
	        
	        //Handle Giaddr changes
	        for (int giaddCount = 0; giaddCount < changedGiaddList.length; giaddCount++){
	            
	            giaddValue = changedGiaddList[giaddCount].getValue();
	            // An added giaddr needs an entry for every upstream/downstream pairing in the
	            // current repository.
	            if (changedGiaddList[giaddCount].isAdded()){
	                handleGiaddChange (giaddValue, currentMacLayerObject, addedUpstreamHashMapValue, addedDownstreamHashMapValue, 
	                		ipdr_addedUpstreamHashMapValue, ipdr_addedDownstreamHashMapValue, false);
	               
	            }
	            else if (changedGiaddList[giaddCount].isDeleted()){
	                // A deleted giaddr is removed from every pairing still in the repository.
	                handleGiaddChange (giaddValue, currentMacLayerObject, removedUpstreamHashMapValue, removedDownstreamHashMapValue,
	                		ipdr_removedUpstreamHashMapValue, ipdr_removedDownstreamHashMapValue,false);
	                // A second pass over the changed mac layers, with checkDeletedOnly true, also
	                // removes pairings in which the upstream or downstream vlink is deleted or
	                // marked for deletion, because those vlinks can be missing from the repository
	                // data.
	                handleGiaddChange (giaddValue, changedMacLayerObject, removedUpstreamHashMapValue, removedDownstreamHashMapValue,
	                		ipdr_removedUpstreamHashMapValue, ipdr_removedDownstreamHashMapValue,true);
	            }
	        }
	        
	        // These hold one changed mac layer's upstream and downstream vlink arrays during the
	        // loop that follows.
	        DeviceVLinks[] changedUpVlinks = null;
	        DeviceVLinks[] changedDownVlinks = null;
	        Giadder[] currentGiaddList = newRepositoryVLinkData.getAllGiaddr();
	        //Handle VLINKS
	        MacLayerObject tempMacLayerObj = null;
	        //init of masks
			int lclSnmpIfMask = SNMP_INTERFACE_MASK;
	        // For each changed mac layer, vlink adds, deletes and modifications are turned into
	        // DOCSIS entries for every current giaddr and into IPDR entries for the device IP.
	        for (int macLayerCount = 0; macLayerCount < changedMacLayerObject.length; macLayerCount++){
	            // Keeps the low 16 bits of the mac layer index; for example, index 0x00030015
	            // gives parentID 0x15. prevParentId applies the same mask to the previous index
	            // and is used when a vlink moved between mac layers.
	            int parentID = changedMacLayerObject[macLayerCount].getIndex() & lclSnmpIfMask;
	            int prevParentId = changedMacLayerObject[macLayerCount].getPrevIfIndex() & lclSnmpIfMask;
	            changedUpVlinks = changedMacLayerObject[macLayerCount].getUpStreamVlink();
	            changedDownVlinks = changedMacLayerObject[macLayerCount].getDownStreamVlink();
	            
	            // Looks up the mac layer as it is after the change, to learn which downstream
	            // vlinks the changed upstream vlinks pair with.
	            tempMacLayerObj = newRepositoryVLinkData.getMacLayer(new Integer(parentID));
	            //maybe we deleted the mac layer and we need to remove mappings
	            if (tempMacLayerObj == null){
	                // A mac layer missing from the repository is replaced by a fresh
	                // MacLayerObject for parentID, so its removals are still computed against that
	                // object's downstream list.
	                tempMacLayerObj = new MacLayerObject(parentID);
	            }
	 
	            // Upstream vlinks are passed as direction A and downstream vlinks as direction B.
	            // The repository's downstream vlinks decide which downstream channels each
	            // upstream change pairs with.
	            handleVLinkChange (parentID,prevParentId,currentGiaddList, changedUpVlinks, changedDownVlinks, tempMacLayerObj.getDownStreamVlink(), 
	                addedUpstreamHashMapValue,removedUpstreamHashMapValue,
	                addedDownstreamHashMapValue,removedDownstreamHashMapValue,
	                ipdr_addedUpstreamHashMapValue, ipdr_removedUpstreamHashMapValue, 
	                ipdr_addedDownstreamHashMapValue, ipdr_removedDownstreamHashMapValue,
	                deviceIp);
	        }
	        
	        // Each added/removed pair of the same kind is pruned before anything is sent. Only the
	        // removed map of a pair can lose entries.
	        checkForMappingDuplications (addedUpstreamHashMapValue, removedUpstreamHashMapValue);
	        checkForMappingDuplications (addedDownstreamHashMapValue, removedDownstreamHashMapValue);
	        checkForMappingDuplications (ipdr_addedUpstreamHashMapValue, ipdr_removedUpstreamHashMapValue);
	        checkForMappingDuplications (ipdr_addedDownstreamHashMapValue, ipdr_removedDownstreamHashMapValue);
	        
	        // With debug enabled, the full map contents are written at info level. Otherwise
	        // isLogAll logs only the number of entries in each map.
	        if (logCat.isDebugEnabled()){
	            logCat.info("Added up vlink " + addedUpstreamHashMapValue.toString());
	            logCat.info("Added down vlink " + addedDownstreamHashMapValue.toString());
	            logCat.info("Remove up vlink " + removedUpstreamHashMapValue.toString());
	            logCat.info("Remove down vlink " + removedDownstreamHashMapValue.toString());
	            logCat.info("Added IPDR up vlink " + ipdr_addedUpstreamHashMapValue.toString());
	            logCat.info("Added IPDR down vlink " + ipdr_addedDownstreamHashMapValue.toString());
	            logCat.info("Remove IPDR up vlink " + ipdr_removedUpstreamHashMapValue.toString());
	            logCat.info("Remove IPDR down vlink " + ipdr_removedDownstreamHashMapValue.toString());
	        }else if (isLogAll){
	            StringBuffer strBuff = new StringBuffer();
	            String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
	            strBuff.append(addedUpstreamHashMapValue.size() + " up vlinks were being Added" + lineSeparator);
	            strBuff.append(addedDownstreamHashMapValue.size() + " down vlinks were being Added"+ lineSeparator);
	            strBuff.append(removedUpstreamHashMapValue.size() + " up vlinks were being Removed"+ lineSeparator);
	            strBuff.append(removedDownstreamHashMapValue.size() + " down vlinks were being Removed."+ lineSeparator);
	            strBuff.append(ipdr_addedUpstreamHashMapValue.size() + " up vlinks were being Added (IPDR)" + lineSeparator);
	            strBuff.append(ipdr_addedDownstreamHashMapValue.size() + " down vlinks were being Added (IPDR)"+ lineSeparator);
	            strBuff.append(ipdr_removedUpstreamHashMapValue.size() + " up vlinks were being Removed (IPDR)"+ lineSeparator);
	            strBuff.append(ipdr_removedDownstreamHashMapValue.size() + " down vlinks were being Removed (IPDR)");
	            logCat.info(strBuff.toString());
	        }
	        // Removals precede additions for the RDR DHCP leg. The first argument is the policy
	        // name that tells the leg which direction the table applies to.
	        if(is_rdr_dhcp_leg_started){
		        sendDataToLeg("upVlinkId", REMOVE_MAPPING_METHOD, removedUpstreamHashMapValue);
		        sendDataToLeg("downVlinkId", REMOVE_MAPPING_METHOD, removedDownstreamHashMapValue);
		        sendDataToLeg("upVlinkId", ADD_MAPPING_METHOD, addedUpstreamHashMapValue);
		        sendDataToLeg("downVlinkId", ADD_MAPPING_METHOD, addedDownstreamHashMapValue);
	        }
	        // The IPDR maps go to the IPDR leg under their own operation names, in the same
	        // remove-then-add order.
	        if(is_ipdr_leg_started){
		        sendDataToLeg("upVlinkId", REMOVE_IPDR_MAPPING_METHOD, ipdr_removedUpstreamHashMapValue);
		        sendDataToLeg("downVlinkId", REMOVE_IPDR_MAPPING_METHOD, ipdr_removedDownstreamHashMapValue);
		        sendDataToLeg("upVlinkId", ADD_IPDR_MAPPING_METHOD, ipdr_addedUpstreamHashMapValue);
		        sendDataToLeg("downVlinkId", ADD_IPDR_MAPPING_METHOD, ipdr_addedDownstreamHashMapValue);
	        }
	        // Empties each OptionObject's duplicate-check set and then the map itself.
	        clear(addedUpstreamHashMapValue);
	        clear(removedDownstreamHashMapValue);
	        clear(removedUpstreamHashMapValue);
	        clear(addedDownstreamHashMapValue);

	        // Reports success with the repository's full giaddr list, not only the changed
	        // giaddrs, together with isFullSync.
	        sendUpdateCompletedMessage(device.getName(),
	                               newRepositoryVLinkData.getAllGiaddr(), isFullSync, true);
	    }
	   
	   
	    /**
	     * Called when the device query failed. It sends deviceSyncIsDone with an empty giaddr set,
	     * isFullSync false and a failed status.
	     */
	    @Override
	    public void updateQueryOperationFailed(DeviceData currentDevice){
	        sendUpdateCompletedMessage(currentDevice.getName(), null, false, false);
	    }
	    
	    /**
	     * For each key of addedMap, drops that key from removedMap when both maps hold values that
	     * match under equals. addedMap is never changed, so iterating its key set while removing
	     * from removedMap does not disturb the iteration. The keys stored by this class are
	     * already Strings, so toString() leaves them as they are.
	     */
	    private void checkForMappingDuplications (HashMap addedMap, HashMap removedMap){
	        Iterator iter = addedMap.keySet().iterator();
	        Object key;
	        Object addedVal,removedVal;
	        int numOfDuplication = 0;
	        while (iter.hasNext()){
	            key = iter.next().toString();
	            removedVal = removedMap.get(key);
	            if (removedVal != null){
	                addedVal = addedMap.get(key);
	                if (addedVal.equals(removedVal)){
	                    removedMap.remove(key);
	                    ++numOfDuplication;
	                }
	            }
	        }
	        
	        // Reports how many removals were dropped in this pair.
	        if (logCat.isDebugEnabled())
	            logCat.debug(numOfDuplication + " are suplicated between add and remove containers");
	    }

	    /**
	     * Every value must be an OptionObject, or the cast throws ClassCastException. Only the
	     * duplicate-check sets and the map are emptied; the giaddr and option lists inside each
	     * OptionObject keep their contents.
	     */
	    private void clear(HashMap mapToClear){
	        OptionObject currentOptionObject = null;
	        Iterator iter = mapToClear.values().iterator();
	        while(iter.hasNext()){
	            currentOptionObject = (OptionObject)iter.next();
	            currentOptionObject.clear();
	        }
	        mapToClear.clear();
	    }
	    
	    /**
	     * Converts each giaddr to a Long in a HashSet, which drops repeats, and asks the VLink
	     * manager MBean to run deviceSyncIsDone on the registered legs. A null giaddArray yields
	     * an empty set. The conversion happens before the try block, so a parse failure propagates
	     * to the caller, while any failure in building or invoking the call is only logged.
	     */
	    public void sendUpdateCompletedMessage(String deviceName, Giadder[] giaddArray,
	                                            boolean isFullSync, boolean isCompletedSuccessfully){
	    	HashSet giaddAsLong = new HashSet<Long>();
	    	if(giaddArray!=null){
		    	for(int i=0; i< giaddArray.length;i++){
		    		giaddAsLong.add(new Long(IPUtilities.parseDottedIpToLong(giaddArray[i].getValue())));
		    	}
	    	}
	    	
	    	try { 
	            // Bundles the device name with its giaddr set as the first argument of
	            // deviceSyncIsDone.
	            DeviceGiaddInfo deviceGiaddrInfo = new DeviceGiaddInfo(deviceName, giaddAsLong);
	            // creating object array too.
	            Object[] params = new Object[]{deviceGiaddrInfo, 
	                                           isFullSync ? Boolean.TRUE : Boolean.FALSE,
	                                           isCompletedSuccessfully? Boolean.TRUE : Boolean.FALSE};
	            
	            //creating string array for the object array
	            String[] attributeTypeArray = new String[] {
	               DeviceGiaddInfo.class.getName(),
	               Boolean.TYPE.getName(),
	               Boolean.TYPE.getName() };
	            
	            
	             // The three elements are callLegOperation's own arguments: the leg operation
	             // name, its argument array and the type names of those arguments. They match the
	             // String, Object[] and String[] signature passed to invoke. The type list names
	             // the primitive boolean for both flags.
	             Object[] signature = new Object[]{"deviceSyncIsDone",params,attributeTypeArray};             
	             if (logCat.isDebugEnabled()) logCat.debug("Calling deviceSyncIsDone on all registered LEGs.");
	             mbeanServer.invoke(MBeanNames.VLINK_MNGR, "callLegOperation", signature,
	                                  new String[] {String.class.getName(), "java.lang.Object[]","java.lang.String[]"});

	         }
	         catch (Exception e) {
	             logCat.error("Failed to sendRemoveGiaddList to LEG. " + e, e);
	         }
	    }

	     
	     
	  
	    /**
	     * method is used to send the remove giaddr list to legs 
	     * @param removeGiaddr removed giaddr's
	     */
	    private void sendRemoveGiaddList(Long[] removeGiaddr) {
	    	try { 
	             if (logCat.isDebugEnabled()) logCat.debug("Calling updateRemoveGiaddr on all registered LEGs.");
	             //creating the leg operation name, its parameters and their types
	             Object signature[] = new Object[] {"updateRemoveGiaddr", new Object[] {removeGiaddr},
	            		 new String[] {Long[].class.getName()}};
	             // The Long[] is wrapped in an Object[], so updateRemoveGiaddr receives the whole
	             // array as one argument typed Long[], not one argument per giaddr.
	             mbeanServer.invoke(MBeanNames.VLINK_MNGR, "callLegOperation", signature,
	                                  new String[] {String.class.getName(), "java.lang.Object[]","java.lang.String[]"});

	         }
	         catch (Exception e) {
	             // A failure is only logged, and the mapping update that called this continues.
	             logCat.error("Failed to sendRemoveGiaddList to LEG. " + e, e);
	         }
	    }
	    /**
	     ** Sends mapping data to all registered legs
	     * @param policy - The vlink policy name
	     * @param operation - The leg operation
	     * @param hashMapValue - The mapping table to send
	     */

	    private void sendDataToLeg(String policy, String operation, HashMap hashMapValue){
	    	 // getHashMapData walks the whole map, so the text is built only when debug logging is
	    	 // on.
	    	 if (logCat.isDebugEnabled()) logCat.debug(operation + " info: " + getHashMapData (hashMapValue));
	        
	        // Three parallel arrays sized to the map. buildData fills them in the same iteration
	        // order, so position i holds one OptionObject's vlink id, its giaddr array and its
	        // option array.
	        int dataLength = hashMapValue.size();
	        int[] vlinkValue = new int[dataLength];
	        Object[] ipAddrObject = new Object[dataLength];
	        Object[] optionObject = new Object[dataLength];	        
	        // buildData returns false for an empty map, so no leg call is made when there is
	        // nothing to add or remove.
	        if (buildData(hashMapValue, vlinkValue, ipAddrObject, optionObject)){
	            // Send the mapping data to all registered VLink-Legs.
	            try{
	                Object[] params = {policy, ipAddrObject, optionObject, vlinkValue};
	                if (logCat.isDebugEnabled()) logCat.debug("Calling " + operation + " on all registered LEGs.");
	                // Only the three checked JMX exceptions are caught here. A runtime exception
	                // from invoke propagates to updateMappingsVLinkChanged and skips the remaining
	                // sends and the completion message.
	                mbeanServer.invoke(MBeanNames.VLINK_MNGR, "callLegOperation", new Object[] {operation,
	                                   params,                                                         
	                                   MAPPING_SIGNATURE},
	                                   new String[] {String.class.getName(), "java.lang.Object[]","java.lang.String[]" });
	            }catch (InstanceNotFoundException e){
	                logCat.error("Failed to send data to LEG. " + e, e);
	            }catch (MBeanException e){
	                logCat.error("Failed to send data to LEG. " + e, e);
	            }catch (ReflectionException e){
	                logCat.error("Failed to send data to LEG. " + e, e);
	            }
	        }
	    }
	    
	    /**
	     * Fills caller-supplied arrays, which must be at least as long as the map; the tmp names
	     * are aliases, so writes land in the caller's arrays. Returns true exactly when the map
	     * has a key. For example, a map with two OptionObjects fills positions 0 and 1 of all
	     * three arrays.
	     */
	    private boolean buildData(HashMap hashMapValue, int[] vlinkValue, Object[] ipAddrObject, Object[] optionObject){
	        boolean dataChanged = false;
	        Iterator iter = hashMapValue.keySet().iterator();
	        Object key = null;
	        OptionObject optionVal = null;
	        int position = 0;

	        if (iter.hasNext())
	            dataChanged = true;
	        
	        int[] tmpVlinkValue = vlinkValue;
	        Object[] tmpIpAddrObject = ipAddrObject;
	        Object[] tmpOptionObject = optionObject;
	        
	        // Keys and values are read in the key set's iteration order. Each OptionObject
	        // contributes its giaddr list and option list as arrays, plus its single vlink id.
	        while (iter.hasNext()){
	            key = iter.next();
	            optionVal = (OptionObject)hashMapValue.get(key);
	            tmpIpAddrObject [position] = optionVal.getGiaddrArray();
	            tmpOptionObject [position] = optionVal.getOptionArray();
	            tmpVlinkValue [position] = optionVal.getVlinkId();
	            ++position;
	        }
	        
	        return dataChanged;
	    }
	    
	    /**
	     * Keys are cast to String. Each entry is written as the key followed by "-----> ", then
	     * the OptionObject's own listing of vlink id and giaddr/option pairs.
	     */
	    private String getHashMapData (HashMap map){
	        Iterator iter = map.keySet().iterator();
	        String optionValue = null;
	        StringBuffer strBuf = new StringBuffer();
	        String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
	        strBuf.append("Mapping Table:" + lineSeparator);
	        
	        while (iter.hasNext()){
	            optionValue = (String)iter.next();
	            strBuf.append (optionValue + "-----> " + lineSeparator +
	                            map.get(optionValue).toString());
	        }
	        
	        return strBuf.toString();
	    }
	    
	    /**
	     *  Adds or removes mapping according to the giaddr status.
	     */
	    private void handleGiaddChange (String giaddValue, MacLayerObject[] macLayerObject,
	                                    HashMap upstreamHashMapValue, HashMap downstreamHashMapValue,
	                                    HashMap ipdr_upstreamHashMapValue, HashMap ipdr_downstreamHashMapValue,
	                                    boolean checkDeletedOnly){
	        // Walks every upstream vlink of every given mac layer and, when it has a legacy
	        // channel, builds that vlink's option strings. It adds one upstream entry for
	        // giaddValue and then pairs it with each downstream vlink of the same mac layer. The
	        // caller decides whether the maps are the added or removed set. checkDeletedOnly
	        // filters only the downstream pairing; the upstream entries are added in both modes.
	        DeviceVLinks[] upVlinkList = null;
	        DeviceVLinks[] downVlinkList = null;
	        DeviceChannel[] upPrimaryDeviceChannel = null;
	        DeviceChannel[] downPrimaryDeviceChannel = null;
	        Integer upstreamLegacyChannelID = null;
	        Integer downstreamLegacyChannelID = null;
	        Integer downstreamWbChannelID = null;
	        String upstreamLegacyChannelName = null;
	        String downstreamLegacyChannelName = null;
	        String wbChannelSet = null;
	        String upStreamIdStr = null;
	        String optionValueInHexMask1 = null;
	        String optionValueInHexMask2 = null;
	        String optionValueForUSIPDR = null;
	        String optionValueForDSIPDR = null;
	        String optionValueForWBIPDR = null;
	        String optionValueInHexMask1ForWb = null;
	        String optionValueInHexMask2ForWb = null;
	        
	        boolean isUpDeleted = false;
	        boolean isDownDeleted = false;
	        
	        //init of masks
	        int lclUpIdChannelMask = UP_CHANNEL_ID_MASK;
			int lclSnmpIfMask = SNMP_INTERFACE_MASK;
			int lclDeviceTypeMask = DEVICE_TYPE_MASK;    
			String wbStrSuffix=WB_STR_SUFFIX;
			short lclUpstreamChannelIdOffset=UPSTREAM_CHANNEL_ID_OFFSET;
			
			HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
			Iterator<String> wbKeysIterator =null;
	        for (int macLayerCount = 0; macLayerCount < macLayerObject.length; macLayerCount++){
	            // The parent ID is the low 16 bits of the mac layer index and fills the low half
	            // of the option value.
	            int parentId = macLayerObject[macLayerCount].getIndex() & lclSnmpIfMask;
				upVlinkList = macLayerObject[macLayerCount].getUpStreamVlink();
	            downVlinkList = macLayerObject[macLayerCount].getDownStreamVlink();
	            int upVlinkListSize=upVlinkList.length;
	            
	            for(int upVlinkCounter=0;upVlinkCounter<upVlinkListSize;upVlinkCounter++){
	            	 int upstreamId = upVlinkList[upVlinkCounter].getIfIndex();
	            	 upStreamIdStr = new Integer(upstreamId).toString();
	                 upPrimaryDeviceChannel = upVlinkList[upVlinkCounter].getLegacyChannels();
	                	            	
	                 // An upstream vlink without legacy channels yields no entries, including none
	                 // for its downstream pairings.
	                 if (upPrimaryDeviceChannel.length != 0){
	                     // Only the first legacy channel supplies the upstream channel ID, the
	                     // name and the IPDR channel set.
	                     upstreamLegacyChannelID = new Integer(upPrimaryDeviceChannel[0].getChannelIndex());
	                     upstreamLegacyChannelName = upPrimaryDeviceChannel[0].getName();
	                     // Deleted and marked-for-deletion upstream vlinks both count as deleted
	                     // for the checkDeletedOnly filter.
	                     isUpDeleted = upVlinkList[upVlinkCounter].isDeleted() || upVlinkList[upVlinkCounter].isMarkToBeDeleted();
	                     // Example: upstream ifIndex 3 and parentId 0x15 give ((3+1)<<16) &
	                     // 0x00FF0000 | 0x15 = 0x00040015. The & binds tighter than |, and only 8
	                     // bits of ifIndex+1 survive the mask, so ifIndex 255 leaves that field at
	                     // 0.
	                     int optionValue = ((upstreamId + 1) << lclUpstreamChannelIdOffset) & lclUpIdChannelMask | parentId;
	                     optionValueInHexMask1 = translateOptionValueToString (optionValue);
	                     // The wideband variants are the same strings with "_WB" appended, which
	                     // gives wideband channels their own keys in the same maps.
	                     optionValueInHexMask1ForWb=optionValueInHexMask1+wbStrSuffix;
	                    // Update IPDR upstream.
	                     optionValueForUSIPDR = upVlinkList[upVlinkCounter].getParentId() + "_" + upPrimaryDeviceChannel[0].getChannelSetIndex();
	                     
	                     //setting the device type bit for the second option value.
	                     optionValue|=lclDeviceTypeMask;
	                     //creating the hex value string.
	                     optionValueInHexMask2 = translateOptionValueToString (optionValue);
	                     // By now optionValue also carries DEVICE_TYPE_MASK, so the second option
	                     // for 0x00040015 is 0x80040015, written "80040015".
	                     optionValueInHexMask2ForWb=optionValueInHexMask2+wbStrSuffix;
	                    // Add the upstream vlink to the upstream and ipdr upstream containers.
	                     addVlinkToOptionObjectHashMap(upstreamHashMapValue,upstreamLegacyChannelID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	                     // The IPDR key is "<vlink parentId>_<channel set>" and is passed as both
	                     // options, so addEntry records it only once.
	                     addVlinkToOptionObjectHashMap(ipdr_upstreamHashMapValue,upstreamLegacyChannelID, optionValueForUSIPDR,optionValueForUSIPDR,giaddValue);
	                    
	                     int doneVlinkListSize=downVlinkList.length;
	                     // Add the downstream vlinks with up vlink option.
	                     for(int downVlinkcounter=0;downVlinkcounter<doneVlinkListSize;downVlinkcounter++){
	                    	 isDownDeleted =downVlinkList[downVlinkcounter].isDeleted() || downVlinkList[downVlinkcounter].isMarkToBeDeleted();
	                         // Skips a pairing only in the checkDeletedOnly pass when neither
	                         // vlink is deleted or marked for deletion. When checkDeletedOnly is
	                         // false, every pairing is used.
	                         if (!(checkDeletedOnly && !isUpDeleted && !isDownDeleted)){
	                             downPrimaryDeviceChannel = downVlinkList[downVlinkcounter].getLegacyChannels();
	                             // Every downstream legacy channel is entered under the upstream's
	                             // option key. Because that key is the same for all of them, they
	                             // share one OptionObject, whose vlink id stays the channel it was
	                             // created with.
	                             if (downPrimaryDeviceChannel.length != 0){
	                            	  for (int i =0;i<downPrimaryDeviceChannel.length;i++){
		                                     downstreamLegacyChannelID = new Integer(downPrimaryDeviceChannel[i].getChannelIndex());
		                                     downstreamLegacyChannelName = downPrimaryDeviceChannel[i].getName();
		                                     // The IPDR downstream key uses the downstream vlink's
		                                     // own parent ID and this channel's set, so each
		                                     // channel set gets its own key.
		                                     optionValueForDSIPDR = downVlinkList[downVlinkcounter].getParentId() + "_" + downPrimaryDeviceChannel[i].getChannelSetIndex();
		                                     //Add docsis vlink mapping to docsis mapping container.
		                                     addVlinkToOptionObjectHashMap(downstreamHashMapValue,downstreamLegacyChannelID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
		                                     //Add ipdr vlink mapping to ipdr mapping container.
		                                     addVlinkToOptionObjectHashMap(ipdr_downstreamHashMapValue,downstreamLegacyChannelID, optionValueForDSIPDR, optionValueForDSIPDR,giaddValue);
	                            	  }	  
	                                //if the downstream vlink is wideband,
	                                if (downVlinkList[downVlinkcounter].getWideBandChannel() != null){
	                                	String[] arr;
	                                   // Each wideband channel records the upstream under the _WB
	                                   // keys in the up map and itself under the same _WB keys in
	                                   // the down map. It also repeats the upstream IPDR entry,
	                                   // which addEntry drops, and expands the IPDR downstream key
	                                   // per channel set. Wideband is reached only for downstream
	                                   // vlinks that also have legacy channels.
	                                   wbChannels = downVlinkList[downVlinkcounter].getWideBandChannel();
	                                   if(wbChannels!=null){
	                                       wbKeysIterator = wbChannels.keySet().iterator();
	                                       while(wbKeysIterator.hasNext()){
	                                           DeviceChannel tmpDeviceChannel = (DeviceChannel) wbChannels.get(wbKeysIterator.next());
	                                           downstreamWbChannelID = new Integer(tmpDeviceChannel.getChannelIndex());
	                                           wbChannelSet = tmpDeviceChannel.getChannelSetIndex();
	                                           //add wide band channel into upstream.
	                                           addVlinkToOptionObjectHashMap(upstreamHashMapValue,upstreamLegacyChannelID, optionValueInHexMask1ForWb, optionValueInHexMask2ForWb,giaddValue);
	                                           // add wide band channels into downstream.
	                                           addVlinkToOptionObjectHashMap(downstreamHashMapValue,downstreamWbChannelID, optionValueInHexMask1ForWb,optionValueInHexMask2ForWb,giaddValue);
	                                           // add wide band channels into upstream ipdr.
	                                           addVlinkToOptionObjectHashMap(ipdr_upstreamHashMapValue,upstreamLegacyChannelID, optionValueForUSIPDR,optionValueForUSIPDR,giaddValue);
	                                           // add wide band channels into downstream ipdr.
	                                           addWBVlinkMappings(ipdr_downstreamHashMapValue,wbChannelSet,downVlinkList[downVlinkcounter].getParentId(),downstreamWbChannelID,giaddValue);
	                                       }
	                                   }
	                                }
	                            }
	                         }
	                     }
	                 }
	            }
	        }
	    }
	    
	  
	    /**
	     * Makes three passes. First, DOCSIS entries for changed upstream vlinks against every
	     * current giaddr. Second, IPDR entries for changed upstream vlinks with the device IP as
	     * giaddr. Third, IPDR entries for changed downstream vlinks with the device IP. The DOCSIS
	     * pass reacts to a modification only when the mac layer changed, while both IPDR passes
	     * remove and re-add every modified vlink.
	     */
	    private void handleVLinkChange (int parentID,int prevParentId,Giadder[] currentGiaddList, DeviceVLinks[] changedDirectionA_Vlinks,
	                                    DeviceVLinks[] changedDirectionB_Vlinks,DeviceVLinks[] repositoryDirectionB_Vlinks,
	                                    HashMap addedDirectionA_HashMapValue,HashMap removedDirectionA_HashMapValue,
	                                    HashMap addedDirectionB_HashMapValue, HashMap removedDirectionB_HashMapValue,
	                                    HashMap ipdr_addedDirectionA_HashMapValue, HashMap ipdr_removedDirectionA_HashMapValue, 
	                                    HashMap ipdr_addedDirectionB_HashMapValue, HashMap ipdr_removedDirectionB_HashMapValue,
	                                    String deviceIp ){
	        
	        boolean isDebugEnabled = logCat.isDebugEnabled();
	        Integer directionAChannelID = null;
	        String upstreamChanelSetName = null;
	        String optionValueInHexMask1 = null;
	        String optionValueInHexMask2 = null;
	        String optionValueForUSIPDR = null;
	        String optionValueInHexMask1ForWb = null;
	        String optionValueInHexMask2ForWb = null;
	        String wbStrSuffix=WB_STR_SUFFIX;
	        String previousOptionValueInHexMask1 = null;
	        String previousOptionValueInHexMask2 = null;
	        String previousoptionValueForUSIPDR = null;
	        String giaddValue =null;
	        
	        //init of masks
	        int lclUpIdChannelMask = UP_CHANNEL_ID_MASK;
	        int lclDeviceTypeMask = DEVICE_TYPE_MASK;    
			short lclUpstreamChannelIdOffset=UPSTREAM_CHANNEL_ID_OFFSET;
	        // docsis mappings of the changed direction A vlinks, for every current giaddr
	        for (int vlinkA_cout = 0; vlinkA_cout < changedDirectionA_Vlinks.length; vlinkA_cout++) {
	        	
	            // The vlink index is the id sent for the upstream entry, while the ifIndex feeds
	            // the option value.
	            int tempChannelId = changedDirectionA_Vlinks[vlinkA_cout].getVlinkIndex() ;
	            directionAChannelID = new Integer(tempChannelId);
	            int tempIfId = changedDirectionA_Vlinks[vlinkA_cout].getIfIndex();
	                       
	          // Takes the first legacy channel's set, or null when the vlink has no legacy
	          // channels.
	          upstreamChanelSetName = changedDirectionA_Vlinks[vlinkA_cout].getLegacyChannels().length == 0 ? null : changedDirectionA_Vlinks[vlinkA_cout].getLegacyChannels() [0].getChannelSetIndex();
	                                        	
	            // The option strings do not depend on the giaddr, but each current giaddr needs
	            // its own entry. With an empty giaddr list, this pass produces no DOCSIS entries.
	            for (int giaddID = 0; giaddID < currentGiaddList.length; giaddID++){
	                giaddValue = currentGiaddList[giaddID].getValue();
	              
	                // Same formula as in handleGiaddChange, using the parent ID of the changed mac
	                // layer.
	                int tmpOptionValue = ((tempIfId + 1) << lclUpstreamChannelIdOffset) & lclUpIdChannelMask | parentID;
	                optionValueInHexMask1 = translateOptionValueToString(tmpOptionValue);
	                optionValueInHexMask1ForWb = optionValueInHexMask1 + wbStrSuffix;
	                tmpOptionValue |=lclDeviceTypeMask;
	                optionValueInHexMask2 = translateOptionValueToString(tmpOptionValue);
	                optionValueInHexMask2ForWb = optionValueInHexMask2 + wbStrSuffix;
	                // With no legacy channel, upstreamChanelSetName is null and the string becomes
	                // "<parentId>_null".
	                optionValueForUSIPDR = changedDirectionA_Vlinks[vlinkA_cout].getParentId() + "_" + upstreamChanelSetName;
	                
	                //if we add an vlink looking for the downstreams that this upstream should be added to.
	                if (changedDirectionA_Vlinks[vlinkA_cout].isAdded()){
	                    handleAddingVlink(repositoryDirectionB_Vlinks, addedDirectionA_HashMapValue, addedDirectionB_HashMapValue, 
	                    		ipdr_addedDirectionA_HashMapValue, ipdr_addedDirectionB_HashMapValue, directionAChannelID, 
	                            optionValueInHexMask1, optionValueInHexMask2,giaddValue,optionValueInHexMask1ForWb,
	                            optionValueInHexMask2ForWb, optionValueForUSIPDR);

	                }
	                //if we removed an upstream vlink we need to find the downstream vlinks that this should be removed from.  
	                else if (changedDirectionA_Vlinks[vlinkA_cout].isDeleted()){
	                	
	                    handleRemovingVlink(repositoryDirectionB_Vlinks, removedDirectionA_HashMapValue, removedDirectionB_HashMapValue, 
	                    		ipdr_removedDirectionA_HashMapValue, ipdr_removedDirectionB_HashMapValue, directionAChannelID,
	                            optionValueInHexMask1, optionValueInHexMask2,giaddValue,changedDirectionB_Vlinks, 
	                            optionValueInHexMask1ForWb, optionValueInHexMask2ForWb, 
	                            optionValueForUSIPDR);

	                }
	                //if a vlink was modified
	                else if (changedDirectionA_Vlinks[vlinkA_cout].isModified()){
	                    // Rebuilds the options with prevParentId, so the entry under the old mac
	                    // layer is removed before the new one is added. Example: ifIndex 3 moving
	                    // from 0x15 to 0x16 removes keys "00040015"/"80040015" and adds
	                    // "00040016"/"80040016".
	                    tmpOptionValue = ((tempIfId + 1) << lclUpstreamChannelIdOffset) & lclUpIdChannelMask | prevParentId;
	                    previousOptionValueInHexMask1 = translateOptionValueToString(tmpOptionValue);
		                tmpOptionValue |=lclDeviceTypeMask;
	                    previousOptionValueInHexMask2 = translateOptionValueToString(tmpOptionValue);
	                    previousoptionValueForUSIPDR = prevParentId + "_" + upstreamChanelSetName;
	                    
	                    //if mac layer parent id was changed
	                    if (changedDirectionA_Vlinks[vlinkA_cout].isMacLayerModified()){
	                        // The removal uses the previous option strings and their _WB forms;
	                        // the addition that follows uses the current ones.
	                        handleRemovingVlink(repositoryDirectionB_Vlinks, removedDirectionA_HashMapValue, removedDirectionB_HashMapValue,
	                        		ipdr_removedDirectionA_HashMapValue, ipdr_removedDirectionB_HashMapValue, directionAChannelID, previousOptionValueInHexMask1, 
	                                previousOptionValueInHexMask2,giaddValue, changedDirectionB_Vlinks, previousOptionValueInHexMask1 + wbStrSuffix, previousOptionValueInHexMask2 + wbStrSuffix,
	                                previousoptionValueForUSIPDR);

	                        handleAddingVlink(repositoryDirectionB_Vlinks, addedDirectionA_HashMapValue, addedDirectionB_HashMapValue, 
	                        		ipdr_addedDirectionA_HashMapValue, ipdr_addedDirectionB_HashMapValue, directionAChannelID, optionValueInHexMask1, 
	                                optionValueInHexMask2,giaddValue, optionValueInHexMask1ForWb, optionValueInHexMask2ForWb, 
	                                optionValueForUSIPDR);

	                    }else{
	                        if (isDebugEnabled)
	                            logCat.debug(changedDirectionA_Vlinks[vlinkA_cout].getName() + " was modified, transparent to the mappings");
	                    }
	                }else{
	                    // Marked-for-deletion vlinks are skipped without a message; any other
	                    // unflagged vlink is logged as an error.
	                    if (!changedDirectionA_Vlinks[vlinkA_cout].isMarkToBeDeleted()){
	                        logCat.error("Changed mac layer data includes vlink which was not added or delete " + 
	                                        changedDirectionA_Vlinks[vlinkA_cout].toString());
	                    }
	                }    
	            }
	        }
	        
	        // ipdr mappings of the changed direction A vlinks, for the device ip
	        for (int vlinkA_cout = 0; vlinkA_cout < changedDirectionA_Vlinks.length; vlinkA_cout++) {
	        	
	            int tempChannelId = changedDirectionA_Vlinks[vlinkA_cout].getVlinkIndex() ;
	            directionAChannelID = new Integer(tempChannelId);
	            int tempIfId = changedDirectionA_Vlinks[vlinkA_cout].getIfIndex();
	                       
	          upstreamChanelSetName = changedDirectionA_Vlinks[vlinkA_cout].getLegacyChannels().length == 0 ? null : changedDirectionA_Vlinks[vlinkA_cout].getLegacyChannels() [0].getChannelSetIndex();
	             	                                        	
	            // For IPDR the device IP takes the place of the giaddr, so each vlink gets one
	            // entry rather than one per giaddr.
	            giaddValue = deviceIp;
	            tempChannelId = changedDirectionA_Vlinks[vlinkA_cout].getVlinkIndex();
                tempIfId = changedDirectionA_Vlinks[vlinkA_cout].getIfIndex();
                
                if (changedDirectionA_Vlinks[vlinkA_cout].isAdded()){
                  handleAddingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_addedDirectionA_HashMapValue, giaddValue);
                }
                else if (changedDirectionA_Vlinks[vlinkA_cout].isDeleted()){
                	// Passing -1 with false makes the removal use the vlink's own parent ID.
                	handleRemovingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_removedDirectionA_HashMapValue, giaddValue, -1, false);
                }
                //if a vlink was modified
                else if (changedDirectionA_Vlinks[vlinkA_cout].isModified()){
                      
                    //if mac layer parent id was changed
                    if (changedDirectionA_Vlinks[vlinkA_cout].isMacLayerModified()){
                    	// prevParentId with true builds the removal keys under the old mac layer;
                    	// the addition then uses the vlink's current parent.
                    	handleRemovingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_removedDirectionA_HashMapValue, giaddValue, prevParentId, true);
                    	handleAddingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_addedDirectionA_HashMapValue, giaddValue);
                    }
                    else if (changedDirectionA_Vlinks[vlinkA_cout].isChannelSetModified()){
                    	// On a channel-set change, the removal takes the previous sets where a
                    	// channel reports its set modified, and the addition uses the current
                    	// sets.
                    	handleRemovingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_removedDirectionA_HashMapValue, giaddValue, -1, false);
                        handleAddingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_addedDirectionA_HashMapValue, giaddValue);
                    }                        
                    else{
                        // Any other modification also reissues the IPDR entries, removing and then
                        // re-adding them with the current data.
                        handleRemovingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_removedDirectionA_HashMapValue, giaddValue, -1, false);
                        handleAddingVlink(changedDirectionA_Vlinks[vlinkA_cout], ipdr_addedDirectionA_HashMapValue, giaddValue);
                        if (isDebugEnabled)
                            logCat.debug(changedDirectionA_Vlinks[vlinkA_cout].getName() + " was modified, transparent to the mappings");
                    }
                }else{
                    if (!changedDirectionA_Vlinks[vlinkA_cout].isMarkToBeDeleted()){
                        logCat.error("Changed mac layer data includes vlink which was not added or delete " + 
                                        changedDirectionA_Vlinks[vlinkA_cout].toString());
                    }
                }    
	        }

	        // ipdr mappings of the changed direction B vlinks, for the device ip
	        for (int vlinkB_cout = 0; vlinkB_cout < changedDirectionB_Vlinks.length; vlinkB_cout++) {
	            // These values are not used by the downstream IPDR pass, which reads everything it
	            // needs from the vlink object.
	            int tempChannelId = changedDirectionB_Vlinks[vlinkB_cout].getVlinkIndex() ;
	            int tempIfId = changedDirectionB_Vlinks[vlinkB_cout].getIfIndex();
	            
	            if(logCat.isDebugEnabled()){
	            	logCat.debug("Updating downstream Mapping for Giaddr : " + deviceIp);
	            }
	            // Downstream IPDR entries follow the same decision tree as the upstream pass,
	            // writing into the direction B IPDR maps.
	            if (changedDirectionB_Vlinks[vlinkB_cout].isAdded()){
	            	 handleAddingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_addedDirectionB_HashMapValue, deviceIp);
	            }
	            else if (changedDirectionB_Vlinks[vlinkB_cout].isDeleted()){
	                	
	            	handleRemovingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_removedDirectionB_HashMapValue, deviceIp, -1, false);
	            	
	            }                
	            //if a vlink was modified
	            else if (changedDirectionB_Vlinks[vlinkB_cout].isModified()){
	                      
	                //if mac layer parent id was changed
	                if (changedDirectionB_Vlinks[vlinkB_cout].isMacLayerModified()){
	                	// The mac layer check uses the changed mac layer's prevParentId for
	                	// downstream vlinks as well.
	                	handleRemovingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_removedDirectionB_HashMapValue, deviceIp, prevParentId, true);
	                	handleAddingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_addedDirectionB_HashMapValue, deviceIp);
	                }
	                else if (changedDirectionB_Vlinks[vlinkB_cout].isChannelSetModified()){
	                	handleRemovingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_removedDirectionB_HashMapValue, deviceIp, -1, false);
	                    handleAddingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_addedDirectionB_HashMapValue, deviceIp);
	                }
	                else{
	                    handleRemovingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_removedDirectionB_HashMapValue, deviceIp, -1, false);
	                    handleAddingVlink(changedDirectionB_Vlinks[vlinkB_cout], ipdr_addedDirectionB_HashMapValue, deviceIp);
	                    if (isDebugEnabled)
	                        logCat.debug(changedDirectionB_Vlinks[vlinkB_cout].getName() + " was modified, transparent to the mappings");
	                }
	            }else{
	                // As in the upstream pass, only vlinks that are not marked for deletion
	                // produce an error for carrying no change flag.
	                if (!changedDirectionB_Vlinks[vlinkB_cout].isMarkToBeDeleted()){
	                            logCat.error("Changed mac layer data includes vlink which was not added or delete " + 
	                                            changedDirectionB_Vlinks[vlinkB_cout].toString());
	                }
	            }
	        }
	    }
	   
	    /**
	     * Fills the DOCSIS added maps for a new upstream vlink. For each repository downstream
	     * vlink that has legacy channels, it adds the upstream entry, one downstream entry per
	     * legacy channel, and one per wideband channel under the _WB keys. The upstream entry
	     * appears only when at least one such downstream vlink exists, and repeats for the same
	     * giaddr are dropped by addEntry.
	     */
	    private void handleAddingVlink (DeviceVLinks[] repositoryDirectionB_Vlinks,
	                                    HashMap addedDirectionA_HashMapValue, HashMap addedDirectionB_HashMapValue,
	                                    HashMap ipdr_addedDirectionA_HashMapValue, HashMap ipdr_addedDirectionB_HashMapValue, 
	                                    Integer directionAVlinkID, String optionValueInHexMask1, String optionValueInHexMask2, 
	                                    String giaddValue, String optionValueInHexMask1ForWb, String optionValueInHexMask2ForWb,
	                                    String optionValueForUSIPDR) {

	        Integer directionBVlinkID = null;
	        Integer downstreamWbChannelID = null;
	        String optionValueForDSIPDR = null;
	        String optionValueForWBIPDR = null;
	        String downstreamLegacyChannelName = null;
	        String wbChannelName = null;
	        String wbStrSuffix=WB_STR_SUFFIX;
	        HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
	        Iterator<String> wbKeysIterator =null;
	        for (int vlinkB_count = 0; vlinkB_count < repositoryDirectionB_Vlinks.length; vlinkB_count++){
	        		  DeviceChannel[] primaryDeviceChannelList = repositoryDirectionB_Vlinks[vlinkB_count].getLegacyChannels();
	                  if (primaryDeviceChannelList.length != 0){
	                      // Called once per qualifying downstream vlink; after the first call,
	                      // addEntry finds the giaddr/option pairs already present.
	                      addVlinkToOptionObjectHashMap(addedDirectionA_HashMapValue,directionAVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	                      for(int i=0;i<primaryDeviceChannelList.length;i++){
	                          directionBVlinkID = new Integer(primaryDeviceChannelList[i].getChannelIndex());
	                          downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
	                          optionValueForDSIPDR =	repositoryDirectionB_Vlinks[vlinkB_count].getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
	                          addVlinkToOptionObjectHashMap(addedDirectionB_HashMapValue,directionBVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	                      }
	                      if (repositoryDirectionB_Vlinks[vlinkB_count].getWideBandChannel() != null){
	                    	  wbChannels = repositoryDirectionB_Vlinks[vlinkB_count].getWideBandChannel();
	                    	  if(wbChannels!=null){
	                              wbKeysIterator = wbChannels.keySet().iterator();
	                              while(wbKeysIterator.hasNext()){
	                                  DeviceChannel tmpDeviceChannel = (DeviceChannel) wbChannels.get(wbKeysIterator.next());
	                                  downstreamWbChannelID = new Integer(tmpDeviceChannel.getChannelIndex());
	                                  wbChannelName = tmpDeviceChannel.getName();
	                                  optionValueForWBIPDR= repositoryDirectionB_Vlinks[vlinkB_count].getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
	                                  
	                                  //add wide band channel into direction B.
	                                  addVlinkToOptionObjectHashMap(addedDirectionB_HashMapValue,downstreamWbChannelID, optionValueInHexMask1ForWb,optionValueInHexMask2ForWb,giaddValue);
	                              }
	                    	  }
	                      }
	                  }
	        }
	    }
	    
	    
	    /**
	     * Adds IPDR entries for one vlink. For each legacy channel not flagged as deleted it adds
	     * one key per channel set, then wideband entries via addWBVlinkMappings. With no legacy
	     * channels it warns and returns, which skips the wideband channels as well.
	     */
	    private void handleAddingVlink (DeviceVLinks repositoryDirectionB_Vlinks,
	                                    HashMap ipdr_addedDirectionB_HashMapValue,
	                                    String giaddValue) {

	        String optionValueForDSIPDR = null;
	        Integer directionBVlinkID = null;
	        Integer downstreamWbChannelID = null;
	        String optionValueForWBIPDR = null;
	        HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
	        Iterator<String> wbKeysIterator =null;
	       
	        DeviceChannel[] primaryDeviceChannelList = repositoryDirectionB_Vlinks.getLegacyChannels();
	        if (primaryDeviceChannelList.length == 0) {
	        	logCat.warn("No legacy channels found in the vlink to add in Mapping Interface :" + repositoryDirectionB_Vlinks);
	        	return;
	        }
	        
	        String[] arr;
            for(int i=0;i<primaryDeviceChannelList.length;i++){
                // Deleted legacy channels are skipped when adding. The removal counterpart does
                // not apply this filter.
                if (!primaryDeviceChannelList[i].isDeleted())
                {
                 directionBVlinkID = new Integer(primaryDeviceChannelList[i].getChannelIndex());
                 // A set is split only when its last semicolon comes after the first character.
                 // With parent 12, "3;7" gives keys "12_3" and "12_7", both carrying this
                 // channel's index, while ";5" is kept whole as "12_;5".
                 if(primaryDeviceChannelList[i].getChannelSetIndex().lastIndexOf(";")>0){
                 		arr = primaryDeviceChannelList[i].getChannelSetIndex().split(";");
                 		for(int chSetindex=0;chSetindex<arr.length;chSetindex++){
                 		optionValueForDSIPDR=	
                 			repositoryDirectionB_Vlinks.getParentId()+"_"+arr[chSetindex];
                 		  if (logCat.isDebugEnabled()) logCat.debug("Adding mapping for legacy channel " + giaddValue+"_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
                  	      addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,directionBVlinkID, optionValueForDSIPDR, optionValueForDSIPDR,giaddValue);
                 		}
                 }else{
                  optionValueForDSIPDR=	repositoryDirectionB_Vlinks.getParentId()+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
                  if (logCat.isDebugEnabled()) logCat.debug("Adding mapping for legacy channel " + giaddValue+"_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
                  addVlinkToOptionObjectHashMap(ipdr_addedDirectionB_HashMapValue,directionBVlinkID, optionValueForDSIPDR, optionValueForDSIPDR,giaddValue);
                 }
                }
            }
              
              // Wideband channels are added whether or not they are flagged as deleted, each under
              // its own channel index.
              if (repositoryDirectionB_Vlinks.getWideBandChannel() != null){
            	  wbChannels = repositoryDirectionB_Vlinks.getWideBandChannel();
            	  if(wbChannels!=null){
                      wbKeysIterator = wbChannels.keySet().iterator();
                      while(wbKeysIterator.hasNext()){
                          DeviceChannel tmpDeviceChannel = (DeviceChannel) wbChannels.get(wbKeysIterator.next());
                          downstreamWbChannelID = new Integer(tmpDeviceChannel.getChannelIndex());
                       
                          addWBVlinkMappings(ipdr_addedDirectionB_HashMapValue,tmpDeviceChannel.getChannelSetIndex(),repositoryDirectionB_Vlinks.getParentId(),downstreamWbChannelID,giaddValue);
                      }
            	  }
              }
	    }
	    
	    
	    /**
	     * Expands a wideband channel set into IPDR keys "<parentId>_<set>", using the same
	     * semicolon rule as legacy channels, and serves both added and removed maps. Example:
	     * wbChannelSet "4;9" with parentId 12 gives "12_4" and "12_9", each carrying wbChannelId.
	     */
	    private void addWBVlinkMappings(HashMap addedOrRemovedMap,String wbChannelSet, int parentId, Integer wbChannelId,String giaddValue){
	    	String[] arr;
	    	String optionValueForWBIPDR=null;
	    	
            if(wbChannelSet.lastIndexOf(";")>0){
        	arr=wbChannelSet.split(";");
        	for(int chSetindex=0;chSetindex<arr.length;chSetindex++){
        		optionValueForWBIPDR=parentId+"_"+arr[chSetindex];
        		if (logCat.isDebugEnabled()) logCat.debug("Adding mapping for WB channel(With BGid for handling docsQos3CmtsIfIndex mib) " + giaddValue+"_"  + optionValueForWBIPDR + " with channelid: " + wbChannelId);
        		addVlinkToOptionObjectHashMap(addedOrRemovedMap,wbChannelId,optionValueForWBIPDR,optionValueForWBIPDR,giaddValue);                 		}
            }else{
            	
            	optionValueForWBIPDR=	parentId+"_"+wbChannelSet;
            	if (logCat.isDebugEnabled()) logCat.debug("Adding mapping for WB channel " + giaddValue+"_"  + optionValueForWBIPDR + " with channelid: " + wbChannelId);
            	addVlinkToOptionObjectHashMap(addedOrRemovedMap,wbChannelId,optionValueForWBIPDR,optionValueForWBIPDR,giaddValue);
            }
	    }

	    
	    /**
	     * Mirrors the array form of handleAddingVlink, filling the DOCSIS removed maps from the
	     * repository's downstream vlinks. It then also covers deleted downstream vlinks in the
	     * change set, whose legacy channels may no longer appear in the repository.
	     */
	    private void handleRemovingVlink (DeviceVLinks[] repositoryDirectionB_Vlinks, 
	                                      HashMap removedDirectionA_HashMapValue, HashMap removedDirectionB_HashMapValue,
	                                      HashMap ipdr_removedDirectionA_HashMapValue, HashMap ipdr_removedDirectionB_HashMapValue,
	                                      Integer directionAVlinkID, String optionValueInHexMask1, String optionValueInHexMask2,
	                                      String giaddValue, DeviceVLinks[] changedDirectionB_Vlinks, 
	                                      String optionValueInHexMask1ForWb, String optionValueInHexMask2ForWb,
	                                      String optionValueForUSIPDR) {
	        
	        Integer directionBVlinkID = null;
	        Integer downstreamWbChannelID = null;
	        String optionValueForDSIPDR = null;
	        String downstreamLegacyChannelName = null;
	        String optionValueForWBIPDR = null;
	        String wbChannelName = null;
	        String wbStrSuffix=WB_STR_SUFFIX;
	        HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
            Iterator<String> wbKeysIterator =null;

	        for (int vlinkB_count = 0; vlinkB_count < repositoryDirectionB_Vlinks.length; vlinkB_count++){
	        	DeviceChannel[]	primaryDeviceChannelList = repositoryDirectionB_Vlinks[vlinkB_count].getLegacyChannels();
	        	if (primaryDeviceChannelList.length != 0){
	        		// Added once per downstream vlink that has legacy channels; addEntry drops the
	        		// repeats.
	        		addVlinkToOptionObjectHashMap(removedDirectionA_HashMapValue,directionAVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	        		for(int i=0;i<primaryDeviceChannelList.length;i++){
	        			directionBVlinkID = new Integer(primaryDeviceChannelList[i].getChannelIndex());
	        			downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
	        			addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,directionBVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	        		}
	        		if (repositoryDirectionB_Vlinks[vlinkB_count].getWideBandChannel() != null){
	        			wbChannels = repositoryDirectionB_Vlinks[vlinkB_count].getWideBandChannel();
	        			if(wbChannels!=null){
	        	            wbKeysIterator = wbChannels.keySet().iterator();
	        	            while(wbKeysIterator.hasNext()){
	        	            	DeviceChannel tmpDeviceChannel = (DeviceChannel) wbChannels.get(wbKeysIterator.next());
	                            downstreamWbChannelID = new Integer(tmpDeviceChannel.getChannelIndex());
	                            wbChannelName = tmpDeviceChannel.getName();
	                            optionValueForWBIPDR= repositoryDirectionB_Vlinks[vlinkB_count].getParentId()+"_"+tmpDeviceChannel.getChannelSetIndex();
	                           addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,downstreamWbChannelID, optionValueInHexMask1ForWb,optionValueInHexMask2ForWb,giaddValue);
	        	            }
	        			}
	        		}
	        	}
	        }
	        //also remove the mappings of the deleted direction B vlinks
	        for (int vlinkB_count = 0; vlinkB_count < changedDirectionB_Vlinks.length; vlinkB_count++){
	        	// Only downstream vlinks flagged deleted are taken from the change set, and only
	        	// their legacy channels are removed, not their wideband channels.
	        	if (changedDirectionB_Vlinks[vlinkB_count].isDeleted()){
	        		directionBVlinkID = new Integer(changedDirectionB_Vlinks[vlinkB_count].getVlinkIndex());
	                addVlinkToOptionObjectHashMap(removedDirectionA_HashMapValue,directionAVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	        		DeviceChannel[] primaryDeviceChannelList = changedDirectionB_Vlinks[vlinkB_count].getLegacyChannels();
	        		for(int i=0;i<changedDirectionB_Vlinks[vlinkB_count].getLegacyChannels().length;i++){
	        		    directionBVlinkID = new Integer(primaryDeviceChannelList[i].getChannelIndex());
	                    downstreamLegacyChannelName = primaryDeviceChannelList[i].getName();
	                    addVlinkToOptionObjectHashMap(removedDirectionB_HashMapValue,directionBVlinkID, optionValueInHexMask1,optionValueInHexMask2,giaddValue);
	        		}	            
	        	}
	        }
	    }
	    
	    /**
	     * Removes IPDR entries for one vlink. It uses prevParentId when isMacLayerModified is true
	     * and the vlink's current parent otherwise, and returns with a warning when there are no
	     * legacy channels. Unlike adding, legacy channels flagged as deleted are still removed.
	     */
	    private void handleRemovingVlink (DeviceVLinks repositoryDirectionB_Vlinks, 
	                                      HashMap ipdr_removedDirectionB_HashMapValue, String giaddValue, Integer prevParentId, boolean isMacLayerModified) {
	        
	        Integer directionBVlinkID = null;
	        Integer downstreamWbChannelID = null;
	        String optionValueForDSIPDR = null;
	        String optionValueForWBIPDR = null;
	        // Example: prevParentId 21 with isMacLayerModified true builds keys "21_..." even
	        // though the vlink now reports another parent.
	        Integer parentId = isMacLayerModified ? prevParentId : repositoryDirectionB_Vlinks.getParentId();
	        HashMap<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();
	        Iterator<String> wbKeysIterator =null;
	      
	        
	        if (logCat.isDebugEnabled()) logCat.debug("Handling removing vlink for " + repositoryDirectionB_Vlinks);
	        
	        DeviceChannel[]	primaryDeviceChannelList = repositoryDirectionB_Vlinks.getLegacyChannels();
	        if (primaryDeviceChannelList.length == 0) {
	        	logCat.warn("No legacy channels found in the vlink to remove from Mapping Interface :" + repositoryDirectionB_Vlinks);
	        	return;
	        }
	        String[] arr;
            for(int i=0;i<primaryDeviceChannelList.length;i++){
          	  directionBVlinkID = new Integer(primaryDeviceChannelList[i].getChannelIndex());
                 
                 // When a channel's set changed, the leg holds entries under the previous set, so
                 // the removal keys come from getPrevChannelSet.
                 if(primaryDeviceChannelList[i].isChannelsetModified()){
                	 if(primaryDeviceChannelList[i].getPrevChannelSet().lastIndexOf(";")>0){
                  		arr = primaryDeviceChannelList[i].getPrevChannelSet().split(";");
                  		for(int chSetindex=0;chSetindex<arr.length;chSetindex++){
                  		optionValueForDSIPDR=parentId+"_"+arr[chSetindex];
                    	if (logCat.isDebugEnabled()) logCat.debug("Removing mapping for legacy channel " + giaddValue+"_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
                      	addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,directionBVlinkID, optionValueForDSIPDR,optionValueForDSIPDR,giaddValue);
                  		}
                 	 }else{
                 	    // The message pairs the old key with the key built from the vlink's
                 	    // current parent and set.
                 	    optionValueForDSIPDR=parentId+"_"+primaryDeviceChannelList[i].getPrevChannelSet();
                 	    if (logCat.isDebugEnabled()) logCat.debug("Channelset for " + primaryDeviceChannelList[i].getName() + " has been modified from" + optionValueForDSIPDR + " to " + 
                 	        repositoryDirectionB_Vlinks.getParentId() +"_"+primaryDeviceChannelList[i].getChannelSetIndex());
                      }
                }else{
                	if(primaryDeviceChannelList[i].getChannelSetIndex().lastIndexOf(";")>0){
                  		arr = primaryDeviceChannelList[i].getChannelSetIndex().split(";");
                  		 for(int chSetindex=0;chSetindex<arr.length;chSetindex++){
                  		optionValueForDSIPDR=parentId+"_"+arr[chSetindex];
                  		if (logCat.isDebugEnabled()) logCat.debug("Removing mapping for legacy channel " + giaddValue+"_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
                  		addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,directionBVlinkID, optionValueForDSIPDR, optionValueForDSIPDR,giaddValue);
                  		 }
                	}else{
                		optionValueForDSIPDR=parentId+"_"+primaryDeviceChannelList[i].getChannelSetIndex();
                	}
                 }
                 // This trailing add is the only add for an unsplit set. In the split case it
                 // repeats the last part, which addEntry drops as a duplicate pair.
                 if (logCat.isDebugEnabled()) logCat.debug("Removing mapping for legacy channel " + giaddValue+"_" + optionValueForDSIPDR + " with channelid: " + directionBVlinkID);
                 addVlinkToOptionObjectHashMap(ipdr_removedDirectionB_HashMapValue,directionBVlinkID, optionValueForDSIPDR,optionValueForDSIPDR,giaddValue);
            }
	        if (repositoryDirectionB_Vlinks.getWideBandChannel() != null){
	        	wbChannels = repositoryDirectionB_Vlinks.getWideBandChannel();
	        	if(wbChannels!=null){
	                wbKeysIterator = wbChannels.keySet().iterator();
	                while(wbKeysIterator.hasNext()){
	                	DeviceChannel tmpDeviceChannel = (DeviceChannel) wbChannels.get(wbKeysIterator.next());
	                    downstreamWbChannelID = new Integer(tmpDeviceChannel.getChannelIndex());
	                    // Wideband removals also use the previous channel set when it changed,
	                    // under the same parent ID as the legacy channels.
	                    if(tmpDeviceChannel.isChannelsetModified()){
	                        addWBVlinkMappings(ipdr_removedDirectionB_HashMapValue,tmpDeviceChannel.getPrevChannelSet(),parentId,downstreamWbChannelID,giaddValue);
	                    }else{
	                    	
	                    	addWBVlinkMappings(ipdr_removedDirectionB_HashMapValue,tmpDeviceChannel.getChannelSetIndex(),parentId,downstreamWbChannelID,giaddValue);
	                    }
	    	            	
	    	            }
	            	}
	           }
		}
	    
	    /**
	     * Ignores negative channel IDs, such as -1. Entries are keyed by the first option only: a
	     * new key gets an OptionObject created with channelID, while an existing key keeps the
	     * vlink id it was created with even if channelID differs. Both options are recorded for
	     * giaddValue; for IPDR the two strings are equal, so only one pair is stored.
	     */
	    private void addVlinkToOptionObjectHashMap (HashMap optionHashMap, Integer channelID, 
	                                                String optionValueInHexMask1, String optionValueInHexMask2, 
	                                                String giaddValue){
	        int vlinkIdIntVal = channelID.intValue();
	        if (vlinkIdIntVal < 0)
	            return;
	        
	        OptionObject optionObj = null;
	        if (optionHashMap.containsKey(optionValueInHexMask1)){
	            optionObj = (OptionObject)optionHashMap.get(optionValueInHexMask1);
	        }else{
	            optionObj = new OptionObject(logCat, vlinkIdIntVal);
	            optionHashMap.put(optionValueInHexMask1, optionObj);
	        }
	        optionObj.addEntry(giaddValue, optionValueInHexMask1);
	        optionObj.addEntry(giaddValue, optionValueInHexMask2);
	    }
	    
	    /**
	     * Lower-case hexadecimal, left-padded with zeros to OPTIONLENGTH digits. Example: 0x40015
	     * becomes "40015" and then "00040015". A value with the top bit set already has eight
	     * digits, such as "80040015", so it gets no padding.
	     */
	    private String translateOptionValueToString (int value){
	        StringBuffer strBuf = new StringBuffer();
	        String option = Integer.toHexString(value);
	        
	        int lclOptionLenght=OPTIONLENGTH;
	        for (int i = option.length(); i < lclOptionLenght ; ++i){
	            strBuf.append("0");
	        }
	        strBuf.append(option);
	        return strBuf.toString();
	    }
	    
	    @Override
	    public String toString(){
	        return super.toString();
	    }
	    
	    /**
	     * Holds one vlink id with parallel giaddr and option lists. Index i of both lists forms
	     * one pair, because addEntry always appends to both together.
	     */
	    private static class OptionObject{
	        
	        public OptionObject(Logger category, int id){
	            logcat=category;
	        	vlinkId = id;
	        }
	        
	        /**
	         * Lists the vlink id, then one "giaddr,option" line per pair in insertion order.
	         */
	        public String toString (){
	            StringBuffer strBuff = new StringBuffer();
	            int giaddrSize = giaddr.size();
	            String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
	            
	            strBuff.append("Vlink: " + vlinkId + lineSeparator);
	            for (int i = 0; i < giaddrSize; i++){
	                strBuff.append(giaddr.get(i) + "," + option.get(i)+ lineSeparator);
	            }
	            return strBuff.toString ();
	        }
	        
	        //adds an option entry to the vlink that represents it.
	        public void addEntry (String giaddrVal, String optionVal){
	        	// The check key is the giaddr and option joined with no separator. A pair already
	        	// seen is logged and ignored, so each list keeps one copy per pair.
	        	String keyValue=giaddrVal+optionVal;
	        	if(optionDuplicationChecker.contains(keyValue)){
	        		logcat.debug(giaddrVal+','+optionVal+", couple already exist");
	        		return;
	        	}
	            giaddr.add(giaddrVal);
	            option.add(optionVal);	           
	            optionDuplicationChecker.add(keyValue);
	        }
	        
	        /**
	         * The two arrays are aligned by index and are sent to the leg as one element each of
	         * the parallel arrays.
	         */
	        public Object[] getGiaddrArray (){
	            return giaddr.toArray();
	        }
	        
	        public Object[] getOptionArray (){
	            return option.toArray();
	        }
	      
	        public final int getVlinkId()
	        {
	            return vlinkId;
	        }
	        
	        /**
	         * Empties only the duplicate-check set; the giaddr and option lists keep their
	         * entries.
	         */
	        public void clear(){
	        	optionDuplicationChecker.clear();
	        }
	        private ArrayList giaddr = new ArrayList();
	        private ArrayList option = new ArrayList();
	        /**
	         * -1 is overwritten by the constructor, and addVlinkToOptionObjectHashMap never
	         * creates an OptionObject with a negative id.
	         */
	        private int vlinkId = -1;
	        /**
	         * Holds giaddr+option strings for pairs already stored.
	         */
	        private HashSet optionDuplicationChecker = new HashSet();
	        private Logger logcat=null;
	        
	    }
	    
	   /**
	    * Set only by checkLegStarted, during construction, and read before each group of leg
	    * calls.
	    */
	   private boolean is_rdr_dhcp_leg_started=false;
	   private boolean is_ipdr_leg_started=false;
	   /**
	    * Evaluated once, when the instance is built; handleVLinkChange reads the logger afresh
	    * into a local of the same name.
	    */
	   private boolean isDebugEnabled = logCat.isDebugEnabled();
	   private static final String ADD_MAPPING_METHOD = "addMappingTableData";
	    private static final String REMOVE_MAPPING_METHOD = "removeMappingTableData";
	   private static final String ADD_IPDR_MAPPING_METHOD = "addIPDRMappingTableData";
	    private static final String REMOVE_IPDR_MAPPING_METHOD = "removeIPDRMappingTableData";
	    /**
	     * The top bit; ORed into the first option value to form the second option.
	     */
	    private static final int DEVICE_TYPE_MASK = 0x80000000;
	    /**
	     * Keeps the low 16 bits of a mac layer index as the parent ID.
	     */
	    private static final int SNMP_INTERFACE_MASK = 0x0000FFFF;
	    /**
	     * Bits 16 to 23 of the option value, which hold the shifted upstream ifIndex + 1.
	     */
	    private static final int UP_CHANNEL_ID_MASK = 0x00FF0000;
	    /**
	     * Eight hex digits cover a full 32-bit int, so padded options are always this long.
	     */
	    private static final short OPTIONLENGTH = 8;
	    /**
	     * Shift that moves ifIndex + 1 into the bits selected by UP_CHANNEL_ID_MASK.
	     */
	    private static final short UPSTREAM_CHANNEL_ID_OFFSET = 16;
	    private static final String WB_STR_SUFFIX = "_WB";
	    /**
	     * Type names for the leg mapping operations, in the order sendDataToLeg passes its
	     * arguments: policy, giaddr arrays, option arrays and vlink ids.
	     */
	    private static final String[] MAPPING_SIGNATURE = new String[] {
	        String.class.getName(),
	        Object[].class.getName(),
	        Object[].class.getName(),
	        int[].class.getName()};
	    
}
