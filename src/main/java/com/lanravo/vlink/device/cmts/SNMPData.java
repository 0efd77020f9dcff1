/*
 * Collects the SNMP communication settings for one device from configuration sections and falls
 * back to fixed defaults. The constructor reads connection settings (community, port, retries,
 * timeouts, log-all flag) from the device section. It reads rate, delay, modulation, width and
 * wideband settings from the general section. Four typed helpers each read one property and return
 * the supplied default when the section, property or value cannot be used. Without a general
 * section, a reduced default set is applied whose content depends on the debug flag. Settings are
 * exposed as public or protected fields rather than only through accessors.
 */
package com.lanravo.vlink.device.cmts;

import com.lorsaza.management.common.CompleteConfFile;
import com.lanravo.vlink.VLinkMngrMBean;

import org.apache.log4j.Logger;

/**
 * Class for holding configuration data related to communication with the Device through SNMP. 
 * 
 */
public class SNMPData {

    /**
     * Returns the community.
     * @return Returns the community.
     */
public String getCommunity() {
    return community;
}
    
    /**
     * @param community The community to set.
     */
	public void setCommunity(String community) {
		this.community = community;
	}

    /**
     * Returns the snmpPort.
     * @return Returns the snmpPort.
     */
    public int getSnmpPort() {
        return snmpPort;
    }
    

    /**
     * @param snmpPort The snmpPort to set.
     */
    public void setSnmpPort(int snmpPort) {
        this.snmpPort = snmpPort;
    }

    /**
     * Each label is followed directly by its value with no separator, as in communitypublic or
     * snmpPort161. Line breaks are inserted before some values, so a label and its value can end
     * up on different lines.
     */
    public String toString(){
    	String lineSeparator = com.lanravo.vlink.VLinkMngrMBean.LINE_SEPARATOR;
    	StringBuffer strBuffer = new StringBuffer();
    	strBuffer.append("community");
    	strBuffer.append(this.community);
    	strBuffer.append(", snmpPort");
    	strBuffer.append(this.snmpPort);
    	strBuffer.append(lineSeparator);
    	strBuffer.append(", retriesForQuery");
    	strBuffer.append(this.retriesForQuery);
    	strBuffer.append(", retriesForFirstConnection");
    	strBuffer.append(this.retriesForFirstConnection);
    	strBuffer.append(", timeOutForQuery");
    	strBuffer.append(lineSeparator);
    	strBuffer.append(this.timeOutForQuery);
    	strBuffer.append(", timeOutForFirstConnection");
    	strBuffer.append(this.timeOutForFirstConnection);
    	strBuffer.append(", debug");
    	strBuffer.append(lineSeparator);
    	strBuffer.append(this.debug);
    	strBuffer.append(", wbSupport");
    	strBuffer.append(this.wbSupport);
    	strBuffer.append(", qam64_6");
    	strBuffer.append(this.qam64_6);
    	strBuffer.append(", qam64_8");
    	strBuffer.append(this.qam64_8);
    	strBuffer.append(", qam256_6");
    	strBuffer.append(this.qam256_6);
    	strBuffer.append(", qam256_8");
    	strBuffer.append(this.qam256_8);
    	strBuffer.append(", qam1024_6");
    	strBuffer.append(this.qam1024_6);
    	strBuffer.append(", qam1024_8");
    	strBuffer.append(this.qam1024_8);
    	strBuffer.append(lineSeparator);
    	strBuffer.append(", delayTimeBetween2SnmpCalls");
    	strBuffer.append(this.delayTimeBetween2SnmpCalls);
    	strBuffer.append(", defaultModulationValue");
    	strBuffer.append(this.defaultModulationValue);
    	strBuffer.append(", defaultWidthValue");
    	strBuffer.append(this.defaultWidthValue);
    	strBuffer.append(", primaryWhenBwIsLessThan100");
    	strBuffer.append(this.setPrimaryWhenBwIsLessThan100);
    	return strBuffer.toString() ;
    	
    }
    
