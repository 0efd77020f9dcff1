package com.lanravo.vlink.sce;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.device.DeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 *    <code>SceAgentFrom360Interface</code>
 *    this class encapsulates the mapping between the virtual link and channel information
 *    from 360 format to the format they need to be in order to create channels
 *    on the SCE. It also encapsulates the retrieval of the virtual link to app gc and app gc to
 *    app gc offset for channel parenting.
 */
public class SceAgentFrom360Interface extends SceAgentInterface {

    private static  final String CREATE_CHANNEL_AND_VLINK_METHOD = 
		"gracefulAddVirtualLinksAndChannelsIndicesAtOnce";
    private static final String REMOVE_VLINK_AND_CHANNEL_METHOD = "deleteVirtualLinksAndAssociateChannels";

    /**
     *   creates a a new instance of the SceAgentFrom360Interface
     *
     *   @param currentSceName - the name of the sce to be accessed by this agent
     *   @param logger - the log4j logger used for failure logging
     *   @param logAll - determines if input/output info should be logged
     *   @param sceSession - the rpc session into sce
     *   @param engageObjName - the object name into sce
     */
    protected SceAgentFrom360Interface(String currentSceName, 
									   org.apache.log4j.Category logger, 
									   boolean logAll,
									   RpcSessionObjectImpl sceSession,
									   ObjectName engageObjName) {
		super(currentSceName, logger, logAll, sceSession, engageObjName);
    }

    /**
     *  overrides the super's <code>toString</code>
     *
     *  @return the super's string representation
     */
    public String toString() {
		return super.toString();
    }

    /**
     *  the method that constructs the data to be sent to
     *  the sce for sending delete messages
     *  the data is initially in a list of device links, but will be converted to an int array
     * before the sce creation call.
     *
     *  @param channelList - the list of channels to delete
     *  @param vlinksRelatedToDevice - the list of virtual links
     * 
     *  @return the number of removed vlinks, 0 if there is nothing to delete, or -1 on failure
     */
    protected int sendDeleteMessage(ArrayList channelList, ArrayList vlinksRelatedToDevice) {
			
		// The count comes from channelList, yet entries are read from vlinksRelatedToDevice, so
		// that list must hold at least as many DeviceVLinks as channelList has entries or get(i)
		// throws.
		int deviceVlinksLength = channelList.size();

		// no channels/vlinks to delete here
		if (deviceVlinksLength == 0) {
			return 0;
		}

		// Both arrays are positional: vlinkIndex[i] and direction[i] describe the same vlink and
		// are sent as a pair.
		int[] vlinkIndex = new int[deviceVlinksLength]; int[] direction = new int[deviceVlinksLength];
		int[] numOfFreeVlinks = {0,0};

		for (int i = 0; i < deviceVlinksLength; i++){
			vlinkIndex[i] = ((VLinkData.DeviceVLinks) vlinksRelatedToDevice.get(i)).getVlinkIndex();
			direction[i] = ((VLinkData.DeviceVLinks) vlinksRelatedToDevice.get(i)).getDirection();
		}

		boolean updateResult = true;
		// The order of params must match DELETE_ONLY_SIGNATURE, vlink indices first and directions
		// second.
		Object [] params = {vlinkIndex, direction};
		String[] signature = DELETE_ONLY_SIGNATURE;
		
		// With no session nothing is sent and updateResult stays true, so the method returns 0
		// rather than -1.
		if (rpcSession != null){
			try {
				if (logAll) {
					logcat.info("Sending " + vlinkIndex.length 
								+ " delete messages to SCE " + sceName);
				}
				if(logger.isDebugEnabled()){
					logger.debug("****************** Sending the following Removed Vlink and Channel information to SCE ******************\n\n\n");
					// The loop re-reads the same values the arrays already hold, so it only feeds
					// the debug log and does not change what is sent.
					for (int i = 0; i < deviceVlinksLength; i++){
						vlinkIndex[i] = ((VLinkData.DeviceVLinks) vlinksRelatedToDevice.get(i)).getVlinkIndex();
						direction[i] = ((VLinkData.DeviceVLinks) vlinksRelatedToDevice.get(i)).getDirection();
						logger.debug("Vlink Index :" + vlinkIndex[i] + " Direction:" + direction[i]);
					}	
				}
				rpcSession.invoke(engageObjectName, REMOVE_VLINK_AND_CHANNEL_METHOD, params, signature);
				if (logAll) {
					logcat.info("Complete sending delete messages to sce " + sceName);
				}
					
				// Counted only after invoke returns without throwing, so a failed call never adds
				// to the freed total.
				numOfFreeVlinks[0] += deviceVlinksLength;
			}
			catch (Exception e){
				updateResult = false;
				logcat.error("Failed to send vlink message to SCE " + sceName 
									   + " using session " + rpcSession, e);
			}
			
		}
		// failed to update
		if (!updateResult ){
			return -1;
		}
		else{
			// Slot 1 is never written, so the result is slot 0: the number of vlinks sent, or 0
			// with no session.
			if (numOfFreeVlinks[0] > numOfFreeVlinks[1]){
				return numOfFreeVlinks[0];
			}
			else{
				return numOfFreeVlinks[1];
			}
		}
    }

