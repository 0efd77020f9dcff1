package com.lanravo.vlink.device.cmts;

import com.cisco.nm.lib.cmdsvc.CmdSvc;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile.Section;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lanravo.vlink.CMTSData;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.cli.CmdSvcsUtil;
import com.lanravo.vlink.device.ChannelData;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceIfData;
import com.lanravo.vlink.device.DeviceMacLayerData;
import com.lanravo.vlink.device.DeviceNotRespondingException;
import com.lanravo.vlink.device.DeviceQueryObserver;
import com.lanravo.vlink.device.DeviceWideBandData;
import com.lanravo.vlink.device.QueryStoppedException;
import com.lanravo.vlink.device.WbInterface;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class CmtsUBR7200QueryObserver extends DeviceQueryObserver{
	
	/**
	 * The CLI helper and the telnet/ssh session are created only when a device object is given, so
	 * a null device leaves deviceConn and cliUtility null.
	 */
	public CmtsUBR7200QueryObserver(final DeviceData deviceObj) {
		 super(deviceObj);
		 
		 if ( deviceObj != null ) {
			 cliUtility = new CmdSvcsUtil();
			 deviceConn =  getDeviceTelnetConnection();
		 }
	}
	
	public final String getDeviceName() {
		return deviceName;
	}
	
	/**
	 * Builds its own SNMP settings in first-connection mode (the retries and timeout for a first
	 * connection) and returns the device sysName, or throws if no valid name comes back.
	 */
	public String getDeviceNameByIp(Section snmpGeneralData, Section snmpDeviceData, final String deviceIp) throws DeviceNotRespondingException {
		// create internal object of snmp data from properties 
		snmpData = new SNMPData(snmpGeneralData, snmpDeviceData, false, deviceName, logCat);
    	// initialize snmp framework
		CommunityTarget snmpConnection = internalInit(deviceIp, false);
		if (snmpConnection == null) {
			throw new DeviceNotRespondingException("Failed to create CommunityTarget to IP "+deviceIp);
		}
		
    	// get sys name 
		String sysName = internalGetHostName(snmpConnection);
    	if (sysName == null) {
    		String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpGetSysNameFromIpFailure",
    				new String[] {snmpConnection.getAddress().toString(), Integer.toString(snmpConnection.getRetries()), Long.toString(snmpConnection.getTimeout())});
    		throw new DeviceNotRespondingException(message); 
    	}
    	
		return sysName;
	}

	public String toString() {
		return super.toString();
	}

	/**
	 * Result codes: 1 success, 2 sysName mismatch or an unknown lookup result, 3 SNMP, interface
	 * or IP failure, 6 no giaddr matched this device, 7 postponed while the CMTS reboots.
	 */
	protected short startQueryProcess() throws Exception {
		try {
	    	// check if debug logging is enabled
	        boolean isDebugEnabled = logCat.isDebugEnabled();
	    	
	        // 3 is returned before any SNMP object is created, so nothing here needs closing on
	        // this path.
	        if ( !isAvailableForQuery ) {
	        	logCat.error("Object is not ready for query operation");
	        	return 3;
	        }
	        
	    	Section snmp_device_data = deviceData.getDeviceConfig().getDeviceSection();
	    	// create internal object of snmp data from properties
	    	if ( isInDebug() ) {
	    		snmpData = new SNMPData(null, snmp_device_data, true, deviceName, logCat);
	    	} else {
	    		snmpData = new SNMPData(VLinkConfiguration.getInstanace().getGeneralSection(), snmp_device_data, false, deviceName, logCat);
	    	}

	    	if (isDebugEnabled) {
	    		logCat.debug(snmpData.toString());
	    	}

	    	// initialize snmp framework
	    	CommunityTarget  snmpConnection = internalInit(deviceData.getDeviceIp(), true);
	    	// The boot wait time is read before the null check so that the postponed message below
	    	// can report it.
	    	deviceUpTime= deviceData.getDeviceBootWaitTime();
	    	
	    	if (snmpConnection == null) {
	    		queryFailureReason = "Failure in SNMP Initialization";
	    		return 3;
	    	}

			// A boot wait time of exactly 15 skips the just-rebooted check and queries right away;
			// otherwise the query runs only if isDeviceJustUp allows it.
			if(deviceUpTime ==15||isDeviceJustUp(snmpConnection)){
				 
	    	// get sys name 
			String newSysName = internalGetHostName(snmpConnection);
	    	boolean isStaticDevice = deviceData.isStaticType();
	    	String deviceDataSysName = deviceData.getSysName();
	    	
	    	// in case different sysName caught 
	    	String tmpDeviceName = getDeviceName();
	    	// A static device must answer with a non-null sysName, and with the configured one
	    	// when one is configured; a null configured name accepts any non-null answer.
	    	if (isStaticDevice) {
	    		// check if sysName is null
				boolean errorOccured = false;
				String currentSysNameStringForError = null;
	    		if (newSysName == null) {
	    			errorOccured = true;
	    			currentSysNameStringForError = "'NULL'";
	    			queryFailureReason = "Device sys name is null";
	    		}
	    		// check if sysNameReceived is equals to expected sysName
	    		else if (deviceDataSysName != null && !(newSysName.equals(deviceDataSysName))) {
	    			errorOccured = true;
	    			currentSysNameStringForError = newSysName;
	    			queryFailureReason = newSysName+" is unexpected sysName for device";
	    		}
	    		
	    		if (errorOccured){
					String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpSysNameIncompatibleForStatcDevice",
							new String[] {currentSysNameStringForError, tmpDeviceName, ((deviceDataSysName != null) ? deviceDataSysName: "any valid SysName")});
					UserLog.error(VLinkMngrMBean.getCategory(), message);
					return 2;
				}
	    		
	    		// The learned name is stored only after it passed the static checks above.
	    		sysName = newSysName;
	    	} else {
	    		// in case of dynamic configuration will be done via CLI, this action put all the 
	    		// devices with same syname into the same bucket. Later down in code we are checking the 
	    		// exact IP, from list of IP from CLI, which is related to the device.
	    		if (deviceDataSysName == null) {
	        		throw new IllegalArgumentException("Null host name for Dynamic Device "+tmpDeviceName);
	    		}
	    		
	    		// A missing or different sysName means the address may have moved, so the giaddr
	    		// list is searched for the address that answers with the expected name.
	    		if ((newSysName == null) || !(newSysName.equals(deviceDataSysName))) {
		        	// There is failure, maybe the IP was changed, need to find IP related to the device
		        	short result = findAlternativeIpForDevice(snmpConnection);
					String message = null;
					switch (result) {
					case 0: // success
						
						message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".DeviceChangeIp",
								new String[] {tmpDeviceName, usedDeviceIp});
						UserLog.info(VLinkMngrMBean.getCategory() , message);
						
						break;
					case 1: // snmp communication problem
						// snmp problem/failure
						message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +".SnmpDynamicDeviceComFailure",
								new String[] {(tmpDeviceName == null)?"":tmpDeviceName,
											 deviceData.getDeviceGiaddr().toString(), 
											 Integer.toString(snmpConnection.getRetries()), 
											 Long.toString(snmpConnection.getTimeout())});
						UserLog.error(VLinkMngrMBean.getCategory(), message);
						queryFailureReason = message;
						return 3;
					case 2: // unable to find giaddr related to device
						message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()+".SnmpNoGiaddrRelatedToDevice",
									new String[] {tmpDeviceName});
						UserLog.warn(VLinkMngrMBean.getCategory() , message);
						return 6;
					default:
						queryFailureReason = result+" is unkown result for findAlternativeIpForDevice";
						logCat.error("CmtsUBR7200QueryObserver.startQueryProcess: "+queryFailureReason);
						return 2;
					}
	        	}
	    	}

			// in case no error happen in find ip process 
	        
	        //check if stop signal was received
	        checkIfToStop();
	        
	        // device can be up only if communication with it will be proved
	        // to sysName which was changed syncing for this DeviceData in other server instance
	        // but it will appear there first time as device one (use same object, and assign new receivedSysName to it).
	    	
	        // learn device interfaces list
	    	HashSet interfaceSet = new HashSet();
	    	HashSet bundleSet = new HashSet();
	    	if ( !internalGetInterfaces(snmpConnection, interfaceSet, bundleSet)) {
	    		queryFailureReason = "failure in getting the interfaces";
	    		return 3;
	    	}

	        //check if stop signal was received
	        checkIfToStop();
	    	
			// learn device ip list
			if ( !internalGetIp(snmpConnection, bundleSet)) {
				queryFailureReason = "failure in getting IP";
	    		return 3;
			}

	        //check if stop signal was received
	        checkIfToStop();
						
			// Wideband data is learned only when WB support is on, after interfaces, because it
			// looks up the MAC layers and channel names found there.
			if (snmpData.wbSupport) {
				
				// learn cmts WB data
				if ( !internalGetWbData(snmpConnection) ) {
					queryFailureReason = "failure in getting WB Data";
	        		return 3;
				}
			}
			        		
	        // successful query finish
	        if (isDebugEnabled) {
	        	logCat.debug(toString());
	        }
			
	        // The device is registered with the query browser only after a full successful learn,
	        // together with the channel mappings read from SNMP and, if enabled, from file.
	        SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().addDevice(deviceData.getDeviceIp(), snmpConnection, this);
	        queryBrowser.setUpChannelsMapping(getUpChannelsMapping(snmpConnection));
	        queryBrowser.setDownChannelsMapping(getDownChannelsMapping(snmpConnection));
	    	if (VLinkConfiguration.collectMappingsFromFile) {
	    		queryBrowser.addUpChannelsMapping(getUpChannelsMappingFromFile(deviceData.getDeviceIp()));
	    		queryBrowser.addDownChannelsMapping(getDownChannelsMappingFromFile(deviceData.getDeviceIp()));
	    	}
	    	
	        return 1;
			}
			else {
				queryFailureReason =  "Postponed query since the CMTS is rebooting("+deviceUpTime+" Minutes).";
				 return 7; 
			}
		}finally {
			// The CLI session is closed on every exit path, including failures and exceptions;
			// wideband learning may have replaced it with a new one.
			if (deviceConn != null) {
				deviceConn.close();
			}
		}

	}

	
	
	/**
	 * Returns the raw TableEvent rows for the given column OIDs over the whole table (no lower or
	 * upper bound). listen() failing is only logged, and the table read is still tried.
	 */
	private List getSNMPList(final CommunityTarget snmpTarget, String oid[]) {
		TableUtils ut= null;
		OID lower=null;
		OID upper=null;
		OID[] arr= new OID[oid.length];
		try {
			try { 
				snmp.listen();
			}
			catch (IOException e) {
				logCat.error("Failed to listen for "+snmp, e);
			}
			ut = new TableUtils(snmp, new DefaultPDUFactory());
			for(int i=0;i<oid.length;i++){
				arr[i]=new OID(oid[i]);
			}
		}
		catch (Exception e) {
			logCat.error("Failed to get snmp table for OID "+ArrayUtilities.appendToString(oid)+", SnmpTarget = "+snmpTarget.getAddress(), e);
		}
		return ut.getTable(snmpTarget, arr, lower, upper);
	}
	
	/**
	 * This function returns mapping between the Entities random indexes and the IfIndexes
	 * 
	 * @param snmpTarget
	 * @param oid
	 * @return
	 */
	private HashMap<String, String> snmpGetIfStackTable(final CommunityTarget snmpTarget, String oid[]) {
		
		
		// Maps the lower ifIndex to the higher ifIndex from ifStackStatus rows, whose OID ends in
		// <higher>.<lower>; for example ...31.1.2.1.3.12.5 gives "5" -> "12".
		List list = getSNMPList(snmpTarget, oid);
		HashMap<String, String> mapping = new HashMap<String, String>();
		
		Object[] listObject = list.toArray();
		int listSize = listObject.length;
		
		// init work variables
		TableEvent tableEvent = null;
		VariableBinding[] varialbeBindingArray = null;
		String[] st = null;
		
		for (int i = 0; i < listSize; i++) {
			tableEvent = (TableEvent) listObject[i];
			
			//if something wrong in SNMP response return null
			varialbeBindingArray = tableEvent.getColumns();
			// A single row without columns throws away the whole mapping and null is returned.
			if (varialbeBindingArray == null) {
				return null;
			}
			
			// fill current row of response data in result array 
			int varialbeBindingArrayLength = varialbeBindingArray.length;
			
			for (int j = 0 ; j < varialbeBindingArrayLength; j++) {
				st = varialbeBindingArray[j].getOid().toString().split("\\.");
				// Entries with a 0 on either side are the top or bottom of the stack, not a real
				// link, so they are skipped.
				if (!("0".equals(st[st.length - 1]) || "0".equals(st[st.length - 2]))) {
					mapping.put(st[st.length - 1], st[st.length - 2]);
				}
			}
		}
		
		return mapping;
	}
	
	
	/**
	 * This function returns the maps between cmts channel set index Oid and their values
	 * 
	 * @param snmpTarget
	 * @param isUpstream
	 * @return
	 */
	private Map<String,String> getChannelSetIndexes(final CommunityTarget snmpTarget, boolean isUpstream
	        )
    {
		List list = null;
		if(isUpstream){
			list = getSNMPList(snmpTarget, UP_CHANNEL_OID);
		}else{
			list = getSNMPList(snmpTarget, DOWN_CHANNEL_OID);
		}
		
		// Each row holds [value, full OID]; only one column is requested, so index 1 is always
		// written from the OID of column 0.
		String[][] responseArray = new String[list.size()][2];
		
		Object[] listObject = list.toArray();
		int listSize = listObject.length;
		
		// init work variables
		TableEvent tableEvent = null;
		VariableBinding[] varialbeBindingArray = null;
		
		for (int i = 0; i < listSize; i++) {
			tableEvent = (TableEvent) listObject[i];
			
			//if something wrong in SNMP response return null
			varialbeBindingArray = tableEvent.getColumns();
			if (varialbeBindingArray == null) {
				return null;
			}
			
			// fill current row of response data in result array 
			int varialbeBindingArrayLength = varialbeBindingArray.length;
			for (int j = 0 ; j < varialbeBindingArrayLength; j++) {
				responseArray[i][j] = varialbeBindingArray[j].getVariable().toString();
				responseArray[i][j+1] = varialbeBindingArray[j].getOid().toString();
			}
		}
		
		Map<String, String> map = new HashMap<String, String>(); 
		String[] st= null;
		
		// The key is the last OID component (the ifIndex) and the value is the channel id reported
		// for it.
		for(int i=0;i<responseArray.length;i++){
			st = responseArray[i][1].split("\\.");
			map.put(st[st.length-1],responseArray[i][0]);
		}

		return map;
    }
	
	/**
	 * Returns one row per table entry, with one column per requested OID in the same order. A row
	 * without columns gives null, and an exception gives whatever was filled so far (possibly
	 * still null).
	 */
	private String[][] snmpGetTable(final CommunityTarget snmpTarget, String oid[]) {
		String[][] responseArray = null;
		
		try {
			try { 
				snmp.listen();
			}
			catch (IOException e) {
				logCat.error("Failed to listen for "+snmp, e);
			}
			
			// create table objects
			TableUtils ut= new TableUtils(snmp, new DefaultPDUFactory());
			OID lower=null;
			OID upper=null ;
			OID[] arr= new OID[oid.length];
			for(int i=0;i<oid.length;i++){
                arr[i]=new OID(oid[i]);
            }
			List list = ut.getTable(snmpTarget, arr, lower, upper);
			responseArray = new String[list.size()][oid.length];
			
			Object[] listObject = list.toArray();
			int listSize = listObject.length;
			
			// init work variables
			TableEvent tableEvent = null;
			VariableBinding[] varialbeBindingArray = null;
			
			boolean lclIsDebugEnable = logCat.isDebugEnabled();
			Logger lclLogCat = logCat;
			
			for (int i = 0; i < listSize; i++) {
				tableEvent = (TableEvent) listObject[i];
				
				//if something wrong in SNMP response return null
				varialbeBindingArray = tableEvent.getColumns();
				if (varialbeBindingArray == null) {
					return null;
				}
				
				// fill current row of response data in result array 
				int varialbeBindingArrayLength = varialbeBindingArray.length;
				for (int j = 0 ; j < varialbeBindingArrayLength; j++) {
					// The configured delay is applied after every cell, so a large table with a
					// non-zero delay takes rows × columns × delay.
					responseArray[i][j] = varialbeBindingArray[j].getVariable().toString();
					waitBetweenTwoSnmpCalls();
				}
				
				// check if enable 
				if (lclIsDebugEnable) {
					lclLogCat.info(deviceName+": Found new row in table: "+responseArray[i]);
				}
			}
		} catch (Exception e) {
			logCat.error("Failed to get snmp table for OID "+ArrayUtilities.appendToString(oid)+", SnmpTarget = "+snmpTarget.getAddress(), e);
		}
		return responseArray;
	}
	
	/**
	 * A delay of 0 disables throttling; an interrupt only cuts the current wait short.
	 */
	private void waitBetweenTwoSnmpCalls() {

		if (snmpData.delayTimeBetween2SnmpCalls == 0) {
			return;
		}
		
		try {
			Thread.sleep(snmpData.delayTimeBetween2SnmpCalls);
		} catch (InterruptedException ex) {
		}
	}
	
	/**
	 * IP list order: the device's own IP first, then giaddr_external, then SNMP-learned addresses
	 * unless giaddr_replace is set, and finally giaddr_remove is applied.
	 */
	private boolean internalGetIp(final CommunityTarget snmpTarget, HashSet bundleSet) {
		
		// initialize work variables
		boolean isDebugEnabled = logCat.isDebugEnabled(); 
		Section snmpSection = deviceData.getDeviceConfig().getDeviceSection();
		String ipValue = internalGetPropertyStringValue(snmpSection, "giaddr_external", "");
		boolean replace = internalGetPropertyBooleanValue(snmpSection, "giaddr_replace", false);
		int ipValueLength = ipValue.length(); 
		boolean filterIpByBundle = internalGetPropertyBooleanValue(snmpSection, "filter_ip_by_bundle", false);
		
		// add deviceObj IP to IP list
		ipCollection.add(deviceData.getDeviceIp());

		// add ip learned from file
		if (ipValueLength > 0) {
			if (isDebugEnabled) {
				logCat.info(deviceName+": learning ip addresses from configuration file "+((replace) ? ", this operation replaced dynamic ip learning.":", this operation is in addition to the dynamic ip learning.") );
			}
			getIpFromConfiguration(ipValue);
		}
			
		// With giaddr_replace true the SNMP IP table is not read at all, so only the device IP and
		// configured addresses remain.
		if (!replace && !internalGetIpFromSnmp(snmpTarget, bundleSet, filterIpByBundle)) {
			return false;
		}

		// if IP needs to be removed from the list
		String ipRemoveValues = internalGetPropertyStringValue(snmpSection, "giaddr_remove", "");
		if (isDebugEnabled) {
			logCat.info(deviceName+": ip needs to be removed: "+ipRemoveValues);
		}
		StringTokenizer strToken = new StringTokenizer(ipRemoveValues, ",");
		String tmpIpValue = null;
		
		ArrayList tmpIpCollection = ipCollection;
		ArrayList tmpMainIpCollection = mainIpCollection;
		
		while (strToken.hasMoreTokens()) {
			tmpIpValue = strToken.nextToken();
			
			// Only an address already in ipCollection is removed, and it is then also removed from
			// mainIpCollection.
			if (tmpIpCollection.contains(tmpIpValue)) {
				tmpIpCollection.remove(tmpIpValue);
				tmpMainIpCollection.remove(tmpIpValue);
				if (isDebugEnabled) {
					logCat.info(tmpIpValue+" was removed from ip list due to config file request");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Order matters: channels and their widths come first, WB-to-NB mapping fills
	 * wbIndexToWbObjectMap, upstream bonding groups add their own entries, and only then is
	 * bandwidth assigned to each WB interface found.
	 */
	private boolean internalGetWbData(final CommunityTarget snmpTarget) throws QueryStoppedException {
		
		boolean isDebugEnabled = logCat.isDebugEnabled();

		getChannelsAndTheirBG(snmpTarget);
		getWbToNbMapings(snmpTarget);
		
		//check if stop signal was received
        checkIfToStop();
		
        getUpstreamBGChannels(snmpTarget);
		
		// The keys are copied first so the loop walks a fixed snapshot of the map.
		Object[] wbIndexes = wbIndexToWbObjectMap.keySet().toArray(); 
		
		for (int i = 0; i < wbIndexes.length; i++) {
			if (isDebugEnabled) {
				logCat.debug("Start learning channel info related to WB "+wbIndexes[i]);
			}
			
			assignBwToWbInterface(snmpTarget, wbIndexes[i].toString());
			
			//check if stop signal was received
			checkIfToStop();
		}
		
		return true;
	
	}

	/**
	 * Reads each RF channel's share of this WB interface's bandwidth; the OID suffix is
	 * <card>.<channel> after the WB index.
	 */
	private void assignBwToWbInterface(CommunityTarget snmpTarget, String wbIndex) {
		
		//learn BW to RF map from CMTS
		String channelModulationOid = CC_WB_TO_RF_BW_OID+'.'+wbIndex;
		String prefix = channelModulationOid.substring(1);
		String result[][] = null;
		String[] oidValues = null;
		WbInterface  wbData = (WbInterface)wbIndexToWbObjectMap.get(wbIndex);
		DeviceMacLayerData maclayer;
		double wbBwFactor;
		String wbcardIdx;
		ChannelData channelData;
		Integer channelIndex;
		
		// Keys containing '_' are upstream bonding groups from getUpstreamBGChannels, which have
		// no BW table entries, so only their totals are calculated.
		if(wbIndex.indexOf('_')>0){				//secondary channels 
			wbData.calculateWB(channelIndexToChannelData);
			return;
		}
		
		// first file is CMTS non WB chaneel as we are not interested in 
		result = snmpGetNext(snmpTarget, channelModulationOid, prefix);

		// init loop data
		double lclCosdt100Percentage = 100;
		String channelIndexAsStr = null;
		boolean lclSetPrimaryWhenBwIsLessThan100 = snmpData.setPrimaryWhenBwIsLessThan100; 
		
		// loop as long value is not empty or as long oid prefix was changed
		while ((result != null) && (result[0][0] != null)) {
			
			try {
				// example of OID is '.1.3.6.1.4.1.9.9.479.1.3.1.1.5.0.0.5' when 5 is WB interface number
				//first setting the P-bit
				channelIndexAsStr = result[0][0].substring(result[0][0].lastIndexOf('.') + 1);
				oidValues = result[0][0].split("\\.");
				wbcardIdx=oidValues[oidValues.length-2];
				channelIndex = (Integer)channelIdToIfIndex.get(wbcardIdx+"_"+channelIndexAsStr);
				// The raw value is a percentage, so for example "75" gives a factor of 0.75 and
				// "100" gives 1.0; the fraction is dropped before dividing.
				wbBwFactor=((double)Double.valueOf(result[0][1]).intValue()/100);		//0-1
				channelData=(ChannelData)channelIndexToChannelData.get(wbcardIdx+"_"+channelIndexAsStr);
				// With the option set, any partial share below 100% marks the channel as primary,
				// even if it has no narrowband ifIndex.
				if (lclSetPrimaryWhenBwIsLessThan100 && wbBwFactor<1) {
					channelData.setAsPrimary();
				}
				
				channelData.allocateWbBw(wbBwFactor);
				// A channel that also has its own ifIndex is both primary and wideband; one
				// without an ifIndex counts as secondary bandwidth on the parent MAC layer.
				if(channelIndex!=null){									//Identifying channel that is both primary and WB
					channelData.setAsPrimary();
					wbData.addChannelToInterface(wbcardIdx+"_"+channelIndexAsStr,wbBwFactor,channelIndex);
				}else{
					maclayer=(DeviceMacLayerData)macLayerCollectionByIndex.get(wbData.getParent());
					if(maclayer!=null)
						maclayer.addSecondaryPir(wbcardIdx+"_"+channelIndexAsStr, channelData.getBw()); //The secomdary BW is used for the PIR100 calculation.(in case DBV=0, i.e. not RBAR)
					wbData.addWBChannelToInterface(wbcardIdx+"_"+channelIndexAsStr,channelData,wbBwFactor);
				}
				
			} catch (Exception e) {
				// A bad row is only logged, and the finally block still moves on to the next OID.
				logCat.warn("illegal BW to WB raw value: "+result[0][0]+" expecting to have "+channelModulationOid+".<index>.<index>",e);
				//read next set of values from table/MIB
			} finally {
				// check if finished and reach last MIB item by checking if MIB prefix was changed
				if (prefix.equals(result[0][0])) {
					logCat.warn("No element were found for "+channelModulationOid+", skipping table learning");
					//put last channel data 
					wbData.calculateWB(channelIndexToChannelData);
					return;
				}

				result = snmpGetNext(snmpTarget, result[0][0], prefix);
			}
		}	
		//put last channel data 
		wbData.calculateWB(channelIndexToChannelData);
	
	}

	/**
	 * Creates one ChannelData per "<card>_<channel>" from the width table, adds modulation from a
	 * second table, and then calculates the bandwidth of every channel.
	 */
	private void getChannelsAndTheirBG(CommunityTarget snmpTarget) {
		ChannelData channelData = null;
		long channelSpeed = 0;
		String wbCard;
		String chnlIdx;
		String tmp; // this is temp no biggy
		Integer channelIfIdx;
		String[][] result;
		
		// init loop data
		String prefix = CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX.substring(1);
		result = snmpGetNext(snmpTarget, CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX, prefix);
		
		// initialize data
		
		HashMap lclChannelIndexToChannelData = channelIndexToChannelData;
		Map<String, String> wbcardtoPhysicalname=new HashMap<String, String>(); 
		/*************************************
		// for the first table we need all entries (with and without WB)
		************************************/

		while ((result != null) && (result[0][0] != null)) {
			// loop 
			try {
				// example of OID is .1.3.6.1.4.1.9.9.479.1.1.1.3.5.3 when 5 is channel number and 3 is interface number
				//The mapChannelToIf takes care of all the cases from interface to SPA_SLOT/CHANNEL(integrated) to SLOT/CHANNEL(Modular)
				mapChannelToIf(result,prefix.length(),channelIdToIfIndex,snmpTarget,wbcardtoPhysicalname);
				tmp = result[0][0].substring(prefix.length()+1);
				wbCard = tmp.substring(0 ,tmp.indexOf('.'));			//slot
				chnlIdx = tmp.substring(tmp.indexOf('.')+1 );			//channel no
				channelIfIdx=(Integer)channelIdToIfIndex.get(wbCard+"_"+chnlIdx);
				channelSpeed = Long.parseLong(result[0][1]);	//BW
				
				channelData=(ChannelData)lclChannelIndexToChannelData.get(wbCard+"_"+chnlIdx);
				// A channel without data but with a known ifIndex also gets its channel set index
				// and interface description; any other case replaces the entry with a plain new
				// object.
				if(channelData==null && channelIfIdx != null){
					//Current channel is WB
					String channelIfIndx=Integer.toString(channelIfIdx.intValue());
					channelData=new ChannelData(Integer.parseInt(chnlIdx), Integer.parseInt(wbCard), snmpData, logCat);
					channelData.setChannelSetIndex(downStreamChannelId.get(channelIfIndx));
					channelData.setIfDescription(channelIdtoIfName.get(channelIfIndx));
					lclChannelIndexToChannelData.put(wbCard+"_"+chnlIdx, channelData);
				}else{
					channelData=new ChannelData(Integer.parseInt(chnlIdx), Integer.parseInt(wbCard), snmpData, logCat);					
					lclChannelIndexToChannelData.put(wbCard+"_"+chnlIdx, channelData);
				}
				// Width is parsed as a long from the SNMP value, and a non-numeric value lands in
				// the catch and is skipped.
				channelData.setWidthValue(channelSpeed);  //Bw 
			} catch (Exception e) {
				logCat.error("illegal channel width raw value: "+result[0][0]+" expecting to have "+CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX+".<index>.<index>",e);
				//read next set of values from table/MIB
			} finally {
				// check if finished and reach last MIB item by checking if MIB prefix was changed
				if (prefix.equals(result[0][0])) {
					logCat.warn("No element were found for "+CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX+", skipping table learning");
					break;
				}

				result = snmpGetNext(snmpTarget, result[0][0], prefix);
			}	
		}
		
		//learn channel modulation values
		prefix = CC_WB_RF_CHANNEL_MODULATION_OID_PREFIX.substring(1);
		result = snmpGetNext(snmpTarget, CC_WB_RF_CHANNEL_MODULATION_OID_PREFIX, prefix);
		
		while ((result != null) && (result[0][0] != null)) {
			// loop until the last value (not equals to prefix)
			
			try {
				// example of OID is .1.3.6.1.4.1.9.9.479.1.1.1.4.5.3 when 5 is channel number and 3 is interface number
				tmp = result[0][0].substring(prefix.length()+1);
				wbCard = tmp.substring(0 ,tmp.indexOf('.'));			//slot
				chnlIdx = tmp.substring(tmp.indexOf('.')+1 );			//channel no
				//Check if a channel was created when parsing the BW table. In case not create a spcial marked object.
				channelIfIdx=(Integer)channelIdToIfIndex.get(wbCard+"_"+chnlIdx);
				channelData=(ChannelData)lclChannelIndexToChannelData.get(wbCard+"_"+chnlIdx);
				// Modulation rows usually find the object made by the width pass; one is created
				// here only when the width table had no such entry.
				if(channelData==null && channelIfIdx != null){
					//Current channel is WB
					channelData=new ChannelData(Integer.parseInt(chnlIdx), Integer.parseInt(wbCard),downStreamChannelId.get(result[0][1]), snmpData, logCat);
					channelData.setChannelSetIndex(downStreamChannelId.get(channelIfIdx.toString()));
					lclChannelIndexToChannelData.put(wbCard+"_"+chnlIdx, channelData);
				}else if(channelData==null && channelIfIdx == null){
					channelData=new ChannelData(Integer.parseInt(chnlIdx), Integer.parseInt(wbCard), snmpData, logCat);					
					lclChannelIndexToChannelData.put(wbCard+"_"+chnlIdx, channelData);
				}
				// The modulation value must fit in a short, otherwise the row is logged and
				// skipped.
				channelData.setModulationValue(Short.parseShort(result[0][1]));  
			} catch (Exception e) {
				logCat.warn("illegal channel modulation raw value: "+result[0][0]+" expecting to have "+CC_WB_RF_CHANNEL_MODULATION_OID_PREFIX+".<index>.<index>",e);
				//read next set of values from table/MIB
			} finally {
				// check if finished
				if (prefix.equals(result[0][0])) {
					logCat.warn("No element were found for "+CC_WB_RF_CHANNEL_MODULATION_OID_PREFIX+", skipping table learning");
					break;
				}

				result = snmpGetNext(snmpTarget, result[0][0], prefix);
			}
		}
		
		// put last channel data 
		Iterator iter = channelIndexToChannelData.values().iterator();
		// Bandwidth is calculated only after both tables have been read, because it needs width
		// and modulation together.
		while (iter.hasNext()) {
			channelData = (ChannelData)iter.next();
			channelData.calculateBW(snmpData);
		}
		
		// debug info
		if (snmpData.debug) {
			iter = channelIndexToChannelData.values().iterator();
			while (iter.hasNext()) {
				channelData = (ChannelData)iter.next();
				logCat.info(channelData.toString());
			}
		}
		
	}

	/**
	 * The OID suffix after the prefix is <card>.<channel>, and it is stored as "<card>_<channel>"
	 * with the ifIndex looked up for it, or null if none is found.
	 */
	private void mapChannelToIf(String[][] result,final int oidLength,final Map<String, Integer> channelIdToIfIndex ,final CommunityTarget snmpTarget,Map<String, String> wbcardtoPhysicalname) {
		String wbCard;
		String chnlIdx;
		String tmp; 
		for(int i=0;i<result.length;i++){
			tmp = result[0][0].substring(oidLength+1);
			wbCard = tmp.substring(0 ,tmp.indexOf('.'));			//slot
			chnlIdx = tmp.substring(tmp.indexOf('.')+1 );			//channel no
			channelIdToIfIndex.put(wbCard+"_"+chnlIdx, getChannelInterfaceNumber(wbCard,chnlIdx,wbcardtoPhysicalname,snmpTarget));
		}
	}

	/**
	 * Card names are cached in wbcardtoPhysicalname so each card's entity name is fetched only
	 * once per learn pass.
	 */
	private Integer getChannelInterfaceNumber(String wbCardNo, String channelNo,Map<String, String> wbcardtoPhysicalname,final CommunityTarget snmpTarget) {

		String ifIdexStr=null;
		
		String wbCardName = wbcardtoPhysicalname.get(wbCardNo);
		if(wbCardName==null){
			wbCardName = getWBCardName(wbCardNo,snmpTarget);
			if(wbCardName == null){
				return null;
			}
			wbcardtoPhysicalname.put(wbCardNo, wbCardName);
		}		
		ifIdexStr = getWbcardChannelIfNumber(wbcardtoPhysicalname.get(wbCardNo),wbCardNo,channelNo,snmpTarget);
		
		if(ifIdexStr!=null){
			try{
				return Integer.parseInt(ifIdexStr);
			}
			catch(NumberFormatException ne){
				logCat.warn(ne.getMessage());
				return null;
			}
		}else if(ifIdexStr==null){
			logCat.warn("Unable to map the channel from SPA card "+wbCardNo+ " with channel no "+ channelNo);
		}		
		return null;		
	}

	/**
	 * A card counts as 3G60 when the entity that contains it is already known as one, or when its
	 * model name contains "3GX60" past position 0, in which case that parent index is remembered.
	 */
	private boolean is3G60Card(String wbCardNo , CommunityTarget snmpTarget ){
		String containedCardIndex = "";
		String[][] result;

		
		result = snmpGet(snmpTarget, ENT_PHYSICAL_CONTAINED_IN+'.'+wbCardNo, ENT_PHYSICAL_CONTAINED_IN.substring(1));
		containedCardIndex = result[0][1];
		if (listOf3G60Cards.contains(containedCardIndex)){
			return true;
		}
		
		result = snmpGet(snmpTarget, ENT_PHYSICAL_MODEL_NAME+'.'+containedCardIndex, ENT_PHYSICAL_MODEL_NAME.substring(1));
		if(result[0][1].indexOf(CARD_TYPE_3G_60)>0){
			listOf3G60Cards.add(containedCardIndex);
			return true;
		}
		return false;
	}

	private String getWBCardName(String wbCardNo , CommunityTarget snmpTarget) {
		String[][] result = null;
		result = snmpGet(snmpTarget, ENT_PHYSICAL_NAME+'.'+wbCardNo, ENT_PHYSICAL_NAME.substring(1));
		return result[0][1];
	}

	/**
	 * Builds candidate interface names from the configured templates, filling in slot/subslot and
	 * channel number, and returns the ifIndex of the first name seen in ifTable.
	 */
	private String getWbcardChannelIfNumber(String wbCardName, String wbCardNo, String channelno, CommunityTarget snmpTarget) {
		String ifIndex[]=null;
		String indexNo=null;
		String interfaceName=null;
		String slotIndexes=null;
		String interfaceNamesToMatch[]=null;
				
		// For a SPA card the last space-separated word of the name plus "/0" becomes the slot
		// part.
		if(wbCardName!=null && wbCardName.indexOf(CARD_TYPE_SPA)>=0){
					ifIndex=wbCardName.split(" ");
					slotIndexes= ifIndex[ifIndex.length-1] + "/0";
					interfaceNamesToMatch=deviceData.getDeviceModularInterfaceName();
					for(int i=0;i<interfaceNamesToMatch.length;i++){
						interfaceName=interfaceNamesToMatch[i].replaceAll(DeviceData.SLOT_SUBSLOT_PORT, slotIndexes).replaceAll(DeviceData.CHANNEL_NO, channelno);
						indexNo = (String) wbCardChannelInterfaces.get(interfaceName);
						if(indexNo!=null){
							return indexNo;
						}
					}
		}
		else if(wbCardName!=null && wbCardName.indexOf(CARD_TYPE_CABLE)>=0){
			interfaceNamesToMatch=deviceData.getDeviceIntegratedInterfaceName();
			slotIndexes=getSlotNumbers(wbCardName);										//extracting the slot and sub slot from the card name
			for(int i=0;i<interfaceNamesToMatch.length;i++){						//assuming that the same cable may have either MIC or SPA
				interfaceName=interfaceNamesToMatch[i].replaceAll(DeviceData.SLOT_SUBSLOT_PORT, slotIndexes).replaceAll(DeviceData.CHANNEL_NO, channelno);
				indexNo = (String) wbCardChannelInterfaces.get(interfaceName);
				if(indexNo!=null){
					return indexNo;
				}
			}
			// Cable cards may carry integrated or modular channels, so modular templates are tried
			// after the integrated ones give no match.
			if(indexNo==null){
				interfaceNamesToMatch=deviceData.getDeviceModularInterfaceName();
				for(int i=0;i<interfaceNamesToMatch.length;i++){										// retrying with the modular interface names
					interfaceName=interfaceNamesToMatch[i].replaceAll(DeviceData.SLOT_SUBSLOT_PORT, slotIndexes).replaceAll(DeviceData.CHANNEL_NO, channelno);
					indexNo = (String) wbCardChannelInterfaces.get(interfaceName);
					if(indexNo!=null){
						return indexNo;
					}
				}
			}
		}else if(wbCardName!=null &&  is3G60Card(wbCardNo,snmpTarget)){
			slotIndexes = get3G60CardSlot(wbCardName);
			interfaceNamesToMatch=deviceData.getDeviceModularInterfaceName();
			for(int i=0;i<interfaceNamesToMatch.length;i++){
				interfaceName=interfaceNamesToMatch[i].replaceAll(DeviceData.SLOT_SUBSLOT_PORT, slotIndexes).replaceAll(DeviceData.CHANNEL_NO, channelno);
				indexNo = (String) wbCardChannelInterfaces.get(interfaceName);
				if(indexNo!=null){
					return indexNo;
				}
			}
		}
		if(indexNo==null){
			logCat.warn("Unable to find ifIndex for the channel with name:"+interfaceName+ " from WB card "+wbCardName );
		}
				
		
		
		return indexNo;
	}
	
	/**
	 * Extracts the slot part of a 3G60 card name (up to one character after the last '/'),
	 * without the "Wideband CMTS Base" text
	 * @param cardName
	 * @return
	 */
	public String get3G60CardSlot(String cardName){
		// Keeps everything up to one character after the last '/', for example "x 8/1abc" gives "x
		// 8/1".
		return cardName.substring(0, cardName.lastIndexOf('/')+2).replaceAll("Wideband CMTS Base", "");
	}
	
	/**
	 * True only if the whole string parses as a hex int, so an empty string or a value above the
	 * int range gives false.
	 */
	public static boolean isHex(String str)
	{
		int test = 0;
		try{
			test=Integer.parseInt(str, 16);
		}catch(Exception e){
			return false;
		}

		return true;
	}
	
	/**
	 * For example "Cable5/0-RF1" gives "5/0/1".
	 */
	private String getSlotNumbers(String wbCardName) {
		return wbCardName.replace("Cable", "").replace("-RF", "/");
	}

	/**
	 * Walks the bonding-group channel list and handles only upstream rows (direction 2). Each
	 * group becomes a WbInterface keyed "<macIfIndex>_<bgId>", and its channels are the hex bytes
	 * of the channel list.
	 */
	private void getUpstreamBGChannels( CommunityTarget snmpTarget) {
		ChannelData channelData = null;
		String[] values = null;
		WbInterface wbInterface = null;
		DeviceMacLayerData nbInterface = null;
		double wbBwFactor=0;
		int direction=0;
		int bgId = 0;
		String macLayer="";
		int channelIndex=0;
		long channelSpeed=0;
		String channelSetindex=null;
		
		String[][] result;
		
		// init loop data ,DocIfBondingGrpCmtsIfIndex 
		String prefix = DOCS_IF3_BONDING_GROUP_CHNL_LIST.substring(1);
		result = snmpGetNext(snmpTarget, DOCS_IF3_BONDING_GROUP_CHNL_LIST, prefix);
		
		HashMap lclChannelIndexToChannelData = channelIndexToChannelData;
		HashMap localMacLayerCollection = macLayerCollectionByIndex;
		HashMap lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;
		
		while ((result != null) && (result[0][0] != null)) {
				// OID suffix is <mac layer ifIndex>.<direction>.<bonding group id>
			try {
				String tmp  = result[0][0].substring(prefix.length()+1);					
				values = tmp.split("\\.");
				direction = Integer.parseInt(values[1]);
				bgId = Integer.parseInt(values[2]);
				macLayer = values[0];
				if(direction==2){
					channelSetindex=result[0][1];
					if(channelSetindex != null && channelSetindex.length()>0){
						// A value that is not already hex digits is converted first, and the
						// colons are then removed to give the stored channel set index.
						if(!isHexDigit(channelSetindex)){
							channelSetindex = stringToHex(channelSetindex);
						}
						channelSetindex= channelSetindex.replaceAll(":", "");	//removing colon
						wbInterface=new WbInterface(bgId, "Up-wb"+bgId, bgId);
						wbInterface.setChannelSetIndex(channelSetindex);
						nbInterface=(DeviceMacLayerData)localMacLayerCollection.get(macLayer);
						if(nbInterface!=null){
							nbInterface.addUpWbInterface(wbInterface);							
							lclWbIndexToWbObjectMap.put(macLayer+'_'+Integer.toString(bgId), wbInterface);
						}
						
						values=result[0][1].split(":");
						// The channel ids are split from the raw value, not from the converted
						// one; for example "01:02" gives channels 1 and 2.
						for(int i =0;i<values.length;i++){
							channelIndex =Integer.parseInt(values[i], 16);
							
							//To get the channelset index and description
							channelData = (ChannelData) lclChannelIndexToChannelData.get(macLayer+'_'+Integer.toString(channelIndex));
							
							if(channelData==null){
								channelData=new ChannelData(channelIndex, bgId, snmpData, logCat);
								channelData.setUpstream();
								channelData.setChannelSetIndex(Integer.toString(channelIndex));
								channelData.setIfDescription(channelIdtoIfName.get(macLayer+'_'+Integer.toString(channelIndex)));
								// An upstream channel with no known speed is skipped, so it is
								// neither added to the map nor attached to the group.
								if(upChannelSpeed.get(macLayer+'_'+Integer.toString(channelIndex))==null){
									continue;
								}
								channelSpeed=upChannelSpeed.get(macLayer+'_'+Integer.toString(channelIndex)).longValue();
								channelData.setWidthValue(channelSpeed);
								lclChannelIndexToChannelData.put(macLayer+'_'+Integer.toString(channelIndex),channelData);
							}
							
							wbInterface.addChannelToInterface(macLayer+'_'+Integer.toString(channelIndex), wbBwFactor, channelIndex);
							channelData.setAsPrimary();
							
						}
					}
				}

			} catch (Exception e) {
				logCat.error("illegal channel width raw value: "+result[0][0],e);
				//read next set of values from table/MIB
			} finally {
				// check if finished and reach last MIB item by checking if MIB prefix was changed
				if (prefix.equals(result[0][0])) {
					logCat.warn("No element were found for "+CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX+", skipping table learning");
					break;
				}

				result = snmpGetNext(snmpTarget, result[0][0], prefix);
			}
		}
		
		// put null channel data 
		Iterator iter = channelIndexToChannelData.values().iterator();
		// After this pass every known channel, downstream ones included, is marked primary and has
		// its upstream bandwidth calculated.
		while (iter.hasNext()) {
			channelData = (ChannelData)iter.next();
			channelData.setAsPrimary();
			channelData.calculateUpBW(snmpData);
		}
	}

	/**
	 * The OID suffix is <wbIfIndex>.<nbIfIndex>; a WB interface is attached to its MAC layer only
	 * when a bonding-group channel set is found for it.
	 */
	private void getWbToNbMapings(final CommunityTarget snmpTarget) {
		DeviceMacLayerData nbInterface = null;
		String[][] result = null;
		String prefix;
		String mapResult = null;

		prefix = WB_TO_NB_OID.substring(1);
		result = snmpGetNext(snmpTarget, WB_TO_NB_OID, prefix);
		
		String wbInterfaceValAsStr=null;
		String nbInterfaceValAsStr=null;
		
		int dotLocation = 0;
		
		//learn WB interface to NB interface map from CMTS
		HashMap localMacLayerCollection = macLayerCollectionByIndex;
		Logger lclLogCat=logCat;
		int oidLength = WB_TO_NB_OID.length();
		HashMap lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;
		Set<String> addedWBBGId=new HashSet<String>();
		String wbChSet = EMPTY_CHANNEL_SET;
		
		while ((result != null) && (result[0][0] != null)) {
			try {
				// example of OID is .1.3.6.1.4.1.9.9.479.1.4.1.2.5.9 when 5 is WB interface number and 9 in nb interface number
				//Note - partial MIBs may not contain every possible column but only up to the one with valid entry
				mapResult = result[0][0].substring(oidLength);
				dotLocation = mapResult.indexOf('.');
				wbInterfaceValAsStr = mapResult.substring(0, dotLocation);
				nbInterfaceValAsStr = mapResult.substring(dotLocation+1);
				
				nbInterface = (DeviceMacLayerData)localMacLayerCollection.get(nbInterfaceValAsStr);

				if(nbInterface!=null){
					wbChSet = getWBChannelSet(snmpTarget, wbInterfaceValAsStr,nbInterfaceValAsStr,addedWBBGId);
					// wbIndexToWB must hold this WB ifIndex from the interface pass; if it does
					// not, the row fails into the catch.
					WbInterface wbInterface=new WbInterface(wbIndexToWB.get(wbInterfaceValAsStr).getWbIndex(), wbIndexToWB.get(wbInterfaceValAsStr).getDescription(),wbIndexToWB.get(wbInterfaceValAsStr).getWideBandDescNum());
					wbInterface.setParent(nbInterfaceValAsStr);
					if(!EMPTY_CHANNEL_SET.equals(wbChSet)){
						wbInterface.setChannelSetIndex(wbChSet);
						nbInterface.addWbInterface(wbInterface);
						lclWbIndexToWbObjectMap.put(wbInterfaceValAsStr, wbInterface);
					}
					else{
						logCat.warn("No Channelset found for "+wbIndexToWB.get(wbInterfaceValAsStr).getDescription()+" Skipping this interface.");
					}
				}else{
					StringBuilder lklMessage = new StringBuilder();
					lklMessage.append("NB Interface(MAC Layer) ");
					lklMessage.append(nbInterfaceValAsStr);
					lklMessage.append(" does not exists alghough it is defined in the WBToNBMapping ");
					lklMessage.append(result[0][0]);
					lklMessage.append('=');
					lklMessage.append(result[0][1]);
					lclLogCat.error(lklMessage.toString());
				}

			} catch (Exception e) {
				logCat.warn("illegal WB to NB raw value: "+result[0][0]+" expecting to have "+WB_TO_NB_OID+".<index>.<index>",e);
				//read next set of values from table/MIB
			} finally {
				// check if finished and reach last MIB item by checking if MIB prefix was changed 
				if (prefix.equals(result[0][0])) {
					logCat.warn("No element were found for "+WB_TO_NB_OID+", skipping table learning");
					return;
				}

				result = snmpGetNext(snmpTarget, result[0][0], prefix);
			}
		}
	}
	
	/**
	 * Returns the downstream channel set (direction 1) of the WB interface's bonding group as hex
	 * without colons, or "00" when no group id is found; the group id also replaces the stored WB
	 * index.
	 */
	private String getWBChannelSet(final CommunityTarget snmpTarget,String wbInterfaceId,String nbInterfaceValAsStr,Set<String> addedWBBGId){
		String channelSet="";

		String bgId =getWBtoBGId((wbIndexToWB.get(wbInterfaceId)).getDescription(),addedWBBGId);
		if(bgId == null){
			logCat.warn("Unable to get the BG ID of WB interface: "+ (wbIndexToWB.get(wbInterfaceId)).getDescription());
			return EMPTY_CHANNEL_SET;
		}
		(wbIndexToWB.get(wbInterfaceId)).setWbIndex(Integer.parseInt(bgId));
		String oid=DOCS_IF3_BONDING_GROUP_CHNL_LIST+"."+nbInterfaceValAsStr+"."+"1"+"."+bgId;
		String[][] result = snmpGet(snmpTarget, oid, DOCS_IF3_BONDING_GROUP_CHNL_LIST.substring(1));
		channelSet=result[0][1];
		
		// The value is converted to hex when it has no colons, is not plain hex, or is 4
		// characters long; the colons are then removed.
		if(channelSet!=null){
			if(!channelSet.contains(":")){
				channelSet = stringToHex(channelSet);
			}
			else if(!isHexDigit(channelSet)){
				channelSet = stringToHex(channelSet);
			}else if(channelSet.length()==4){
				channelSet = stringToHex(channelSet);
			}
			channelSet = channelSet.replaceAll(":", "");
			
			logCat.debug("After converting: "+wbInterfaceId+" set value is"+channelSet);
		}
		bgIdtoChannelSet.put(wbInterfaceId, channelSet);
		
		return channelSet;
	}


	/**
	 * Runs the CLI once per distinct command and caches the parsed "WB description -> BG id" pairs
	 * in tmpMap, so a later WB on the same card is answered from the cache.
	 */
	private String getWBtoBGId( String wbDescr, Set<String> addedWBBGId) {
		boolean isNotReconnected=true;
		String cli= getCLI(wbDescr,false);
		String bgId = null;
		Hashtable<String, String> result = null;
		
		if(addedWBBGId.add(cli)){		//we dont want any duplicates to avoid non necessary device calls
			// If both the normal and the 3G60 command give nothing, the session is reopened once
			// and both are tried again; a second empty result gives null.
			do{
				result = cliUtility.executeCLI(deviceConn,getCLI(wbDescr,false),"Wideband-Cable",0,1);
				if (result != null && result.size() >= 1){		//got result for modular cable
					//do nothing
				}else{
					cli = getCLI(wbDescr,true);	
					addedWBBGId.add(cli);
					result = cliUtility.executeCLI(deviceConn,cli,"Wideband-Cable",0,1);
				}
				
				if (result != null && result.size() > 0){
					tmpMap.putAll(result);
					isNotReconnected=true;
				}
				else{
					if((result!=null && result.size()>=1) || !isNotReconnected){		//Found BG id for the WB previously but now not anymore. 
						if(deviceConn==null){
						logCat.error("Error while connecting to CMTS : "+getDeviceName()+" for CLI output." ,new DeviceNotRespondingException(deviceData.getDeviceIp()+ " not responding."));
						return null;
						}
						logCat.warn("Unable to get WB to BG id mapping for WidebandCable :"+wbDescr );
						return null;
					}
					else{	
						deviceConn=getDeviceTelnetConnection();
						isNotReconnected=false;
					}
				}
			}while(isNotReconnected!=true);
		}
				
        bgId = tmpMap.get(wbDescr);
		if(bgId == null){
			logCat.info("No BG id value found for WB : " + wbDescr);
			logCat.info("Result from CLI : " + result);
			logCat.info("Available values for WB to Bg id : " + tmpMap);
		}
		return tmpMap.get(wbDescr);
		
	}
	
	/**
	 * The slot is the last character before the first '/'. Slots up to 4 use the modular command,
	 * cut at ':'. Higher slots use the integrated or 3G60 command, cut at the last '/'. For
	 * "Wideband-Cable1/0/0:3" this gives slot 1 and "1/0/0" in place of '?'.
	 */
	private String getCLI(String wbDescr, boolean  is3g60Cli) {
		String []arr= wbDescr.split("/");
		int slotNo=Integer.parseInt(arr[0].substring(arr[0].length()-1, arr[0].length()));
		wbDescr=wbDescr.replace("Wideband-Cable", "");
		if(slotNo<=4){
			return deviceData.getModular_cli().replaceAll("\\?",wbDescr.substring(0, wbDescr.indexOf(':')));
		}else {
			if (!is3g60Cli)
				return deviceData.getIntegrated_cli().replaceAll("\\?",wbDescr.substring(0, wbDescr.lastIndexOf('/')));
			else 
				return deviceData.getCard_3G60_cli().replaceAll("\\?",wbDescr.substring(0, wbDescr.lastIndexOf('/')));

		} 
	}
	/**
	 * 
	 * @return  CmdSvc
	 */
	public CmdSvc getDeviceTelnetConnection() {

		// close any previous connection before opening a new one
		CMTSData cmtsData = (CMTSData) VLinkMngrMBean.getCMTSDetails().get(deviceData.getDeviceIp());
		if(deviceConn != null){
			try {
				deviceConn.close();
			} catch (Exception e) {
				logCat.error("Error while closing telnet connection." , e);
			}
		}
		CmdSvc deviceConn = null;
		String login_user = null;
		String login_pw = null;
		String enable_pw = null;
		String protocol="telnet";
		int  port = 23;
		if(cmtsData!=null) {
			try {
				login_user  = (String)cmtsData.getUserName();
				 login_pw = (String)cmtsData.getLogin_pw();
				 enable_pw = (String)cmtsData.getEnable_pw();
				 protocol = cmtsData.getProtocol();
				 // A non-numeric stored port throws NumberFormatException, which this catch does
				 // not handle.
				 port  = Integer.parseInt(cmtsData.getPort());
				
				deviceConn = cliUtility.ConnectDevice(deviceData.getDeviceIp(),
						login_user, 
						login_pw, 
						enable_pw,
						protocol,
						port );
				
			} catch (UnknownHostException e) {
				logCat.error("Error in connectin to CMTS by using "+protocol+"on "+port+" port no"+e.getMessage());
			}

		}
		return deviceConn;

	}
	/**
	 * @param ipValue
	 */
	private void getIpFromConfiguration(String ipValue) {
		StringTokenizer strToken = new StringTokenizer(ipValue, ",");
		String singleIpValue = null;
		
		ArrayList lclIpCollection = ipCollection;
		ArrayList lclMainIpCollection = mainIpCollection;
		Logger lclLogCat = logCat;
		
		while (strToken.hasMoreTokens()) { 
			singleIpValue = strToken.nextToken();
			lclIpCollection.add(singleIpValue);
			lclMainIpCollection.add(singleIpValue);
			if(lclLogCat.isDebugEnabled()){
				lclLogCat.info(singleIpValue+" was added to ip list due to config file request");
			}
		}
	}
	
	/**
	 * Initialize SNMP connectivity
	 * 
	 * @param ipAddress - address of the device
	 * @param isQueryOperation - true in case of non first time init for query operation
	 * @return CommunityTarget object as reference  
	 */
	private CommunityTarget internalInit(final String ipAddress, boolean isQueryOperation) {
			
			// initialize work variables
			Address targetAddress = null;
			isDebug = snmpData.debug;
			
			try {
				snmp = new Snmp(new DefaultUdpTransportMapping());
			} catch (IOException e) {
				logCat.info(deviceData.getName()+": Failed to create Snmp object", e);
				return null;
			}
		
			CommunityTarget target = new CommunityTarget();
			targetAddress = GenericAddress.parse("udp:"+ipAddress+'/'+snmpData.snmpPort);
			target.setAddress(targetAddress);
			target.setCommunity(new OctetString(snmpData.community));
			if ( isQueryOperation ) {
				target.setRetries(snmpData.retriesForQuery);
				target.setTimeout(snmpData.timeOutForQuery);
			} else {
				target.setRetries(snmpData.retriesForFirstConnection);
				target.setTimeout(snmpData.timeOutForFirstConnection);
				
			}
			target.setVersion(SnmpConstants.version2c);
			
			if (snmpData.debug) {
				String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("start query on "+deviceData.getName());
				strBuff.append("; Setting snmp with the following parameters: ");
				strBuff.append(", retries="+snmpData.retriesForFirstConnection+lineSeparator);
				strBuff.append(", retries for query="+snmpData.retriesForQuery+lineSeparator);
				strBuff.append(", timeOut="+snmpData.timeOutForFirstConnection+lineSeparator);
				strBuff.append(", timeOut for query="+snmpData.timeOutForQuery+lineSeparator);
				// The community is masked in the log.
				strBuff.append(", community=****"+lineSeparator);
				strBuff.append(", snmpPort="+snmpData.snmpPort+lineSeparator);
				strBuff.append(", debug="+snmpData.debug+lineSeparator);
				strBuff.append(", Snmp = "+snmp+lineSeparator);
				strBuff.append(", community target = "+target.getAddress()+lineSeparator);
				logCat.info(strBuff.toString());
				
			}
			return target;
		
	}
	
	/**
	 * This method will send querry for device description to check if internal connection 
	 * is still working 
	 * 
	 * @param snmpTarget
	 * @return true is device still responding
	 */
	private boolean checkCommunication(final CommunityTarget snmpTarget) {
		String[][] result = snmpGet(snmpTarget, SYS_DESC_OID, SYS_DESC_OID.substring(1));

		// return true in case the result was received and false otherwise
		if (result != null && result[0][0] != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Learning device name (which is human readable name for device, and not device IP. 
	 * thus can be used for identifying device, as IP can be changed from DHCP ) 
	 * 
	 * @param snmpTarget
	 * @return device name as string 
	 */
	private String internalGetHostName(final CommunityTarget snmpTarget) {
		
		String[][] result = snmpGet (snmpTarget, SYS_NAME_OID, SYS_NAME_OID.substring(1));

		// If query result was failed or sysname contains "not initialized" or "noSuchInstance"
		// return null
		if (   ( result == null ) || 
			   ( result[0][0] == null )     ||
			   ( result[0][1].indexOf("not initialized") > -1 ) ||
			   ( result[0][1].equals("noSuchInstance") )
			 ) {
			return null;
		}

		return result[0][1];
	}

	/**
	 * In case that ip of device was changed (due to DHCP) try to find new IP 
	 * from given ip address list from CMTS (giaddr list)
	 * 
	 * @param snmpTarget
	 * @return 0 in case the IP with right sysname was found
	 * 			1 in case of snmp failure on at least one of the addresses
	 * 			2 in case no ip found that lead us to device with right device name
	 */
	private short findAlternativeIpForDevice(final CommunityTarget snmpTarget) {
		
		// initialize and collect initial data
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(snmpTarget.getAddress());
		strBuff.append(" which was related to device "); 
		strBuff.append(deviceName);
		strBuff.append(" is no longer avaialable for this device, trying to find alternative IP from giaddr list");
		logCat.info(strBuff.toString());
		
		boolean isLogAll = deviceData.isLogAll();
		ArrayList deviceGiaddrList = deviceData.getDeviceGiaddr();
		int deviceGiaddrListSize = deviceGiaddrList.size();
		String ipAddress = null;
		String currentHostName = deviceData.getSysName();
		String newHostName = null;
		Address targetAddress = null;
		HashSet deviceListToSync = new HashSet();
		boolean gotDisconectResult = false;
		
		// get some data to local places and make template for address
		String lclUdpVal = "udp:";
		String lclPort = '/'+Integer.toString(snmpData.snmpPort);
		Logger lclLogCat = logCat;
		String lclDeviceName = deviceName;
		
		// now, for each ip in the list let's create new SNMP and try to 
		for (int i = 0; i < deviceGiaddrListSize; i++) {
			ipAddress = deviceGiaddrList.get(i).toString();
			targetAddress = GenericAddress.parse(lclUdpVal+ipAddress+lclPort);
			snmpTarget.setAddress(targetAddress);

			
			if (!checkCommunication(snmpTarget)) {
				if (isLogAll) {
					lclLogCat.info("Failed to create SNMP connection to ip "+ipAddress);
				}
				gotDisconectResult = true;
				continue;
			}
			
			newHostName = internalGetHostName(snmpTarget);

			if (newHostName == null) {
				if (isLogAll) {
					
					strBuff = new StringBuffer();
					strBuff.append(ipAddress);
					strBuff.append(" did not return any valid host name value for device ");
					strBuff.append(lclDeviceName);
					lclLogCat.info(strBuff.toString());
				}
				continue;
			}
			
			// Names are compared here without regard to case, while startQueryProcess compares
			// them exactly.
			if (newHostName.equalsIgnoreCase(currentHostName)) {
				if (isLogAll) {
					strBuff = new StringBuffer();
					strBuff.append(ipAddress);
					strBuff.append(" returned  ");
					strBuff.append(lclDeviceName);
					lclLogCat.info(ipAddress+" is a new ip for device "+lclDeviceName);
				}
				usedDeviceIp = ipAddress;
				return 0;
			}
			
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".GiaddrRelatedToOtherDevice",
					new String[] {ipAddress , lclDeviceName , newHostName});
			UserLog.error(VLinkMngrMBean.getCategory() , message);
			// Addresses that answer with another device's name are collected so those devices can
			// be queried again.
			deviceListToSync.add(newHostName);
		}
		
		// if we are here, the list of receivedSysName which are not related to this DeviceData is not empty
		// will try to start sync on rival deviceEntities if any exists.
		startQueryOnDevices(deviceListToSync);
		
		// in case snmp failure occoured return suitable value for snmp failure 
		if (gotDisconectResult) {
			return 1;
		}
		
		return 2;
	}
	
	/**
	 * Returns the shared responseArrayString field, so the array is valid only until the next SNMP
	 * call.
	 */
	private String[][] snmpGetNext(final CommunityTarget snmpTarget, final String oid, final String oidPrefix) {
		 get(snmpTarget, oid, PDU.GETNEXT, oidPrefix);
		 return responseArrayString;
	}

	/**
	 * Get IP from SNMP, the IP list is a result of single SNMP get of table
	 * 
	 * @param snmpTarget
	 * @param bundleSet 
	 * @return
	 */
	private boolean internalGetIpFromSnmp(final CommunityTarget snmpTarget, HashSet bundleSet, boolean filterIpByBundle) {
		String[][] result = snmpGetTable(snmpTarget, IP_TABLE_OID_LIST);
		if (result == null) {
			logCat.warn("Got null result for IP address table");
			return false;
		}
		Integer ipIfIndex = null;
		ArrayList lclIpCollection = ipCollection;
		
		// remove loop back from result 
		for (int i = 0; i < result.length; i++) {
			
			if (result[i][0] != null && result[i][0].startsWith("127")) {
				logCat.warn(result[i][0]+" is ignored as it is local loop back ip.");
				continue; // example 127.0.0.1 or 127.0.
			}
			ipIfIndex = new Integer(result[i][1]);

			// if communication opened post filter which eliminates IP according to bundle 
			if (filterIpByBundle) {
				if (bundleSet.contains(ipIfIndex)) {
					lclIpCollection.add(result[i][0]);
				}
			} else {
				lclIpCollection.add(result[i][0]);
			}
		}

		return true;
	}
	/**
	 * Get device interfaces
	 * 
	 * @param snmpTarget
	 * @param interfaceSet
	 * @return
	 * @throws QueryStoppedException 
	 */
	private boolean internalGetInterfaces(final CommunityTarget snmpTarget, HashSet interfaceSet, HashSet bundleSet) throws QueryStoppedException {
		// Collect data about all interfaces in the device
		String[][] result = snmpGetTable(snmpTarget, INTERFACE_TABLE_OID_LIST);
		
		// check if if learning go entry didn't wrong
		if (result == null) {
			logCat.warn("Got null result for oid "+INTERFACE_TABLE_OID);
			return false;
		}
		
		checkIfToStop();
		
        //ifIndexIfStackTable
		HashMap<String,String> mapping = snmpGetIfStackTable(snmpTarget, IF_STACK_OID);
		// Channel set maps must exist before interface handling, which reads them for each
		// up/downstream interface.
		upStreamChannelId = getChannelSetIndexes(snmpTarget,true);		//for upstream channel sets 
		downStreamChannelId = getChannelSetIndexes(snmpTarget,false);	//for downstream channel sets
		if (mapping == null || upStreamChannelId == null || downStreamChannelId == null) {
			logCat.warn("Got null result for ifStack or channel set tables");
			return false;
		}
		
		// handle data in device interface DeviceMacLayerData and DeviceIfData
		internalHandleInterfaceResult(result, interfaceSet, bundleSet, mapping, upStreamChannelId,downStreamChannelId);
		
		checkIfToStop();
		
		// remove MacLayer DeviceDate which has no interface defined
		internalRemoveMacLayerWithoutIf();
		
		checkIfToStop();
		
		if (logCat.isDebugEnabled()) {
			internalPrintRetrivedTableInfo(result);
		}
		
		return true;
	}

	/**
	 * print debug info to log if enabled
	 * @param result
	 */
	private void internalPrintRetrivedTableInfo(String[][] result) {

		// prepare somem data before start printing 
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		
		// start printing
		logCat.info(deviceData.getName()+": Response received.  Table items:");
		StringBuffer sb = new StringBuffer(); 
		for (int j = 0; j < result.length; j++) {
			for (int i = 0; i < result[j].length; i++) {
				sb.append(result[j][i]+" \t");
			}
			sb.append(lineSeparator);
		}
		logCat.info(sb.toString());
		
	}

	/**
	 * for each interface we should handle it, as it can DownStream interface, 
	 * UpStream interface (at the MAC layer) in the Cable Modem, or MacLayer 
	 * (at the CMTS itself). 
	 * 
	 * @param result - the result of snmp table query 
	 * @param interfaceSet
	 * @param bundleSet
	 * @param mapping
	 */
	private void internalHandleInterfaceResult(String[][] result, HashSet interfaceSet, HashSet bundleSet
			,HashMap<String, String> mapping, Map<String, String> upStreamChannelId
			, Map<String,String> downStreamChannelId) {
		// get configuration data related to interfaces and their admin status
		boolean avoidAdminHandlin = internalGetPropertyBooleanValue(deviceData.getDeviceConfig().getDeviceSection(), SNMP_AVOID_ADMIN_STATUS, SNMP_PROPERTY_DEFAULT_AVOID_ADMIN_STATUS);
		
		// prepare some work data
		int numberOfRows = result.length;
		String strIfType = null;
		DeviceIfData ifData = null;
		DeviceMacLayerData macLayerData = null;
		int ifIndex;
		String adminStatus = null;
		String channelSetIndex = null;
		String tmpIfDecription;
		Object tmpObj = null;
		ArrayList localUpStreamCollection = new ArrayList();
		ArrayList localDownStreamCollection = new ArrayList();
		
		// get some local data 
		int ifTypeIdNewPosition = IF_TYPE_ID;
		int ifAdminIdNewPosition = IF_ADMIN_ID;
		int ifIdxIdNewPosition = IF_INDEX_ID;
		int ifSpeedIdNewPosition = IF_SPEED_ID;
		int ifDescIdNewPosition = IF_DESC_ID;
		String ifIdxSubstringUp = IF_INDEX_SUBSTR_UP;
		String ifIdxUp = IF_INDEX_UP;
		String cmtsUpstreamIfStrVal = CMTS_UPSTREAM_INTERFACE_STR_VAL;
		String cmtsDownstramIfStrVal = CMTS_DOWNSTRAM_INTERFACE_STR_VAL;
		String cmtsMacIfStrVal = CMTS_MAC_INTERFACE_STR_VAL;
		HashMap localMacLayerCollectionByName = macLayerCollectionByName;
		HashMap localMacLayerCollectionByIdx = macLayerCollectionByIndex;
		Logger localLogCat = logCat;
		boolean localDebug = isDebug;
		Logger lclLogCat = logCat;
		
		String strIfDesc = null;
		boolean lclIsDebugEnable = logCat.isDebugEnabled();
		StringBuffer strBuf = null;
		int wbDescNum = 0;
		boolean isUpStreamIf;
		String lclDeviceName = deviceName;
		// init general macLayer
		for (int i = 0; i < numberOfRows; i++) {
			strIfType = result[i][ifTypeIdNewPosition];
			tmpIfDecription = result[i][1];
			ifIndex = translateIfIndexToIntValue(result[i][0]);
			
			// Bundles, wideband and other interfaces are told apart by the ifDescr prefix; the
			// ifType is checked only in the last branch.
			if (tmpIfDecription.startsWith("bundle")||tmpIfDecription.startsWith("Bundle")) {
				ifIndex = translateIfIndexToIntValue(result[i][0]);
				
				// collect info about which interface specifies as bundled one  
				bundleSet.add(new Integer(ifIndex));
				
			} else if (tmpIfDecription.startsWith("Wideband")) {
				try{
					// The wideband number is taken after ':'; if parsing fails the value from the
					// previous row is kept.
					wbDescNum=Integer.parseInt(tmpIfDecription.substring(tmpIfDecription.indexOf(':')+1));
				}
				catch(NumberFormatException ex){
					lclLogCat.error("Unable to get ifdescnum for "+tmpIfDecription);
					
				}
				DeviceWideBandData tmpWideBandObject=new DeviceWideBandData(-1, ifIndex, result[i][1], wbDescNum, null, (short) 1);
				wbIndexToWB.put(result[i][0], tmpWideBandObject);
			}else{
				
				if(tmpIfDecription.indexOf("Modular-Cable")>=0){							//collecting all primary interface SPA modular card
					primaryInterface.add(result[i][0]);
					wbCardChannelInterfaces.put(result[i][1], result[i][0]);
					channelIdtoIfName.put(result[i][0], result[i][1]);
					if(localLogCat.isDebugEnabled()){
						localLogCat.debug("Found a Modular-Cable Interface "+tmpIfDecription+'.');
					}
				}else if(tmpIfDecription.startsWith("Integrated-Cable")){
					wbCardChannelInterfaces.put(result[i][1], result[i][0]);
					channelIdtoIfName.put(result[i][0], result[i][1]);
					if(localLogCat.isDebugEnabled()){
						localLogCat.debug("Found an Integrated-Cable Interface "+tmpIfDecription+'.');
					}
				}
				
				// ifType 129 (physical) and 205 (logical) are upstream, 128 and 229 are
				// downstream, and 127 is a MAC domain.
				isUpStreamIf = (strIfType.equals(CMTS_UPSTREAM_INTERFACE_STR_VAL) || strIfType.equals(CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL)) ? true : false;
				
				if (isUpStreamIf || strIfType.equals(CMTS_DOWNSTRAM_INTERFACE_STR_VAL) || strIfType.equals(CMTS_MODULAR_CABLE_INTERFACE_TYPE_STR_VAL)) {

					if (!avoidAdminHandlin) {
						adminStatus = result[i][ifAdminIdNewPosition];
						
						// The status passes when it contains "up" or "1".
						if (adminStatus.indexOf(ifIdxSubstringUp) < 0 && adminStatus.indexOf(ifIdxUp) < 0) {
		
							if (localDebug) {
								strBuf = new StringBuffer();
								strBuf.append(lclDeviceName);
								strBuf.append(", admin status of if is not up: ");
								strBuf.append(tmpIfDecription);
								localLogCat.debug(strBuf.toString());
							}
							continue;
						}
					}
					
					// interface is up, and can be learned into our if data collection
					
					// let's get index related to interface
					if(isUpStreamIf){
						// Upstream interfaces take their index from the description number, not
						// from ifIndex, while interfaceIndex still keeps the real ifIndex.
						ifIndex = translateUpStreamIfIndexToIntValue(tmpIfDecription);
						channelSetIndex = (String)upStreamChannelId.get(result[i][0]);
					}
					else{
						ifIndex = translateIfIndexToIntValue(result[i][0]);
						channelSetIndex = (String)downStreamChannelId.get(result[i][0]);
					}

					// A missing channel set becomes "00".
					channelSetIndex = (channelSetIndex == null) ? EMPTY_CHANNEL_SET : channelSetIndex;
					ifData = new DeviceIfData(ifIndex, inernalGetSpeedValue(result[i][ifSpeedIdNewPosition]), strIfType, tmpIfDecription, channelSetIndex);
					
					if (lclIsDebugEnable) {
						lclLogCat.debug("found new upstream/downstream if the CMTS: "+ifData.toString()); 
					}
					
														
					if (strIfType.equals(cmtsUpstreamIfStrVal)) {
						ifData.setInterfaceIndex(String.valueOf(translateIfIndexToIntValue(result[i][0])));		 //result[i][0]=ifIndex of UPSTREAM MIC/SPA
						localUpStreamCollection.add(ifData);
						upChannelData.put(result[i][0], ifData);
					}else if(strIfType.equals(CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL)){
						ifData.setInterfaceIndex(String.valueOf(translateIfIndexToIntValue(result[i][0])));		 //result[i][0]=ifIndex of UPSTREAM MIC/SPA Logical interfaces
						localUpStreamCollection.add(ifData);
					}else{
						//setting the interfaceindex which is obtained from mapping with upchannel value(ifindex) obtained from stacktable   
						ifData.setInterfaceIndex(String.valueOf(ifIndex));
						localDownStreamCollection.add(ifData);
					} 					

					if (localDebug) {
						localLogCat.info(lclDeviceName+": Add additional CMTS interface to collection: "+ifData.toString());
					}

				} else if (strIfType.equals(cmtsMacIfStrVal)) {
					// could be that there is two LICs with same cable producer which causes problems
					// we do not know which one to update
					//result[i][0] = ifindex of the MAC DOMAIN; result[i][1] = description

					if (!avoidAdminHandlin) {
						adminStatus = result[i][ifAdminIdNewPosition];
						
						if (adminStatus.indexOf(ifIdxSubstringUp) < 0 && adminStatus.indexOf(ifIdxUp) < 0) {
		
							if (localDebug) {
								strBuf = new StringBuffer();
								strBuf.append(lclDeviceName);
								strBuf.append(", admin status of MAC is not up: ");
								strBuf.append(tmpIfDecription);
								localLogCat.debug(strBuf.toString());
							}
							continue;
						}
					}

					ifIndex = translateIfIndexToIntValue(result[i][0]); //index of the MAC domain
					strIfDesc = result[i][1]; //MAC domain description
					
					// add new index to a list of interfaces of CMTS
					interfaceSet.add(new Integer(ifIndex));
					
					// create new Mac layer which represents this device
					macLayerData = new DeviceMacLayerData(ifIndex, strIfDesc);
					
					
					if (lclIsDebugEnable) {
						lclLogCat.debug("found new acble if the CMTS: "+macLayerData.toString()); 
					}
					
					// congestion!!! - 2 LICs with the same key are trying to register
					tmpObj = localMacLayerCollectionByName.put(strIfDesc, macLayerData);
					localMacLayerCollectionByIdx.put(String.valueOf(ifIndex), macLayerData);
					
					if (tmpObj != null) {
						lclLogCat.error("congestion!!! - 2 LICs with the same key are trying to register first:"+macLayerData.toString()+", second: "+tmpObj.toString());
					}
					if (localDebug) {
						localLogCat.info(lclDeviceName+": Add Maclayer mapping "+strIfDesc+','+ifIndex);
					}
				} 			
			}
		}
		
		if (logCat.isDebugEnabled()) {
			logCat.info(lclDeviceName+": Following mac layer interface list "+localMacLayerCollectionByName.toString());
			logCat.info(lclDeviceName+": Following upstream interface list "+localUpStreamCollection.toString());
			logCat.info(lclDeviceName+": Following downstream interface list "+localDownStreamCollection.toString());
		}
		
		// let's map upstream and downstream interface to mac data
		Iterator iter = localUpStreamCollection.iterator();
		internalMapIfToMacLayerObj(iter, true, mapping);
		iter = localDownStreamCollection.iterator();
		internalMapIfToMacLayerObj(iter, false, mapping);
		
		if (logCat.isDebugEnabled()) {
			logCat.info(lclDeviceName+": Mac Layer Info::" + macLayerData.toString());
		}		
			
	}
	
	/**
	 * if exception occurred will throw Illegal arguments exception
	 * 
	 * @param strValue - int value presented in a string format
	 * @return int value 
	 */
	private int translateIfIndexToIntValue(String strValue) {
		// Any non-integer string becomes IllegalArgumentException, which aborts the interface
		// pass.
		try {
			int ifIndex  = Integer.valueOf(strValue);
			return ifIndex;
		} catch (Exception e) {
			throw new IllegalArgumentException("can not traslate "+strValue+" to int value: "+e);
		}
	}
	
	/**
	 * Takes the number after the last "upstream" and, if present, after the last '.'; for example
	 * "Cable3/0-upstream0.2" gives 2.
	 */
	private int translateUpStreamIfIndexToIntValue(String strValue) {
		try {
			int offsetLength= ("upstream").length();
			String indexAsStr = strValue.substring(strValue.lastIndexOf("upstream")+offsetLength);
			if(indexAsStr==null || indexAsStr.length()==0){				//Modular Cable case
				indexAsStr =  strValue.substring(strValue.lastIndexOf("Upstream"));
			}
			if(indexAsStr.lastIndexOf('.')>0){
				indexAsStr=indexAsStr.substring(indexAsStr.lastIndexOf('.')+1);
			}
			int ifIndex  = Integer.valueOf(indexAsStr);
			return ifIndex;
		} catch (Exception e) {
			throw new IllegalArgumentException("can not traslate "+strValue+" to int value: "+e);
		}
	}

	/**
	 * Remove macLayer objects without any interface from list 
	 */
	private void internalRemoveMacLayerWithoutIf() {
		Iterator iter = macLayerCollectionByName.values().iterator();
		DeviceMacLayerData macLayerObj = null;
		String description = null;
		Logger lclLogCat = logCat;
		
		while (iter.hasNext()) {
			macLayerObj = (DeviceMacLayerData)(DeviceMacLayerData)iter.next();
			
			if (macLayerObj.getNumIfInterfaces() == 0) {
				description = macLayerObj.getDescription();
				iter.remove(); // no interface were attached to it so remove from list
				lclLogCat.debug("remove MacLayer without interfaces from the list: "+description);
			}
		}

	}

	/**
	 * This function go over interfaces from collection and try to find mac layer (CMTS MAC interface)
	 * which this collection (up/down) belongs to, and map the up/down interface to it
	 * 
	 * @param iter
	 * @param isUpstream (as up stream and down stream are little bit different, we need to know if it is upstream)
	 */
	private void internalMapIfToMacLayerObj(Iterator iter, boolean isUpstream) {
		// init local objects
		String ifDescription = null;
		String macIfDescription = null;
		DeviceMacLayerData macLayerData = null;
		DeviceIfData ifData = null;
		HashMap lclMacLayerCollectionByName = macLayerCollectionByName;
		Logger lclLogLogger = logCat;
		
		// look for mac layers for any interface in the list 
		while (iter.hasNext()) {
			ifData = (DeviceIfData)(DeviceIfData)iter.next();
			ifDescription = ifData.getIfDescription();
			
			// make substring of if description up to the '-' this will give us related macdescription from CMTS
			macIfDescription = ifDescription.substring(0,  ifDescription.indexOf('-'));
			
			macLayerData = (DeviceMacLayerData)lclMacLayerCollectionByName.get(macIfDescription);
			
			if (macLayerData == null) {
				lclLogLogger.info("could not find DeviceMacLayerData for "+ifDescription);
				continue;
			}
			
			if (isUpstream) {
				macLayerData.addUpStreamInterface(ifData);
			} else {
				macLayerData.addDownStramInterface(ifData);
			}
		}
	}
	
	/**
	 * This function go over interfaces from collection and try to find mac layer (CMTS MAC interface)
	 * which this collection (up/down) belongs to, and map the up/down interface to it
	 * 
	 * @param iter
	 * @param isUpstream (as up stream and down stream are little bit different, we need to know if it is upstream)
	 */
	private void internalMapIfToMacLayerObj(Iterator iter, boolean isUpstream, HashMap<String, String> mapping) {
		// init local objects
		DeviceMacLayerData macLayerData = null;
		DeviceIfData ifData = null;
		DeviceIfData upchannel = null; 
		HashMap lclMacLayerCollectionByIndex = macLayerCollectionByIndex;
		Logger lclLogLogger = logCat;
		String upchannelid = null;
		
		// look for mac layers for any interface in the list 
		while (iter.hasNext()) {
			ifData = (DeviceIfData)(DeviceIfData)iter.next();
			
			if(isUpstream && ifData.isLogicalChannel()){	//Logical channel - mapping the physical channel							
					//get the physical channel from logical channel and its if index
					//use the ifstack table to get physical channel if index of the logical channel
					upchannelid = mapping.get(ifData.getInterfaceIndex());			//Fetching the ifindex of the physical channel 
					upchannel = (DeviceIfData)upChannelData.get(upchannelid);		//Fetching the the physical channel to which the current logical channel maps to
					if(upchannel==null){
						continue;
					}
					upchannel.addUpstreamLogicalChannel(ifData.getChannelSetIndex());	//setting the logical chnannelid of this physical channel
					macLayerData=(DeviceMacLayerData)lclMacLayerCollectionByIndex.get(mapping.get(upchannel.getInterfaceIndex()));
			
			}
			else{
				macLayerData=(DeviceMacLayerData)lclMacLayerCollectionByIndex.get(mapping.get(ifData.getInterfaceIndex()));
			}
			
			if (macLayerData == null) {
				lclLogLogger.info("could not find DeviceMacLayerData for "+ifData.getIfDescription());
				continue;
			}

			if (isUpstream && !(ifData.isLogicalChannel())) {
				macLayerData.addUpStreamInterface(ifData);
				// Speeds and names are keyed "<macIfIndex>_<channelSetIndex>" to match the lookups
				// in getUpstreamBGChannels.
				upChannelSpeed.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), ifData.getIfSpeed());	
				channelIdtoIfName.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), ifData.getIfDescription());
			}else if (isUpstream && ifData.isLogicalChannel()) {
				macLayerData.addUpStreamInterface(upchannel);
				upChannelSpeed.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), ifData.getIfSpeed());	
				channelIdtoIfName.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), upchannel.getIfDescription()+'-'+ifData.getChannelSetIndex());
			}
			else {
				macLayerData.addDownStramInterface(ifData);
			}
		}
	}
	
	
	public String getChannelSet(String bgId){
		if(bgIdtoChannelSet.get(bgId)!=null){
			return bgIdtoChannelSet.get(bgId);
		}
		else
			return null;
	}


	/**
	 * If speed value is invalid string (contains invalid values so can not convert to int value) 
	 * in this case will set the speed to zero and will add error to user log
	 * 
	 * @param speed string 
	 * @return long value of speeed
	 */
	private long inernalGetSpeedValue(String speed) {
		try {
			return Long.parseLong(speed);
		} catch (NumberFormatException e) {
			// that's no use to write this NumberFormatException trance to log, although it can be use in case of problem
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SpeedFaultyValue",
					new String[] {deviceName , speed});
			UserLog.error(VLinkMngrMBean.getCategory() , message);
		}
		// An unparsable speed is logged to the user log and counted as 0.
		return 0;
	}
	
	/**
	 * get device.config property data
	 * 
	 * @param section - name of section inside file
	 * @param propName - name of property inside section
	 * @param defaultVal - default value to the property if missing
	 * @return property value or default value in case no property were found
	 */
	private String internalGetPropertyStringValue(Section section, String propName, String defaultVal) {
		// Any failure, including a missing property, keeps the default.
		String retValue = defaultVal; // this is temporary object no biggy
		
		try {
			retValue = section.getProperty(propName).getValue();
		} catch (Exception e) {
			
		}
		
		return retValue;
	}
	
	/**
	 * get device.config property data
	 * 
	 * @param section - name of section inside file
	 * @param propName - name of property inside section
	 * @param defaultVal - default value to the property if missing
	 * @return property value or default value in case no property were found
	 */
	private boolean internalGetPropertyBooleanValue(Section section, String propName, boolean defaultVal) {
		
		try {
			String value = section.getProperty(propName).getValue();
			// Only "yes", "true" (any case) or "1" mean true; any other present value means false,
			// not the default.
			return (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equals("1"));
		} catch (Exception e) {
			return defaultVal;
		}
		
	}
	
	/**
	 * close snmp, in case of failure just log it
	 */
	protected void close() {
		// if snmp object exists
		if (snmp != null) {
			try {
				if ( logCat.isDebugEnabled()) {
					logCat.info(deviceName+": Closing snmp "+snmp);
				}
				snmp.close();
			} catch (IOException e) {
				logCat.error("Failed to close snmp object", e);
			}
		}
	}

	/**
	 * clear all old data learned from device 
	 */
	public void clearData() {
		channelIndexToChannelData.clear();
		ipCollection.clear();
		macLayerCollectionByIndex.clear();
		macLayerCollectionByName.clear();
		mainIpCollection.clear();
		primaryInterface.clear();
		wbIdxToMacLayerIdx.clear();
		wbIndexToWbObjectMap.clear();
	}
	
	// local variables that will be use for snmpData handling for example 
	SNMPData snmpData = null;
	CmdSvc deviceConn = null;
	CmdSvcsUtil cliUtility = null;
	
	// local variables
	/*
	 * 	snmpData.debug -- snmpData fron configuration file, debug from snmp data section of console
	 */
	private boolean isDebug = false;
	
    /**
	 *  interface OIDs and related definitions
	 */
	//ifTable OIDs info for device
	private static final String INTERFACE_TABLE_OID = ".1.3.6.1.2.1.2.2";
	private static final String SYS_DESC_OID	= ".1.3.6.1.2.1.1.1";
	private static final String SYS_NAME_OID	= ".1.3.6.1.2.1.1.5.0";
	//value positions in oid list
	private static final int IF_INDEX_ID = 0;
	private static final int IF_DESC_ID = 1;
	private static final int IF_TYPE_ID = 2;
	private static final int IF_SPEED_ID = 3;
	private static final int IF_ADMIN_ID = 4;

	private static final String[] INTERFACE_TABLE_OID_LIST = {".1.3.6.1.2.1.2.2.1.1",			//ifindexs	
		".1.3.6.1.2.1.2.2.1.2",			// descriptor	
		".1.3.6.1.2.1.2.2.1.3",     	//	ifType
		".1.3.6.1.2.1.2.2.1.5",			//	speed
		".1.3.6.1.2.1.2.2.1.7"};		// admin status

	private static final String CISCO_MIB_PREFIX = ".1.3.6.1.4.1.9.9.479";
	
	//IF stack Table
	private static final String[] IF_STACK_OID =	{ ".1.3.6.1.2.1.31.1.2.1.3" };//ifStackStatus

	//Channel sets
	private static final String[] DOWN_CHANNEL_OID =	{".1.3.6.1.2.1.10.127.1.1.1.1.1" };

	private static final String[] UP_CHANNEL_OID =	{".1.3.6.1.2.1.10.127.1.1.2.1.1" };
	
	private static final String ENT_PHYSICAL_NAME			 =	".1.3.6.1.2.1.47.1.1.1.1.7";
	
	private static final String ENT_PHYSICAL_MODEL_NAME		 =	".1.3.6.1.2.1.47.1.1.1.1.13";
	
	private static final String ENT_PHYSICAL_CONTAINED_IN	 =	".1.3.6.1.2.1.47.1.1.1.1.4";
	
	private static final String DOCS_IF3_BONDING_GROUP_CHNL_LIST =			".1.3.6.1.4.1.4491.2.1.20.1.17.1.3";//.nbInterface.1.bgId

	private static final String CC_WB_RF_CHANNEL_WIDTH_OID_PREFIX =			".1.3.6.1.4.1.9.9.479"  + ".1.1.1.3";
	private static final String CC_WB_RF_CHANNEL_MODULATION_OID_PREFIX =	".1.3.6.1.4.1.9.9.479"  + ".1.1.1.4";

	private static final String CC_WB_TO_RF_BW_OID =					CISCO_MIB_PREFIX + ".1.3.1.1"; //.wbInterfaceNumber.i(0-255)
	private static final String WB_TO_NB_OID =								CISCO_MIB_PREFIX + ".1.4.1.2"; //.wbInterfaceNumber.nbInterfaceNumber
	
	private final String CARD_TYPE_3G_60= "3GX60";
	private final String CARD_TYPE_SPA="SPA";
	private final String CARD_TYPE_CABLE="Cable";
	
	private Map<String, String> upStreamChannelId = new HashMap<String,String>();
	private Map<String, String> downStreamChannelId = new HashMap<String,String>();
	private Map<String ,String> bgIdtoChannelSet =new HashMap<String, String>();
	private Map<String,String> wbCardChannelInterfaces = new HashMap<String,String> ();
	private Map<String,Integer> channelIdToIfIndex = new HashMap<String,Integer>();
	private Map<String ,Long> upChannelSpeed = new HashMap<String,Long>();
	private Map<String, DeviceIfData> upChannelData = new HashMap<String,DeviceIfData>();
	private List<String> listOf3G60Cards =new ArrayList<String>();
	private Map<String,String> channelIdtoIfName = new HashMap<String,String>();
	
	
	/**
	 * snmp IP address
	 */
	private static final String[] IP_TABLE_OID_LIST = { 	".1.3.6.1.2.1.4.20.1.1",		// ipAddress
															".1.3.6.1.2.1.4.20.1.2" };		//ifIndex
	
	
	private static final String IF_INDEX_SUBSTR_UP = "up";

	private static final String IF_INDEX_UP = "1";

	private static final String CMTS_UPSTREAM_INTERFACE_STR_VAL = "129";
	public static final String CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL = "205";

	private static final String CMTS_DOWNSTRAM_INTERFACE_STR_VAL = "128";

	private static final String CMTS_MAC_INTERFACE_STR_VAL = "127";

	
	/**
	 * Marks a missing channel set and is also used to skip WB interfaces with no group.
	 */
	private static final String EMPTY_CHANNEL_SET = "00";
	public static final String CMTS_MODULAR_CABLE_INTERFACE_TYPE_STR_VAL = "229";
	
	//Modulation values
	public static final int QAM_64=1;
	public static final int QAM_256=2;
	public static final int QAM_1024=3;
	private Map<String, String> tmpMap=new HashMap<String, String>();
	
	/*********************************
	 * property names and default values
	 *********************************/
	
	private static final String SNMP_AVOID_ADMIN_STATUS = "avoid_admin_stat_handling";
	private static final boolean SNMP_PROPERTY_DEFAULT_AVOID_ADMIN_STATUS = true;

}
