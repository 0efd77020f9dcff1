/*
 * Keeps a single shared instance that tracks which "Data collector" elements (CMs) are known and
 * connected, and pushes added or modified vlink channels to those CMs. Network-model events arrive
 * through the listener callbacks and update cmNetworkElemList, which maps each CM name to a
 * connection flag; a CM that becomes connected triggers a synchronization of each related name.
 * Vlink changes are queued by updateVLinksChanges into a bounded FIFO, and a worker thread started
 * by applyConfiguration drains the queue, sends bulks through per-CM RPC sessions to the JDBC
 * adaptor MBean, and then sets the device's CM sync status. postAllRegister must run first because
 * it sets the MBean server and adaptor name that every later call uses. The running flag gates
 * event handling, queueing and the worker loop, and clearInstance or requestStop clears it.
 */
package com.lanravo.vlink;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.events.EventFilter;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.common.events.MBeanEvent;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.umserver.networkmodel.events.ElementConnectionEventListener;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEventListener;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * The event callbacks and the worker thread share the running flag, the connection map and the
 * message queue.
 */
public final class VLinkCMInterface implements Runnable, ElementConnectionEventListener, NetworkElementEventListener {

    /**
     * Precondition for the rest of the class: mbeanServer and ObjectNameJdbcAdaptor are only set
     * here. A malformed name is rethrown as a RuntimeException, so listener registration is never
     * reached.
     */
    public void postAllRegister(MBeanServer _mbeanServer) {
        mbeanServer = _mbeanServer;

        try {
            ObjectNameJdbcAdaptor = new ObjectName(
                    "DCAdapters:name=com.cisco.scmscm.adapters.jdbc.JDBCAdapter");
        } catch (MalformedObjectNameException e) {
            LOGCAT.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
        }
        try {
            // The filter accepts every event, so element types are filtered later by the handlers'
            // own "Data collector" checks.
            EventFilter f = new EventFilter() {
                public boolean eventEnabled(MBeanEvent event) {
                    return true;
                }
            };
            // Registers the singleton rather than this with event codes 1 and 3. A failure is only
            // logged, so the object stays usable but gets no events.
            EventManagerApiFactory.createEventManagerApi(mbeanServer)
                    .addEventListener(MBeanNames.NETWORK_MODEL,
                            1,
                            3,
                            cmIfInstance, f);
        } catch (Exception e) {
            LOGCAT.error("Error registering event listener to NetworkModel", e);
        }
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * The instance is created eagerly when the class loads, so this never returns null.
     */
    public synchronized static VLinkCMInterface getInstance() {
        return cmIfInstance;
    }

    /**
     * Assumes applyConfiguration has already started the worker thread. running is cleared first
     * so that the worker loop and the event handlers stop acting before the thread is interrupted.
     */
    public synchronized void clearInstance() {
        running = false;

        try {
            EventFilter f = new EventFilter() {
                public boolean eventEnabled(MBeanEvent event) {
                    return true;
                }
            };
            EventManagerApiFactory.createEventManagerApi(mbeanServer)
                    .addEventListener(MBeanNames.NETWORK_MODEL,
                            1,
                            3,
                            cmIfInstance, f);
        } catch (Exception e) {
            LOGCAT.error("Error registering event listener to NetworkModel", e);
        }

        // now remove this listener
        try {
            EventManagerApiFactory.createEventManagerApi(mbeanServer)
                    .removeEventListener(MBeanNames.NETWORK_MODEL,
                            1,
                            4, cmIfInstance);
        } catch (WrapperException e) {
            LOGCAT.error("Error registering event listener to NetworkModel", e);
        }

        // Wakes the worker if it is blocked in msgQueue.remove; because running is already false,
        // run() then leaves its loop.
        cmProcessThread.interrupt();

        try {
            // Discards messages that were queued but not yet processed; an interrupt during the
            // drain is ignored.
            cmIfInstance.msgQueue.removeAll();
        } catch (InterruptedException e) {}

        cmProcessThread = null;
    }

    /**
     * It is all done at the already existing instance
     */
    public void applyConfiguration() {
        // running must be true before start(), otherwise run() would see false and exit at once.
        running = true;
        cmProcessThread = new Thread(this, "VLinkCMInterface");
        cmProcessThread.start();

        try {
            EventFilter f = new EventFilter() {
                public boolean eventEnabled(MBeanEvent event) {
                    return true;
                }
            };
            // Registers this instance for event codes 1 and 4; a failure is logged and the worker
            // keeps running without these events.
            EventManagerApiFactory.createEventManagerApi(mbeanServer)
                    .addEventListener(MBeanNames.NETWORK_MODEL,
                            1,
                            4, this, f);
            running = true;
        } catch (Exception e) {
            LOGCAT.error("Error registering event listener to NetworkModel", e);
        }
    }

    /**
     * State changes and connections take the same path, so the same rules decide whether a CM is
     * marked connected.
     */
    public void elementStateChanged(NetworkElementEvent event) {
        elementConnectionEvent(event);
    }

    public void elementConnected(NetworkElementEvent event) {
        elementConnectionEvent(event);
    }

    /**
     * Only "Data collector" elements are recorded; the boolean selects add or remove handling.
     */
    public void networkElementAdded(NetworkElementEvent ev) {
        networkElementAddRemove(ev, true);
    }

    public void networkElementRemoved(NetworkElementEvent ev) {
        networkElementAddRemove(ev, false);
    }

    /**
     * Returns a started message after logging the start of synchronization for a Data collector,
     * otherwise the "not CM type" message. A lookup failure returns the rejection message instead.
     */
    public String synchronizedCm(String cmName) {
        try {
            // The comparison ignores case, unlike the exact equals used by the event handlers.
            if (getElementType(cmName).equalsIgnoreCase("Data collector")) {
                LOGCAT.info("Start synchronization on CM " + cmName);
                return cmName + ": Synchronization started.";
            }
        } catch (Exception e) {
            // element was not recognized in system element table
            return cmName
                    + " was not found in system element table, Synchronization rejected.";
        }

        return cmName
                + ": is not CM type, can not perform synchronize operation.";
    }

    /**
     * Does nothing when not running. Unlike clearInstance, it keeps the listeners and any queued
     * messages.
     */
    public void requestStop() {
        if (running) {
            this.running = false;
            cmProcessThread.interrupt();
        }
    }

    /**
     * True for any known CM, connected or not; the map value holds the connection flag.
     */
    public boolean isCmExist(String name) {
        return cmNetworkElemList.containsKey(name);
    }

    private String getElementType(String cmName) throws Exception {
        String[] elementType = null;

        // Sends a one-element name array and takes index 0 of the reply; a null or empty reply
        // throws, and synchronizedCm treats that as not found.
        elementType = (String[]) mbeanServer.invoke(MBeanNames.NETWORK_MODEL,
                "getElementTypes", new Object[] { new String[] { cmName } },
                new String[] { BaseApi.STRING_ARRAY_CLASS_NAME });
        return elementType[0];
    }

    private void networkElementAddRemove(NetworkElementEvent event,
            boolean isAdded) {
        // Events for other element types are ignored; the type is matched exactly.
        if (!event.elementType.equals("Data collector")) {
            return;
        } else {
            if (isAdded) {
                // A CM that is already known keeps its current connection flag, so repeated add
                // events do not reset it.
                if (!isCmExist(event.elementName)) {
                    LOGCAT.info(event.elementName
                            + " CM was added to VLinkCMInterface");
                    // New CMs start as not connected, so the first connect event sets TRUE and
                    // triggers synchronization.
                    cmNetworkElemList.put(event.elementName, Boolean.FALSE);
                }
            } else {
                // Removal only happens for event code 2; other codes leave the entry in place.
                if (event.eventCode == 2) {
                    LOGCAT.info(event.elementName
                            + " CM was removed from VLinkCMInterface");
                    cmNetworkElemList.remove(event.elementName);
                }
            }
        }
    }

    private void elementConnectionEvent(NetworkElementEvent event) {
        // While not running, no events change the map, so state seen before applyConfiguration or
        // after a stop is not recorded.
        if (!running || !event.elementType.equals("Data collector")) {
            return;
        }

        LOGCAT.debug("EventRunnable was called for " + event.eventCode);

        // Check by event.eventCodes
        if (event.eventCode != 4
                && (event.eventCode != 3 || event.connectionState != 0)) {
            // mark CM as not connected in HashMap
            cmNetworkElemList.put(event.elementName, Boolean.FALSE);
        } else { // element is connected or its state becomes active.

            // Skip CMs already marked as connected, otherwise mark it as
            // connected
            Boolean cmConnectivityState = (Boolean) cmNetworkElemList
                    .get(event.elementName);
            // A TRUE entry means this CM was already synchronized on connect. For example, two
            // connect events in a row: the first sets TRUE and synchronizes, the second returns
            // here. Any other event code resets the flag to FALSE, so the next connect
            // synchronizes again.
            if (cmConnectivityState != null && cmConnectivityState == true) {
                return;
            }
            cmNetworkElemList.put(event.elementName, Boolean.TRUE);

            // Get SCE connected to CM.

            String[] sceList = getElementsNameRelatedToElement(
                    event.elementName, false);

            // Run synchronization for each SCE that related to CM
            for (int i = 0; i < sceList.length; i++) {
                // The names come from getElementsNameRelatedToElement for this CM and are never
                // null, so a lookup failure just skips the loop.
                VLinkDataSynchMngr.getInstance().synchronizeCMOperation(
                        sceList[i]);
            }
        }
    }

    /**
     * Only enqueues while running; a null sceIP throws IllegalArgumentException to the caller
     * because only InterruptedException is caught. sceIP may hold several comma-separated
     * addresses, which VLinkCMMessage splits.
     */
    public void updateVLinksChanges(VLinkData vlinkChangedData,
            String sceName, String sceIP, String deviceName, boolean isLogAll,
            boolean isFullSync) {
        try {
            if (running) {
                if (sceIP == null)
                    throw new IllegalArgumentException("sceIP=null, sceName="
                            + sceName);
                // If the add is interrupted, the message is lost and only logged.
                msgQueue.add(new VLinkCMMessage(vlinkChangedData, sceName,
                        sceIP, deviceName, isLogAll, isFullSync));
            }
        } catch (InterruptedException e) {
            LOGCAT.error("Failed to enter new VLinkCMMessage to queue ,"
                    + vlinkChangedData.toString() + ", " + sceName + ", "
                    + sceIP);
        }
    }

    /**
     * Never returns null: a null reply, an empty reply or any exception each give an empty array.
     */
    public String[] getElementsNameRelatedToElement(String elementName,
            boolean isLogAll) {
        LOGCAT.debug("trying to get all CM names related to sce " + elementName);

        String[] relatedNames = null;
        try {
            // get CM names related to SCE
            relatedNames = (String[]) (String[]) mbeanServer.invoke(
                    MBeanNames.NETWORK_MODEL, "getCMNamesConnectedToSE",
                    new Object[] { elementName },
                    new String[] { "java.lang.String" });

            // Normalizes a missing result to an empty array so callers can loop without a null
            // check.
            if (relatedNames == null || relatedNames.length == 0) {
                return new String[0];
            }

            if (isLogAll) {
                // log all cm names related to SCE
                StringBuffer strResBuff = new StringBuffer();
                strResBuff.append("SCE " + elementName);
                strResBuff.append(" has the following CM connects: ");
                for (int i = 0; i < relatedNames.length; i++) {
                    strResBuff.append(relatedNames[i] + ' ');
                }
                LOGCAT.info(strResBuff.toString());
            }
            return relatedNames;
        } catch (Exception e) {
            LOGCAT.warn("Failed to get CM names related to SCE " + elementName
                    + ", " + e.getMessage());
            return new String[0];
        }
    }

    private SessionObject[] getElementSessions(String[] elementsName,
            boolean isLogAll) {
        LOGCAT.debug("trying to get all sessions related to CMs");
        // The result has the same length and order as elementsName, so index i pairs with
        // cmNames[i] in sendDataToCM; a failed lookup leaves null at that index.
        SessionObject[] sessionList = new SessionObject[elementsName.length];
        for (int i = 0; i < elementsName.length; i++) {
            try {
                sessionList[i] = (RpcSessionObjectImpl) mbeanServer.invoke(
                        MBeanNames.NETWORK_MODEL, "getSessionObject",
                        new Object[] { elementsName[i] },
                        new String[] { "java.lang.String" });
            } catch (Exception e) {
                LOGCAT.error("Failed to get RPC Session for CM "
                        + elementsName[i], e);
                sessionList[i] = null;
            }
        }
        return sessionList;
    }

    /**
     * Sends the added or modified vlink channels of a device, in bulks, to
     * every CM connected to the related SCE and updates the device CM sync
     * status. Each row holds
     * vlink_index|direction|vlink_name|channel_idx|channel_name|device_name
     */
    private void internalUpdateVLinksChanges(VLinkCMMessage message) {
        // The array comes from splitting the comma-separated IP string when the message was built.
        String[] sceIP = message.sceIP;
        String sceName = message.sceName;
        boolean isLogAll = message.isLogAll;
        boolean isDebugEnabled = LOGCAT.isDebugEnabled();
        VLinkData vlinkChangedData = message.vlinkChangedData;
        boolean isUpdateSuccess = true;
        boolean lclDebugEnable = LOGCAT.isDebugEnabled();

        // Without an address nothing is sent and the device sync status is left unchanged.
        if (sceIP == null || sceIP.length == 0) {
            LOGCAT.error("unknown ip address of " + message.sceName);
            return;
        }

        VLinkData.DeviceVLinks[] vlinks = vlinkChangedData.getAllVlinks();

        // An empty change set also leaves the sync status untouched.
        if (vlinks.length == 0) {
            LOGCAT.debug(sceName + " Nothing to update CM");
            return;
        }

        // No CM related to the SCE counts as nothing to send, so the device gets sync status 3
        // instead of 1 or 2.
        String[] cmNames = getElementsNameRelatedToElement(sceName, isLogAll);
        if (cmNames == null || cmNames.length == 0) {
            if (isLogAll)
                LOGCAT.info("No CM is connected to SCE " + sceName
                        + ", skipping CM updates");
            DeviceData device = DeviceContainer.getInstance().getDevice(
                    message.deviceName);
            if (device == null)
                LOGCAT
                        .error(" Trying to set Unknown sync value, Failed to find device "
                                + message.deviceName);
            else
                device.setCmSynchStatus((short) 3);

            return;
        }

        // Sessions line up index by index with cmNames; missing sessions appear as null entries
        // that sendDataToCM treats as failures.
        SessionObject[] rpcSessions = getElementSessions(cmNames, isLogAll);
        if (rpcSessions == null) {
            if (isLogAll)
                LOGCAT.warn("Could not find CM sessions connected to sce "
                        + sceName);
        }

        // Summary logging happens only for more than two vlinks, which keeps single-vlink updates
        // out of the info log.
        if (vlinks.length > 2) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(vlinks.length);
            strBuff.append(" updates on device ");
            strBuff.append(message.deviceName);
            strBuff.append(", which is related to SCE ");
            strBuff.append(sceName);
            strBuff.append(", ip=");
            for (int i = 0; i < sceIP.length; i++) {
                strBuff.append(sceIP[i] + ',');
            }
            strBuff.append(" are going to be sent to CM");
            LOGCAT.info(strBuff.toString());
        }

        ArrayList addedVlinks = new ArrayList();
        Object[][] tmpVlinks = null;
        int numOfPlannedAddedVlinks = 0;
        // One counter per IP, because each bulk is sent once for every address.
        int[] numOfActualAddedVlinks = new int[sceIP.length];
        int numOfDroppedVlinks = 0;

        Logger lclLogCat = LOGCAT;
        String lclUpdatelinkIni = UPDATE_VLINK_INI;
        // When the collected rows reach this threshold, they are flushed to the CMs.
        int lclBulkSize = VLinkConfiguration.getInstanace().getCmBulkSize();

        String addingVlinkLogPrefix = "Adding vlink to CM ";
        int vlinkLength = vlinks.length;
        int sceIPlength = sceIP.length;
        int result;
        DeviceData device = DeviceContainer.getInstance().getDevice(
                message.deviceName);
        if (device == null && running) {
            LOGCAT.warn("Failed to find device " + message.deviceName);
        }
        // If the device is unknown, the rows still carry the name from the message.
        String deviceName = (device != null) ? device.getName() : message.deviceName;

        // Running through all vlinks that have to be updated on the CM.
        DeviceChannel[] legacyChannel = null;
        DeviceChannel wbChannel = null;
        int lclNumOfAttributesInUpdate = NUM_OF_ATTRIBUTE_IN_UPDATE;
        HashMap wbChannels = new HashMap();
        Iterator wbKeysIterator = null;
        for (int i = 0; i < vlinkLength; i++) {
            // Checked for each vlink so a stop aborts mid-message; in that case the device sync
            // status is not updated.
            if (!running) {
                lclLogCat.info("Stop VLM operation, CM operation aborted");
                return;
            }
            // vlinks without a valid index are dropped
            if (vlinks[i].getVlinkIndex() < 0) {
                numOfDroppedVlinks++;
                continue;
            }
            // Vlinks that are neither added nor modified contribute no rows.
            if (!vlinks[i].isAdded() && !vlinks[i].isModified()) {
                continue;
            }

            if (lclDebugEnable)
                lclLogCat.debug(addingVlinkLogPrefix + vlinks[i].getName());
            // Only non-null channels flagged as added become rows; numOfPlannedAddedVlinks counts
            // channels, not vlinks.
            legacyChannel = vlinks[i].getLegacyChannels();
            for (int channelIdx = 0; channelIdx < legacyChannel.length; channelIdx++) {
                if (handleChannelAddition(isDebugEnabled,
                        legacyChannel[channelIdx], vlinks[i], deviceName,
                        addedVlinks)) {
                    numOfPlannedAddedVlinks++;
                }
            }

            // Wideband channels are kept in a map and may be absent, so null is checked before
            // iterating.
            wbChannels = vlinks[i].getWideBandChannel();
            if (wbChannels != null) {
                for (wbKeysIterator = wbChannels.keySet().iterator(); wbKeysIterator
                        .hasNext();) {
                    if (handleChannelAddition(isDebugEnabled, wbChannel = (DeviceChannel) wbChannels
                            .get((String) wbKeysIterator.next()), vlinks[i],
                            deviceName, addedVlinks)) {
                        numOfPlannedAddedVlinks++;
                    }
                }
            }
            // The flush is checked only after a whole vlink, so a bulk can exceed the threshold.
            // For example, with a bulk size of 100 and 60 channels per vlink: 60 after the first
            // vlink, then 120 after the second, so 120 rows go out in one call.
            int size = addedVlinks.size();
            if (size >= lclBulkSize) {
                tmpVlinks = new Object[size][lclNumOfAttributesInUpdate];
                for (int count = 0; count < size; count++) {
                    tmpVlinks[count] = (Object[]) addedVlinks.get(count);
                }

                // The same bulk goes once per SCE address, and each call reaches every CM session.
                for (int j = 0; j < sceIPlength; j++) {
                    result = sendDataToCM(lclUpdatelinkIni, rpcSessions,
                            cmNames, tmpVlinks, sceIP[j], isLogAll, size);
                    // One failing address marks the whole message as failed, but the remaining
                    // addresses are still sent.
                    if (result < 0) { // Failed to update on specific CM
                        isUpdateSuccess = false;
                    } else {
                        numOfActualAddedVlinks[j] += result;
                    }
                }
                // Cleared whether or not the send succeeded, so failed rows are not retried.
                addedVlinks.clear();
            }
        } // for(i=0; i<vlinks.length; i++)

        // send the remaining added vlinks to the CM.
        if (addedVlinks.size() > 0) {
            // Each row is replaced by a six-element row from addedVlinks, so the final partial
            // bulk has the same layout as full bulks.
            Object[][] addlinks = new Object[addedVlinks.size()][3];
            for (int i = 0; i < addedVlinks.size(); i++) {
                addlinks[i] = (Object[]) addedVlinks.get(i);
            }
            for (int j = 0; j < sceIP.length; j++) {
                result = sendDataToCM(lclUpdatelinkIni, rpcSessions, cmNames,
                        addlinks, sceIP[j], isLogAll, addedVlinks.size());
                if (result < 0) { // Failed to update on specific CM
                    isUpdateSuccess = false;
                } else {
                    numOfActualAddedVlinks[j] += result;
                }
            }
        }

        // The actual count reported is the one for the first address only.
        if (vlinks.length > 2) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("VLM Send messages to the CM: Num of updates="
                    + numOfPlannedAddedVlinks);
            strBuf.append(", num Of actual=" + numOfActualAddedVlinks[0]);
            if (isLogAll) {
                strBuf.append(", Num of dropped VLink=" + numOfDroppedVlinks);
            }
            LOGCAT.info(strBuf.toString());
        }

