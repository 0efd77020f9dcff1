/*
 * Builds the mapping table at startup on its own thread. It asks the data sync manager to
 * synchronize every SCE in the container, passing itself as the completion callback, then polls
 * every 500 ms until each SCE has reported back or a deadline passes. The pending count is shared
 * between this thread and the callbacks, which decrement it. Whatever the outcome, the finally
 * block re-enables the RDR handler, resets the boot flag and starts queries on all devices, in
 * that order.
 */
package com.lanravo.vlink;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import org.apache.log4j.Logger;

public class VLinkInitOperation extends Thread implements VlinkMappingSyncStatus {
    
    private static final int SLEEP_TIME = 500;
    public String toString(){
		return super.toString();
	}

	int numberOfSCEToSync = 0;
	Logger logCat = null;
	VLinkMngrMBean mbean;
	
	static final long DEFAULT_MIN_WAIT_TIME_IN_MILI = 600000;        // 10 minutes
	static final long ADDITIONAL_SYNC_TIME_IN_MILI_PER_SCE = 120000; // 2 minutes
    static final int NUM_OF_MILI_IN_SEC = 1000;
    
    long minWaitTime = 0;
    static final String MIN_WAIT_TIME_IN_MILI_STR = "minimum_init_sync_tyme_in_mili";
	
	public VLinkInitOperation(VLinkMngrMBean vlinkMbean ,CompleteConfFile vlinkConfFile ,Logger _logCat){
		logCat = _logCat;
		mbean = vlinkMbean;
		// Read from the General section of the configuration; if the key is absent, the 600000 ms
		// default applies.
		minWaitTime  = vlinkConfFile.getLongParam("General" ,MIN_WAIT_TIME_IN_MILI_STR ,DEFAULT_MIN_WAIT_TIME_IN_MILI); 
		logCat.debug("minimum init sync time in mili is " + minWaitTime);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 * 
     * Get all SCEs from the SceContainer and Synchronize each SCE.
     * 
     * After each SCE finished to update, the notify method "sceSynchronizationCompletion" will be called
	 * */
	public void run(){
		try{
            SceObject[] sceList = SceContainer.getInstance().getAllSces();
            // Set before any request is sent, so a callback that arrives early decrements the real
            // count instead of being overwritten by this assignment.
            numberOfSCEToSync = sceList.length;
            logCat.info("VLinkInitOperation: start mapping table creation, number of SCE to query: " + numberOfSCEToSync);
            final VLinkDataSynchMngr dataSyncManager = VLinkDataSynchMngr.getInstance();
            for(int i=0; i< sceList.length ;i++){
            	dataSyncManager.synchronizeLegOperation(sceList[i].getSceName(),this);
            }
        	int lclSleepTime = SLEEP_TIME; // mili sec
        	// The deadline grows with the SCE count: with the default and 3 SCEs it is 600000 + 3
        	// * 120000 = 960000 ms, which the timeout message reports as 960 seconds.
        	final long delta = minWaitTime + ADDITIONAL_SYNC_TIME_IN_MILI_PER_SCE*sceList.length;
        	final long timeout = delta + System.currentTimeMillis();
        	final int numOfMiliInSec = NUM_OF_MILI_IN_SEC;

        	boolean toContinue = true;
        	// With no SCEs the loop is skipped and the finally block runs at once; after a timeout
        	// the error is logged once and the loop ends.
        	while(numberOfSCEToSync >0 && toContinue){
        		if(System.currentTimeMillis() > timeout){
        			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()+ ".FailerInLegInitUpdateOnTime", new String[]{String.valueOf(delta/numOfMiliInSec)});
                    UserLog.error(VLinkMngrMBean.getCategory(), message);
        			toContinue = false;
        		}
        		
        		// Interrupts are swallowed, so only the count reaching zero or the deadline ends
        		// the wait.
        		try{ Thread.sleep(lclSleepTime);}catch(InterruptedException ie){ /* Do nothing */}	//sleep for while until the mapping table will be filled (lclSleepTime is in milis)
        	}
		}
		catch(Throwable t){
			// Any Throwable, including a failure to list the SCEs, is reported to both the user
			// log and the logger, and the finally block still runs afterwards.
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()+ ".FailerInLegInitUpdateProc", new String[]{t.getMessage()});
			UserLog.error(VLinkMngrMBean.getCategory(), message,false);
			logCat.error(message + Exceptions.getExceptionDumpString(t, false));
		}
		finally{
			mbean.enableRdrHandler();
			logCat.info("Mapping table setting was completed, RDR handler is enabled.");
			mbean.resetIsBoot();
			mbean.startQueryOnAllDevices();
		}
	}

	public void sceSynchronizationCompletion(String sceName){
		syncCompleted(sceName);
	}
	
	/**
	 * Synchronized so that decrements from callbacks arriving at the same time are not lost.
	 */
	private synchronized void syncCompleted(String sceName) {
		numberOfSCEToSync--;
		logCat.info("VLM completed updated SCE mappings, SCE name: " + sceName);
	}
}
