/*
 * Queries a CMTS over SNMP v2c and builds in-memory records of its MAC-layer interfaces, upstream
 * and downstream channels, static and dynamic bonding groups (wideband interfaces) and IP
 * addresses. startQueryProcess drives a run: it builds the SNMP settings and target, checks the
 * device's system name or searches its giaddr list for a new address, then reads the interface
 * table, the IP address table and, when wideband support is on, the bonding-group tables. It ends
 * by registering the device and its channel mappings with SNMPQueryBrowserContainer. The steps
 * talk to each other through maps held on the object: interface-stack links, channel-id tables,
 * and per-channel speed and name maps keyed by strings like 'mac_channel' or
 * 'mac_direction_channel'. Later steps therefore depend on earlier ones having filled those maps.
 * The Snmp session and CommunityTarget made by internalInit serve the table reads until close
 * releases the session.
 */
package com.lanravo.vlink.device.cmts;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkMngrMBean;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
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

/**
 * DeviceQueryObserver for this device family. deviceName, logCat, the snmp session field and the
 * IP and MAC-layer collections are inherited, and the methods here fill them.
 */
public class CmtsArrisQueryObserver  extends  DeviceQueryObserver {

    /**
     * Only hands the device data to the base class; no SNMP work happens until startQueryProcess
     * or getDeviceNameByIp runs.
     */
    public CmtsArrisQueryObserver(DeviceData deviceData){
        super(deviceData);
    }

    public final String getDeviceName(){
        return deviceName;
    }

