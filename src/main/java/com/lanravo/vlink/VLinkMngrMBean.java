/*
 * Exposes the vlink manager as a JMX dynamic MBean: the attribute and operation tables built in
 * buildDynamicMBeanInfo lead remote calls to methods here, and those methods mostly delegate to
 * shared singletons such as the device and SCE containers, the query manager, the data
 * synchronization manager and the data repository. Configuration arrives through
 * applyConfiguration and then postAllApply, and redundancy changes arrive through makeActive and
 * makeStandby; the isBoot and isActiveState flags these set decide whether the scheduler callbacks
 * startQuery, removeUnRequiredIPs and periodicSnmpBgQuery do any work. Peer MBeans register their
 * operation tables through registerToVLM, and callLegOperation sends an operation to each
 * registered peer whose declared signature matches. CMTS login data is converted from a CSV import
 * into an encrypted file and loaded into a static map keyed by CMTS IP.
 */
package com.lanravo.vlink;

import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.cli.EncryptorUtil;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.device.DeviceRepositoryData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class VLinkMngrMBean extends ExtendedMBean implements ConfigurationParticipant,
                                                             OperationalStateAgent,OperationalStateParticipant,MappingPolicyInterface
{

    /**
     * Upper bounds on vlink indices per direction; 1023 fits in 10 bits, well inside the 16 low
     * bits that VLINK_MASK reserves for the index.
     */
    public static final int MAX_NUMBER_OF_UPSTREAM_VLINKS   = 1023;
    public static final int MAX_NUMBER_OF_DOWNSTREAM_VLINKS = 1023;
    /**
     * Lowest index accepted as valid for a channel or vlink.
     */
    public static final int MIN_CHANNEL_VALID_INDEX = 1;
    public static final int MAX_VLINK_DEFAULT_VALID_INDEX = 1023;
    /**
     * Bit layout of a packed vlink id, read with these masks: the value 0x00310005 holds 3 in the
     * SCE bits (0x00310005 & SCE_MASK is 0x00300000, shifted right by 20 gives 3), 1 in the
     * direction bits ((value & DIRECTION_MASK) >> 16) and 5 in the vlink bits (value &
     * VLINK_MASK).
     */
    public static final int VLINK_MASK              = 0x0000FFFF; // 0->15 bits
    public static final int SCE_MASK                = 0xFFF00000; // 20->31 bits
    private static final int DIRECTION_MASK         = 0x000F0000; // 16->19 bits
    /**
     * Direction codes, held in bits 16 to 19 of a packed id; getChannelName rejects any other
     * short, and internalGetVlinkData maps each code to the other one when it looks up associated
     * vlinks.
     */
    public static final short DIRECTION_UP          = 0;
    public static final short DIRECTION_DOWN        = 1;
    /**
     * Width and offsets of the direction and SCE fields; 16 + 4 = 20, so the SCE field begins
     * right where the direction field ends.
     */
    private static final short VLINK_ID_NUM_OF_BITS_FOR_DIRECTION = 4;
    private static final int VLINK_ID_DIRECTION_BIT_OFFSET = 16;
    public static final int VLINK_ID_SCE_BIT_OFFSET = 20;

    /**
     * Direction codes already shifted into place: DIRECTION_DOWN (1) shifted left by
     * VLINK_ID_DIRECTION_BIT_OFFSET (16) gives 0x00010000, and up stays zero.
     */
    public static final int DIRECTION_UP_MASK = 0x00000000;
    public static final int DIRECTION_DOWN_MASK = 0x00010000;

    /**
     * JMX attribute names that getAttribute matches with equals, so a client must send them
     * exactly as written here, including the double space inside the two Giaddr names.
     */
    public static final String IS_ACTIVE_STATE = "isActiveState";

    public static final String VLM_START = "startValue";
    public static final String DEVICE_P2P_START = "Device P2P start";
    public static final String SCE_LIST = "Sce List";
    public static final String DEVICE_LIST = "Device List";
    public static final String QUERY_MNGR_DATA = "Query Manager Data";
    public static final String CM_MNGR_DATA = "CM Data";
    public static final String VLM_CONF_DATA = "VLink Configuration Data";
    public static final String GIADDR_MAP_BY_IP_DATA = "Giaddr Table  by IP Data";
    public static final String GIADDR_MAP_BY_DEVICE_DATA = "Giaddr Table  by Device Data";
    public static final String SEQUENCER_INFO = "Thread Sequencers info";
    public static final String LOGIN_HANDLER_OBJECT = "Login Handler Object";

    /**
     * Slot positions in each Object[] row the data repository returns for a vlink;
     * internalGetVlinkData overwrites the SCE name, additional-info and associated-vlinks slots in
     * place, and getVlinkIDs and changeVlinkName read the id from slot 0.
     */
    public static final int VLINK_DATA_ARRAY_SIZE = 10;
    public static final int VLINK_DATA_VLINK_ID = 0;
    public static final int VLINK_DATA_DEVICE_NAME = 1;
    public static final int VLINK_DATA_DIRECTION = 2;
    public static final int VLINK_DATA_IF_DPEED = 3;
    public static final int VLINK_DATA_SCE_NAME = 4;
    public static final int VLINK_DATA_ADDTINAL = 5;
    public static final int VLINK_DATA_NAME = 6;
    public static final int VLINK_DATA_LEGACY_CHANNEL = 7;
    public static final int VLINK_DATA_WB_CHANNEL = 8;
    public static final int VLINK_DATA_ASSOCIATE_VLINKS = 9;

    /**
     * Slot positions within a channel row of CHANNEL_DATA_ARRAY_SIZE entries.
     */
    public static final int CHANNEL_DATA_ARRAY_SIZE = 5;
    public static final int CHANNEL_DATA_ID = 0;
    public static final int CHANNEL_DATA_NAME = 1;
    public static final int CHANNEL_DATA_PIR = 2;
    public static final int CHANNEL_DATA_CIR = 3;
    public static final int CHANNEL_DATA_AL = 4;
    
    /**
     * Category name that getCategory returns.
     */
    public static final String VLM_CATEGORY_NAME = "VLM";
    
    /**
     * Markers that getVlinkDataByName looks for: a name containing WB takes the index-and-name
     * lookup, and the lowercased name is searched for upstream to choose the direction.
     */
    private final String WB_LABEL = "WB";
    private final String UPSTREAM_LABEL = "upstream";
    
    /**
     * Set while periodicSnmpBgQuery walks the devices, so a call that arrives before the previous
     * walk ends only logs a warning; the finally block there clears it even when the walk throws.
     */
    private boolean periodicSnmpBgRunning= false;
    
    /**
     * CMTS login details keyed by CMTS IP, refilled by loadCMTSFile and handed out as the same map
     * by getCMTSDetails; as a static field it is shared by every instance of this class.
     */
    static Map<String,CMTSData> cmtsdetails = new HashMap<String,CMTSData>();

    /**
     * Takes the shared configuration singleton and registers this bean with it, so the
     * configuration object can call back into this bean.
     */
    public VLinkMngrMBean()
    {
        config = VLinkConfiguration.getInstanace();
        config.setVlinkMngrMBean(this);
    }

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * The synchronization manager is given the MBean server before the inherited start logic runs.
	 */
	public void startMBean()
	{   
		VLinkDataSynchMngr.init(getMBeanServer());
		super.startMBean();
	}

	/**
	 * Shutdown order: inherited stop first, then the monitor and giaddr-removal scheduler tasks
	 * only when the VLM was started, the SNMP BG task in every case, then the query manager, the
	 * synchronization manager, the CM interface when one exists and the login handler when one was
	 * created.
	 */
	public void stopMBean()
	{
		super.stopMBean();
		if (config.isStarted())
		{
			stopMonitor();
		}
		stopPeriodicSnmpBgQueryTask();
		DeviceQueryMngr.getInstance().setOperationStatus(false);
		VLinkDataSynchMngr.getInstance().stop();
		VLinkCMInterface vlinkCmInterface = VLinkCMInterface.getInstance();
        if (vlinkCmInterface != null)
        {
            vlinkCmInterface.requestStop();
        }
        if (loginHandler != null)
        {
        	loginHandler.stop();
        }
	}
	/**
	 * Called once the MBeans are registered: the SCE container and CM interface get the MBean
	 * server, and the RDR handler is switched off on every LEG registered so far;
	 * applyConfiguration switches it back on when the VLM is configured as stopped.
	 */
	public void postAllRegister()
    {
        MBeanServer lclMbeanServer = getMBeanServer();
        SceContainer.getInstance().init(lclMbeanServer);
        VLinkCMInterface.getInstance().postAllRegister(lclMbeanServer);
        disableRdrHandler();
    }
    /**
     * Same constant that getMBeanName returns, so toString, getName and getMBeanName all yield one
     * name.
     */
    public String getName()
    {
        return MBEAN_NAME_STRING;
    }
	
	public static final String getUserLogName()
	{
	    return USERLOG_NAME;
	}
	
	public static final String getCategory()
	{
	    return VLM_CATEGORY_NAME;
	}
	
	/**
	 * Fills the inherited attribute and operation tables; each attribute is declared read-only,
	 * which matches getAttribute having no setter counterpart.
	 */
	protected void buildDynamicMBeanInfo()
	{
	    MBeanAttributeInfo[] lclMBeanAttributes = 
		{
		    new MBeanAttributeInfo(
		            IS_ACTIVE_STATE,
		            "boolean",
		            "Redundancy status od VLM (Active/Standby)",
		            true,  // isReadable
		            false, // isWritable
		            false), // isIs
		    new MBeanAttributeInfo(
		            VLM_START,
                    "boolean",
                    "VLM start value (True/False)",
                    true,  // isReadable
                    false, // isWritable
                    false), // isIs
            new MBeanAttributeInfo(
                    DEVICE_P2P_START,
                    "boolean",
                    "Does dynamic device creation enabled (True/False)",
                    true,  // isReadable
                    false, // isWritable
                    false), // isIs
            new MBeanAttributeInfo(
                    SCE_LIST,
                    "java.lang.String",
                    "List of SCE participate in VLM",
                    true,  // isReadable
                    false, // isWritable
                    false), // isIs
            new MBeanAttributeInfo(
                    DEVICE_LIST,
                    "java.lang.String",
                    "List of Devices participate in VLM",
                    true,  // isReadable
                    false, // isWritable
                    false), // isIs
            new MBeanAttributeInfo(
                    QUERY_MNGR_DATA,
                    "java.lang.String",
                    "Query Manager internal info",
                    true,  // isReadable
                    false, // isWritable
                    false), // isIs
			new MBeanAttributeInfo(
			        CM_MNGR_DATA,
				    "java.lang.String",
				    "Vlink CM Internal info",
				    true,  // isReadable
				    false, // isWritable
				    false), // isIs
			 new MBeanAttributeInfo(
	                    VLM_CONF_DATA,
	                    "java.lang.String",
	                    "Vlink Configuration File Data",
	                    true,  // isReadable
	                    false, // isWritable
	                    false), // isIs
			 new MBeanAttributeInfo(
	                    GIADDR_MAP_BY_IP_DATA,
	                    "java.lang.String",
	                    "Giaddr dynamic ip to Device table data",
	                    true,  // isReadable
	                    false, // isWritable
	                    false), // isIs
		     new MBeanAttributeInfo(
	                    GIADDR_MAP_BY_DEVICE_DATA,
	                    "java.lang.String",
	                    "Giaddr dynamic Device to IP table data",
	                    true,  // isReadable
	                    false, // isWritable
	                    false), // isIs
		    new MBeanAttributeInfo(
	                    SEQUENCER_INFO,
	                    "java.lang.String",
	                    "Thread Sequencer basic info",
	                    true,  // isReadable
	                    false, // isWritable
	                    false), // isIs
			new MBeanAttributeInfo(
			        LOGIN_HANDLER_OBJECT,
					"com.lorsaza.management.framework.cable.LoginHandler",
					"Login Handler Object",
					true,  // isReadable
					false, // isWritable
					false) // isIs
            };
	    
	    // Each entry names a public method and its parameter types; the scheduler tasks created
	    // below name startQuery, removeUnRequiredIPs and periodicSnmpBgQuery, so those entries
	    // must keep their names and parameter types in step with the methods.
	    MBeanOperationInfo[] lclMBeanOperations = {
	            new MBeanOperationInfo(
	                    "getDeviceInfo",
	                    "getDeviceInfo",
	                    new MBeanParameterInfo[] { new MBeanParameterInfo("name","java.lang.String","device name")},
	                    "java.lang.String",
	                    MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "setNumberOfRunningQueries",
                        "setNumberOfRunningQueries",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("val","int","val")},
                        "void",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "setNumOfConcurrentQueryOperations",
                        "setNumOfConcurrentQueryOperations",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("val","int","val")},
                        "void",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "startQuery",
                        "startQuery",
                        new MBeanParameterInfo[] {},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "periodicSnmpBgQuery",
                        "periodicSnmpBgQuery",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("subsMode","java.lang.String","SNMP BG Subscriber mode")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "snmpBgQuery",
                        "snmpBgQuery",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String","Device Name"),
				new MBeanParameterInfo("queryMode","java.lang.String","SNMP BG Query mode"),
                                                        new MBeanParameterInfo("subsMode","java.lang.String","SNMP BG Subscriber mode")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "startQueryOnAllDevices",
                        "startQueryOnAllDevices",
                        new MBeanParameterInfo[] {},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "setMappingsForIp",
                        "setMappingsForIp",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("relayAgentIp","java.lang.String","relayAgentIp"),
                                                   new MBeanParameterInfo("sceIp","java.lang.String","sceIp")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                		"getOperationalStateAgents",
                        "",
                        null,
                        "com.lorsaza.management.framework.agent.OperationalStateAgent[]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getFormattedInfo",
                        "",
                        null,
                        "Object[]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "isSceExists",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("sceName","java.lang.String","sceName")},
                        "boolean",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getChannelName",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("channelIndex","int","vlinkIndex"),
                                                   new MBeanParameterInfo("direction","short","direction"),
                                                   new MBeanParameterInfo("giaddr","java.lang.String","giaddr")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getDeviceSceName",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String","deviceName")},
                        "String",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getVlinkDataByName",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("vlinkName","java.lang.String","vlinkName")},
                        "Object[]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getVlinkDataByChannelName",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("channelName","java.lang.String","channelName")},
                        "Object[]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getVlinkDataByIndex",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("vlinkId","int","vlinkId"),
                                new MBeanParameterInfo("direction","short","direction"),
                                new MBeanParameterInfo("sceName","java.lang.String","vlinkName")},
                        "Object[]",
                        MBeanOperationInfo.ACTION),
                 new MBeanOperationInfo(
                        "changeVlinkName",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("vlinkName","java.lang.String","vlinkName")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
                 new MBeanOperationInfo(
                        "getVlinkIDs",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("vlinkName","java.lang.String[]","vlinkName")},
                        "int[]",
                        MBeanOperationInfo.ACTION),
               new MBeanOperationInfo(
                        "getFormattedDevice",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("deviceSysName","java.lang.String","deviceSysName"),
                                                   new MBeanParameterInfo("detail","boolean","detail")},
                        "Object[]",
                        MBeanOperationInfo.ACTION),
                new MBeanOperationInfo(
                        "getVLinksNamesInRange",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("sceName","java.lang.String","sceName"),
                                                   new MBeanParameterInfo("lastBulkEnd","java.lang.String","lastBulkEnd"),
                                                   new MBeanParameterInfo("numOfVlinks","int","numOfVlinks")},
                        "com.lanravo.vlink.DeviceVLinks[]",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "getVlinkNamesWithPrefix",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("sceName","java.lang.String","sceName"),
                                                   new MBeanParameterInfo("lastBulkEnd","java.lang.String","lastBulkEnd"),
                                                   new MBeanParameterInfo("numOfVlinks","int","numOfVlinks"),
                                                   new MBeanParameterInfo("prefix","java.lang.String","prefix")},
                        "com.lanravo.vlink.DeviceVLinks[]",
                        MBeanOperationInfo.ACTION),    
		new MBeanOperationInfo(
                        "synchVLMWithVLink",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo(
                                                                          "syncList",
                                                                          "java.lang.String[]",
                                                                          "syncList")
                                                  },
                        "Object []",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "startQueryOnDevice",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo(
                                                                          "deviceList",
                                                                          "java.lang.String[]",
                                                                          "deviceList")
                                                  },
                        "Object []",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "showSubsOnDevice",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo(
                                                                          "device",
                                                                          "java.lang.String[]",
                                                                          "device")
                                                  },
                        "Object []",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "querySubsOnDevice",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo(
                                                                          "device",
                                                                          "java.lang.String[]",
                                                                          "device")
                                                  },
                        "Object []",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
				"enableLoggingOnDevice",
				"",
				new MBeanParameterInfo[] { new MBeanParameterInfo("deviceList",
						                                           "java.lang.String[]",
						                                           "deviceList")},
				"Object []",
				MBeanOperationInfo.ACTION),
	    new MBeanOperationInfo(
				"disableLoggingOnDevice",
				"",
				new MBeanParameterInfo[] { new MBeanParameterInfo("deviceList","java.lang.String[]", "deviceList")},
				"Object []",
				MBeanOperationInfo.ACTION),
	    new MBeanOperationInfo(
				"setDeviceHostName",
				"",
				new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName"),
				                           new MBeanParameterInfo("hostName","java.lang.String","hostName")},
				"Object []",
				MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
				"getDeviceAliases",
				"",
				new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName")},
				"java.lang.String []",
				MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
				"getDeviceVlinks",
				"",
				new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName"),
				                           new MBeanParameterInfo("direction","java.lang.String"  , "direction")},
				"java.lang.Integer [][]",
				 MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
				 "getSubscribersRelatedToVlink",
				 "",
				 new MBeanParameterInfo[] { new MBeanParameterInfo("vlinkId","int", "vlinkId"),
				                            new MBeanParameterInfo("alias","long","alias"),
				                            new MBeanParameterInfo("direction","java.lang.String","direction"),
				                            new MBeanParameterInfo("numOfSubs","int", "numOfSubs"),
				                            new MBeanParameterInfo("lastBulkEnd","java.lang.String", "lastBulkEnd"),
				                            new MBeanParameterInfo("prefix","java.lang.String", "prefix")},
				 "java.lang.String []",
				 MBeanOperationInfo.ACTION),
	    new MBeanOperationInfo(
	                    "removeUnRequiredIPs",
                        "removeUnRequiredIPs",
                        new MBeanParameterInfo[] {},
                        "void",
                        MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
                        "verifyDeviceRemoval",
                        "verifyDeviceRemoval",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("deviceList","java.lang.String[]","deviceList")},
                        "java.lang.String []",
                        MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
                        "removeDevices",
                        "removeDevices",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("deviceList","java.lang.String[]","deviceList")},
                        "void",
                        MBeanOperationInfo.ACTION),
                        
		new MBeanOperationInfo(
						"getDeviceInfoSupportUsage",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName")},
						"java.lang.Integer []",
						MBeanOperationInfo.ACTION),

		new MBeanOperationInfo(
						"resetDeviceInternalCounterDevelopperUsage",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName")},
						"java.lang.Integer []",
						MBeanOperationInfo.ACTION),                   
		new MBeanOperationInfo(
                        "callLegOperation",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("operationName","java.lang.String", "operationName"),
                                                   new MBeanParameterInfo("params","java.lang.Object[]", "params"),
                                                   new MBeanParameterInfo("signature","java.lang.String[]", "signature")},
                        "void",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "registerToVLM",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("vlmLEG","com.lanravo.vlink.VLMLEGInterface", "vlmLEG")},
                        "void",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "isLegStarted",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("obj_name","javax.management.ObjectName", "MbeanObjectname")},
                        "boolean",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "getCMTSDetails",
                        "",
                        new MBeanParameterInfo[] {},
                        "java.lang.Map",
                        MBeanOperationInfo.ACTION),
		new MBeanOperationInfo(
                        "importexportcsvfile",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("srcFileName","java.lang.String", "srcFileName"),
                                                   new MBeanParameterInfo("dstFileName","java.lang.String", "dstFileName")},
                        "java.lang.String",
                        MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
                        "importSubsIntoQueue",
                        "",
                        new MBeanParameterInfo[] { new MBeanParameterInfo("subs","java.lang.String[]",
                                                                          "subs")},
                        "Object []",
                        MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
        		          "addToLoginQueue",
        		          "",
        		          new MBeanParameterInfo[] { new MBeanParameterInfo("subsData","java.lang.String[]", "subdData"),
        		                                     new MBeanParameterInfo("deviceIp", "java.lang.String", "deviceIp"),
        		                                     new MBeanParameterInfo("isClu", boolean.class.getName(), "isClu")},
        		          "void",
        		          MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
        		           "getCableMacs",
        		           "",
        		           new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName")},
        		           "java.lang.String[]",
        		           MBeanOperationInfo.ACTION),
        new MBeanOperationInfo(
        		            "getDeviceIP",
        		            "",
        		            new MBeanParameterInfo[] { new MBeanParameterInfo("deviceName","java.lang.String", "deviceName")},
        		            "java.lang.String",
        		             MBeanOperationInfo.ACTION)
	    };
	            
	            
	    // The inherited fields must be set before super.buildDynamicMBeanInfo runs, since that
	    // call builds the MBean info from them.
	    mBeanAttributes = lclMBeanAttributes;
	    mBeanOperations = lclMBeanOperations;
	    super.buildDynamicMBeanInfo();
	}
	/**
	 * Unknown devices raise DeviceDoesNotExistException; a known device whose IP has no SNMP query
	 * browser yet yields null rather than an empty array, so callers must handle both.
	 */
	public String[] getCableMacs(String deviceName) throws DeviceDoesNotExistException
	{
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if(device==null)
			throw new DeviceDoesNotExistException("Device does not exist "+deviceName);
		String deviceIp = device.getDeviceIp();
		logcat.info("Getting CM mac info for device "+deviceIp);
		String[] cableMacs =null;
		// Query browsers are looked up by the device IP, not by the device name passed in.
		SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(deviceIp);
		if(queryBrowser!=null){
			cableMacs = queryBrowser.getCableMacs();
		}else{
			logcat.warn("No query browser exists for querying the device, Device query may not be completed atleast once.");
		}
		if(cableMacs!=null){
			logcat.info("Total CM mac learned from device "+deviceIp+" --> "+cableMacs.length);
			logcat.debug("CM mac info for device  "+deviceIp+" --> "+Arrays.toString(cableMacs));
		}
		return cableMacs;
	}
	/**
	 * Each known attribute name is answered from live state on every call; any other name falls
	 * through to the inherited lookup.
	 */
	public Object getAttribute(String attributeName)
	  throws AttributeNotFoundException,
	  MBeanException,
	  ReflectionException
	{
	    preGetAttribute(attributeName);

	    if (attributeName.equals(IS_ACTIVE_STATE))
	    {
	        // Answered as the text "true" or "false", while the two boolean attributes below
	        // answer Boolean objects.
	        return (isActiveState) ? "true" : "false";
	    }
	    
	    else if (attributeName.equals(VLM_START))
	    {
	      return (config.isStarted()) ? Boolean.TRUE : Boolean.FALSE;
	    }
	    else if (attributeName.equals(DEVICE_P2P_START))
	    {
	        return (config.isDynamicDeviceCreationEnabled()) ? Boolean.TRUE : Boolean.FALSE;
	    }
	    
	    else if (attributeName.equals(SCE_LIST))
        {
            return SceContainer.getInstance().toString();
        }
	    
	    else if (attributeName.equals(DEVICE_LIST))
        {        
            return DeviceContainer.getInstance().toString();
        }
	    
	    else if (attributeName.equals(QUERY_MNGR_DATA))
        {        
            return DeviceQueryMngr.getInstance().toString();
        }
	    else if (attributeName.equals(CM_MNGR_DATA))
        {
	        // The CM interface singleton may not exist yet, in which case a fixed text is reported
	        // instead of failing.
	        VLinkCMInterface cmInterface = VLinkCMInterface.getInstance();
	        if (cmInterface != null) {
	        return cmInterface.toString();
	        }
	        else return "CM Data is N/A";
        }
        else if (attributeName.equals(VLM_CONF_DATA))
        {
            return config.toString();
        }
        else if (attributeName.equals(GIADDR_MAP_BY_IP_DATA))
        {
            return VLinkDataSynchMngr.getInstance().getGiaddByIpInfo();
        }
        else if (attributeName.equals(GIADDR_MAP_BY_DEVICE_DATA))
        {
            return VLinkDataSynchMngr.getInstance().getGiaddByDeviceInfo();
        }
        else if (attributeName.equals(SEQUENCER_INFO))
        {
            return VLinkDataSynchMngr.getInstance().getSequencerData();
        }
        else if (attributeName.equals(LOGIN_HANDLER_OBJECT))
        {
        	// Reading this attribute creates and starts the login handler on first use;
        	// postAllApply does the same, and stopVLinkMngr clears the field so a later read
        	// creates a fresh one.
        	MBeanServer lclMbeanServer = getMBeanServer();
        	if (loginHandler == null)
        	{
        		loginHandler = new LoginHandler(lclMbeanServer);
        		loginHandler.start();
        	}
        	return loginHandler;
        }
	
	    return super.getAttribute(attributeName);
	}
	
	public void setNumberOfRunningQueries(int val)
	{
	     DeviceQueryMngr.getInstance().setNumberOfRunningQueries(val);
	}
	
	public void setNumOfConcurrentQueryOperations(int val)
    {
        DeviceQueryMngr.getInstance().setNumOfConcurrentQueryOperations(val);
    }
	
    /**
     * Looks the name up as given, without the system-name translation that getFormattedDevice
     * applies, and reports an unknown name as text instead of throwing.
     */
    public String getDeviceInfo(String name)
    {
        DeviceData data= DeviceContainer.getInstance().getDevice(name);
        if (data == null)
        {
            return name + " is unknown device";
        }
        return data.toString();
    }
    
    /**
     * Logs at error level and reports success without reloading anything.
     */
    public boolean reloadConfig()
    {
        logcat.error("reloadConfig was called !");
        return true;
    }
    
    protected String getMBeanName()
    {
        return MBEAN_NAME_STRING;
    }
    
    
    /**
     * The three configuration-participant callbacks all delegate to the configuration object; the
     * boot flag given to validateConfiguration is not passed on.
     */
    public void getConfiguration(CompleteConfiguration cfg)
    {
        config.getConfiguration(cfg);
    }
    
    public ValidationResult validateConfiguration(CompleteConfiguration cfg,boolean _isBoot)
    {
        return config.validateConfiguration(cfg);
    }
    
    /**
     * Applies a configuration in a fixed order: the first phase sets whether the VLM is started,
     * the modules are told the new state, the second phase runs, the LEGs get policy ownership and
     * mapping registration, a boot-time init thread may start, and dynamic device creation is
     * pushed to the LEGs.
     */
    public void applyConfiguration(CompleteConfiguration cfg,boolean _isBoot)
    {
    	// Remembered so that startQuery, removeUnRequiredIPs and periodicSnmpBgQuery drop their
    	// scheduled calls until resetIsBoot clears it.
    	isBoot = _isBoot;
        Object[] params;
        String[] signature;
        
        // Must run first, since isStarted below reads the state this phase sets.
        config.applyConfigurationPhase1(cfg);
        boolean isVlmStarted = config.isStarted();
        VLinkDataSynchMngr.getInstance().applyConfiguration(isVlmStarted,config.isLogAll());
        if (isVlmStarted)
        {
            // The CM interface is applied only when it is not already running, so a repeated apply
            // with the VLM started leaves a running interface alone.
            if (!VLinkCMInterface.getInstance().isRunning()) {
                VLinkCMInterface.getInstance().applyConfiguration();
            }
        }
        SceContainer.getInstance().applyConfiguration(cfg, isVlmStarted);
        DeviceQueryMngr.getInstance().applyConfiguration(config.getVlinkConfigFile(),isVlmStarted);
                
        // Second configuration phase, run after every module above has seen the new started state.
        config.applyConfiguration(cfg);
        
        try{            
            // On Stop, send false. On Start, send true,true for upstream and downstream modes.
            boolean[] ownerShip = {isVlmStarted,isVlmStarted};
            // Policy names paired with the ownership flags above: index 0 is upstream and index 1
            // downstream, so a stopped VLM sends false, false and a started one true, true.
            String[] policyNames = {"upVlinkId", "downVlinkId"};
            signature = new String[]{String[].class.getName(),boolean[].class.getName()};
            params = new Object[]{policyNames,ownerShip}; 
            
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Calling handlePolicyManagement on all registered LEGs.");
            }
            // Handed to each registered LEG whose declared signature is exactly String[] followed
            // by boolean[].
            callLegOperation("handlePolicyManagement", params, signature);      
           
            // Stopping: this bean is withdrawn from the LEGs as the mapping-policy provider and
            // their RDR handler is switched back on.
            if ((!isVlmStarted))
            {
                if (logcat.isDebugEnabled())
                {
                    logcat.debug("Calling deRegisterMappingTemplateInterface on all registered LEGs.");
                }
                signature = new String[]{"com.lanravo.vlink.MappingPolicyInterface"};
                callLegOperation("deRegisterMappingTemplateInterface",new Object[] {(MappingPolicyInterface)this}, signature);
                
                enableRdrHandler();
            }
            else
            {
                if (logcat.isDebugEnabled())
                {
                    logcat.debug("Calling registerMappingTemplateInterface on all registered LEGs.");
                }
                signature = new String[]{"com.lanravo.vlink.MappingPolicyInterface"};
                // Starting: this bean is offered to the LEGs as the mapping-policy provider and
                // the giaddr values learned so far are discarded.
                callLegOperation("registerMappingTemplateInterface",new Object[] {(MappingPolicyInterface)this}, signature);
                VLinkDataSynchMngr.getInstance().clearKnownGiaddrValues();
            }
        }catch (InstanceNotFoundException e)
        {
            // Failures are passed on with the started flag, so they are logged only when the VLM
            // is being started.
            handleLEGDicommunicationFailure(isVlmStarted, e);
        }catch (MBeanException e)
        {
            handleLEGDicommunicationFailure(isVlmStarted, e);
        }catch (ReflectionException e)
        {
            handleLEGDicommunicationFailure(isVlmStarted, e);
        }
        
        // Outside boot the init thread is not started here; makeActive starts one on its own.
        if (isBoot)//Start the VLM Initiation only during boot 
        { 
            if (isVlmStarted)
            {
                VLinkInitOperation initOperation = new VLinkInitOperation(this,config.getVlinkConfigFile(),logcat);
                initOperation.start();
            }
        }
        
        if (isVlmStarted)
        {
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Calling setDynamicDeviceCreationEnabled on all registered LEGs.");
            }
            // Boolean.TYPE gives the name "boolean", which isOperationSupported must find as the
            // LEG's declared parameter type.
            callLegOperation(
                "setDynamicDeviceCreationEnabled",
                new Object[] { (config.isDynamicDeviceCreationEnabled() ? Boolean.TRUE : Boolean.FALSE)},
                 new String[] { Boolean.TYPE.getName() });
        }
    }
    
    /**
     * Returns true whenever callLegOperation returns; per-LEG invocation failures are logged
     * inside callLegOperation and do not reach this catch, so true does not mean every LEG
     * accepted the call.
     */
    protected boolean enableRdrHandler()
    {
        try
        {
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Calling enableRdrHandler on all registered LEGs.");
            }
            callLegOperation("enableRdrHandler", null, null);
            return true;
        }catch (Exception e)
        {
            logcat.error("Failed to enableRdrHandler: " + Exceptions.getExceptionDumpString(e,false));
        }
        return false;
    }
    
    /**
     * Same contract as enableRdrHandler, for the opposite operation; postAllRegister calls it once
     * the MBeans are registered.
     */
    protected boolean disableRdrHandler()
    {
        try
        {
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Calling disableRdrHandler on all registered LEGs.");
            }
            callLegOperation("disableRdrHandler", null, null);
            return true;
        }
        catch (Exception e)
        {
            logcat.error("Failed to disableRdrHandler: " + Exceptions.getExceptionDumpString(e,false));
        }
        return false;
    }
    
    /**
     * Communication failures with the LEGs matter only on start; on stop they are ignored without
     * logging.
     */
    private void handleLEGDicommunicationFailure(boolean isStarted,Throwable t)
    {
        if (isStarted)
        {
            logcat.error("Failed to send handlePolicyManagement to LEG: " + Exceptions.getExceptionDumpString(t,false));
        }
    }
    
    /**
     * Does nothing unless the VLM is started; otherwise it loads the CMTS file, finishes the
     * configuration, SCE and synchronization modules and creates the login handler if none exists
     * yet.
     */
    public void postAllApply(CompleteConfiguration configuration)
    {   
        if (config.isStarted())
        {
        	super.postAllApply(configuration);
            try
            {
            	// A missing or unreadable CMTS file is logged and the rest of the post-apply steps
            	// still run.
            	loadCMTSFile();
            }
            catch (IOException exp)
            {
            	logcat.error("Failed to CMTS file: " + Exceptions.getExceptionDumpString(exp,false));
            }
            config.postAllConfiguration();
            SceContainer.getInstance().postAllApply();
            VLinkDataSynchMngr.getInstance().postAllApply();
            MBeanServer lclMbeanServer = getMBeanServer();
            if (loginHandler == null)
            {
            	loginHandler = new LoginHandler(lclMbeanServer);
            	loginHandler.start();
            }
        }
    }
    
    /**
     * Created on demand by each method that adds a scheduler task, so no task method needs the
     * scheduler to exist beforehand.
     */
    private void createScheduler()
    {
        // set scheduler bean
        schedulerApi = SchedulerApiFactory.createSchedulerApi(getMBeanServer());
    }
    
    public void getConfigurationKeys(CompleteConfiguration cfg)
    {
        config.getConfigurationKeys(cfg);
    }

    /**
     * A null name throws, while a name that no device matches after translation returns null, so
     * callers see two different outcomes.
     */
    public Object[] getFormattedDevice(String deviceSysName, boolean detail)
        throws DeviceDoesNotExistException
    {
        
        if (deviceSysName == null)
        {
            throw new DeviceDoesNotExistException("Device with NULL name does not exist");
        }
        String deviceName = translateSysNameToDeviceName(deviceSysName);
        DeviceData deviceData = DeviceContainer.getInstance().getDevice(deviceName);
        if (deviceData ==  null)
        {
            return null;
        }
        return deviceData.getFormattedDeviceData(detail);
    }
    
    /**
     * Same null-name and unknown-device rules as getFormattedDevice; showSubsOnDevice and
     * querySubsOnDevice read a null result as device not found.
     */
    public String[] getDeviceAliases(String deviceName)
        throws DeviceDoesNotExistException
    {
        if (deviceName == null)
        {
            throw new DeviceDoesNotExistException("Device with NULL name does not exist");
        }
        DeviceData deviceData = DeviceContainer.getInstance().getDevice(translateSysNameToDeviceName(deviceName));
        if (deviceData ==  null)
        {
            return null;
        }
        return deviceData.GetDeviceAliases();
    }


