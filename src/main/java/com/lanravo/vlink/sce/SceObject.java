/*
 * Keeps the vlink view of one logical SCE: its devices in a map keyed by device name, the up and
 * down vlink indexes to ignore, and a connected flag driven by network-model events.
 * updateSCEWithVlinks pushes a change set to the SCE. It resolves up to two physical element names
 * and their RPC sessions through the network-model MBean, checks that vlinks are enabled, and
 * builds one agent interface per session according to its reported version. It then sends
 * deletions, followed by additions and updates, in bulks. Connection events filtered to this SCE
 * name register notification listeners on the sessions, and reload or policy-change notifications
 * restart synchronization through VLinkDataSynchMngr.
 */
package com.lanravo.vlink.sce;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcNotificationListener;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkDataSynchMngr;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceConfig;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceRepositoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.ObjectName;
import javax.management.OperationsException;

import org.apache.log4j.Logger;

/**
 *
 * The SceObject class represents A SCE (vlink wise). 
 * It holds all devices that ar associated to this SCE.
 * 
 *
 */
public class SceObject implements ElementConnectionEventListener, RpcNotificationListener{
	/**
	 * Fallback bandwidth returned by getMaxBoxBwSize when the SCE cannot report its network-side
	 * bandwidth; it is then passed to every update bulk.
	 */
	public final static int SCE_DEFAULT_MAX_BW_SIZE = 1000 * 1000;//1 Mega in BPS
	public static final int INT_PERCENTAGE = 100;
	public static final double BPS_TO_KBPS = 1000;
	public static final double MIN_SCE_GC_VALUE_IN_KBPS = 16;
	/**
	 * Used as a prefix: handleNotification resynchronizes on any notification type that starts
	 * with it, and getNotificationTypes requests only this type.
	 */
	public static final String APPLICATION_CFG_RELOAD_NAME = "ASYNC_appConfigAppliedAfterReload";

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Builds a multi-line summary; the devices section ends with a trailing ", " after the
		// last name.
		StringBuffer strBuf = new StringBuffer();
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		strBuf.append("SCE Name:" + sceName + ", " +
				"dirtyBit=" + dirtyBit + ", " +
				"isConnected=" + isSceConnected +
				lineSeparator);
		strBuf.append("---------" + lineSeparator);
		strBuf.append("Devices:" + lineSeparator);
		for(Iterator iter = deviceMap.values().iterator(); iter.hasNext();){
			strBuf.append(((DeviceData)iter.next()).getName() + ", ");
		}
		strBuf.append(lineSeparator);
		strBuf.append("VLink Information:" + lineSeparator);
		strBuf.append("MinValidVlinkIndexInSce=" + getMinValidVlinkIndexInSce());
		// Uses the cached value from the last getMaxValidVlinkIndexInSce call instead of querying
		// the SCE, so it prints N/A until a read has succeeded and again after a failed read has
		// reset it to -1.
		strBuf.append(", MaxValidVlinkIndexInSce=" + (lastMaxNumberOfVlinksValue > 0  ? Integer.toString(lastMaxNumberOfVlinksValue) : "N/A") + 
				lineSeparator );
		// Runs a repository query through getAvailableVlinkIndexes, so building this string is not
		// a cheap field dump.
		strBuf.append(getAvailableVlinkIndexes());
		return strBuf.toString();
	}
	
	
	
	/**
	 * Will be called after all apply operation in vlink configuration service is finish and all the database is populated 
	 */
	protected void postAllApply(){
		
		// Stays null if the query throws, and the method then returns before touching any device.
		String[] relatedNames = null;
		
		try{
			// Asks the network-model MBean for the names of CMs connected to this SCE; the result
			// decides how device CM sync statuses are treated.
			relatedNames = 
			(String[])mbeanServer.invoke(
					MBeanNames.NETWORK_MODEL,
					"getCMNamesConnectedToSE",
					new Object[]{sceName},
					new String[]{"java.lang.String"});
		}catch(Exception e){
			// On failure no device status is changed and no synchronization is started.
			logcat.warn("VLM was not able to get CM Names Connected To SE " + sceName + ", SCE is probably deleted");
			logcat.debug(e, e);
			return;
		}

		DeviceData[] deviceList = this.getAllDevices();

		if (relatedNames.length == 0){
			logcat.info("postAllApply no CM is being connected to sce " + sceName + " setting device cm sync status to NA");
			// Value 3 is what the code calls NA; every device gets it when no CM is attached.
			short synchStatusNA = 3;
			for(int i=0; i < deviceList.length; i++){
				deviceList[i].setCmSynchStatus(synchStatusNA);
			}
		}else{
			logcat.info("postAllApply: CM is being connected to sce " +sceName);
			/*
			 * If at least one device has CM sync status NA, start CM synchronization
			 */
			short synchStatusNA = 3;
			// Scans until the first device whose status is 3, starts one CM synchronization for
			// the whole SCE and stops, so ten such devices still cause only a single call.
			for(int i=0; i < deviceList.length; i++){
				if (deviceList[i].getCmSyncStatus() == synchStatusNA){
					//start com synchronization
					VLinkDataSynchMngr.getInstance().synchronizeCMOperation(sceName);
					return;
				}			
			}

		}
	}
	
	/**
	 * 
	 * @return String represented from VLink indexes that are available 
	 */
	public String getAvailableVlinkIndexes(){
		// Lists the vlinks the repository reports as not existing for this SCE, each as ",
		// index/direction=i/dir".
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		StringBuffer strBuf = new StringBuffer();
		DeviceRepositoryData.SceRepositoryData sceRepositoryData = new DeviceRepositoryData.SceRepositoryData();
		VLinkData vlinkData = sceRepositoryData.getNonExistingVlinks(this);
		VLinkData.DeviceVLinks[] deviceVlinks = vlinkData.getAllVlinks();
		// A line separator is written after every tenth entry, so 23 entries give breaks after the
		// 10th and 20th entries and no break after the last 3.
		int totalNumInLines = 10;
		int numInLine = 0;
		for (int i = 0; i < deviceVlinks.length; i++) {
			numInLine++;
			strBuf.append(", index/direction=" + deviceVlinks[i].getVlinkIndex());
			strBuf.append( '/' + deviceVlinks[i].getDirectionAsString());
			if (numInLine == totalNumInLines){
				strBuf.append(lineSeparator);
				numInLine = 0;
			}
		}
		return strBuf.toString();
	}
	
	/**
	 * Constructr, get the SCE name 
	 * @param _mbeanServer
	 * @param name SCE name
	 * @param dirty dirty bit
	 * @param category logger category
	 */
	public SceObject(MBeanServer _mbeanServer, String name, boolean dirty, Logger category){
		// A null name is rejected up front because the event filter and every network-model query
		// key on sceName.
		if (name == null) {
			throw new IllegalArgumentException("Null value is not a valid name for SCE");
		}
		mbeanServer = _mbeanServer;
		this.sceName = name;
		dirtyBit = dirty;
		this.logcat = category;
		mbeanServer = _mbeanServer;
		// Registration runs last, after sceName and logcat are set, because the filter reads
		// sceName and the failure path logs through logcat.
		initConnectionStateEventListener();
	}
	
	private void initConnectionStateEventListener() {
		try {
			// Casts each event to NetworkElementEvent and passes only events whose element name
			// equals this SCE's name, so the listener methods below see only this SCE.
			EventFilter f = new EventFilter() {
				@Override
				public boolean eventEnabled(MBeanEvent event) {
					NetworkElementEvent e = (NetworkElementEvent) event;
					return e.elementName.equals(SceObject.this.sceName);
				}			
			};

			// Registers this object as the ElementConnectionEventListener on the network model; a
			// failure is only logged, and the object then gets no connection events from this
			// registration.
			EventManagerApiFactory.createEventManagerApi(mbeanServer).addEventListener(MBeanNames.NETWORK_MODEL, 0, 
					4, this, f);
		}
		catch(Exception e) {
			// this is not fatal
			logcat.error("Error registering event listener to NetworkModel", e);
		}
	}
	


	
	/**
	 * Add device to this sce
	 * @param device
	 */
	public void addDevice(DeviceData device){
		// Keyed by device name, so adding a device whose name is already present replaces the
		// earlier entry.
		deviceMap.put(device.getName(), device);
	}
	
	/**
	 * Remove device from this sce
	 * @param device
	 * @return DeviceData
	 */
	public DeviceData removeDevice(DeviceData device){
		// Removes by name, so any DeviceData with the same name is removed; returns null when no
		// device has that name.
		return removeDevice(device.getName());
	}
	
	/**
	 * 
	 * @return boolean
	 */
	public final boolean isEmpty(){
		return deviceMap.isEmpty();
	}
	
	/**
	 * return all device that are associated to this sce
	 * @return DeviceData[]
	 */
	public DeviceData[] getAllDevices(){
		// Returns a new array snapshot; later changes to the map are not reflected in it.
		return (DeviceData[])deviceMap.values().toArray(new DeviceData[deviceMap.size()]);
	}
	
	/**
	 * Return SCE name
	 * @return String
	 */
	public final String getSceName(){
		return sceName;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	public final boolean getDirtyBit(){
		return dirtyBit;
	}


	/**
	 * Remove device with name=deviceName
	 * @param String deviceName
	 * @return DeviceData
	 */
	public DeviceData removeDevice(String deviceName){
		return (DeviceData)deviceMap.remove(deviceName); 
	}
	
	/**
	 * 
	 * @return int
	 */
	public final int getMinValidVlinkIndexInSce(){
		// Vlink indexes always start at 1; the upper bound comes from getMaxValidVlinkIndexInSce.
		return 1;
	}
	
	/**
	 * 
	 * @return int
	 */
	public final int getMaxValidVlinkIndexInSce(){
		// Returns -1 when the session cannot be obtained or the value cannot be read; in the
		// session-failure case the cached lastMaxNumberOfVlinksValue is left unchanged.
		SessionObject sceSession = null;
		try{
			sceSession = (RpcSessionObjectImpl)mbeanServer.invoke(
					MBeanNames.NETWORK_MODEL,
					"getSessionObject",
					new Object[]{sceName},
					new String[]{"java.lang.String"});
			if (sceSession == null){
				logcat.warn("getSessionObject is null for SCE " + sceName);
				return -1;
			}
		}catch(Exception e){
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("getMaxValidVlinkIndexInSce - failed to get session to SCE ");
			strBuff.append(sceName);
			logcat.warn(strBuff.toString());
			return -1;
		}


		try{
			// Also updates the cached value used by toString.
			lastMaxNumberOfVlinksValue =
				((Integer)sceSession.invoke(
						SceContainer.getInstance().getEngageObjectName(),
						"getMaxNumberOfVlinks", null, null)).intValue();
		}catch(Exception e){
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("getMaxValidVlinkIndexInSce: failed to read the maximum vlink index from SCE ");
			strBuff.append(sceName);
			strBuff.append(", check for application existence and that vlink mode is enabled");
			logcat.warn(strBuff.toString() + ", " + Exceptions.getExceptionDumpString(e, false));
			// The cache is reset to -1 on a read failure, so toString shows N/A afterwards.
			lastMaxNumberOfVlinksValue = -1;
			return lastMaxNumberOfVlinksValue;//if value is not known then return -1 
		}

		// The SCE reports a count, and the highest valid index is one less: a reported 4096 gives
		// 4095.
		lastMaxNumberOfVlinksValue--;

		return lastMaxNumberOfVlinksValue;
	}
	

	
	
	/**
	 * For a specific SCE will perform remove, add and modify operations.
	 * @param vlinkData 
	 * @param deviceConfig
	 * @param isLogAll
	 * @return 2 on success, 1 on failure
	 * @throws OperationsException
	 * @throws RuntimeException
	 */
	public final short updateSCEWithVlinks(VLinkData vlinkData, DeviceConfig deviceConfig, boolean isLogAll)
	throws OperationsException, RuntimeException{
		// Makes two passes over the same change set, deletions first and then additions and
		// updates; each pass is sent in bulks to every agent interface built for the connected
		// sessions.
		VLinkData.DeviceVLinks[] changedVlinks = vlinkData.getAllVlinks();
		// An empty change set counts as success (2) without contacting the SCE.
		if (changedVlinks.length == 0) {
			if (logcat.isDebugEnabled()) {
				logcat.debug("There are no updates for sce " + sceName);
			}
			return 2;
		}
		String[] seNames = new String[2];
		RpcSessionObjectImpl[] rpcSessions = new RpcSessionObjectImpl[2];
		// Fills both arrays by slot (SCE_0, SCE_1); a slot stays null when its element name or
		// session could not be obtained.
		getRpcSessions(seNames, rpcSessions);
		// With no session in either slot nothing can be sent, so a user-log warning is written and
		// failure (1) returned.
		if (rpcSessions[SCE_0] == null && rpcSessions[SCE_1] == null){
			//finish - can not send delete,update or add.
			String message = 
				UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SceConnectionExistance",
						new String[]{sceName});
			UserLog.warn(VLinkMngrMBean.getCategory(), message);
			return 1;
		}

		// Needs at least one session that reports vlinks enabled; the per-element warnings are
		// already user-logged inside the check.
		if (!checkApplicationExistance(rpcSessions, seNames)){
			return 1;
		}

		if (isLogAll){
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("Update SCE ");
			strBuff.append(sceName);
			strBuff.append(" upFactor=");
			strBuff.append(deviceConfig.getUpstreamFactor());
			strBuff.append(" downFactor=");
			strBuff.append(deviceConfig.getDownstreamFactor());
			logcat.info(strBuff.toString());
		}
		ArrayList vlinkRelatedToChannel = new ArrayList();
		ArrayList deletedChannel = new ArrayList();
		// Bulk threshold from configuration; it bounds how many deleted channels or added vlinks
		// pile up before a send is triggered.
		int vlinkBulkSize = VLinkConfiguration.getInstanace().getSceBulkSize();

		int numOfDeletedChannelInDb = 0;
		int numOfDeletedChannelInSce = 0;
		boolean isDebugEnabled = logcat.isDebugEnabled();

		// Starts as success and is only ever lowered to 1, so one failed bulk marks the whole
		// update as failed even if later bulks succeed.
		short updateResult = 2;

		SceAgentInterface[] sceAgentInterface = null;
		
		short[] agentVersions = new short[]{0,0};
		
		// Builds one agent interface per session whose version could be read; agentVersions
		// receives each parsed version by slot.
		sceAgentInterface = getAgentVersion(rpcSessions, seNames, agentVersions , isLogAll, deviceConfig);
		
		// Without a first interface neither pass can send anything, so the update fails here.
		if(null == sceAgentInterface || sceAgentInterface.length == 0 || null == sceAgentInterface[0]){
			logcat.error("Failed to send data to SCE since sceAgentInterface is null or empty");return 1;
		}
		
		int sendMessageCount = 0;
	
		
		//delete Vlinks
		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();
		Iterator<String> wbKeysIterator = null;

		int changedVlinksLength = changedVlinks.length;
		short lclSynchStatusFailure = 1;
		
		// The interface array comes from a HashSet, so element 0 is whichever interface the set
		// yields first, not necessarily the one for slot SCE_0.
		int sceAgentInterfaceLength = sceAgentInterface.length;
		
		// Delete pass: collects channels to remove, keeping deletedChannel and
		// vlinkRelatedToChannel aligned so that entry k of one belongs to entry k of the other.
		for(int i = 0; i < changedVlinksLength; i++) {

			handleLogMessage(isDebugEnabled, changedVlinks[i]);

			// collect the deleted channels of vlinks that still exist
			if (((!changedVlinks[i].isDeleted()) && (!changedVlinks[i].isMarkToBeDeleted())) ) {

				// For a vlink that stays, only channels flagged as deleted are sent for removal,
				// and only when the vlink reports a deleted channel or a modification.
				if (changedVlinks[i].isChannelDeleted() || changedVlinks[i].isModified()) {
					wbChannels = changedVlinks[i].getWideBandChannel();
					if(wbChannels != null){
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()){
							DeviceChannel tmpDeviceChannel = wbChannels.get(wbKeysIterator.next());
							if (tmpDeviceChannel != null && tmpDeviceChannel.isDeleted()) {
								deletedChannel.add(tmpDeviceChannel);
								vlinkRelatedToChannel.add(changedVlinks[i]);
								numOfDeletedChannelInDb++;
							}
						}
					}
					DeviceChannel[] legacyChannels = changedVlinks[i].getLegacyChannels();
					for(int pos = 0; pos < legacyChannels.length ; pos++) {
						if (legacyChannels[pos].isDeleted()) {
							deletedChannel.add(legacyChannels[pos]);
							numOfDeletedChannelInDb++;
							vlinkRelatedToChannel.add(changedVlinks[i]);
						}
					}
				}
			}
			else{
				// When the vlink itself is deleted or marked for deletion, every legacy channel
				// and every non-null wideband channel is queued for removal, whatever its own
				// flag.
				DeviceChannel[] legacyChannels = changedVlinks[i].getLegacyChannels();
				for(int pos = 0; pos < legacyChannels.length ;pos++) {
					vlinkRelatedToChannel.add(changedVlinks[i]);
					deletedChannel.add(legacyChannels[pos]);
					numOfDeletedChannelInDb++;
				}
				wbChannels = changedVlinks[i].getWideBandChannel();
				if(wbChannels != null){
					wbKeysIterator = wbChannels.keySet().iterator();
					while(wbKeysIterator.hasNext()){
						DeviceChannel tmpDeviceChannel = wbChannels.get(wbKeysIterator.next());					
						if(tmpDeviceChannel != null){
							deletedChannel.add(tmpDeviceChannel);
							vlinkRelatedToChannel.add(changedVlinks[i]);
							numOfDeletedChannelInDb++;
						}
					}
				}
			}
			
			// The size is checked only after a whole vlink is processed, so a bulk can exceed the
			// threshold: with a bulk size of 100, 98 queued channels plus a vlink with 5 channels
			// sends 103. The last vlink always forces a send, even of empty lists.
			if (deletedChannel.size() >= vlinkBulkSize || i + 1 == changedVlinksLength) {
				// A return of -1 marks the update as failed; any other value is added to the count
				// of deletions the SCE applied.
				sendMessageCount = sceAgentInterface[0].sendDeleteMessage(deletedChannel, vlinkRelatedToChannel);
				if (sendMessageCount == - 1){
					updateResult = lclSynchStatusFailure;
				}else{
					numOfDeletedChannelInSce += sendMessageCount;
				}
				
				// The second interface receives the same bulk, but its result affects neither
				// updateResult nor the statistics.
				if (sceAgentInterfaceLength > 1){
					if (sceAgentInterface[1] != null){
						sceAgentInterface[1].sendDeleteMessage(deletedChannel, vlinkRelatedToChannel);
					}
				}
				// Both lists are cleared together so they stay aligned for the next bulk.
				deletedChannel.clear();
				vlinkRelatedToChannel.clear();
			}

		}
		
		// Read once, after deletions, and passed unchanged to every update bulk below.
		long maxBoxBwSize = getMaxBoxBwSize(rpcSessions, seNames);

		//add / update Vlinks
		ArrayList addedVlinks = new ArrayList();
		HashMap addedVlinkIdAndDirectionToNameMap = new HashMap();
		HashMap addedChannelIdAndDirectionToNameMap = new HashMap();
		ArrayList addedUpsreamChannels = new ArrayList();
		ArrayList addedDownstreamChannels = new ArrayList();
		ArrayList tmpArrayList = new ArrayList();
		DeviceChannel[] tmpLegacyChannel = null;
		DeviceChannel tmpChannel = null;
		changedVlinksLength = changedVlinks.length;

		int numOfAddedChannelsInDb = 0;
		int numOfAddedVlinksInDb = 0;
		// Add and update pass: gathers added or modified vlinks, sorts their non-deleted channels
		// by direction, and maps index-direction keys to names for the agent.
		for(int i = 0; i < changedVlinksLength; i++) {

			handleLogMessage(isDebugEnabled, changedVlinks[i]);


			if (changedVlinks[i].isAdded() || changedVlinks[i].isModified()) {
				numOfAddedVlinksInDb++;
				// Counted once per vlink here and once more per non-deleted wideband channel
				// below; legacy channels are not counted individually.
				numOfAddedChannelsInDb ++;
				addedVlinks.add(changedVlinks[i]);
				// Key is the vlink index, "_" and the direction, so index 5 with direction d gives
				// "5_d".
				addedVlinkIdAndDirectionToNameMap.put(changedVlinks[i].getVlinkIndex() + "_" + changedVlinks[i].getDirection(), changedVlinks[i].getName());

				// The vlink's direction decides whether its channels go to the upstream or the
				// downstream list.
				if(changedVlinks[i].isUpstreamDirection()) {
					tmpArrayList = addedUpsreamChannels;
				} else {
					tmpArrayList = addedDownstreamChannels;
				}
				
				//legacy channels
				tmpLegacyChannel = changedVlinks[i].getLegacyChannels();
				for(int channelIdx = 0 ; channelIdx < tmpLegacyChannel.length; channelIdx++) {	
					if (!tmpLegacyChannel[channelIdx].isDeleted()){
						addedChannelIdAndDirectionToNameMap.put(tmpLegacyChannel[channelIdx].getChannelIndex() + "_" +
								changedVlinks[i].getDirection(), tmpLegacyChannel[channelIdx].getName());
						tmpArrayList.add( tmpLegacyChannel[channelIdx]);	
					}
				}
				//WB channels
				if(changedVlinks[i].getWideBandChannel() != null){
					wbChannels = changedVlinks[i].getWideBandChannel();
					if(wbChannels != null){
						wbKeysIterator = wbChannels.keySet().iterator();
						while(wbKeysIterator.hasNext()){
							tmpChannel = wbChannels.get(wbKeysIterator.next());
							// Channels flagged as deleted were handled in the delete pass, so they
							// are left out of the update.
							if (tmpChannel.isDeleted())
								continue;
							tmpArrayList.add(tmpChannel);
							addedChannelIdAndDirectionToNameMap.put(tmpChannel.getChannelIndex() + "_"+ changedVlinks[i].getDirection(),tmpChannel.getName());
							numOfAddedChannelsInDb ++;
						}
					}
				}
			}

			// Same trigger rule as the delete pass, counted in vlinks rather than channels; the
			// last iteration always sends.
			if (addedVlinks.size() >= vlinkBulkSize || i + 1 == changedVlinksLength) {
				// A false return from the first interface marks the update as failed; the second
				// interface's return value is not checked.
				if(!sceAgentInterface[0].sendVlinkUpdateMessage(addedVlinks, addedUpsreamChannels, addedDownstreamChannels, addedChannelIdAndDirectionToNameMap, addedVlinkIdAndDirectionToNameMap, deviceConfig, maxBoxBwSize)){
					updateResult = lclSynchStatusFailure;
				}

				if (sceAgentInterfaceLength > 1){
					if (sceAgentInterface[1] != null){
						sceAgentInterface[1].sendVlinkUpdateMessage(addedVlinks, addedUpsreamChannels, addedDownstreamChannels, addedChannelIdAndDirectionToNameMap, addedVlinkIdAndDirectionToNameMap, deviceConfig, maxBoxBwSize);
						
					}
				}
				addedVlinks.clear();
				addedUpsreamChannels.clear();
				addedDownstreamChannels.clear();
				addedVlinkIdAndDirectionToNameMap.clear();
			}
		}
		
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("VLM statistics update on SCE: ");
		strBuf.append(sceName + lineSeparator + numOfAddedChannelsInDb);
		strBuf.append("success add and modify operations." + lineSeparator);
		strBuf.append(numOfDeletedChannelInSce);
		strBuf.append(" success delete operations, out of ");
		strBuf.append(numOfDeletedChannelInDb);
		strBuf.append(lineSeparator);
		logcat.info(strBuf.toString());
		// 2 when every bulk sent to the first interface succeeded, otherwise 1.
		return updateResult;
	}

	/**
	 * Reads the network-side bandwidth from the session in slot SCE_0, falling back to slot SCE_1
	 * when slot SCE_0 is empty; callers reach this only after at least one session was found.
	 */
	private final long getMaxBoxBwSize( RpcSessionObjectImpl[] rpcSessions, String[]seNames ){
		RpcSessionObjectImpl rpcSession = null;
		String seName = null;
		if (null != rpcSessions[SCE_0]){
			rpcSession = rpcSessions[SCE_0];
			seName = seNames[SCE_0];
		}else {
			rpcSession= rpcSessions[SCE_1];
			seName = seNames[SCE_1];
		}
		// The default stays in place if the call throws, so the update continues with 1,000,000.
		long maxBwSize = SCE_DEFAULT_MAX_BW_SIZE;
		try{
			ObjectName engageObjectName = SceContainer.getInstance().getEngageObjectName();
			maxBwSize = ((Long)rpcSession.invoke(engageObjectName, "getMaxNetworkSideBwValue",
					null, null)).longValue();
		}
		catch(Exception e){
			logcat.warn(seName + " failed to retreive Max Network Side Bw Value in sce ", e);
		}
		return maxBwSize;
	}
	/**
	 * Check if the application exist in the SCE box
	 * @param rpcSessions
	 * @param seNames
	 * @return
	 */
	private boolean checkApplicationExistance(RpcSessionObjectImpl[] rpcSessions,String[] seNames){
		// Each present session is checked even when the first one passes, so every element without
		// vlinks enabled gets its own user-log warning; the result is true if either one reports
		// enabled.
		boolean rpcConnectionExistWithSce1 = (rpcSessions[SCE_0] != null);
		boolean rpcConnectionExistWithSce2 = (rpcSessions[SCE_1] != null);
		short isVlinkEnable;

		//Application existence verification
		if (rpcConnectionExistWithSce1){
			isVlinkEnable = isVlinkInSceEnable(rpcSessions[SCE_0]);
			if (isVlinkEnable != VLINK_STATUS__ENABLE){
				rpcConnectionExistWithSce1 = false;
				String message = returnVlinkMessage(isVlinkEnable, seNames, SCE_0);
				UserLog.warn(VLinkMngrMBean.getCategory(), message);
			}
		}

		if (rpcConnectionExistWithSce2) {
			isVlinkEnable = isVlinkInSceEnable(rpcSessions[SCE_1]);
			if (isVlinkEnable != VLINK_STATUS__ENABLE){
				rpcConnectionExistWithSce2 = false;
				String message = returnVlinkMessage(isVlinkEnable, seNames, SCE_1);
				UserLog.warn(VLinkMngrMBean.getCategory(), message);
			}
		}

		return rpcConnectionExistWithSce1 || rpcConnectionExistWithSce2;
	}
	/**
	 * return a specific user log
	 * @param isVlinkEnable
	 * @param seNames - in which SCE
	 * @param sceIdx - which SCE
	 * @return
	 */
	private String returnVlinkMessage(short isVlinkEnable, String[] seNames, short sceIdx){
		// Maps each non-enabled status code to its user-log message, filling in the physical
		// element name for that slot.
		switch (isVlinkEnable){
			case VLINK_STATUS__DISABLED:
				return UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".VlinkNotEnabledOrSupportedInScePhysical", 
						new String[]{seNames[sceIdx]});
			case VLINK_STATUS__NO_APP_FOUND:
				return UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".ApplicationNotExistInScePhysical",
						new String[]{seNames[sceIdx]});
			case VLINK_STATUS__CONNECTION_INTERRUPT:
				return UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SceConnectionInterrupt",
						new String[]{seNames[sceIdx]});
		}
		// Any other status falls through here, logs a warning and yields an empty message.
		logcat.warn("Should not reach here recieved value: " + isVlinkEnable);
		return "";
	}
	
	/**
	 * Registers listeners on every session that exists: this object for FUNCTIONALITY
	 * notifications, and a SceEngageListener wrapping this object for the engage object. Both
	 * routes end in handleNotification.
	 */
	private void initStream(){
		String[] seNames = new String[2];
		RpcSessionObjectImpl[] rpcSessions = new RpcSessionObjectImpl[2];

		getRpcSessions(seNames, rpcSessions);
		for (int i = 0; i < rpcSessions.length ; i++){
			if (rpcSessions[i] != null){
				try {
					rpcSessions[i].streamAddNotificationListener(MBeanNames.FUNCTIONALITY, this, null, null);
					rpcSessions[i].streamAddNotificationListener(SceContainer.getInstance().getEngageObjectName(), new SceEngageListener(this), null, null);
				} catch (Exception e) {
					// A failure on one session is logged and the loop moves on, so the other
					// element can still get its listeners.
					logcat.warn(sceName + ": Failed to streamAddNotificationListener for rpc " + rpcSessions[i],e);
				} 

			}
		}
	}

	/**
	 * 
	 * @param isLogAll
	 * @param vlink
	 */
	private void handleLogMessage(boolean isLogAll, VLinkData.DeviceVLinks vlink){
		// Called with the debug-enabled flag, so nothing is built unless debug logging is on;
		// vlinks marked for deletion are never logged here.
		if (!isLogAll){
			return;
		}

		if  ( vlink.isMarkToBeDeleted()){
			return;
		}

		DeviceChannel[] channelList = vlink.getLegacyChannels();


		StringBuffer logBuf = new StringBuffer();
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;

		HashMap<String,DeviceChannel> wbChannels = new HashMap<String,DeviceChannel>();
		Iterator wbKeysIterator = null;
		for(int i = 0; i < channelList.length; i++) {
			logBuf.append("legacy channel ");
			logBuf.append(channelList[i].getName());
			logBuf.append(", index ");
			logBuf.append(channelList[i].getChannelIndex());
			logBuf.append(", pir ");
			logBuf.append(channelList[i].getPir());
			logBuf.append(", cir ");
			logBuf.append(channelList[i].getCir());
			logBuf.append(lineSeparator);
		}

		wbChannels = vlink.getWideBandChannel();
		if(wbChannels != null){
			wbKeysIterator = wbChannels.keySet().iterator(); 
			while(wbKeysIterator.hasNext()){
				DeviceChannel channel = wbChannels.get(wbKeysIterator.next());
				if (channel != null){
					logBuf.append("WB channel ");
					logBuf.append(channel.getName());
					logBuf.append(", index ");
					logBuf.append(channel.getChannelIndex());
					logBuf.append(", pir ");
					logBuf.append(channel.getPir());
					logBuf.append(", cir ");
					logBuf.append(channel.getCir());
					logBuf.append(lineSeparator);
				}
			}

		}
		// One line per legacy channel and per non-null wideband channel, each with name, index,
		// pir and cir, followed by the vlink's status description, all in a single log entry.
		logBuf.append(vlink.getStatusDescription());
		logcat.info(logBuf);
	}

	/**
	 * Start SceObject synchronization 
	 */
	public void startSynchronization() {
		// Hands the SCE name to the shared synchronization manager; handleNotification uses the
		// same call.
		VLinkDataSynchMngr.getInstance().synchronizeSceOperation(sceName);
	}

	
	/**
	 * Get RPC session
	 * @param seNames
	 * @param rpcSessions
	 */
	private void getRpcSessions(String[] seNames, RpcSessionObjectImpl[] rpcSessions) {
		// Fills the caller's two-slot arrays. The element names come from the network model and
		// are copied into seNames. If the lookup throws, or returns more names than seNames can
		// hold, the copy or call fails, a warning is logged and both arrays keep their nulls.
		try	{
			// Retrieve the SCE names stored in the Network Model
			String[] names = (String[])mbeanServer.invoke(MBeanNames.NETWORK_MODEL,
					"getNetworkElementName",
					new Object[]{sceName},
					new String[]{"java.lang.String"});
			// Copy the values from the Network Model
			System.arraycopy(names, 0, seNames, 0, names.length);
		}
		catch(Exception e){
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("Failed to get SENames related to SceObject ");
			strBuff.append(sceName);
			strBuff.append(" : ");
			strBuff.append(e.getMessage());
			logcat.warn(strBuff.toString());
			return;
		}

		// seNames is the caller's array, so only an empty array reaches this warning.
		if ((seNames == null) || (seNames.length == 0)){
			logcat.warn("Failed to get list of SCE names related to logical sce " + sceName);
		}
		
		// Fetches a session only for slots that received a name; the session array has the same
		// length as the name array.
		for(int i = 0 ; i < seNames.length ; i++){
			if (seNames[i] != null){
				try {
					logcat.debug("trying to get rpc session for sce " + seNames[i]);
					rpcSessions[i] = (RpcSessionObjectImpl)mbeanServer.invoke(
							MBeanNames.NETWORK_MODEL,
							"getSessionObject",
							new Object[]{seNames[i]},
							new String[]{"java.lang.String"});
				} catch (Exception e) {
					logcat.error(sceName + ": Failed to get getSessionObject for " + seNames[i], e);
					// Moves on to the next SCE, so a failure here does not stop a later SCE
					// from getting its session.
					continue;
				} 

			}
		}
	}
	
	/**
	 * Slot indexes into the two-element name and session arrays used throughout the class.
	 */
	private static final short SCE_0 = 0;
	private static final short SCE_1 = 1;
	/**
	 * Status returned by isVlinkInSceEnable when the SCE reports vlinks enabled; the three
	 * constants below are the other outcomes.
	 */
	private static final short VLINK_STATUS__ENABLE = 0;
	
	//this consts are part of the Vlink Status. The status is taken from the application in SCE that vlink is enable or not
	private static final short VLINK_STATUS__DISABLED = 1;
	private static final short VLINK_STATUS__NO_APP_FOUND = 2;
	private static final short VLINK_STATUS__CONNECTION_INTERRUPT = 3;
	
	
	/**
	 * Clear all devices and remove the notification listeners from the SCE sessions
	 */
	public void close(){
		// Devices are cleared first, so the map is empty even if the session lookup below fails.
		deviceMap.clear();

		String[] seNames = new String[2];
		RpcSessionObjectImpl[] rpcSessions = new RpcSessionObjectImpl[2];
		getRpcSessions(seNames, rpcSessions);
		// Every exception from the removal is swallowed, so each slot is tried. Only the
		// FUNCTIONALITY listener is removed here, and the engage listener added by initStream is
		// left registered.
		for (int i = 0; i < rpcSessions.length ; i++){
			try {
				rpcSessions[i].streamRemoveNotificationListener(MBeanNames.FUNCTIONALITY, this);
			} catch (Exception e) {}//already deleted one of the connection
		}
	}
	
	/**
	 * Return the network element name of the SCE with the given ip address
	 * @param IP
	 * @param _mbeanServer
	 * @param _logcat
	 * @return String
	 */
	public static final String getSceNameByIP(String IP, MBeanServer _mbeanServer, Logger _logcat) {
		// Returns null when the network model lookup throws; callers have to handle a null name.
		try {
			return (String) _mbeanServer.invoke(MBeanNames.NETWORK_MODEL, 
					"getNetworkElementNameByIp", new Object[]{IP}, new String[]{"java.lang.String"});
		} catch (Exception e) {
			_logcat.error("Failed to get NetworkElement name for ip "+IP, e );
			_logcat.error("Failed to get NetworkElement name for ip "+IP);
			return null;
		}
	}
	 /**
	  * For each session, reads the engage version string, parses the short version number and
	  * picks the agent implementation by comparing it with PQI_360_VERSION. A session whose
	  * version cannot be read is skipped.
	  */
	 private  SceAgentInterface[] getAgentVersion(RpcSessionObjectImpl[] rpcSessions,String[] seNames, short[] sceAgentVersion, boolean isLogAll, DeviceConfig deviceConfig) throws MalformedObjectNameException, NullPointerException {
		HashSet<SceAgentInterface> agentInterface = new HashSet<SceAgentInterface>();
		String agentVersion = null;
		SceAgentInterface tmpAgentInterface = null;
		ObjectName engageObjectName =SceContainer.getInstance().getEngageObjectName();
		Logger lclLogCat = logcat;
		String lclSceName = sceName;
		for (int i = 0 ; i < rpcSessions.length ; i++){
			if(rpcSessions[i] != null){
				try {
					agentVersion = rpcSessions[i].invoke(
							SceContainer.getInstance().getEngageObjectName(), "getEngageVersionAsString", null, null).toString();
				} catch (Exception e) {
					logcat.error("Failed to get AgentVersion from SCE " + seNames[i] + " error " + 
							Exceptions.getExceptionDumpString(e, false), e);
					continue;
				}
				// Takes the text between "pqi.version.short=" and "appmng.label=" and trims it. If
				// either marker is missing, or the text does not parse as a short, a runtime
				// exception leaves the method and ends updateSCEWithVlinks.
				agentVersion = agentVersion.substring(agentVersion.indexOf("pqi.version.short=") + "pqi.version.short=".length(), agentVersion.indexOf("appmng.label=")).trim();
				sceAgentVersion[i] = Short.valueOf(agentVersion);
				
				// A version of 355 is below 360 and gets SceAgentTill355Interface; 360 or higher
				// gets SceAgentFrom360Interface.
				if(sceAgentVersion[i]<PQI_360_VERSION){
					tmpAgentInterface = new SceAgentTill355Interface(lclSceName,lclLogCat,isLogAll,rpcSessions[i],engageObjectName);					
				}
				else{
					tmpAgentInterface = new SceAgentFrom360Interface(lclSceName,lclLogCat,isLogAll,rpcSessions[i],engageObjectName);

				}
				agentInterface.add(tmpAgentInterface);
				// Each interface is initialized with the device configuration before it is
				// returned for sending.
				tmpAgentInterface.init(deviceConfig);
			}
		}
		// The array follows the set's iteration order, not session slot order, and is empty when
		// no version could be read.
		return (SceAgentInterface[])agentInterface.toArray(new SceAgentInterface[agentInterface.size()]);
	 }	
	/**
	 * Adapter used by initStream so that notifications from the engage object reach the owning
	 * SceObject's handleNotification.
	 */
	public static class SceEngageListener implements RpcNotificationListener{
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString();
		}

		RpcNotificationListener sceObjectListener = null;
		protected SceEngageListener(RpcNotificationListener listener){
			sceObjectListener = listener;
		}
		

		/* (non-Javadoc)
		 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#getNotificationTypes()
		 */
		public String[] getNotificationTypes() {
			// Requests only policy-change notifications, which the owner answers by restarting SCE
			// synchronization.
			return new String[]{"SM_PolicyChangeNotification"};
		}

		/* (non-Javadoc)
		 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#getAllNotifications()
		 */
		public boolean getAllNotifications() {
			return false;
		}

		/* (non-Javadoc)
		 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
		 */
		public void handleNotification(Notification notification, Object handback) {
			// Forwards the notification and handback unchanged to the wrapped listener.
			sceObjectListener.handleNotification(notification, handback);
		}

	}
	/**
	 * Used for every network-model query and for the event listener registration.
	 */
	private volatile MBeanServer mbeanServer = null;
	/** 
	 * SCE name
	 */
	private String sceName = null;
	/**
	 * Set and cleared only by connection events. It makes initStream run once per transition to
	 * connected instead of on every connected event.
	 */
	private boolean isSceConnected = false;
	/**
	 * List of devices that are connected to this SCE
	 */
	private HashMap deviceMap = new HashMap();
	
	/**
	 * Assigned only in the constructor; read through getDirtyBit and shown in toString.
	 */
	private boolean dirtyBit = false;
	
	/**
	 * Logger category
	 */
	private Logger logcat = null;
	
	/**
	 * Version threshold between the two agent implementations chosen in getAgentVersion.
	 */
	private final static int PQI_360_VERSION = 360;

	/**
	 * @return Returns the ignoreUpVlinkIds.
	 */
	public final HashSet<Integer> getIgnoreUpVlinkIds() {
		// Returns the live set, so a caller's changes affect this object directly.
		return ignoreUpVlinkIds;
	}

	/**
	 * @return Returns the ignoreDownVlinkIds.
	 */
	public final HashSet<Integer> getIgnoreDownVlinkIds() {
		// Returns the live set, like getIgnoreUpVlinkIds.
		return ignoreDownVlinkIds;
	}
	
	/**
	 * Add the comma separated vlink indexes and index ranges (from-to) to the ignored down list
	 * @param indexes
	 */
	public final void setIgnoreDownVlinkIds( String indexes) {
		// "1,3-5" adds 1, 3, 4 and 5. Entries accumulate across calls until
		// clearIgnoredVlinkIndexes. A reversed range such as "5-3" adds nothing. A token that
		// fails to parse stops the loop, but indexes added before it are kept.
		if ( null != indexes) {
			try {
				String[] indexArray = indexes.split(",");
				for( String tempIndex : indexArray ) {
					if ( tempIndex.contains( "-" ) ) {
						String[] tempIndexRange = tempIndex.split("-");
						int j = Integer.parseInt(tempIndexRange[1].trim());
						for (int i=Integer.parseInt(tempIndexRange[0].trim()); i <= j; i++) {
							ignoreDownVlinkIds.add( i );
						}
					} else {
						ignoreDownVlinkIds.add( Integer.parseInt(tempIndex.trim()));
					}					
				}
			}
			catch ( Exception e) {
				// Parse errors are only logged; the caller gets no indication that part of the
				// list was ignored.
				logcat.error("Failed to add ignore down vlink ids "+ indexes, e);
			}
		}		
	}

	/**
	 * Clear all vlink indexes from ignoredUp (ToQSR) and ignoreDown (ToUsers) list  
	 */
	public void clearIgnoredVlinkIndexes() {
		// Empties both ignore sets, so later setIgnore calls start from nothing.
		ignoreDownVlinkIds.clear();
		ignoreUpVlinkIds.clear();
	}

	/**
	 * Add the comma separated vlink indexes and index ranges (from-to) to the ignored up list
	 * @param indexes
	 */
	public final void setIgnoreUpVlinkIds( String indexes ) {
		// Same parsing rules as setIgnoreDownVlinkIds, applied to the up set: "7,10-12" adds 7,
		// 10, 11 and 12.
		if ( null != indexes) {
			try {
				String[] indexArray = indexes.split(",");
				for( String tempIndex : indexArray ) {
					if ( tempIndex.contains( "-" ) ) {
						String[] tempIndexRange = tempIndex.split("-");
						int j = Integer.parseInt(tempIndexRange[1].trim());
						for (int i=Integer.parseInt(tempIndexRange[0].trim()); i <= j; i++) {
							ignoreUpVlinkIds.add( i );
						}
					} else {
						ignoreUpVlinkIds.add( Integer.parseInt(tempIndex.trim()));
					}					
				}
			}
			catch ( Exception e) {
				logcat.error("Failed to add ignore up vlink ids "+ indexes, e);
			}
		}
	}
	
	/**Check if vlink is enable in SCE
	 * @param rpcSession
	 * @return vlink status of the SCE
	 */
	private short isVlinkInSceEnable(RpcSessionObjectImpl rpcSession){
		// Starts as disabled, so a false answer from the SCE leaves status 1.
		short  retValue = VLINK_STATUS__DISABLED;
		ObjectName engageObjectName = null;

		//check if application exist in the sce physical system
		try{
			boolean sceAvailability = false;
			engageObjectName = SceContainer.getInstance().getEngageObjectName();
			// A true answer gives status 0; InstanceNotFoundException gives 2 and any other
			// exception gives 3, which returnVlinkMessage turns into different user-log texts.
			sceAvailability = ((Boolean)rpcSession.invoke(engageObjectName, "isVirtualLinksEnabled",
					null, null)).booleanValue(); 
			if (sceAvailability){
				retValue = VLINK_STATUS__ENABLE;
			}
		}catch(InstanceNotFoundException e) {
			// engageObjectName is already set here, because the lookup comes before the remote
			// call that throws.
			logcat.warn(engageObjectName.getCanonicalName() +" was not found in SCE " + sceName);
			retValue = VLINK_STATUS__NO_APP_FOUND;
		}
		catch(Exception e){
			logcat.warn(sceName +" failed to retreive VLink enable status in sce ", e);
			retValue = VLINK_STATUS__CONNECTION_INTERRUPT;
		}
		return retValue;
	}

	/**
	 * Up and down vlink indexes to ignore; filled only by the setIgnore methods and emptied by
	 * clearIgnoredVlinkIndexes.
	 */
	private HashSet<Integer> ignoreUpVlinkIds = new HashSet<Integer>();

	private HashSet<Integer> ignoreDownVlinkIds = new HashSet<Integer>();

	/**
	 * Cached result of the last getMaxValidVlinkIndexInSce call; -1 means not yet known or the
	 * last read failed.
	 */
	private int lastMaxNumberOfVlinksValue = -1;

	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#getAllNotifications()
	 */
	public boolean getAllNotifications() {
		// Returning false limits delivery to the types from getNotificationTypes.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#getNotificationTypes()
	 */
	public String[] getNotificationTypes() {
		return new String[]{APPLICATION_CFG_RELOAD_NAME};
	}
	/* (non-Javadoc)
	 * @see com.lorsaza.management.framework.rpc.RpcNotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	public void handleNotification(Notification notification, Object handback) {
		// Both registered listeners route here, the engage one through SceEngageListener. A
		// reload-type or policy-change notification restarts SCE synchronization, and any other
		// type is ignored.
		String notificationType = notification.getType();
		if (notificationType.startsWith(APPLICATION_CFG_RELOAD_NAME)){
			logcat.debug("handleNotification: call synchronization with sce");
			VLinkDataSynchMngr.getInstance().synchronizeSceOperation(sceName);
			return;

		}

		// Matched by prefix, like the reload type above.
		if(notificationType.startsWith("SM_PolicyChangeNotification")){
			logcat.info(sceName + ": getting PolicyChangeNotification, restart vlink synchronization on this SCE");
			VLinkDataSynchMngr.getInstance().synchronizeSceOperation(sceName);
			return;
		}
	}



/**********************************************************************************
 ****************               ElementConnectionEventListener
 **********************************************************************************
 */	

	@Override
	public void elementStateChanged(NetworkElementEvent event) {
		// State changes and connections are handled alike, so a state event can also mark the SCE
		// disconnected.
		elementConnectionEvent(event);
	}
	@Override
	public void elementConnected(NetworkElementEvent event) {
		elementConnectionEvent(event);
	}
	
	/**
	 * Event code 4, or code 3 with connection state 0, counts as connected; every other event
	 * clears the flag, so the next connected event runs initStream again.
	 */
	private void elementConnectionEvent(NetworkElementEvent event) {
		
		
			logcat.debug("EventRunnable was called for " + event.eventCode);

			if (event.eventCode == 4 || 
					(event.eventCode == 3 && event.connectionState == 0)) {
				// initStream runs only on the disconnected-to-connected transition, so repeated
				// connected events do not register the listeners again.
				if (!isSceConnected) {
					isSceConnected = true;
					initStream();
				}
			}
			else {
				// Clearing the flag is all that happens on disconnect; the stream listeners are
				// not removed here.
				isSceConnected = false;
			}

		
	}
/**********************************************************************************
 ****************               End ElementConnectionEventListener
 **********************************************************************************
 */	

}