    /**
     * Reads the system name of whatever device answers at ipAddress, using the given general and
     * device configuration sections. Throws DeviceNotRespondingException when no target can be
     * built or no usable name comes back. The check uses the first-connection retries and timeout,
     * not the query ones.
     */
    public String getDeviceNameByIp(CompleteConfFile.Section generalSection,
                                    CompleteConfFile.Section deviceSection, String ipAddress)
        throws DeviceNotRespondingException {

        // Overwrites the snmpData field, and internalInit below replaces the snmp session, so this
        // call changes the settings that any later query on the same object sees.
        snmpData = new SNMPData(generalSection, deviceSection, false,deviceName,logCat);
        CommunityTarget target = internalInit(ipAddress,false);
        if (target == null){
            throw new DeviceNotRespondingException("Failed to create CommunityTarget to IP " + ipAddress);
        }

        String sysName = internalGetHostName(target);
        if (sysName == null){
            // The message carries the target address, retry count and timeout, so the user log
            // shows which settings were in force when the read failed.
            String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpGetSysNameFromIpFailure",
                                       new String[] {target.getAddress().toString(),Integer.toString(target.getRetries()),
                                       Long.toString(target.getTimeout())});
            throw new DeviceNotRespondingException(message);
        }
        return sysName;
    }

    public String toString(){
        return super.toString();
    }

    /**
     * @see com.lanravo.vlink.device.DeviceQueryObserver#startQueryProcess()
     */
    protected short startQueryProcess() throws Exception{
        // Result codes. 1: success. 2: the system name does not match, or the alternative-IP
        // search gives an unknown result. 3: setup, interface, IP or wideband reads fail, or at
        // least one giaddr failed to answer and none matched. 6: the giaddrs that were tried
        // answered but none carried this device's name. 7: the query is postponed during a reboot.
        // queryFailureReason holds text for several of these.
        boolean isDebugEnabled = logCat.isDebugEnabled();

        // A not-ready observer reports code 3 without touching SNMP.
        if (!isAvailableForQuery) {
            logCat.error("Object is not ready for query operation");
            return 3;
        }
        CompleteConfFile.Section deviceSection = deviceData.getDeviceConfig().getDeviceSection();
        // In debug mode the SNMP settings are built from the device section alone, with no general
        // section.
        if (isInDebug()) {
            snmpData = new SNMPData(null, deviceSection, true,deviceName,logCat);
        } else {
            snmpData = new SNMPData(VLinkConfiguration.getInstanace().getGeneralSection(), deviceSection, false,deviceName,logCat);
        }

        if (isDebugEnabled) {
            logCat.debug(snmpData.toString());
        }

        // true selects the query retries and timeout; internalInit also sets the snmp session that
        // every later table read in this run uses.
        CommunityTarget target = internalInit(deviceData.getDeviceIp(),true);


        // The boot wait time is kept in deviceUpTime and is quoted in the postponement message
        // below.
        deviceUpTime =  deviceData.getDeviceBootWaitTime();
        if (target == null) {
            queryFailureReason = "Failure in SNMP Initialization";
            return 3;
        }

        // With a boot wait time other than 15, the query is put off with code 7 when
        // isDeviceJustUp returns false. A value of exactly 15 skips the check entirely.
        if (deviceUpTime != 15 && !isDeviceJustUp(target)){
        		queryFailureReason = "Postponed query since the CMTS is rebooting(" + deviceUpTime + " Minutes).";
	        return 7;
        }

        // Read once and used by both branches; null means the get failed or the agent reported the
        // name as uninitialised or missing.
        String newSysName = internalGetHostName(target);
        boolean isStaticDevice = deviceData.isStaticType();
        String deviceDataSysName = deviceData.getSysName();
        String tmpDeviceName = getDeviceName();

        // Static devices keep their configured IP. A missing name, or a name different from a
        // configured one, gives a user-log error and code 2. With no sysName configured, any
        // non-null answer is accepted.
        if (isStaticDevice) {
            boolean errorOccured = false;
            String currentSysNameStringForError = null;

            if (newSysName == null) {
                errorOccured = true;
                currentSysNameStringForError = "'NULL'";
                queryFailureReason ="Device sys name is null";

            } else if (deviceDataSysName != null && !newSysName.equals(deviceDataSysName)) {
                errorOccured = true;
                currentSysNameStringForError = newSysName;
                queryFailureReason = newSysName + " is unexpected sysName for device";
            }

            if (errorOccured) {
                // The third argument falls back to a generic phrase when no sysName is configured,
                // because the message template takes three values.
                String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpSysNameIncompatibleForStatcDevice",
                                     new String[] {currentSysNameStringForError, tmpDeviceName,
                                    (deviceDataSysName != null ? deviceDataSysName : "any valid SysName")});

                UserLog.error(VLinkMngrMBean.getCategory(), message);
                return 2;
            }

            // Stores the confirmed name in the inherited sysName field.
            sysName = newSysName;

        } else {
            // Dynamic type device
            if (deviceDataSysName == null) {
                // A dynamic device is matched by its name, so without a configured name there is
                // nothing to compare against and the run aborts with an exception instead of a
                // code.
                throw new IllegalArgumentException("Null host name for Dynamic Device " + tmpDeviceName);

            } else if (newSysName == null || !newSysName.equals(deviceDataSysName)) {
                // try to find new IP for the device
                short result = findAlternativeIpForDevice(target);
                // findAlternativeIpForDevice moves target's address through the giaddr list, so
                // after case 0 the remaining queries go to the address saved in usedDeviceIp. That
                // search compares names ignoring case, while the test above uses equals. A name
                // that differs only in case therefore starts the search, which can end on the same
                // address.
                String message = null;

                switch(result) {
                case 0:
                    message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".DeviceChangeIp",
                                                  new String[] {tmpDeviceName, usedDeviceIp});
                    UserLog.info(VLinkMngrMBean.getCategory(), message);
                    break;

                // Case 1: no giaddr matched and at least one did not answer. This is user-logged
                // as a communication failure, together with the giaddr list, retries and timeout.
                case 1:
                    message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpDynamicDeviceComFailure",
                                                  new String[] {tmpDeviceName != null ? tmpDeviceName : "",
                                                  deviceData.getDeviceGiaddr().toString(), Integer.toString(target.getRetries()),
                                                  Long.toString(target.getTimeout())});

                    UserLog.error(VLinkMngrMBean.getCategory(), message);
                    queryFailureReason = message;
                    return 3;

                // Case 2: every giaddr that was tried answered with another name or with none, or
                // the list was empty. This is only a warning and returns 6 without setting
                // queryFailureReason.
                case 2:
                    message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SnmpNoGiaddrRelatedToDevice",
                                                  new String[] {tmpDeviceName});
                    UserLog.warn(VLinkMngrMBean.getCategory(), message);
                    return 6;

                // Any other value is reported as unknown and ends the run with code 2.
                default:
                    queryFailureReason = result + " is unkown result for findAlternativeIpForDevice";
                    logCat.error("CmtsArrisQueryObserver.startQueryProcess: " + queryFailureReason);
                    return 2;
                }
            }
        }

        // If reached here means that we can continue querying the device for
        // details and we aren't waiting for the device to wake up from rebooting
        // and we have right host name
        checkIfToStop();
        // interfaceSet collects MAC-layer ifIndexes and bundleSet collects bundle ifIndexes.
        // internalGetIp reads bundleSet, so interfaces must be learned first.
        HashSet<Integer> interfaceSet = new HashSet<Integer>();
        HashSet<Integer> bundleSet = new HashSet<Integer>();
        if (!internalGetInterfaces(target,interfaceSet, bundleSet )) {
            queryFailureReason = "failure in getting the interfaces";
            return 3;
        }
        checkIfToStop();
        // Adds the device IP, the configured giaddrs and, unless configuration replaces it,
        // addresses from the SNMP IP table.
        if (!internalGetIp(target,bundleSet)) {
            queryFailureReason = "failure in getting IP";
            return 3;
        }
        checkIfToStop();
        // Bonding-group learning runs only with wideband support on. It relies on ifStackMapping,
        // downStreamChannelId and the speed and name maps filled by internalGetInterfaces.
        if (snmpData.wbSupport && !internalGetWbData(target)){
        		queryFailureReason = "failure in getting WB Data";
            return 3;
        }

        if (isDebugEnabled){
            logCat.debug(this.toString());
        }

        // Registers this observer and its target with the shared query browser under the
        // configured device IP, then installs the up and down channel mappings.
        SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().addDevice(deviceData.getDeviceIp(),target,this);

        queryBrowser.setUpChannelsMapping(getUpChannelsMapping(target));
        queryBrowser.setDownChannelsMapping(getDownChannelsMapping(target));

        // When the static flag collectMappingsFromFile is set, mappings read for the device IP are
        // added on top of the ones just installed.
        if (VLinkConfiguration.collectMappingsFromFile) {
            queryBrowser.addUpChannelsMapping(getUpChannelsMappingFromFile(deviceData.getDeviceIp()));
            queryBrowser.addDownChannelsMapping(getDownChannelsMappingFromFile(deviceData.getDeviceIp()));
        }
        return 1;
    }

    /**
     * Reads whole table columns with TableUtils and returns the raw list of TableEvent rows; null
     * lower and upper bounds make the walk cover the full table. Setup errors are logged, but
     * getTable sits outside the try, so its own exceptions reach the caller.
     */
    private List getSNMPList(CommunityTarget target, String[] oid) {
        TableUtils utils = null;
        List listObjects = null;
        OID lowerIndex = null;
        OID upperIndex = null;
        OID[] arr = new OID[oid.length];
        try {
            try {
                // The session must be listening for replies to arrive. A failure here is logged
                // and the read is still attempted.
                snmp.listen();

            } catch (IOException e) {
                logCat.error("Failed to listen for " + snmp, e);
            }

            utils = new TableUtils(snmp, new DefaultPDUFactory());
            for (int i = 0; i < oid.length; i++) {
                    arr[i] = new OID(oid[i]);
            }
        } catch (Exception e) {
            logCat.error("Failed to get snmp table for OID " + ArrayUtilities.appendToString(oid) + ", SnmpTarget = " + target.toString(), e);
        }
        listObjects = utils.getTable(target, arr, lowerIndex, upperIndex);
        return listObjects;
    }

    /**
     * Turns the interface-stack table into a map from lower-layer ifIndex to higher-layer ifIndex.
     * It reads the last two arcs of each returned OID rather than the values, and returns null as
     * soon as a row has no columns.
     */
    private HashMap<String, String> snmpGetIfStackTable(CommunityTarget target, String[] oid) {
        HashMap<String, String> mapping = new HashMap<String, String>();
        Object[] listObject = getSNMPList(target, oid).toArray();
        int listSize =listObject.length;
        int listCount = 0;
        TableEvent tableEvent = null;
        VariableBinding [] varialbeBindingArray = null;
        int varialbeBindingArrayLength = 0;
        String[] st = null;
        for(; listCount< listSize; listCount++){
            tableEvent = (TableEvent)listObject[listCount];
            varialbeBindingArray  = tableEvent.getColumns();

            if(varialbeBindingArray == null){
                return null;
            }
            varialbeBindingArrayLength = varialbeBindingArray.length;
            for(int j=0; j < varialbeBindingArrayLength;j++){
                // Example: an OID ending in .5.12 gives st[length-2] = "5" and st[length-1] =
                // "12", so the mapping gets 12 -> 5.
                st = varialbeBindingArray[j].getOid().toString().split("\\.");
                // Pairs where either index is 0 are left out of the map.
                if (!("0".equals(st[st.length - 1]) || "0".equals(st[st.length - 2]))) {
                    mapping.put(st[st.length - 1], st[st.length - 2]);
                }
            }
        }
        return mapping;
    }

    /**
     * Builds a map from channel ifIndex to channel id for the upstream or downstream channel
     * table. The ifIndex is the last arc of the column OID and the channel id is the value.
     * Returns null when a row has no columns.
     */
    private Map<String, String> getChannelSetIndexes(CommunityTarget target, boolean isUpstream) {
        List list = null;

        if (isUpstream) {
            list = getSNMPList(target, UP_CHANNEL_OID);
        } else {
            list = getSNMPList(target, DOWN_CHANNEL_OID);
        }

        // Column 0 holds the value and column 1 the OID. With the single-column OID lists passed
        // in, j is only 0, so both slots of a row are filled.
        String[][] responseArray = new String[list.size()][2];
        Object[] listObject = list.toArray();
        int listSize = listObject.length;

        TableEvent tableEvent = null;
        VariableBinding[] varialbeBindingArray = null;
        for (int listCount = 0; listCount < listSize; listCount++) {
            tableEvent = (TableEvent) listObject[listCount];
            varialbeBindingArray = tableEvent.getColumns();


            if(varialbeBindingArray == null){
                return null;
            }

            int varialbeBindingArrayLength = varialbeBindingArray.length;
            for (int j = 0; j < varialbeBindingArrayLength; j++) {
                responseArray[listCount][j] = varialbeBindingArray[j].getVariable().toString();
                responseArray[listCount][j + 1] = varialbeBindingArray[j].getOid().toString();
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        String[] st = null;

        for (int i = 0; i < responseArray.length; i++) {
            // Example: a row whose OID ends in .7 with value 3 produces the entry 7 -> 3.
            st = responseArray[i][1].split("\\.");
            map.put(st[st.length - 1], responseArray[i][0]);
        }
        return map;
    }

    /**
     * Reads a multi-column table and returns one String row per table row, with values in the same
     * order as oid; the OIDs themselves are dropped. Returns null if a row has no columns. On an
     * exception it logs and returns what was built so far, which may be null or partly filled.
     */
    private String[][] snmpGetTable(CommunityTarget target, String[] oid){
        String responseArray[][] = (String[][])null;
        try{
            try {
                snmp.listen();
            } catch (IOException e) {
                logCat.error("Failed to listen for " + snmp, e);
            }
            TableUtils utils = new TableUtils(snmp, new DefaultPDUFactory());
            List listObject=null;
            OID lowerIndex = null;
            OID upperIndex = null;
            OID [] arr = new OID[oid.length];
            for(int i=0; i<oid.length; i++){
                arr[i] = new OID(oid[i]);
            }
            listObject = utils.getTable(target, arr, lowerIndex, upperIndex);
            // Rows are sized by the OID count, so callers reading result[i][k] rely on k matching
            // the position of that column's OID in the list passed in.
            responseArray = new String[listObject.size()][oid.length];

            Object[] list = listObject.toArray();
            int listSize = list.length;
            int listCount = 0;
            TableEvent tableEvent = null;
            VariableBinding [] varialbeBindingArray = null;
            int varialbeBindingArrayLength = 0;
            boolean lclIsDebugEnable = logCat.isDebugEnabled();
            Logger lclLogCat = logCat;

            for(listCount=0; listCount< listSize; listCount++){
                tableEvent = (TableEvent)list[listCount];
                varialbeBindingArray  = tableEvent.getColumns();

                if(varialbeBindingArray == null){
                    return (String[][])null;
                }

                varialbeBindingArrayLength = varialbeBindingArray.length;
                for(int j=0; j < varialbeBindingArrayLength;j++){
                    // waitBetweenTwoSnmpCalls runs after each copied cell, so the total pause is
                    // rows times columns times the delay. For example, 200 rows of 5 columns at 10
                    // ms add 10 seconds.
                    responseArray[listCount][j] = varialbeBindingArray[j].getVariable().toString();

                    waitBetweenTwoSnmpCalls();
                }

                // Row logging is gated on debug but written at info level.
                if (lclIsDebugEnable) {
                    lclLogCat.info(deviceName + ": Found new row in table: " + Arrays.toString(responseArray[listCount]));
                }
            }
        }
        catch(Exception e){
            logCat.error("Failed to get snmp table for OID " + ArrayUtilities.appendToString(oid) + ", SnmpTarget = " + target.toString(), e);
        }
        return responseArray;
    }

    /**
     * Sleeps for the configured delay in milliseconds; a delay of 0 returns at once, and an
     * interrupt just ends the pause early.
     */
    private void waitBetweenTwoSnmpCalls() {
        if (snmpData.delayTimeBetween2SnmpCalls == 0) {
            return;
        }

        try {
            Thread.currentThread().sleep(snmpData.delayTimeBetween2SnmpCalls);
        } catch (InterruptedException e) {
            // nothing to do here
        }
    }

    /**
     * Reads a table and returns an [oid, value] pair per row. Exceptions are printed to standard
     * error and the partly built array is returned.
     */
    private String[][] snmpGetBGTable(CommunityTarget target, String[] oid){
        String responseArray[][] = (String[][])null;
        try{
            List listObject = getSNMPQueryObject(target, oid);
            responseArray = new String[listObject.size()][2];

            Object[] list = listObject.toArray();
            int listSize = list.length;
            int listCount = 0;
            TableEvent tableEvent = null;
            VariableBinding [] varialbeBindingArray = null;
            int varialbeBindingArrayLength = 0;

            for(listCount=0; listCount< listSize; listCount++){
                tableEvent = (TableEvent)list[listCount];
                varialbeBindingArray  = tableEvent.getColumns();

                if(varialbeBindingArray == null){
                    return (String[][])null;
                }


                varialbeBindingArrayLength = varialbeBindingArray.length;
                for(int j=0; j < varialbeBindingArrayLength;j++){
                    responseArray[listCount][j] = varialbeBindingArray[j].getOid().toString();
                    responseArray[listCount][j+1] = varialbeBindingArray[j].getVariable().toString();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return responseArray;
    }

    /**
     * Same table walk as getSNMPList without the logging wrapper: a listen failure is printed and
     * getTable errors propagate to the caller.
     */
    private List getSNMPQueryObject(CommunityTarget target, String[] oid) {
        TableUtils utils = null;
        List listObject =null;
        try {
            snmp.listen();
        } catch (IOException e) {
            e.printStackTrace();
        }
        utils = new TableUtils(snmp, new DefaultPDUFactory());

        OID lowerIndex = null;
        OID upperIndex = null;

        OID [] arr = new OID[oid.length];
        for(int i=0; i<oid.length; i++){
            arr[i] = new OID(oid[i]);
        }
        listObject = utils.getTable(target, arr, lowerIndex, upperIndex);
        return listObject;
    }

    /**
     * Builds the device's IP list in ipCollection, with configured extras also placed in
     * mainIpCollection. Order of steps: the device IP, then giaddr_external entries, then
     * SNMP-learned addresses unless giaddr_replace is set, and finally removal of giaddr_remove
     * entries. Returns false only when the SNMP IP table read fails.
     */
    private boolean internalGetIp(CommunityTarget target,HashSet<Integer> bundleSet) {
        boolean isDebugEnabled =  logCat.isDebugEnabled();
        CompleteConfFile.Section section = deviceData.getDeviceConfig().getDeviceSection();
        String ipValue = internalGetPropertyStringValue(section, "giaddr_external", "");
        boolean replace = internalGetPropertyBooleanValue(section, "giaddr_replace", false);
        int ipValueLength = ipValue.length();
        boolean filterIpByBundle = internalGetPropertyBooleanValue(section, "filter_ip_by_bundle", false);

        // The device's own IP is added before any configured or learned address.
        ipCollection.add(deviceData.getDeviceIp());

        if (ipValueLength > 0) {
            if (isDebugEnabled) {
                logCat.info(deviceName+": learning ip addresses from configuration file " + (replace ? ", this operation replaced dynamic ip learning." : ", this operation is in addition to the dynamic ip learning."));
            }
           // Configured addresses are comma separated; for example "a,b" adds a and b to both
           // collections.
           getIpFromConfiguration(ipValue);
        }


        // giaddr_replace set to a true value makes the configured list replace SNMP learning. With
        // filter_ip_by_bundle, only addresses on bundle interfaces found by internalGetInterfaces
        // are kept.
        if (!replace) {
            if (!internalGetIpFromSnmp(target, bundleSet,filterIpByBundle)) {
                return false;
            }
        }

        String ipRemoveValues = internalGetPropertyStringValue(section,"giaddr_remove", "");
        if (isDebugEnabled) {
            logCat.info(deviceName + ": ip needs to be removed: " + ipRemoveValues);
        }

        // The removal list is also comma separated. ArrayList.remove(Object) drops the first
        // matching entry from each list, so a duplicated address keeps its other copies.
        StringTokenizer strToken2 = new StringTokenizer(ipRemoveValues, ",");
        String tmpIpValue = null;
        ArrayList tmpIpCollection = ipCollection;
        ArrayList tmpMainIpCollection = mainIpCollection;

        while (strToken2.hasMoreTokens()) {
            tmpIpValue = strToken2.nextToken();
            if (tmpIpCollection.contains(tmpIpValue)){
                tmpIpCollection.remove(tmpIpValue);
                tmpMainIpCollection.remove(tmpIpValue);
                if (isDebugEnabled) {
                    logCat.info(tmpIpValue + " was removed from ip list due to config file request");
                }
            }
        }
        return true;
    }

    /**
     * Learns static and, if enabled, dynamic bonding groups, downstream first and then upstream.
     * The downstream passes need the modulation map built from ifStackMapping and
     * downStreamChannelId. The static upstream pass runs calculateWB over every wideband interface
     * gathered so far. Returns true whenever no exception escapes.
     */
    private boolean internalGetWbData(CommunityTarget target) throws QueryStoppedException{
        boolean isDebugEnabled =  logCat.isDebugEnabled();
        // Keys of the resulting map are 'macIfIndex_channelId' strings; the values are the
        // modulation readings as text.
        Map<String,String> channelIdToModulationFactor = getChannelModulationFactor(target,getChannelIdToMacIfIndex(ifStackMapping));
        if(isDebugEnabled){
            logCat.debug( "Channel id to modulation factor mapping : "+channelIdToModulationFactor.toString());
        }
        getChannelsAndTheirBG(target,channelIdToModulationFactor);
        // isEnableDynamicBG gates both dynamic passes. Each dynamic pass runs after its static
        // counterpart and computes bandwidth only for entries that are not yet calculated.
        if(deviceData.isEnableDynamicBG()){
        	getChannelsAndDownDynamicBG(target,channelIdToModulationFactor);
        }
        checkIfToStop();
        getUpstreamBGChannels(target);
        if(deviceData.isEnableDynamicBG()){
        	getUpstreamDynamicBGChannels(target);
        }
        // This loop only logs the wideband keys and checks for a stop request between them.
        Object[] wbIndexes = wbIndexToWbObjectMap.keySet().toArray();
        for(int i=0; i< wbIndexes.length ;i++){
            if(isDebugEnabled){
                logCat.debug("Start learning channel info related to WB "+wbIndexes[i]);
            }
            checkIfToStop();
        }
        return true;
    }

    /**
     * For each downstream channel ifIndex, joins the MAC-layer ifIndex above it in the interface
     * stack with its channel id. Example: ifIndex 7 stacked under MAC 2 with channel id 3 maps 7
     * -> "2_3". An ifIndex with no stack entry produces a value starting with "null_".
     */
    private Map<String,String> getChannelIdToMacIfIndex(HashMap<String, String> ifStackMapping) {
        Map<String,String> mapping = new HashMap<String, String>();
        Iterator<String> keySet = downStreamChannelId.keySet().iterator();
        String key = null;
        while(keySet.hasNext()){
            key = (String)keySet.next();
            mapping.put(key,(String)ifStackMapping.get(key)+"_"+(String)downStreamChannelId.get(key));
        }

         if(logCat.isDebugEnabled()){
            logCat.debug(" If Stack Mapping :"+ifStackMapping.toString());
            logCat.debug(" Down Stream ChannelId mapping :"+ downStreamChannelId.toString() );
            logCat.debug(" Channel id to MAC if index mapping :"+mapping.toString());
        }
        return mapping;
    }

    /**
     * Reads the downstream modulation column and returns a map from the 'mac_channel' string that
     * channelIdMapping gives for each row's ifIndex to the modulation value as text. Returns null
     * if a row has no columns. An ifIndex missing from channelIdMapping is stored under a null
     * key.
     */
    public Map<String, String> getChannelModulationFactor(CommunityTarget target,Map<String, String> channelIdMapping) {

        Map<String,String> mapping = new HashMap<String, String>();
        Object[] listObject = getSNMPList(target, DOWN_CHANNEL_MODULATION).toArray();
        int listSize =listObject.length;

        TableEvent tableEvent = null;
        VariableBinding [] varialbeBindingArray = null;
        String[] st = null;
        for(int listCount=0; listCount< listSize; listCount++){
            tableEvent = (TableEvent)listObject[listCount];
            varialbeBindingArray  = tableEvent.getColumns();

            if(varialbeBindingArray == null){
                return null;
            }

            int varialbeBindingArrayLength = varialbeBindingArray.length;
            for(int j=0; j < varialbeBindingArrayLength;j++){

                // The ifIndex is the last OID arc; rows whose last or second-to-last arc is 0 are
                // skipped, as in snmpGetIfStackTable.
                st = varialbeBindingArray[j].getOid().toString().split("\\.");
                if (!("0".equals(st[st.length - 1]) || "0".equals(st[st.length - 2]))) {
                        mapping.put(channelIdMapping.get(st[st.length - 1]),
                        varialbeBindingArray[j].getVariable().toString());

                }
            }
        }
         if(logCat.isDebugEnabled()){
            logCat.debug(" Channel id to modulation factor mapping :"+mapping.toString());
        }
        return mapping;
    }

    /**
     * Walks the bonding-group channel-list table with GETNEXT and builds a WbInterface for each
     * downstream group from the channels in its channel set, creating ChannelData entries as
     * needed. A channel is included only when its speed and name were learned from the interface
     * table. After the walk, every entry in channelIndexToChannelData is marked primary and has
     * calculateBWForArris run.
     */
    private void  getChannelsAndTheirBG(CommunityTarget target,Map<String,String> channelIdToBWFactor){

        if(logCat.isDebugEnabled()){
            logCat.debug( " Channel modulation factor :"+channelIdToBWFactor.toString());
        }
        ChannelData channelData = null;
        // The prefix drops the leading dot so it can be compared with, and cut from, the OID
        // strings that snmpGetNext returns.
        String doccBgChannelListPrefix = DOCS_IF3_BONDING_GROUP_CHNL_LIST.substring(1);
        String[][] result = snmpGetNext(target, DOCS_IF3_BONDING_GROUP_CHNL_LIST, doccBgChannelListPrefix);

        HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;

        String oid = null;
        String[] values = null;
        WbInterface wbInterface = null;
        DeviceMacLayerData nbInterface  = null;
        String tmp = null;
        // Share of each channel given to wideband; for example, a downstream percentage of 80
        // gives 0.8.
        double wbBwFactor = (deviceData.getDownWbBWPercentage() / CONST_100_PERCENTAGE);

        int direction = 0;
        int bgId = 0;
        String macLayer = "";
        int channelAddedToWb  = 0;
        int channelIndex = 0;
        String channelSetindex = null;
        long channelSpeed = 0;

        // The walk ends when snmpGetNext returns null or a null first cell. The finally block also
        // stops it when the returned OID equals the prefix itself.
        while (result != null && result[0][0] != null) {
            channelAddedToWb = 0;
            try{

                oid = result[0][0];

                // After the prefix the OID carries mac.direction.group, so a suffix "2.1.5" gives
                // MAC 2, direction 1 and group 5.
                tmp = oid.substring(doccBgChannelListPrefix.length() + 1);
                values = tmp.split("\\.");
                direction = Integer.parseInt(values[1]);
                bgId = Integer.parseInt(values[2]);
                macLayer = values[0];

                // Upstream rows of this table are handled by getUpstreamBGChannels; only the
                // downstream direction is used here.
                if (direction == CMTS_DOWNSTREAM_DIRECTION) {
                    channelSetindex = result[0][1];
                    wbInterface = new WbInterface(bgId,"wb"+bgId, bgId);

                    if (channelSetindex != null && channelSetindex.length() > 0) {

                        // The channel set may arrive as raw characters instead of colon-separated
                        // hex. stringToHex turns each character into a hex pair, so the split
                        // below works either way.
                        if (!isHexDigit(channelSetindex)) {
                            channelSetindex = stringToHex(channelSetindex);
                        }

                        // Example: "03:11" splits into channel ids 3 and 17, and the stored
                        // channel set index becomes "0311".
                        values = channelSetindex.split(":");
                        channelSetindex = channelSetindex.replaceAll(":", "");
                        wbInterface.setChannelSetIndex(channelSetindex);

                        nbInterface = localMacLayerCollection.get(macLayer);


                        for (int i = 0; i < values.length; i++) {

                            channelIndex = Integer.parseInt(values[i], 16);

                            // Channels are keyed 'mac_direction_channel', the speed map
                            // 'mac_channel' and the name map 'mac_direction_channel'. These keys
                            // must be built the same way as in internalMapIfToMacLayerObj or every
                            // lookup misses.
                            channelData =(ChannelData)lclChannelIndexToChannelData.get(macLayer+"_"+direction+"_"+channelIndex);
                            if(channelIdToIfSpeed.get(macLayer+"_"+Long.toString(channelIndex)) == null || channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)) == null){
                                continue;
                            }
                            if (channelData == null) {

                                channelData = new ChannelData(channelIndex,bgId,snmpData,logCat);
                                channelData.setChannelSetIndex(Integer.toString(channelIndex));

                                // The modulation key 'mac_channel' matches the keys from
                                // getChannelIdToMacIfIndex. If it is absent, Short.parseShort
                                // throws, and the catch below logs the row and skips the rest of
                                // it.
                                channelData.setModulationValue(Short.parseShort(channelIdToBWFactor.get(macLayer+"_"+channelIndex)));

                                lclChannelIndexToChannelData.put(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), channelData);
                            }
                            if(channelIdToIfSpeed.get(macLayer+"_"+channelIndex) != null){
                                channelSpeed =  ((Long)channelIdToIfSpeed.get(macLayer+"_"+channelIndex)).longValue();
                                channelData.setIfDescription((String)channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)));
                                channelData.setWidthValue(channelSpeed);
                                // Each included channel is added to the group with the wideband
                                // share, marked primary, and has that share allocated.
                                wbInterface.addChannelToInterface(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), wbBwFactor, channelIndex);
                                channelAddedToWb ++;

                                channelData.setAsPrimary();
                                channelData.allocateWbBw(wbBwFactor);
                            }
                        }
                        // A group is attached to its MAC layer and recorded under
                        // 'mac_direction_group' only if the MAC is known and at least one channel
                        // qualified.
                        if (nbInterface != null && channelAddedToWb > 0) {
                            nbInterface.addWbInterface(wbInterface);
                            lclWbIndexToWbObjectMap.put(macLayer+"_"+direction+"_"+
                                                        Integer.toString(bgId), wbInterface);
                        } else {
                            logCat.warn("No valid channels found for the WB :"+wbInterface.getIfDescription()+"ignoring this WB interface in mac."+(nbInterface != null ? nbInterface.getDescription() : macLayer));
                        }
                    }
                }

            }
            catch(Exception e){
                // A bad row is logged and the walk goes on, because the finally block still
                // fetches the next row.
                logCat.error("illegal channel width raw value: " + result[0][0], e);
            }
            finally{
                if (doccBgChannelListPrefix.equals(result[0][0])) {
                    logCat.warn("No element were found for " + DOCS_IF3_BONDING_GROUP_CHNL_LIST +", skipping table learning");
                    break;
                }
                result = snmpGetNext(target, result[0][0], doccBgChannelListPrefix);
            }
        }
        // Bandwidth is computed only after the walk, once every group has made its allocation to
        // the channels it shares.
        Iterator iter = channelIndexToChannelData.values().iterator();

        while(iter.hasNext()){
            channelData = (ChannelData)iter.next();
            channelData.setAsPrimary();
            channelData.calculateBWForArris(snmpData);
        }

        // With SNMP debug on, each channel's state is logged at info level.
        if(snmpData.debug){
            iter = channelIndexToChannelData.values().iterator();
            while(iter.hasNext()){
                channelData = (ChannelData)iter.next();
                logCat.info(channelData.toString());
            }
        }
    }

    /**
     * Walks the downstream dynamic channel-set table, whose OIDs end in mac.channelSet, and builds
     * 'Dynamic-wb' interfaces the same way as the static pass. When the device-type check passes,
     * a default dynamic group is also added for a MAC the first time that MAC appears. Afterwards
     * only channels whose bandwidth is not yet calculated get calculateBWForArris.
     */
    private void  getChannelsAndDownDynamicBG(CommunityTarget target,Map<String,String> channelIdToBWFactor){

        if(logCat.isDebugEnabled()){
            logCat.debug( " Channel modulation factor :"+channelIdToBWFactor.toString());
        }
        ChannelData channelData = null;
        String doccBgChannelListPrefix = DOWN_CHANNEL_SET_OID_BG.substring(1);
        String[][] result = snmpGetNext(target, DOWN_CHANNEL_SET_OID_BG, doccBgChannelListPrefix);

        HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;

        String oid = null;
        String[] values = null;
        WbInterface wbInterface = null;
        DeviceMacLayerData nbInterface  = null;
        String tmp = null;
        Set<String> macSet = new HashSet<String>();
        double wbBwFactor = (deviceData.getDownWbBWPercentage() / CONST_100_PERCENTAGE);

        int direction = CMTS_DOWNSTREAM_DIRECTION;
        int chSetId = 0;
        String macLayer = "";
        int channelAddedToWb  = 0;
        int channelIndex = 0;
        String channelSetindex = null;
        long channelSpeed = 0;

        while (result != null && result[0][0] != null) {
            logCat.info("Learning dynamic BG(Downstream): "+ Arrays.toString(result[0]));
            channelAddedToWb = 0;
            try{

                oid = result[0][0];

                // Example: a suffix "2.4" gives MAC 2 and channel set 4; the direction is fixed to
                // downstream for this table.
                tmp = oid.substring(doccBgChannelListPrefix.length() + 1);
                values = tmp.split("\\.");
                chSetId = Integer.parseInt(values[1]);
                macLayer = values[0];
                channelSetindex = result[0][1];
                /*if any mac does not have default dynamic bg, we add default dynamic bg */
				if ("arris".equals(deviceData.getDeviceConfig().getDeviceType()) && deviceData.isEnableDynamicBG()) {
					// macSet limits the default group to one per MAC during this walk.
					if (!macSet.contains(macLayer)) {
						macSet.add(macLayer);
						addDefaultDynamicDownBg(macLayer,channelIdToBWFactor);
					}
				}
				// Created with the type argument 2; the default dynamic group uses 3, and the
				// static groups pass none.
				wbInterface = new WbInterface(chSetId, "Dynamic-wb" + chSetId, chSetId,(short) 2);

				if (channelSetindex != null && channelSetindex.length() > 0) {

					if (!isHexDigit(channelSetindex)) {
						channelSetindex = stringToHex(channelSetindex);
					}

					values = channelSetindex.split(":");
					channelSetindex = channelSetindex.replaceAll(":", "");
					wbInterface.setChannelSetIndex(channelSetindex);

					nbInterface = localMacLayerCollection.get(macLayer);


					for (int i = 0; i < values.length; i++) {

						channelIndex = Integer.parseInt(values[i], 16);

						channelData =(ChannelData)lclChannelIndexToChannelData.get(macLayer+"_"+direction+"_"+channelIndex);
						if(channelIdToIfSpeed.get(macLayer+"_"+Long.toString(channelIndex)) == null || channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)) == null){
							continue;
						}
						if (channelData == null) {

							channelData = new ChannelData(channelIndex,chSetId,snmpData,logCat);
							channelData.setChannelSetIndex(Integer.toString(channelIndex));

							channelData.setModulationValue(Short.parseShort(channelIdToBWFactor.get(macLayer+"_"+channelIndex)));

							lclChannelIndexToChannelData.put(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), channelData);
						}
						if(channelIdToIfSpeed.get(macLayer+"_"+channelIndex) != null){
							channelSpeed =  channelIdToIfSpeed.get(macLayer+"_"+channelIndex).longValue();
							channelData.setIfDescription((String)channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)));
							channelData.setWidthValue(channelSpeed);
							wbInterface.addChannelToInterface(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), wbBwFactor, channelIndex);
							channelAddedToWb ++;

							channelData.setAsPrimary();
							channelData.allocateWbBw(wbBwFactor);
						}
					}
					if (nbInterface != null && channelAddedToWb > 0) {
						// addWbInterface reports whether the MAC accepted the interface. Only
						// accepted ones are stored, under 'mac_direction_set-DBG'.
						boolean isAdded = nbInterface.addWbInterface(wbInterface);
						if(isAdded){
							lclWbIndexToWbObjectMap.put(macLayer+"_"+direction+"_"+
									Integer.toString(chSetId)+"-DBG", wbInterface);
						}
					} else {
						logCat.warn("No valid channels found for the WB :"+wbInterface.getIfDescription()+"ignoring this WB interface in mac."+(nbInterface != null ? nbInterface.getDescription() : macLayer));
					}
				}


            }
            catch(Exception e){
                logCat.error("Error in learning dynamic BG(Downstream): " + result[0][0], e);
            }
            finally{
                if (doccBgChannelListPrefix.equals(result[0][0])) {
                    logCat.warn("No element were found for " + DOWN_CHANNEL_SET_OID_BG +", skipping table learning");
                    break;
                }
                result = snmpGetNext(target, result[0][0], doccBgChannelListPrefix);
            }
        }
        // Channels already calculated by the static pass keep their values; only new ones are
        // computed here.
        Iterator iter = channelIndexToChannelData.values().iterator();

        while(iter.hasNext()){
            channelData = (ChannelData)iter.next();
            channelData.setAsPrimary();
            if(!channelData.isBwCalculated()){
            	channelData.calculateBWForArris(snmpData);
            }
        }

        if(snmpData.debug){
            iter = channelIndexToChannelData.values().iterator();
            while(iter.hasNext()){
                channelData = (ChannelData)iter.next();
                logCat.info(channelData.toString());
            }
        }
    }
    
    /**
     * Builds one 'DefaultDynamic-wb0' group for a MAC from the downstream channel ids recorded on
     * that MAC, using group id 0 and type 3. The group is stored under 'mac_1_0-DDBG' when the MAC
     * accepts it. Channels pass the same speed and name filter as in the table-driven passes.
     */
    private void addDefaultDynamicDownBg(String macLayer,Map<String,String> channelIdToBWFactor){
    	logCat.info("Adding default dynamic down BG");
    	HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;
        ChannelData channelData = null;
        int direction = CMTS_DOWNSTREAM_DIRECTION;
        int channelIndex = 0;
        double wbBwFactor = (deviceData.getDownWbBWPercentage() / CONST_100_PERCENTAGE);
        DeviceMacLayerData deviceMacLayerData = localMacLayerCollection.get(macLayer);
        Integer[] values = deviceMacLayerData.getDownChannelIdsInMac().toArray(new Integer[deviceMacLayerData.getDownChannelIdsInMac().size()]);
        logCat.info(" Down channels available in this mac :"+macLayer+Arrays.toString(values));
        WbInterface wbInterface = new WbInterface(0, "DefaultDynamic-wb" + 0, 0,(short) 3);
        int channelAddedToWb  = 0;
        long channelSpeed = 0;
        String channelSetIndex = "";
        // Each id becomes lowercase hex, padded to two digits when it is 15 or less. Ids 3 and 17
        // give "0311", and 15 gives "0f".
        for(int i=0;i<values.length;i++){
        	channelSetIndex  += values[i] > 0x0F ? Integer.toHexString(values[i]).toLowerCase() : "0"+Integer.toHexString(values[i]).toLowerCase();
        }
        wbInterface.setChannelSetIndex(channelSetIndex);
        for (int i = 0; i < values.length; i++) {

            channelIndex = values[i];
            channelData =(ChannelData)lclChannelIndexToChannelData.get(macLayer+"_"+direction+"_"+channelIndex);
            if(channelIdToIfSpeed.get(macLayer+"_"+Long.toString(channelIndex)) == null || channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)) == null){
                continue;
            }
            if (channelData == null) {

                channelData = new ChannelData(channelIndex,0,snmpData,logCat);
                channelData.setChannelSetIndex(Integer.toString(channelIndex));

	            channelData.setModulationValue(Short.parseShort(channelIdToBWFactor.get(macLayer+"_"+channelIndex)));
	            
                lclChannelIndexToChannelData.put(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), channelData);
            }
            if(channelIdToIfSpeed.get(macLayer+"_"+channelIndex) != null){
                channelSpeed =  channelIdToIfSpeed.get(macLayer+"_"+channelIndex).longValue();
                channelData.setIfDescription(channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)));
                channelData.setWidthValue(channelSpeed);
                wbInterface.addChannelToInterface(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), wbBwFactor, channelIndex);
                channelAddedToWb ++;

                channelData.setAsPrimary();
                channelData.allocateWbBw(wbBwFactor);
            }
        }
        // Stored only when at least one channel qualified and the MAC accepted the group.
        if (deviceMacLayerData != null && channelAddedToWb > 0) {
            boolean isAdded = deviceMacLayerData.addWbInterface(wbInterface);
            if(isAdded){
	            lclWbIndexToWbObjectMap.put(macLayer+"_"+direction+"_"+
	                                        Integer.toString(0)+"-DDBG", wbInterface);
            }
        } else {
            logCat.warn("No valid channels found for the WB :"+wbInterface.getIfDescription()+"ignoring this default dynamic WB interface in mac."+deviceMacLayerData.getDescription());
        }
    }

    /**
     * Walks the same bonding-group table as getChannelsAndTheirBG but keeps upstream rows,
     * building 'Up-wb' interfaces from channels whose upstream speed and name were learned.
     * Afterwards calculateUpBW runs for every entry in channelIndexToChannelData. calculateWB then
     * runs for every interface in wbIndexToWbObjectMap, including the downstream ones built
     * earlier.
     */
    private void getUpstreamBGChannels(CommunityTarget target) {

        ChannelData channelData = null;
        String doccBgChannelListPrefix = DOCS_IF3_BONDING_GROUP_CHNL_LIST.substring(1);
        String[][] result = snmpGetNext(target, DOCS_IF3_BONDING_GROUP_CHNL_LIST, doccBgChannelListPrefix);
        HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;

        String oid = null;
        String[] values = null;
        WbInterface wbInterface = null;
        DeviceMacLayerData nbInterface  = null;
        String tmp = null;
        // Upstream uses its own wideband percentage, divided by 100 as for downstream.
        double wbBwFactor = (deviceData.getUpWbBWPercentage() / CONST_100_PERCENTAGE);

        int channelAddedToWb  = 0;
        String ifDescr = "";
        int direction = 0;
        int bgId = 0;
        String macLayer = "";
        int channelIndex = 0;
        long channelSpeed = 0;
        String channelSetindex = null;

        while (result != null && result[0][0] != null) {
            channelAddedToWb = 0;

            try {
                oid = result[0][0];
                tmp = oid.substring(doccBgChannelListPrefix.length() + 1);
                values = tmp.split("\\.");
                direction = Integer.parseInt(values[1]);
                bgId = Integer.parseInt(values[2]);
                macLayer = values[0];
                if (direction == CMTS_UPSTREAM_DIRECTION) {
                    channelSetindex = result[0][1];

                    if (channelSetindex != null && channelSetindex.length() > 0) {

                        if (!isHexDigit(channelSetindex)) {
                            channelSetindex = stringToHex(channelSetindex);
                        }

                        values = channelSetindex.split(":");
                        channelSetindex = channelSetindex.replaceAll(":", "");

                        wbInterface = new WbInterface(bgId, "Up-wb" + bgId, bgId);
                        wbInterface.setChannelSetIndex(channelSetindex);
                        nbInterface = (DeviceMacLayerData) localMacLayerCollection.get(macLayer);

                        for (int i = 0; i < values.length; i++) {

                            channelIndex = Integer.parseInt(values[i], 16);

                            channelData = (ChannelData) lclChannelIndexToChannelData.get(macLayer + "_" + direction + "_" +
                                                                                         Integer.toString(channelIndex));

                            // Upstream speeds come from upChannelSpeed, keyed 'mac_channel'.
                            // Channels missing either a speed or a name are left out of the group.
                            if (upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex)) == null ||
                                channelIdToIfname.get(macLayer + "_" + direction + "_" + Integer.toString(channelIndex)) ==
                                null) {
                                continue;
                            }

                            if (channelData == null) {

                                channelData = new ChannelData(channelIndex, bgId, snmpData, logCat);
                                channelData.setUpstream();
                                channelData.setChannelSetIndex(Integer.toString(channelIndex));
                                // The interface name is cut at its first dot, so
                                // "cable-upstream1/0.2" is stored as "cable-upstream1/0".
                                ifDescr = channelIdToIfname.get(macLayer + "_" + direction + "_" + Integer.toString(channelIndex));
                                if (ifDescr.indexOf(".") > 0) {
                                    ifDescr = ifDescr.substring(0, ifDescr.indexOf("."));
                                }
                                channelData.setIfDescription(ifDescr);

                                if (upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex)) == null) {
                                    continue;
                                }
                                channelSpeed = ((Long) upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex))).longValue();

                                channelData.setWidthValue(channelSpeed);

                                lclChannelIndexToChannelData.put(macLayer + "_" + direction + "_" +
                                                                 Integer.toString(channelIndex), channelData);
                            }
                            // A channel created by an earlier group is reused, so one channel can
                            // take wideband shares from several groups.
                            wbInterface.addChannelToInterface(macLayer + "_" + direction + "_" + Integer.toString(channelIndex),
                                                              wbBwFactor, channelIndex);
                            channelAddedToWb++;

                            channelData.setAsPrimary();
                            channelData.allocateWbBw(wbBwFactor);
                        }
                        if (nbInterface != null && channelAddedToWb > 0) {
                            nbInterface.addUpWbInterface(wbInterface);
                            lclWbIndexToWbObjectMap.put(macLayer + "_" + direction + "_" +
                                                        Integer.toString(bgId), wbInterface);
                        } else {
                            logCat.warn("No valid channels found for the WB :" + wbInterface.getIfDescription() +
                                    "ignoring this WB interface in mac." + (nbInterface != null ? nbInterface.getDescription() : macLayer));
                        }
                    }
                }
            } catch (Exception e) {
                logCat.error("illegal channel width raw value: " + result[0][0], e);
            } finally {
                if (doccBgChannelListPrefix.equals(result[0][0])) {
                    logCat.warn("No element were found for " + DOCS_IF3_BONDING_GROUP_CHNL_LIST +
                            ", skipping table learning");
                    break;
                }
                result = snmpGetNext(target, result[0][0], doccBgChannelListPrefix);
            }
        }

        Iterator iter = channelIndexToChannelData.values().iterator();
        while (iter.hasNext()) {
            channelData = (ChannelData) iter.next();
            channelData.setAsPrimary();
            channelData.calculateUpBW(snmpData);
        }

        // calculateWB reads the channel map, so it runs after every channel's upstream bandwidth
        // has been set.
        iter = lclWbIndexToWbObjectMap.values().iterator();
        while (iter.hasNext()) {
            wbInterface = (WbInterface) iter.next();
            wbInterface.calculateWB(channelIndexToChannelData);
        }
    }
    
    /**
     * Upstream counterpart of getChannelsAndDownDynamicBG. It walks the upstream dynamic
     * channel-set table and adds a default dynamic group per MAC when the device-type check
     * passes. It builds 'Dynamic-Up-wb' interfaces stored under 'mac_direction_set-DBG'. It then
     * computes bandwidth only for channels and wideband interfaces not yet calculated.
     */
    private void getUpstreamDynamicBGChannels(CommunityTarget target) {

        ChannelData channelData = null;
        String doccBgChannelListPrefix = UP_CHANNEL_SET_OID_BG.substring(1);
        String[][] result = snmpGetNext(target, UP_CHANNEL_SET_OID_BG, doccBgChannelListPrefix);
        HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;

        String oid = null;
        String[] values = null;
        WbInterface wbInterface = null;
        DeviceMacLayerData nbInterface  = null;
        String tmp = null;
        double wbBwFactor = (deviceData.getUpWbBWPercentage() / CONST_100_PERCENTAGE);
        Set<String> macSet = new HashSet<String>();
        int channelAddedToWb  = 0;
        String ifDescr = "";
        int direction = CMTS_UPSTREAM_DIRECTION;
        int chSetId = 0;
        String macLayer = "";
        int channelIndex = 0;
        long channelSpeed = 0;
        String channelSetindex = null;

        while (result != null && result[0][0] != null) {
            channelAddedToWb = 0;

            try {
                oid = result[0][0];
                tmp = oid.substring(doccBgChannelListPrefix.length() + 1);
                values = tmp.split("\\.");
                chSetId = Integer.parseInt(values[1]);
                macLayer = values[0];
                channelSetindex = result[0][1];
				/* for any MAC, we add default dynamic up bg */
				if ("arris".equals(deviceData.getDeviceConfig().getDeviceType()) && deviceData.isEnableDynamicBG()) {
					if (!macSet.contains(macLayer)) {
						macSet.add(macLayer);
						addDefaultDynamicUpBg(macLayer);
					}
				}
				if (channelSetindex != null && channelSetindex.length() > 0) {

					if (!isHexDigit(channelSetindex)) {
						channelSetindex = stringToHex(channelSetindex);
					}

					values = channelSetindex.split(":");
					channelSetindex = channelSetindex.replaceAll(":", "");

					// The interface is created only for rows with a channel set, after the default
					// group for this MAC has been handled.
					wbInterface = new WbInterface(chSetId,"Dynamic-Up-wb" + chSetId, chSetId, (short) 2);
					wbInterface.setChannelSetIndex(channelSetindex);
					nbInterface = (DeviceMacLayerData) localMacLayerCollection.get(macLayer);

					for (int i = 0; i < values.length; i++) {

						channelIndex = Integer.parseInt(values[i], 16);

						channelData = (ChannelData) lclChannelIndexToChannelData.get(macLayer + "_" + direction + "_" +
										 Integer.toString(channelIndex));

						if (upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex)) == null ||
								channelIdToIfname.get(macLayer + "_" + direction + "_" + Integer.toString(channelIndex)) ==
								null) {
							continue;
						}

						if (channelData == null) {

							channelData = new ChannelData(channelIndex, chSetId, snmpData, logCat);
							channelData.setUpstream();
							channelData.setChannelSetIndex(Integer.toString(channelIndex));
							ifDescr = channelIdToIfname.get(macLayer + "_" + direction + "_" + Integer.toString(channelIndex));
							if (ifDescr.indexOf(".") > 0) {
								ifDescr = ifDescr.substring(0, ifDescr.indexOf("."));
							}
							channelData.setIfDescription(ifDescr);

							if (upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex)) == null) {
								continue;
							}
							channelSpeed = ((Long) upChannelSpeed.get(macLayer + "_" + Integer.toString(channelIndex))).longValue();

							channelData.setWidthValue(channelSpeed);

							lclChannelIndexToChannelData.put(macLayer + "_" + direction + "_" +
									 Integer.toString(channelIndex), channelData);
						}
						wbInterface.addChannelToInterface(macLayer + "_" + direction + "_" + Integer.toString(channelIndex),
										  wbBwFactor, channelIndex);
						channelAddedToWb++;

						channelData.setAsPrimary();
						channelData.allocateWbBw(wbBwFactor);
					}
					if (nbInterface != null && channelAddedToWb > 0) {
						// An interface that the MAC rejects is not stored in the wideband map.
						boolean isAdded = nbInterface.addUpWbInterface(wbInterface);
						if(isAdded){
							lclWbIndexToWbObjectMap.put(macLayer + "_" + direction + "_" +
									Integer.toString(chSetId)+"-DBG", wbInterface);
						}
					} else {
						logCat.warn("No valid channels found for the WB :" + wbInterface.getIfDescription() +
								"ignoring this WB interface in mac." + (nbInterface != null ? nbInterface.getDescription() : macLayer));
					}
				}
            } catch (Exception e) {
                logCat.error("Error in learning dynamic BG(Upstream):: " + result[0][0], e);
            } finally {
                if (doccBgChannelListPrefix.equals(result[0][0])) {
                    logCat.warn("No element were found for " + UP_CHANNEL_SET_OID_BG +
                            ", skipping table learning");
                    break;
                }
                result = snmpGetNext(target, result[0][0], doccBgChannelListPrefix);
            }
        }

        Iterator iter = channelIndexToChannelData.values().iterator();
        while (iter.hasNext()) {
            channelData = (ChannelData) iter.next();
            channelData.setAsPrimary();
            if (!channelData.isBwCalculated()) {
                channelData.calculateUpBW(snmpData);
            }
        }

        // Only interfaces with no bandwidth yet are calculated, so the results from
        // getUpstreamBGChannels stay as they were.
        iter = lclWbIndexToWbObjectMap.values().iterator();
        while (iter.hasNext()) {
            wbInterface = (WbInterface) iter.next();
            if (!wbInterface.isBwCalculated()) {
                wbInterface.calculateWB(channelIndexToChannelData);
            }
        }
    }
    
    /**
     * Builds a 'DefaultDynamic-wb0' upstream group from the channel ids held as values in the
     * MAC's upstream channel map, storing it when the MAC accepts it. The values are decimal
     * strings, parsed after trimming to build the hex channel set.
     */
    private void addDefaultDynamicUpBg(String macLayer){
    	logCat.info("Adding default dynamic up BG");
    	HashMap<String,ChannelData> lclChannelIndexToChannelData = channelIndexToChannelData;
        HashMap<String, DeviceMacLayerData> localMacLayerCollection = macLayerCollectionByIndex;
        HashMap<String,WbInterface> lclWbIndexToWbObjectMap = wbIndexToWbObjectMap;
        ChannelData channelData = null;
        String ifDescr = "";
        int direction = CMTS_UPSTREAM_DIRECTION;
        int chSetId = 0;
        int channelIndex = 0;
        double wbBwFactor = (deviceData.getUpWbBWPercentage() / CONST_100_PERCENTAGE);
        DeviceMacLayerData deviceMacLayerData = localMacLayerCollection.get(macLayer);
        String[] values = new String[deviceMacLayerData.getUpChannelIdsInMac().size()];
        int j=0;
        Set<String> keys = deviceMacLayerData.getUpChannelIdsInMac().keySet();
        for(String key:keys){
        	values[j++] = (String) deviceMacLayerData.getUpChannelIdsInMac().get(key);
        }
        logCat.info(" Up channels available in this mac :"+macLayer+Arrays.toString(values));
        WbInterface wbInterface = new WbInterface(0, "DefaultDynamic-wb" + 0, 0, (short) 3);
        int channelAddedToWb  = 0;
        long channelSpeed = 0;
        String channelSetIndex = "";
        // Example: the values " 3" and "17" give the channel set "0311".
        for(int i=0;i<values.length;i++){
        	channelSetIndex  += Integer.parseInt(values[i].trim()) > 0x0F ? Integer.toHexString(Integer.parseInt(values[i].trim())).toLowerCase() : "0"+Integer.toHexString(Integer.parseInt(values[i].trim())).toLowerCase();
        }
        wbInterface.setChannelSetIndex(channelSetIndex);
        for (int i = 0; i < values.length; i++) {
            channelIndex = Integer.parseInt(values[i]);
            channelData =(ChannelData)lclChannelIndexToChannelData.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex));

            if(upChannelSpeed.get(macLayer+"_"+Integer.toString(channelIndex)) == null || channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex)) == null){
                continue;
            }

            if (channelData == null) {
                channelData = new ChannelData(channelIndex,0,snmpData,logCat);
                channelData.setUpstream();
                channelData.setChannelSetIndex(Integer.toString(channelIndex));
                ifDescr = channelIdToIfname.get(macLayer+"_"+direction+"_"+Integer.toString(channelIndex));
                if (ifDescr.indexOf(".") > 0) {
                    ifDescr = ifDescr.substring(0, ifDescr.indexOf("."));
                }
                channelData.setIfDescription(ifDescr);

                if(upChannelSpeed.get(macLayer+"_"+Integer.toString(channelIndex)) == null){
                    continue;
                }
                channelSpeed =  ((Long)upChannelSpeed.get(macLayer+"_"+Integer.toString(channelIndex))).longValue();

                channelData.setWidthValue(channelSpeed);

                lclChannelIndexToChannelData.put(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), channelData);
            }
            wbInterface.addChannelToInterface(macLayer+"_"+direction+"_" + Integer.toString(channelIndex), wbBwFactor, channelIndex);
            channelAddedToWb ++;

            channelData.setAsPrimary();
            channelData.allocateWbBw(wbBwFactor);
        }
        if (deviceMacLayerData != null && channelAddedToWb > 0) {
        	boolean isAdded =  deviceMacLayerData.addUpWbInterface(wbInterface);
        	if(isAdded){
        		// chSetId stays 0, so for MAC 2 the key is "2_2_0-DBG".
        		lclWbIndexToWbObjectMap.put(macLayer+"_"+direction+"_"+
	                    Integer.toString(chSetId)+"-DBG", wbInterface);
        	}
        } else {
            logCat.warn("No valid channels found for the WB :"+wbInterface.getIfDescription()+"ignoring this default dynamic WB interface in mac."+deviceMacLayerData.getDescription());
        }    
    }


	/**
	 * Reports whether the text parses as a signed base-16 int. "ff" and "-1" are true; "" and
	 * "80000000" are false, the latter because it exceeds Integer.MAX_VALUE.
	 */
	public static boolean isHex(String hexValue) {
		int test = 0;
		try {
			test = Integer.parseInt(hexValue, 16);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes each character's code as lowercase hex, padded to two digits below 16 and joined with
	 * colons. "AB" gives "41:42", and a character with code 3 gives "03". Codes above 255 give
	 * more than two digits; an empty string gives "".
	 */
	public static String stringToHex(String text) {
		char[] chars = text.toCharArray();
		StringBuffer strBuffer = new StringBuffer();
		int intvalue = 0;
		for (int i = 0; i < chars.length; i++) {
			intvalue = chars[i];
			if (intvalue < 16) {
				strBuffer.append("0");
			}
			strBuffer.append(Integer.toHexString(intvalue));
			if (i < (chars.length - 1)) {
				strBuffer.append(":");
			}

		}
		return strBuffer.toString();
	}

    /**
     * Splits the comma-separated list and appends each token, untrimmed, to both ipCollection and
     * mainIpCollection. StringTokenizer skips empty tokens between commas.
     */
    private void getIpFromConfiguration(String ipValue) {
        StringTokenizer strToken = new StringTokenizer(ipValue, ",");
        String  singleIpValue = null;
        ArrayList lclIpCollection = ipCollection;
        ArrayList lclMainIpCollection = mainIpCollection;
        Logger lclLogCat = logCat;

        while (strToken.hasMoreTokens()) {
            singleIpValue = strToken.nextToken();
            lclIpCollection.add(singleIpValue);
            lclMainIpCollection.add(singleIpValue);
            if (lclLogCat.isDebugEnabled()) {
                lclLogCat.info(singleIpValue + " was added to ip list due to config file request");
            }
        }
    }

    /**
     * Creates a new Snmp session over UDP and stores it in the shared snmp field. Returns a v2c
     * CommunityTarget for udp:ip/port with the community and either the query or the
     * first-connection retries and timeout. Returns null only if the transport cannot be created.
     * isDebug is refreshed from snmpData on each call.
     */
    private CommunityTarget internalInit(String ipAddress, boolean isQueryOperation) {
        Address targetAddress =null;
        CommunityTarget target=null;
        isDebug = snmpData.debug;


        try{
            snmp = new Snmp(new DefaultUdpTransportMapping());
        }//try
        catch (IOException e) {
            logCat.info(deviceData.getName()+": Failed to create Snmp object", e);
            return null;
        }//catch

        target = new CommunityTarget();
        // Example: address x with port 161 gives the string "udp:x/161".
        targetAddress = GenericAddress.parse("udp:"+ipAddress+'/' + snmpData.snmpPort);

        target.setAddress(targetAddress);
        target.setCommunity(new OctetString(snmpData.community));

        if(isQueryOperation){
            target.setRetries(snmpData.retriesForQuery);
            target.setTimeout(snmpData.timeOutForQuery);
        }//if
        else{
            target.setRetries(snmpData.retriesForFirstConnection);
            target.setTimeout(snmpData.timeOutForFirstConnection);
        }//else
        target.setVersion(SnmpConstants.version2c);

        if(snmpData.debug){
            String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("start query on "+deviceData.getName());
            strBuff.append("; Setting snmp with the following parameters: ");
            strBuff.append(", retries="+snmpData.retriesForFirstConnection + lineSeparator);
            strBuff.append(", retries for query="+snmpData.retriesForQuery + lineSeparator);
            strBuff.append(", timeOut="+snmpData.timeOutForFirstConnection + lineSeparator);
            strBuff.append(", timeOut for query="+snmpData.timeOutForQuery + lineSeparator);
            // The community string is masked in the log.
            strBuff.append(", community=****" + lineSeparator);
            strBuff.append(", snmpPort="+snmpData.snmpPort + lineSeparator);
            strBuff.append(", debug="+snmpData.debug + lineSeparator);
            strBuff.append(", Snmp = "+snmp + lineSeparator);
            strBuff.append(", community target = "+target.getAddress() + lineSeparator);
            logCat.info(strBuff.toString());
        }//if
        return target;
    }

    /**
     * Counts the device as reachable when a get of SYS_DESC_OID returns a non-null first cell.
     */
    private boolean checkCommunication(CommunityTarget target) {
        String oid = SYS_DESC_OID;
        String oidPrefix = oid.substring(1);
        String result[][] = null;

        result = snmpGet(target,oid,oidPrefix);
        if ((result == null) || (result[0][0] == null)) {
            return false;
        }
        else
            return true;
    }

    /**
     * Fetches SYS_NAME_OID and returns the value cell. Returns null when no answer came, or when
     * the value contains "not initialized" or equals "noSuchInstance".
     */
    private String internalGetHostName(CommunityTarget target) {
        String oid = SYS_NAME_OID;
        String oidPrefix = oid.substring(1);
        String result[][] = null;

        result = snmpGet(target, oid, oidPrefix);

        if ((result == null) || (result[0][0] == null) || (result[0][1].indexOf("not initialized") > -1) ||
            result[0][1].equals("noSuchInstance")) {
            return null;
        }
        return result[0][1];
    }

    /**
     * Points target at each giaddr in turn and returns 0 for the first address that answers with
     * the device's sysName, ignoring case; it records that address in usedDeviceIp and leaves
     * target on it. Addresses answering with another device's name are user-logged, and those
     * names are queued through startQueryOnDevices, which runs only when nothing matched.
     * Otherwise it returns 1 if any address failed the communication check, else 2, which also
     * covers an empty list.
     */
    private short findAlternativeIpForDevice(CommunityTarget target) {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(target.getAddress());
        strBuff.append(" which was related to device ");
        strBuff.append(deviceName);
        strBuff.append(" is no longer avaialable for this device, trying to find alternative IP from giaddr list");
        logCat.info(strBuff.toString());
        /*
         * go through the device's giaddr list and look for an ip that answers with the device's host name.
         */
        boolean isLogAll = deviceData.isLogAll();
        ArrayList deviceGiaddrList = deviceData.getDeviceGiaddr();
        int deviceGiaddrListSize = deviceGiaddrList.size();
        String ipAddress = null;
        String currentHostName = deviceData.getSysName();
        String newHostName = null;
        Address targetAddress = null;
        HashSet deviceListToSync = new HashSet();
        boolean gotDisconectResult = false;
        String lclUdpVal = "udp:";
        String lclPort = '/' + Integer.toString(snmpData.snmpPort);
        Logger lclLogCat = logCat;
        String lclDeviceName = deviceName;

        for (int i = 0; i < deviceGiaddrListSize; i++) {
            ipAddress = deviceGiaddrList.get(i).toString();
            targetAddress = GenericAddress.parse("udp:" + ipAddress + lclPort);
            target.setAddress(targetAddress);

            // A failed reachability check only sets gotDisconectResult; the loop moves on to the
            // next address.
            if (!checkCommunication(target)) {
                if (isLogAll) {
                    lclLogCat.info("Failed to create SNMP connection to ip " + ipAddress);
                }

                gotDisconectResult = true;

            } else {
                newHostName = internalGetHostName(target);

                if (newHostName == null) {
                    if (isLogAll) {
                        strBuff = new StringBuffer();
                        strBuff.append(ipAddress);
                        strBuff.append(" did not return any valid host name value for device ");
                        strBuff.append(lclDeviceName);
                        lclLogCat.info(strBuff.toString());
                    }

                    continue;

                } else if (newHostName.equalsIgnoreCase(currentHostName)) {
                    // isLogAll turns on the per-address logging in this loop.
                    if (isLogAll) {
                        strBuff = new StringBuffer();
                        strBuff.append(ipAddress);
                        strBuff.append(" returned  ");
                        strBuff.append(lclDeviceName);
                        lclLogCat.info(ipAddress +" is a new ip for device "+lclDeviceName);

                    }
                    usedDeviceIp = ipAddress;
                    return 0;

                } else {
                    String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".GiaddrRelatedToOtherDevice",
                                                         new String[] {ipAddress, lclDeviceName,
                                                         newHostName});
                    UserLog.error(VLinkMngrMBean.getCategory(), message);
                    // Other devices answering on this device's giaddrs are collected in a set, so
                    // each name is queued once.
                    deviceListToSync.add(newHostName);
                }
            }

        }
        startQueryOnDevices(deviceListToSync);
        if (gotDisconectResult) {
            return 1;
        }
        return 2;
    }

    /**
     * Calls get with the flag -95 and the prefix, then returns the responseArrayString field.
     * Callers read result[0][0] as the next OID and result[0][1] as its value.
     */
    private String[][] snmpGetNext(CommunityTarget target, String oid, String oidPrefix) {
        get(target, oid, -95,oidPrefix);
        return responseArrayString;
    }

    /**
     * Reads the IP address table as [address, ifIndex] rows and appends addresses to ipCollection,
     * skipping those starting with "127". With filterIpByBundle, only addresses whose ifIndex is
     * in bundleSet are kept. SNMP-learned addresses are not added to mainIpCollection. Returns
     * false only when the table read returns null.
     */
    private boolean internalGetIpFromSnmp(CommunityTarget target,HashSet bundleSet,boolean filterIpByBundle){
        String[][] result = snmpGetTable(target,IP_TABLE_OID_LIST);
        if (result == null) {
            logCat.warn("Got null result for ip address table");
            return false;
        }
        Integer ipIfIndex = null;
        ArrayList lclIpCollection = ipCollection;

        for (int i = 0; i < result.length; i++) {
            if( result[i][0] != null && result[i][0].startsWith("127")){
                logCat.warn(result[i][0] + " is ignored as it is local loop back ip.");
                continue;
            }

            // The ifIndex text must be a plain decimal number; any other value makes new Integer
            // throw NumberFormatException out of this method.
            ipIfIndex = new Integer(result[i][1]);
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
     * Loads the interface table, the interface-stack map and the upstream and downstream
     * channel-id maps, then builds the MAC-layer, interface and channel maps from them. Returns
     * false when any of these reads gives null. Otherwise it drops MAC layers left without
     * interfaces and returns true. interfaceSet and bundleSet are filled along the way.
     */
    private boolean internalGetInterfaces(CommunityTarget target, HashSet interfaceSet , HashSet bundleSet) throws QueryStoppedException{

    	// Row cells follow the order of INTERFACE_TABLE_OID_LIST and are read through the IF_*_ID
    	// positions.
    	String[][] result = snmpGetTable(target,INTERFACE_TABLE_OID_LIST);

        if (result == null){

            logCat.warn("Got null result for oid .1.3.6.1.2.1.2.2");
            return false;
        }

        checkIfToStop();
        // maps each lower layer interface index to its higher layer interface index
        ifStackMapping = snmpGetIfStackTable(target,IF_STACK_OID);
        //get upstream channel id mapping to index
        upStreamChannelId = getChannelSetIndexes(target, true);
        //get downstream channel id mapping to index
        downStreamChannelId = getChannelSetIndexes(target, false);
        if (ifStackMapping == null || upStreamChannelId == null || downStreamChannelId == null) {
            logCat.warn("Got null result for ifStack or channel tables");
            return false;
        }


        // Runs before internalRemoveMacLayerWithoutIf so MAC layers have their channels attached
        // before the empty ones are pruned.
        internalHandleInterfaceResult(result,interfaceSet,bundleSet,ifStackMapping,upStreamChannelId,downStreamChannelId);

        checkIfToStop();

        internalRemoveMacLayerWithoutIf();

        checkIfToStop();

        if(logCat.isDebugEnabled()){
            internalPrintRetrivedTableInfo(result);
        }
        return true;

    }



    /**
     * Dumps the raw interface table at info level, one tab-separated row per line.
     */
    private void internalPrintRetrivedTableInfo(String[][] result){
        String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
        logCat.info(deviceData.getName() + ": Response received.  Table items:");
        StringBuffer sb = new StringBuffer();
        for(int j=0; j<result.length;j++){
            for(int i=0; i<result[j].length; i++){
                sb.append(result[j][i]+" \t");
            }
            sb.append(lineSeparator);
        }
        logCat.info(sb.toString());
    }

    /**
     * Classifies each interface-table row by description and type. Bundles go to bundleSet,
     * 'Wideband' rows to wbIndexToWB, and cable rows add downstream speeds. Upstream and
     * downstream types become DeviceIfData objects, while MAC-layer rows become DeviceMacLayerData
     * registered by name and index. The interfaces are then attached to MAC layers through the
     * stack mapping. Admin status is checked only when avoid_admin_stat_handling holds a value
     * other than yes, true or 1.
     */
    private void  internalHandleInterfaceResult(String[][] result, HashSet interfaceSet, HashSet bundleSet,HashMap<String,String> mapping,Map<String,String> upStreamChannelIdMap,Map<String,String> downStreamChannelIdMap){
         // the following noamlty will filter out only up and down strems ifs from the input field.
        boolean avoidAdminHandlin = internalGetPropertyBooleanValue(deviceData.getDeviceConfig().getDeviceSection(),
                                            SNMP_AVOID_ADMIN_STATUS, SNMP_PROPERTY_DEFAULT_AVOID_ADMIN_STATUS);
        int numberOfRows = result.length;
        String strIfType = null;
        DeviceIfData ifData = null;
        DeviceMacLayerData macLayerData  = null;
        String adminStatus = null;
        String channelSetIndex = null;
        Object tmpObj = null;
        ArrayList localUpStreamCollection = new ArrayList();
        ArrayList localDownStreamCollection = new ArrayList();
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
        int ifIndex = 0;
        String strIfDesc = null;
        boolean lclIsDebugEnable = logCat.isDebugEnabled();
        StringBuffer strBuf = null;
        String tmpIfDecription = null;
        int wbDescNum = 0;
        boolean isUpStreamIf = false;
        DeviceWideBandData tmpWideBandObject = null;
        String lclDeviceName = deviceName;
        for(int i=0; i< numberOfRows;i++){

            strIfType = result[i][IF_TYPE_ID];
            tmpIfDecription = result[i][IF_DESC_ID];
            // ifIndex is recomputed per type below; this first value is the one the Wideband
            // branch uses.
            ifIndex = translateIfIndexToIntValue(result[i][IF_INDEX_ID]);
            if(tmpIfDecription.startsWith("bundle") || tmpIfDecription.startsWith("Bundle")){
                // must translate from string to an integer in order to allow compare the bundle
                // to the 'ip add' table.
                ifIndex = translateIfIndexToIntValue(result[i][IF_INDEX_ID]);
                bundleSet.add(new Integer(ifIndex));
            }else if(tmpIfDecription.startsWith("Wideband")){
                try{
                    // The number after the colon becomes the descriptor number, so
                    // "Wideband-Cable1/0/0:3" gives 3; a value that does not parse is logged.
                    wbDescNum = Integer.parseInt(tmpIfDecription.substring(tmpIfDecription.indexOf(':')+1));
                }
                catch(NumberFormatException ex){
                    lclLogCat.error("Unable to get ifdescnum for "+tmpIfDecription);
                }
                tmpWideBandObject = new DeviceWideBandData(-1,ifIndex,result[i][IF_DESC_ID],wbDescNum,null, (short) 1);
                // Wideband entries are keyed by the raw ifIndex text.
                wbIndexToWB.put(result[i][IF_INDEX_ID],tmpWideBandObject);
            }else{
                // Modular-Cable rows are also recorded as primary interfaces. Both cable kinds
                // store speed under the bare channel id, with no MAC prefix.
                if( tmpIfDecription.indexOf("Modular-Cable") >=0){
                    primaryInterface.add(result[i][IF_INDEX_ID]);
                    wbCardChannelInterfaces.put(result[i][IF_DESC_ID],result[i][IF_INDEX_ID]);
                    channelIdToIfSpeed.put(downStreamChannelIdMap.get(result[i][IF_INDEX_ID]), inernalGetSpeedValue(result[i][IF_SPEED_ID]));
                } else if( tmpIfDecription.startsWith("Integrated-Cable") ){
                    wbCardChannelInterfaces.put(result[i][IF_DESC_ID],result[i][IF_INDEX_ID]);
                    channelIdToIfSpeed.put(downStreamChannelIdMap.get(result[i][IF_INDEX_ID]), inernalGetSpeedValue(result[i][IF_SPEED_ID]));
                    localLogCat.info("Found a Integrated-Cable Interface "+tmpIfDecription + " .");
                }

                // Physical and logical upstream types both count as upstream here, but only
                // physical ones go into upChannelData.
                isUpStreamIf = strIfType.equals(CMTS_UPSTREAM_INTERFACE_STR_VAL)||strIfType.equals(CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL);

                if (isUpStreamIf || strIfType.equals(CMTS_DOWNSTRAM_INTERFACE_STR_VAL) || strIfType.equals(CMTS_MODULAR_CABLE_INTERFACE_TYPE_STR_VAL)) {

                    // Create IfData obj only if the Admin status is 'up'
                    if (avoidAdminHandlin || (adminStatus = result[i][IF_ADMIN_ID]).indexOf(ifIdxSubstringUp) >= 0 ||
                        adminStatus.indexOf(ifIdxUp) >= 0) {

                        // Upstream interfaces take their index from the number at the end of the
                        // description, downstream ones from the ifIndex; the channel id comes from
                        // the matching channel map.
                        if (isUpStreamIf) {
                            ifIndex = translateUpStreamIfIndexToIntValue(tmpIfDecription);
                            channelSetIndex = upStreamChannelIdMap.get(result[i][IF_INDEX_ID]);
                        } else {
                            ifIndex = translateIfIndexToIntValue(result[i][IF_INDEX_ID]);
                            channelSetIndex = downStreamChannelIdMap.get(result[i][IF_INDEX_ID]);
                            channelIdToIfSpeed.put(downStreamChannelIdMap.get(result[i][IF_INDEX_ID]), inernalGetSpeedValue(result[i][IF_SPEED_ID]));
                        }

                        // Interfaces without a channel id get "00".
                        channelSetIndex = channelSetIndex == null ? EMPTY_CHANNEL_SET : channelSetIndex;

                        // Spaces are removed from the stored description.
                        ifData = new DeviceIfData(ifIndex, inernalGetSpeedValue(result[i][IF_SPEED_ID]), strIfType,
                                                  tmpIfDecription.replaceAll(" ", ""), channelSetIndex);

                        if (lclIsDebugEnable) {
                            lclLogCat.debug("found new upstream/downstream if the CMTS: " + ifData.toString());
                        }
                        // Physical upstream interfaces are also stored in upChannelData under the
                        // raw ifIndex text. internalMapIfToMacLayerObj uses that entry to find the
                        // physical channel beneath a logical one.
                        if (strIfType.equals(CMTS_UPSTREAM_INTERFACE_STR_VAL)) {
                            ifData.setInterfaceIndex(String.valueOf(translateIfIndexToIntValue(result[i][IF_INDEX_ID])));
                            localUpStreamCollection.add(ifData);
                            upChannelData.put( result[i][IF_INDEX_ID], ifData);
                        } else if (strIfType.equals(CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL)) {
                            // Logical upstream channels keep their own ifIndex as interface index,
                            // so the stack map can lead from them to the physical channel.
                            ifData.setInterfaceIndex(String.valueOf(translateIfIndexToIntValue(result[i][IF_INDEX_ID])));
                            localUpStreamCollection.add(ifData);
                        } else {
                            // Downstream interfaces use the translated ifIndex, so the interface
                            // index matches the stack-map keys.
                            ifData.setInterfaceIndex(String.valueOf(ifIndex));
                            localDownStreamCollection.add(ifData);
                        }


                        if (localDebug) {
                            localLogCat.info(lclDeviceName + ": Add additional CMTS interface to collection: " +
                                             ifData.toString());
                        }

                    } else {
                        if (localDebug) {
                            strBuf = new StringBuffer();
                            strBuf.append(lclDeviceName);
                            strBuf.append(", admin status of if is not up: ");
                            strBuf.append(tmpIfDecription);
                            localLogCat.debug(strBuf.toString());
                        }
                    }
                } else if (strIfType.equals(cmtsMacIfStrVal)) {
                    // MAC-layer rows go into interfaceSet and both MAC maps. A duplicate
                    // description replaces the earlier entry in the by-name map and logs an error.
                    ifIndex = translateIfIndexToIntValue(result[i][IF_INDEX_ID]);
                    strIfDesc = result[i][IF_DESC_ID];
                    interfaceSet.add(new Integer(ifIndex));
                    macLayerData = new DeviceMacLayerData(ifIndex,strIfDesc);
                    if(lclIsDebugEnable){
                        lclLogCat.debug("found new acble if the CMTS: "+macLayerData.toString());
                    }
                    // report a mac layer whose description was already registered
                    tmpObj = localMacLayerCollectionByName.put(strIfDesc,macLayerData);
                    localMacLayerCollectionByIdx.put(String.valueOf(ifIndex),macLayerData);
                    if(tmpObj != null){
                        lclLogCat.error("congestion!!! - 2 LICs with the same key are trying to register first:" + macLayerData.toString() +
                                      ", second: " + tmpObj.toString());
                    }

                    if(localDebug){
                        localLogCat.info(lclDeviceName+": Add Maclayer mapping "+strIfDesc+","+ifIndex);
                    }

                }
            }
        }

        if(logCat.isDebugEnabled()){
            logCat.info(lclDeviceName+": Following mac layer interface list "+localMacLayerCollectionByName.toString());
            logCat.info(lclDeviceName+": Following upstream interface list "+localUpStreamCollection.toString());
            logCat.info(lclDeviceName+": Following downstream interface list "+localDownStreamCollection.toString());
        }

        // Mapping runs after every row has been read, so upChannelData holds each physical
        // upstream channel before any logical channel looks it up.
        Iterator iter = localUpStreamCollection.iterator();
        internalMapIfToMacLayerObj(iter,true,mapping);
        iter  = localDownStreamCollection.iterator();
        internalMapIfToMacLayerObj(iter,false,mapping);

        if(logCat.isDebugEnabled()){
            logCat.info(lclDeviceName+": Mac Layer Info::"+macLayerData.toString());
        }
    }

    /**
     * Parses the text after the first '/' as an int, or the whole text when there is no '/'. "12"
     * gives 12 and "3/5" gives 5; any failure becomes an IllegalArgumentException.
     */
    private int translateIfIndexToIntValue(String strValue) {
        try{
           int index = strValue.indexOf('/') +1 ;
           int ifIndex = Integer.valueOf(strValue.substring(index));
           return ifIndex;
        }catch(Exception e){
           throw new IllegalArgumentException("can not traslate "+strValue+" to int value: "+e);
        }
    }

    /**
     * Takes the text after the last "upstream" in the description, keeps only what follows its
     * last '.', and parses that with translateIfIndexToIntValue. "cable-upstream1/3.1" gives
     * "1/3.1", then "1", so 1; "cable-upstream2" gives 2. When nothing follows "upstream", the
     * text from the last "Upstream" is used. Failures become IllegalArgumentException.
     */
    private int translateUpStreamIfIndexToIntValue(String strValue){
       try{
            int offsetLength =  "upstream".length();
            String indexAsStr = strValue.substring(strValue.lastIndexOf("upstream") + offsetLength);
            if(indexAsStr == null || indexAsStr.length() == 0){
                indexAsStr = strValue.substring(strValue.lastIndexOf("Upstream"));
            }

            if(indexAsStr.lastIndexOf('.')>0){
                indexAsStr = indexAsStr.substring(indexAsStr.lastIndexOf('.')+1);
            }

           int ifIndex = translateIfIndexToIntValue(indexAsStr);
           return ifIndex;
        }catch(Exception e){
            throw new IllegalArgumentException("can not traslate "+strValue+" to int value: "+e);
        }
    }


    /**
     * Removes MAC layers that have no interfaces from macLayerCollectionByName through the
     * iterator; macLayerCollectionByIndex still holds them.
     */
    private void internalRemoveMacLayerWithoutIf(){
        Iterator iter = macLayerCollectionByName.values().iterator();
        DeviceMacLayerData macLayerObj = null;
        String  description = null;
        Logger lclLogCat = logCat;

        while(iter.hasNext()){
            macLayerObj = (DeviceMacLayerData)iter.next();
            if(macLayerObj.getNumIfInterfaces() == 0){

                description = macLayerObj.getDescription();
                iter.remove();
                lclLogCat.debug("remove MacLayer without interfaces from the list: "+ description);
            }
        }
    }

    /**
     * Attaches each interface to its MAC layer by following the stack map from the interface index
     * to the MAC ifIndex. It records channel speed and name under keys built from the MAC ifIndex
     * and the channel set index. A logical upstream channel is first resolved to its physical
     * channel through the same map and upChannelData, and is skipped when that channel is unknown.
     * An interface whose MAC layer is not found is logged and skipped.
     */
    private void  internalMapIfToMacLayerObj(Iterator iter,boolean isUpstream,HashMap<String,String> mapping){
        DeviceMacLayerData macLayerData = null;
        DeviceIfData ifData = null;
        DeviceIfData upchannel = null;
        HashMap lclMacLayerCollectionByIndex = macLayerCollectionByIndex;
        Logger lclLogLogger = logCat;
        String upchannelid = null;

        while(iter.hasNext()){
            ifData = (DeviceIfData)iter.next();

            if (isUpstream && ifData.isLogicalChannel()) {
                // Example: logical index 50 stacked on 20, with 20 stacked on MAC 2, gives
                // upchannelid "20", then that physical channel, then MAC 2.
                upchannelid = (String) mapping.get(ifData.getInterfaceIndex());
                upchannel = (DeviceIfData) upChannelData.get(upchannelid);
                // skip logical channels whose physical upstream channel is unknown
                if(upchannel == null){
                    continue;
                }
                upchannel.addUpstreamLogicalChannel(ifData.getChannelSetIndex());
                macLayerData = (DeviceMacLayerData) lclMacLayerCollectionByIndex.get(mapping.get(upchannel.getInterfaceIndex()));
            } else {
                macLayerData = (DeviceMacLayerData) lclMacLayerCollectionByIndex.get(mapping.get(ifData.getInterfaceIndex()));
            }

            if (macLayerData == null) {
                lclLogLogger.info("could not find DeviceMacLayerData for " + ifData.getIfDescription());
                continue;
            }

            if(isUpstream && !ifData.isLogicalChannel()){
                macLayerData.addUpStreamInterface(ifData);
                // Key example: MAC 2 and channel id 3 give the speed key "2_3" and the name key
                // "2_2_3".
                upChannelSpeed.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), ifData.getIfSpeed());
                channelIdToIfname.put(macLayerData.getIfIndex()+"_"+CMTS_UPSTREAM_DIRECTION+"_"+ifData.getChannelSetIndex(), ifData.getIfDescription());
             } else if (isUpstream && ifData.isLogicalChannel()) {
                // For a logical channel the physical channel is added to the MAC, while speed and
                // name are stored under the logical channel's own channel id.
                macLayerData.addUpStreamInterface(upchannel);
                upChannelSpeed.put(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex(), ifData.getIfSpeed());
                channelIdToIfname.put(macLayerData.getIfIndex()+"_"+CMTS_UPSTREAM_DIRECTION+"_"+ifData.getChannelSetIndex(), ifData.getIfDescription());
            }else{
                // Downstream names use direction 1, so MAC 2 channel 3 gives the name key "2_1_3"
                // and the speed key "2_3".
                macLayerData.addDownStramInterface(ifData);
                channelIdToIfname.put(macLayerData.getIfIndex()+"_"+CMTS_DOWNSTREAM_DIRECTION+"_"+ifData.getChannelSetIndex(), ifData.getIfDescription());
                channelIdToIfSpeed.put(Integer.toString(macLayerData.getIfIndex())+"_"+ifData.getChannelSetIndex(),ifData.getIfSpeed());
            }
        }
    }


    /**
     * Returns the interface speed as a long, or 0 after a user-log error when the text is not a
     * number.
     */
    private long inernalGetSpeedValue(String speed){
        try{
            return Long.parseLong(speed);
        }catch(NumberFormatException e){
           String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SpeedFaultyValue",
                                                new String[] {deviceName, speed});
           UserLog.error(VLinkMngrMBean.getCategory(), message);
           return 0;
        }
    }

    /**
     * Returns the property value, or defaultVal when the lookup fails for any reason, such as a
     * missing property.
     */
    private String internalGetPropertyStringValue(CompleteConfFile.Section section, String propName, String defaultVal) {
        String retValue = defaultVal;
        try {
            retValue = section.getProperty(propName).getValue();
        } catch (Exception e) {
            // In case that the property wasn't defined retValue will hold the default value
        }
        return retValue;
    }


    /**
     * True for "yes" or "true" in any case, or for "1". Any other defined value is false;
     * defaultVal is returned only when the lookup fails.
     */
    private boolean internalGetPropertyBooleanValue(CompleteConfFile.Section section, String propName, boolean defaultVal) {
        try {
            String value = section.getProperty(propName).getValue();
            return ((value.equalsIgnoreCase("yes")) || (value.equalsIgnoreCase("true")) || (value.equals("1")));
        } catch (Exception e) {
            // In case that the property wasn't defined the default value is returned
            return defaultVal;
        }
    }

    /**
     * Closes the session made by internalInit, if there is one; a close failure is logged.
     */
    protected void close(){
        if(snmp != null){
          try{
              if (logCat.isDebugEnabled()) {
                      logCat.info(deviceName+": Closing snmp "+snmp);
              }
              snmp.close();
          }//try
          catch(IOException e) {
              logCat.error("Failed to close snmp object", e);
          }//catch
        }//if
    }

    /**
     * Empties the channel, IP, MAC-layer, primary-interface and wideband collections. The
     * channel-id, speed, name and upChannelData maps declared in this class keep their entries.
     */
    public void clearData(){
        channelIndexToChannelData.clear();
        ipCollection.clear();
        macLayerCollectionByIndex.clear();
        macLayerCollectionByName.clear();
        mainIpCollection.clear();
        primaryInterface.clear();
        wbIdxToMacLayerIdx.clear();
        wbIndexToWbObjectMap.clear();
    }

    /**
     * SNMP settings for the current run; replaced by both startQueryProcess and getDeviceNameByIp.
     */
    SNMPData snmpData = null;
    /**
     * Copy of snmpData.debug taken in internalInit and read when logging interface rows.
     */
    private boolean isDebug = false;

    private  static final String INTERFACE_TABLE_OID = ".1.3.6.1.2.1.2.2";
    /**
     * SYS_NAME_OID ends in the .0 instance arc; SYS_DESC_OID is read only by checkCommunication.
     */
    private static final String SYS_DESC_OID = ".1.3.6.1.2.1.1.1", SYS_NAME_OID = ".1.3.6.1.2.1.1.5.0";

    // index positions in the if table 'response array'
    private static final int IF_INDEX_ID=0, IF_DESC_ID=1, IF_TYPE_ID=2, IF_SPEED_ID=3, IF_ADMIN_ID=4;

    // Actual oid's on the mib tree (ARRIS)
    private static final String[] INTERFACE_TABLE_OID_LIST = {".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.3", ".1.3.6.1.2.1.2.2.1.5",".1.3.6.1.2.1.2.2.1.7"};
    /**
     * OID_LIIST for interface stack group
     */
    private static final String[] IF_STACK_OID = {".1.3.6.1.2.1.31.1.2.1.3"};



    /**
     * Channel-id and modulation columns. getChannelSetIndexes and getChannelModulationFactor take
     * the ifIndex from the last OID arc of each row.
     */
    private static final String[] DOWN_CHANNEL_OID = {".1.3.6.1.2.1.10.127.1.1.1.1.1"};
    private static final String[] DOWN_CHANNEL_MODULATION = {".1.3.6.1.2.1.10.127.1.1.1.1.4"};
    private static final String[] UP_CHANNEL_OID = {".1.3.6.1.2.1.10.127.1.1.2.1.1"};



    /**
     * Bonding-group channel-list table walked by both static passes; the arcs after it are
     * mac.direction.group.
     */
    private static final String DOCS_IF3_BONDING_GROUP_CHNL_LIST = ".1.3.6.1.4.1.4491.2.1.20.1.17.1.3";
    /**
     * ifIndex to channel id, filled by getChannelSetIndexes.
     */
    private Map<String,String> upStreamChannelId = new HashMap<String,String>();
    private Map<String,String> downStreamChannelId = new HashMap<String,String>();
    /**
     * Cable interface description to raw ifIndex, for Modular-Cable and Integrated-Cable rows.
     */
    private Map<String,String> wbCardChannelInterfaces = new HashMap<String,String>();
    /**
     * Downstream speeds, keyed 'mac_channel' by internalMapIfToMacLayerObj and by bare channel id
     * from cable rows.
     */
    private Map<String,Long> channelIdToIfSpeed = new HashMap<String,Long>();
    /**
     * Upstream speeds keyed 'mac_channel', read by the upstream bonding-group passes.
     */
    private Map<String,Long> upChannelSpeed = new HashMap<String,Long>();
    /**
     * Physical upstream DeviceIfData keyed by raw ifIndex text.
     */
    private Map<String,DeviceIfData> upChannelData = new HashMap<String,DeviceIfData>();
    /**
     * Channel interface names keyed 'mac_direction_channel'.
     */
    private Map<String,String> channelIdToIfname = new HashMap<String,String>();


    /**
     * Two columns, read as [address, ifIndex] rows by internalGetIpFromSnmp.
     */
    private static final String[] IP_TABLE_OID_LIST = {".1.3.6.1.2.1.4.20.1.1", ".1.3.6.1.2.1.4.20.1.2"};
    /**
     * An admin status containing either text counts as up.
     */
    private static final String IF_INDEX_SUBSTR_UP = "up", IF_INDEX_UP = "1";
    /**
     * Interface type values, compared as text against the type column of the interface table.
     */
    private static final String CMTS_UPSTREAM_INTERFACE_STR_VAL = "129",  CMTS_DOWNSTRAM_INTERFACE_STR_VAL = "128";
    public static final String CMTS_UPSTREAM_LOGICAL_INTERFACE_STR_VAL = "205";
    private static final String CMTS_MAC_INTERFACE_STR_VAL = "127";
    private static final String EMPTY_CHANNEL_SET = "00";
    /**
     * Dynamic channel-set tables; the arcs after each prefix are mac.channelSet.
     */
    private static final String UP_CHANNEL_SET_OID_BG = ".1.3.6.1.4.1.4491.2.1.20.1.22.1.2";
    private static final String DOWN_CHANNEL_SET_OID_BG = ".1.3.6.1.4.1.4491.2.1.20.1.23.1.2";
    
    public static final String CMTS_MODULAR_CABLE_INTERFACE_TYPE_STR_VAL = "229";
    public static final int QAM_64 = 3; //  64 QAM
    public static final int QAM_256 = 4; // 256 QAM
    public static final int QAM_1024 = 2; // 1024 QAM
    /**
     * Direction values appear as the middle arc of bonding-group rows and inside the
     * 'mac_direction_channel' keys.
     */
    private static final int CMTS_UPSTREAM_DIRECTION =2;

    private static final int CMTS_DOWNSTREAM_DIRECTION  =1;

    /**
     * Lower-layer ifIndex to higher-layer ifIndex, replaced on each internalGetInterfaces call.
     */
    private HashMap<String,String> ifStackMapping = new HashMap<String,String>();
    private static final double CONST_100_PERCENTAGE = 100.0;
    /**
     * With the default of true, interface admin status is not checked.
     */
    private static final String SNMP_AVOID_ADMIN_STATUS = "avoid_admin_stat_handling";
    private static final boolean SNMP_PROPERTY_DEFAULT_AVOID_ADMIN_STATUS = true;
    
    
}
