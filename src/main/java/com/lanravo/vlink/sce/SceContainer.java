/*
 * Keeps one process-wide registry of SceObject instances keyed by SCE name, plus a set of the SCE
 * IP addresses currently in use. Devices are added and removed per SCE. The first device creates
 * the SceObject and starts its synchronization, and removing the last one drops it from the map
 * and may close it. init must supply the MBeanServer before applyConfiguration or any add, since
 * registration with SE synchronization and new SceObjects both use it.
 */
package com.lanravo.vlink.sce;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.umserver.networkmodel.NetworkElementSynchParticipants;
import com.lanravo.vlink.VLinkDataSynchMngr;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class SceContainer implements NetworkElementSynchParticipants {

	public static final SceContainer getInstance() {
		return CONTAINER;
	}
	
	/**
	 * Closes every SCE from a snapshot array, then empties the map; the IP set is left as it is.
	 */
	public void stop() {
		
		SceObject[] sceList = getAllSces();
		for(int i = 0; i < sceList.length; i++) {
			sceList[i].close();
		}
		
		sceMap.clear();
	}

	   //Implementation of NetworkElementSynchParticipants start
	
	public String getSyncParticipantName() {
		// Name this container reports as a synchronization participant.
		return "VLM";
	}
	
  	@Override
  	public String toString() {
  		// Writes one SceObject string per entry, each followed by the separator, including the
  		// last.
  		final StringBuffer str = new StringBuffer();
  		final String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
  		final Iterator iter = sceMap.values().iterator();
  		while (iter.hasNext()) {
  			str.append(iter.next().toString() + lineSeparator);
  		}
  		return str.toString();
  	}

	public void init(MBeanServer _mbeanServer) {
		this.mbeanServer = _mbeanServer;
	}

	
	/**
	 * Registers with the SMM MBean for SE synchronization events when started and unregisters
	 * otherwise. Failures are logged and not rethrown.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isStarted) {
		if(isStarted) {
			try {
				logcat.debug("Register for SE Synchronization");
				
				mbeanServer.invoke(MBeanNames.SMM , "registerForSESynchronizationEvent", new Object[] {this} ,  new String[] {NetworkElementSynchParticipants.class.getName()});
			} catch(Exception e) {
				logcat.error("Failed to register VLinkDataSynchMngr to  SE SynchronizationEvent" ,  e);
			}
		}
		else {
			try {
				logcat.debug("Deregister from SE Synchronization");
				
				mbeanServer.invoke(MBeanNames.SMM , "unRegisterFromSESynchronizationEvent", new Object[] {this} ,  new String[] {NetworkElementSynchParticipants.class.getName()});
			} catch(Exception e) {
				logcat.error("Failed to register VLinkDataSynchMngr to  SE SynchronizationEvent" ,  e);
			}
		}
	}
	
	
	/**
	 * Forwards the post-apply step to each SCE in the map.
	 */
	public void postAllApply() {
		//Post all apply for all SceObjects
		Iterator iter = sceMap.values().iterator();
		
		while(iter.hasNext()) {
			((SceObject)iter.next()).postAllApply();
		}
	}
	
	/**
	 * Unknown SCE names are ignored.
	 */
	public void startSynchronization(String sceName) {
		final SceObject sceObj = getSceObject(sceName);
		
		if(sceObj != null) {
			//Trigger SceObject sync operation
			sceObj.startSynchronization();
		}
	}


	//Implementation of NetworkElementSynchParticipants end
	public void addDeviceToSce(String sceName, DeviceData data) {
		// An existing SCE has its ignored vlink IDs replaced by those of the new device before the
		// device is added; a missing SCE is created first. The IP goes into a set, so a repeated
		// IP leaves it unchanged.
		final Object obj = sceMap.get(sceName);
		
		SceObject sceObj = null; 
		
		if(obj != null) {
			sceObj = (SceObject)obj;
			sceObj.setIgnoreDownVlinkIds(data.getIgnoreDownVlinkIds());
			sceObj.setIgnoreUpVlinkIds(data.getIgnoreUpVlinkIds());
		} else {
			//SCE does not exist, add new one
			sceObj = this.addSce(sceName, true , true);
			sceObj.setIgnoreDownVlinkIds(data.getIgnoreDownVlinkIds());
			sceObj.setIgnoreUpVlinkIds(data.getIgnoreUpVlinkIds());
		}
		
		sceObj.addDevice(data);
		sceListForVLM.add(data.getSceIP());       		
	}
	
	
	/**
	 * Clears the ignored vlink indexes of every registered SCE.
	 */
	public void clearSceIgnoredVlinks(){
		Iterator keySetIter = sceMap.keySet().iterator();
		String key = null;
		SceObject sceObj = null;
       
       while(keySetIter.hasNext()){
		   
		   key = (String)keySetIter.next();
		   sceObj = (SceObject)sceMap.get(key);
                    
		   sceObj.clearIgnoredVlinkIndexes();                    
        }
	}

	  
	public void removeDeviceFromSce(String sceName, DeviceData data, boolean isSceExist) {
		final Object obj = sceMap.get(sceName);
		
		if(obj != null) {
			SceObject sceObj = null;
			sceObj = (SceObject)obj;  		
			sceObj.removeDevice(data);
			
			// An SCE left with no devices is dropped from the map, and its IP entry with it, so
			// the entry stays while another device on the SCE uses that IP. It is closed only
			// when isSceExist is true.
			if(sceObj.isEmpty()) {
				sceListForVLM.remove(data.getSceIP());
				String message = UserLogMessages.get( VLinkMngrMBean.getUserLogName() + ".RemoveSceFromVLM", new String[] {sceName} );			
				UserLog.info(VLinkMngrMBean.getCategory(), message);
				
				sceMap.remove(sceName);
				if(isSceExist) { //Close only if the SCE still exists
				  sceObj.close();
				}
			}
		} else {
			// Removing from an unknown SCE name only logs a warning.
			logcat.warn("SceObject for " + sceName + " does not exist");
		}
	}


    /**
     * Returns null when no SCE has that name.
     */
    public SceObject getSceObject(String sceName) {
    	return (SceObject)sceMap.get(sceName);
    }

    public SceObject[] getAllSces() {
    	return (SceObject[])sceMap.values().toArray(new SceObject[sceMap.size()]);
    }

	public boolean isExist(String sceName) {
		return sceMap.containsKey(sceName);
	}
    

	/**
	 * Returns the live set, so changes made by callers alter the container's own IP list.
	 */
	public HashSet getSceListForVLM() {
		return sceListForVLM;
	}
	
	public boolean isSCEExistsForVLM(String sceIP) {
		return sceListForVLM.contains(sceIP);
	}
	
	/**
	 * Built on the first call and reused afterwards.
	 */
	protected ObjectName getEngageObjectName() throws MalformedObjectNameException, NullPointerException  {
		if(engageObjectName == null) {
			engageObjectName = new ObjectName("Engage:name=SEEngageMBean");
		}
	
		return engageObjectName;
	}

   /**
    * Puts the new SceObject in the map, then creates its sequencer and starts its synchronization
    * through VLinkDataSynchMngr.
    */
   private SceObject addSce(String sceName, boolean dirtyBit, boolean dbUpdate) {
 		SceObject sceObj = new SceObject(mbeanServer, sceName, dirtyBit, logcat);
 	    
 		String message = UserLogMessages.get( VLinkMngrMBean.getUserLogName() + ".AddSceToVLM", new String[] {sceName} );
        UserLog.info(VLinkMngrMBean.getCategory(), message);
        sceMap.put(sceName, sceObj);
        
        VLinkDataSynchMngr dataSyncMngr = VLinkDataSynchMngr.getInstance(); 
        dataSyncMngr.addSequncerForSCE(sceName);
        dataSyncMngr.synchronizeSceOperation(sceName);
        
        return sceObj;
    }
    
    
    private SceContainer() {
    	
    	for(int i = 0; i < SCE_INDEX_LIMIT; i++) {
    		sceIndex[i] = 0;
    	}
    }
    
    
    private HashMap sceMap = new HashMap();
    private short[] sceIndex = new short[SCE_INDEX_LIMIT];
    private HashSet sceListForVLM = new HashSet();
    private volatile MBeanServer mbeanServer = null;
    private static final SceContainer CONTAINER = new SceContainer();
    private static final int SCE_INDEX_LIMIT = 500; //0-499 are possible values
    private static Logger logcat = Logger.getLogger(SceContainer.class);
    private ObjectName engageObjectName = null;
    
}