/**
 * This method call the getSubscriberNames 
 * 
 * @param subs - subscribers name
 * @return HashMap - addr to subscribers names
 */

public HashMap getSubscriberNames(String subs) throws  SubscriberDoesNotExistException,DBSqlException
{
    // The argument goes to the repository unchanged; importSubsIntoQueue builds it as a
    // comma-separated list of quoted names and reads the result as giaddr keys mapped to
    // ArrayLists of names.
    DataRepository db = DBFactory.getDataRepository();
    HashMap resultMap = db.getSubscriberNames(subs);
    return resultMap;
}



    /**
     * Both arguments must be non-null, and a null direction is also reported as
     * DeviceDoesNotExistException; an unknown device returns null.
     */
    public Integer[][] getDeviceVlinks(String deviceName,String direction)
        throws DeviceDoesNotExistException
    {
        if (deviceName == null)
        {
            throw new DeviceDoesNotExistException("Device with NULL name does not exist");
        }
        if (direction == null)
        {
            throw new DeviceDoesNotExistException("Direction with NULL name does not exist");
        }
        DeviceData deviceData = DeviceContainer.getInstance().getDevice(translateSysNameToDeviceName(deviceName));
        if (deviceData ==  null)
        {
            return null;
        }
        return deviceData.getDeviceVlinks(direction);
    }
    
    /**
     * Returns a pair: slot 0 holds the configuration's formatted info and slot 1 an array with one
     * formatted entry per device, in the order the container returns them.
     */
    public Object[] getFormattedInfo()
    {
        Object[] devicesObg ;
        Object[] retObj = new Object[2];
        retObj[0] = config.getFormattedInfo();    // config
        devicesObg = DeviceContainer.getInstance().getAllDevices();
        Object[] listOfDevices = new Object[devicesObg.length];
        retObj[1] = listOfDevices;                // list of devices
        
        for (int i=0;i<devicesObg.length;i++)
        {
            listOfDevices[i] = ((DeviceData)devicesObg[i]).getFormattedInfo();
        }
        
        return retObj;
    }
    
    /**
     * Starts the vlink synchronization operation 
     */
    public Object [] synchVLMWithVLink(String [] syncList)
    {
        // Rejected without touching any SCE; the reply is a one-element String array carrying the
        // reason.
        if (!config.isStarted())
        {
            return new String [] {"VLM is not started, operation aborted"};
        }
        // A set, so an SCE named directly and again through a CM is synchronized only once.
        HashSet sceToSynch = new HashSet();
        ArrayList result = new ArrayList();
        SceContainer sceContainer = SceContainer.getInstance();
        
        // A null list means every SCE in the container.
        if (syncList == null)
        {
            logcat.debug("synchronzing all sce's in vlink");
            SceObject [] sceObjects = sceContainer.getAllSces();
            for (int i = 0 ; i < sceObjects.length; i++)
            {
                sceToSynch.add(sceObjects[i].getSceName());
            }
        }
        else
        {
            // Each name is tried first as an SCE and then as a CM name; a CM name expands into the
            // SCEs the CM interface reports as related to it.
            VLinkCMInterface cmInterface = VLinkCMInterface.getInstance();
            for (int i = 0; i < syncList.length; i++)
            {
                if (sceContainer.isExist(syncList[i]))
                {
                    sceToSynch.add(syncList[i]);
                }
                else if ((cmInterface != null) && (cmInterface.isCmExist(syncList[i])))
                {
                    // Search in CM LEG for devices under this CM. Add all defined related SCE.
                    String [] sceRelatedToCm = cmInterface.getElementsNameRelatedToElement(syncList[i],false);
                    for (int j=0;j<sceRelatedToCm.length;j++)
                    {
                        // Related names that are not known SCEs are skipped without any message.
                        if (sceContainer.isExist(sceRelatedToCm[j]))
                        {
                            sceToSynch.add(sceRelatedToCm[j]);
                        }
                    }
                }
                else
                {
                    // Names that are neither SCE nor CM are reported in the result and not
                    // synchronized.
                    result.add(syncList[i] + " was not synchronized since it is an unkown SCE nor CM name " +
                               "in the system ");
                }
            }
        }
        VLinkDataSynchMngr synchMngr = VLinkDataSynchMngr.getInstance();
        Iterator iter = sceToSynch.iterator();
        String sceName = null;
        // SCEs are synchronized in the set's iteration order; an empty returned array means every
        // name was known and every synchronization succeeded.
        while (iter.hasNext())
        {
            sceName = iter.next().toString();
            if (!synchMngr.synchronizeVLMOperation(sceName))
            {
                result.add("Failed to synchronize VLinks on SE, SE " + sceName + " was not found");
            }
        }
        
        return result.toArray();        
    }
    
    /**
     * Stops the synchronization manager, SCE container and device container, then stops the login
     * handler and clears the field so the next getAttribute or postAllApply creates a new one.
     */
    protected void stopVLinkMngr ()
    {
    	// Service has stopped, stop all modules
    	VLinkDataSynchMngr.getInstance().stop();
        SceContainer.getInstance().stop();
        DeviceContainer.getInstance().stop();
        loginHandler.stop();
        loginHandler = null;
    }
    
    /**
     * Device operations taking a system name pass it through the device container's translation
     * before looking the device up.
     */
    private String translateSysNameToDeviceName(String deviceSysName)
    {
        return DeviceContainer.getInstance().translateSysNameToDeviceName(deviceSysName);
    }
    
    /**
     * Schedules startQuery on this bean every monitorTimeInMinutes minutes, beginning now, and
     * records when the first repeat is expected.
     */
    protected void reStartMonitor(int monitorTimeInMinutes)
    {
        if (schedulerApi == null)
        {
            createScheduler();
        }
        try
        {
            // Start the scheduler
            Date date = new Date();
            schedulerApi.addTask(SCHEDULER_MONITOR_TASK_NAME,
                                 "SMM:name=VLinkMngr",
                                 "startQuery",
                                 new Object[0],
                                 new String[0],
                                 0,
                                 date, // Start
                                 // time
                                 monitorTimeInMinutes, // interval in min.
                                 2,
                                 true, // is repeat
                                 false); // is sync
            // Example: an interval of 15 minutes gives now plus 15 * 60 * 1000 = 900000 ms;
            // getNextExpectedTimeForQuery formats this value.
            nextExpectedQueryOperation = date.getTime() + (monitorTimeInMinutes * 60 * 1000);
            if (logcat.isDebugEnabled())
            {
                logcat.debug("restart scheduler at: " + date +
                            ", expecting to have callback at " + (new Date(nextExpectedQueryOperation)).toString());
            }
        }
        catch (Exception e)
        {
            logcat.error("Failed adding statistics task dumpToFile", e);
        }       
    }    
    
    /**
     * Schedules removeUnRequiredIPs every monitorTimeInMinutes minutes, beginning now.
     */
    protected void reStartDyanmicGiaddrRemoval(int monitorTimeInMinutes)
    {
        if (schedulerApi == null)
        {
            createScheduler();
        }
        try
        {
            // Start the scheduler
            Date date = new Date();
            schedulerApi.addTask(SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME,
                                 "SMM:name=VLinkMngr",
                                 "removeUnRequiredIPs",
                                 new Object[0],
                                 new String[0],
                                 0,
                                 date, // Start time
                                 monitorTimeInMinutes, // interval in min.
                                 2,
                                 true, // is repeat
                                 false); // is sync
            // The expected time uses the configured waiting value times 60000, not the interval
            // passed in; a value of 30 gives now plus 1800000 ms, and the long literal keeps the
            // product in long arithmetic.
            nextExpectedDynamicGiaddrRemovalOperation = date.getTime() +
                                                        (config.getWaitingTimeInMSForDynamicGiaddrRemoval() * 60000L);
            if (logcat.isDebugEnabled())
            {
                logcat.debug("restart giaddr scheduler at: " + date +
                             ", expecting to have callback at " + 
                             (new Date(nextExpectedDynamicGiaddrRemovalOperation)).toString());
            }
        }
        catch (Exception e)
        {
            logcat.error("Failed adding statistics task dumpToFile", e);
        }
    }
    
    /**
     * Removes both the monitor and the giaddr-removal tasks; the two expected-time fields are
     * zeroed even when no scheduler was ever created.
     */
    protected void stopMonitor()
    {
        try
        {
            if (schedulerApi != null)
            {
                logcat.info("VLM, Remove monitor scheduler task");
                schedulerApi.removeTask(SCHEDULER_MONITOR_TASK_NAME);              
                logcat.info("VLM, Remove dynamic giaddr removal scheduler task");
                schedulerApi.removeTask(SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME);                
            }
            nextExpectedQueryOperation = 0;//Show n/a
            nextExpectedDynamicGiaddrRemovalOperation = 0; // Show n/a
            logcat.debug("stop scheduler task");
        }
        catch (Exception e)
        {
            logcat.error("Failed removing statistics task startQuery", e);
        }
    }

	/**
	 * Schedules periodicSnmpBgQuery every periodicQueryTimeInMinutes minutes, with subsMode as its
	 * single String argument.
	 */
	protected void startPeriodicSnmpBgQueryTask(int periodicQueryTimeInMinutes, String globalSnmpBgQueryMode, String subsMode)
	{
		if (schedulerApi == null)
		{
			createScheduler();
		}
		try
		{
			// Start the scheduler
			Date date = new Date();
			schedulerApi.addTask(SCHEDULER_SNMP_BG_QUERY_TASK_NAME,
					"SMM:name=VLinkMngr",
					"periodicSnmpBgQuery",
					new Object[] {subsMode},
					new String[] { String.class.getName() },
					0,
					date, // Start time
					periodicQueryTimeInMinutes, // interval in min.
					2,
					true, // is repeat
					false); // is sync

			logcat.debug("Periodic snmp bg query task started " +date);

			if (logcat.isDebugEnabled()) {
				logcat.debug("restart Periodic SNMP BG query task at: " + date);
			}
		}
		catch (Exception e)
		{
			logcat.error("Failed to start Periodic SNMP BG query task ", e);
		}
	}

	/**
	 * Removes only the SNMP BG query task; the monitor and giaddr tasks are left to stopMonitor.
	 */
	protected void stopPeriodicSnmpBgQueryTask()
	{
		try
		{
			if (schedulerApi != null)
			{
				logcat.info("VLM, Remove monitor scheduler task");
				schedulerApi.removeTask(SCHEDULER_SNMP_BG_QUERY_TASK_NAME);
			}
			logcat.debug("stop scheduler task");
		}
		catch (Exception e)
		{
			logcat.error("Failed removing statistics task startQuery", e);
		}
	}
	
    /**
     * Shows N/A only when the configured monitor interval is zero; otherwise the stored time is
     * formatted, whatever it holds.
     */
    public String getNextExpectedTimeForQuery()
    {
    	if (config.getMonitorTimeInMinutes()==0) 
    		return "N/A";
    	else
    		return (new Date(nextExpectedQueryOperation)).toString();        
    }

    /**
     * Shows a time only while dynamic giaddr removal is enabled in the configuration.
     */
    public String getNextExpectedTimeForDynamicGiaddrRemoval()
    {
        if (config.isDynamicGiaddrRemovalStart())
        {
            return (new Date(nextExpectedDynamicGiaddrRemovalOperation)).toString();
        }
        return "N/A";
    }
    
    public void startQueryOnAllDevices()
    {
        DeviceQueryMngr.getInstance().startQueryOnAllDevices();
    }
    
    /**
     * Returns null when the VLM is not started; otherwise the synchronization manager answers for
     * the relay agent IP.
     */
    public DeviceGiaddInfo missingVlinkAssicoation(String relayAgentIp)
    {
        if (config.isStarted())
        {
            if(logcat.isDebugEnabled())
            {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("missingVlinkAssicoation for relayAgent ");
                strBuff.append(relayAgentIp);
                logcat.debug(strBuff.toString());
            }
            return VLinkDataSynchMngr.getInstance().missingVlinkAssicoation(relayAgentIp);
        }
        return null;   
    }
    
    /**
     * When the VLM is not started the call is accepted and reported as successful without any
     * mapping being set.
     */
    public boolean setMappingsForIp(String relayAgentIp,String sceIp)
    {
        if (config.isStarted())
        {
            if(logcat.isDebugEnabled())
            {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("setMappingsForIp for relayAgent ");
                strBuff.append(relayAgentIp);
                strBuff.append(", sceIP= "); 
                strBuff.append(sceIp); 
                logcat.debug(strBuff.toString());
            }
            return VLinkDataSynchMngr.getInstance().setMappingsForIp(relayAgentIp,sceIp);   
        }
        return true; // return true to indicate success
    }

    /**
     * Sets the mappings for a CMTS IP reported through IPDR.
     */
    public boolean setMappingsForIPDRIp(String relayAgentIp)
    {
        // Same rule as setMappingsForIp: with the VLM stopped, true is returned and nothing is
        // mapped.
        if (config.isStarted())
        {
            if(logcat.isDebugEnabled())
            {
                StringBuffer strBuff = new StringBuffer();
                strBuff.append("setMappingsForIp for CMTS ");
                strBuff.append(relayAgentIp);
                strBuff.append(" for IPDR");
                logcat.debug(strBuff.toString());
            }
            return VLinkDataSynchMngr.getInstance().setMappingsForIPDRIp(relayAgentIp);
        }

        return true; // return true to indicate success
    }
    
    /**
     * With the VLM stopped every SCE is treated as configured, so callers that filter on this
     * answer let everything through.
     */
    public boolean isSCEExistsForVLM(String sceIP)
    {
        if (config.isStarted())
        {
            if(logcat.isDebugEnabled())
            {
                logcat.debug("Check is SCE " + sceIP + " is configured in VLM");
            }
            return VLinkDataSynchMngr.getInstance().isSCEExistsForVLM(sceIP);
        }
        logcat.info("isSCEExistsForVLM: VLM config is not started");
        return true; // return true to indicate success
    }
    
    /**
     * Rejected as a whole unless this bean is active; otherwise each name is translated and
     * queried, and only failures appear in the returned array.
     */
    public Object[] startQueryOnDevice(String deviceList[])
    {
    	logcat.debug("In initiateQueryProcess");
    	ArrayList result = new ArrayList();
    	if (isActiveState)
    	{
    		String deviceName = null;
    		for (int i=0;i<deviceList.length ;i++)
    		{
				deviceName = translateSysNameToDeviceName(deviceList[i]);
    			if (!DeviceQueryMngr.getInstance().startQuery(deviceName,true))
    			{
    				result.add("Failed to start query on device, device '"+deviceName+"' was not found");
    			}
    		}
    	}
    	else
    	{
    	    result.add("Operation rejected, system is not in active mode");
    	}
        return result.toArray();
    }
    
    /**
     * Collects, per device, the subscriber lists for each giaddr alias; the returned array holds
     * per-device error texts first and then, as its last element, a map from device name to the
     * list of arrays found, or an empty map when this bean is not active.
     */
    public Object [] showSubsOnDevice(String device[])
    {
    	logcat.debug("In initiate Show Subscriber without vlink");
    	
    	String[] result = null;
    	HashMap resultMap = new HashMap();
    	ArrayList list = new ArrayList();
    	ArrayList resultList = new ArrayList();
    	
	    if (isActiveState)
	    {
	        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
	        
	    	String deviceName = null;
	        // Column names for the two directions, passed to the repository together so both
	        // directions are searched in one call.
	        String[] directionAsStr = { "upVlinkId", "downVlinkId" };
	        int deviceListSize = device.length;
	        
	        for (int i = 0 ;i < deviceListSize ; i++)
	        {
	        	list = new ArrayList();
	    		deviceName = device[i];
	    		String aliases[] = null;
	    		try
	    		{
	    			// A null alias array means the device is unknown and an empty one means it has
	    			// no giaddr; either way the device is reported and skipped.
	    			aliases = getDeviceAliases(deviceName);
	    			if (aliases==null){
	    				resultList.add("Error - "+deviceName+" Device not found.");
	    				continue;
	    			} else if(aliases.length==0){
	    				resultList.add("Error - giaddr list not found for " +deviceName+" Device.");
	    				continue;
	    			}
	    		}
		    	catch (Exception e)
		    	{	 
		    		logcat.error(e,e);
		    	}
	    		
	    		
	    		// Holds the last alias parsed, so the error text in the outer catch names the
	    		// giaddr being processed when the failure happened.
	    		long aliasValue = 0;
	    		try
	    		{
	    			for (int giaadrIdx=0 ; giaadrIdx< aliases.length;giaadrIdx++)
	    			{   
	    				try{
	    					// An alias that is not a dotted IP is logged and skipped; the
	    					// remaining aliases of the device are still processed.
	    					aliasValue = IPUtilities.parseDottedIpToLong(aliases[giaadrIdx]);
	    				}
	    				catch (Exception e)
	    				{
	    					logcat.error(e,e);
	    					continue;
	    				}
	    				logcat.debug("Get Subscriber without vlink for the device " + deviceName);
	    				result = sceRepository.getSubsRelatedToDevice(aliasValue, directionAsStr);
	    				if (result!=null){
	    					list.add(result);
	    					// This entry is replaced below by the whole list once the device's
	    					// aliases are done, so the map ends with a list of arrays per device.
	    					resultMap.put(deviceName, result);
	    				}
	    			}
	
	    		}
	    		catch (Exception e)
	    		{
	    			StringBuffer strBuf = new StringBuffer();
	    			strBuf.append("Error - Failed to get all subscribers. related to device ");
	    			strBuf.append(deviceName);
	    			strBuf.append(", giaddr=");
	    			strBuf.append(IPUtilities.ipLongToString(aliasValue));
	    			logcat.error(strBuf.toString() + ", ERROR:" + e,e);
	    		}
	    		// Devices where no alias gave a result get no map entry.
	    		if (list!=null && list.size()>0){
	        		resultMap.put(deviceName, list);
	        	}
	    	}
	    }
	    resultList.add(resultMap);
	    return resultList.toArray();
    }
    
    
    /**
     * Like showSubsOnDevice, but each alias's subscribers are sent to the login queue and the
     * method returns only the error texts; when this bean is not active the result is empty.
     */
    public String[] querySubsOnDevice(String device[])
    {
    	logcat.debug("In initiate Query Subscriber without vlink");
    	ArrayList result = new ArrayList(); 
    	String[] subsArray = null;
    	if (isActiveState)
    	{
    		DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
    		String deviceName = null;
    		String[] directionAsStr = { "upVlinkId", "downVlinkId" };
    		int deviceListSize = device.length;
    		for (int i = 0 ;i < deviceListSize ; i++)
    		{
    			deviceName = device[i];
    			String aliases[] = null;
    			try
    			{
    				aliases = getDeviceAliases(deviceName);
    				if (aliases==null){
    					result.add("Error - "+deviceName+" Device not found.");
    					continue;
    				} else if(aliases.length==0){
    					result.add("Error - giaddr list not found for " +deviceName+" Device.");
    					continue;
    				}
    			}
    			catch (Exception e)
    			{	 
    				logcat.error(e,e);
    			}

    			long aliasValue = 0;
    			try
    			{
    				for (int giaadrIdx=0 ; giaadrIdx< aliases.length;giaadrIdx++)
    				{   
    					try{
    						aliasValue = IPUtilities.parseDottedIpToLong(aliases[giaadrIdx]);
    					}
    					catch (Exception e)
    					{
    						logcat.error(e,e);
    						continue;
    					}
    					logcat.debug("Get Subscriber without vlink for the device " + deviceName);
    					subsArray = sceRepository.getSubsRelatedToDevice(aliasValue, directionAsStr);
    					// The alias text, not its numeric form, is passed as the device IP, with
    					// isClu set to true.
    					addToLoginQueue(subsArray, aliases[giaadrIdx], true);
    					if(subsArray!=null){
    						for(String subs : subsArray){
    							logcat.debug(subs);
    						}
    					}
    				}

    			}
    			catch (Exception e)
    			{
    				StringBuffer strBuf = new StringBuffer();
    				strBuf.append("Error - Failed to get all subscribers. related to device ");
    				strBuf.append(deviceName);
    				strBuf.append(", giaddr=");
    				strBuf.append(IPUtilities.ipLongToString(aliasValue));
    				result.add(strBuf.toString());
    				logcat.error(strBuf.toString() + ", ERROR:" + e,e);
    			}	
    		}
    	}
    	// An empty array means every device had aliases and no alias failed outside the per-alias
    	// parse check.
    	return (String[])result.toArray(new String[result.size()]) ;
    }
    
    /**
     * Looks the name up as given and reports an unknown device as N/A.
     */
    public String getDeviceInfoSupportUsage(String deviceName)
	{
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null)
		{
			return "N/A";
		}
		return device.toString();
	}
    
    /**
     * Unknown devices answer N/A instead of an IP.
     */
    public String getDeviceIP(String deviceName)
    {
	DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
	if (device == null)
	{
	    return "N/A";
	}
	return device.getDeviceIp();
    }
    
	/**
	 * Unknown devices are ignored without any message.
	 */
	public void resetDeviceInternalCounterDevelopperUsage(String deviceName){
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null) {
			return;
		}
		device.resetInternalCounters();
	}

    /**
     * Both logging toggles share setLoggingOnDevice, differing only in the flag.
     */
    public Object [] enableLoggingOnDevice(String [] deviceList)
    {
        return setLoggingOnDevice(deviceList,true);
    }
    public Object [] disableLoggingOnDevice(String [] deviceList)
    {
        return setLoggingOnDevice(deviceList,false);
    }
    
    /**
     * The translated name is used for the lookup, but the error text shows the name as given; an
     * empty result means the host name was set.
     */
    public String [] setDeviceHostName(String deviceName, String hostName)
    {
		ArrayList result =  new ArrayList();
		DeviceData device = 
			DeviceContainer.getInstance().getDevice
			(translateSysNameToDeviceName(deviceName));
		
		if(device==null)
		{
			StringBuffer strBuff = new StringBuffer();
			strBuff.append("Failed to set host name on device, ");
			strBuff.append("since device '");
			strBuff.append(deviceName);
			strBuff.append("' was not found in VLM");
			
			result.add(strBuff.toString());
		}
		else
		{
			if (!device.setDeviceHostName(hostName))
			{
				result.add("Failed to set host name to device, look in the user log for more information");	
			}
		}
		return (String[] )result.toArray(new String[result.size()]);
    }
    
    /**
     * Rejected as a whole unless this bean is active; otherwise each translated name is looked up,
     * and only devices not found appear in the result.
     */
    public Object [] setLoggingOnDevice(String [] deviceList,boolean isToLog)
    {
        logcat.debug("In disableLoggingOnDevice");
        ArrayList result =  new ArrayList();
        if (!isActiveState)
        {
            result.add("Operation rejected, system is not in active mode");
            return result.toArray();
        }
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        DeviceData device = null;
        String deviceName = null;
        for (int i=0;i<deviceList.length ;i++)
        {
            deviceName = translateSysNameToDeviceName(deviceList[i]);
            device = deviceContainer.getDevice(deviceName);
            if (device != null)
            {
                if (isToLog)
                {
                    device.enableLogging();
                }
                else
                {
                    device.disableLogging();
                }
            }
            else
            {
            	StringBuffer strBuff = new StringBuffer();
            	strBuff.append("Failed to ");
            	strBuff.append(isToLog ? "enable" : "disable");
            	strBuff.append(" logging on device, device '");
            	strBuff.append(deviceName);
            	strBuff.append("' was not found");
            	result.add(strBuff.toString());
            }
        }
        return result.toArray();        
    }
    
    
    
    public boolean isSceExists(String sceName)
    {
        return SceContainer.getInstance().isExist(sceName);
    }
    
    /**
     * Validates before the lookup: a negative index or a direction other than 0 or 1 throws
     * IllegalArgumentException.
     */
    public String getChannelName(int vlinkIndex,short direction,String giaddr)
    {
        if (vlinkIndex<0)
        {
            throw new IllegalArgumentException("Vlink index can not have negative value");
        }
        if ((direction != VLinkMngrMBean.DIRECTION_UP) &&(direction !=VLinkMngrMBean.DIRECTION_DOWN))
        {
            throw new IllegalArgumentException("Illegal direction value "+direction);
        }
        DataRepository db = DBFactory.getDataRepository();
        return db.getChannelName(vlinkIndex, direction,giaddr);
    }
    
    /**
     * An empty or null SCE name throws; the rows the repository returns are then completed in
     * place by internalGetVlinkData.
     */
    public Object[] getVlinkDataByIndex(int vlinkId,short direction,String sceName)
    {
        if ((sceName == null) || (sceName.length() == 0))
        {
            throw new IllegalArgumentException("Illegal Vlink name, can not null or empty");
        }
        DataRepository db = DBFactory.getDataRepository();
        
        Object[] retValue = db.getVlinkData(vlinkId,direction,sceName);
        internalGetVlinkData(db,retValue);
        return retValue;
        
    }
    
    /**
     * Lookup by index, direction and vlink name, used for the WB naming form in
     * getVlinkDataByName.
     */
    private Object[] getVlinkDataByIndexAndName(int vlinkId, short direction, String vName)
    {
    	DataRepository db = DBFactory.getDataRepository();
    	Object[] retValue = db.getVlinkDataByIndexAndName(vlinkId,direction,vName);
    	internalGetVlinkData(db,retValue);
    	return retValue;
    }
    
    /**
     * Returns null for an unknown device; the name is not translated first.
     */
    public String getDeviceSceName(String deviceName)
    {
        DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
        if (device ==null)
        {
            return null;
        }
        return device.getSceName();
    }
    
    /**
     * Two naming forms are accepted: a name containing WB is split into its parts and looked up by
     * index, direction and name, while any other name is looked up directly.
     */
    public Object[] getVlinkDataByName(String vlinkName)
    {
        if ((vlinkName == null) || (vlinkName.length() == 0))
        {
            throw new IllegalArgumentException("Illegal Vlink name, can not null or empty");            
        }
        
        Object[] retValue = null;
        if(vlinkName.contains(WB_LABEL))
        {
        	String vName = null;
        	// The text before the first ':' is the vlink name for the index lookup.
        	vName = vlinkName.split(":")[0];
        	
        	short direction = -1;
        	// Position of upstream in the lowercased name, or -1 when absent, narrowed to short.
        	direction = (short)vlinkName.toLowerCase().indexOf(UPSTREAM_LABEL);
        	
        	// The index is the number after the last '-'; a final part that is not a number makes
        	// Integer.parseInt throw NumberFormatException.
        	String[] strvlinkIds = vlinkName.split("-");
        	int len = strvlinkIds.length;
        	
        	
        	
        	// Example: "cmts1:WB-upstream-7" has upstream at position 9, so direction becomes 0
        	// (up), the name is cmts1 and the index 7; a name without upstream, or with it at
        	// position 0, gives direction 1 (down).
        	if(direction > 0)
        		direction = 0;
        	else 
        		direction = 1;
        	retValue = getVlinkDataByIndexAndName(
        			Integer.parseInt(strvlinkIds[len - 1]),direction,vName);
        	
        }
        else
        {
        	DataRepository db = DBFactory.getDataRepository();
        	retValue = db.getVlinkData(vlinkName);
        	internalGetVlinkData(db,retValue);
        }
        
        return retValue;
    }
    
    /**
     * Same non-empty rule and row completion as the other lookups, keyed by channel name.
     */
    public Object[] getVlinkDataByChannelName(String channelName)
    {
        if ((channelName == null) || (channelName.length() == 0))
        {
            throw new IllegalArgumentException("Illegal Vlink name, can not null or empty");            
        }
        DataRepository db = DBFactory.getDataRepository();
        Object[] retValue = db.getChannelVlinkData(channelName);
        internalGetVlinkData(db,retValue);
        return retValue;        
    }
    /**
     * Completes each repository row in place, so the caller's array carries the results: SCE name
     * and additional info come from the device container, and associated vlinks come from the
     * repository for the opposite direction.
     */
    private void internalGetVlinkData(DataRepository db,Object[] retValue)
    {
        Object[] vlinkDataRaw = null;
        DeviceContainer deviceCont = DeviceContainer.getInstance();
        DeviceData device = null;
        short associateDirection;
        short vlinkDirection;
        for (int i=0;i<retValue.length;i++)
        {
            vlinkDataRaw = (Object[])retValue[i];
            // Rows without a device name are left as the repository returned them.
            if (vlinkDataRaw[VLINK_DATA_DEVICE_NAME] == null)
            {
                continue;
            }
            device = deviceCont.getDevice( vlinkDataRaw[VLINK_DATA_DEVICE_NAME].toString());
            if (device != null)
            {
                vlinkDataRaw[VLINK_DATA_SCE_NAME] = device.getSceName();
                vlinkDataRaw[VLINK_DATA_ADDTINAL] = null;
            }
            else
            {
                // A row whose device is no longer in the container is marked N/A and explained in
                // the additional-info slot.
                vlinkDataRaw[VLINK_DATA_SCE_NAME] = "N/A";
                vlinkDataRaw[VLINK_DATA_ADDTINAL] = "Device does not exist";                
            }
            vlinkDirection = ((Short)vlinkDataRaw[VLINK_DATA_DIRECTION]).shortValue();
            // Example: a row with direction 0 (up) asks for associated vlinks in direction 1
            // (down), and a down row asks for up.
            associateDirection = (vlinkDirection == VLinkMngrMBean.DIRECTION_UP) ? VLinkMngrMBean.DIRECTION_DOWN : VLinkMngrMBean.DIRECTION_UP;
            vlinkDataRaw[VLINK_DATA_ASSOCIATE_VLINKS] = db.getAssociateVlinks(Integer.valueOf(vlinkDataRaw[VLINK_DATA_VLINK_ID].toString()),
                                                                              vlinkDataRaw[VLINK_DATA_DEVICE_NAME].toString(),
                                                                              vlinkDirection,
                                                                              associateDirection);
        }
        
    }
    
    /**
     * Returns one id per name in the same order, with -1 for a name that has no rows; a null array
     * gives an empty result.
     */
    public int[] getVlinkIDs(String [] vlinkName)
	{
    	if(vlinkName==null)
    		return new int[0];
    	int [] result = new int[vlinkName.length];
    	DataRepository db = DBFactory.getDataRepository();
    	Object [] obj = null;
    	final int lclVlinkDataVlinkId = 0;
       	for(int i =0 ;i<result.length;i++){
    		obj= db.getVlinkData(vlinkName[i]);
    		if(obj.length==0){
    			result[i]=-1;
    		}
    		else{
    			// The id in slot 0 of the first matching row is parsed as an int.
    			result[i]=Integer.parseInt(((Object[])obj[0])[lclVlinkDataVlinkId].toString());
    		}
    	}
    	return result;
    }
    
    /**
     * Renames as VLinkData.DeviceVLinks does: the text up to the first ':' and "WB-" with the
     * vlink's index. An unknown vlink gives null.
     */
    public String changeVlinkName(String vlinkName)
    {
        // A name with no ':' keeps nothing before WB-: "foo" whose row id is 12 becomes "WB-12",
        // while "cmts1:foo" becomes "cmts1:WB-12".
        Object[] rows = DBFactory.getDataRepository().getVlinkData(vlinkName);
        if (rows.length == 0)
            return null;
        return vlinkName.substring(0, vlinkName.indexOf(':') + 1) + "WB-" + ((Object[])rows[0])[VLINK_DATA_VLINK_ID];
    }

    /**
     * An IllegalArgumentException from the range lookup becomes an empty array, so the caller
     * cannot tell a bad argument from an empty range.
     */
    public VLinkData.DeviceVLinks[] getVLinksNamesInRange(String sceName,String lastBulkEnd,int numOfVlinks)
    {
        String vn = null;
        if (lastBulkEnd !=null)
        {
			vn = lastBulkEnd;
        }
        VLinkData.DeviceVLinks[] s = null;
        try
		{
			s = getVLinksInRange(sceName,vn,numOfVlinks);
		}
		catch (IllegalArgumentException e)
		{
			return new VLinkData.DeviceVLinks[0];
		}
        return s;
    }
    
    /**
     * Returns whatever the prefix lookup returns, null included; unlike getVLinksNamesInRange, no
     * exception is caught here.
     */
    public VLinkData.DeviceVLinks[] getVlinkNamesWithPrefix(String sceName,String lastBulkEnd,int numOfVlinks,String prefix)
    {
    	 String vn = null;
         if (lastBulkEnd !=null)
         {
 			vn = lastBulkEnd;
         }
         VLinkData.DeviceVLinks[] s = getVlinksWithPrefix(sceName, vn, numOfVlinks, prefix);
         if (s != null)
         {
             return s;
         }
         return null;
    	
    }
    
    /**
     * A null lastBulkEnd is passed on as null, which the range lookups receive as is.
     */
    public VLinkData.DeviceVLinks[] getVlinksWithPrefix(String sceName,String lastBulkEnd,
            int numOfVLinks,String prefix)
    {
        if (logcat.isDebugEnabled())
        {
            logcat.debug("getVlinksWithPrefix lastBulkEnd=" + lastBulkEnd + ' ' + ", maxNumOfVlinks=" + 
                    numOfVLinks + ", prefix=" + prefix);
        }
        String name = (lastBulkEnd == null) ? null : lastBulkEnd;
        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
        return sceRepository.getVLinksInRangeWithPrefix(sceName,name,numOfVLinks,prefix);
    }
    
    /**
     * The direction must be exactly upVlinkId or downVlinkId, or IllegalArgumentException is
     * thrown.
     */
    public String[] getSubscribersRelatedToVlink(int vlinkId,long alias,String direction,int numOfSubs,
                                                 String lastBulkEnd,String prefix)
    {
    	if (logcat.isDebugEnabled())
        {
            logcat.debug("getSubscribersRelatedToVlink lastBulkEnd=" + lastBulkEnd + ", alias=" + alias +
            		    " direction= " + direction +
                        ", maxNumOfVlinks=" + numOfSubs);
        }
        if (!direction.equals("upVlinkId")
            && !direction.equals("downVlinkId"))
        {
            throw new IllegalArgumentException("Illegal direction value " + direction + ", value must be "
                                               + "upVlinkId" + " or " + "downVlinkId");
        }
        // Unlike the vlink range lookups, null bulk end and prefix are turned into empty strings
        // before the repository call.
        String name = (lastBulkEnd == null) ? "" : lastBulkEnd;
        String lclPrefix = (prefix == null) ? "" : prefix;
        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
        return sceRepository.getSubscribersRelatedToVlink(vlinkId,direction,alias,name,
                                                          numOfSubs,lclPrefix);
    }
    
    /**
     * Scheduler callback: skipped during boot, and otherwise does its work only while active,
     * started and with dynamic giaddr removal enabled.
     */
    public void removeUnRequiredIPs()
    {
    	if (isBoot){
			logcat.debug("Drop removeUnRequiredIPs since isBoot value = true");
			return; 
		}
		
    	if (isActiveState && config.isStarted() && config.isDynamicGiaddrRemovalStart())
        {
            logcat.info("removeUnRequiredIPs");
            Date date = new Date();
            // The expected time is recomputed from the configured waiting value, as in
            // reStartDyanmicGiaddrRemoval.
            nextExpectedDynamicGiaddrRemovalOperation = date.getTime() + 
                                                        (config.getWaitingTimeInMSForDynamicGiaddrRemoval() * 60000L);
            
            VLinkDataSynchMngr.getInstance().removeUnRequiredIPs();
            // The host-name cache is cleared right after the removal.
            VLinkDataSynchMngr.getInstance().clearIpToHostNameCache(); //clear the Host Ip names.
        }
        else
        {
            if (logcat.isDebugEnabled())
            {
                logcat.debug("Avoid removal of unrequired IP since state is not active. " +
                    "isActiveState = " + isActiveState + 
                    ", config.isStarted() " + config.isStarted() + 
                    ", config.isDynamicGiaddrRemovalStart()" + config.isDynamicGiaddrRemovalStart());
             }
        }
    }
    
    
    /**
     * Returns one message per device that is unknown or static; an empty array means every listed
     * device exists and is dynamic.
     */
    public String[] verifyDeviceRemoval(String[] deviceList)
    {
        ArrayList result = new ArrayList();
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        DeviceData device = null;
        String deviceName = null;
        for (int i = 0; i < deviceList.length; i++)
        {
            deviceName = translateSysNameToDeviceName(deviceList[i]);
            device = deviceContainer.getDevice( deviceName);
            if (device == null)
            {
                result.add("Device '" + deviceName + "' does not exist in the system");                
            }
            else if (device.isStaticType())
            {
                result.add("Device '" + deviceName + "' Is Static, operation is applicable on Dynamic Devices only");
            }                
        }
        return (String[])result.toArray(new String[result.size()]);
    }
    
    /**
     * Clears every listed device that is found, static or not; the static check lives only in
     * verifyDeviceRemoval, and unknown names are ignored.
     */
    public void removeDevices(String[] deviceList)
    {
        if (deviceList == null)
        {
            return;
        }
        DeviceData device = null;
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        String deviceName = null;
        for (int i = 0; i < deviceList.length; i++)
        {
            deviceName = translateSysNameToDeviceName(deviceList[i]);
            device = deviceContainer.getDevice( deviceName);
            if (device != null)
            {
                device.clearDevice();
            }                
        }
    }
    
    /**
     * Range lookup shared with getVLinksNamesInRange, passing a null bulk end on unchanged.
     */
    private VLinkData.DeviceVLinks[] getVLinksInRange(String sceName,String lastBulkEnd,int numOfVLinks)
    {
        if (logcat.isDebugEnabled())
        {
            logcat.debug("getSubscribersInRange " + lastBulkEnd + ' ' + numOfVLinks);
        }
        String name = (lastBulkEnd == null) ? null : lastBulkEnd;
        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
        return sceRepository.getVLinksInRange(sceName,name,numOfVLinks);
    }
    
    /**
     * Scheduler callback: skipped during boot, and otherwise queries every device only while
     * active, started and with a positive current monitor interval.
     */
    public void startQuery()
    {
    	if (isBoot){
			logcat.debug("Drop startQuery since isBoot value = true");
			return; 
		}
    	
        if (isActiveState && config.isStarted() && (config.getCurrentMonitorTimeInMinutes() > 0))
        {
            logcat.info("Start Query operation on all devices");
            Date date = new Date();
            // Example: a 10-minute monitor interval gives now plus 600000 ms.
            nextExpectedQueryOperation = date.getTime() + (config.getMonitorTimeInMinutes() * 60 * 1000);
            try
            {
            	// The CMTS file is loaded here only when the map is still empty; a load failure is
            	// logged and the device queries still run.
            	if(cmtsdetails.isEmpty())
            		loadCMTSFile();
            }catch(Exception exp)
            {
            	logcat.error("startQuery::Unable to load cmts details.");
            }

            DeviceQueryMngr.getInstance().startQueryOnAllDevices();
        }

    }
	/**
	 * Scheduler callback that runs an SNMP BG query on each device that has its own non-default
	 * periodic mode; during boot it is dropped.
	 */
	public void periodicSnmpBgQuery(String subscriberMode)
	{
		if (isBoot)
		{
			logcat.debug("Drop periodicSnmpBgQuery since isBoot value = true");
			return;
		}

		if (!periodicSnmpBgRunning)
		{
			periodicSnmpBgRunning = true;
			try
			{
				DeviceData[] deviceList = DeviceContainer.getInstance().getAllDevices();
				for (int j = 0; j < deviceList.length; j++)
				{
					logcat.debug("Running periodic snmp bg query " + deviceList[j].getName());

					String deviceQueryMode = deviceList[j].getVlinkModeForPeriodicSnmpBgQuery();
					// Devices with a null mode or the configured default mode are skipped.
					if (deviceQueryMode != null && !(deviceQueryMode.equals(VLinkConfiguration.VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE)))
					{
						this.snmpBgQuery(deviceList[j].getName(), deviceQueryMode, subscriberMode);
					}
				}
			}
			catch (Exception e)
			{
				logcat.error("periodicSnmpBgQuery::Unable to get subscriber details ", e);
			}
			finally {
				periodicSnmpBgRunning =false;
			}
		}
		else
		{
			logcat.warn("Periodic SNMP BG query is already running");
		}
	}

	/**
	 * For each giaddr alias of the device, asks the repository for subscribers in the given query
	 * and subscriber modes and sends them to the login queue; aliases that are not dotted IPs are
	 * logged and skipped.
	 */
	public String[] snmpBgQuery(
			String deviceName, String queryMode, String subscriberMode)
	{
		logcat.debug("SNMP BG Query call for device " + deviceName + " query mode " + queryMode);
		
        String[] subsList = null;
        DeviceRepositoryData.SceRepositoryData sceRepository = new DeviceRepositoryData.SceRepositoryData();
		String[] directionAsStr = { "upVlinkId", "downVlinkId" }; 
		DeviceData device = (DeviceData)DeviceContainer.getInstance().getDevice(deviceName);
		String aliases[] = device.GetDeviceAliases();
		long aliasValue = 0;
		try
		{
			for (int giaadrIdx=0 ; giaadrIdx< aliases.length;giaadrIdx++)
			{
				try{
					aliasValue = IPUtilities.parseDottedIpToLong(aliases[giaadrIdx]);
				}
				catch (Exception e)
				{
					logcat.error("Error - Failed to get all subscribers. related to giaddr " + 
							aliases[giaadrIdx], e);
					continue;
				}
				logcat.debug("Get Subscriber without vlink for the device " + deviceName);
				subsList = sceRepository.getSubscriberOnDevice(aliasValue, directionAsStr, queryMode, subscriberMode);
				addToLoginQueue(subsList, aliases[giaadrIdx], true);
				if(subsList!=null){
					logcat.debug(subsList);
				}
			}

		}
		catch (Exception e)
		{
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Error - Failed to get all subscribers. related to device ");
			strBuf.append(deviceName);
			strBuf.append(", giaddr=");
			strBuf.append(IPUtilities.ipLongToString(aliasValue));
			logcat.error(strBuf.toString() + ", ERROR:" + e,e);
		}	

		// Each alias overwrites the list, so the returned array is the one from the last alias
		// that reached the repository.
		return subsList;
	}
    
	/**
	 * Reports 0 without doing any work.
	 */
	public int monitor(){
		return 0;
	}
	
    /**
     * Becoming active: the flag is set first so the gated callbacks run again, the CMTS file is
     * reloaded, monitoring and SNMP BG querying are started through the configuration, LEG
     * mappings in both directions are removed, and a new init thread starts.
     */
    public int makeActive(){
    	logcat.info("Making active the VLM Mbean");
    	isActiveState = true;
    	try
        {
        	loadCMTSFile();
        }
        catch (IOException e)
        {
        	logcat.error("Failed to CMTS file: " + Exceptions.getExceptionDumpString(e,false));
        }
    	config.startMonitor();
    	config.startSnmpBgQuery();
    	removeMappings();
        VLinkInitOperation initOperation = new VLinkInitOperation(this,config.getVlinkConfigFile(),logcat);
        initOperation.start();
    	logcat.debug("Finished making VLM LEG Active");
		return 0;
	}
    
    /**
     * Becoming standby: the flag is cleared and all three scheduler tasks are removed.
     */
    public int makeStandby(){
    	logcat.debug("Making VLM LEG Standby");
    	isActiveState = false;
    	stopMonitor();
    	stopPeriodicSnmpBgQueryTask();
    	logcat.debug("Finished making VLM LEG Standby");
		return 0;
	}
    
    /**
     * Sent once per direction, each with a single String parameter.
     */
    private void removeMappings()
    {
    	String signature[] = { "java.lang.String" };
    	callLegOperation("removeMappings",new Object[]{"upVlinkId"},signature);
    	callLegOperation("removeMappings",new Object[]{"downVlinkId"},signature);
    }
    
	public String getDescription() {
		return "Handles the VLM";
	}
	public String getCurrentError() {
		return null;
	}
	/**
	 * This bean reports itself as its only operational state agent.
	 */
	public OperationalStateAgent[] getOperationalStateAgents() {
		return new OperationalStateAgent[] {this};
	}
	
	/**
     * Should be called after VLM init operation has done
     * do not drop requests after this point hopping that VLM knwos how to handle the operations
     */
    protected void resetIsBoot()
    {
        // After this call the scheduler callbacks stop dropping their work.
        isBoot = false;
    }
    
    /**
     * This method is called by the VLMLEG's Implementation 
     * to register the mbeans for performing operations on it.
     */
    public void registerToVLM(VLMLEGInterface vlmLEG){
    	// Keyed by the LEG's object name, so registering the same name again replaces its
    	// operation list.
    	legOperations.put(vlmLEG.getMbeanObjectName(), vlmLEG.getSupportedOperations());
    }
    
    /**
     * True once a LEG under this object name has called registerToVLM.
     */
    public boolean isLegStarted(ObjectName obj_name){
    	return legOperations.containsKey(obj_name);
    }
    
    /**
     * accepts the parameters of signature and opertaion Name and invokes the operation
     * on all registered VLM LEGs
     * @param operationName
     * @param params
     * @param signature
     */
    public void callLegOperation(String operationName, Object[] params,String[] signature){
    	// Each registered LEG is tried in the map's iteration order; unsupported operations are
    	// skipped silently and a failed invoke is logged without stopping the loop or reaching the
    	// caller.
    	for(ObjectName vlmLeg : legOperations.keySet() )    	
    	{
    		if(isOperationSupported(vlmLeg, operationName, params, signature)){
    			try{
    				getMBeanServer().invoke(
    					vlmLeg, operationName,params,signature);
    			}
    			catch(Exception e){
    				logcat.error("Failed invoking " +operationName+" with Params: " +params + ", Signature: "+
    						signature+"on "+vlmLeg + "in VLM callLegOperation" );
    			}
    		}
    	}
    }
    
    /**
     * Looks only at the first operation with the given name: a null signature matches only a
     * parameterless operation, and a non-null signature must have the same length with each entry
     * equal to the declared parameter type.
     */
    private boolean isOperationSupported(ObjectName leg,String operationName, Object[] params,
    		String[] signature)
    {
    	for(MBeanOperationInfo mOper : legOperations.get(leg))
    	{
    		if(mOper.getName().equals(operationName))
    		{
    			MBeanParameterInfo[] pInfo = mOper.getSignature();
    			if(signature==null && pInfo.length<=0)
    				return true;
    			else if ((signature!=null) && (signature.length == pInfo.length))
    			{
    				for(int i=0;i<signature.length;i++){
    					// Example: a signature of "boolean" matches a declared type of boolean,
    					// but not java.lang.Boolean.
    					if(!(signature[i].equals(pInfo[i].getType()))||
    							!(signature[i].contains(pInfo[i].getType())))
    						return false;
    				}
    				return true;
    			}
    			else return false;
    		}
    	}
    	return false;
    }
   
    public void addToLoginQueue(String[] subsData, String deviceIp, boolean isClu)
    {
    	// The boolean is boxed into a Boolean for the params array, while the signature keeps the
    	// primitive name so it matches the LEG's declared type.
    	String signature[] = { String[].class.getName(), String.class.getName(),boolean.class.getName() };
    	Object[] params = {subsData,deviceIp,isClu};
    	callLegOperation("addToLoginQueue", params, signature);
    }
    
    /**
     * Converts a CSV of CMTS logins from srcFileName into the config folder under dstFileName,
     * then reloads the CMTS map; the source path is used exactly as given.
     */
    public String importexportcsvfile(String srcFileName, String dstFileName) throws IOException
    {
		String strImportFile = srcFileName;
		String strExportFile = FileManagerMBean.getCodeRoot() + "config" + File.separator + dstFileName; 
		// The canonical export path must start with the config folder followed by a separator, so
		// a name such as "../x.csv" is rejected, as is a null name.
		String configDirPath = new File(FileManagerMBean.getCodeRoot() + "config").getCanonicalPath();
		if (dstFileName == null
		    || !new File(strExportFile).getCanonicalPath().startsWith(configDirPath + File.separator))
		{
			throw new IOException("Export file must be located inside the config folder: " + dstFileName);
		}
		String result = null;
		// Both streams are closed by process, not here.
		BufferedReader br = new BufferedReader(new FileReader(strImportFile));
	    BufferedWriter bw = new BufferedWriter(new FileWriter(strExportFile));
	    result = process(br, bw);
	    // loadCMTSFile reads export.csv only when credential encryption is on, so an export under
	    // another name does not reach the map.
	    loadCMTSFile();
	    return result;
    }
    
    /**
     * Looks up subscribers by name and sends each giaddr's non-empty name list to the login queue;
     * the returned array holds the giaddr-to-names map as its only element.
     */
    public Object[] importSubsIntoQueue(String[] subs)throws  SubscriberDoesNotExistException,DBSqlException
    {
    	ArrayList resultList =  new ArrayList();
    	StringBuffer sb = new StringBuffer();
    	boolean check = true;
    	for (int i=0;i<subs.length;i++)
    	{
    		// quotes inside a name are doubled so each name stays one quoted literal
    		String quotedName = String.valueOf(subs[i]).replace("'", "''");
    		if (check)
    		{
    			// Example: names a and o'b build 'a','o''b'; a null entry is quoted as null by
    			// String.valueOf.
    			sb.append("'"+quotedName+"'");
    			check = false;
    		}
    		else
    		{
    			sb.append(",'"+quotedName+"'");
    		}
    	}
    	// Keys are giaddr texts and values ArrayLists of subscriber names.
    	HashMap resultMap = getSubscriberNames(sb.toString());
    	String[] result = null;
    	Iterator itr = resultMap.keySet().iterator();
    	while(itr.hasNext()){
    		String giaddr = itr.next().toString();
    		ArrayList list = (ArrayList)resultMap.get(giaddr);
    		if(list != null && list.size()>0){
    		result = (String[])list.toArray(new String[list.size()]);
    		addToLoginQueue(result,giaddr,true);
    		if(result!=null){
    			for(int j=0;j<result.length;j++){
    				logcat.debug(result[j].toString());
    				}
    			}
    		}
    	}
    	resultList.add(resultMap);
    	return resultList.toArray();
    }
    
    /**
     * Writes the header line, converts each data line with parse, and reports how many were
     * written and which data lines failed.
     */
    private String process(BufferedReader br, BufferedWriter bw) throws  IOException
    {
        boolean firsttime = false;
        int line_no = 0;
        int recordsLoaded = 0;
        StringBuilder sb = new StringBuilder();
        StringBuilder missing_lines = new StringBuilder();
        bw.write(CSV_FIRST_LINE);
        bw.write(LINE_SEPARATOR);
        String line;
        while ((line = br.readLine()) != null)
        {
            // Blank lines and lines starting with '#' are skipped and not counted, so reported
            // line numbers count data lines only.
            if (((line != null) && (line.trim().length() < 1)) || (line.charAt(0) == '#'))
            {
                continue;
            }
            line_no++;
            if (parse(line, bw)) {
				recordsLoaded++;
            } else {
            if (firsttime) {
				missing_lines.append(", ");
            }
                missing_lines.append(line_no);
				firsttime = true;
            }
        }
        
        logcat.info("Read " + line_no + " lines, loaded " + recordsLoaded);
        
        // With no line written the report says nothing could be loaded, even if every line was
        // skipped as blank or comment.
        if (recordsLoaded > 0) {
            sb.append("Loaded " + Integer.toString(recordsLoaded) + " records.");
            if (0 != missing_lines.length()) {
                sb.append("and failed to load " + missing_lines.toString());
            }
        } else {
            sb.append(
            "No records could be loaded from file.  Please verify the input format and try again.");
        }
        try
        {
            // Both streams are closed here after the report is built, and a close failure is
            // printed rather than thrown.
            if (null != bw)
            {
                bw.flush();
                bw.close();
            }
            if (null != br)
            {
                br.close();
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return sb.toString();
    }
    
    /**
     * A line is written only if it has exactly six comma-separated fields and non-empty IP, user
     * and login password; String.split drops trailing empty fields, so a line whose last field is
     * empty yields five tokens and is not written.
     */
    private boolean parse(String line, BufferedWriter bw) throws IOException
    {
    	
		String[] tokens = line.split(CSV_COMMA_SEPARATOR);
        StringBuilder sb = new StringBuilder();
        boolean status = false;
        // 6 because there are 6 columns
        if (6 == tokens.length)
        {
            String ip = tokens[0];
            if ((null == ip) || (ip.length() == 0))
            {
                logcat.info("CMTS IP Address is empty.");
                return status;
            }
            
            String user_name = tokens[1];
            if ((null == user_name) || (user_name.length() == 0))
            {
                logcat.info("User Name is empty.");
                return status;
            }
            String login_pw = tokens[2];
            if ((null == login_pw) || (login_pw.length() == 0))
            {
                logcat.info("Login password is empty.");
                return status;
            }
            sb.append(ip);
            sb.append(CSV_COMMA_SEPARATOR);
            sb.append(user_name);
            sb.append(CSV_COMMA_SEPARATOR);
            // The login password is always written encrypted.
            sb.append(EncryptorUtil.getInstance().encrypt(login_pw));
            sb.append(CSV_COMMA_SEPARATOR);
            String enable_pw = tokens[3];
            // An enable password of "0" is written as is; loadCMTSFile turns that "0" into an
            // empty password when it reads the encrypted file.
            sb.append("0".equals(enable_pw) ? enable_pw : EncryptorUtil.getInstance().encrypt(enable_pw));
            sb.append(CSV_COMMA_SEPARATOR);
            String protocol = tokens[4];
            if ((null == protocol) || (protocol.length() == 0))
            {
                protocol = "telnet";
            }
            sb.append(protocol);
            sb.append(CSV_COMMA_SEPARATOR);
            String port = tokens[5];
            if ((null == port) || (port.length() == 0))
            {
                // An empty port field defaults to 23.
                port = Integer.toString(23);
            }
            sb.append(port);
            sb.append(LINE_SEPARATOR);
            bw.write(sb.toString());
            status = true;
        }
        return status;
    }
    
    /**
     * Reloads the static CMTS map from export.csv when credentials are encrypted, or from
     * import.csv otherwise; when the chosen file is missing the map keeps its old contents.
     */
    private void loadCMTSFile() throws IOException
    {
    	String defaultFileName = "export.csv";
    	String srcFileName = FileManagerMBean.getCodeRoot() + "config" + File.separator + defaultFileName;

    	//user imported file will be saved here in case of plain text cmts credentials
    	String src_fileName_plaintext = FileManagerMBean.getCodeRoot() + "config" + File.separator + "import" + ".csv";
    	File f; 
    	if(config.isEncryptCMTSCredentials()){
    		f = new File(srcFileName);
    	}
    	else{
    		f = new File(src_fileName_plaintext);
    	}
        if (f.exists())
        {    
	    	BufferedReader br = new BufferedReader(new FileReader(f));
	    	try
	    	{
		    	String line;
		    	String key = "-1";
		    	CMTSData newOne = null;
				// Cleared only once the file is found, so a reload replaces the map entirely.
				cmtsdetails.clear();
				while ((line = br.readLine()) != null)
				{
					if(line.length()==0 || line.charAt(0)=='#')
						continue;
					// The header written by process starts with '#' and is skipped above, so only
					// data lines reach this split.
					String[] tokens = line.split(",");
					if (6 == tokens.length)
					{
						key = tokens[0];
						String login_pw = config.isEncryptCMTSCredentials() ? EncryptorUtil.getInstance().decrypt(tokens[2]) : tokens[2];
						// With encryption on, "0" becomes an empty enable password and anything
						// else is decrypted; with it off, the field is used as read.
						String enable_pw = config.isEncryptCMTSCredentials() ? "0".equals(tokens[3]) ? "" : EncryptorUtil.getInstance().decrypt(tokens[3]) : tokens[3];
							                
			            newOne = new CMTSData(tokens[1], login_pw, enable_pw, tokens[4], tokens[5]);
			            // Keyed by CMTS IP, so a later line for the same IP replaces the earlier
			            // entry.
			            cmtsdetails.put(key, newOne);
			        }
				    else
					    logcat.info("tokens length mismatch.");
				}
	    	}
	    	finally
	    	{
	    		br.close();
	    	}
        }
        else
    	{
        	logcat.info("File does not exists");
        }
    }

    /**
     * Returns the static map itself, so any change a caller makes is seen by every later reader.
     */
    public static final Map<String,CMTSData> getCMTSDetails()
    {
    	return cmtsdetails;
    }
    
    /**
     * Adds the device container's extracted data after the inherited output.
     */
    public void printInformation(PrintWriter out, boolean verbose)
    {
        super.printInformation(out, verbose);
        out.println("DeviceContainer data:");
        out.println("=====================");
        
        out.println(DeviceContainer.getInstance().getExtractedInfo());
        out.println();
    }
    
    /**
     * Shared configuration singleton set in the constructor and consulted by nearly every method
     * for the started, monitoring and removal settings.
     */
    protected VLinkConfiguration config = null;
    private static Logger logcat = Logger.getLogger(VLinkMngrMBean.class);
	private static final String MBEAN_NAME_STRING = "VLinkMngrMBean";
	
	private static final String USERLOG_NAME = "VLinkManager";
    /**
     * Scheduler task names used both to add and to remove the three periodic tasks; add and remove
     * must use the same name.
     */
    private static final String SCHEDULER_MONITOR_TASK_NAME = "vlinkManager.MonitorTask";
    private static final String SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME = "vlinkManager.DynamicGiaddrRemoval";
    private static final String SCHEDULER_SNMP_BG_QUERY_TASK_NAME = "vlinkManager.PeriodicSnmpBgQueryTask";
	/**
	 * Created on demand by createScheduler; null until the first task is added.
	 */
	private SchedulerApi schedulerApi = null;
    /**
     * Epoch milliseconds for the next expected callback, formatted by the two getNextExpectedTime
     * methods; stopMonitor sets both to 0.
     */
    private long nextExpectedQueryOperation = 0;
    private long nextExpectedDynamicGiaddrRemovalOperation = 0;
    private static final int MILI_IN_MINUTE = 60000;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private LoginHandler loginHandler=null;
    

	/**
	 * Starts true and is toggled only by makeActive and makeStandby; several operations reject or
	 * skip their work while it is false.
	 */
	private boolean isActiveState =true;
	/**
	 * LEG object name to its supported operations, filled by registerToVLM and read by
	 * callLegOperation and isOperationSupported.
	 */
	private Map<ObjectName,MBeanOperationInfo[]> legOperations = new HashMap<ObjectName,MBeanOperationInfo[]>();
	
	/**
	 * Starts true, is set from each applyConfiguration call and is cleared by resetIsBoot; while
	 * true the three scheduler callbacks return at once.
	 */
	private boolean isBoot = true;

    /**
     * Header written first by process; it begins with '#', so loadCMTSFile skips it on read.
     */
    public static final String CSV_FIRST_LINE = "#CMTSIP,USER_NAME,LOGIN_PASSWORD,ENABLE_PASSWORD,PROTOCOL,PORT";
    public static final String CSV_COMMA_SEPARATOR = ",";
    
}
