/*
 * Pushes virtual-link channel changes to an SCE through an RPC session, as invocations on the
 * engage object. sendVlinkUpdateMessage calls lclSendChannelUpdateMessage once for each direction.
 * That method converts each channel's PIR to kbps, clamps it and invokes addVirtualLinksIndices
 * with parallel arrays, then writes any per-channel errors the SCE returns to the user log.
 * sendDeleteMessage invokes removeVirtualLinksIndices with channel indices and directions. Both
 * paths share the inherited session, SCE name, logger and log-all flag.
 */
package com.lanravo.vlink.sce;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.ObjectName;

import org.apache.log4j.Category;

public class SceAgentTill355Interface extends SceAgentInterface {

        public static final String REMOVE_CHANNEL_METHOD_DEPRECATED = "removeVirtualLinksIndices";
	        
	   
	    protected SceAgentTill355Interface(String name, Category category, boolean isLogAll, RpcSessionObjectImpl sceSession, ObjectName engageObjName) {
       
		super(name, category, isLogAll, sceSession, engageObjName);
    }
     
    /**
     * Upstream is sent before downstream. The downstream call is the left operand of the &&, so it
     * runs even when upstream failed, and both directions are always attempted.
     */
    @Override
    protected boolean sendVlinkUpdateMessage(ArrayList addedVlinks,
			ArrayList addedUpsreamChannels,
			ArrayList addedDownstreamChannels,
			HashMap addedChannelIdAndDirectionToNameMap, 
			HashMap addedVlinkIdAndDirectionToNameMap, 
			DeviceConfig devicConfig,
			long maxBoxBwSize) {
    	
    	// direction 0 = upstream
    	boolean result = lclSendChannelUpdateMessage(engageObjectName , 
    			addedUpsreamChannels, 
    			(short) 0, 
    			addedChannelIdAndDirectionToNameMap, 
    			devicConfig.getUpstreamFactor(),
    			maxBoxBwSize);
    	
    	// direction 1 = downstream
    	result = (lclSendChannelUpdateMessage(engageObjectName , 
    			addedDownstreamChannels, 
    			(short) 1, 
    			addedChannelIdAndDirectionToNameMap, 
    			devicConfig.getDownstreamFactor(),
    			maxBoxBwSize) && result );
    	
    	// True only if both directions reported success. An empty channel list counts as success for
    	// its own direction.
    	return result;
    }

    
    /**
     * Does nothing in this agent; the device config is not read.
     */
    @Override
    protected void init(DeviceConfig deviceConfig) {
    	
    		
    }


