/*
 * Runs one device's SNMP query as a Runnable. run marks the query as in process, calls the
 * subclass's startQueryProcess, and passes the returned state, the stop reason or QUERY_FAILURE to
 * queryCompleted. queryCompleted calls close and, outside debug mode, stamps the completion time
 * and notifies VLinkDataSynchMngr and DeviceQueryMngr. Subclasses fill the shared maps and IP
 * lists through the SNMP helpers, which need the snmp field to be set first; get hands its result
 * back through the responseArrayString field rather than a return value. Channel-set maps keyed
 * "a_b" are built either from an SNMP table walk, whose values are normalized, or from a per-IP
 * CSV file under the config directory.
 */
package com.lanravo.vlink.device;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lanravo.vlink.VLinkDataSynchMngr;
import com.lanravo.vlink.VLinkMngrMBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/** 
 * This class is responsible for supplying information regarding the activities of the devices.
 */
public abstract class DeviceQueryObserver
	implements Runnable
	{

		private String channelMapFileEndsWith="chset";
	
		/**
		 * Query not started yet
		 */
		public static final short QUERY_NOT_STARTED = 0;
	
		/**
		 * If Query Completes
		 */
		public static final short QUERY_COMPLETE = 1;
		
		/**
		 * If Query Stopped
		 */
		public static final short QUERY_STOPPED = 2;
		
		/**
		 * If there will be error in query
		 */
		public static final short QUERY_FAILURE = 3;
		
		/**
		 * Waiting for Query to Start
		 */
		public static final short QUERY_WAITING_FOR_PROCESS = 4;
		
		/**
		 * Query is in progress
		 */
		public static final short QUERY_IN_PROCESS = 5;
		
		/**
		 * Query waiting for deletion
		 */
		public static final short QUERY_NEED_TO_BE_DELETED = 6;
		
		/**
		 * Query postponed due to cmts reboot
		 */
		public static final short QUERY_STOPPED_FOR_CMTS_REBOOT = 7;

		/**
		 * These three codes form a set of their own, numbered from zero like the QUERY_* states
		 * but separate from them, so they are not positions in QUERY_STATUS.
		 */
		protected static final short NEW_IP_WAS_FOUND = 0;

		protected static final short DEVICE_DISCONNECTION = 1;

		protected static final short DEVICE_NOT_EXISTS = 2;
	
		/**
		 * States of Query for various stages			
		 */
		public static final String [] QUERY_STATUS = 
		{
			"Not started", "Completed", "Stopped", "Failure", "Waiting for query", "In-query", "Waiting For Deletion", "Query postponed due to CMTS just got rebooted" 
		};
	
		/**
		 * Operational mode.
		 */
		public static final short MODE_OPERATIONAL = 0;
		
		/**
		 * Debug mode; completed queries are not synchronized and stop requests are ignored.
		 */
		public static final short MODE_DEBUG = 1;
		
		/**
		 * Current operation mode.
		 */
		private short operationMode = MODE_OPERATIONAL;

		/**
		 * This would be the used Ip for Querying the Device.
		 */
		protected String usedDeviceIp = null;

		/**
		 * Device Host Name which has to be fetched in the Device Query.
		 */
		protected String sysName = null;

		/**
		 * Mac Layer Collection For That Device.
		 */
		protected HashMap macLayerCollectionByName = new HashMap();
		
		/**
		 * Mac Layer Collection For That Device keyed by index.
		 */
		protected HashMap macLayerCollectionByIndex = new HashMap();

		/**
		 * Wideband index to corresponding Mac Layer index.
		 */
		protected HashMap wbIdxToMacLayerIdx = new HashMap();
		
		/**
		 * Wideband List For a Particular Device.
		 */
		protected HashMap wbIndexToWbObjectMap = new HashMap();
		
		/**
		 * Wideband List For a Particular Device.
		 */
		protected HashMap<String,DeviceWideBandData> wbIndexToWB = new HashMap<String,DeviceWideBandData>();

		/**
		 * The Channel List For That Set of Devices.
		 */
		protected HashMap channelIndexToChannelData = new HashMap();
		
		/**
		 * The Primary Interface Set For That Set of Devices.
		 */
		protected HashSet primaryInterface = new HashSet();

		/**
		 * The Collection of the Ips associated with that given Device.
		 */
		protected ArrayList ipCollection = new ArrayList();

		/**
		 * This Collection Consists of Main Ip Collection.
		 */
		protected ArrayList mainIpCollection = new ArrayList();

		/**
		 * Stop Flag.
		 */
		protected boolean toStop = false;
		
		/**
		 * Data of the queried device.
		 */
		protected DeviceData deviceData = null;
		
		/**
		 * Name of the queried device.
		 */
		protected String deviceName = null;

		/**
		 * Response Array for MibTable and Index.
		 */
		protected String responseArrayString[][] = null;

		/**
		 * Snmp4J PDU variable
		 */
		protected PDU requestPDU = null;

		/**
		 * Log4J variable
		 */
		protected static Logger logCat = Logger.getLogger(DeviceQueryObserver.class);

		/**
		 * Query Complete Time
		 */
		private long queryCompletionTime = 0;
		
		/**
		 * This constant can be used as OID and used later with all the calls where need to get system time of the device
		 */
		public static final String SYS_UP_TIME_OID = ".1.3.6.1.2.1.1.3.0";

		/**
		 * This Variable will tell whether the Query Status
		 */
		private short lastQueryStatus = QUERY_NOT_STARTED;
		
		/**
		 * If There is FAILURE in Queries Failure Strings will be hold here
		 */
		protected String queryFailureReason = null;

		
		/**
		 * True when device data was supplied on construction
		 */
		protected boolean isAvailableForQuery = false;

		/**
		 * Giaddr token.
		 */
		public final static String GIADDR_TOKEN = ";";

		/**
		 * Comma separator.
		 */
		public final String COMMA_SEPARATOR = ",";
		
		/**
		 * Colon separator.
		 */
		public final String COLON_SEPARATOR = ":";
		
		/**
		 * Space separator.
		 */
		public final String EMPTY_SEPARATOR = " ";
		
		/**
		 * Device Up Time
		 */
		public int deviceUpTime;
		
		/**
		 * Constant For Hundered Percentage
		 */
		public static final double CONST_100_PERCENTAGE = 100;
		
		/**
		 * Query Manager object to be used when checking for stop requests.
		 */
		private DeviceQueryMngr deviceQueryMngr = null;

		/**
		 * Cell positions used by get: cell 0 holds the returned OID and cell 1 its value.
		 * snmpGetTableWithOID stores its rows the other way round.
		 */
		public static final int OID_INDEX = 0;

		public static final int BINDING_INDEX = 1;

		/**
		 * Starts as null; get, snmpGet and the table walk call methods on it, so a subclass must
		 * assign it before using any of them.
		 */
		protected Snmp snmp = null;
		
		
		/**
		 * Reads "<ip>_chset.csv" through readFile and keeps only rows whose fourth field equals
		 * "upstream", ignoring case; no SNMP traffic is involved.
		 */
		public Map<String,String> getUpChannelsMappingFromFile(String deviceIp){
    		String fileName = deviceIp+"_"+channelMapFileEndsWith;
    		return readFile(fileName,"upstream");
    	}
    	
    	/**
    	 * Same file as the upstream variant, filtered on "downstream" in the fourth field.
    	 */
    	public Map<String,String> getDownChannelsMappingFromFile(String deviceIp){
    		String fileName = deviceIp+"_"+channelMapFileEndsWith;
    		return readFile(fileName,"downstream");
    	}
    	
    	/**
    	 * Table columns walked by the two SNMP mapping methods; the last two sub-identifiers of
    	 * each returned OID become the map key.
    	 */
    	private static final String UP_OID="1.3.6.1.4.1.4491.2.1.20.1.22.1.2";
    	private static final String DOWN_OID="1.3.6.1.4.1.4491.2.1.20.1.23.1.2";
    	
    	/**
    	 * To get Map of UpChannel Set, keyed by the last two OID index parts.
    	 */
    	public Map<String,String> getUpChannelsMapping(CommunityTarget target){
    		Map<String,String> upChannelsMapping = new HashMap<String,String>();			
    		// Rows come back as {value, OID}, so s[i][0] is the channel-set value and s[i][1] is
    		// the full OID string.
    		String[][] s = snmpGetTableWithOID(target, new String[] {UP_OID});
    		if(s!=null)	    			   
    		logCat.debug(" SNMP output for upchannelSet"+UP_OID+"\n******"+Arrays.toString(s)+"\n*****");
	    		else
	    	 logCat.debug(" SNMP output for upchannelSet"+UP_OID+" NULL");	     
    		// A null table read gives an empty map.
    		for(int i=0;s!=null&&i<s.length;i++){  	    			
    			// Only the last two dotted parts are used, e.g. an OID ending in ".5.300" gives
    			// the key "5_300" and the id 300.
    			String[] sd = s[i][1].split("\\.");	    			
    			String channelSet= s[i][0];    
    			// An empty value skips normalization and is stored as it is, provided the id
    			// passes the check below.
    			if (channelSet != null && channelSet.length() > 0) { 
    				// Values not in colon-separated hex form are replaced by the hex codes of
    				// their characters, e.g. "A" (too short to count as hex) becomes "41".
    				if (!isHexDigit(channelSet)) {
    					// Meaning need to convert to Hex
    					channelSet = stringToHex(channelSet);
    					}
    				// A value of at most two hex digits is read as a number and stored in decimal,
    				// e.g. "41" becomes "65" and "1A" becomes "26"; a parse failure drops the row.
    				if (channelSet.length() <= 2) {
    					// short hex value to be converted to decimal.
    					try {
    						channelSet = Integer.toString(Integer.parseInt(channelSet, 16));
    						} catch(NumberFormatException e) {
    						    logCat.error("Error in converting Up channelset :" + Arrays.toString(s[i]));
    							continue; 
    						}
    					}
    				else {
    					// Longer hex values lose their colons, e.g. "01:02:03" becomes "010203".
    					channelSet = channelSet.replaceAll(":","");
    					}
    	        	}
        		Integer chSetId = 0;
        		
                // skip channel sets with id <= 0xFF
        		try{
        			// A non-numeric last OID part cannot be an id, so the row is logged and
        			// skipped.
        			chSetId = Integer.parseInt(sd[sd.length-1]);
        			}
        		catch(NumberFormatException e){
        			logCat.error("Unable to convert the channelSetId "+ sd[sd.length-1]+" to integer. Ignoring this.");
        			continue;
        			}
        		
        		// Only ids above 255 are kept: 256 is stored while 255 or less is only logged. A
        		// repeated key keeps the last row's value.
        		if(chSetId > 255){
        			upChannelsMapping.put(sd[sd.length-2]+"_"+sd[sd.length-1],channelSet);
    			}
    			else
    			{
    				logCat.info("No need to add upChSet " + channelSet + " as it is legacy.");
    			}
    					    			
    		}
    		// Empty when the walk failed, returned no rows, or every row was skipped.
    		return upChannelsMapping;
    	}
    	
    	/**
    	 * To get Map of DownChannel Set, keyed by the last two OID index parts.
    	 */
       	public Map<String,String> getDownChannelsMapping(CommunityTarget target){
    		// Follows the same steps as getUpChannelsMapping, except for where colons are removed.
    		Map<String,String> downChannelsMapping = new HashMap<String,String>();			
    		 String[][] s = snmpGetTableWithOID(target, new String[] {DOWN_OID});
    		 if(s!=null)
    		 logCat.debug(" SNMP output for downchannelSet"+ DOWN_OID+"\n******"+Arrays.toString(s)+"\n*****");
	    		 else
	    			 logCat.debug(" SNMP output for downchannelSet"+ DOWN_OID +" NULL");
	    			 
    		// A null table result skips the loop and yields an empty map.
    		for(int i=0;s!=null&&i<s.length;i++){  	    			
    			String[]sd=s[i][1].split("\\.");    	    					
    			String channelSet= s[i][0];
    			if (channelSet != null && channelSet.length() > 0) {
    				if (!isHexDigit(channelSet)) {
    					// Meaning need to convert to Hex
    					channelSet = stringToHex(channelSet);
    					}
    				// As in the upstream method, short hex values become decimal, e.g. "0F"
    				// becomes "15"; a value that cannot be parsed drops the row.
    				if (channelSet.length() <= 2) {
    					// short hex value to be converted to decimal.
    					try {
    						channelSet = Integer.toString(Integer.parseInt(channelSet, 16));    					
    						} catch(NumberFormatException e) {
    						    logCat.error("Error in converting Down channelset :" + Arrays.toString(s[i]));
    							continue; 
    						}
    					}      				
    				}
    			// Here colons are stripped from every non-empty value after the conversion, not
    			// only from long ones, e.g. "0a:0b:0c" becomes "0a0b0c".
    			channelSet = channelSet.replaceAll(":","");		        
    			Integer chSetId = 0;
    			// skip channel sets with id <= 0xFF
    			
    			try{
    				chSetId = Integer.parseInt(sd[sd.length-1]);
    				}
    			catch(NumberFormatException e){
    				logCat.error("Unable to convert the channelSetId "+sd[sd.length-1]+" to integer. Ignoring this.");
    				continue;
    				}
    			
    			// Ids of 255 or less are logged and left out; larger ids are stored under
    			// "<second-last>_<last>".
    			if(chSetId > 255){
    				downChannelsMapping.put(sd[sd.length-2]+"_"+sd[sd.length-1],channelSet);
    			}
    			else
    			{
    				logCat.info("No need to add downChSet " + channelSet + " as it is legacy.");
    			}
    		}

    		return downChannelsMapping;
    	}	
	 
	    
	    
        /**
         * Accepts colon-separated hex pairs of length two or more: every third character (index 2,
         * 5, 8...) must be ':' and every other one a hex digit. For example "0a" and "0a:1b" pass,
         * while "0a1b", "abc" and "0a:" fail.
         */
        public static boolean isHexDigit(String hexDigit){
               // Strings shorter than two characters, including the empty string, are never
               // treated as hex.
               if(hexDigit.length() <2 ){
                              return false;
               }
               char[] hexDigitArray = hexDigit.toCharArray();
               int hexDigitLength = hexDigitArray.length;
               for(int i=0;i<hexDigitLength ;i++){
                              boolean isNotHex = Character.digit(hexDigitArray[i], 16) == -1;
                              // Any separator position holding something other than ':' rejects
                              // the string at once, before the hex test.
                              if((i+1) % 3 == 0){
                                             if( hexDigitArray[i] != ':'){
                                                            return false;
                                             }
                              }
                              // A non-hex character is only allowed as the ':' at a separator
                              // position, and never as the last character, so a trailing colon is
                              // rejected.
                              if(isNotHex){
                                             if((i+1) % 3 == 0){
                                             if(i == hexDigit.length()-1 || hexDigitArray[i] != ':'){
                                                            return false;
                                             }
                                             }else{
                                                            return false;
                                             }

                              }
                              
               }
               return true;
        }

        /**
         * Turns each character's code into lowercase hex, padding codes below 16 to two digits,
         * e.g. "A\n" gives "410a"; codes of 256 or more give three or four digits.
         */
        public static String stringToHex( String str)
        {
           char[] chars = str.toCharArray();
           StringBuffer strBuffer = new StringBuffer();
           int intvalue = 0;
           for(int i = 0; i < chars.length; i++){
               intvalue = (int)chars[i];
                   if(intvalue < 16) {
                              strBuffer.append("0");
               }
                   strBuffer.append(Integer.toHexString(intvalue));
           }
            return strBuffer.toString();
       }
       
	    /**
	     * Walks the given table columns over the whole table (both index bounds null mean no
	     * limit) and returns one row per table event, stored as {value, OID}. The callers in this
	     * class pass a single column.
	     */
	    private  String[][] snmpGetTableWithOID(CommunityTarget target, String oid[])
        {        
	    	String responseArray[][]=null;
	    	try{
	    			try {
	    				// A listen failure is only logged, and the walk is still tried.
	    				snmp.listen();
	    			}catch (IOException e) {
	    				logCat.error("Failed to get snmp table for OID " + ArrayUtilities.appendToString(oid) + 
	      	  	              ", SnmpTarget = " + target.toString(), e);
	    			}	    			
	    			
	    			TableUtils utils =new TableUtils(snmp,new DefaultPDUFactory());
	    			OID lowerIndex = null;
		            OID upperIndex = null;
	    			OID[] arr=new OID[oid.length];
	    			for(int i=0;i<oid.length;i++)
	    				 arr[i] = new OID(oid[i]);
	    			
	    			List list = utils.getTable(target, arr, lowerIndex, upperIndex);
	    			responseArray = new String[list.size()][2];
	    			Object[] listObject = list.toArray();
	    			int listSize = listObject.length;
	    			TableEvent tableEvent=null;
	    			VariableBinding[] varialbeBindingArray=null;
	    			for (int listCount = 0; listCount < listSize; listCount++) {	    				
	    				tableEvent = (TableEvent)listObject[listCount];
	    				varialbeBindingArray = tableEvent.getColumns();
	    				// A single event without columns discards every row and returns null.
	    				if(varialbeBindingArray == null){	    					
	    					return null;	
	    				}
	    				int varialbeBindingArrayLength = varialbeBindingArray.length;
	    				for (int j = 0; j < varialbeBindingArrayLength; j++) {
	    					responseArray[listCount][j] = varialbeBindingArray[j].getVariable().toString();
	    					responseArray[listCount][j+1] = varialbeBindingArray[j].getOid().toString();	    					
	    				}
	    			}	    			
	    			return responseArray;  			
    		}catch(Exception e){
    			logCat.error("Failed to get snmp table for OID " + ArrayUtilities.appendToString(oid) + 
    	  	              ", SnmpTarget = " + target.toString(), e);
    		}
    		return responseArray;    		
        }
	    
   
	    
	    /**
	     * Reads sysUpTime and returns true only when the device has been up for more than
	     * deviceUpTime minutes, or for at least an hour or a day. It expects the value as
	     * "h:mm:ss.hh", optionally preceded by "N day(s), ". With deviceUpTime 5, "0:07:12.50"
	     * gives true, "0:03:00.00" gives false and "1 day, 0:00:01.00" gives true.
	     */
	    public boolean isDeviceJustUp(CommunityTarget target){
    		boolean deviceUp=false;
    		String []strArray;
    		String [] noOfDays;
    		String [] time;
    		String [] secArray;
    		String oidVal;
    		String response = ".1.3.6.1.2.1.1.3.0"; /* SysUpTime */
    		// The prefix is the OID without its leading dot, because returned OIDs print without
    		// one, so the prefix check in get matches.
    		String[][] result = snmpGet(target, response, response.substring(1));
    		// No response, an SNMP error or a prefix mismatch leaves the result null, and the
    		// answer is false.
    		if(result!= null && result[0][0]!=null){
    			// A comma appears only when the uptime carries a day count, as in "2 days,
    			// 3:04:05.06".
    			if(result[0][1].contains(COMMA_SEPARATOR)){
    				 strArray= result[0][1].split(COMMA_SEPARATOR);
    				 oidVal = strArray[0];
    				 if(oidVal.contains("day")){
    				    noOfDays = oidVal.split(EMPTY_SEPARATOR);
    				    // Any positive day count counts as up.
    				    if(Integer.parseInt(noOfDays[0]) > 0)
    				    	deviceUp = true;
    				 }else{
    					oidVal =  strArray[1];
    					if(oidVal.contains(COLON_SEPARATOR)){
    						 time= oidVal.split(COLON_SEPARATOR);
    				         secArray = time[2].split("\\.");
    				         // An uptime of exactly 0:00:00.00 counts as not up.
    				         if(Integer.parseInt(time[0])==0 && Integer.parseInt(time[1])==0 && Integer.parseInt(secArray[0])==0 && Integer.parseInt(secArray[1])==0){
    	    				    deviceUp = false;
    	    				 }else if(Integer.parseInt(time[0]) > 0)
    	    					    deviceUp = true;
    				             else if(Integer.parseInt(time[1]) > deviceUpTime )
    				                   deviceUp = true;		
    				             else
    				    	         deviceUp = false;
    				    }
    				  }

    		     }else{
    		    	 // Without a comma the whole value is the time part, e.g. "0:12:30.00": hours
    		    	 // 0, minutes 12 against deviceUpTime.
    		    	 oidVal = result[0][1];
    		    	 if(oidVal.contains(COLON_SEPARATOR)){
  					     time= oidVal.split(COLON_SEPARATOR);
  					     secArray = time[2].split("\\.");
  					     if(Integer.parseInt(time[0])==0 && Integer.parseInt(time[1])==0 && Integer.parseInt(secArray[0])==0 && Integer.parseInt(secArray[1])==0){
  			    				deviceUp = false;
  						 }else if(Integer.parseInt(time[0]) > 0)
  				               deviceUp = true;
  					         else if(Integer.parseInt(time[1]) > deviceUpTime )
  				    	           deviceUp = true;	
  					         else
  				        		   deviceUp = false;
						     }
    		    	 }
    		    }else{
    		    	return deviceUp;	
    		        } 
    		return deviceUp;
    		}
    	
	    /**
	     * Sends one request and leaves the result in responseArrayString. Each row stores the OID
	     * in cell 0 and the value in cell 1. The result is null when there is no response or when
	     * the first returned OID is outside oidPrefix. On an SNMP error status the field is also
	     * set to null.
	     */
	    protected void get(CommunityTarget target, String oid, int pduType, String oidPrefix) 
		{
	    	// Each call builds a fresh single-binding request and keeps it in requestPDU,
	    	// replacing the previous one.
	    	requestPDU = new PDU();
			requestPDU.add(new VariableBinding(new OID(oid)));
			requestPDU.setType(pduType);
			ResponseEvent response = null;

			try {
				// A listen failure is only logged; the send below is still attempted.
				snmp.listen();
			} catch (IOException e) {
				logCat.error("Failed to list for snmp "+ snmp, e);
			}
			try {
				response = snmp.send(requestPDU, target);
			} catch (IOException e) {
				logCat.error("Failed to send on snmp "+ snmp, e);
			}
			
			// A failed send leaves response null, so a send error and a timeout end the same way,
			// with no result.
			PDU responsePdu = (response == null) ? null : response.getResponse();
			if (responsePdu == null) {
				logCat.warn("Failed to get response on snmp " + target.getAddress() + " for request " + requestPDU + 
		                     ", problem may be in agent communication, timeouts or retries");
				responseArrayString = null;
				return;
			}
			
			//handling for getting string type of values
			if( responsePdu.getErrorStatus() == PDU.noError){
				
				int pduSize = responsePdu.size();
				// The result is written straight into the shared field, so every call overwrites
				// what earlier calls left there.
				responseArrayString = new String[pduSize][2];
				String lclReponseArrayStr[][] = responseArrayString;
				OID retrieveOid = null;
				int lvlOIDIndex = 0;
				int lclBindingIndex = 1;
				for(int i=0; i<pduSize; i++){
					retrieveOid = responsePdu.get(i).getOid();
					
					// Only the first binding is checked against oidPrefix. An OID outside the
					// prefix, such as the one a get-next returns past the end of a subtree, is
					// reported as no result.
					if((i == 0) && !retrieveOid.toString().startsWith(oidPrefix)){
						responseArrayString = null; //Resetting the reference.
						return;
					}

					lclReponseArrayStr[i][lclBindingIndex] = responsePdu.get(i).getVariable().toString();
					lclReponseArrayStr[i][lvlOIDIndex] = responsePdu.get(i).getOid().toString();
				}
			}
			else
			{
				logCat.error("Failed to get response from " + snmp + ", pdu result = " + responsePdu.toString());
				responseArrayString = null;
			}
	    }
		
		/**
		 * Plain GET wrapper that hands back the field get has just filled, so the caller must use
		 * it before the next request on this object.
		 */
		protected String[][] snmpGet(CommunityTarget target, String oid, String oidPrefix) 
		{
			get(target, oid, PDU.GET, oidPrefix);
			return responseArrayString;
		}
		
		public void run(){
			try{
				logCat.debug(getDeviceHostName() + " query started");
				// Records the in-process state, both locally and on the container's DeviceData,
				// before any subclass work begins.
				setQueryState(QUERY_IN_PROCESS, null);
				short queryResult = startQueryProcess();
				queryCompleted(queryResult);				
			}
			catch (QueryStoppedException e)
			{
				// A stop raised through checkIfToStop ends the query with the state carried by the
				// exception, QUERY_STOPPED when it comes from checkIfToStop.
				queryCompleted(e.getStopReason());
			}
			catch (Throwable e)
			{
				logCat.error(getDeviceName() + " Unexpected error in query operation", e);
				queryFailureReason = "Unexpected Error when quering the Device" + e.getMessage();
				queryCompleted(QUERY_FAILURE);
			}
		}

		/**
		 * Stores the state locally and on the DeviceData that DeviceContainer holds under
		 * getDeviceName(); if no device is found there, only the local field changes.
		 */
		protected void setQueryState(short state, String reason) 
		{
			// Only the upper bound is checked: states 0 to 7 match the eight QUERY_STATUS entries,
			// and 8 or more throws.
			if(state >= QUERY_STATUS.length) 
			{
				throw new IllegalArgumentException(state + " is unknown device query state");
			}
			lastQueryStatus = state;
			DeviceData device = DeviceContainer.getInstance().getDevice(this.getDeviceName());
			if (device != null)
			{
				device.setQueryState(lastQueryStatus, reason);
			}
		}

		/**
		 * With null data, every field keeps its default and only isAvailableForQuery records the
		 * absence. With data, the name, host name and main IP list are taken from it and the query
		 * manager is fetched for stop checks.
		 */
		protected DeviceQueryObserver(DeviceData data) {

			if(data != null){
				deviceData = data;
				deviceName = deviceData.getName();
				deviceQueryMngr = DeviceQueryMngr.getInstance();				
				isAvailableForQuery = true;	
				sysName = data.getSysName();			
				// Assigns the list that data.getMainIpCollection() returns, replacing the empty
				// list created at declaration.
				mainIpCollection = data.getMainIpCollection();		

			}else{
				isAvailableForQuery = false;
			}
		}
		
		/**
		 * Each Query Class Should Implement these two Methods.
		 */
		protected abstract short startQueryProcess() 
			throws Exception;
		
		protected abstract void close();		
		/**
		 * All common Activities to be done for Queries when a Particular Query Completes.
		 */
		protected void queryCompleted(short queryStatus)
		{			
			// The final state is set and close() runs before anything else, so resources are
			// released even in debug mode.
			lastQueryStatus = queryStatus;
			close();
			if (logCat.isDebugEnabled())
			{
				// queryStatus indexes QUERY_STATUS, so it must be between 0 and 7. deviceData must
				// be set here and below.
				logCat.debug("Finish query on device " + deviceData.getName() + "; queryStatus:" + QUERY_STATUS[queryStatus]);
			}
			// In debug mode no completion time is stamped and no one is notified, so
			// getSynchCompletionTime keeps its earlier value, 0 if no query has completed before.
			if(isInDebug())
			{
				return;
			}
			queryCompletionTime = System.currentTimeMillis();
			// The synchronizer gets this observer and its SCE name, then the query manager is told
			// by device name that the query is over; the order puts the data hand-off first.
			VLinkDataSynchMngr.getInstance().synchronizeDeviceOperation(this, deviceData.getSceName());
			DeviceQueryMngr.getInstance().queryCompleted(deviceData.getName());
		}

		
		public abstract String getDeviceName(); 

		public abstract String getDeviceNameByIp(CompleteConfFile.Section section, CompleteConfFile.Section defaultSection, String deviceIp)
			throws DeviceNotRespondingException;

		public final String getDeviceHostName(){ 
			return sysName; 
		}
		
		/**
		 * Gets the IP address actually used for Device query
		 * 
		 * @return IP
		 */
		public final String getDeviceUsedIp() 
		{
			return usedDeviceIp;
		}
		
		public abstract void clearData();
		
		/**
		 * Builds a report of the host name, main IPs, all IPs, MAC layer entries and wideband
		 * entries. Values in macLayerCollectionByName must be DeviceMacLayerData and values in
		 * wbIndexToWbObjectMap must be WbInterface, or the casts throw.
		 */
		public String toString()
		{
			StringBuffer buf = new StringBuffer(); 
			String separator = VLinkMngrMBean.LINE_SEPARATOR;
			buf.append("SysName=" + sysName + separator);			
			int ipSize = mainIpCollection.size();

			if(ipSize > 0){
				buf.append("main ip addresses:" + separator);
				buf.append("-----------------" + separator);
				ArrayList lclMainIpCollection = mainIpCollection;
				for(int i=0;i<ipSize;i++){
					buf.append("ip[" + i + "]=" + lclMainIpCollection.get(i) + separator);
				}
			}else{
				buf.append("Could not find main ip address" + separator);
			}

			ipSize = ipCollection.size();
			if(ipSize > 0){
				buf.append("ip list:" + separator);
				buf.append("-------" + separator);
				ArrayList lclIpCollection = ipCollection;
				for(int i=0;i<ipSize;i++){
					buf.append("ip[" + i + "]=" + lclIpCollection.get(i) + separator);
				}
			}else{
				buf.append("Could not find ips " + separator);
			}

			buf.append(separator);
			buf.append("MAC Layer Detailed Interface List:" + separator);
			buf.append("----------------------------------" + separator);
			for(Iterator iter = macLayerCollectionByName.values().iterator();iter.hasNext();)
				buf.append(((DeviceMacLayerData)iter.next()).toString() + separator);

			buf.append(separator);
			buf.append("Wideband Detailed Interface List:" + separator);
			buf.append("----------------------------------" + separator);
			for(Iterator iter = wbIndexToWbObjectMap.values().iterator();iter.hasNext();)
				buf.append(((WbInterface)iter.next()).toString() + separator);

			return buf.toString();
		}

		public String[] getIpArray(){
			// Copies the IP list into a new array; every entry must be a String for the typed
			// toArray to succeed.
			return (String[])ipCollection.toArray(new String[ipCollection.size()]);
		}

		/**
		 * This getter and the map getters below hand out the fields themselves, not copies, so
		 * callers see and affect later changes.
		 */
		public final ArrayList getMainIpCollection()
		{
			return mainIpCollection;
		}
				
		public final HashMap getMacLayerCollection()
		{
			return macLayerCollectionByName;
		}

		public final HashMap getWideBandCollection()
		{
			return wbIndexToWbObjectMap;
		}
		
		public final HashMap getChannelList()
		{
			return channelIndexToChannelData;
		}

		//------- methods related to operational workflow -----------
		public final boolean isToStop()
		{
			return toStop;		
		}
		
		public final long getSynchCompletionTime()
		{
			return queryCompletionTime;
		}
		
		public final String getLastQueryStatus()
		{
			// Turns the stored state index into its text, e.g. 5 gives "In-query".
			return QUERY_STATUS[lastQueryStatus];
		}
		
		public final short getLastQueryStatusIdx()
		{
			return lastQueryStatus;
		}
		
		public final String getLastQueryFailureDesc()
		{
			return queryFailureReason;
		}
		
		/**
		 * Only starts the thread it is given; this observer runs only if the thread was built
		 * around it.
		 */
		public void startQuery(Thread queryThread)
		{
			queryThread.start();
		}
		
		public DeviceData getDeviceData() {
			return deviceData;
		}

		public void setDeviceData(DeviceData deviceData) {
			this.deviceData = deviceData;
		}
		

		/**
		 * In debug mode, completed queries are not synchronized and checkIfToStop never throws.
		 */
		public void setDebugMode()
		{
			this.operationMode = MODE_DEBUG;
		}


		public void setOperationalMode()
		{
			this.operationMode = MODE_OPERATIONAL;
		}
		
		public Snmp getSnmp() {
			return snmp;
		}

		//------- internal methods -----------
		protected void startQueryOnDevices(HashSet deviceList){
			
			// Asks the query manager to start a query for each element, using its toString() as
			// the device name.
			DeviceQueryMngr queryMngr = DeviceQueryMngr.getInstance();
			for(Iterator iter = deviceList.iterator();iter.hasNext();){
				queryMngr.startQuery(iter.next().toString(),false);
			}		
		}
		

		protected boolean isInDebug()
		{
			if(operationMode == MODE_DEBUG) 
			{
				return true;
			}
			return false;
		}

		/**
		 * Subclasses call this between steps. The stop signal comes from the query manager, not
		 * from the toStop field, and the thrown exception is caught in run, which completes the
		 * query with QUERY_STOPPED.
		 */
		protected void checkIfToStop() throws QueryStoppedException 
		{
			if(operationMode == MODE_DEBUG) 
			{
				return;
			}
			
			if (deviceQueryMngr.isToStop()) 
			{
				queryFailureReason = "Stop request";
				throw new QueryStoppedException(DeviceQueryObserver.QUERY_STOPPED, queryFailureReason);
			}
		}

		/**
		 * Reads codeRoot + "config" + separator + fileName + ".csv". A missing file gives an empty
		 * map. Each non-blank line is split on commas, and when field 3 matches stream (ignoring
		 * case), field 0 + "_" + field 1 maps to field 2, e.g. "5,300,010203,upstream" maps
		 * "5_300" to "010203".
		 */
		public HashMap<String, String> readFile(String fileName, String stream){
			
			HashMap<String,String> ht = new HashMap<String,String>();
			StringBuilder local_fileName = new StringBuilder();
	        BufferedReader br = null;
	        local_fileName.append(FileManagerMBean.getCodeRoot());
	        local_fileName.append("config");
	        local_fileName.append(File.separator);
	        local_fileName.append(fileName);
	        local_fileName.append(".csv");
	        
	        File f = new File(local_fileName.toString());
	        
	        if(f.exists()){
	        	try {
	                br = new BufferedReader(new FileReader(f));
	                String line;
	                while((line = br.readLine() )!= null){
	                	if(line.trim().length()== 0)
	                		continue;
		                String[] splitstring = line.split(",");
		                // A line with fewer than four fields throws here; the catch below logs it
		                // and ends reading, so entries added before that line are still returned.
		                if(stream.equalsIgnoreCase(splitstring[3])){   
		                	// A repeated key keeps the value from the later line.
		                	ht.put(splitstring[0]+"_"+splitstring[1],splitstring[2]);	                	   
		                }  
	                } 	                
	        	}
	            catch(Exception e){
	                logCat.error("Error occured while reading the " + local_fileName.toString() + " file :: " + e.getMessage(), e);
	            }
	            finally {
	                // The reader is closed whether reading finished or failed; a close failure is
	                // only logged.
	                try {
	                    if(br != null) {
	                        br.close();
	                    }
	                }
	                catch (IOException e) {
	                    logCat.error("IO Exception in handling file", e);
	                }
	            }
	        }
	        return ht;
		}

}