        // Any failure sets 1. A full sync or an in-process status sets 2. Otherwise a status of 0
        // becomes 2, and other statuses are left as they are.
        if (device != null) {
            if (!isUpdateSuccess) {
                device.setCmSynchStatus((short) 1);
            } else if (message.isFullSync || device.isCmSyncStatusInProcess()) {
                device
                        .setCmSynchStatus((short) 2);
            } else if (device.getCmSyncStatus() == 0) {
                device
                        .setCmSynchStatus((isUpdateSuccess ? (short) 2
                                : (short) 1));
            }
        }
    }

    /**
     * Builds a row as index, direction, vlink name, channel index, channel name, device name, and
     * returns true only when a row was added.
     */
    private boolean handleChannelAddition(boolean isDebugEnabled,
            DeviceChannel channel, VLinkData.DeviceVLinks vlink, String deviceName,
            ArrayList addedVlinks) {
        if (channel != null && channel.isAdded()) {
            // The debug flag is passed as isLogAll, so per-channel details are logged only at
            // debug level.
            handleLogMessage(isDebugEnabled, vlink, channel);
            addedVlinks
                    .add(new Object[] { new Integer(vlink.getVlinkIndex()),
                            new Integer(vlink.getDirection()), vlink.getName(),
                            new Integer(channel.getChannelIndex()),
                            channel.getName(), deviceName });
            return true;
        }
        return false;
    }

    /**
     * Matches the two parameters sent to the adaptor: the SCE address and the row table.
     */
    private static final String[] SIGNATURE_CR_TABLE = { java.lang.String.class
            .getName(), Object[][].class.getName() };

    /**
     * Returns -1 if any session is null, if any CM reports a negative count, or on the first
     * exception, which skips the remaining CMs. Otherwise it returns the count from the first
     * successful CM; for example, CM replies of 40 then 38 give 40.
     */
    private int sendDataToCM(String operation, SessionObject[] rpcSessions,
            String[] cmNames, Object[][] vlinks, String sceIP, boolean logAll,
            int size) {
        Integer result = null;
        int numOfChangedElements = -1;
        boolean isDebugEnabled = LOGCAT.isDebugEnabled();
        Object[] params = null;
        StringBuffer strBuf = null;
        boolean operationSuccess = true;
        // rpcSessions and cmNames are index-aligned, as built by getElementSessions.
        for (int i = 0; i < rpcSessions.length; i++) {
            if (rpcSessions[i] == null) {
                operationSuccess = false;
                continue;
            }

            params = new Object[] { sceIP, vlinks };
            try {
                if (isDebugEnabled) {
                    strBuf = new StringBuffer();
                    strBuf.append("Send ");
                    strBuf.append(size);
                    strBuf.append(" ");
                    strBuf.append(operation);
                    strBuf.append(" messages to CM ");
                    strBuf.append(cmNames[i]);
                    LOGCAT.info(strBuf.toString());
                }

                // Calls the adaptor operation named by the caller, which is UPDATE_VLINK_INI,
                // through the CM's RPC session.
                result = (Integer) rpcSessions[i]
                        .invoke(ObjectNameJdbcAdaptor, operation, params,
                                SIGNATURE_CR_TABLE);
                int tmpResult = result.intValue();

                if (result == null || tmpResult < 0) {
                    operationSuccess = false;
                    LOGCAT.error(operation + ": Failed to send message to host "
                            + rpcSessions[i].getHost() + ", send " + tmpResult
                            + " elements");
                } else if (numOfChangedElements < 0) {
                    numOfChangedElements = tmpResult;
                }

                if (isDebugEnabled) {
                    strBuf = new StringBuffer();
                    strBuf.append("Send ");
                    strBuf.append(vlinks.length);
                    strBuf.append(' ' + operation);
                    strBuf.append(" messages to CM '");
                    strBuf.append(cmNames[i]);
                    strBuf.append("'. Num of rec in CM=");
                    strBuf.append(tmpResult);
                    LOGCAT.info(strBuf.toString());
                }
            } catch (Exception e) {
                // Writes a user-visible log entry with the CM name, address and error text, in
                // addition to the application log.
                String message = UserLogMessages.get(VLinkMngrMBean
                        .getUserLogName()
                        + ".FailedToUpdateCM", new String[] { cmNames[i],
                        sceIP, e.getMessage() });
                UserLog.error(VLinkMngrMBean.getCategory(), message, false);
                LOGCAT.error(message, e);
                return -1;
            }
        }
        if (!operationSuccess) {
            return -1;
        }
        return numOfChangedElements;
    }

    private void handleLogMessage(boolean isLogAll, VLinkData.DeviceVLinks vlink,
            DeviceChannel channel) {
        if (!isLogAll)
            return;

        // Vlinks marked for deletion are not logged even though their rows may still be sent.
        if (vlink.isMarkToBeDeleted())
            return; // no need to log

        StringBuffer logBuf = new StringBuffer();
        logBuf.append("vlink ");
        logBuf.append(vlink.getName());
        logBuf.append(", index ");
        logBuf.append(vlink.getVlinkIndex());
        logBuf.append(", ");
        logBuf.append(vlink.getStatusDescription());
        logBuf.append(", channel name ");
        logBuf.append(channel.getName());
        logBuf.append(", channel index ");
        logBuf.append(channel.getChannelIndex());

        LOGCAT.info(logBuf);
    }

    /**
     * Shows the running flag and each CM's connection flag for diagnostics.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
        strBuf.append("running=" + running + lineSeparator);
        strBuf.append("cmNetworkElemList="
                + cmNetworkElemList.toString()
                + lineSeparator);
        return strBuf.toString();
    }

    /***************************************************************************
     * Thread Functions
     **************************************************************************/
    public void run() {
        VLinkCMMessage message = null;
        Logger tmpLogCat = LOGCAT;
        ObjectFIFO tmpMsgQueue = msgQueue;
        String errorComment = "failed to retreive VLinkCMMessage from msgQueue";
        // Processes one queued message at a time, so messages are applied in queue order.
        while (running) {
            try {
                message = null;
                // Blocks until a message arrives; clearInstance and requestStop interrupt this
                // wait.
                message = (VLinkCMMessage) tmpMsgQueue.remove();
            } catch (InterruptedException e) {
                // An interrupt while still running is logged, and the loop continues with message
                // left null.
                if (!running) {
                    tmpLogCat.info("Closing VlinkCmInterface thread");
                    break;
                }

                tmpLogCat.error(errorComment);
            }
            if (message != null) {
                internalUpdateVLinksChanges(message);
            }
        }
    }

    /***************************************************************************
     * Protected/Private Members
     **************************************************************************/
    static class VLinkCMMessage {
        private VLinkData vlinkChangedData;
        private String sceName;
        private String[] sceIP = null;
        private boolean isLogAll;
        private boolean isFullSync;
        private String deviceName;

        VLinkCMMessage(VLinkData _vlinkChangedData, String _sceName,
                String _sceIP, String _deviceName, boolean _isLogAll,
                boolean _isFullSync) {
            vlinkChangedData = _vlinkChangedData;
            sceName = _sceName;
            if (_sceIP != null) {
                // "a,b" yields two addresses; a null string leaves sceIP null, which
                // internalUpdateVLinksChanges rejects.
                sceIP = _sceIP.split(",");
            }
            isLogAll = _isLogAll;
            isFullSync = _isFullSync;
            deviceName = _deviceName;
        }

        public String toString() {
            return super.toString();
        }
    }

    private Thread cmProcessThread = null;

    /**
     * Created when the class loads; the private constructor prevents other instances.
     */
    private static VLinkCMInterface cmIfInstance = new VLinkCMInterface();

    private static final String UPDATE_VLINK_INI = "updateVlinkIni";

    private MBeanServer mbeanServer = null;

    private static final Logger LOGCAT = Logger
            .getLogger(VLinkCMInterface.class);

    /**
     * Width of each row built by handleChannelAddition.
     */
    private static final int NUM_OF_ATTRIBUTE_IN_UPDATE = 6;

    /**
     * ObjectName of the CM JDBC adaptor
     */
    private ObjectName ObjectNameJdbcAdaptor = null;

    /**
     * running for shutdown purpose
     */
    private boolean running = false;

    /**
     * Filled by updateVLinksChanges and drained by run(); clearInstance empties it.
     */
    ObjectFIFO msgQueue = null;

    /**
     * Capacity of the message queue.
     */
    private final static int MSG_QUEUE_SIZE = 300;

    /**
     * Maps CM name to Boolean connection flag; FALSE means known but not connected.
     */
    private HashMap cmNetworkElemList = new HashMap();

    private VLinkCMInterface() {
        msgQueue = new ObjectFIFO(MSG_QUEUE_SIZE, true);
    }
}
