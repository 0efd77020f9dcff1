package com.lanravo.vlink.sce;

import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lanravo.vlink.device.DeviceConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javax.management.ObjectName;

/**
 *    <code>SceAgentInterface</code> is the base class of the sce agent. It allows a plugable sce
 *    agent for different styles of sce.  
 */
public abstract class SceAgentInterface {
    
    /* members of the sce agent */
    
    /* the sce's name */
    protected String sceName;

    /* the logger used */
    protected org.apache.log4j.Category logcat;

    /* whether or not to log everything */
    protected boolean logAll;    

	/* the rpc session into sce */
	protected RpcSessionObjectImpl rpcSession = null;

	/* the engage link object name */
	protected ObjectName engageObjectName;
	
    /**
     *   create a new SceAgentInterface
     *
     *   @param currentSceName - the name of the sce to be accessed by this agent
     *   @param logger - the log4j logger used for failure logging
     *   @param logAll - determines if input/output info should be logged
     *   @param sceSession - the rpc session into sce
     *   @param engageObjName - the object name into sce
     */

    protected SceAgentInterface(String currentSceName, 
								org.apache.log4j.Category logger, 
								boolean logAll, 														
								RpcSessionObjectImpl sceSession,
								ObjectName engageObjName) {
												
		this.sceName = currentSceName;
		this.logcat = logger;
		this.logAll = logAll;		
		rpcSession = sceSession;
		engageObjectName = engageObjName;
    }

    /**
     *  the method that constructs the data to be sent to
     *  the sce. The data is initially in a list, but will be put into
     *  arrays before the sce creation call.
     *
     *  @param addedVlinks - a list containing the virtual links to create
     *  @param addedUpstreamChannels - a list containing the upstream channels to create
     *  @param addedDownstreamChannels - a list containing the downstream channels to create
     *  @param addedChannelIdAndDirectionToNameMap - a map of channel id&direction strings to channel names
     *  @param addedVlinkIdAndDirectionToNameMap - a map of vlink id&direction strings to vlink names
     *  @param deviceConfig - the device config
     *  @param maxBoxBwSize in kbps
     *  @return true for success and false for failure
     */
    protected abstract boolean sendVlinkUpdateMessage(ArrayList addedVlinks,
			  				   ArrayList addedUpstreamChannels,
							   ArrayList addedDownstreamChannels,
							   HashMap addedChannelIdAndDirectionToNameMap,
							   HashMap addedVlinkIdAndDirectionToNameMap,
							   DeviceConfig deviceConfig,
							   long maxBoxBwSize);

    /**
     *  the method that constructs the data to be sent to
     *  the sce for sending delete messages
     *  the data is initially in a list, but will be converted to an int array
     * before the sce creation call.
     *
     *  @param channelList - the list of channels to delete
     *  @param vlinksRelatedToDevice - the list of virtual links
     *  @return an integer value representing the result of the invocation
     */
    protected abstract int sendDeleteMessage(ArrayList channelList, ArrayList vlinksRelatedToDevice);

	/**
	 *  this method is used for initialization methods that need to wait
	 *  before the agent is initialized. The method should be called before
	 *  the first time it is ever used, and if the device is disabled and
	 *  enabled.
	 *
	 *  @param deviceConfig - the device configuration
	 */
	protected abstract void init(DeviceConfig deviceConfig);

    /**
     *  overrides the super's <code>toString</code>
     *
     *  @return the super's string representation
     */
    public String toString() {
		return super.toString();
    }

}