    /**
     * Returns true when the list is empty, or when the call succeeds with no per-channel errors.
     * Returns false on an invocation exception, on any error entry in the reply, or when the
     * session is null and sceName is set. The map must hold an "index_direction" key for every
     * channel the SCE may report back.
     */
    private boolean lclSendChannelUpdateMessage(ObjectName engageObjectName , ArrayList channels, short _direction, HashMap channelIdAndDirectionToNameMap, short bwFactor, long maxBoxBwSize) {
    	String methodName = "addVirtualLinksIndices";
    	final int channelLength = channels.size();
    	String[] signature = CREATE_AND_SET_SIGNATURE;

       	if(channelLength == 0) {
    		return true;
    	}

       	// Captures logAll once; the completion log below uses this copy while the start log reads
       	// the field again.
       	final boolean lclIsLogAll = logAll;

       	int[] channelIndex = new int[channelLength];
       	int[] direction = new  int[channelLength];
       	int[] gcValues = new int[channelLength];
       	String[] pirValue = new String[channelLength];
              	
       	//This value is in percent.
       	final int int100 = 100;
       	final double lclMinSceGcValueInKbps = 16.0;
       	final double lclBpsToKbps = 1000.0; 
       	
		DeviceChannel deviceChannel = null;
		final String lclSceName = sceName;
		
		for(int i = 0; i < channelLength; i++) {
    		deviceChannel = (DeviceChannel)channels.get(i);
    		channelIndex[i] = (int)deviceChannel.getChannelIndex();  
    		direction[i] = (int)_direction;
    		//not sending calculated GC value
    		gcValues[i] = 0; 
    		
    		// PIR is scaled by bwFactor as a percentage, converted to kbps rounded up, and raised
    		// to at least 16. Example: PIR 10,000 with factor 50 gives 5,000 bps, which is 5 kbps,
    		// so 16 is sent. PIR 2,000,500 with factor 100 gives 2000.5 kbps, sent as 2001.
    		final long pirInBps = deviceChannel.getPir() *bwFactor / int100;
    		final long cirInBps = deviceChannel.getCir() *bwFactor / int100;
    		long scePirInKbps = (long)Math.max(Math.ceil(pirInBps / lclBpsToKbps) ,lclMinSceGcValueInKbps);
    		final long sceCirInKbps = (long)Math.max(Math.ceil(cirInBps / lclBpsToKbps),lclMinSceGcValueInKbps);
    		
    		// A PIR above the box limit is logged as a warning and replaced by the limit, so the
    		// channel is still sent rather than dropped.
    		if( scePirInKbps > maxBoxBwSize )
    		 {
    			// args: PIR, SceName, ChannelName, BoxMaxGcLimit
    			String message = UserLogMessages.get( VLinkMngrMBean.getUserLogName() + ".SceSetPirError", new String[] {Long.toString(scePirInKbps), lclSceName, deviceChannel.getName(), Long.toString(maxBoxBwSize)} );
    			UserLog.warn(VLinkMngrMBean.getCategory(), message);
    			scePirInKbps = maxBoxBwSize;
    		  }

    		pirValue[i] = Long.toString(scePirInKbps);
    	}
	
        boolean updateResult = true;
        // Order must match CREATE_AND_SET_SIGNATURE: indices, directions, GC values, PIR strings,
        // all indexed by the same channel position.
        Object[] params = {channelIndex , direction , gcValues, pirValue};
        
        // With no session the invoke below is skipped and result stays null, so the method returns
        // false only if this agent has an SCE name.
        if(rpcSession == null) {
        	if(this.sceName != null)
        		updateResult = false;
        	
        	logcat.debug("Null session for sce " + this.sceName);
        }
      
        Object[] result = null;
        
        try {
    		if(rpcSession != null) {
    			if(logAll) {
    				logcat.info("Sending " + channelIndex.length +  ' ' + methodName + " messages to SCE " + this.sceName);
    			}
    			
    			result = (Object[]) rpcSession.invoke(engageObjectName , methodName , params , signature);
    			
    			if(lclIsLogAll) {
    				logcat.info("Completed Sending " + methodName + " messages to SCE " + this.sceName);
    				StringBuffer strBuff = new StringBuffer();
    				strBuff.append( "Send ");
    				strBuff.append( channelLength);
    				strBuff.append( ' ');
    				strBuff.append( methodName);
    				strBuff.append( " messages to sce ");
    				strBuff.append( this.sceName);
    				// A null or empty reply is read as every channel accepted.
    				if(result == null || result.length == 0 ) {
    					strBuff.append( " without any failures");
    				}
    				logcat.info(strBuff.toString());
    			}

    		}
    	} catch (Exception e) {
            // Any exception from the invoke, including a failed cast of the reply, marks the whole
            // update as failed.
            String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".FailedSendVlinkMsgToSce", new String[] {this.sceName} );
            UserLog.error(VLinkMngrMBean.getCategory(), message);
            logcat.error("Session info " + this.rpcSession.toString(), e);
            updateResult = false;
        }
        
