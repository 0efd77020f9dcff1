/*
 * Tracks which device owns each relay IP address and runs device and SCE synchronization work in
 * order for each SCE. Two maps hold the IP state: giaddrByIp maps an IP to a GiaddrInfo (owner
 * name, required-by-LEG flag, main flag, dirty bit), and giaddrByDevice maps a device name to its
 * set of IP strings. The synchronized blocks that update them lock the giaddrByIp monitor. Public
 * operation methods only wrap the request in a Runnable event and queue it on the ThreadSequencer
 * registered for the SCE name; they do nothing while the manager is not running. The events later
 * call the internal handlers, which merge device query results into the IP tables, resolve IP
 * collisions between devices, and push VLink changes to LEG, SCE and CM through MBean invocations
 * and singleton interfaces. init must run before getInstance returns a manager, and
 * applyConfiguration(true, ...) must run before any operation is queued.
 */
package com.lanravo.vlink;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.threads.ThreadSequencer;
import com.lorsaza.management.common.userlog.FlowControlMessages;
import com.lorsaza.management.common.userlog.FlowControlMessagesBase;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.device.DeviceConfig;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceFactory;
import com.lanravo.vlink.device.DeviceMappingInterface;
import com.lanravo.vlink.device.DeviceNotRespondingException;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.device.DeviceQueryObserver;
import com.lanravo.vlink.device.DeviceRepositoryData;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Manager Devices Repository and handles Device synchronization
 */
final public class VLinkDataSynchMngr  {
	
    /**
     * Creates the singleton VLinkDataSynchMngr
     */
    public static void init(MBeanServer _mbeanServer)
    {
        // Replaces any manager already stored, so objects that kept the earlier instance no longer
        // see the one returned by getInstance.
        dataSynchMngr = new VLinkDataSynchMngr(_mbeanServer);
    }

    /**
     * Returns null until init has run.
     */
    public static VLinkDataSynchMngr getInstance() {
        return dataSynchMngr;
    }

    /**
     * The MBean server is stored for every later invoke call (LEG, SMM, VLINK_MNGR), and the
     * FlowControlMessages object becomes the warning channel used when a host-name lookup throws
     * DeviceNotRespondingException.
     */
    private VLinkDataSynchMngr(MBeanServer _mbeanServer) {
        mbeanServer = _mbeanServer;
        hostNameByIpFailureMessage = new FlowControlMessages(logcat, "VLM");
    }

    /**
     * Only turns the running flag on; passing false leaves the current state unchanged, and only
     * stop turns it off.
     */
    public void applyConfiguration(boolean isVlmStarted, boolean logAll) {
        
        if(isVlmStarted)
            isRunning = true;
        
        this.isLogAll = logAll;
    }
    
    /**
     * Until this runs, deviceConfigTemplate is null and createDynamicDevice passes that null to
     * setDeviceConfig.
     */
    public void postAllApply() {
        this.deviceConfigTemplate = VLinkConfiguration.getInstanace().getDynamicDeviceTemplate();
    }

    public void stop() {
        // Holding the sequencer map lock while clearing isRunning means getThreadSequencer, which
        // checks the flag under the same lock, returns null for every SCE once stop has begun.
        // Both IP tables are emptied as well, but the host-name cache in deviceHostNameByIp is
        // kept.
        synchronized(threadSequncerMap) {
            isRunning = false;
            
            Iterator iter = threadSequncerMap.values().iterator();
            while(iter.hasNext()) {
                ((ThreadSequencer)iter.next()).stopThreadSequencer();
            }
            
            threadSequncerMap.clear();
            giaddrByIp.clear();
            giaddrByDevice.clear();
        }
    }
    
    /**
     * This method should be called
     * For every synchronization operation that the device should perform
     */
    public void synchronizeDeviceOperation(DeviceQueryObserver newDeviceObserver,
        String sceName)
    {
        // The running flag is read without a lock; getThreadSequencer checks it again under the
        // map lock.
        if(!isRunning)
            return;
        
        // Null when the manager is stopped or no sequencer was registered for this SCE through
        // addSequncerForSCE.
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        
        if(sequencer == null) {
            logcat.info(newDeviceObserver.getDeviceName() + " completed query operation, but " + sceName + 
                " no longer exists in system");
            return;
        }
            
        // The event runs later on the SCE's sequencer, in the order it was queued relative to
        // other events for the same SCE.
        sequencer.addRunnable(
            new EventDeviceSynchronization(newDeviceObserver)
        );
        
        // The pending-sync counter is raised only when the device is currently in DeviceContainer;
        // EventDeviceSynchronization lowers it in its finally block when it finds the device.
        DeviceData device = DeviceContainer.getInstance().getDevice(newDeviceObserver.getDeviceName());
        if(device != null)
            device.increaseNumOfSyncOperationInQueue();
    }
    
    /**
     * This method should be called whenever a device needs to be removed from system 
     */
    public void removeDeviceOperation(DeviceData device, String sceName, String deviceIpAddress, 
        boolean isSceExists, DeviceRemovalNotification removalIf, boolean force)
    {
        // force lets a removal go through after stop; the private overload below always passes
        // true.
        if(!isRunning && !force)
            return;
        
        logcat.info("Stoping SNMP BG process on Device removal for " + deviceIpAddress);
        // SNMP background browsing is stopped immediately, before the event is queued;
        // EventDeviceRemoval stops it again when it runs.
        SNMPQueryBrowserContainer.getInstance().removeDevice(deviceIpAddress);
        
        // Without a registered sequencer, a new ThreadSequencer(false) is used that is never
        // stored in threadSequncerMap, so stop never reaches it.
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null)
            sequencer = new ThreadSequencer(false);
            