    /*
     * c'tor
     * 
     * Note1: correct to pass the appropriate config file.
     * i.e. Vlink's general or device-specific config file.
     * 
     * Note2 : config file may be of type 'null' (typically when testing or running in debug mode...)
     *
     *
     */
    public SNMPData(CompleteConfFile.Section generalSection,
            CompleteConfFile.Section deviceSection,
            boolean isInDebug , String name, Logger logger){
    	
        // The device name and logger are assigned first because the int and long helpers call
        // logCat.warn with deviceName when a value fails to parse. Moving these lines down would
        // make that warning throw a NullPointerException out of the constructor.
        deviceName = name;
        logCat = logger;
        
        // A null deviceSection makes each lookup throw, and the helpers catch that. The device
        // settings then take their defaults: community "public", port 161, one retry for query and
        // one for first connection, timeouts 5000 and 1000, log-all false.
        community = internalGetPropertyStringValue(deviceSection,SNMP_PROPERTY_COMMUNITY,SNMP_PROPERTY_DEFAULT_COMMUNITY);
        snmpPort = internalGetPropertyIntValue(deviceSection,SNMP_PROPERTY_PORT,SNMP_PROPERTY_DEFAULT_PORT);
        retriesForQuery = internalGetPropertyIntValue(deviceSection,SNMP_PROPERTY_RETRIES_FOR_QUERY,SNMP_PROPERTY_DEFAULT_RETRIES_FOR_QUERY);
        retriesForFirstConnection =   internalGetPropertyIntValue(deviceSection,SNMP_PROPERTY_RETRIES_FOR_FIRST_CONNECTION,SNMP_PROPERTY_DEFAULT_RETRIES_FOR_FIRST_CONNECTION);
        timeOutForQuery   = internalGetPropertyIntValue(deviceSection,SNMP_PROPERTY_TIMEOUT_FOR_QUERY,SNMP_PROPERTY_DEFAULT_TIMEOUT_FOR_QUERY);
        timeOutForFirstConnection   = internalGetPropertyIntValue(deviceSection,SNMP_PROPERTY_TIMEOUT_FOR_FIRST_CONNECTION,SNMP_PROPERTY_DEFAULT_TIMEOUT_FOR_FIRST_CONNECTION);
        debug = internalGetPropertyBooleanValue(deviceSection,SNMP_PROPERTY_DEBUG,SNMP_PROPERTY_DEBUG_DEFAULT);
        
        //  general part
        
        if (generalSection != null) {
            
           
            this.qam64_6  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_64_6,QAM_64_6000000_DEFAULT_VALUE);
            this.qam256_6  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_256_6,QAM_256_6000000_DEFAULT_VALUE);
            this.qam1024_6  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_1024_6,QAM_1024_6000000_DEFAULT_VALUE);
            
            this.qam64_8  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_64_8,QAM_64_8000000_DEFAULT_VALUE);
            this.qam256_8  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_256_8,QAM_256_8000000_DEFAULT_VALUE);
            this.qam1024_8  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_QUOAM_1024_8,QAM_1024_8000000_DEFAULT_VALUE);
            this.delayTimeBetween2SnmpCalls  = internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_DELAY_TIME,SNMP_DELAY_TIME_DEFAULT_VALUE);
            
            this.wbSupport  = internalGetPropertyBooleanValue(generalSection,SNMP_PROPERTY_WB,SNMP_PROPERTY_WB_DEFAULT);
          
            // The value is parsed as int and then narrowed to short, so out-of-range input wraps:
            // 70000 becomes 4464.
            this.defaultModulationValue = (short)internalGetPropertyIntValue(generalSection,SNMP_PROPERTY_MODULATION,SNMP_PROPERTY_DEFAULT_MODULATION);
            // The default 8000000 is an int constant widened to long here.
            this.defaultWidthValue = internalGetPropertyLongValue(generalSection,SNMP_PROPERTY_WIDTH,SNMP_PROPERTY_DEFAULT_WIDTH);
            this.setPrimaryWhenBwIsLessThan100 = internalGetPropertyBooleanValue(generalSection,SNMP_PROPERTY_PRIMARY_SETTINGS,SNMP_PROPERTY_PRIMARY_SETTINGS_DEFAULT);
        }
        
        
        
        else{  // init to default...
 
        	
        	// Without a general section, defaultModulationValue, defaultWidthValue and
        	// setPrimaryWhenBwIsLessThan100 keep their Java initial values 0, 0 and false. In the
        	// general-section path the defaults for these are 2, 8000000 and false.
        	if (!isInDebug){
                this.qam64_6  = 	QAM_64_6000000_DEFAULT_VALUE;
                this.qam64_8  = 	QAM_64_8000000_DEFAULT_VALUE;
                 this.qam256_6  = 	QAM_256_6000000_DEFAULT_VALUE;
                this.qam256_8  =  QAM_256_8000000_DEFAULT_VALUE;
                this.qam1024_6  = QAM_1024_6000000_DEFAULT_VALUE;
                 this.qam1024_8  = QAM_1024_8000000_DEFAULT_VALUE;
                 this.delayTimeBetween2SnmpCalls = SNMP_DELAY_TIME_DEFAULT_VALUE;
                 this.wbSupport = SNMP_PROPERTY_WB_DEFAULT;
            }
            else
            {
            	// In debug mode only the two 256 rates are set, both to the same value; the other
            	// rates and the delay stay 0.
            	this.qam256_6  =  QAM_256_DEBUG_VALUE;
            	this.qam256_8  =  QAM_256_DEBUG_VALUE;
            	 this.wbSupport = SNMP_PROPERTY_WB_DEFAULT;
            }   
        	
            

        }
        return;
        
        
    }
	/**
	 * A present but non-numeric value, such as "5s" or " 5" with a space, logs a warning and
	 * yields the default. Any other exception, such as the NullPointerException from a null
	 * section, yields the default without logging.
	 */
	private int internalGetPropertyIntValue(CompleteConfFile.Section section,String propName,int defaultVal){
	    String value=null;
	    int retValue=defaultVal;
	    try{
	        value=section.getProperty(propName).getValue();
	        retValue = Integer.parseInt(value);
	    }
	    catch(NumberFormatException e)
	    {
	        logCat.warn(this.deviceName + ", Illegal property value " + value + ", for property " + propName);
	    }
	    catch(Exception e)
	    {
	        //Do nothing,use default value
	    }
	    return retValue;
	}
    /**
     * Same rules as the int helper, but values beyond int range, such as 9000000000, parse here
     * without a warning.
     */
    private long internalGetPropertyLongValue(CompleteConfFile.Section section,String propName,long defaultVal){
        String value=null;
        long retValue=defaultVal;
        try{
            value=section.getProperty(propName).getValue();
            retValue = Long.parseLong(value);
        }
        catch(NumberFormatException e)
        {
            logCat.warn(this.deviceName + ", Illegal property value " + value + ", for property " + propName);
        }
        catch(Exception e)
        {
            //Do nothing,use default value
        }
        return retValue;
    }
	/**
	 * Any exception yields the default without logging; a value that is found is returned as read,
	 * without trimming.
	 */
	private String internalGetPropertyStringValue(CompleteConfFile.Section section,String propName,String defaultVal){
	    
	    String retValue=defaultVal;
	    try{
	        retValue=section.getProperty(propName).getValue();
	    }
	    catch(Exception e)
	    {
	        //Do nothing,use default value
	    }
	    return retValue;
	}

	 /**
	  * Only "yes" or "true" in any case, or exactly "1", give true. Any other value that is found,
	  * such as "on" or "0", gives false rather than the default. Only a lookup exception returns
	  * defaultVal, and nothing is logged.
	  */
	 private boolean  internalGetPropertyBooleanValue(CompleteConfFile.Section section,String propName,boolean defaultVal){
	        String value=null;
	        try{
	            value=section.getProperty(propName).getValue();
	            if (value.equalsIgnoreCase("yes") ||
	                value.equalsIgnoreCase("true")||
	                value.equals("1"))
	                return true;
	            
	            return false;
	            
	        }
	        catch(Exception e)
	        {
	            return defaultVal;
	        }
	        
	       
	    }

	 
	 
	//------------------- Members -------------------//
	 private Logger logCat =null;
	    
	    
	    
	    
		////////////// Properties  //////////////////////
		

		public String community=null;
	    /**
	     * Filled once by the constructor; nothing in this class checks the ranges of these values
	     * after that.
	     */
	    public int snmpPort;
	    public int retriesForQuery;
	    protected int retriesForFirstConnection;
	    public int timeOutForQuery;
	    protected int timeOutForFirstConnection;
	    protected boolean debug;
	    protected boolean wbSupport;
	    protected boolean setPrimaryWhenBwIsLessThan100;
	    public short defaultModulationValue;
	    public long defaultWidthValue;
	    public int qam64_6;
	    public int qam64_8;
	    public int qam256_6;
	    public int qam256_8;
	    public int qam1024_6;
	    public int qam1024_8;
        protected int delayTimeBetween2SnmpCalls;
       
        
        ////////////// Private Constants  //////////////////////
        private final static String SNMP_PROPERTY_RETRIES_FOR_QUERY = "num_of_retries_for_query";
        private final static String SNMP_PROPERTY_RETRIES_FOR_FIRST_CONNECTION = "num_of_retries_for_first_connection";
        private final static String SNMP_PROPERTY_TIMEOUT_FOR_QUERY = "timeout_between_retry_for_query";
        private final static String SNMP_PROPERTY_TIMEOUT_FOR_FIRST_CONNECTION = "timeout_for_first_connection";
        private final static String SNMP_PROPERTY_DEBUG = "log_all";
        private final static String SNMP_PROPERTY_WB = "wideband_support";
        private final static String SNMP_PROPERTY_MODULATION = "default_modulation_value";
        private final static String SNMP_PROPERTY_WIDTH = "default_width_value";
        private final static String SNMP_PROPERTY_PRIMARY_SETTINGS = "set_primary_if_bw_less_than_100";
        private static final String SNMP_PROPERTY_QUOAM_64_6 = "qam64_6";
        private static final String SNMP_PROPERTY_QUOAM_64_8 = "qam64_8";
        private static final String SNMP_PROPERTY_QUOAM_256_6 = "qam256_6";
        private static final String SNMP_PROPERTY_QUOAM_256_8 = "qam256_8";
        private static final String SNMP_PROPERTY_QUOAM_1024_6 = "qam1024_6";
        private static final String SNMP_PROPERTY_QUOAM_1024_8 = "qam1024_8";
        private static final String SNMP_PROPERTY_DELAY_TIME = "snmp_delay_time";

        private final static String SNMP_PROPERTY_DEFAULT_COMMUNITY = "public";
	    private final static int SNMP_PROPERTY_DEFAULT_RETRIES_FOR_QUERY = 1;
	    private final static int SNMP_PROPERTY_DEFAULT_RETRIES_FOR_FIRST_CONNECTION = 1;
	    private final static int SNMP_PROPERTY_DEFAULT_TIMEOUT_FOR_QUERY = 5000;
	    private final static int SNMP_PROPERTY_DEFAULT_TIMEOUT_FOR_FIRST_CONNECTION = 1000;
	    private final static int SNMP_PROPERTY_DEFAULT_PORT = 161;
	    private final static int SNMP_PROPERTY_DEFAULT_MODULATION = 2;
	    private final static int SNMP_PROPERTY_DEFAULT_WIDTH = 8000000;
	    private final static boolean SNMP_PROPERTY_PRIMARY_SETTINGS_DEFAULT = false;
	    private final static boolean SNMP_PROPERTY_DEBUG_DEFAULT = false;
	    private static final boolean SNMP_PROPERTY_WB_DEFAULT = true;
	    private static final int QAM_64_6000000_DEFAULT_VALUE = 27000000;
	    private static final int QAM_64_8000000_DEFAULT_VALUE = 37000000;
        private static final int QAM_256_6000000_DEFAULT_VALUE = 38000000;
        private static final int QAM_256_8000000_DEFAULT_VALUE = 50000000;
        private static final int QAM_1024_6000000_DEFAULT_VALUE = 60000000;
        private static final int QAM_1024_8000000_DEFAULT_VALUE = 60000000;
        /**
         * Used only in debug mode with no general section, for both 256 rates.
         */
        private static final int QAM_256_DEBUG_VALUE = 42884296;
        private static final int SNMP_DELAY_TIME_DEFAULT_VALUE = 0;

        /** Device name */
        private String deviceName = null;
       
       
        
        /**
         * These two device-section keys are public, unlike the other property names, which stay
         * private.
         */
        public final static String SNMP_PROPERTY_COMMUNITY = "snmp_community";
        public final static String SNMP_PROPERTY_PORT = "port";
       
}