    // WARNING: MUTABLE INFORMATION PASSED IN - BE CAREFUL!!
    /**
     *  the method that constructs the data to be sent to
     *  the sce. The data is initially in a list, but will be put into
     *  a 2-dimentional array before the sce creation call.
     *  it also sends them different AGCs for the upstream and downstream virtual links
     *
     *  @param addedVlinks - a list containing the virtual links to create
     *  @param addedUpstreamChannels - a list containing the upstream channels to create
     *  @param addedDownstreamChannels - a list containing the downstream channels to create
     *  @param addedChannelIdAndDirectionToNameMap - a map of channel id&direction strings to channel names
     *  @param addedVlinkIdAndDirectionToNameMap - a map of vlink id&direction strings to vlink names
     *  @param deviceConfig - the device config
     *  @param maxBoxBwSize in kbps
     *
     *  @return true for success and false for failure
     */
    protected boolean sendVlinkUpdateMessage(ArrayList addedVlinks,
											 ArrayList addedUpstreamChannels,
											 ArrayList addedDownstreamChannels,
											 HashMap addedChannelIdAndDirectionToNameMap,
											 HashMap addedVlinkIdAndDirectionToNameMap,
											 DeviceConfig deviceConfig,
											 long maxBoxBwSize) {

        // construct the information needed for the call.
			
		// send upstream, downstream
		int vlinksSize = addedVlinks.size();
		// Vlinks are split by their own direction flag; any vlink not marked upstream goes to the
		// downstream list.
		ArrayList upstreamAddedVlinks = new ArrayList();
		ArrayList downstreamAddedVlinks = new ArrayList();

		for (int i = 0; i < vlinksSize; i++){
			if(((VLinkData.DeviceVLinks) addedVlinks.get(i)).isUpstreamDirection()){
				upstreamAddedVlinks.add(addedVlinks.get(i));
			}
			else{
				downstreamAddedVlinks.add(addedVlinks.get(i));
			}
		}

		// Upstream is sent with direction 0 and the upstream factor, downstream with direction 1
		// and the downstream factor; these must match the AGC arrays picked inside
		// lclSendVlinkUpdateMessage.
		boolean result =  lclSendVlinkUpdateMessage(engageObjectName, upstreamAddedVlinks, 
													addedUpstreamChannels, (short) 0, 
													addedChannelIdAndDirectionToNameMap,
													addedVlinkIdAndDirectionToNameMap,
													deviceConfig, deviceConfig.getUpstreamFactor(), maxBoxBwSize);

		// The downstream call always runs, since it is evaluated before the AND, and the method
		// reports success only when both directions succeed.
		result = lclSendVlinkUpdateMessage(engageObjectName, downstreamAddedVlinks, 
										   addedDownstreamChannels, (short) 1, 
										   addedChannelIdAndDirectionToNameMap,
										   addedVlinkIdAndDirectionToNameMap,
										   deviceConfig, deviceConfig.getDownstreamFactor(), maxBoxBwSize)
			&& result;

		return result;
		
    }

