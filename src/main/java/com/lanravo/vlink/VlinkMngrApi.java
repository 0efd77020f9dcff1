/*
 * Client-side facade that forwards each call through the BaseApi dispatcher to a management bean
 * named by an MBeanNames constant, mostly VLINK_MNGR and in a few cases IPDR_LEG or RDR_DHCP_LEG.
 * Each call passes an operation name, an argument array and a parallel array of type names, the
 * same shape as a JMX MBeanServer.invoke call, then casts the returned Object to the expected
 * type. Some methods log a WrapperException before rethrowing it. The device methods look at the
 * root cause instead and rethrow a device exception directly, so callers can catch the typed
 * exception.
 */
package com.lanravo.vlink;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceIllegalNameException;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class VlinkMngrApi extends BaseApi implements VLinkApi {
	public String toString(){
		return super.toString();
	}
	
	/**
	 * Package-private, so instances are built inside this package; the dispatcher goes to BaseApi,
	 * which performs every invoke and getAttribute call.
	 */
	VlinkMngrApi(Api dispatcher) {
		super(dispatcher);
	}

	public boolean isVlmRunning() throws WrapperException {
		try{
			// Reads the bean attribute startValue rather than invoking an operation; the result is
			// cast to Boolean and unboxed.
			return ((Boolean)getAttribute(MBeanNames.VLINK_MNGR, "startValue")).booleanValue();
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}

	}
	
	public boolean isSceExist(String sceName) throws WrapperException{
		try{
			// The remote operation is named isSceExists; this string, not the Java method name,
			// selects the target operation.
			return ((Boolean)invoke(MBeanNames.VLINK_MNGR, "isSceExists",
				      new Object[]{sceName},
				      new String[]{STRING_CLASS_NAME})).booleanValue();
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}

	}
	
	public String getChannelName(int channelIndex,short direction,String giaddr) throws WrapperException{
		try{
			// The boxed Integer and Short arguments are described by INTEGER_CLASS_NAME and
			// SHORT_CLASS_NAME, and the signature array must list types in the same order as the
			// values.
			return (String)invoke(MBeanNames.VLINK_MNGR, "getChannelName",
				      new Object[]{new Integer(channelIndex),new Short(direction),giaddr},
				      new String[]{INTEGER_CLASS_NAME,SHORT_CLASS_NAME,STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}
	
	public String getDeviceSceName(String deviceName) throws WrapperException{
		try{
			return (String)invoke(MBeanNames.VLINK_MNGR, "getDeviceSceName",
				      new Object[]{deviceName},
				      new String[]{STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}
	
	public Object[] getVlinkDataByName(String vlinkName) throws WrapperException {
		try{
			return (Object[])invoke(MBeanNames.VLINK_MNGR, "getVlinkDataByName",
				      new Object[]{vlinkName},
				      new String[]{STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}
	
	public Object[] getVlinkDataByChannelName(String channelName) throws WrapperException {
		try{
			return (Object[])invoke(MBeanNames.VLINK_MNGR, "getVlinkDataByChannelName",
				      new Object[]{channelName},
				      new String[]{STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}

	public Object[] getVlinkDataByIndex(int vlinkId, short direction, String sceName) throws WrapperException {
		try{
			return (Object[])invoke(MBeanNames.VLINK_MNGR, "getVlinkDataByIndex",
				      new Object[]{new Integer(vlinkId),new Short(direction),sceName},
				      new String[]{INTEGER_CLASS_NAME,SHORT_CLASS_NAME,STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}
	
	public int[] getVlinkIDs(String[] vlinkName) throws WrapperException {
		try{
			// The whole String array is one argument, so it is wrapped in a one-element Object
			// array with a single STRING_ARRAY_CLASS_NAME entry.
			return (int[])invoke(MBeanNames.VLINK_MNGR, "getVlinkIDs",
				      new Object[]{vlinkName},
				      new String[]{STRING_ARRAY_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}

	public Object[] getFormattedDevice(String deviceName, Boolean detailed) throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException {
		try{
			return (Object[])invoke(MBeanNames.VLINK_MNGR, "getFormattedDevice",
				      new Object[]{deviceName,detailed},
				      new String[]{STRING_CLASS_NAME,"boolean"});
		}
		catch(WrapperException e){
			// The does-not-exist check runs first; if the root cause is neither device exception,
			// both checks return normally and the original WrapperException is rethrown.
			checkDeviceDoesNotExistException(e);
			checkDeviceIllegalName(e);
			
			throw e;
		}
	}

	public String[] getDeviceAliases(String deviceName) throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException {
		try{
			return (String[])invoke(MBeanNames.VLINK_MNGR, "getDeviceAliases",
				      new Object[]{deviceName},
				      new String[]{STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			checkDeviceDoesNotExistException(e);
			checkDeviceIllegalName(e);
			
			throw e;
		}
		
	}
	public Integer [][] getDeviceVlinks(String deviceName,String direction) throws DeviceDoesNotExistException, DeviceIllegalNameException, WrapperException {
		try{
			// The result is cast to a two-dimensional Integer array, so the bean must return
			// exactly that type or the cast fails with ClassCastException.
			return (Integer [][])invoke(MBeanNames.VLINK_MNGR, "getDeviceVlinks",
				      new Object[]{deviceName,direction},
				      new String[]{STRING_CLASS_NAME,STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			checkDeviceDoesNotExistException(e);
			checkDeviceIllegalName(e);
			
			throw e;
		}
	}
	public Object[] getFormattedInfo()throws InvocationException,WrapperException{
	       // Uses the no-argument invoke form; from here on, exceptions propagate without being
	       // logged here.
	       return (Object[])invoke(MBeanNames.VLINK_MNGR,"getFormattedInfo");
		
	}		

	public Object[] synchVLMWithVLink(String[] sceList) throws InvocationException,WrapperException{
		return (Object[])invoke(MBeanNames.VLINK_MNGR,"synchVLMWithVLink",
	              new Object[] {sceList},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}			 
	
	public VLinkData.DeviceVLinks[] getVLinksNamesInRange(String sceName,String firstName, int numOfVlinks)throws WrapperException{
			return (VLinkData.DeviceVLinks[])invoke(MBeanNames.VLINK_MNGR,"getVLinksNamesInRange",
		              new Object[] {sceName,firstName,new Integer(numOfVlinks)},
		              new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME,"int"});
	}
	
	public VLinkData.DeviceVLinks[] getVlinkNamesWithPrefix(String sceName,String lastBulkEnd,int numOfVlinks,String prefix)throws WrapperException{
		return (VLinkData.DeviceVLinks[])invoke(MBeanNames.VLINK_MNGR,"getVlinkNamesWithPrefix",
	              new Object[] {sceName,lastBulkEnd,new Integer(numOfVlinks),prefix},
	              new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME,"int",STRING_CLASS_NAME});

	}

	public String[] getSubscribersRelatedToVlink(int vlinkId,long alias,String direction,int numOfVlinks, String firstName,String prefix)throws WrapperException{
		// Six arguments: the values and the type names (int, long, String, int, String, String)
		// must stay aligned position by position.
		return (String[])invoke(MBeanNames.VLINK_MNGR,"getSubscribersRelatedToVlink",
	              new Object[] {new Integer(vlinkId),new Long(alias),direction,new Integer(numOfVlinks),firstName,prefix},
	              new String[] {"int","long",STRING_CLASS_NAME,"int",STRING_CLASS_NAME,STRING_CLASS_NAME});
	}
	
	public Object[] showSubsOnDevice(String[] devices)throws WrapperException{
		return (Object[])invoke(MBeanNames.VLINK_MNGR,"showSubsOnDevice",
	              new Object[] {devices},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}
	
	public Object[] querySubsOnDevice(String[] devices)throws WrapperException{
		return (Object[])invoke(MBeanNames.VLINK_MNGR,"querySubsOnDevice",
	              new Object[] {devices},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}
	
	public Object[] startQueryOnDevice(String [] device)throws InvocationException,WrapperException{
		return (Object[])invoke(MBeanNames.VLINK_MNGR,"startQueryOnDevice",
	              new Object[] {device},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}
	public Object[] enableLoggingOnDevice(String [] device)throws InvocationException,WrapperException{
			return (Object[])invoke(MBeanNames.VLINK_MNGR,"enableLoggingOnDevice",
	              new Object[] {device},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}
	public Object[] disableLoggingOnDevice(String[] device)throws InvocationException,WrapperException{
			return (Object[])invoke(MBeanNames.VLINK_MNGR,"disableLoggingOnDevice",
	              new Object[] {device},
	              new String[] {STRING_ARRAY_CLASS_NAME});
	}

	public Object[] setDeviceHostName(String deviceName, String hostName)throws InvocationException,WrapperException{
		return (Object[])invoke(MBeanNames.VLINK_MNGR,"setDeviceHostName",
	              new Object[] {deviceName,hostName},
	              new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME});
	}
    
	
	public String[] verifyDeviceRemoval(String[] deviceList)throws InvocationException,WrapperException{
		return (String[])invoke(MBeanNames.VLINK_MNGR,"verifyDeviceRemoval",
	              new Object[] {deviceList},
	              new String[] {STRING_ARRAY_CLASS_NAME});		
	}
	public void removeDevices(String[] deviceList)throws InvocationException,WrapperException{
	       // Any return value of the remote operation is discarded.
	       invoke(MBeanNames.VLINK_MNGR,"removeDevices",
	              new Object[] {deviceList},
	              new String[] {STRING_ARRAY_CLASS_NAME});
		
	}
	public String getDeviceInfoSupportUsage(String deviceName) throws InvocationException,WrapperException{
		return (String)invoke(MBeanNames.VLINK_MNGR,"getDeviceInfoSupportUsage",
	              new Object[] {deviceName},
	              new String[] {STRING_CLASS_NAME});
	}

	public void resetDeviceInternalCounterDevelopperUsage(String deviceName) throws InvocationException,WrapperException{
	       invoke(MBeanNames.VLINK_MNGR,"resetDeviceInternalCounterDevelopperUsage",
	              new Object[] {deviceName},
	              new String[] {STRING_CLASS_NAME});
		
	}
	private void checkDeviceDoesNotExistException(Exception ex) throws DeviceDoesNotExistException
	{
		// Exceptions.getRoot follows the cause chain; only when the innermost cause is a
		// DeviceDoesNotExistException is that exception thrown itself, otherwise the method
		// returns and the caller carries on.
		if(Exceptions.getRoot(ex) instanceof DeviceDoesNotExistException){
			LOGCAT.debug("unwarpping DeviceDoesNotExistException from " + ex,ex);
			DeviceDoesNotExistException dde = (DeviceDoesNotExistException)Exceptions.getRoot(ex);
			// refresh the stack trace to the current call site
			dde.fillInStackTrace();
			throw dde;
		}
		
	}
	private void checkDeviceIllegalName(Exception ex) throws DeviceIllegalNameException
	{
		// Same unwrapping as the check above, for DeviceIllegalNameException.
		if(Exceptions.getRoot(ex) instanceof DeviceIllegalNameException){
			LOGCAT.debug("unwarpping DeviceIllegalNameException from " + ex,ex);
			DeviceIllegalNameException die = (DeviceIllegalNameException)Exceptions.getRoot(ex);
			// refresh the stack trace to the current call site
			die.fillInStackTrace();
			throw die;
		}
		
	}

	public String importexportcsvfile(String srcFileName,String dstFileName) throws InvocationException,WrapperException{
		return (String)invoke(MBeanNames.VLINK_MNGR,"importexportcsvfile",
              new Object[] { srcFileName,dstFileName},
              new String[] { STRING_CLASS_NAME,STRING_CLASS_NAME });
		
	}

    public Object[] importSubsIntoQueue(String[] subs) throws InvocationException,WrapperException
    {
 		return (Object[])invoke(MBeanNames.VLINK_MNGR,"importSubsIntoQueue",
	              new Object[] {subs},
	              new String[] {STRING_ARRAY_CLASS_NAME});

    }
	public boolean isStarted(ObjectName objname) throws WrapperException {
		try{
			// Invokes an operation literally named getAttribute on the given bean, with isStarted
			// as its argument, rather than using the dispatcher's own getAttribute as isVlmRunning
			// does.
			return ((Boolean)invoke(objname, "getAttribute",
				      new Object[]{"isStarted"},
				      new String[]{STRING_CLASS_NAME})).booleanValue();
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}

	}

	public Object showipdrvlinkmappings(String direction)throws InvocationException,WrapperException {
		// Sent to the IPDR_LEG bean through its getAttribute operation, with the direction string
		// as the argument; the result is returned uncast.
		return invoke(MBeanNames.IPDR_LEG,
			      "getAttribute",
			      new Object[]{direction},
			      new String[]{STRING_CLASS_NAME});

		
	}
	
	
	public Object showdhcpvlinkmappings(String direction)throws InvocationException,WrapperException {
		// Same pattern as the IPDR call above, against the RDR_DHCP_LEG bean.
		return invoke(MBeanNames.RDR_DHCP_LEG,
			      "getAttribute",
			      new Object[]{direction},
			      new String[]{STRING_CLASS_NAME});

		
	}
	
	public String changeVlinkName(String vlinkName) throws WrapperException {
		try{
			return (String)invoke(MBeanNames.VLINK_MNGR, "changeVlinkName",
				      new Object[]{vlinkName},
				      new String[]{STRING_CLASS_NAME});
		}
		catch(WrapperException e){
			LOGCAT.error(e, e);
			throw e;
		}
	}

	/**
	 * One logger shared by all instances; it is static, so the instance methods above can use it
	 * although it is declared after them.
	 */
	private static final Logger LOGCAT = Logger.getLogger(VlinkMngrApi.class);

	/* (non-Javadoc)
	 * @see com.lanravo.vlink.VLinkApi#importSubsOnDevice(java.lang.String, java.lang.String)
	 */
	public String[] importSubsOnDevice(String deviceName,String outputFile)
	throws InvocationException, WrapperException, InstanceNotFoundException, MalformedObjectNameException, MBeanException, ReflectionException, NullPointerException, DeviceDoesNotExistException {
		
	       // Sent to IPDR_LEG, not VLINK_MNGR; this call uses no try/catch, so none of the listed
	       // checked exceptions is unwrapped here.
	       return (String[])invoke(MBeanNames.IPDR_LEG,"importSubsOnDevice",
	               new Object[] {deviceName,outputFile},
	               new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME});
		 		
		
	}
	
	public String[] snmpBgQuery(String deviceName,String queryMode,String subscriberMode) 
		throws InvocationException, WrapperException{
		LOGCAT.debug("Calling SNMP BG QUERY for clu option for device " + deviceName);
	       // Three String arguments are passed in the order device name, query mode, subscriber
	       // mode, matching the three STRING_CLASS_NAME entries.
	       return (String[])invoke(MBeanNames.VLINK_MNGR,"snmpBgQuery",
	           new Object[] {deviceName,queryMode,subscriberMode},
	           new String[] {STRING_CLASS_NAME,STRING_CLASS_NAME,STRING_CLASS_NAME});
		}
	
	
	
}
