package com.lanravo.vlink.device;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.loader.JarClassLoader;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkMngrMBean;

import java.io.IOException;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.management.MBeanServer;

import org.apache.log4j.Logger;

public class DeviceConfig {
	private CompleteConfFile.Section deviceSection = null;
	private String sectionName = null;
	/**
	 * The value -1 means the factor has not been applied yet, so the first apply always records a
	 * change.
	 */
	private short deviceUpFactor = -1;
	private short deviceDownFactor = -1;
	private boolean isLogAll = false;
	private String[] globalUpstreamCtrlList = new String[0];
	private int[] globalUpstreamCtrlPirValue = new int[0];
	private String[] globalDownstreamCtrlList = new String[0];
	private int[] globalDownstreamCtrlPirValue = new int[0];
	
	/**
	 * The values stay at -1 until applyConfiguration has run. Index 0 is the legacy value and
	 * index 1 the wideband value.
	 */
	private int[] alValue = new int[] {-1,-1};
	private String factoryClassName = DEVICE_FACTORY_CLASS_NAME_CISCO;
	private String factoryJarName = DEVICE_DEFAULT_FACTORY_JAR_NAME;
	
	public static final String DEVICE_UP_WB_BW_PERCENTAGE   = "wb_bw_percentage_up";
	public static final String DEVICE_DOWN_WB_BW_PERCENTAGE = "wb_bw_percentage_down";
	public static final String DEVICE_IS_APPLY_MIN_CHANNEL_PIR = "is_channel_min_pir_for_agc";
	public static final String DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR = "assured_channel_pir_percent";
	public static final String DEVICE_INTEGRATED_INTERFACE_NAME = "integrated_interface_name";
	public static final String DEVICE_MODULAR_INTERFACE_NAME = "modular_interface_name";
	
	public static final String IGNORE_UPVLINK_IDS                       = "ignore_upvlink_ids";
	public static final String IGNORE_DOWNVLINK_IDS                     = "ignore_downvlink_ids";
	public static final String PERIODIC_SNMP_BG_QUERY_MODE              = "vlink_mode_for_periodic_snmp_bg_query";
	
	public static final String  DEVICE_SECTION_PREFIX ="Device.";
	
	private static final String DEVICE_FACTORY_CLASS_PROPERTY_NAME = "device_factory_class_name";
	
	// Decice Type PropertyName
	public static final String DEVICE_TYPE_PROPERTY_NAME = "device_type";
	/** Device Type property supports Dynamic BG*/
	public static final String DEVICE_PROPERTY_DYNAMIC_BG  = "enable_dynamic_bg";
	
	// Device factory jar name property.
	private static final String DEVICE_FACTORY_JAR_PROPERTY_NAME = "device_factory_jar_name";
	
	// Device Property, "log_all".
	protected static final String DEVICE_PROPERTY_LOG_ALL   = "log_all";
	// Device Property to read device uptime.
	public static final String DEVICE_PROPERTY_WAIT_FOR_UPTIME = "wait_for_device_uptime";
	// cmts type
	private String deviceType="cisco";
	// cmts periodic query type indicator
	private static final String IGNORE_PERIODIC_DEVICE_QUERY = "ignore_periodic_device_query";
	private boolean ignore_periodic_device_query = false;
	
	private static final String DEVICE_FACTORY_CLASS_NAME_CISCO = "com.lanravo.vlink.device.cmts.CmtsUBR7200Factory";
	private static final String DEVICE_FACTORY_CLASS_NAME_ARRIS = "com.lanravo.vlink.device.cmts.CmtsArrisFactory";
	private static final String DEVICE_DEFAULT_FACTORY_CLASS_NAME = "com.lanravo.vlink.device.cmts.CmtsUBR7200Factory";
	
	/** Device Default Type name*/
	public static final String DEVICE_TYPE_CISCO= "cisco";
	public static final String DEVICE_TYPE_ARRIS= "arris";
	public static final String DEVICE_TYPE_DEFAULT_NAME = DEVICE_TYPE_CISCO;
	
	
	// Flag to indicate if bandwidth has to be calculated on
	// minimum channel Pir 
	private boolean isMinChannelPirForAGC = false;
	
	// Assured Percentage of minimum channel pir for group per class
	private double assuredPercentOfChannelPir = 0;
	
	private static final String DEVICE_DEFAULT_FACTORY_JAR_NAME = null;
	private static final boolean DEVICE_PROPERTY_LOG_ALL_DEFAULT = false;
	private static final boolean IGNORE_PERIODIC_DEVICE_QUERY_DEFAULT = false;
	
	protected static Logger logcat = Logger.getLogger(DeviceConfig.class);
	public static final short	DEVICE_CONFIG_UP_FACTOR     = 0;
	public static final short	DEVICE_CONFIG_DOWN_FACTOR   = 1;
	public static final short	DEVICE_CONFIG_IS_LOG_ALL    = 2;
	public static final short	DEVICE_CONFIG_SIZE          = 3;
	
	public static final void getConfigurationKeys(CompleteConfiguration cfg) {
	}
	