	/**
	 *  inits the agc to vlink mapping 
	 *  
	 *  @param deviceConfig - the device config
	 */
	protected void init(DeviceConfig deviceConfig) {

		// upstream
		HashMap agcMap = null;

		// Argument 0 asks for the upstream name-to-offset map and 1 for the downstream map.
		try { 

			agcMap = (HashMap) rpcSession.invoke(
						  engageObjectName, "getVirtualLinksAppGcName2GcOffset", 
						  new Object[] { new Integer(0)}, 
						  new String[] {int[].class.getName()});
		
		} catch (Exception e) {
		
			// On failure agcMap stays null here, and createAgcDataPerDirection then throws on its
			// first lookup unless the control list is empty.
			logcat.error("failed to call getVirtualLinksAppGcName2GcOffset and get upstream data", e);
		}

		Object[] agcValues = createAgcDataPerDirection(deviceConfig.getUpstreamGlobalCtrlList(), 
													   deviceConfig.getUpstreamGlobalCtrlPirValue(), 
													   agcMap);

		upstreamAgcOffset = (int[])((int[]) agcValues[0]);
		upstreamAgcBwFactor = (int[])((int[]) agcValues[1]);
				
		// downstream
		try { 

			// agcMap is reused; if this call fails the upstream map from above is still held and
			// is used for downstream.
			agcMap = (HashMap) rpcSession.invoke(
						  engageObjectName, "getVirtualLinksAppGcName2GcOffset", 
						  new Object[] { new Integer(1)}, 
						  new String[] {int[].class.getName()});
		
		} catch (Exception e) {
		
			logcat.error("failed to call getVirtualLinksAppGcName2GcOffset and get downstream data", e);
		}

		agcValues = createAgcDataPerDirection(deviceConfig.getDownstreamGlobalCtrlList(), 
											  deviceConfig.getDownstreamGlobalCtrlPirValue(), 
											  agcMap);
		downstreamAgcOffset = (int[])((int[])agcValues[0]);
		downstreamAgcBwFactor = (int[])((int[])agcValues[1]);

	}
	
	/**
	 *  creates the lcl agc data
	 *  
	 *  @param lclGlobalCtrlList - the local global control list
	 *  @param lclGlobalCtrlBw - the bandwidth values of the local global controls
	 *  @param agcMap - map of app global control names to their offsets
	 *  @return an array holding the agc offsets and the agc bandwidth factors
	 */
	private Object[] createAgcDataPerDirection(String[] lclGlobalCtrlList, int[] lclGlobalCtrlBw, HashMap agcMap) {

                // Starts at 1 because slot 0 is reserved for the default entry with offset 0 and
                // factor 100.
                int numOgExistsAgc = 1;
		// One extra slot for the default entry ahead of the configured controls.
		int[] lclAgcList = new int[lclGlobalCtrlList.length + 1];
		int[] lclAgcBw = new int[lclGlobalCtrlList.length + 1];
		lclAgcList[0] = 0;
		lclAgcBw[0] = 100;
		Integer agcValueAsInteger = null;

		for (int i = 0; i < lclGlobalCtrlList.length; i++) {

			agcValueAsInteger =(Integer) agcMap.get(lclGlobalCtrlList[i]);
	
			// Controls the SCE does not know are skipped, so later entries shift down and the
			// result stays packed.
			if (agcValueAsInteger != null) { // only add found AGCs
				lclAgcList[numOgExistsAgc] = agcValueAsInteger.intValue();
				lclAgcBw[numOgExistsAgc] = lclGlobalCtrlBw[i];
				numOgExistsAgc++;
			} 
		
		}
	
		int[] returnAgcOffset = null;		
		int[] returnAgcBwFactor = null;		
		
		// All names matched, so the full arrays are already exact in size and are returned as they
		// are.
		if (numOgExistsAgc-1 == lclGlobalCtrlList.length) { // we have all we need, just use lclGCList
			returnAgcOffset = lclAgcList;						
			returnAgcBwFactor = lclAgcBw;												
		} else {
			// Example: 3 configured names with 2 found gives numOgExistsAgc 3, so the arrays are
			// cut to the default plus 2 found entries.
			returnAgcOffset = new int[numOgExistsAgc];
			returnAgcBwFactor = new int[numOgExistsAgc];												
			// strip out offsets with no matching app glbalcontrols
			for (int i = 0; i < numOgExistsAgc; i++) {			
				returnAgcOffset[i] = lclAgcList[i];				
				returnAgcBwFactor[i] = lclAgcBw[i];								
			}
		}

		return new Object[] {returnAgcOffset, returnAgcBwFactor};

	}
	