    	String message = null;
        // Each reply element is a String[] of channel index, direction and error code, and the
        // first two form the map key: "12" and "1" give "12_1". Any entry makes the result false.
        // This is set before the loop, so a failed lookup still returns false.
        if(result != null && result.length > 0) {
        	try {
    			updateResult = false;
    			String[] errorResult = null;
    			String channelName = null;
    			for(int i = 0; i < result.length; i++) {
    				//0 - ChannelIndex, 1 - Direction, 2 - ErrorCode
    				errorResult = (String[])result[i];
    				channelName = channelIdAndDirectionToNameMap.get(errorResult[0] + '_' + errorResult[1]).toString();
    				// args: SceName, ErrorCode, ChannelName, ChannelIndex
    				message = UserLogMessages.get( VLinkMngrMBean.getUserLogName() + ".SceVlinkErrorMsg", new String[] { lclSceName, errorResult[2], channelName, errorResult[0]} );
    				UserLog.error(VLinkMngrMBean.getCategory(), message);
    			}
    		} catch (Exception e) {
    			logcat.error("Failed to print error data " + e,e);
    		}
    	}
    	
        return updateResult;
    }
    
    
    /**
     * Removes channels from the SCE in one call and returns how many were sent. It returns 0 for
     * an empty list or a null session, and -1 if the invoke throws. The two lists are read in
     * parallel, so entry i of vlinksRelatedToDevice must give the direction of channel i, and that
     * list must be at least as long as channelList.
     */
    @Override
    @SuppressWarnings("deprecation")
	protected int sendDeleteMessage(ArrayList channelList, ArrayList vlinksRelatedToDevice) {
    	
    	final int deviceVlinksLength = channelList.size();
    		
    	if(deviceVlinksLength == 0) {
    		return 0;
    	}
    		
    	int[] channelIndex = new int[deviceVlinksLength]; 
    	int[] direction = new  int[deviceVlinksLength];
    	int[] numOfFreeVlinks = {0 , 0};
    		
    	for(int i = 0; i < deviceVlinksLength ; i++) {
    		channelIndex[i] = ((DeviceChannel)channelList.get(i)).getChannelIndex();
    		direction[i] = ((VLinkData.DeviceVLinks)vlinksRelatedToDevice.get(i)).getDirection();
    	}
    		
    	boolean updateResult = true;
    	Object[] params = {channelIndex , direction};
    	String[] signature = DELETE_ONLY_SIGNATURE;

    	if(rpcSession != null) {
    		try {
    			if(logAll) {
    				StringBuffer strBuff = new StringBuffer();
    				strBuff.append("Sending ");
    				strBuff.append(channelIndex.length);
    				strBuff.append(' ');
    				strBuff.append(REMOVE_CHANNEL_METHOD_DEPRECATED);
    				strBuff.append(" messages to SCE ");
    				strBuff.append(this.sceName);
    				logcat.info(strBuff.toString());
    			}
    				
    			rpcSession.invoke(engageObjectName , REMOVE_CHANNEL_METHOD_DEPRECATED , params , signature);
    				
    			if(logAll) {
    				logcat.info("Complete Sending "  + REMOVE_CHANNEL_METHOD_DEPRECATED +" messages to SCE " + this.sceName);
    			}

    			// Counted only after invoke returns normally; the reply is not inspected.
    			numOfFreeVlinks[0] += deviceVlinksLength;
    		} catch (Exception e) {
    			updateResult = false;
    			logcat.error("Failed to send vlink message to SCE " + this.sceName + " using session " + rpcSession, e);
    		}
    	}
        if(!updateResult) {
        	return -1;
        }
        
	//numOfFreeVlinks[1] is never updated, so this returns the count of removed channels
    	if(numOfFreeVlinks[0] > numOfFreeVlinks[1]) {
    		return numOfFreeVlinks[0];
    	}
    		
        return numOfFreeVlinks[1];
    }

    
    @Override
    public String toString() {
	return super.toString();
    }


    /**
     * Type names for the invoke signature, in the same order as the params arrays built in each
     * send method.
     */
    private static final String[] CREATE_AND_SET_SIGNATURE = {int[].class.getName() , int[].class.getName() , int[].class.getName() , String[].class.getName()};
    private static final String[] DELETE_ONLY_SIGNATURE = {int[].class.getName() , int[].class.getName()};

}