	/**
	 * The checks run in order, and the first failing format check returns false at once. The
	 * bandwidth-factor, giaddr, AGC and AL checks after it are all evaluated, so that every error
	 * from them is collected in res before false is returned.
	 */
	public static final boolean validateSection(
		CompleteConfFile _vlinkCfg,
		CompleteConfFile.Section section,
		ValidationResult res,
		CompleteConfiguration cfg,
		CompleteConfFile.Section generalSection,
		int upstreamFactor,
		int downstreamFactor,
		boolean isStaticDevice,
		Logger log) {
		String secName = section.getName();
		boolean retVal = true;
		// Dynamic templates only get warnings for the giaddr properties; their values are still
		// checked by validateGiaddrParameters below.
		if(!isStaticDevice) {
			if(section.getProperty("giaddr_external") != null)
			res.addWarning("giaddr_external is not expected in DYNAMIC_DEVICE_TEMPLATE section");
			if(section.getProperty("giaddr_remove") != null)
			res.addWarning("giaddr_remove is not expected in DYNAMIC_DEVICE_TEMPLATE section");
			if(section.getProperty("giaddr_replace") != null)
			res.addWarning("giaddr_replace is not expected in DYNAMIC_DEVICE_TEMPLATE section");
		}
		/*
		 * Error handling for Correct Device Type
		 */
		if (section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME) != null && 
				(!section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME).getValue().equalsIgnoreCase(DeviceConfig.DEVICE_TYPE_CISCO) 
						&& !section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME).getValue().equalsIgnoreCase(DeviceConfig.DEVICE_TYPE_ARRIS)) ){
			res.addError("The value for "+DeviceConfig.DEVICE_TYPE_PROPERTY_NAME+ " should be either cisco or arris");
			return false;
		}
		/*
		 * Error Handling for correct value for ignore_periodic_device_query
		 */
		if (section.getProperty(DeviceConfig.IGNORE_PERIODIC_DEVICE_QUERY) != null && 
				(! (section.getProperty(DeviceConfig.IGNORE_PERIODIC_DEVICE_QUERY).getValue().equalsIgnoreCase("true") 
						|| section.getProperty(DeviceConfig.IGNORE_PERIODIC_DEVICE_QUERY).getValue().equalsIgnoreCase("false") ) )){
			res.addError("The value for "+DeviceConfig.IGNORE_PERIODIC_DEVICE_QUERY+ " should be either true or false");
			return false;
		}
		
		/*
		 * Error Handling for dynamic_bg in Device Property
		 */
		if (section.getProperty(DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG) != null )
		{	
			if(!(section.getProperty(DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG).getValue().equalsIgnoreCase("true") 
						|| section.getProperty(DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG).getValue().equalsIgnoreCase("false")) ){
				res.addError("The value for "+DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG+ " should be either true or false");
				return false;
			}
			// Dynamic BG may only be enabled on arris devices
			if ((section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME) == null || 
					(section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME)!=null && !section.getProperty(DeviceConfig.DEVICE_TYPE_PROPERTY_NAME).getValue().equalsIgnoreCase(DeviceConfig.DEVICE_TYPE_ARRIS)))
					&& (section.getProperty(DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG).getValue().equalsIgnoreCase("true")))
			{
				res.addError("The "+DeviceConfig.DEVICE_PROPERTY_DYNAMIC_BG+ " only supported for arris Device");
				return false;
			}
		}
		
		/*
		 * Error Handling for PERIODIC_SNMP_BG_QUERY_MODE  
		 */
		
		if(section.getProperty(DeviceConfig.PERIODIC_SNMP_BG_QUERY_MODE) != null)
		{
			boolean validMode = false;
			// Mode names are matched case-sensitively against the list in VLinkConfiguration,
			// unlike the boolean properties above.
			for(String mode:VLinkConfiguration.SNMP_BG_QUERY_MODE)
			{
				if(section.getProperty(DeviceConfig.PERIODIC_SNMP_BG_QUERY_MODE).getValue().equals(mode)){
					validMode = true;
					break;
				}
			}
			if(!validMode)
			{
				res.addError("The device level value for "+DeviceConfig.PERIODIC_SNMP_BG_QUERY_MODE+ " is wrong");
				return false;
			}
		}
		
		

		// Devices can optionally specify their own weighted bandwidth percentages
		// for dynamic bandwidth requests. Here, we validate the consistency of those
		// values.
		if(section.getProperty(DEVICE_UP_WB_BW_PERCENTAGE) != null) {
			try {
				double upwbPercent = Double.parseDouble(section.getProperty(
					DEVICE_UP_WB_BW_PERCENTAGE).getValue());
				// Only the upper bound of 100 is enforced; the value is a percentage read as a
				// double.
				if(upwbPercent > 100) {
					res.addError("Invalid value \"" + upwbPercent +
						"\" in property: '" + DEVICE_UP_WB_BW_PERCENTAGE +
						"' in vlink.cfg.");
					return false;
				}
			} catch(NumberFormatException ne) {
				res.addError("Invalid value \"" +
					section.getProperty(DEVICE_UP_WB_BW_PERCENTAGE).getValue() +
					"\" in property: '" + DEVICE_UP_WB_BW_PERCENTAGE +
					"' in vlink.cfg.");
				return false;
			}
		}
		if(section.getProperty(DEVICE_DOWN_WB_BW_PERCENTAGE) != null) {
			try {
				double downwbPercent = Double.parseDouble(section.getProperty(
					DEVICE_DOWN_WB_BW_PERCENTAGE).getValue());
				if(downwbPercent > 100) {
					res.addError("Invalid value \"" + downwbPercent +
						"\" in property: '" + DEVICE_DOWN_WB_BW_PERCENTAGE +
						"' in vlink.cfg.");
					return false;
				}
			} catch(NumberFormatException ne) {
				res.addError("Invalid value \"" +
					section.getProperty(DEVICE_DOWN_WB_BW_PERCENTAGE).getValue() +
					"\" in property: '" + DEVICE_DOWN_WB_BW_PERCENTAGE +
					"' in vlink.cfg.");
				return false;
			}
		}
		if(section.getProperty(DeviceConfig.DEVICE_PROPERTY_WAIT_FOR_UPTIME) != null) {
			try {
				int waitUptime = Integer.parseInt(section.getProperty(
						DEVICE_PROPERTY_WAIT_FOR_UPTIME).getValue());
				// The value is whole seconds or units as an int. A value like "1.5" fails to parse
				// and is reported through the catch.
				if(waitUptime > 60) {
				res.addError("Invalid value \"" + waitUptime +
				"\" in property: '" + DEVICE_PROPERTY_WAIT_FOR_UPTIME +
				"' in vlink.cfg. Valid range is 0 - 60.");
				return false;
				}
			} catch(NumberFormatException ne) {
				res.addError("Invalid value \"" +
				section.getProperty(DEVICE_PROPERTY_WAIT_FOR_UPTIME).getValue() +
				"\" in property: '" + DEVICE_PROPERTY_WAIT_FOR_UPTIME +
				"' in vlink.cfg.");
				return false;
			}
		}	
		
		if(section.getProperty(DEVICE_IS_APPLY_MIN_CHANNEL_PIR) != null) {
			// The value is lower-cased first, so "YES" and "True" are accepted here.
			String isminchannelpir = section.getProperty(DEVICE_IS_APPLY_MIN_CHANNEL_PIR).getValue().toLowerCase();
			if("yes".equals(isminchannelpir)||"no".equals(isminchannelpir)||"true".equals(isminchannelpir)||"false".equals(isminchannelpir)) {
				//valid value so no need to do anything
			}
			else {
				res.addError("Invalid value \"" +
						section.getProperty(DEVICE_IS_APPLY_MIN_CHANNEL_PIR).getValue() +
						"\" in property: '" + DEVICE_IS_APPLY_MIN_CHANNEL_PIR +
						"' in vlink.cfg.");
				return false;
			}
		}
		
		if(section.getProperty(DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR) != null) {
			try {
				double minchannelpercent = Double.parseDouble(section.getProperty(
					DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR).getValue());
				if(minchannelpercent > 100) {
					res.addError("Invalid value \"" + minchannelpercent +
						"\" in property: '" + DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR +
						"' in vlink.cfg.");
					return false;
				}
			} catch(NumberFormatException ne) {
				res.addError("Invalid value \"" +
					section.getProperty(DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR).getValue() +
					"\" in property: '" + DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR +
					"' in vlink.cfg.");
				return false;
			}
		}
		
		if(section.getProperty(DEVICE_INTEGRATED_INTERFACE_NAME) != null) {
			String interfacename = section.getProperty(DEVICE_INTEGRATED_INTERFACE_NAME).getValue();
			if(interfacename.length()>0) {
				// Each comma-separated name must contain both the slot/subslot/port marker and the
				// channel-number marker from DeviceData. Errors here are added to res, but the
				// method does not return early.
				String[] arr = interfacename.split(",");
				for(int i=0;i<arr.length;i++)
				{
					int subslotindex = arr[i].indexOf(DeviceData.SLOT_SUBSLOT_PORT);
					int channelnoindex = arr[i].indexOf(DeviceData.CHANNEL_NO);
					
						if (subslotindex<0||channelnoindex<0) {
							res.addError("Invalid value \"" +
								section.getProperty(DEVICE_INTEGRATED_INTERFACE_NAME).getValue() +
								"\" in property: '" + DEVICE_INTEGRATED_INTERFACE_NAME +
								"' in vlink.cfg.");
						}
				}
			}
		}
		
		if(section.getProperty(DEVICE_MODULAR_INTERFACE_NAME) != null) {
			String interfacename = section.getProperty(DEVICE_MODULAR_INTERFACE_NAME).getValue();
			if(interfacename.length()>0) {
				String[] arr = interfacename.split(",");
				for(int i=0;i<arr.length;i++)
				{
					int subslotindex = arr[i].indexOf(DeviceData.SLOT_SUBSLOT_PORT);
					int channelnoindex = arr[i].indexOf(DeviceData.CHANNEL_NO);
					
						if (subslotindex<0||channelnoindex<0) {
							res.addError("Invalid value \"" +
								section.getProperty(DEVICE_MODULAR_INTERFACE_NAME).getValue() +
								"\" in property: '" + DEVICE_MODULAR_INTERFACE_NAME +
								"' in vlink.cfg.");
						}
				}
			}
		}
		
		if(section.getProperty(IGNORE_UPVLINK_IDS) != null) {
			String ignoreUpVlinkIds = section.getProperty(IGNORE_UPVLINK_IDS).getValue();
			if(!validateIgnoreVLinkIds(ignoreUpVlinkIds)) {
				res.addError("Invalid value \"" +
						section.getProperty(IGNORE_UPVLINK_IDS).getValue() +
						"\" in property: '" + IGNORE_UPVLINK_IDS +
						"' in vlink.cfg.");
				return false;
			}
		}
		if(section.getProperty(IGNORE_DOWNVLINK_IDS) != null) {
			String ignoreDownVlinkIds = section.getProperty(IGNORE_DOWNVLINK_IDS).getValue();
			if(!validateIgnoreVLinkIds(ignoreDownVlinkIds)) {
				res.addError("Invalid value \"" +
						section.getProperty(IGNORE_DOWNVLINK_IDS).getValue() +
						"\" in property: '" + IGNORE_DOWNVLINK_IDS +
						"' in vlink.cfg.");
				return false;
			}
		}
		
		/**
		 * Validate the upstream_vlink_factor property of device section.
		 */
		int deviceUpVlinkFactor = _vlinkCfg.getIntParam(secName, "upstream_vlink_factor", 95);
		if(validateStreamBwFactor(deviceUpVlinkFactor, "upstream_vlink_factor", res, secName, upstreamFactor,log) == false) {
			retVal = false;
		}
		
		/**
		 * Validate the downstream_vlink_factor property of device section.
		 */
		int deviceDownVlinkFactor = _vlinkCfg.getIntParam(secName,"downstream_vlink_factor", 95);
		if(validateStreamBwFactor(deviceDownVlinkFactor, "downstream_vlink_factor", res, secName, downstreamFactor,log) == false) {
			retVal = false;
		}
		
		/**
		 * Validate the giaddr_external and giaddr_remove property for devices using static GW address.
		 */
		if(validateGiaddrParameters(secName, section, res) == false) {
			retVal = false;
		}

		/**
		 * Validate upstream/downstream AGC parameters from vlink.cfg.
		 */
		if(VLinkConfiguration.getAndValidateAgcValues(
				_vlinkCfg,
				secName,
				res,
				null,
				null,
				"upstream_global_controller_list",
				"upstream_global_controller_pir_percentage",
				true) == null) {
			retVal = false;
		}
		if(VLinkConfiguration.getAndValidateAgcValues(
				_vlinkCfg,
				secName,
				res,
				null,
				null,
				"downstream_global_controller_list",
				"downstream_global_controller_pir_percentage",
				true) == null) {
			retVal = false;
		}
		// A null result from these helpers means their errors have already been added to res. The
		// final true flag selects validation mode, and the applied values are discarded here.
		if(VLinkConfiguration.getAndValidateALValues(_vlinkCfg,secName,null, res,true) == null) {
			retVal = false;
		}
		return retVal;		
	}
	
	
	
	/**
	 * This method validates the giaddr_external and giaddr_remove properties in the device section.
	 * @param deviceName - device name
	 * @param section - deivce section
	 * @param res - error results
	 * @return - true if OK, false otherwise.
	 */
	private static boolean validateGiaddrParameters(String deviceName, CompleteConfFile.Section section, ValidationResult res) {
		boolean retValue = true;
		CompleteConfFile.Property prop = section.getProperty("giaddr_external");
				
		if(prop != null) {
			if(!validateGiaddrIpValues(deviceName, prop.getName(), prop.getValue(), res)) {
				retValue = false;
			}		
		}

		prop = section.getProperty("giaddr_remove");		
		if(prop != null) {
			if(!validateGiaddrIpValues(deviceName, prop.getName(), prop.getValue(), res)) {
				retValue = false;
			}
		}
		return retValue;
	}
	
	
	/**
	 * This method validates a comma separated list of VLink ids or id ranges (min-max).
	 * Ids must be non-zero and each range's min must not exceed its max.
	 * @param vLinkIds - property value
	 * @return - true if OK, false otherwise.
	 */
	private static boolean validateIgnoreVLinkIds(String vLinkIds) {
		
		 boolean result = true;
		// Spaces are removed only for this pattern test; the split parts are trimmed before
		// parsing. Any character outside digits, comma, '-' and '/' rejects the whole list.
		if(vLinkIds.replaceAll(" ", "").matches("[0-9/,/-]+")) {
			// May be it contais only ',','1-254' or ',' followed by '1-2545'
			String [] indexArray = vLinkIds.split(",");
			for (String tempIndex : indexArray) {
				try {
					if (tempIndex.contains("-")) {
						String [] tempIndexRange = tempIndex.split("-");
						// Text such as "5-" or "-5" splits into a single part and is rejected, as
						// is "1-2-3". A range like "10-20" passes, while "0-5" and "20-10" fail.
						if (tempIndexRange.length > 2 || tempIndexRange.length<=1) {
							result = false;
							break;
						}
						int min = Integer.parseInt(tempIndexRange[0].trim());
						int max = Integer.parseInt(tempIndexRange[1].trim());
						if (min == 0 || (min > max)){
							result = false;
							break;
						}
						} else {
							// A token that is empty, for example from ",,", makes parseInt throw,
							// and the catch returns false.
							int index = Integer.parseInt(tempIndex.trim());
							if (index == 0) {
								result = false;
								break;
							}
						}
					
				} catch (NumberFormatException ex) {
					result = false;
					break;
				} catch (Exception ex) {
					result = false;
					break;
				} 
				
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * This method validates the GIADDR values for specified property in the device section.
	 * @param deviceName - device name
	 * @param propName - property name
	 * @param propValue - property value
	 * @param res - error results
	 * @return - true if OK, false otherwise.
	 */
	private static boolean validateGiaddrIpValues(String deviceName, String propName, String propValue, ValidationResult res) {
		// A missing value counts as valid. Each comma-separated token is reported separately, so
		// one property can add several errors.
		if (propValue == null) {
			return true;
		}
		
		StringTokenizer strToken = new StringTokenizer(propValue, ",");		
		StringBuffer strBuff = null;
		
		boolean retValue = true;
		while(strToken.hasMoreTokens()) {
			String tokenValue = strToken.nextToken();
			try {
				IPUtilities.parseDottedIpToLong(tokenValue);
			}catch(Exception e) {
				strBuff = new StringBuffer();
				strBuff.append("Section ");
				strBuff.append(deviceName);
				strBuff.append(", Property ");
				strBuff.append(propName);
				strBuff.append(": '" + tokenValue);
				strBuff.append("' is an illegal IP address");
				res.addError(strBuff.toString());
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * This method returns this instances representation in string format. 
	 */
	@Override
	public String toString() {
		StringBuffer	strBuff = new StringBuffer();
		strBuff.append("sectionName=" + sectionName);
		strBuff.append(", deviceUpFactor=" + deviceUpFactor);
		strBuff.append(", deviceDownFactor=" + deviceDownFactor);
		strBuff.append(", factoryClassName=" + factoryClassName);
		strBuff.append(", factoryJarName=" + factoryJarName);
		return strBuff.toString();
	}
	
	
	/**
	 * This method returns the device mapping interface created by
	 * this device's factory, or null if the factory could not be created.
	 * @param mbeanServer
	 * @return the device mapping interface
	 */
	public DeviceMappingInterface getDeviceMappingInterface(MBeanServer mbeanServer) {
		DeviceFactory deviceFactory = getDeviceFactory();
		if(deviceFactory == null) {
			return null;
		}
		return deviceFactory.getDeviceMappingInterface(mbeanServer);
	}
	
	
	/**
	 * This method creates the device factory identified by a
	 * combination of factory class name and an optional jar name to
	 * load the factory class from.
	 * Uses a local member variables for the factory name and  jar name
	 * The factory is used to create the device mapping instance.
	 * @return the device factory, or null on failure
	 */
	public DeviceFactory getDeviceFactory() {
		DeviceFactory deviceFactory = null;
		// With a jar name, the factory class is loaded from that jar; otherwise it comes from the
		// system class loader. A jar that cannot be opened stops creation before any class lookup.
		Object classLoader = null;
		String jarPath = this.getFactoryJarName();
		if(jarPath != null) {
			try {
				JarClassLoader jarCL = new JarClassLoader();
				jarCL.addJarFile(jarPath);
				classLoader = jarCL;
			} catch(IOException ioe) {
				// The JAR was not valid an the class file in the JAR was not found.
				logcat.error("JAR " + jarPath + " not loaded: " +
					ioe.getMessage(), ioe);
				return null;
			}
		} else {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		try {
			// Each call creates a new factory instance. Every failure is reported to the user log
			// and returns null, which getDeviceMappingInterface passes on to its caller.
			deviceFactory = (DeviceFactory)
				Class.forName(this.getFactoryClassName(), true, (ClassLoader) classLoader)
				.newInstance();
		} catch(ClassNotFoundException cnfe) {
			this.handleFactoryCreationFailure(cnfe);
			return null;
		} catch(InstantiationException ie) {
			this.handleFactoryCreationFailure(ie);
			return null;
		} catch(IllegalAccessException iae) {
			this.handleFactoryCreationFailure(iae);
			return null;
		}
		return deviceFactory;
	}
	
	
	/**
	 * This method generates a user log for failure to load
	 * a device factory class.
	 * @param e
	 */
	private void handleFactoryCreationFailure(Exception e) {
		// The jar name may be null here when the system class loader was used; it is passed to the
		// message as it is.
		String message = UserLogMessages.get(
			VLinkMngrMBean.getUserLogName() + ".queryFactoryFailure",
			new String[] {
				this.getFactoryClassName(),
				this.getFactoryJarName(),
				sectionName,
				e.getMessage()});
		UserLog.error(VLinkMngrMBean.getCategory(), message);
	}
	
	
	/**
	 * This method validates a stream bandwidth factor.
	 * @param deviceFactor
	 * @param propertyName
	 * @param res
	 * @param _sectionName
	 * @param defaultValue
	 * @param log
	 * @return true if OK, false otherwise.
	 */
	private static boolean validateStreamBwFactor(
	    int deviceFactor,
	    String propertyName,
	    ValidationResult res,
	    String _sectionName,
	    int defaultValue,
	    Logger log) {
		if(deviceFactor > 100) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("vlink.cfg; '");
			strBuf.append(propertyName);
			strBuf.append("' property in section '");
			strBuf.append(_sectionName);
			strBuf.append("' must be > ");
			strBuf.append("0, ");
			strBuf.append("and <= 100");
			res.addError(strBuf.toString());
			return false;
		}
		return true;
	}
	
	
	/**
	 * This method applies the configuration read from the given
	 * CompleteConfigFile software section to the internally
	 * stored variables. If default configuration is available,
	 * this should be considered before applying the parameter
	 * value to the class variables. In some cases, its possible
	 * depending on the configuration file, that configuration
	 * value may not be specified but the default value is to be
	 * accepted.
	 * @param section
	 * @param generalConfig
	 * @param generalIsLogAll
	 * @param cfg
	 */
	public short applyConfiguration(CompleteConfFile.Section section, VLinkConfiguration generalConfig,boolean generalIsLogAll, CompleteConfiguration cfg) {
		// The section must be stored before the internal apply, because that method reads every
		// property from deviceSection.
		deviceSection = section;
		sectionName = deviceSection.getName();
		return internalApplySectionCofiguration(generalConfig,generalIsLogAll,cfg);
	}
	
	
	/**
	 * This method returns the device section reference
	 * given in applyConfiguration().
	 * @return the deviceSection
	 */
	public CompleteConfFile.Section getDeviceSection() {
		return deviceSection;
	}
	
	/**
	 * This method enables logging for the device if its disabled from the configuration file.
	 *
	 */
	public void enableLogging() {
		isLogAll = true;
	}
	
	/**
	 * This method disables logging for the device if not disabled from the configuration file.
	 *
	 */
	public void disableLogging() {
		isLogAll = false;
	}
	
	
	/**
	 * This method returns the device data as string array.
	 * @return
	 */
	public final String[] getFormattedDeviceData() {
		// The indices come from the DEVICE_CONFIG_* constants, so the array layout is up, down,
		// then log_all, with size 3.
		String[] formattedDevice = new String[DEVICE_CONFIG_SIZE];
		
		formattedDevice[DEVICE_CONFIG_UP_FACTOR] = Integer.toString(getUpstreamFactor());
		formattedDevice[DEVICE_CONFIG_DOWN_FACTOR] = Integer.toString(getDownstreamFactor());
		formattedDevice[DEVICE_CONFIG_IS_LOG_ALL] = Boolean.toString(isLogAll);
		return formattedDevice;
	}
	
	/**
	 * @return the deviceUpFactor
	 */
	public final short getUpstreamFactor() {
		return deviceUpFactor;
	}
	
	/**
	 * @return the deviceDownFactor
	 */
	public final short getDownstreamFactor() {
		return deviceDownFactor;
	}
	
	
	/**
	 * @return the factoryClassName
	 */
	private final String getFactoryClassName() {
		return factoryClassName;
	}

	/**
	 * @return the isLogAll
	 */
	public final boolean isLogAll() {
		return isLogAll;
	}
	
	
	/**
	 * @return the factoryJarName
	 */
	public final String getFactoryJarName() {
		return factoryJarName;
	}
		
	/**
	 * This method applies the device section configuration.
	 * All the values have already been validated.
	 * @param generalConfig
	 * @param generalIsLogAll
	 * @param cfg
	 */
	private short internalApplySectionCofiguration(VLinkConfiguration generalConfig, boolean generalIsLogAll, CompleteConfiguration cfg) {
		// Validation of section name and properties done. Now, apply/load the
		// configuration.
		short deviceConfigChangeType = 0;
		 // A global log_all overrides the device section. Otherwise only "yes" or "true", in any
		 // case, turns logging on. A missing property turns it off, while any other value keeps
		 // the current setting.
		 if (generalIsLogAll){
			 isLogAll=true;
		 } else 
		 {
			 CompleteConfFile.Property logAllProp = deviceSection.getProperty(DEVICE_PROPERTY_LOG_ALL);
			 if (logAllProp == null) {
				 isLogAll= false;
			 } else {
				 String logVal = logAllProp.getValue();
			 if(logVal != null && (logVal.equalsIgnoreCase("yes") || 
					 					logVal.equalsIgnoreCase("true"))) {
					isLogAll= true;
			 }
		 }
		 }
		
		// Read the global upstream and downstream factors.		
		short upFactorValue = (short) VLinkConfiguration.getFactorValue(generalConfig.getUpFactor(),deviceSection, "upstream_vlink_factor",null);
		if(upFactorValue == -1) {
			// This is an invalid error and should not occur. Ideally, we should throw a VLinkParserException.
			throw new IllegalArgumentException("Invalid upstream BW factor for device " + deviceSection.getName());
		} else {
			// Check if we have got any changes.
			if(deviceUpFactor != upFactorValue) {
				logcat.info(sectionName + " upstream factor changed from " + deviceUpFactor + " to " + upFactorValue);
				deviceUpFactor = upFactorValue;
				// A return value of 2 marks that the device table must be updated. It stays 0 when
				// neither the factors nor the controller settings differ from the previous apply,
				// so the first apply always reports 2 because the fields start at -1.
				deviceConfigChangeType = 2;
			}
		}	
		
		short downFactorValue = (short) VLinkConfiguration.getFactorValue(generalConfig.getDownFactor(),deviceSection,"downstream_vlink_factor",null);
		if(downFactorValue == -1) {
			// This is an invalid error and should not occur. Ideally, we should throw a VLinkParserException.
			throw new IllegalArgumentException("Invalid downstream BW factor for device " +
				deviceSection.getName());
		} else {
			if(deviceDownFactor != downFactorValue) {
				logcat.info(sectionName + " downstream factor changed from " + deviceDownFactor + " to " + downFactorValue);
				deviceDownFactor = downFactorValue;
				deviceConfigChangeType = 2;
			}
		}
		// Configuration for local classloader.
		// Read the factory class name from the section and
		// override the value that we have earlier set with
		// whatever has been read from the section.
		try {
		// A missing property makes getProperty return null, so getValue throws and the catch falls
		// back to the default class name. Any value read here is replaced below by the class
		// chosen from device_type, so this assignment never decides the factory on its own.
		factoryClassName = deviceSection.getProperty(DEVICE_FACTORY_CLASS_PROPERTY_NAME).getValue();
		}catch (Exception e)
		{
			factoryClassName = DEVICE_DEFAULT_FACTORY_CLASS_NAME;
		}
		logcat.debug("applySectionCofiguration - class factory = " + factoryClassName);
 
		// Read the jar name from the section and override the
		// value of jar name with whatever has been specified.
		try {
		factoryJarName = deviceSection.getProperty(DEVICE_FACTORY_JAR_PROPERTY_NAME).getValue();
		}catch (Exception e)
		{
			factoryJarName = DEVICE_DEFAULT_FACTORY_JAR_NAME;
		}
		logcat.debug("applySectionCofiguration - jar name = " + factoryJarName);
		//Setting the Device type data
		try {
		deviceType=deviceSection.getProperty(DEVICE_TYPE_PROPERTY_NAME).getValue();
		}catch (Exception e)
		{
			deviceType = DeviceConfig.DEVICE_TYPE_CISCO;
		}
		logcat.debug("applySectionCofiguration - device type = " + deviceType);

		// The device type alone picks the factory class: "arris" in any case selects the Arris
		// factory, and anything else, including a missing property, selects the Cisco one. The
		// stored type is normalised to the lower-case constant, so later comparisons can rely on
		// it.
		if (DEVICE_TYPE_CISCO.equalsIgnoreCase(deviceType))
		{
			factoryClassName = DEVICE_FACTORY_CLASS_NAME_CISCO;
			deviceType = DEVICE_TYPE_CISCO;
		}
		else if (DEVICE_TYPE_ARRIS.equalsIgnoreCase(deviceType))
		{
			factoryClassName = DEVICE_FACTORY_CLASS_NAME_ARRIS;
			deviceType = DEVICE_TYPE_ARRIS;
		}
		else // if Device_type value is not properly configured use default one
		{
			factoryClassName = DEVICE_FACTORY_CLASS_NAME_CISCO;
			deviceType = DEVICE_TYPE_CISCO;
		}
		
		//Reading IGNORE_PERIODIC_DEVICE_QUERY
		try {
		// When the property is absent, getValue on the null property throws and the catch restores
		// the default of false. A value other than true or false leaves the previous setting in
		// place, which validateSection rules out beforehand.
		CompleteConfFile.Property ignore_periodic_query = 
		deviceSection.getProperty(IGNORE_PERIODIC_DEVICE_QUERY);
		String ignore_periodic_query_val = ignore_periodic_query.getValue();
		if(ignore_periodic_query_val != null && 
		(ignore_periodic_query_val.equalsIgnoreCase("true"))) {
			ignore_periodic_device_query= true;
		}else if(ignore_periodic_query_val.equalsIgnoreCase("false"))
			ignore_periodic_device_query= false;
		}catch (Exception e)
		{
			ignore_periodic_device_query = IGNORE_PERIODIC_DEVICE_QUERY_DEFAULT;
		}
		logcat.debug("applySectionCofiguration - ignore_periodic_device_query = " + ignore_periodic_device_query);
		
		CompleteConfFile.Property pty = deviceSection.getProperty(DEVICE_IS_APPLY_MIN_CHANNEL_PIR);
		if(pty!= null) {
			boolean isminchannelpir = "yes".toLowerCase().equals(pty.getValue()) || (Boolean.parseBoolean(pty.getValue()));
			isMinChannelPirForAGC = isminchannelpir;
		}
		// parseDouble can throw here if the value is not numeric. It relies on validateSection
		// having already rejected non-numeric values.
		pty = deviceSection.getProperty(DEVICE_ASSURED_PERCENTAGE_OF_CHANNEL_PIR);
		if(pty!= null) {
			assuredPercentOfChannelPir = Double.parseDouble(pty.getValue());						
		} 
		
		//Initialize the memory variables for global upstream and downstream controllers.
		//First check if there are any device specific global controller properties configured for 
		//this device/section. If found, then override with values in that section.
		//If either of the configured values for device specific global controller is invalid, then
		//keep both the properties at the default i.e global-upstream-controllers and corresponding pir, from
		//config variables.	
		
		Object[] agcValues = VLinkConfiguration.getAndValidateAgcValues(
				generalConfig.getVlinkConfigFile(),
				deviceSection.getName(),
				null,
				generalConfig.getUpstreamGlobalCtrlList(),
				generalConfig.getUpstreamGlobalCtrlPirValue(),
				"upstream_global_controller_list",
				"upstream_global_controller_pir_percentage",
				false);
		
		//Check if the parameters have been updated. If values are changed, then set the change is
		//actions flags in the parameter to change device table.
		if(!checkIfEquals((String[])agcValues[0], globalUpstreamCtrlList, (int[])agcValues[1], globalUpstreamCtrlPirValue)) {
			deviceConfigChangeType = 2;
		}
		globalUpstreamCtrlList = (String[])agcValues[0];
		globalUpstreamCtrlPirValue = (int[])agcValues[1];
		
		agcValues = VLinkConfiguration.getAndValidateAgcValues(
				generalConfig.getVlinkConfigFile(),
				deviceSection.getName(),
				null,
				generalConfig.getDownstreamGlobalCtrlList(),
				generalConfig.getDownstreamGlobalCtrlPirValue(),
				"downstream_global_controller_list",
				"downstream_global_controller_pir_percentage",
				false);
		
		//Check if the parameters have been updated. If values are changed, then set the change is
		//actions flags in the parameter to change device table.
		if(!checkIfEquals((String[])agcValues[0], globalDownstreamCtrlList, (int[])agcValues[1], globalDownstreamCtrlPirValue)) {
			deviceConfigChangeType = 2;
		}
		globalDownstreamCtrlList = (String[])agcValues[0];
		globalDownstreamCtrlPirValue = (int[])agcValues[1];		
		// AL values fall back to the global pair from generalConfig. Index 0 holds the legacy
		// value and index 1 the wideband value, as the getters below read them.
		alValue = VLinkConfiguration.getAndValidateALValues(generalConfig.getVlinkConfigFile(),deviceSection.getName(),generalConfig.getALValues(),null,false);
		return deviceConfigChangeType;
	}
	
	/**
	 * This method matches the device specific AGC parameters with the global ones.
	 * @param currentAgcList - device specific upstream AGC list
	 * @param newAgcList - global upstream AGC list
	 * @param currentFactor - device specific upstream factor list
	 * @param newFactor - global upstream factor list
	 * @return true if both the lists and the factors are equal
	 */
	private boolean checkIfEquals(String[] currentAgcList, String[] newAgcList, int[] currentFactor, int[] newFactor) {
		// Both the lists and the PIR arrays must match element by element and in order. Two nulls
		// compare as equal under Arrays.equals.
		if(!Arrays.equals(currentAgcList, newAgcList)) {
			return false;
		}
		return Arrays.equals(currentFactor, newFactor);
	}
	
	/**
	 * @return the AGC Upstream control
	 */
	public final String[] getUpstreamGlobalCtrlList() {
		return globalUpstreamCtrlList;
	}
	
	/**
	 * @return the AGC Upstream control pir values.
	 */
	public final int[] getUpstreamGlobalCtrlPirValue() {
		return globalUpstreamCtrlPirValue;
	}
	
	/**
	 * @return the AGC Downstream control
	 */
	public final String[] getDownstreamGlobalCtrlList() {
		return globalDownstreamCtrlList;
	}
	
	/**
	 * @return the AGC Downstream control pir values.
	 */
	public final int[] getDownstreamGlobalCtrlPirValue() {
		return globalDownstreamCtrlPirValue;
	}
	
	public final int getLegacyAl() {
		return alValue[0];
	}

	public final int getWbAl() {
		return alValue[1];
	}
	
	public final String getLegacyAlByString() {
		return VLinkConfiguration.translateALToString(alValue[0]);
	}

	public final String getWbAlByString() {
		return VLinkConfiguration.translateALToString(alValue[1]);
	}
	

	
	/**
	 * This method returns the flag for min channel pir
	 * @return isMinChannelPirForAGC
	 */	
	public boolean isMinChannelPirForAGC() {
		return isMinChannelPirForAGC;
	}

	/**
	 * This methods returns assured percentage of channel pir
	 * @return assuredPercentOfChannelPir
	 */	
	public double getAssuredPercentOfChannelPir() {
		return assuredPercentOfChannelPir;
	}
	
	public boolean isIgnorePeriodicDeviceQuery() {
		return ignore_periodic_device_query;
	}

	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