    // WARNING: MUTABLE INFORMATION PASSED IN - BE CAREFUL!!
    /**
     *  the method that constructs the data to be sent to
     *  the sce. The data is initially in a list, but will be put into
     *  a 2-dimentional array before the sce creation call.
     *
     *  @param engageObjectName - the object name to be used to call engage
     *  @param addedVlinks - a list consisting of virtual links to add
     *  @param channels - list of channels
     *  @param _direction - the direction of the added vlinks
     *  @param addedChannelIdAndDirectionToNameMap - a map of channel id&direction strings to channel names
     *  @param addedVlinkIdAndDirectionToNameMap - a map of vlink id&direction strings to vlink names
     *  @param deviceConfig - the device configuration
	 *  @param bwFactor - factor applied to ports used for max limit in vlinks, and update for channels
	 *  @param maxBoxBwSize - in kbps
     *
     *  @return true for success and false for failure
     */
    private boolean lclSendVlinkUpdateMessage(ObjectName engageObjectName, 
											  ArrayList addedVlinks,
											  ArrayList channels, 
											  short _direction,
											  HashMap addedChannelIdAndDirectionToNameMap,
											  HashMap addedVlinkIdAndDirectionToNameMap,
											  DeviceConfig deviceConfig,
											  short bwFactor,
											  long maxBoxBwSize){
			
		int channelLength = channels.size();
		int vlinkSize = addedVlinks.size();
		
		// AGC settings
		boolean isMinChannelpirForAGC = deviceConfig.isMinChannelPirForAGC();
		// When the option is off the percent is 0, and the assured minimum below also comes out as
		// 0.
		int assuredMinChannelPirpercent =(int)( isMinChannelpirForAGC ? 
				                                deviceConfig.getAssuredPercentOfChannelPir() : 
				                                0);
	
		// no channels/vlinks to add here
		if (channelLength == 0 && vlinkSize == 0){
	    	// An empty direction counts as success so it does not turn the caller's combined
	    	// result into a failure.
	    	return true;
		}

		int lclDirection = _direction;
		VLinkData.DeviceVLinks vlink = null;
                int INT_100 = 100;
                double MIN_SCE_GC_VALUE_IN_KBPS = 16.0;
                double  BPS_TO_KBPS = 1000.0;
		
		String lclSceName = sceName;

		// access once instead of n times in following loop - PERF
		int[] vlinkIndex = new int[vlinkSize]; String[] vlinkName = new String[vlinkSize]; 
		int[] vlinkDirection = new int[vlinkSize];
		int[][] agc_offset = null;
		int[] agcBWFactor = null;

		// pick the AGC data of the given direction
		if (lclDirection == 0) {
			// The row is replaced by the shared field array, so the write to agc_offset[0][0]
			// below changes upstreamAgcOffset or downstreamAgcOffset itself.
			agc_offset = new int[1][upstreamAgcOffset.length];
			agc_offset[0] = upstreamAgcOffset;
			agcBWFactor = upstreamAgcBwFactor;
		} else {
			agc_offset = new int[1][downstreamAgcOffset.length];
			agc_offset[0] = downstreamAgcOffset;
			agcBWFactor = downstreamAgcBwFactor;
		}
		// Each vlink gets one PIR, CIR and AL value per AGC offset, so the column count must match
		// the offset row sent with it.
		String[][] vlink_pirValue = new String[vlinkSize][agc_offset[0].length]; 
		int[][] vlink_cirValue = new int[vlinkSize][agc_offset[0].length];
		int[][] vlink_al_Value = new int[vlinkSize][agc_offset[0].length];
		int agcBwFactorLength = agcBWFactor.length;
                int int100 = 100;
                int minAgcCirValue = 16;
		long agcPirValue = 0;
                long minagcpirvalue = 0;

		// all vlinks have the same AGCs above. We need to go through the list of vlinks
	
		// reuse vlink, PERF
		for (int i = 0; i < vlinkSize; i++) {
	    
	    	// Forces the first offset to 0 on the shared array; that slot already holds 0 from
	    	// createAgcDataPerDirection.
	    	if (i == 0){
				agc_offset[0][0] = 0; 
	    	}

	    	// reuse
	    	vlink = (VLinkData.DeviceVLinks)addedVlinks.get(i); 
	    	vlinkIndex[i] = vlink.getVlinkIndex(); vlinkName[i] = vlink.getName(); vlinkDirection[i] = lclDirection;
			
                        // in bps. note ifspeed is in bps
                        long pirInBps = (vlink.getIfSpeed() * bwFactor) / int100;

			// convert speed from bps to kbps
			// but enforce that it cannot be below the min sce value for the PIR
			long scePirInKbps = (long) (Math.max((Math.ceil(pirInBps / BPS_TO_KBPS)), MIN_SCE_GC_VALUE_IN_KBPS)); 
                        // The PIR is capped at maxBoxBwSize, which must be in kbps like this
                        // value, and a warning goes to the user log.
                        scePirInKbps = validateAndGetPirValue(scePirInKbps, maxBoxBwSize, lclSceName, vlink.getName());
		    for (int j = 0; j < agcBwFactorLength; j++) {
				
				// Slot 0, the default AGC, always takes the factor-scaled vlink PIR; only the
				// other slots use the smallest legacy-channel PIR.
				if (isMinChannelpirForAGC && (j != 0)) {
					// getMinAgcPirValue returns 0 for a vlink with no legacy channels, which
					// becomes the 16 kbps minimum after the ceiling below.
					agcPirValue  = (getMinAgcPirValue(vlink.getLegacyChannels()) * bwFactor)/ int100;
					agcPirValue = (long)(Math.max((Math.ceil(agcPirValue / 
                                                            BPS_TO_KBPS)), 
                                                            MIN_SCE_GC_VALUE_IN_KBPS));
					// Example: a vlink PIR of 10000 kbps with 20 percent assured gives a floor of
					// 2000 kbps for this AGC.
					minagcpirvalue = (assuredMinChannelPirpercent > 0) ?
								(scePirInKbps * assuredMinChannelPirpercent) / int100 : 0;
					if (agcPirValue > minagcpirvalue) {
						vlink_pirValue[i][j] = Long.toString(agcPirValue);
					}else{
						vlink_pirValue[i][j] = Long.toString(minagcpirvalue);
					}
					
					
				} else {
			    	// Example: a PIR of 10000 kbps with an AGC factor of 50 sends "5000"; the
			    	// product is truncated toward zero.
			    	vlink_pirValue[i][j] = Long.toString((scePirInKbps * agcBWFactor[j]) / int100);
				}
				
				vlink_cirValue[i][j] = minAgcCirValue;
				// -1 is sent as the AL value for every vlink AGC slot.
				vlink_al_Value[i][j] = -1;
		    }

		    
		}

		// allocate them all at once, PERF
		int[] channelIndex = new int[channelLength]; String[] chnllName = new String[channelLength]; 
		int[] channelDirection = new int[channelLength]; String[] channelPirValues = new String[channelLength]; 
		int[] channelCirValues = new int[channelLength]; int[] channel_al_Value = new int[channelLength]; 
		int[] parentVLinkIdxs = new int[channelLength];
		DeviceChannel deviceChannel = null;

		int legacyAl = deviceConfig.getLegacyAl();
		int wnAl = deviceConfig.getWbAl();

		// update the channel arrays

		for (int i = 0; i < channelLength; i++) {

	    	deviceChannel = (DeviceChannel) channels.get(i); 
	    
	    	channelIndex[i] = deviceChannel.getChannelIndex(); chnllName[i] = deviceChannel.getName(); channelDirection[i] = _direction;
	    	if (deviceChannel.isLegacy()) {
				channel_al_Value[i] = legacyAl; 
	    	} else {
				channel_al_Value[i] = wnAl;
	    	}

	    	parentVLinkIdxs[i] = deviceChannel.getVlinkParentIndex();

 	    	// Channel PIR and CIR are scaled by the same direction factor as the vlinks before
 	    	// being converted to kbps.
 	    	long pirInBps = (deviceChannel.getPir() * bwFactor) / int100; 
	    	long cirInBps = (deviceChannel.getCir() * bwFactor) / int100; 
	    	long scePirInKbps = (long) (Math.max((Math.ceil(pirInBps / BPS_TO_KBPS)), MIN_SCE_GC_VALUE_IN_KBPS)); 
             long sceCirInKbps = (long) (Math.max((Math.ceil(cirInBps / BPS_TO_KBPS)), MIN_SCE_GC_VALUE_IN_KBPS)); 
       // Only the PIR is capped, so a CIR above the capped PIR is caught by the check below.
       scePirInKbps = validateAndGetPirValue(scePirInKbps, maxBoxBwSize, lclSceName, deviceChannel.getName());

	    	// A CIR above the PIR is not sent; both values fall back to the 16 kbps minimum and
	    	// the user is warned.
	    	if (sceCirInKbps > scePirInKbps) {
                String message = UserLogMessages.get(
                        VLinkMngrMBean.getUserLogName() + ".SceSetCirError", 
					                    new String[]{Long.toString(scePirInKbps), 
                                                     lclSceName, 
                                                     deviceChannel.getName(),                            
                                                    Long.toString(maxBoxBwSize)});
				UserLog.warn(VLinkMngrMBean.getCategory(), message);
		channelPirValues[i] = "" + minAgcCirValue;
				channelCirValues[i] = minAgcCirValue;
		    } else {
				channelPirValues[i] = Long.toString(scePirInKbps);
				channelCirValues[i] = (int) (sceCirInKbps);
		    }
		}

		boolean updateResult = true;

		// The send is still attempted with a null session, so the invoke below throws and lands in
		// the catch, which also sets failure.
		if (rpcSession == null){
			if (sceName != null) {
				updateResult = false;
			}
			logcat.debug("Null session for sce " + sceName);
		}
	    
		Object[] result = null;
	    
			try {

					if (logAll) {
	    				logcat.info("Sending " + vlinkIndex.length 
							+ " create messages to SCE " + sceName);
					}

					if(logger.isDebugEnabled()){
							logger.debug("****************** Sending the following Vlink and Channel information to SCE ******************\n\n\n");
							for (int i = 0; i < vlinkSize; i++){
									logger.debug("Vlink id : " + vlinkIndex[i] + " Name : " + vlinkName[i] 
										        + " Direction : " + (vlinkDirection[i] ==1?"Down":"up") + " Pir : " + Arrays.toString(vlink_pirValue[i])  
												+ " Cir : " + Arrays.toString(vlink_cirValue[i]) + " AL :" + Arrays.toString(vlink_al_Value[i] ) + "\n");
							}
							for (int i = 0; i < channelLength; i++){
									logger.debug("Channel id : " + channelIndex[i] + " Name : " + chnllName[i] 
												+ " Direction : " + (channelDirection[i] ==1?"Down":"up") + " Pir : " + channelPirValues[i]
												+ " Cir : " + channelCirValues[i] + " AL :" + channel_al_Value[i] + " Parent id: " + parentVLinkIdxs[i] + "\n");
							}
							logger.debug("\n\n\n****************** Finished sending the Vlink and Channel information to SCE ******************\n\n");
					}
	    			// The argument order must match CREATE_VLINK_AND_CHANNEL_SIGNATURE one for
	    			// one.
	    			result = (Object[]) rpcSession.invoke(engageObjectName, CREATE_CHANNEL_AND_VLINK_METHOD, 
					new Object[] { vlinkIndex, vlinkName, 
						   		vlinkDirection, 
						   		agc_offset, 
						   		vlink_pirValue, 
						   		vlink_cirValue,
								vlink_al_Value,
						   		channelIndex,
						   		chnllName,
						   		channelDirection,
								channelPirValues,
								channelCirValues,
						   		channel_al_Value,
						   		parentVLinkIdxs},
			    	CREATE_VLINK_AND_CHANNEL_SIGNATURE);
	    
                                if (logAll) {
                                       logcat.info("SCE completed bulk handling to SCE " + sceName);
                                       StringBuffer strBuff = new StringBuffer();
                                       strBuff.append("Send ");
                                       strBuff.append(vlinkSize);
                                       strBuff.append(" vlink updates and ");
                                       strBuff.append(channelLength);
                                       strBuff.append(" channel updates messages to sce ");
                                       strBuff.append(sceName);
                                       if (result == null || result.length == 0) {
                                           strBuff.append(" without any failures");
                                       }
                                       logcat.info(strBuff.toString());
                                }
			}

			catch (Exception e) {
			    String message = UserLogMessages.get(
                    VLinkMngrMBean.getUserLogName() + ".FailedSendVlinkMsgToSce", 
				    new String[]{sceName});
			    UserLog.error(VLinkMngrMBean.getCategory(), message);
			    logcat.error("Session info " + rpcSession, e);
			    updateResult = false;
	    	}
			
			// A non-empty result lists rejected items, so any such entry makes the call count as
			// failed.
			if (result != null && result.length > 0) {
			    try {
	    			updateResult = false;
		    		String message = null;
		    		String[] errorResult = null;
		    		String channelName = null;
		    		for (int i = 0; i < result.length; i++) {
						errorResult = (String[]) result[i];
						// Entries of up to 3 fields are taken as channel id, direction and error,
						// with the name looked up by "id_direction"; longer entries carry their
						// own message in field 3.
						if (errorResult.length <= 3) {
			    			channelName = addedChannelIdAndDirectionToNameMap.get(errorResult[0]+'_'+errorResult[1]).toString();
			    			message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".SceVlinkErrorMsg", 
								      new String[]{ lclSceName,
								      errorResult[2], 
								      channelName,  
								      errorResult[0]});
						} else {
			    			message = errorResult[3];
						}	
			    		UserLog.error(VLinkMngrMBean.getCategory(), message);
		    		}
				} catch (Exception e) {
					// An unknown key gives a null name and throws here; the error is logged and
					// the failure result stands.
					logcat.error("Failed to print error data " + e, e);
				}
		    }