        // device must be non-null because its SCE IP is read here, at queue time, not when the
        // event runs.
        sequencer.addRunnable(
            new EventDeviceRemoval(device,sceName, isSceExists, removalIf,
            		device.getSceIP(), deviceIpAddress )
        );                
    }
    
    /**
     * Removes a device by name with isSceExists true, no completion callback and force true; an
     * unknown name is ignored.
     */
    private void removeDeviceOperation(String deviceName) {
    	DeviceData device =DeviceContainer.getInstance().getDevice(
    			deviceName);
    	
    	if(device == null)
    		return;
    	
    	this.removeDeviceOperation(device, 
    			device.getSceName(), device.getDeviceIp(), 
    			true, null, true);
    }    
 
    /**
     * Move existing device to another SCE
     */
    public void moveDeviceToOtherSce(DeviceData deviceData, String sceName, 
        String otherSceName, boolean isSceExist )
    {
        // Unlike removal, a move is never queued while the manager is stopped.
        if(!isRunning)
            return;
        
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null)
            sequencer = new ThreadSequencer(false);
            
        // The event clears the device from the old SCE, switches its SCE name and adds it back.
        sequencer.addRunnable(
            new EventDeviceMoveToOtherSce(deviceData,sceName, otherSceName, isSceExist)
        );    
    }
    
    /**
     * Brings the VLM and SCE back into synchronization
     * @param sceName
     */
    public boolean synchronizeSceOperation(String sceName) {
        // Returns true only when the event was queued; the actual synchronization result is not
        // reported to the caller.
        if(!isRunning)
            return false;

        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null) {
            logcat.info(sceName + ": sce no longer exists in system");
            return false;
        }
            
        // Flags are (SCE, CM, LEG), so this sync updates SCE and CM but not LEG.
        sequencer.addRunnable(
            new EventVLMSynch(sceName, new VLinkModulesToUpdate(true, true, false))
        );  
        
        return true;
    }
    
    /**
     * Remove all vlink configuration related to the given SCE name
     * from VLM, SCE and CM
     * @param sceName
     * @return true if the clear operation was queued
     */
    public boolean clearSceOperation(String sceName) {
        // Returns false when stopped or when the SCE has no sequencer, so the caller can tell
        // whether the clear was queued.
        if(!isRunning)
            return false;

        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null) {
            logcat.info(sceName + ": sce no longer exists in system");
            return false;
        }
            
        // EventSceClear.run builds its own all-true module set and does not read the one passed
        // here.
        sequencer.addRunnable(
            new EventSceClear(sceName, new VLinkModulesToUpdate(true, true, true))
        );  
        
        return true;
    }    
    
    /**
     * This method will bring LEG and VLM back into synchronization
     * @param sceName name of SCE that is used to synchronize the LEG
     * @param initOperCallback Callback interface used to return operation
     * result
     */
    
    public boolean synchronizeLegOperation(String sceName, 
            VLinkInitOperation initOperCallback)
    {
        // The callback is only called by EventLegSynch after every device of the SCE has been
        // synchronized without an exception.
        if(!isRunning)
            return false;
        
        logcat.info("VLM synchronizeLegOperation with info related to SCE " + sceName);
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null) {
            logcat.info(sceName + ": sce no longer exists in system, CM synchronization on that SCE is stopped");
            return false;
        }
           
        sequencer.addRunnable(
              new EventLegSynch(sceName, initOperCallback)
          ); 
        
        return true;
    }  
    
    /**
     * This method will bring the CM and VLM back into synchronization
     * @param sceName name of SCE that is used to synchronize the CM
     */
    public boolean synchronizeCMOperation(String sceName)
    {
        if(!isRunning)
            return false;

        logcat.info("VLM synchronizeCMOperation with info related to SCE " + sceName);
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null) {
            logcat.info(sceName + ": sce no longer exists in system, CM synchronization on that SCE is stopped");
            return false;
        }
        
        // Only the CM flag is set, so EventVLMSynch pushes data to CM but skips LEG and SCE.
        sequencer.addRunnable(
            new EventVLMSynch(sceName, new VLinkModulesToUpdate(false, true, false))
        );  
        
        return true;
    }
    
    /**
     * This method will bring the VLM into synchronication with SCE, CM, LEG
     * @param sceName name of SCE that is used to synchronize with VLM
     */
    public boolean synchronizeVLMOperation(String sceName)
    {
        if(!isRunning)
            return false;
        
        ThreadSequencer sequencer = getThreadSequencer(sceName);
        if(sequencer == null) {
            logcat.info(sceName + ": sce no longer exists in system");
            return false;
        }
        
        // All three modules are updated, including LEG.
        sequencer.addRunnable(
            new EventVLMSynch(sceName, new VLinkModulesToUpdate(true, true, true))
        );  
        return true;
    }    
    
    /**
     * Retrieve the thread sequencer related to a given SCE
     * @param sceName name of SCE to get
     * @return ThreadSequencer
     */
    private ThreadSequencer getThreadSequencer(String sceName) {
        // Returns null when the manager is stopped, even if the map still held the sequencer; stop
        // clears the map afterwards anyway.
        ThreadSequencer sequncer = null;
        synchronized(threadSequncerMap) {
            if(isRunning && threadSequncerMap.containsKey(sceName))
                sequncer = (ThreadSequencer)threadSequncerMap.get(sceName);
        }
        return sequncer;
    }    
    
    /**
     * Until this runs for an SCE, every queuing method except removal and move returns without
     * queuing for that SCE.
     */
    public void addSequncerForSCE(String sceName) {
        ThreadSequencer sequncer = new ThreadSequencer(false);
        threadSequncerMap.put(sceName, sequncer);
    }

    /**
     * Later requests for the SCE find no sequencer; the removed sequencer itself is not stopped
     * here.
     */
    public void removeSequncerForSCE(String sceName) {
        threadSequncerMap.remove(sceName);
    }    
    
    /**
     * Add known giaddr list to the existing table
     * @param deviceName associated with the giaddr list
     * @param giaddList
     */
    public void learnGiaddrData(String deviceName, String[] giaddList) {
        
        // A null list is ignored; an empty array loops zero times.
        if(giaddList == null)
            return;
        
        GiaddrInfo giaddInfoNew = null;
        GiaddrInfo giaddExist = null;
        Object giaddrAsObj = null;
        HashMap lclGiaddrByIp = this.giaddrByIp;  
        Logger lclLogCat = logcat;
        
        synchronized(this.giaddrByIp) {
            for(int i=0; i< giaddList.length; i++) {
                // Statically learned IPs are always stored as required by LEG and as main, with
                // the dirty bit off, and replace any entry already stored for the IP.
                giaddInfoNew = new GiaddrInfo(giaddList[i], deviceName, GiaddrInfo.REQUIRED_BY_LEG, true);
                // The previous entry, if any, is used only to decide which message is logged
                // below.
                giaddrAsObj = lclGiaddrByIp.put(giaddList[i], giaddInfoNew);
                
                this.addIpToGiaddrByDeviceHash(giaddInfoNew.getDeviceName(), giaddList[i]);
                
                // GiaddrInfo.equals compares only owner name and IP, so re-learning the same IP
                // for the same device is silent, while an IP previously owned by another device
                // raises a user-log warning naming the new owner, the old owner and the IP.
                if(giaddrAsObj != null && 
                    !giaddInfoNew.equals(giaddrAsObj)) 
                {
                    giaddExist = (GiaddrInfo)giaddrAsObj;
                    String message =
                        UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                            ".GiaddrValueDuplication", new String[] {
                            deviceName,
                            giaddExist.getDeviceName(), giaddList[i]});
                    UserLog.warn(VLinkMngrMBean.getCategory(),
                            message);
                }
                else if(giaddrAsObj == null) {
                    // Only IPs that were not in the table before are logged at info level.
                    lclLogCat.info(giaddList[i] + "; new giaddr was statically added to device " + deviceName);
                }
            }            
        }
    }
    
    /**
     * Set ip to already exist device mappings
     * the current mapping to device should be replaced with the new device mapping
     * 
     */
    public void setIpToDevice(String ipValue, String deviceName) {
        // Moves one IP to another owner. If the IP is unknown, or its current owner has no IP set,
        // an error is logged and nothing is changed. The main flag of the entry is left as it was.
        String exitingDevice = null;
        
        synchronized(giaddrByIp) {
            Object obj = giaddrByIp.get(ipValue);
            if(obj == null) {
                logcat.error("setIpToDevice: Failed to find IP " + ipValue);
                return;
            }

            GiaddrInfo info = (GiaddrInfo)obj;
            exitingDevice = info.deviceName;

            obj = giaddrByDevice.get(exitingDevice);
            if(obj == null) {
                logcat.error("setIpToDevice: Failed to find Device for " + exitingDevice);
                return;
            }
            HashSet ipList = (HashSet)obj;
            
            // The entry is renamed before the IP is moved between the two device sets, all under
            // the giaddrByIp lock.
            info.deviceName = deviceName;
            ipList.remove(ipValue);
            
            obj = giaddrByDevice.get(deviceName);
            
            HashSet ipSet = null;
            if(obj != null)
                ipSet = (HashSet)obj;
            else {
                ipSet = new HashSet();
                giaddrByDevice.put(deviceName, ipSet);
            }
            
            ipSet.add(ipValue);
        }
        
        // Logging happens after the lock is released, and only when logAll or debug is on.
        if(this.isLogAll || this.logcat.isDebugEnabled()) {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append("setIpToDevice: moving ip ");
            strBuff.append(ipValue);
            strBuff.append(" from device ");
            strBuff.append(exitingDevice);
            strBuff.append(" to device ");
            strBuff.append(deviceName);
            logcat.info(strBuff.toString());
        }
            
    }
    
    /**
     * Change the mappings associated with the given device name 
     * 
     */
    public String changeIpToDeviceMapping(String currentDeviceName, String newDeviceName) {
        StringBuffer res = new StringBuffer();
        
        HashSet ipList = (HashSet)giaddrByDevice.get(currentDeviceName);
        if(ipList == null)
            return null;

        GiaddrInfo giaddInfo = null;
        Iterator iter = ipList.iterator();
        String ipValue = null;
        Logger lclLogger = logcat;
        HashMap lclGiaddrByIp = giaddrByIp;
        
        while(iter.hasNext()) {
            ipValue = (String)iter.next();
            
            giaddInfo = (GiaddrInfo)lclGiaddrByIp.get(ipValue);
            
            // An IP present in a device set but missing from giaddrByIp is logged and skipped; it
            // still moves with the set below.
            if(giaddInfo == null) {
                lclLogger.error("Internal Error - failed to get giaddInfo for IP " + ipValue);
                continue;
            }
            
            // The one-argument setDeviceName changes only the owner and keeps the main flag.
            giaddInfo.setDeviceName(newDeviceName);
            if(giaddInfo.isRequiredByLeg())
                res.append(giaddInfo.getIp() + ';');
        }
        
        // The IPs are stored under the new name, merged into any set it already has, before the
        // old key goes away. The IPs therefore never disappear from giaddrByDevice.
        HashSet existingIpSet = (HashSet)giaddrByDevice.get(newDeviceName);
        if(existingIpSet != null && existingIpSet != ipList)
            existingIpSet.addAll(ipList);
        else
            giaddrByDevice.put(newDeviceName, ipList);
        giaddrByDevice.remove(currentDeviceName);
        
        return res.toString();
    }
    
    /**
     * Learning about additional giaddr value from CFG file
     * from giaddr_external property
     * @param section
     * @param deviceName
     */
    public void learnGiaddFromConfigFile(CompleteConfFile.Section section, String deviceName) {
        CompleteConfFile.Property giaddProp = section.getProperty("giaddr_external");

        if(giaddProp == null)
            // No such property exists
            return;

        String giaddValue = giaddProp.getValue();
        if(giaddValue == null || giaddValue.length() == 0)
            return;
            
        StringTokenizer giaddrTokenizer = new StringTokenizer(giaddValue, ",");
        // countTokens is taken before any token is read, so the array length equals the number of
        // tokens the loop will store.
        String[] giaddList = new String[giaddrTokenizer.countTokens()];

        int index = 0;
        while( giaddrTokenizer.hasMoreTokens() ) {
            giaddList[index] = giaddrTokenizer.nextToken();
            index++;
        }

        this.learnGiaddrData(deviceName, giaddList);
    }
    
    
    /**
     * Diagnostic dump of the IP table, taken under the lock so the map is not iterated while
     * another thread changes it.
     */
    public String getGiaddByIpInfo() {
        String result = null;
        
        synchronized(this.giaddrByIp) {
            result = this.giaddrByIp.toString();
        }
        
        return result;
    }
    
    /**
     * Reads without taking the lock; findGiaddList calls it while already holding giaddrByIp.
     */
    public GiaddrInfo getGiaddByIp(String ipAddress) {
        
        Object obj = this.giaddrByIp.get(ipAddress);
        if(obj == null)
            return null;
        
        return (GiaddrInfo)obj;
    }    

    /**
     * Returns the LEG-required IPs of a device as strings; null for a null name or a device with
     * no IP set, and an empty list when none of its IPs is required.
     */
    public ArrayList getGiaddrByName(String deviceName) {
        if(deviceName == null) {
            logcat.warn("getGiaddrByName; deviceName is null");
            return null;
        }
        
        HashSet ipsRelatedToDevice = (HashSet)this.giaddrByDevice.get(deviceName);
        if(ipsRelatedToDevice == null) {
            logcat.info("getGiaddrByName; no ips are related to device " + deviceName);
            return null;
        }

        // The set is copied to an array before the loop, so the loop does not walk the live set.
        Object[] ipList = ipsRelatedToDevice.toArray();
        ArrayList giaddrList = new ArrayList();
        GiaddrInfo tmpGiaddrInfo = null;
        HashMap lclGiaddrByIp = this.giaddrByIp;  
                
        for(int i=0; i< ipList.length; i++) {
            tmpGiaddrInfo = (GiaddrInfo)lclGiaddrByIp.get(ipList[i]);
            if(tmpGiaddrInfo != null && tmpGiaddrInfo.isRequiredByLeg())
                giaddrList.add(tmpGiaddrInfo.getIp());
        }

        return giaddrList;
    }

    /**
     * Builds the device's LEG-required IPs as Long values parsed from dotted form; IPs missing
     * from giaddrByIp are skipped. Returns null when the device has no IP set.
     */
    private DeviceGiaddInfo createDeviceGiaddrInfo(String deviceName)
    {
        HashSet ipValuesRelatedToDevice = this.getIPsRelatedToDevice(deviceName);
        if(ipValuesRelatedToDevice == null)
            return null;
        
        HashSet setOfDeviceGiaddr = new HashSet();
        
        synchronized(this.giaddrByIp) {
            Iterator iter = ipValuesRelatedToDevice.iterator();
            Object giaddrInfoAsObj = null;
            GiaddrInfo giaddrInfo = null;
            HashMap lclGiaddrByIp = this.giaddrByIp;  
    
            while(iter.hasNext()){
                giaddrInfoAsObj = lclGiaddrByIp.get(iter.next());
                if(giaddrInfoAsObj == null) {
                    //TODO: Question: should i erase this from the HashSet
                    continue; 
                }
                giaddrInfo = (GiaddrInfo)giaddrInfoAsObj;
                if(giaddrInfo.isRequiredByLeg())
                    setOfDeviceGiaddr.add(new Long(IPUtilities.parseDottedIpToLong(giaddrInfo.getIp())));
            }
        }

        return new DeviceGiaddInfo(deviceName, setOfDeviceGiaddr);
    }
    
    /**
     * The returned set is a shallow clone, so callers can iterate it while other code changes the
     * device's real set.
     */
    private HashSet getIPsRelatedToDevice(String deviceName) {
        Object obj = this.giaddrByDevice.get(deviceName);
        if(obj == null)
            return null;
        
        return (HashSet)((HashSet)obj).clone();
    }
    
    /**
     * Diagnostic dump of device-to-IP sets, taken under the giaddrByIp lock that also guards
     * giaddrByDevice in the synchronized blocks.
     */
    public String getGiaddByDeviceInfo() {
        String result = null;
        
        synchronized(this.giaddrByIp) {
            result = this.giaddrByDevice.toString();
        }
        
        return result;
    }    
   
    /**
     * One line per SCE that has a sequencer, with its name and queue size; an empty string when
     * the manager is stopped, since getThreadSequencer then returns null.
     */
    public String getSequencerData(){
        SceObject[] sceList = SceContainer.getInstance().getAllSces();
        ThreadSequencer sequencer = null;
        StringBuffer result = new StringBuffer();
        String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
        
        for(int i=0; i< sceList.length; i++) {
            sequencer = getThreadSequencer(sceList[i].getSceName());
            if(sequencer != null)
            {
                result.append("Sequencer name=");
                result.append(sequencer.getName());
                result.append(", Sequencer Size=");
                result.append(sequencer.getSize());
                result.append(lineSeparator);
            }
        }
        
        return result.toString();
    }
    
    public boolean isSCEExistsForVLM(String sceIP) {
    	return SceContainer.getInstance().isSCEExistsForVLM(sceIP);
    }
    
    public String toString() {
        return super.toString();
    }    
    
    /**
     * Applies a finished device query. It records the query result, then stops on a stop request
     * or a failed query, merges the observed IPs into the tables, updates the device repository,
     * and pushes any VLink changes to LEG, SCE and CM. A ReducedNumberOfVlinksInSceException
     * queues a full clear of the SCE.
     */
    private void internalHandleDeviceSynch(DeviceQueryObserver deviceObs, DeviceData device) {
        String deviceName = deviceObs.getDeviceName();
        if(device == null) {
            logcat.info("device " + deviceName + " is not available in system, abort synchronizarion process");
            return;
        }
        
        // Set the completion time 
        short  lastQueryStatusIndex = deviceObs.getLastQueryStatusIdx();
        
        // The completion time and status are stored before the stop and failure checks, so the
        // device reflects every finished query, including failed ones.
        device.setQueryOperationInfo(deviceObs.getSynchCompletionTime(), 
            lastQueryStatusIndex, deviceObs.getLastQueryFailureDesc());

        if(deviceObs.isToStop()) {
            logcat.info("Stopping data synch of device due to stop request: " + deviceName);
            return;
        }
        
        // Status index 6 queues a forced removal of the device on the SCE sequencer; it runs after
        // the current event.
        if(lastQueryStatusIndex == 6) {
            this.removeDeviceOperation(deviceName);
            return;
        }
        
        // Any status other than 1 and 6 is treated as a failed query and reported to LEG through
        // the device mapping interface.
        if(lastQueryStatusIndex != 1) {
            logcat.info("Stopping data synch of device due to failure in query of device: " + deviceName);
            updateQueryFailed(device, this.isLogAll);
            return;
        }

        try {
            String[] ipObsArray = deviceObs.getIpArray();
            
            // Filled by findGiaddList and used only if the repository update below returns null.
            HashMap rollBackOperations = new HashMap();

            String obsGiaddrValue = findGiaddList(device, ipObsArray, deviceObs, rollBackOperations);

            // findGiaddList returns null when the device no longer owns its main IP or the query
            // collides with a static device; the device is then marked with query state 3 and the
            // sync ends.
            if(obsGiaddrValue == null) {
                device.setQueryState((short)3,
                    "IP Collision with static device");
                logcat.debug(device.getName() + "quite sync operation since device no longer exists in VLM");
                return;
            }

            // synchronize device
            // Step 1 == synchronize with Device repositary
            VLinkData newRepositoryVLinkData = new VLinkData();
            
            // Read before the repository update below, so it holds the previous main IP.
            String preDeviceIpAddress = device.getDeviceIp();
            
            // Also fills newRepositoryVLinkData; a null result sends the code to the rollback
            // branch below.
            VLinkData vlinkChangedData =
                device.UpdateDeviceInRepositoryAndReturnUpdated(deviceObs, obsGiaddrValue, newRepositoryVLinkData);
            
            // Subscriber import needs both the device flag and the global configuration flag. A
            // failure is only logged and does not stop the sync.
            if(device.isImportSubsIntoDB()) {
                if (VLinkConfiguration.getInstanace().isImportSubsIntoDB()) {
                    try {
                        mbeanServer.invoke(MBeanNames.IPDR_LEG,
                                "importSubsOnDevice",
                                new Object[] { device.getName(), null },
                                new String[] { String.class.getName(),
                                        String.class.getName() });
                    } catch (Exception e) {
                        logcat
                                .error(
                                        "Failed to import subscriber from the newly added  CMTS  " + device.getName() + ", " + e);
                    }
                }
            }            
            
            if(vlinkChangedData != null) {
                // Set the host name reported by the query if the device has none yet
            	if(device.getSysName() == null) {
            		String deviceSysName = deviceObs.getDeviceHostName();
            		if(deviceSysName != null) 
            			DeviceContainer.getInstance().setDeviceHostName(deviceName, deviceSysName);
            	}
            	
            	// preDeviceIpAddress was read before the repository update, while device.getDeviceIp()
            	// below gives the updated main IP.
                // Update ip to device table
                this.removeGiaddListAndUpdateMainIpAddress(deviceName, ipObsArray, preDeviceIpAddress, device.getDeviceIp());
                
                // Step 2 == synchronize with SCE, CM
                VLinkModulesToUpdate modulesToUpdate = new VLinkModulesToUpdate(true, true, true);

                // Statuses that are done are moved to the next state before the update
                if(device.isSceSyncStatusDone())
                    device.setSceSynchStatus((short)4);
                
                if(device.isCmSyncStatusDone())
                    device.setCmSynchStatus((short)4);
                
                // isFullSync is false here, so LEG, SCE and CM receive only the changed VLinks,
                // and modulesToUpdate collects the SCE result status.
                updateVlinkChanges(device, vlinkChangedData, 
                        newRepositoryVLinkData, device.getSceName(), device.getSceIP(), device.getDeviceIp(), modulesToUpdate, false);

                // Passing false means a result of 2 only takes effect when the device is already
                // in process or its status is 0.
                setSceSyncStatus(device, modulesToUpdate.getSceSynchStatus(), false);
            }
            else {
                // Revert to last status
                logcat.warn("Failed to update device " + deviceName + " vlink data in repository, call rollBackGiaddList");
                this.rollBackGiaddList(rollBackOperations);
            }
        } catch (ReducedNumberOfVlinksInSceException e) {
            // Queues a clear of the whole SCE on the same sequencer, so it runs after this event
            // finishes, and marks the device's SCE sync status as 1.
            String sceName = device.getSceName();
            String message = UserLogMessages.get(VLinkMngrMBean
                    .getUserLogName()
                    + ".ClearSceVlinkInfo", new String[] {sceName, e.getMessage()});
            UserLog.error(VLinkMngrMBean.getCategory(), message);
            this.clearSceOperation(device.getSceName());
            device.setSceSynchStatus((short)1);
        }
        
    }
    
    public boolean setDeviceHostName(String deviceName, String hostName) {
    	return DeviceContainer.getInstance().setDeviceHostName(deviceName, hostName);
    }
    
    /**
     * Merges the IPs reported by a device query into the tables under the giaddrByIp lock. It
     * returns the device's IP list as a ';'-terminated string, or null to abort the sync. IPs
     * owned by other devices are taken over according to whether they are main, giaddr or plain
     * addresses on the other device.
     */
    private String findGiaddList(DeviceData device, String[] giaddListFromObs, DeviceQueryObserver deviceObs, HashMap rollBackOperation) {
    	
        ArrayList mainIpListFromObserver = deviceObs.getMainIpCollection();
    	String deviceName = device.getName();
        
    	HashSet retGiaddList = new HashSet();
        Logger lclDebug = this.logcat;
        boolean isDebugEnable = this.logcat.isDebugEnabled();

        VLinkConfiguration vlinkCfg = VLinkConfiguration.getInstanace();
        boolean isIgnoreDuplicateIp = vlinkCfg.isIgnoreDuplicateIp();
        
        synchronized(giaddrByIp) {
        	
            // mainIp is the main IP before this query's repository update.
            String mainIp = device.getDeviceIp();
            GiaddrInfo giaddrObj = this.getGiaddByIp(device.getDeviceIp());
            // If the main IP is now owned by another device, the sync aborts unless duplicate IPs
            // are ignored. When they are ignored, the entry is removed from the other device's
            // set, given to this device and marked main. It is not added to this device's set
            // here; the loop below adds it if the query reported it.
            if(giaddrObj != null && !giaddrObj.deviceName.equals(device.getName())) {
            	if (!isIgnoreDuplicateIp) {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("Device ");
                strBuff.append(device.getName());
                strBuff.append(" does not own ip ");
                strBuff.append(device.getDeviceIp());
                strBuff.append(" any longer, the IP belongs to device ");
                strBuff.append(giaddrObj.deviceName);
                strBuff.append(". Device Synchronization operation is aborted");
                logcat.info(strBuff.toString());
                return null;
                }
            else{
                StringBuilder sb = new StringBuilder();
             sb.append("Main ip (");
                sb.append(device.getDeviceIp());
                sb.append(") of device ");
                sb.append(device.getName());
                sb.append(" overlapps with the ip table in device ");
                sb.append(giaddrObj.deviceName);
                sb.append(", removing the ip from device ");
                sb.append(giaddrObj.deviceName);
                this.removeIpFromGiaddrByDeviceHash(giaddrObj.deviceName, device.getDeviceIp());
                giaddrObj.deviceName = device.getName();
                giaddrObj.isMain = true;
                logcat.info(sb.toString());
            }
            }
            
            // In ignore-duplicate mode this call replaces the colliding entries of
            // giaddListFromObs with null, so the loop below skips them.
            if (isCollideWithMainIpOfStaticDevice(deviceName, giaddListFromObs)) {
                // Clear the device and abort the synchronization
                device.clearDevice();
                return null;
            }
            
            HashMap lclGiaddrByIp = this.giaddrByIp;  
            
            Object tmpObj = null;
            GiaddrInfo tmpGiaddrInfo = null;

            for (int i = 0; i < giaddListFromObs.length; i++) {
                if (giaddListFromObs[i] == null)
                    continue;

                // Collision is detected by searching for the ip in the cache.
                boolean isConfiguredAsGiaddr = mainIpListFromObserver.contains(giaddListFromObs[i]);
                tmpObj = lclGiaddrByIp.get(giaddListFromObs[i]);
                if(tmpObj == null) {
                    // A new entry is required by LEG only if the IP is in the observer's main IP
                    // collection, and is main only if it equals the device's current IP. Example:
                    // reported [A, B], main collection [A], device IP B gives A required but not
                    // main, and B main but not required.
                    tmpGiaddrInfo = new GiaddrInfo(giaddListFromObs[i],
                            deviceName, isConfiguredAsGiaddr, giaddListFromObs[i].equals(mainIp));
                    
                    tmpObj = lclGiaddrByIp.put(giaddListFromObs[i], tmpGiaddrInfo);
                    if(tmpObj != null) {
                        rollBackOperation.put(giaddListFromObs[i], tmpGiaddrInfo);
                    }
                    
                    this.addIpToGiaddrByDeviceHash(deviceName, giaddListFromObs[i]);
                       
                    if(isDebugEnable)
                        lclDebug.debug("Adding new IP address to giaddrByIP Collection: " + giaddListFromObs[i]);
                                        
                }
                else {
                    tmpGiaddrInfo = (GiaddrInfo) tmpObj;
                    // An existing entry can be marked required here, which also sets its dirty
                    // bit, but it is never unmarked.
                    if(isConfiguredAsGiaddr)
                        tmpGiaddrInfo.requiredByLeg();
                    
                    String tmpGiaddrName = tmpGiaddrInfo.getDeviceName();
                    String tmpGiaddIp = tmpGiaddrInfo.getIp();
                    
                    if(tmpGiaddrName != null && 
                            !tmpGiaddrName.equals(deviceName) ) {
                            
                        // The IP is the main address of another device. A static owner aborts the
                        // whole sync; entries already added in earlier loop passes stay in the
                        // tables. A dynamic owner hands all its IPs to this device, loses its main
                        // flag, and is removed through a forced removal queued behind this event.
                        if( this.isMainIpAddress(tmpGiaddIp) ) {
                            lclDebug.info("Main device IP collision with " +
                                    tmpGiaddrName + " was found when querying device " +
                                    deviceName);
                            
                        	if(DeviceContainer.getInstance().isStaticDevice(tmpGiaddrInfo.getDeviceName())) {
                                String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                                            ".ipCollisionWithMainStaticIp", new String[] {tmpGiaddIp,
                                            deviceName, tmpGiaddrName, tmpGiaddrName, deviceName});                                 
                                UserLog.warn(VLinkMngrMBean.getCategory(), message);                        		
                        		
                        		return null;
                        	}
                            
                            // handleCollisionWithMainIp adds every IP of the other device to
                            // retGiaddList, so they are all in the returned string.
                            this.handleCollisionWithMainIp(DeviceContainer.
                                    getInstance().getDevice(tmpGiaddrName), 
                                device, retGiaddList);
                            
                        	// first reset the main ip since it might overlap with 
                            // another device that uses the giadder mechanism
                            this.resetMainIpAddress(tmpGiaddIp);
                            this.removeDeviceOperation(tmpGiaddrName);
                            
                            String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                                        ".ipCollisionWithMainIp", new String[] {tmpGiaddIp,
                                        deviceName, tmpGiaddrName, tmpGiaddrName, deviceName}); 
                            
                            UserLog.warn(VLinkMngrMBean.getCategory(), message);
                            
                        }
                        else if(this.isGiaddr(tmpGiaddIp)){
                            lclDebug.info("Giaddr collision with " +
                                tmpGiaddrName + " was found when querying device " +
                                deviceName);

                            handleIpCollisionWithGiaddr(DeviceContainer.
                                getInstance().getDevice(tmpGiaddrName), 
                                device, tmpGiaddIp);
                            
                            String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                                        ".ipCollisionWithGiaddrIp", new String[] {tmpGiaddIp,
                                        deviceName, tmpGiaddrName, tmpGiaddIp, deviceName}); 
                            
                            UserLog.warn(VLinkMngrMBean.getCategory(), message);
                            
                        }
                        else {
                            
                            // for now if this happen, just override the owner
                            if(isDebugEnable) {
                                lclDebug.debug("Giaddr collision with " +
                                    tmpGiaddrName + " was found when querying device " +
                                    deviceName);
                            }

                            // A plain IP of another device is reassigned to this device with its
                            // main flag cleared.
                            handleIpCollisionWithRegullarIpAddress(deviceName, giaddListFromObs[i]);
                        }
                    }
                    else {
                        // The IP has no owner or already belongs to this device. Its main flag is
                        // set from the observer's main IP collection, not from the device IP, and
                        // main IPs join the result.
                        tmpGiaddrInfo.setDeviceName(deviceName, mainIpListFromObserver.contains(giaddListFromObs[i]));
                        
                        if(tmpGiaddrInfo.isMain())
                            retGiaddList.add(tmpGiaddIp);
                        
                        // add if the giadder is a newly added
                        this.addIpToGiaddrByDeviceHash(deviceName, giaddListFromObs[i]);
                    }
                }
                
                // A HashSet gathers the result, so an IP added by several branches appears once.
                if(tmpGiaddrInfo.isRequiredByLeg())
                    retGiaddList.add(giaddListFromObs[i]);                
            }


        }
        
        // Each IP is followed by ';', for example {A, B} gives "A;B;". An empty set gives "",
        // which the caller accepts because only null aborts the sync.
        StringBuffer strBuff = new StringBuffer();
        Iterator iter = retGiaddList.iterator();
        String giaddrToken = ";";
        
        while(iter.hasNext())
            strBuff.append(iter.next().toString() + ';');
            
        String retResult = strBuff.toString();
        if(lclDebug.isDebugEnabled())
            lclDebug.debug(deviceName + " giaddr list: " + retResult);
            
        return retResult;
    }
    
    /**
     * Looks for reported IPs whose table entry belongs to a different device of static type.
     * Normally the first such IP is logged to the user log and true is returned. With duplicate
     * IPs ignored, each such entry is set to null in the caller's array and counted, and false is
     * returned. Example: [A, B, C] with B owned by static device S becomes [A, null, C] and logs a
     * count of 1.
     */
    private boolean  isCollideWithMainIpOfStaticDevice(String deviceName, String[] giaddListFromObs) {
        
        VLinkConfiguration vlinkCfg = VLinkConfiguration.getInstanace();
        boolean isIgnoreDuplicateIp = vlinkCfg.isIgnoreDuplicateIp();
        StringBuilder sb=new StringBuilder("Ip's overlapped : ");
        int noofIpOverlapped=0;
        
        for(int i=0; i<giaddListFromObs.length; i++) {                  
            // The owner comes from the table; an IP that is not in the table, or whose owner is
            // not in DeviceContainer, is skipped.
            DeviceData otherDevice = this.getDeviceRelatedToIP(giaddListFromObs[i]);
            
            if(otherDevice == null)
                continue;
            
            String otherDeviceName = otherDevice.getName();
            
            if(otherDeviceName.equals(deviceName))
            {
                continue;
            }
            
            if(otherDevice.isStaticType()) {
            	// Error message in User Log and return with Sync error
            	if(!isIgnoreDuplicateIp){
                String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                    ".ipCollisionWithMainStaticIp", new String[] {giaddListFromObs[i],
                    deviceName, otherDeviceName});                                 
                UserLog.error(VLinkMngrMBean.getCategory(), message);
                return true;
            }
            else{
                noofIpOverlapped++;
                sb.append(giaddListFromObs[i]+", ");
                giaddListFromObs[i] = null;
            }
            }
            }
        if(noofIpOverlapped > 0) {
            logcat.error(" Total no of IP's overlapped : "+ noofIpOverlapped+ " in device " +  deviceName);
            logcat.error(sb.toString());
        }
        return false;
    }

    private void rollBackGiaddList(HashMap rollBackOperations){
        synchronized(this.giaddrByIp){
            Iterator iter = rollBackOperations.keySet().iterator();
            Object key = null;
            Object value = null;
            Object exisingObject = null;
            
            while(iter.hasNext()){
                key = iter.next();    
                value = giaddrByIp.get(key);
                exisingObject = giaddrByIp.put(key, value);
                logcat.info(" rolloing back " + value + " with " + exisingObject);
            }
        }
    }
    
    /**
     * Every IP in the device's set is removed from giaddrByIp whatever owner its entry now names,
     * then the set itself is dropped.
     */
    private void removeDeviceIPsFromGiaddrTable(String DeviceName) {
        synchronized(giaddrByIp) {
           HashSet giaddrSet = (HashSet)giaddrByDevice.get(DeviceName);
           
           if(giaddrSet == null)
            return;
            
           Iterator iter = giaddrSet.iterator();
           String ipAddress = null;
           
           while(iter.hasNext()) {
                ipAddress = iter.next().toString();   
                giaddrByIp.remove(ipAddress);
           }
           
           giaddrByDevice.remove(DeviceName);
        }
    }

    /**
     * First moves the main flag when the device's main IP changed, then removes every IP in the
     * device's set that the latest query did not report, and finally tells LEG about the removed
     * IPs. prevIpAddress must be non-null because equals is called on it. Example: set {A, B, C}
     * and reported [A, C] remove B from both maps and send B to clearGiaddrList.
     */
    private void removeGiaddListAndUpdateMainIpAddress(String deviceName, 
        String[] giaddList, String prevIpAddress, String currentIpAddress) 
    {
        Object tmpObject = null;
        String giaddrValue = null;
        boolean lclDebug = this.logcat.isDebugEnabled();
        
        ArrayList removedIPs = new ArrayList();
        
        synchronized(giaddrByIp) {
            
            if(!prevIpAddress.equals(currentIpAddress)) {
                if(this.isLogAll)
                    logcat.info("update main ip address related to device " + deviceName + " old ip=" + prevIpAddress +
                            ", new ip=" + currentIpAddress);
                
                GiaddrInfo oldIpInfo = (GiaddrInfo)this.giaddrByIp.get(prevIpAddress);
                GiaddrInfo newIpInfo = (GiaddrInfo)this.giaddrByIp.get(currentIpAddress);
                
                // The old entry loses its main flag only if it still belongs to this device;
                // otherwise only a warning is logged.
                if(oldIpInfo == null || !oldIpInfo.deviceName.equals(deviceName)) {
                    logcat.warn("Update Main IP Address: GiaddrInfo " + oldIpInfo + " related to previous ip " + prevIpAddress + "; not related to device " + deviceName);
                }
                else
                    // current ip is no logner main
                    oldIpInfo.isMain = false;
                    
                if(newIpInfo == null || !newIpInfo.deviceName.equals(deviceName)) {
                    logcat.error("Update Main IP Address: GiaddrInfo " + newIpInfo + " which is related to new device ip address " +
                            currentIpAddress + "; not related to device " + deviceName);
                }
                else
                    newIpInfo.isMain = true;
            }
            
            HashMap lclGiaddrByIp = this.giaddrByIp;  
                
            Object obj = giaddrByDevice.get(deviceName);
            if(obj == null) {
                logcat.info("there are no ips related to device " + deviceName);
                return;
            }
            
            HashSet ipSet = (HashSet)obj;            
            // Works on a clone, so the device's real set can be changed by
            // removeIpFromGiaddrByDeviceHash during the loop.
            HashSet ipsToRemove = (HashSet)ipSet.clone();
            
            // Remove the current giadder list from the ipsToRemove so it will not be affected
            for(int i=0; i<giaddList.length; i++) {
                // Null entries, left by ignore-duplicate collision handling, are skipped and do
                // not protect any IP.
                if(giaddList[i] != null)
                    ipsToRemove.remove(giaddList[i]);
            }
            
            Iterator iter = ipsToRemove.iterator();
            
            
            while(iter.hasNext()) {
                giaddrValue = iter.next().toString();
                tmpObject = lclGiaddrByIp.remove(giaddrValue);
                
                
                if(tmpObject != null) {
                    // The set is updated using the entry's recorded owner, which may be a
                    // different device from deviceName.
                    this.removeIpFromGiaddrByDeviceHash(((GiaddrInfo)tmpObject).getDeviceName(), giaddrValue);
                    removedIPs.add(giaddrValue);
    
                    if(lclDebug)
                        logcat.debug("Removing giaddr from giaddrByIp table " + tmpObject);
                }
            }
        }
        
        // The LEG call is made after the giaddrByIp lock is released.
        if(removedIPs.size() > 0)
            removeGiaddListFromLeg((String[])removedIPs.toArray(new String[removedIPs.size()]));
    }
    
    /**
     * Sends clearGiaddrList with the IP array to every registered LEG through the VLINK_MNGR
     * callLegOperation MBean operation; any exception is logged and not passed on.
     */
    private void removeGiaddListFromLeg(String[] removedIPs) {
        if(removedIPs.length > 0) {
            try {
                if(logcat.isDebugEnabled())
                    logcat.debug("remonig the following IP list from the LEG " + 
                        ArrayUtilities.stringArrayToString(removedIPs, ","));

                if(logcat.isDebugEnabled())
                    logcat.debug("Calling clearGiaddrList on all registered LEGs.");
                
                this.mbeanServer.invoke(
                    MBeanNames.VLINK_MNGR,
                    "callLegOperation",
                    new Object[] {
                        "clearGiaddrList",
                        new Object[] {removedIPs},
                        new String[] {"java.lang.String[]"}},
                    new String[] {
                        String.class.getName(),
                        "java.lang.Object[]",
                        "java.lang.String[]" });
            } catch (Exception e) {
                logcat.error("Failed to update LEG on removed IP adresses", e);
            }
        }
    }

    /**
     * Returns null when the IP is unknown or its recorded owner is not in DeviceContainer.
     */
    public DeviceData getDeviceRelatedToIP(String ipAddress){

        Object obj = this.giaddrByIp.get(ipAddress);
        if(obj == null)
            return null;
        
        return DeviceContainer.getInstance().getDevice(((GiaddrInfo)obj).deviceName);        
    }

    /**
     * Returns an empty array, never null, when the device has no IP set.
     */
    private String[] getIpListRelatedToDevice(String deviceName){
        ArrayList arrayList = new ArrayList();
        
        Object obj = this.giaddrByDevice.get(deviceName);
        if(obj == null)
            return new String[0]; 
        
        arrayList.addAll((HashSet)obj);
        return (String[])arrayList.toArray(new String[arrayList.size()]);
    }
        
    /**
     * Unknown IPs count as not required by LEG; the read takes no lock.
     */
    public boolean isGiaddr(String ipAddress) {
        Object obj = this.giaddrByIp.get(ipAddress);
        if(obj == null)
            return false;
            
        return ((GiaddrInfo)obj).isRequiredByLeg;
    }
    
    /**
     * Unknown IPs count as not main; the read takes no lock.
     */
    public boolean isMainIpAddress(String ipAddress) {
        Object obj = this.giaddrByIp.get(ipAddress);
        if(obj == null)
            return false;
            
        return ((GiaddrInfo)obj).isMain;
    }   
    
    /**
     * Unknown IPs are ignored; only the main flag changes, and owner and set membership stay as
     * they are.
     */
    public void resetMainIpAddress(String ipAddress) {
        Object obj = this.giaddrByIp.get(ipAddress);
        if(obj == null)
            return;
            
        ((GiaddrInfo)obj).isMain = false;
    }    
    
    /**
     * Handles a relay IP that lacks a VLink association. It snapshots the owner's LEG-required IPs
     * and then starts a query on the owner. Returns null when the IP is unknown or the query
     * cannot start, and counts each query it starts.
     */
    protected DeviceGiaddInfo missingVlinkAssicoation(String relayAgentIp) {

        Object obj = this.giaddrByIp.get(relayAgentIp);
        if(obj == null) {
            logcat.info("Failed to get GiaddrInfo for relay agent: " + relayAgentIp);
            return null;
        }
        
        // Get the device related to the relay agent
        String deviceName = ((GiaddrInfo)obj).deviceName;
    
        DeviceGiaddInfo deviceGiaddrInfo = this.createDeviceGiaddrInfo(deviceName);
        
        if(DeviceQueryMngr.getInstance().startQuery(deviceName, false) == false){
            logcat.warn("Failed to start query on device since it is not exist, device: " + deviceName);
            return null;
        }
        else
            numberOfQueriesDueToMissingAssociation.increaseCount();
        
        return deviceGiaddrInfo;
    }

    /**
     * Checks a device's main IP against the table before the device is added. Returns true when
     * there is no conflict or it was resolved, and false when the IP is the main IP of a static
     * device or a takeover fails. Device names to remove are added to dynamicDeviceToRemove.
     */
    protected boolean checkAndHandleDeviceCollision(DeviceData device, ArrayList dynamicDeviceToRemove){
        
        String ipValue = device.getDeviceIp();
        DeviceData exisintgDevice = this.getDeviceRelatedToIP(device.getDeviceIp());
        
        // Collision not found, safe to return
        if(exisintgDevice == null)
            return true;
            
        boolean isMainIPAddress = this.isMainIpAddress(ipValue);
        String existingDeviceName = exisintgDevice.getName();

        // A static owner blocks the new device; a dynamic owner is replaced under the giaddrByIp
        // lock.
        if(isMainIPAddress) {
            if(exisintgDevice.isStaticType()) {
               StringBuffer strBuff = new StringBuffer();
                
                strBuff.append("IP ");
                strBuff.append(ipValue);
                strBuff.append(" related to device ");
                strBuff.append(device.getName());
                strBuff.append(" collides with main IP address of static device ");
                strBuff.append(existingDeviceName);
               
                logcat.error(strBuff.toString()); 
                return false;
            }
            
            boolean res;
            synchronized (giaddrByIp) {
                res = handleStaticCollisionWithDynamicDevice(exisintgDevice,
                    device, dynamicDeviceToRemove);
            }
            
            return res;
        }
        
        // A giaddr IP is taken over together with every other IP of its current owner.
        boolean isGiaddrIPAddress = this.isGiaddr(ipValue);
        if(isGiaddrIPAddress) {
            return handleIpCollisionWithGiaddr(exisintgDevice, device, ipValue);
        }
        
        // The IP address is not giadder and not main address so safe to override its
        // owner
        this.changeIpToDeviceMapping(existingDeviceName, device.getName());

        return true;
    }
    
    
    /**
     * Handles collision of the main ip address of a new static device with a dynamic device
     */
    private boolean handleStaticCollisionWithDynamicDevice(DeviceData exisintgDevice, DeviceData newDevice,
        ArrayList dynamicDeviceToRemove) 
    {
        // On the same SCE, the dynamic device's IPs move to the static device, which takes over
        // its data; the dynamic device is then removed from DeviceContainer and listed for
        // removal. On different SCEs the dynamic device is only listed. Returns false only when
        // the takeover fails.
        String existingDeviceName = exisintgDevice.getName();
        boolean deviceAreOnTheSameSCE = true;

        if(!exisintgDevice.getSceName().equals(newDevice.getSceName())) 
            deviceAreOnTheSameSCE = false;        
        
        if(deviceAreOnTheSameSCE) {
            VLinkData changedVlinks = new VLinkData();
            
            String newDeviceName = newDevice.getName();
            
            // Set gr_addr_to the newDevice
            String dynamicGiaddrValue =
                changeIpToDeviceMapping(existingDeviceName, newDeviceName);
                
            // dynamicGiaddrValue is the ';'-terminated list of LEG-required IPs returned by
            // changeIpToDeviceMapping, or null if the dynamic device had no IP set.
            if(!newDevice.createStaticInsteadOfDynamicDevice(exisintgDevice, 
                dynamicGiaddrValue, changedVlinks))
            {
                logcat.info("Rolling back IpToDeviceMapping");
                // Reverts the mapping by moving the IPs now under newDeviceName back to the
                // existing device.
                this.changeIpToDeviceMapping(newDeviceName, existingDeviceName);
                return false;
            }

            // Send event to user
            String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                    ".ChangeDynamicDeviceToStatic", new String[] {newDeviceName, 
                    existingDeviceName});

            UserLog.info(VLinkMngrMBean.getCategory(), message);

            // Update interface if somethhing was changed
            if(changedVlinks.isVlinkChanged()) {
                // CM is updated only when the takeover changed VLinks.
                VLinkCMInterface.getInstance().updateVLinksChanges(changedVlinks, 
                    newDevice.getSceName(), newDevice.getSceIP(), newDeviceName, this.isLogAll, false);
            }
            
            // remove dynamic device here since it will not be valid after the
            // replacement
            DeviceContainer.getInstance().removeDevice(existingDeviceName);
            dynamicDeviceToRemove.add(existingDeviceName);
        }
        else {
            // Devices on different SCEs: only mark the dynamic device for removal
            dynamicDeviceToRemove.add(existingDeviceName);
        }
            
        return true;
    }
    
    
    /**
     * Moves all IPs of the existing device whose main IP collides
     * with the queried device to the queried device.
     */
    private boolean handleCollisionWithMainIp(DeviceData existingDevice, 
        DeviceData newDevice, HashSet giaddList)
    {
        // Routes each IP of the existing device by its flags: main and giaddr IPs go through
        // handleIpCollisionWithGiaddr, and plain IPs through
        // handleIpCollisionWithRegullarIpAddress. Every IP is added to giaddList, whatever happens
        // to it. ipList is an array copy made before the loop, so IPs moving between sets during
        // the loop do not disturb iteration.
        String existingDeviceName = existingDevice.getName();
        
        String[] ipList = this.getIpListRelatedToDevice(existingDeviceName);
        if(ipList == null) {
            logcat.warn(existingDeviceName + ": Device does not have IPs");
            return false;
        }         
        for(int i=0; i< ipList.length; i++) {

            // Overlap the owner of the ip
            if(this.isMainIpAddress(ipList[i])) {
                this.handleIpCollisionWithGiaddr(
                    existingDevice, newDevice, ipList[i]);
            }
            else if(this.isGiaddr(ipList[i])) {
                this.handleIpCollisionWithGiaddr(
                    existingDevice, newDevice, ipList[i]);
            }
            else {
                this.handleIpCollisionWithRegullarIpAddress(
                    existingDevice.getName(), ipList[i]);
            }
            
            // add the ip to giadder list set
            giaddList.add(ipList[i]);
        }
        
        return true;
    }
    
    /**
     * Asks newDevice to take ipValue from the existing device. On success, every IP of the
     * existing device moves to newDevice, CM gets any VLink changes, and the existing device's
     * subscribers lose the VLinks tied to ipValue. On failure, only an error is logged and false
     * is returned.
     */
    private boolean handleIpCollisionWithGiaddr(DeviceData existingDevice, DeviceData newDevice, String ipValue) {
        
        String existingDeviceName = existingDevice.getName();
        
        VLinkData changedVlinks = new VLinkData();
        boolean takeGiaddr = newDevice.takeGiaddrValueFromDevice(ipValue, 
            existingDeviceName, changedVlinks, true);
        
        if(takeGiaddr){
            this.changeIpToDeviceMapping(existingDeviceName, newDevice.getName());
            
            if(changedVlinks.isVlinkChanged()){
                VLinkCMInterface.getInstance().updateVLinksChanges(changedVlinks, 
                    newDevice.getSceName(), newDevice.getSceIP(), newDevice.getName(), this.isLogAll, false);
            }
            
            // Remove the vlink that associated with this giaddr value 
            // from existing subscribers
            existingDevice.removeVlinksFromSubsAssignedToGiaddr(ipValue);
            
            return true;
        }
        
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("Failed to move giaddr value ");
        strBuff.append(ipValue);
        strBuff.append(" from device ");
        strBuff.append(existingDeviceName);
        strBuff.append(" to device ");
        strBuff.append(newDevice.getName());

        logcat.error(strBuff.toString()); 
        
        return false;
    }          
        
    /**
     * The entry must exist in giaddrByIp, because it is dereferenced. It gets the new owner with
     * main cleared and is added to that owner's set.
     */
    private void handleIpCollisionWithRegullarIpAddress(String deviceName, String ipValue) {

        GiaddrInfo tmpGiaddrInfo = (GiaddrInfo)this.giaddrByIp.get(ipValue);
        tmpGiaddrInfo.setDeviceName(deviceName, false);                            
        
        // add if the giadder is a newly added
        this.addIpToGiaddrByDeviceHash(deviceName, ipValue);       
    }    
    
    
    /**
     * Maps a relay agent IP reported by an SCE to its device
     */
    protected boolean setMappingsForIp(String relayAgentIp, String sceIp)
    {
        // Maps a relay IP reported by an SCE. An unknown IP, or one with no owner, is resolved to
        // a host name before the lock is taken, so a slow device query does not hold giaddrByIp.
        // The entry is read again under the lock in case another thread added it meanwhile. A
        // missing device is created as a dynamic device when configuration allows it.
        GiaddrInfo giaddInfo = null;
        Object tmpObj = null;
        tmpObj = this.giaddrByIp.get(relayAgentIp);
        String deviceName = null;

        if((tmpObj == null || ((GiaddrInfo)tmpObj).deviceName == null)) {
            if(logcat.isDebugEnabled())
                logcat.debug("IP " + relayAgentIp + " coming from SCE " +  sceIp + 
                    " is unkown to VLM, trying to get the hostName related to this IP");

            // The host name is used as the device name; null means no name could be obtained, and
            // nothing is changed.
            deviceName = getDeviceHostNameByIp(relayAgentIp);
            if(deviceName == null) {
                logcat.info("Failed to find host name for unrecognized IP address " + relayAgentIp);
                return false;
            }
        }
        
        synchronized(giaddrByIp){

            // Read again under the lock, because the first read was unsynchronized and another
            // thread may have changed the entry since.
            tmpObj = this.giaddrByIp.get(relayAgentIp);
    
            if((tmpObj == null || ((GiaddrInfo)tmpObj).deviceName == null)) {
                    
                DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
                boolean deviceWasCreated = false;
                
                // An existing device with that name is only logged here; the entry added below
                // ties the IP to it.
                if(device != null) {
                    StringBuffer strBuff = new StringBuffer();
                    strBuff.append("moving ip ");
                    strBuff.append(relayAgentIp);
                    strBuff.append(" to be giaddr of related to device ");
                    strBuff.append(deviceName);

                    logcat.info(strBuff.toString());
                }
                else {
                    VLinkConfiguration vlinkConfig = VLinkConfiguration.getInstanace();
                    if(vlinkConfig.isDynamicDeviceCreationEnabled())  {
                        // createDynamicDevice runs while the giaddrByIp lock is held.
                        if(!createDynamicDevice(deviceName, relayAgentIp, sceIp))  {
                            StringBuffer strBuf = new StringBuffer();
                            strBuf.append("Failed to create dynamic device ");
                            strBuf.append(deviceName);
                            strBuf.append(", relayAgent=");
                            strBuf.append(relayAgentIp);
                            strBuf.append(", sceIp=");
                            strBuf.append(sceIp);
                            logcat.error(strBuf.toString());
                            
                            return false;
                        }

                        deviceWasCreated = true;                    
                    }
                }
                
                // update the default giaddInfo
                if(tmpObj == null) {
                    // The fifth argument is isMain, so the new entry is main only if the device
                    // was created here; the dirty bit starts on. Example: unknown IP X, host name
                    // cmts1 not in DeviceContainer, creation enabled gives a new device cmts1 with
                    // main IP X and entry (X, cmts1, required, dirty, main).
                    giaddInfo = new GiaddrInfo(relayAgentIp, deviceName, 
                        GiaddrInfo.REQUIRED_BY_LEG, true, deviceWasCreated);
                    
                    this.giaddrByIp.put(relayAgentIp, giaddInfo);
                    
                    // Update hash table
                    this.addIpToGiaddrByDeviceHash(giaddInfo.deviceName, relayAgentIp);
                    logcat.info("Adding new entry to the giadder table list " + giaddInfo);
                }
                
                // An entry that existed with a null owner is returned unchanged, with no owner
                // set.
                return true;
            }
            
        }
        
        // Reached with an entry that already has an owner; the code below runs outside the lock.
        giaddInfo = (GiaddrInfo)tmpObj;
        
        if(giaddInfo.deviceName != null) {
            if(giaddInfo.isRequiredByLeg()) {
                // An IP already required only raises the counter; a newly required one triggers a
                // query of its owner.
                numberOfIpRequestedByLeg.increaseCount();
                logcat.info("IP Address is already marked as required, going to start query " + giaddInfo);
            }
            else {
                logcat.info("IP Address is required by LEG, going to start query " + giaddInfo);
                DeviceQueryMngr.getInstance().startQuery(giaddInfo.deviceName, false);
            }
        }
        
        // Marks the entry required and sets its dirty bit, so the next removeUnRequiredIPs pass
        // keeps it.
        giaddInfo.requiredByLeg();

        return true;
    }

    /**
     * Maps an IP reported by an IPDR message to its device.
     * No dynamic device is created for an unknown device.
     */
    protected boolean setMappingsForIPDRIp(String relayAgentIp)
    {
        // Same as setMappingsForIp but never creates a device. If no device has the resolved name,
        // only a warning is logged, and the entry is still added with that name as owner and main
        // false.
        GiaddrInfo giaddInfo = null;
        Object tmpObj = null;
        tmpObj = this.giaddrByIp.get(relayAgentIp);
        String deviceName = null;

        if(tmpObj == null || ((GiaddrInfo)tmpObj).deviceName == null) {
            if(logcat.isDebugEnabled())
                logcat.debug("IPDR message coming from " + relayAgentIp + " is unkown to VLM, trying to get the hostName related to this IP");

            deviceName = getDeviceHostNameByIp(relayAgentIp);
            if(deviceName == null) {
                logcat.info("Failed to find host name for unrecognized IP address " + relayAgentIp);
                return false;
            }
        }
        
        synchronized(giaddrByIp){

            tmpObj = this.giaddrByIp.get(relayAgentIp);
    
            if((tmpObj == null || ((GiaddrInfo)tmpObj).deviceName == null)) {
                    
                DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
                boolean deviceWasCreated = false;
                
                if(device != null) {
                    StringBuffer strBuff = new StringBuffer();
                    strBuff.append("moving ip ");
                    strBuff.append(relayAgentIp);
                    strBuff.append(" to be giaddr of related to device ");
                    strBuff.append(deviceName);

                    logcat.info(strBuff.toString());
                }
                else {
                	logcat.warn("There is no device configured with ip " + relayAgentIp);
                }
                
                // update the default giaddInfo
                if(tmpObj == null) {
                    giaddInfo = new GiaddrInfo(relayAgentIp, deviceName, 
                        GiaddrInfo.REQUIRED_BY_LEG, true, deviceWasCreated);
                    
                    this.giaddrByIp.put(relayAgentIp, giaddInfo);
                    
                    // Update hash table
                    this.addIpToGiaddrByDeviceHash(giaddInfo.deviceName, relayAgentIp);
                    logcat.info("Adding new entry to the giadder table list " + giaddInfo);
                }
                
                return true;
            }
            
        }
        
        giaddInfo = (GiaddrInfo)tmpObj;
        
        if(giaddInfo.deviceName != null) {
            if(giaddInfo.isRequiredByLeg()) {
                numberOfIpRequestedByLeg.increaseCount();
                logcat.info("IP Address is already marked as required, going to start query " + giaddInfo);
            }
            else {
                logcat.info("IP Address is required by LEG, going to start query " + giaddInfo);
                DeviceQueryMngr.getInstance().startQuery(giaddInfo.deviceName, false);
            }
        }
        
        giaddInfo.requiredByLeg();

        return true;
    }

       
    /**
     * Resolves an IP to a device host name. A cached answer, null included, is reused while
     * younger than the configured delay: with a delay of 60000 ms and a cache time of 1000, a call
     * at 50000 reuses it and one at 62000 queries again. When dynamic learning is disabled, null
     * is returned without caching. Otherwise the query runs on a helper thread or inline, and the
     * result is cached with the start time.
     */
    private final String getDeviceHostNameByIp(String ipAddress) {

        String deviceHostName = null;
        DeviceHostName hostNameByIp = (DeviceHostName)this.deviceHostNameByIp.get(ipAddress);
        long currentTime = System.currentTimeMillis();
        VLinkConfiguration vlinkConfig = VLinkConfiguration.getInstanace();

        if(hostNameByIp != null) {
            if(currentTime - hostNameByIp.lastQueryTime < vlinkConfig.getDelayBetweenTwoHostNameQueries())
                return hostNameByIp.hostName;
        }
            
        // Ignore or query device for ipAddress
        if(!vlinkConfig.isDynamicGiaddrLearningEnabled()) {
            logcat.info("Ignore to query the device for unknown ip address " + ipAddress);
            return null;
        }

        boolean useAsyncGetHostName = vlinkConfig.isGetHostNameByAsyncQuery();
        DeviceConfig deviceCfg = vlinkConfig.getDynamicDeviceTemplate(); 
        DeviceFactory deviceFactory = deviceCfg.getDeviceFactory();

        // Create observer get hostname of the device 
        DeviceQueryObserver observer = deviceFactory.getDeviceQueryObserver(null);
        if(useAsyncGetHostName) {
            HostNameThread hostNameThread = new HostNameThread(observer,
                    vlinkConfig.getGeneralSection(),
                    deviceCfg.getDeviceSection(),
                    ipAddress);

            hostNameThread.start();
            
            synchronized (hostNameThread) {
                // Wait up to 5 times (timeout/5) ms for the query thread
                int i, numOfIteration = 5;
                // The wait time is split into 5 equal slices, for example 10000 ms gives 5 waits
                // of 2000 ms; the loop ends early once the thread reports it is done.
                long sleepTime = vlinkConfig.getWaitTimeOutForHostNameQuery() / numOfIteration;
                
                boolean isDone = false;
                for(i=0; i< numOfIteration; i++) {
                    try {
                        hostNameThread.wait(sleepTime);
                    } catch (InterruptedException e) {
        
                    }
                    if(hostNameThread.isDone()) {
                        break;
                    }
                }
                
                if(!isDone) {
                    hostNameThread.interrupt();
                }
            }
                
            // Whatever name the helper thread has stored by now is used; it is null if the query
            // did not finish or failed.
            deviceHostName = hostNameThread.getDeviceHostName();
        }
        else {
            try {
                deviceHostName = observer.
                    getDeviceNameByIp(vlinkConfig.getGeneralSection(), 
                        deviceCfg.getDeviceSection(), ipAddress);
            } catch (DeviceNotRespondingException e) {
                // Failures go through the flow-controlled message object instead of straight to
                // the log.
                this.hostNameByIpFailureMessage.warn(e.getMessage());
            }
        }
        
        // Cache the value
        deviceHostNameByIp.put(ipAddress, new DeviceHostName(deviceHostName, 
            currentTime, ipAddress));
        
        return deviceHostName;
    }   
   
    /**
     * Ages the LEG-required entries in one pass. Entries whose dirty bit is on are kept, and the
     * bit is cleared; the rest are removed from both tables, and every LEG is told to clear its
     * known giaddr values. Outside the lock, the subscribers of each affected device get the
     * removed giaddrs replaced by the device IP, and dynamic devices with no refreshed entry are
     * cleared. Example: an entry marked required in one round survives the next pass and is
     * removed in the one after unless it is marked again.
     */
    protected void removeUnRequiredIPs()
    {
    	Logger lclLogCat = this.logcat; 
        boolean isDebugEnabled = this.logcat.isDebugEnabled(); 
    	
        HashSet tmpHashSet = new HashSet();
        Iterator iter = null;
        HashMap giaddToRemove = new HashMap();
        HashSet deviceWithGiaddr = new HashSet();
        
        synchronized(this.giaddrByIp) {         
            iter = this.giaddrByIp.values().iterator();
            GiaddrInfo giaddInfo = null;
            Object tmp = null;
            ArrayList tmpArrayList = null;
            String deviceName = null;
    
            while(iter.hasNext()){
    
                giaddInfo = (GiaddrInfo)iter.next();
                // Entries not required by LEG are never aged out here.
                if( !giaddInfo.isRequiredByLeg() )
                    continue;
    
                if( giaddInfo.isDirtyBitOn() ) {
                    // The owner of a refreshed entry counts as active, which keeps it out of the
                    // dynamic-device clearing at the end.
                    deviceWithGiaddr.add(giaddInfo.getDeviceName());
                    giaddInfo.setDirtyBit(false);
                    continue;
                }
                
                deviceName = giaddInfo.getDeviceName();
                // Entries without an owner are grouped under a placeholder name; that group is
                // skipped later unless DeviceContainer has a device with that name.
                if(deviceName == null)
                    deviceName = "NOT_RELATED_TO_DEVICE";
                    
                tmp = giaddToRemove.get(deviceName);
                
                if(tmp == null) {
                    tmpArrayList = new ArrayList();
                    giaddToRemove.put(deviceName, tmpArrayList);
                }
                else
                    tmpArrayList = (ArrayList)tmp;
    
                tmpArrayList.add(new VLinkData.Giadder(giaddInfo.getIp()));
                tmpHashSet.add(giaddInfo.getIp());
            }
    
            iter = tmpHashSet.iterator();
            
            String tmpStr = null;
            Object tmpObject = null;

            while(iter.hasNext()) {
                tmpStr = iter.next().toString();
                tmpObject = this.giaddrByIp.remove(tmpStr);
                
                // An ownerless entry has no device set, so removeIpFromGiaddrByDeviceHash finds
                // nothing and returns.
                this.removeIpFromGiaddrByDeviceHash(((GiaddrInfo)tmpObject).getDeviceName(), tmpStr);
                
                lclLogCat.info("Removeing IP from the giaddrByIp table " + tmpStr);
            }
            
            try {
                // Called while still holding giaddrByIp; a failure is logged and the removals
                // above are kept.
                this.clearKnownGiaddrValues();
            }catch (Exception e) {
                lclLogCat.error("Failed to clearKnownGiaddrValues in LEG " + e, e);
            }
        }// End of syhcronization block
        
        iter = giaddToRemove.keySet().iterator();
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        String deviceName = null;
        DeviceData deviceData = null;
        ArrayList arrayList = null;
        VLinkData.Giadder[] giadd = null;
        StringBuffer strBuff = null;
        StringBuffer tmpStrBuff = new StringBuffer();
 
        while(iter.hasNext()) {
            deviceName = iter.next().toString();

            if(deviceName == null)
                continue;
            
            deviceData = deviceContainer.getDevice(deviceName);
            if(deviceData == null)
                continue;
                
            arrayList = (ArrayList)giaddToRemove.get(deviceName);
            giadd = new VLinkData.Giadder[arrayList.size()];
            
            int i=0, giaddLength = giadd.length;
            for(i=0; i< giaddLength; i++) {
                giadd[i] = (VLinkData.Giadder)arrayList.get(i);
                if (isDebugEnabled)
                    tmpStrBuff.append(giadd[i].getValue() + ',');
            }
            
            if (isDebugEnabled) {
                strBuff = new StringBuffer();
                
                strBuff.append("Device ");
                strBuff.append(deviceName);
                strBuff.append(" goig to replace subscriber giaddr ");
                strBuff.append(tmpStrBuff);
                strBuff.append(" with ");
                strBuff.append(deviceData.getDeviceIp());

                lclLogCat.debug(strBuff.toString());
            }
            
            // The removed giaddrs are replaced with the device's own IP as a long value.
            deviceData.updateSubsWithRemovedGiaddr(giadd, deviceData.getDeviceIpAsLong());
        }
       
        // Remove all dynamic devices that are not appear in the deviceWithGiaddr
        String[] dynamicDeviceNames = deviceContainer.getAllDynamicDeviceNames();
        DeviceData device = null;
        
        for (int i = 0; i < dynamicDeviceNames.length; i++) {
            // Removing the name from the set makes each active name match once; an inactive
            // dynamic device is looked up and dereferenced, so it must still be in
            // DeviceContainer.
            if(!deviceWithGiaddr.remove(dynamicDeviceNames[i])) {
                device = deviceContainer.getDevice(dynamicDeviceNames[i]);
                String message = UserLogMessages
                        .get(
                                VLinkMngrMBean.getUserLogName()
                                        + ".removeDynamicDeviceByAging",
                                new String[] { device.getName() });
                UserLog.info(VLinkMngrMBean.getCategory(), message);
                device.clearDevice();
            }
        }
    }
    
    /**
     * Removes host-name cache entries older than the current clean monitor period, for example
     * with a period of 300000 ms, an entry made at 0 is dropped at 300001. The loop walks an array
     * copy, so removing entries does not affect it.
     */
    protected void clearIpToHostNameCache()
    {
        Object hostNameByIpArray[] = deviceHostNameByIp.values().toArray();
        DeviceHostName hostNameByIp = null;
        long currentTime = System.currentTimeMillis();
        long monitorTime = 
            VLinkConfiguration.getInstanace().getCurrentGiaddrCleanMonitorPeriod();
            
        for(int i=0; i<hostNameByIpArray.length; i++) {
            hostNameByIp = (DeviceHostName)hostNameByIpArray[i];
            if((currentTime - hostNameByIp.lastQueryTime) > monitorTime)
                deviceHostNameByIp.remove(hostNameByIp.ipAddress);
        }            
    }
    
    /**
     * Exceptions from the MBean call are passed to the caller; removeUnRequiredIPs catches them
     * and logs them.
     */
    protected void clearKnownGiaddrValues() throws InstanceNotFoundException, MBeanException, ReflectionException {
        if(logcat.isDebugEnabled())
            logcat.debug("Calling clearKnownGiaddrValues on all registered LEGs.");
        
        this.mbeanServer.invoke(
            MBeanNames.VLINK_MNGR,
            "callLegOperation",
            new Object[] {
                "clearKnownGiaddrValues",
                new Object[] {},
                new String[] {}},
            new String[] {
                String.class.getName(),
                "java.lang.Object[]",
                "java.lang.String[]" });
    }
            
    /**
     * A null owner is ignored, so IPs without an owner exist only in giaddrByIp and not in any
     * device set.
     */
    private void addIpToGiaddrByDeviceHash(String deviceName, String giaddrVal) {

        HashSet ipSet = null;
        if(deviceName == null)
            return;        
        
        ipSet = (HashSet)giaddrByDevice.get(deviceName);
        if(ipSet == null) {
            ipSet = new HashSet();
            this.giaddrByDevice.put(deviceName, ipSet);
        }
        
        ipSet.add(giaddrVal);
    }

    /**
     * The key is removed once its set is empty, so this method never leaves an empty set behind.
     */
    private void removeIpFromGiaddrByDeviceHash(String deviceName, String giaddrVal) {

        HashSet ipSet = null;
        
        ipSet = (HashSet)giaddrByDevice.get(deviceName);
        if(ipSet == null)
            return;
        
        ipSet.remove(giaddrVal);
        if(ipSet.size() == 0)
            this.giaddrByDevice.remove(deviceName);
    }

    
    /**
     * Creates a dynamic device for an unknown relay IP. Its SCE name is looked up from the SCE IP,
     * and creation is refused when none is found. The device gets the cached template config and
     * the relay IP as its main IP, and is registered with DeviceContainer and its SCE. A user-log
     * message reports the creation.
     */
    private boolean createDynamicDevice(String deviceName, String relayAgentIp, String sceIp) {

         // Reports creation of dynamic device
        String sceName = SceObject.getSceNameByIP(sceIp,
                this.mbeanServer, this.logcat);
                
        if(sceName == null) {
            logcat.warn("sceName is null, failed to get SCE related to ip " + sceIp);
            return false;
        }
            
        String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() +
                    ".AddDynamicDevice", new String[] {deviceName, sceName});
        UserLog.info(VLinkMngrMBean.getCategory(), message);
        
        // create dynamic device
        DeviceData device = new DeviceData(deviceName,
                deviceName, (short)1, false);
                    
        // set default device config
        device.setDeviceConfig(this.deviceConfigTemplate);
        device.setDeviceIp(relayAgentIp);
        device.setSce(sceName, sceIp);
        device.addToMainIpCollection(relayAgentIp);
        
        DeviceContainer.getInstance().addDevice(deviceName, device);
        
        SceContainer.getInstance().addDeviceToSce(sceName, device);
        
        return true;
    }
    
    /**
     * Order matters here. The repository is cleared first to get the VLinks to withdraw. The
     * device then leaves DeviceContainer and the IP tables before updates are pushed, so the
     * login-queue step in updateVlinkChanges finds no device and is skipped. The device is
     * detached from its SCE last.
     */
    private void internalRemoveDeviceFromSystem(DeviceData device, 
        String sceName, String sceIP, String deviceIp, boolean sceExist) 
    {
        VLinkData vlinkChangedData = device.clearRepository();
        DeviceContainer.getInstance().removeDevice(device.getName());
        removeDeviceIPsFromGiaddrTable(device.getName());
        
        // SCE is updated only if it still exists, LEG always, and CM never.
        this.updateDeviceRemoved(device, vlinkChangedData,
            sceName, sceIP, deviceIp, new VLinkModulesToUpdate(sceExist, false, true));

        device.clearGiaddrPropertiesFromDB(deviceIp);
            
        SceContainer.getInstance().removeDeviceFromSce(sceName, device, sceExist);         
    }    
          
    /**
     * A full sync passes the whole repository as both the changed and the new data, with
     * isFullSync true.
     */
    private void internalHandleSynchSystem(DeviceData device, SceObject sceObj, VLinkModulesToUpdate modules) {
        VLinkData vlinkData = device.getAllRepositoryInfoToSynch(sceObj);

        updateVlinkChanges(device, vlinkData, vlinkData, sceObj.getSceName(),
            device.getSceIP(), device.getDeviceIp(), modules, true);        
    }

    /**
     * Withdraws from the SCE the VLinks that the SCE repository reports as no longer existing;
     * only the SCE is updated.
     */
    private void removeUnUsedVLinks( SceObject sceObj, String sceIP, boolean logAll, 
        VLinkModulesToUpdate modules)
    {
        VLinkData vlinkData = sceRepositoryData.getNonExistingVlinks(sceObj);

        updateRemovedVlinkData(vlinkData, sceObj.getSceName(),
            sceIP, logAll, modules);
    }

    /**
     * Pushes VLink changes in a fixed order: LEG, then affected subscribers, then the SCE
     * subscriber update. VLink names are rewritten next, then the SCE VLink table and CM are
     * updated. LEG sees the names before changeVlinkNames rewrites them, while SCE and CM see the
     * rewritten ones. The SCE result status is written into modules.
     */
    private void updateVlinkChanges(DeviceData device, VLinkData vlinkChangedData,
        VLinkData newRepositoryVLinkData, String sceName, String sceIP, 
        String deviceIp, VLinkModulesToUpdate modules, boolean isFullSync)
    {
        
        DeviceConfig deviceConfig = device.getDeviceConfig();
        boolean logAll = deviceConfig.isLogAll();
        String deviceName = device.getName();

        // Update interface, leg first
        if(modules.isToUpdateLeg()) {
            if(logAll)
                logcat.info("----Update LEG on VLink changes----");

            DeviceMappingInterface mappingIf = 
                deviceConfig.getDeviceMappingInterface(mbeanServer);

            mappingIf.updateMappingsVLinkChanged(device, deviceIp,
                vlinkChangedData, newRepositoryVLinkData, logAll, isFullSync);                
        }
        
        // Only subs that associated with vlinks that were removed 
        // will be updated
        DataRepository.SubscriberData[] subsData = 
            device.removeVlinksFromSubs(vlinkChangedData, newRepositoryVLinkData, deviceIp);

    	// When a new channel was added, querySubsOnDevice is invoked for the device; a failure is
    	// only logged.
    	if(vlinkChangedData.isNewChannelAdded()) {
    		String[] signature = {String[].class.getName()};
    		Object[] params = {new String[] {device.getName()}}; // Parameter for the trigger related to queryData
    		try {             					
				mbeanServer.invoke(MBeanNames.VLINK_MNGR, "querySubsOnDevice",
						params, signature);             				
			} catch (Exception e) {
				logcat.error("Failed to auto trigger of partial mapping subscriber on interfaces addded " 
						+ deviceIp + ", " + e);
			}
    	}

        if (subsData.length > 0) {

            // This code will make sure the device still exists is VLM prior
            // to adding the subs to the login queue
            if(DeviceContainer.getInstance().getDevice(deviceName) != null){
                String[] subsName = new String[subsData.length];
                
                for (int i = 0; i < subsData.length; i++)
                    subsName[i] = subsData[i].getName();
    
                String[] signature = { 
                    String[].class.getName(),
                    String.class.getName(),
                    boolean.class.getName() };
    
                Object[] params = { 
                    subsName, 
                    deviceIp, 
                    false };
    
                try {
                    mbeanServer.invoke(MBeanNames.VLINK_MNGR, 
                        "addToLoginQueue", params, signature);
                } catch (Exception e) {
                    logcat.error("Failed to add subs in login queue(interface/device removal) for device " +
                        deviceIp);
                }
            }  
                
            try {
                logcat.info(deviceName + " query synchronization needs to update " +
                    subsData.length + " subscribers VLIink in SCE: " + sceName);
    
                // The subscriber array is passed as the single argument of sendUpdateToSce, with
                // SCE_SYNCH_OPERATION_SIGNATURE as its type signature.
                mbeanServer.invoke(MBeanNames.SMM, "sendUpdateToSce",
                    new Object[] { subsData }, SCE_SYNCH_OPERATION_SIGNATURE);
            }
            catch (Exception e) {
                logcat.error(sceName + ": Failed to invoke synchronizeBox", e);
            }
        }                
        // Renames VLinks in vlinkChangedData in place, so later steps use the new names.
        changeVlinkNames(vlinkChangedData);
       
        if(modules.isToUpdateSce()) {
            if(logAll)
                logcat.info("----Update SCE on VLink changes----");

            SceObject sceObj = SceContainer.getInstance().getSceObject(sceName);        
            if (sceObj != null) {
                try {
                    // modules starts at 2. A result of 1 sets 1; in a full sync, any other result
                    // sets 2; outside a full sync, a result of 2 also sets 2 when the device is in
                    // process.
                    short updateResult = sceObj.updateSCEWithVlinks(vlinkChangedData, deviceConfig, logAll);
                    if ( updateResult == 2 && device.isSceSyncStatusInProcess())
                        modules.setSceSynchStatus((short)2);
                    
                    if (updateResult == 1)
                        modules.setSceSynchStatus((short)1);
                    else if(isFullSync)
                        modules.setSceSynchStatus((short)2);                    
                } 
                catch (Exception e) {
                    logcat.error("failed to synchronized " + deviceName, e);
                }
            }
            else {
                if(logAll)            
                    logcat.info("Failed to get SceObject for " + sceName);
            }
        }
        
        if(modules.isToUpdateCm()) {
            if(logAll)
                logcat.info("----Update CM on VLink changes----");
                
            // Add default upstream and downstream vlinks to CM
            String defaultVLinkNamePrefix = sceIP + "_Def_";
            
            // Create Default VLink
            String name = defaultVLinkNamePrefix + "Up_Vlink";
            VLinkData.DeviceVLinks uplink = new VLinkData.DeviceVLinks(name, 
            (short)0, 0);
            DeviceChannel tmp = new DeviceChannel(name, 0, 0);
            tmp.setChanelIndex(0, 0);
            uplink.addLegacyChannel(tmp);
            
            name = defaultVLinkNamePrefix + "Down_Vlink";
            VLinkData.DeviceVLinks downlink = new VLinkData.DeviceVLinks(name, 
            (short)1, 0);
            tmp = new DeviceChannel(name, 0, 0);
            tmp.setChanelIndex(0, 0);
            downlink.addLegacyChannel(tmp);
            
            vlinkChangedData.insertVlink(uplink, (short)1);
            vlinkChangedData.insertVlink(downlink, (short)1);

            VLinkCMInterface vlinkCmInterface = VLinkCMInterface.getInstance();
            if (vlinkCmInterface == null)
                return;
                
            vlinkCmInterface.updateVLinksChanges(vlinkChangedData, sceName, 
                sceIP, deviceName, logAll, isFullSync);     
        }
    }
    
    /**
     * Renames a VLink when its name has a ':' after "downstream" (or any ':' if "downstream" is
     * absent, since indexOf returns -1) and contains neither "Modular" nor "Integrated". Example:
     * "x/downstream:5" with index 7 becomes "x/downstream:WB-7".
     */
    private void changeVlinkNames(VLinkData vlinkData) {
        VLinkData.DeviceVLinks[] changedVlinks = vlinkData.getAllVlinks();
        
        for(int i=0; i<changedVlinks.length; i++) {
            if(changedVlinks[i].getName().indexOf(':') >
                changedVlinks[i].getName().indexOf("downstream") &&
                changedVlinks[i].getName().indexOf("Modular") < 0 &&
                changedVlinks[i].getName().indexOf("Integrated") < 0) {
                this.changeVlinkName(changedVlinks[i]);
            }
        }
    }
        
    /**
     * Keeps everything up to and including the first ':' and appends "WB-" and the VLink index.
     */
    private void changeVlinkName(VLinkData.DeviceVLinks _vlink) {

        String _vlinkName = _vlink.getName();
        _vlinkName = _vlinkName.substring(0, _vlinkName.indexOf(':')+1)
            + "WB-"
            + _vlink.getVlinkIndex();

        _vlink.setName(_vlinkName);
    }

    /**
     * Tells LEG, through the device's mapping interface, that the device query failed.
     */
    private void updateQueryFailed(DeviceData deviceData, boolean logAll) {
        if(logAll)
            logcat.info("----Update LEG on Query failure----");
            
        DeviceMappingInterface mappingIf = 
            deviceData.getDeviceConfig().getDeviceMappingInterface(mbeanServer);

        mappingIf.updateQueryOperationFailed(deviceData);
    }   
    
    /**
     * functions is called from the context of removeUnUsedVLinks procedure
     * it only updates the SCE
     */
    private void updateRemovedVlinkData(VLinkData vlinkChangedData,
        String sceName, String sceIP, boolean logAll, VLinkModulesToUpdate modules) 
    {
        
        // Only the SCE is updated, with a default DeviceConfig instead of any device's config;
        // failures are logged.
        if(modules.isToUpdateSce()) {
            SceObject sceObj = SceContainer.getInstance().getSceObject(sceName);        
            if(sceObj != null)
                try {
                    sceObj.updateSCEWithVlinks(vlinkChangedData, new DeviceConfig(), logAll);
                }
            catch (Exception e) {
                logcat.error("failed to synchronized " + sceName, e);
            }
        }
    }
    
    /**
     * Maps a result status to the device: 1 sets 1. 2 sets 2 in a full sync, when the device is in
     * process, or when its current status is 0, and otherwise leaves it unchanged. Any other value
     * sets 0. Example: result 2, not a full sync, not in process and current status 3 leaves the
     * status at 3.
     */
    private void setSceSyncStatus(DeviceData device, short sceSyncStatus, boolean isFullSync) {
        
        switch(sceSyncStatus)
        {
            case 1:
                device.setSceSynchStatus((short)1);
                break;
            case 2:
                if( isFullSync || device.isSceSyncStatusInProcess()) {
                    device.setSceSynchStatus((short)2);
                }
                else if(device.getSceSyncStatus() == 0)
                    device.setSceSynchStatus((short)2);
                break;
            default:
                device.setSceSynchStatus((short)0);
                break;
        }
    }
    
    private void updateDeviceRemoved(DeviceData device, VLinkData vlinkChangedData,
        String sceName, String sceIP, String deviceIp, VLinkModulesToUpdate modules) 
    {
        // An empty new-data object means every VLink in vlinkChangedData is withdrawn.
        updateVlinkChanges(device, vlinkChangedData, new VLinkData(), 
            sceName, sceIP, deviceIp, modules, false);
            
    }

    /**
     * Affects messages logged by this manager; updateVlinkChanges reads logAll from each device's
     * config instead.
     */
    public void setLogAll(boolean logAll) {
        this.isLogAll = logAll;
    }


    /* PRIVATE DATA MEMBERS */
    private boolean isRunning = false;

    /**
     * Used by every MBean invoke call; set only in the constructor.
     */
    MBeanServer mbeanServer = null;
    
    /**
     * SCE-level repository used for VLink limits, unused VLinks and SCE clearing.
     */
    private DeviceRepositoryData.SceRepositoryData sceRepositoryData = new 
        DeviceRepositoryData.SceRepositoryData();

    private static VLinkDataSynchMngr dataSynchMngr = null;
    private static Logger logcat = Logger.getLogger(VLinkDataSynchMngr.class);
        
    /**
     * Maps an SCE name to its ThreadSequencer; stop and getThreadSequencer use it as its own lock.
     */
    private HashMap threadSequncerMap = new HashMap();
    
    /**
     * Maps an IP to a DeviceHostName cache record; it has no lock of its own.
     */
    HashMap deviceHostNameByIp = new HashMap();
    /**
     * Maps an IP string to its GiaddrInfo; its monitor is the lock used by the synchronized blocks
     * that update both IP maps.
     */
    HashMap giaddrByIp = new HashMap();
    /**
     * Maps a device name to a HashSet of its IP strings, kept alongside giaddrByIp.
     */
    HashMap giaddrByDevice = new HashMap();
    DeviceConfig deviceConfigTemplate = null;
    
    /**
     * Counts IPs reported again while already required, and queries started for missing
     * associations.
     */
    StatsVar numberOfIpRequestedByLeg = new StatsVar("VLM_NumOfRequestedByLegInRaw");
    StatsVar numberOfQueriesDueToMissingAssociation = new StatsVar("VLM_QueryDueToMissingAssociation");

    boolean isLogAll = false;
    
    /**
     * Type signature for the SMM sendUpdateToSce invocation, whose one argument is a
     * SubscriberData array.
     */
    final String[] SCE_SYNCH_OPERATION_SIGNATURE = { 
            DataRepository.SubscriberData[].class.getName()  
        };
    
    /* Flow control message when query cannot be in order to get the host name */
    FlowControlMessagesBase hostNameByIpFailureMessage = null;
    
    /** THREADS and RUNNABLE INTERFACE */


    class HostNameThread extends Thread  {
        /**
         * Holds the query inputs and result for a single asynchronous host-name lookup.
         */
        DeviceQueryObserver observer = null;
        String deviceHostName = null;
        CompleteConfFile.Section generalSection;
        CompleteConfFile.Section deviceSection;
        String ipAddress;
        boolean isDone = false;
        
        HostNameThread(DeviceQueryObserver obs, CompleteConfFile.Section _generalSection,
                CompleteConfFile.Section _deviceSection, String ip)
        {
            observer = obs;
            generalSection = _generalSection;
            deviceSection = _deviceSection;
            ipAddress = ip;
        }
        
        /**
         * isDone is set only after a successful lookup; on DeviceNotRespondingException it stays
         * false and the name stays null.
         */
        public void run() {
            try {
                deviceHostName = observer.getDeviceNameByIp(
                    generalSection, deviceSection, ipAddress);
                
                this.isDone = true;
            } catch (DeviceNotRespondingException e) {
                hostNameByIpFailureMessage.warn(e.getMessage());
            }
        }
        
        public final String  getDeviceHostName(){
            return deviceHostName;
        }
        
        public final boolean isDone() {
            return isDone;
        }
    }
    
    
    /**
     * Full synchronization of every device on one SCE with the chosen modules. It aborts and
     * queues an SCE clear when the SCE now supports fewer VLinks than the database records.
     */
    class EventVLMSynch implements Runnable{
        
        public String toString() {
            return super.toString();
        }
        
        String sceName = null;
        VLinkModulesToUpdate modules = null;
        
        public EventVLMSynch(String sce, VLinkModulesToUpdate modulesToSync){
            sceName = sce;
            modules = modulesToSync;
        }
        
        /**
         * If the SCE has no devices, sceIp stays null and is passed as is to removeUnUsedVLinks.
         */
        public void run() {
            String sceIp = null;
            DeviceData currentDevice= null;
            
            try {

                printInfoMessage();
    
                SceObject sceObj = SceContainer.getInstance().getSceObject(sceName);
                
                if(sceObj == null) {
                    logcat.info(sceName + ": sce no longer exist");
                    return;
                }
                
                DeviceData[] devices = sceObj.getAllDevices();

                // Checked before any update. On a reduction, every device is marked with SCE sync
                // status 1 and a clear is queued behind this event.
                if(this.isNumberOfVlinksWereBeingReduced()) {
                    short syncStatusFailure = 1;
                    for(int i=0; i< devices.length; i++)
                        devices[i].setSceSynchStatus(syncStatusFailure);
                        
                    clearSceOperation(this.sceName);
                    return;
                }
                boolean logAll = false;

                VLinkModulesToUpdate lclModules = this.modules;
                
                // The same modules object is shared by all devices, so each device's SCE status
                // overwrites the one left by the previous device.
                for(int i=0; i< devices.length; i++) {
                    currentDevice = devices[i];
                    
                    if(i == 0)
                        sceIp = devices[i].getSceIP();
                    
                    logcat.debug(devices[i].getName() + " is going to be fully synchronized");
                    
                    internalHandleSynchSystem(devices[i], sceObj, lclModules);
                    setSceSyncStatus(devices[i], lclModules.getSceSynchStatus(), true);
                        
                    // Unused VLinks are logged in full if any device on the SCE has logAll set.
                    if(devices[i].getDeviceConfig().isLogAll())
                        logAll = true;
                }
                
                removeUnUsedVLinks( sceObj, sceIp, logAll, modules );
            } 
            catch (Throwable t) {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("Failed to Sync VLM ");
                strBuff.append(", sce=" + currentDevice.getSceName());
                strBuff.append(", sceIP=" + sceIp); 
                strBuff.append(", deviceIP=" + currentDevice.getDeviceIp());
                strBuff.append(", error=" + t);
                
                logcat.error(strBuff.toString(), t);
                logcat.error(t, t);
            }
        }
        
        /**
         * Checks the database value for maximum possible vlinks value configured for this sce
         * if the given value is larger than the values on SCE returns true 
         * this would indicate that the client reduced number of vlinks on SCE
         */
        private boolean isNumberOfVlinksWereBeingReduced() {
            
            // Returns true only when the SCE reports fewer VLinks than the database value, for
            // example 32 against 64. A negative SCE value, meaning it could not be read, returns
            // false. The SCE object was checked to be non-null by run before this is called.
            int numOfVlinksAsConfigInDb = sceRepositoryData.getSceMaxPossibleVlinks(this.sceName);
            int numOfVlinksTakenFromSce = 
                SceContainer.getInstance().getSceObject(this.sceName).getMaxValidVlinkIndexInSce();
                
            if(numOfVlinksTakenFromSce < 0) {
                logcat.warn(this.sceName + " Failed to get max num of Vlinks from SCE");
                return false;
            }

            if(numOfVlinksTakenFromSce < numOfVlinksAsConfigInDb) {
                logcat.warn("Number of vlinks were being reduced from " + numOfVlinksAsConfigInDb +
                    " to " + numOfVlinksTakenFromSce + " in sce " + sceName + ". VLM will clear sce vlink info and" +
                        " will start query on all devices");
                
                return true;
            }
            
            return false;
        }
        
        /**
         * A LEG-only module set matches no branch and produces no user-log message.
         */
        private void printInfoMessage() {
            StringBuffer strBuf = new StringBuffer();
            if(modules.updateCm && modules.updateSce) {
                strBuf.append("Going to synchronized SCE and CM with vlinks related to SCE: ");
                strBuf.append(sceName);
            }
            else if(modules.updateCm && !modules.updateSce) {
                strBuf.append("Going to synchronized CM with vlink related to SCE: ");
                strBuf.append(sceName);
            }
            else if(modules.updateCm == false && modules.updateSce == true) {
                strBuf.append("Going to synchronized SCE with vlink related to SCE: ");
                strBuf.append(sceName);
            }

            if(strBuf.length() > 0) {
                String  message = strBuf.toString();
                UserLog.info(VLinkMngrMBean.getCategory(), message);                
            }
        }
    }
    
    /**
     * Removes the SCE from the repository. Each device's VLinks are withdrawn from LEG, SCE and CM
     * against empty data, and a new query is started on each device.
     */
    class EventSceClear implements Runnable{
        
        public String toString() {
            return super.toString();
        }
        
        String sceName = null;
        VLinkModulesToUpdate modules = null;
        
        public EventSceClear(String sce, VLinkModulesToUpdate modulesToSync){
            sceName = sce;
            modules = modulesToSync;
        }
        
        public void run() {
            
            DeviceData device = null;
            
            try {
                String lclSceName = sceName;
                logcat.info(lclSceName + ": Removing VLink configuration out of SCE");
                
                SceObject sceObj = SceContainer.getInstance().getSceObject(lclSceName);
                
                if(sceObj == null) {
                    logcat.info(lclSceName + ": sce no longer exist");
                    return;
                }
    
                VLinkModulesToUpdate lclModules = new VLinkModulesToUpdate(true, true, true);
                DeviceContainer deviceContainer = DeviceContainer.getInstance();
                VLinkData emptyVlinkData = new VLinkData();
                DeviceQueryMngr queryMngr = DeviceQueryMngr.getInstance();
                String deviceName = null;
                VLinkData[] vlinkData = 
                    sceRepositoryData.removeSceFromVLM(lclSceName);
                
                for(int deviceIndex=0; deviceIndex< vlinkData.length; deviceIndex++) {
                    deviceName = vlinkData[deviceIndex].getDeviceName();
                    // Each device named in the repository data must still be in DeviceContainer,
                    // because it is dereferenced for its IPs.
                    device = deviceContainer.getDevice(vlinkData[deviceIndex].getDeviceName());
                        
                    updateVlinkChanges(device, vlinkData[deviceIndex], 
                        emptyVlinkData, lclSceName, device.getSceIP(), device.getDeviceIp(), 
                        lclModules, false);
                        
                	queryMngr.startQuery(deviceName, true);
                }
            } 
            catch (Throwable t) {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("Failed to clear SCE " + sceName);
                strBuff.append(", device=" + device.getName());
                strBuff.append(", sceIP=" + device.getSceIP());
                strBuff.append(", deviceIP=" + device.getDeviceIp());
                strBuff.append(", error=" + t);

                logcat.error(strBuff.toString(), t);
            }
        }
    }    
    
    //
    // Event used to remove a device from the system
    //
    class EventDeviceRemoval implements Runnable{
        /**
         * Carries the removal arguments captured at queue time, including the SCE and device IPs.
         */
        DeviceData deviceData;
        
        public String toString() {
            return super.toString();
        }
        
        String sce = null;
        DeviceRemovalNotification removalInterface = null;
        String sceIP = null;
        String deviceIP = null;
        boolean isSceExists;
        
        public EventDeviceRemoval(DeviceData data, String sceName, boolean sceExists, DeviceRemovalNotification removalIf,
        		String _sceIP, String _deviceIp){
            deviceData = data;
            sce = sceName;
            this.isSceExists = sceExists;
            removalInterface = removalIf;
            sceIP = _sceIP;
            deviceIP = _deviceIp;
        }
        
        /**
         * The completion callback runs after the try block, so it is called even when the removal
         * threw.
         */
        public void run() {
            try {
                logcat.info("Stoping SNMP BG process on EventDeviceRemoval for " + deviceIP);
                SNMPQueryBrowserContainer.getInstance().removeDevice(deviceIP);
     
                logcat.debug("EventDeviceRemoval was called for " + deviceData.getName() + ", on sce " + sce);
                internalRemoveDeviceFromSystem(deviceData, sce, sceIP, deviceIP, isSceExists);
            } catch (Throwable t) {
        	    StringBuffer strBuff = new StringBuffer();
        	    strBuff.append("Failed to remove device " +  deviceData);
        	    strBuff.append(", sce=" + sce);
        	    strBuff.append(", sceIP=" + sceIP);
        	    strBuff.append(", deviceIP=" + deviceIP);
        	    strBuff.append(", isSceExists=" + this.isSceExists);
        		strBuff.append(", error=" + t);
        		
        		logcat.error(strBuff.toString(), t);
        	}        	
            
            if(removalInterface != null)
                removalInterface.removeDeviceCompleted(deviceData.getName());
        }
    }    
    
    //
    // Event used to move a device to another SCE
    //
    class EventDeviceMoveToOtherSce implements Runnable{
        /**
         * Removes the device under its old SCE, switches its SCE name, and registers it again with
         * DeviceContainer and with the SCE named after the switch.
         */
        DeviceData deviceData;
        
        public String toString() {
            return super.toString();
        }
        
        String sce = null;
        String newSce = null;
        short procedureStep;
        boolean isSceExist; 
        
        public EventDeviceMoveToOtherSce(DeviceData data, String sceName, 
            String newSceName, boolean sceExist)
        {
            deviceData = data;
            sce = sceName;
            newSce = newSceName;
            this.isSceExist = sceExist;
        }
        
        public void run() {
            try {
                logcat.debug("EventDeviceRemoval was called for " + deviceData.getName() + ", on sce " + sce);
                // The SCE and device IPs are read at run time from the device, not captured at
                // queue time as in EventDeviceRemoval.
                internalRemoveDeviceFromSystem(deviceData, sce, deviceData.getSceIP(), deviceData.getDeviceIp(), isSceExist);
                
                logcat.debug("chaging device sce_name property value");
                deviceData.switchSceName();
        
                // Add the device back to the device container and to its new SCE
                DeviceContainer.getInstance().addDevice(deviceData.getName(), deviceData);
                
                SceContainer.getInstance().addDeviceToSce(deviceData.getSceName(), deviceData);
            } catch (Throwable t) {
        	    StringBuffer strBuff = new StringBuffer();
        	    strBuff.append("Failed to move device to other SCE" +  deviceData);
        	    strBuff.append(", sce=" + sce);
        	    strBuff.append(", other sce=" + newSce);
        	    strBuff.append(", sceIP=" + deviceData.getSceIP());
        	    strBuff.append(", deviceIP=" + deviceData.getDeviceIp());
        	    strBuff.append(", isSceExists=" + this.isSceExist);
        		strBuff.append(", error=" + t);
        		logcat.error(strBuff.toString(), t);
        	}        	
        }
    }
        
    //
    // Event used to perform Device synch operations with all related entities
    //
    class EventDeviceSynchronization implements Runnable{
        /**
         * Applies one completed device query on the SCE sequencer.
         */
        public String toString() {
            return super.toString();
        }
        
        DeviceQueryObserver deviceQueryObserver = null;
        
        public EventDeviceSynchronization(DeviceQueryObserver observer){
            deviceQueryObserver = observer;
        }

        /**
         * The finally block lowers the pending counter raised in synchronizeDeviceOperation and
         * clears the observer's data, even when the sync threw.
         */
        public void run() {
            DeviceData device = null;
            
            try {
                String deviceName = deviceQueryObserver.getDeviceName();
                logcat.debug("EventDeviceSynchronization was called for " + deviceName);
    
                device = DeviceContainer.getInstance().getDevice(deviceName);

                internalHandleDeviceSynch(deviceQueryObserver, device);            
            }
            catch (Throwable t) {
                logcat.error(t, t);
            }
            finally {
                if(device != null)
                    device.decreaseNumOfSyncOperationInQueue();
                    
                deviceQueryObserver.clearData();    
            }
        }
    }

    //
    // Event used to perform LEG synch operations for all devices of an SCE
    //
    class EventLegSynch implements Runnable{

        /**
         * Full LEG-only synchronization of every device on an SCE, followed by a completion
         * callback.
         */
        public String toString() {
            return super.toString();
        }

        String sceName = null;
        VlinkMappingSyncStatus callerInitOper = null;

        public EventLegSynch(String sce, VlinkMappingSyncStatus initOper) {
            sceName = sce;
            callerInitOper = initOper;
        }

        /**
         * The callback is not called when the SCE is gone or an exception is thrown.
         */
        public void run() {
            try
            {
                SceObject sceObj = SceContainer.getInstance()
                        .getSceObject(sceName);

                if (sceObj == null) {
                    logcat.error(sceName + ": sce no longer exist");
                    return;
                }

                DeviceData[] devices = sceObj.getAllDevices();
                VLinkModulesToUpdate modules = new VLinkModulesToUpdate(
                        false, false, true);

                for(int i=0; i< devices.length; i++) {
                    logcat.debug(devices[i].getName() + " is going to be fully synchronized");
                    internalHandleSynchSystem(devices[i], sceObj, modules);
                }
                
                callerInitOper.sceSynchronizationCompletion(sceName);
            } catch (Throwable t) {
            	logcat.error(t, t);
            }            
        }
    }    
    
    // class used to select the modules to update and keep the resulting SCE sync status
    static class VLinkModulesToUpdate {
        /**
         * Carries the module flags in (SCE, CM, LEG) order and the SCE sync status written during
         * an update, which starts at 2.
         */
        public String toString() {
            return super.toString();
        }
        
        private boolean updateSce = false;
        private boolean updateCm = false;
        private boolean updateLeg = false;
        private short sceSyncStatus = 2;
        
        VLinkModulesToUpdate(boolean toUpdateSce, boolean toUpdateCM, boolean toUpdateLeg) {
            updateSce = toUpdateSce;
            updateCm = toUpdateCM;
            updateLeg = toUpdateLeg;
        }
        
        public final boolean isToUpdateSce() { return updateSce; }
        public final boolean isToUpdateCm() { return updateCm; }
        public final boolean isToUpdateLeg() { return updateLeg; }
        public final boolean isVLMSync() { return updateSce && updateCm && updateLeg ; }

        public final short getSceSynchStatus() { return sceSyncStatus; }
        public final void setSceSynchStatus(short status) {
            sceSyncStatus = status;
        }        
    }    

    // class used to keep track of information related to known giaddr value
    static class GiaddrInfo {
        
        public int hashCode() {
            return super.hashCode();
        }
        
        /**
         * The four-argument form starts with the dirty bit off; the fourth argument is the main
         * flag.
         */
        protected GiaddrInfo(String ip, String name, boolean isRequired, boolean _isMain) {
            this(ip, name, isRequired, false, _isMain);
        }
        
        /**
         * Argument order is IP, owner, required, dirty bit, main; callers that pass the main flag
         * fourth go through the other constructor.
         */
        protected GiaddrInfo(String ip, String name, boolean isRequired, boolean _dirtyBit, boolean _isMain) {
            this.ipAddress = ip;
            this.deviceName = name;
            this.isRequiredByLeg = isRequired;
            this.dirtyBit = _dirtyBit;
            this.isMain = _isMain;
        }
        
        protected final String getDeviceName() { return deviceName; }
        
        
        /**
         * Compares only owner name and IP; the flags are ignored, so learnGiaddrData treats a
         * re-learned IP for the same owner as unchanged.
         */
        public boolean equals(Object obj) {
            if(obj instanceof GiaddrInfo) {
                GiaddrInfo other = (GiaddrInfo)obj;
                
                return other.deviceName.equals(this.deviceName) &&
                    other.ipAddress.equals(this.ipAddress);
            }
            else 
                return false;
        }        

        protected final String getIp() { return ipAddress ; }
        protected final boolean isRequiredByLeg() { return this.isRequiredByLeg ; }
        /**
         * Marking an entry required also sets the dirty bit, which keeps it through the next aging
         * pass of removeUnRequiredIPs.
         */
        protected void requiredByLeg() {
            this.isRequiredByLeg = true;
            setDirtyBit(true);
        }
        protected final boolean isDirtyBitOn() { return dirtyBit ; }
        protected final boolean isMain() { return isMain ; }
        protected final void setDirtyBit(boolean val) {
            this.dirtyBit = val;
        }
        /**
         * Sets the owner and the main flag together; the one-argument overload below keeps the
         * main flag.
         */
        protected final void setDeviceName(String name, boolean _isMain) {
            this.deviceName = name;
            isMain = _isMain;
        }
        public String toString() {
            StringBuffer strBuff = new StringBuffer();
            strBuff.append(", name(");
            strBuff.append(this.deviceName);
            strBuff.append("ip(");
            strBuff.append(this.ipAddress);
            strBuff.append(") required(");
            strBuff.append(this.isRequiredByLeg);
            strBuff.append(") main(");
            strBuff.append(this.isMain);
            strBuff.append(") bit(");
            strBuff.append(this.dirtyBit);
            strBuff.append(')');

            return strBuff.toString();
        }
        
        public final void setDeviceName(String name){
            this.deviceName = name;
        }
        
        private String ipAddress = null;
        private String deviceName = null;
        private boolean isRequiredByLeg = false;
        private boolean dirtyBit = false;
        private boolean isMain = false;
        /**
         * Passed as the isRequired argument where entries are created as required by LEG.
         */
        public static final boolean REQUIRED_BY_LEG = true;
    }

    /**
     * A cache record for one IP lookup; hostName may be null, and lastQueryTime drives both reuse
     * and expiry.
     */
    static class DeviceHostName {
        String hostName;
        long lastQueryTime;
        String ipAddress;
        
        DeviceHostName(String name, long time, String ip){
            hostName = name;
            lastQueryTime = time;
            this.ipAddress = ip;
        }
    }    
}
