/*
 * Contract for the vlink manager, covering lookups of vlinks, channels, SCEs and devices, batch
 * device actions (query, show, import, logging, removal), and utility calls such as CSV import,
 * SNMP query and renaming. Every method declares WrapperException; most device actions also
 * declare InvocationException. VLinkApiFactory returns an implementation built on a ProxyHandler.
 */
package com.lanravo.vlink;

import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.WrapperException;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceIllegalNameException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public interface VLinkApi 
{
    public boolean isVlmRunning()  throws WrapperException;
    
    public boolean isSceExist(String sceName)  throws WrapperException;
    
    /**
     * Identifies a channel by device index, a short channel-set id and a string channel index;
     * getVlinkDataByIndex takes the same three kinds of value.
     */
    public String getChannelName(int deviceIdx, short channelSetId, 
            String channelIndex)
        throws WrapperException;
    
    public Object[] getVlinkDataByName(String vlinkName)
    	throws WrapperException;
    
    public Object[] getVlinkDataByChannelName(String vlinkName) 
    	throws WrapperException;
    
    public String getDeviceSceName(String deviceName)
    	throws WrapperException;
    
    public Object[] getVlinkDataByIndex(int deviceIdx, short advertStatus,
    		String downstreamIndex)
    	throws WrapperException;
    
    public int[] getVlinkIDs(String[] vlinkName)  throws WrapperException;
    
    public Object[] getFormattedInfo()
    	throws InvocationException, WrapperException;
    
    /**
     * The masked flag is a boxed Boolean. Besides WrapperException, the method declares the two
     * device exceptions for a name that does not exist or is illegal; getDeviceAliases and
     * getDeviceVlinks declare the same pair.
     */
    public Object[] getFormattedDevice(String deviceName, Boolean masked)
    	throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException;
    
    /**
     * Both prefix searches return results grouped as VLinkData.DeviceVLinks and take an int maxNum
     * from the caller.
     */
    public VLinkData.DeviceVLinks[] getVLinksNamesInRange(String deviceNamePrefix, 
            String vlinkPrefix, int maxNum)
    	throws WrapperException;
    
    public VLinkData.DeviceVLinks[] getVlinkNamesWithPrefix(String vlinkNamePrefix, 
            String adapterName, int maxNum, String sceName)
    	throws WrapperException;
    
    /**
     * The batch device actions that follow take an array of names and return an untyped Object[],
     * so callers must know the element types.
     */
    public Object[] synchVLMWithVLink(String[] vlinkNames)
    	throws InvocationException, WrapperException;
    
    public Object[] startQueryOnDevice(String[] deviceNames)
    	throws InvocationException, WrapperException;
    
    public Object[] showSubsOnDevice(String[] deviceNames)
    	throws InvocationException, WrapperException;
    
	public Object[] querySubsOnDevice(String[] deviceNames) 
		throws InvocationException, WrapperException;
	
    /**
     * Unlike the batch actions, this method works on one device and one vlink and returns
     * String[]. It also declares the javax.management lookup and invocation exceptions and
     * DeviceDoesNotExistException, which callers must catch alongside WrapperException and
     * InvocationException.
     */
    public String[] importSubsOnDevice(String deviceName, String vlinkName)
    	throws InvocationException, WrapperException,
    	InstanceNotFoundException, MalformedObjectNameException,
    	MBeanException, ReflectionException, NullPointerException,
    	DeviceDoesNotExistException;
    
    public Object[] enableLoggingOnDevice(String[] deviceNames)
    	throws InvocationException, WrapperException;
    
    public Object[] disableLoggingOnDevice(String[] _deviceNames)
			throws InvocationException, WrapperException;

    public Object[] setDeviceHostName(String deviceName, String hostName)
    	throws InvocationException, WrapperException;
    
    public String[] getDeviceAliases(String deviceName)
    	throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException;
    
    public Integer[][] getDeviceVlinks(String deviceName, String vlinkName)
    	throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException;
    
    /**
     * Mixes an int device index, a long down-set index and string names for the SCE and mapping to
     * select the subscribers returned.
     */
    public String[] getSubscribersRelatedToVlink(int cmtsIndex, 
            long vlinkDownSetIndex,  String vlinkName, int deviceId, 
            String sceName, String mappingName)
    	throws WrapperException;
    
    /**
     * Returns String[] for a batch of device names, while removeDevices takes the same kind of
     * array and returns nothing.
     */
    public String[] verifyDeviceRemoval(String[] deviceNames)
    	throws InvocationException, WrapperException;
    
    public void removeDevices(String[] deviceNames)
    	throws InvocationException, WrapperException;
    
    public String getDeviceInfoSupportUsage(String deviceName)
        		throws InvocationException, WrapperException;
    
    public void resetDeviceInternalCounterDevelopperUsage(String deviceName)
    throws InvocationException, WrapperException;
    
    public String importexportcsvfile(String serverName,String importfilename)
            throws InvocationException, WrapperException;
    
    public Object[] importSubsIntoQueue(String[] deviceNames)
    		throws InvocationException, WrapperException;
    
    /**
     * Takes a JMX ObjectName rather than a device name, unlike the surrounding device operations.
     */
    public boolean isStarted(ObjectName processorName)
    		 throws WrapperException;
    
    /**
     * Both mapping views return a single Object for one device name.
     */
    public Object showipdrvlinkmappings(String devicename)
        throws InvocationException, WrapperException;
    
    public Object showdhcpvlinkmappings(String devicename)
            throws InvocationException, WrapperException;
    
    /**
     * Takes the OID, community and IP address as strings and returns String[].
     */
    public String[] snmpBgQuery(String oidstr, String communitystr, String ipAddr)
		throws InvocationException, WrapperException;
    
    public String changeVlinkName(String ForwardFileName) throws WrapperException;
}