	return updateResult;

	}
		
	/**
	 * Returns the lowest PIR among the channels, or 0 when the array is empty.
	 */
	private long getMinAgcPirValue(DeviceChannel[] channels) {
		long pirvalue = 0 ;
		for (int i=0;i<channels.length;i++) {
			if (i == 0) {
				pirvalue = channels[i].getPir();
			} else
			if ( channels[i].getPir() < pirvalue ) {
				pirvalue = channels[i].getPir();
			}
		}
		return pirvalue;
	}
	
    /**
     * Values above maxValue are clamped to it with a user-log warning; both values must use the
     * same unit.
     */
    private final long validateAndGetPirValue(long currentVal, long maxValue, String sceName, String elementName) {
            if (currentVal > maxValue) {
                        String message = UserLogMessages.get(
                                        VLinkMngrMBean.getUserLogName() + ".SceSetPirError", 
                                        new String[]{Long.toString(currentVal), 
                                                        sceName, 
                                                        elementName,
                                                        Long.toString(maxValue)});
                        UserLog.warn(VLinkMngrMBean.getCategory(), message);
                        return maxValue;
            }
            return currentVal;
    }
    
    /**
     * Both entries are int arrays: vlink indices, then directions, matching the delete params.
     */
    private final static String[] DELETE_ONLY_SIGNATURE = new String [] {
	int[].class.getName(),
	int[].class.getName()
    };

    /**
     * Each entry must line up with the create params in count, order and array type, or the remote
     * call will not match.
     */
    private final static String[] CREATE_VLINK_AND_CHANNEL_SIGNATURE = new String [] {
	int[].class.getName(),  				// vlink_index int[]
	String[].class.getName(),						// vlink_name String[]
	int[].class.getName(),						// direction int[]
	int[][].class.getName(),		// agc_offset int[][]
	String[][].class.getName(),		// pir_value string[][]
	int[][].class.getName(),		// cir_value int[][]
	int[][].class.getName(),		// al_value int[][]
	int[].class.getName(),						// channel_index int[]
	String[].class.getName(),						// channel_name String[]
	int[].class.getName(),						// direction int[]
	String[].class.getName(),						// pir_value string[]
	int[].class.getName(),						// cir_value int[]
	int[].class.getName(),						// al_value int[]
	int[].class.getName()						// parent_index int[]
    };

    private static final int INT_100 = 100;
    private static final int MIN_AGC_CIR_VALUE = 16;

    /**
     * These stay null until init runs; sending vlinks or channels before init throws on their
     * length.
     */
    private int[] upstreamAgcOffset = null;
    private int[] upstreamAgcBwFactor = null;
    private int[] downstreamAgcOffset = null;
    private int[] downstreamAgcBwFactor = null;    

    protected static Logger logger = Logger.getLogger(SceAgentFrom360Interface.class);
}
