/*
 * Validates and applies the vlink manager settings read from vlink.cfg, and keeps the resulting
 * values in one shared instance that other code reads through getters. validateConfiguration loads
 * the file into the vlinkCfg field and checks the General section; only when start is true does it
 * also check the dynamic giaddr learning rule, the dynamic device template section and every
 * "Device." section. Applying happens in steps. applyConfigurationPhase1 handles start and stop
 * transitions. applyConfiguration copies General values into fields and applies the template and
 * device sections, returning device names that need synchronization. postAllConfiguration and
 * startMonitor then restart the query, giaddr removal and periodic SNMP background timers. The
 * apply steps read the file that validateConfiguration stored, so validation must run first.
 */
package com.lanravo.vlink;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.leg.ipdr.IPDRLegMBean;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.device.DeviceConfig;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceRepositoryData;
import com.lanravo.vlink.device.cmts.SNMPData;
import com.lanravo.vlink.sce.SceContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;

/**
 * Singleton reached through getInstanace and built once by the private constructor. The instance
 * passes itself as the callback to removeDeviceOperation in internalClearVLMDataRepository, and
 * removeDeviceCompleted counts down the pending removals for that wait loop.
 */
public final class VLinkConfiguration implements DeviceRemovalNotification
{
	
	private static final int INT_100 = 100;

	private static final int INT_VALUE_300 = 300;
	
	/**
	 * Multiplier used to build DELAY_BETWEEN_TWO_HOST_NAME_QUERIES.
	 */
	private static final int INT_VALUE_1000 = 1000;
	/***************************************************************************
	 * Main General Section definition
	 **************************************************************************/
	public static final String VLINK_MANAGER_CONFIGURATION_FILE_NAME = "vlink.cfg";
	/**
	 * The "start" flag of this section switches dynamic device creation on or off. When it is on,
	 * the section is applied as the template configuration for dynamic devices.
	 */
	public static final String DEVICE_TEMPLATE_SECTION_NAME = "DYNAMIC_DEVICE_TEMPLATE";
	public static final String VLINK_MANAGER_GENERAL_SECTION = "General";
	/**
	 * The same "start" key is read from the General section, from the template section, and from
	 * the leg sections of dhcpsnif.cfg and ipdr.cfg in validateLegExistance.
	 */
	public static final String VLINK_MANAGER_START = "start";
	public static final String VLINK_DYNAMIC_DEVICE_TEMPLATE_START = "start";
	/**
	 * A value of 0 (VLINK_MANAGER_DONT_MONITOR) stops the monitor as soon as applyConfiguration
	 * runs. Other changes take effect in postAllConfiguration.
	 */
	public static final String VLINK_MANAGER_MONITOR_PERIOD = "monitoring_period";
	/**
	 * Must be greater than BW_FACTOR_MIN_VALUE and at most BW_FACTOR_MAX_VALUE, as checked by
	 * validateBwFactors; when absent the value is 95.
	 */
	public static final String DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME = "upstream_vlink_factor";
	public static final String DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME = "downstream_vlink_factor";

	/**
	 * Copied into isLogAll and passed on to the template and device applyConfiguration calls.
	 */
	public static final String VLINK_MANAGER_LOG_ALL = "log_all";
	/**
	 * Read as an integer. With the daily unit flag true it counts days and is multiplied by
	 * NUM_OF_MINUTE_IN_DAY.
	 */
	private static final String VLM_GIADDR_REMOVAL_PERIOD = "giaddr_scheduler_period";
	private static final String VLM_GIADDR_REMOVAL_UNIT = "giaddr_scheduler_daily_unit";
	/**
	 * When false, applyConfiguration skips reading the period and unit, and postAllConfiguration
	 * and startMonitor do not restart the giaddr removal timer.
	 */
	private static final String VLM_GIADDR_REMOVAL_START = "use_dynamic_giaddr_removal";
	/**
	 * A comma-separated list of controller names, paired by position with the comma-separated
	 * percentages in the matching _pir_percentage property.
	 */
	public static final String VLINK_MANAGER_UP_AGC_LIST = "upstream_global_controller_list";
	public static final String VLINK_MANAGER_UP_AGC_PIR_PERCENTAGE = "upstream_global_controller_pir_percentage";
	public static final String VLINK_MANAGER_DOWN_AGC_LIST = "downstream_global_controller_list";
	public static final String VLINK_MANAGER_DOWN_AGC_PIR_PERCENTAGE = "downstream_global_controller_pir_percentage";
	/**
	 * Both bulk sizes default to VLINK_BULK_SIZE_TO_SCE and VLINK_BULK_SIZE_TO_CM, and validation
	 * reports values of 0 or below.
	 */
	public static final String VLINK_MANAGER_SCE_BULK_SIZE = "vlink_sce_bulk_size";
	public static final String VLINK_MANAGER_CM_BULK_SIZE = "vlink_cm_bulk_size";
	/**
	 * Accepts High, Medium or Low in any letter case; an empty value counts as Medium (see
	 * getAndValidateSpecificAL).
	 */
	public static final String VLINK_MANAGER_LEGACY_AL = "assurance_level_for_l_channels";
	public static final String VLINK_MANAGER_WB_AL = "assurance_level_for_w_channels";
	/**
	 * Read with getLongParam in applyConfiguration; the defaults are
	 * DELAY_BETWEEN_TWO_HOST_NAME_QUERIES and TIME_OUT_FOR_HOST_NAME_QUERY.
	 */
	public static final String VLINK_MANAGER_DELAY_BETWEEN_TWO_HOST_NAME_QUERIES = "delay_between_two_host_name_query";
	public static final String VLINK_MANAGER_TIME_OUT_FOR_HOST_NAME_QUERY = "time_out_for_host_name_query";
	public static final String VLINK_MANAGER_USE_ASYNC_QUERY_FOR_HOST_NAME_QUERY = "use_async_query_for_host_name";
	/**
	 * Validation accepts yes, no, true or false in any case. Apply treats "yes" or anything
	 * Boolean.parseBoolean accepts as true.
	 */
	public static final String IGNORE_DUPLICATE_IP = "ignore_duplicate_ip";

	/**
	 * Written into the static collectMappingsFromFile field on each applyConfiguration.
	 */
	public static final String VLINK_MANAGER_COLLECT_MAPPING_FROM_FILE_LABEL = "collect_mapping_from_file";
    
	/**
	 * A value of 0 disables the periodic SNMP background query. Any other value must be at least
	 * VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MIN_VALUE.
	 */
	public static final String VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_LABEL = "time_interval_for_periodic_snmp_bg_query";
	/**
	 * Must be one of SNMP_BG_QUERY_MODE, and the subscriber mode one of SNMP_BG_SUBS_MODE. Both
	 * are passed unchanged to startPeriodicSnmpBgQueryTask.
	 */
	public static final String VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MODE_LABEL = "vlink_mode_for_periodic_snmp_bg_query";
    public static final String VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_MODE_LABEL = "subscriber_mode_for_periodic_snmp_bg_query";

    public static final String GIADDR_EXTERNAL_IP = "giaddr_external";
    public static final String GIADDR_REPLACE = "giaddr_replace";
    public static final String GIADDR_REMOVE = "giaddr_remove";
    
    
    public static final String FILTER_IP_BY_BUNDLE = "filter_ip_by_bundle";
    
    /**
     * Validation accepts yes, no, true or false. Apply reads it with getBooleanParam and a default
     * of false.
     */
    public static final String IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD = "import_subs_into_db_on_device_add";
    
	public static final boolean VLINK_MANAGER_START_DEFAULT = false;
	public static final int VLINK_MANAGER_MONITOR_PERIOD_DEFAULT = 60;
	/**
	 * A monitoring period equal to this value means automatic queries are stopped.
	 */
	public static final int VLINK_MANAGER_DONT_MONITOR = 0;
	public static final int DEVICE_DEFAULT_UPSTREAM_FACTOR = 95;
	public static final int DEVICE_DEFAULT_DOWNSTREAM_FACTOR = 95;
	public static final boolean VLINK_MANAGER_LOG_ALL_DEFAULT = false;
	public static final boolean IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD_DEFAULT = false;

	/**
	 * An interval equal to this value means postAllConfiguration and startSnmpBgQuery stop the
	 * periodic SNMP background task instead of starting it.
	 */
	public static final int VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY = 0;
	
	/**
	 * When not started, the monitor shown is the default 60 rather than currentMonitorPreiod, so
	 * the text never shows the -1 that setConfigurationToDefault leaves behind.
	 */
	@Override
	public String toString()
	{
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("start=" + Boolean.toString(isStarted));
		if (isStarted == true)
		{
			strBuff.append(",monitor=" + Integer.toString(currentMonitorPreiod));
		}
		else
		{
			strBuff.append(",monitor=" + Integer.toString(VLINK_MANAGER_MONITOR_PERIOD_DEFAULT));
		}
		
		strBuff.append(",deviceUpFactor=" + Integer.toString(deviceUpFactor));
		strBuff.append(",deviceDownFactor=" + Integer.toString(deviceDownFactor));
		strBuff.append(",isLogAll=" + Boolean.toString(isLogAll));
		strBuff.append(",vlinkSceBulkSize=" + this.getSceBulkSize());
		strBuff.append(",vlinkCmBulkSize=" + this.getCmBulkSize());
		strBuff.append(",delayBetweenTwoHostNameQueries=" + this.delayBetweenTwoHostNameQueries);
		return strBuff.toString();
	}

	
	/*******************************************************************************
     * Support for periodic snmpBgQuery
     */
	public static final  String[] SNMP_BG_QUERY_MODE = new String[] {"none", "partialvlinkmappings", "fullvlinkmappings" ,"all"};
	/**
	 * Validation rejects any nonzero interval below this value. For example, 1 and -5 are errors,
	 * while 0 and 2 pass.
	 */
	public static final int VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MIN_VALUE = 2;
	/**
	 * The first entry ("none") is used when the mode property is absent.
	 */
	public static final String VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE = SNMP_BG_QUERY_MODE[0];
	
	
	public static final  String[] SNMP_BG_SUBS_MODE = new String[] {"all", "DOCSIS2.0", "DOCSIS3.0"};
	/**
	 * The first entry ("all") is used when the subscriber mode property is absent.
	 */
	public static final String VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_DEFAULT_MODE = SNMP_BG_SUBS_MODE[0];
	/**********************************************************************
	 * collect_mapping_from_file
	 */
	public static final boolean VLINK_MANAGER_COLLECT_MAPPING_FROM_FILE_DEFAULT = false;
	/**
	 * Static and mutable, so every reader sees the value from the latest applyConfiguration, not a
	 * per-instance copy.
	 */
	public static boolean collectMappingsFromFile = false;
	
	/**************************************************************************************
	 * Dynamic giaddr removal defaults
	 **************************************************************************************/

	public static final int VLM_GIADDR_REMOVAL_PERIOD_DEFAULT = 14;
	/**
	 * Copied into isDynamicGiaddrRemovalStart by setConfigurationToDefault and used as the
	 * getBooleanParam default.
	 */
	public static final boolean VLM_GIADDR_REMOVAL_START_DEFAULT = true;
	/**********************************************************************
	 * definition of Dynamic Devices section
	 *********************************************************************/
	public static final boolean VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT = true;
	/*********************************************************************
	 * Empty default value for string properties
	 ********************************************************************/
	public static final String VLINK_MANAGER_EMPTY_DEFAULT_VALUE = "";
	
	public static final boolean GIADDR_EXTERNAL_IP_REPLACE_DEFAULT = false;
	
	public static final boolean FILTER_IP_BY_BUNDLE_DEFAULT = false;
	
	public static final boolean IGNORE_DUPLICATE_IP_DEFAULT = false;

	
	/**
	 * Passed as the default for both assurance level properties, so an absent property resolves to
	 * MEDIUM_AL_VALUE.
	 */
	private static final String VLINK_MANAGER_AL_DEFAULT = "Medium";
	
	/**********************************************************************
	 * BW Factor attributes values
	 *********************************************************************/
	public static final int BW_FACTOR_MAX_VALUE = 100;

	/**
	 * validateBwFactors and getAndValidateAgcValues treat this bound as exclusive, so 0 is
	 * rejected there. getFactorValue only rejects values below it, so 0 passes that method.
	 */
	public static final int BW_FACTOR_MIN_VALUE = 0;
	
	/**********************************************************************
	 * SCE Section 
	 *********************************************************************/
	public static final String SCE_SECTION_PREFIX = "SCE."; 
	/**
	 * Read from the "SCE.<name>" section of the complete configuration when a dynamic device is
	 * rebuilt from the repository.
	 */
	public static final String SCE_IP_LABEL = "ip"; 
	/**********************************************************************
	 * General section parameters and their value types
	 *********************************************************************/
	private static final String[] GENERAL_PARAMETERS_LABELS = new String[] {
		VLINK_MANAGER_START,
		VLINK_MANAGER_MONITOR_PERIOD,
		DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME, 
		DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME,
		VLINK_MANAGER_LOG_ALL,
		VLinkConfiguration.GENERAL_NUM_OF_RETRY_ATTEMPTS_FOR_DEVICE_LOGIN_PROPERTY_NAME,
		VLinkConfiguration.GENERAL_ACCESS_TIMEOUT_FOR_DEVICE_LOGIN_PROPERTY_NAME };
	// value types checked by ConfigurationUtil.validate, one per label
	private static final int[] GENERAL_PARAMETERS_TYPES = new int[] {
		1,
		2,
		2,
		2,
		1,
		2,
		2 };
	
	
    /*************************************************************************************
     * Dynamic Giaddr learning
     ************************************************************************************/
	public static final String DYNAMIC_GIADDR_LEARNING = "enable_dynamic_giaddrs_learning";
	/**
	 * Used by validation and apply when the property is missing, and restored by
	 * setConfigurationToDefault.
	 */
	public static final boolean DYNAMIC_GIADDR_LEARNING_DEFAULT = true;
	/*************************************************************************************
	 * Default CLI
	 ************************************************************************************/
	public static final String GENERAL_CLI_INTEGRATED_PROPERTY_NAME ="general_default_cli_integrated";
	public static final String GENERAL_CLI_MODULAR_PROPERTY_NAME ="general_default_cli_modular";
	public static final String GENERAL_CLI_3G_60_PROPERTY_NAME ="general_default_cli_3g_60";
	
	/**
	 * Used when the integrated CLI property is absent; the modular default below is handled the
	 * same way.
	 */
	public static final String GENERAL_CLI_INTEGRATED_DEFAULT ="show controllers Integrated-Cable card ? association";
	/**
	 * Only the field initializer uses this value. applyConfiguration overwrites general_3g60_cli
	 * only when the property is present, so removing the property keeps the previously applied
	 * string.
	 */
	public static final String GENERAL_3G_60_CLI_INTEGRATED_DEFAULT ="show controllers Modular-Cable card ? association";
	public static final String GENERAL_CLI_MODULAR_DEFAULT ="show hw-module bay ? config wideband-channel";
	
	public static final String GENERAL_ENCRYPT_CMTS_CREDENTIALS_PROPERTY_NAME ="encrypt_cmts_credentials";
	public static final boolean GENERAL_ENCRYPT_CMTS_CREDENTIALS_DEFAULT = true;
	
	public static final String GENERAL_NUM_OF_RETRY_ATTEMPTS_FOR_DEVICE_LOGIN_PROPERTY_NAME ="num_of_retry_attempts_for_device_login";
	public static final String GENERAL_ACCESS_TIMEOUT_FOR_DEVICE_LOGIN_PROPERTY_NAME ="access_timeout_for_device_login";
	/**
	 * Retry count and access timeout used by applyConfiguration when their General properties are
	 * absent.
	 */
	public static final int GENERAL_NUM_OF_RETRY_ATTEMPTS_FOR_DEVICE_LOGIN_DEFAULT = 3;
	public static final long GENERAL_ACCESS_TIMEOUT_FOR_DEVICE_LOGIN_DEFAULT = 10000;

	/**
	 * Returns the instance created during class initialization, so every caller shares the same
	 * state.
	 */
	public static VLinkConfiguration getInstanace() {
		return instance;
	}
	
	/**
	 * Caches the DeviceContainer singleton. applyDeviceTemplateConfiguration and
	 * applyDeviceConfiguration use this cached reference.
	 */
	private VLinkConfiguration() {
		deviceContainer = DeviceContainer.getInstance();
	}

	/**
	 * Must be called before any path that uses vlinkMbean: getFormattedInfo while started, the
	 * stop branch of applyConfigurationPhase1, the stop-monitor step of applyConfiguration,
	 * postAllConfiguration, startSnmpBgQuery and startMonitor.
	 */
	public final void setVlinkMngrMBean(VLinkMngrMBean vlink) {
		vlinkMbean = vlink;
	}

	/**
	 * Builds a 17-slot row addressed by the FORMATTED_INFO_* indices. Slots that describe
	 * scheduling get "N/A", "0 Minutes" or false when not started. Factors, controller lists,
	 * assurance levels and the learning flags are filled in either way.
	 */
	public Object[] getFormattedInfo() {
		// The size matches FORMATTED_INFO_MSG_SIZE. Indices 0 through 16 are each assigned once
		// below, so no slot stays null.
		Object[] generalData = new Object[17];
		if (isStarted == true) {
			generalData[FORMATTED_INFO_INDEX_START] = "Yes";
			generalData[FORMATTED_INFO_INDEX_MON_PERIOD] = Integer.toString(currentMonitorPreiod);
			// These two calls go to vlinkMbean, so the setter must have been called before the
			// manager is started.
			generalData[FORMATTED_INFO_INDEX_NEXT_QUERY] = vlinkMbean.getNextExpectedTimeForQuery();
			generalData[FORMATTED_INFO_INDEX_NEXT_DYNAMIC_GIADDR_REMOVAL] = vlinkMbean.getNextExpectedTimeForDynamicGiaddrRemoval();
			generalData[FORMATTED_INFO_TIME_INTERVAL_SNMP_BG] = periodicSnmpBgQueryInterval + " Minutes";
			generalData[FORMATTED_INFO_VLINK_MODE_SNMP_BG] = globalSnmpBgQueryMode;
			generalData[FORMATTED_INFO_SUBSCRIBER_MODE_SNMP_BG] = snmpBgSubsMode;
			generalData[FORMATTED_INFO_IMPORT_SUBS_INTO_DB] = Boolean.toString(importSubsIntoDB);
			
		} else {
			generalData[FORMATTED_INFO_INDEX_START] = "No";
			generalData[FORMATTED_INFO_INDEX_MON_PERIOD] = Integer.toString(VLINK_MANAGER_MONITOR_PERIOD_DEFAULT);
			generalData[FORMATTED_INFO_INDEX_NEXT_QUERY] = "N/A";
			generalData[FORMATTED_INFO_INDEX_NEXT_DYNAMIC_GIADDR_REMOVAL] = "N/A";
			generalData[FORMATTED_INFO_TIME_INTERVAL_SNMP_BG] = "0 Minutes";
			generalData[FORMATTED_INFO_VLINK_MODE_SNMP_BG] = "N/A";
			generalData[FORMATTED_INFO_SUBSCRIBER_MODE_SNMP_BG] = "N/A";
			generalData[FORMATTED_INFO_IMPORT_SUBS_INTO_DB] = Boolean.toString(false);
			
		}
		generalData[FORMATTED_INFO_INDEX_UP_FACTOR] = Integer.toString(deviceUpFactor);
		generalData[FORMATTED_INFO_INDEX_DOWN_FACTOR] = Integer.toString(deviceDownFactor);
		// Slot 6 carries the dynamic device creation flag. Slot 11, set further down, carries the
		// dynamic giaddr learning flag.
		generalData[FORMATTED_INFO_DYNAMIC_GIADDR_LEARNING_ENABLE] = java.lang.Boolean
				.toString(isDynamicDeviceCreationEnabled);
		String agcFormatedResult = getAgcFormatedData(upstreamGlobalCtrlList,
				upstreamGlobalCtrlPirValue);
		// An empty controller list formats to an empty string, which is shown as "None".
		if (agcFormatedResult.length() > 0) {
			generalData[FORMATTED_INFO_INDEX_UP_GC_LIST] = agcFormatedResult;
		} else {
			generalData[FORMATTED_INFO_INDEX_UP_GC_LIST] = "None";
		}
		
		agcFormatedResult = getAgcFormatedData(downstreamGlobalCtrlList, downstreamGlobalCtrlPirValue);
		if (agcFormatedResult.length() > 0) {
			generalData[FORMATTED_INFO_INDEX_DOWN_GC_LIST] = agcFormatedResult;
		}
		else {
			generalData[FORMATTED_INFO_INDEX_DOWN_GC_LIST] = "None";
		}
		
		// Slot 1 of alValue holds the wideband level and slot 0 the legacy level. Before any
		// apply, both are UNKOWN_AL_VALUE, so getALByIndex logs an error and shows "Unkown".
		generalData[FORMATTED_INFO_INDEX_WB_AL] = getALByIndex(alValue[1]);
		generalData[FORMATTED_INFO_INDEX_NB_AL] = getALByIndex(alValue[0]);
		generalData[FORMATTED_INFO_ENABLE_DYNAMIC_GIADDR_LEARNING] = java.lang.Boolean.toString(isDynamicGiaddrLearningEnabled);
		generalData[FORMATTED_INFO_INDEX_IGNORE_DUPLICATE_IP] = java.lang.Boolean.toString(ignoreDuplicateIp);
		return generalData;
	}

	/**
	 * Joins each controller name with its percentage, separated by commas. For example,
	 * ["gc1","gc2"] with [50,80] gives "gc1=50%,gc2=80%", and an empty list gives "". The
	 * percentage array must be at least as long as the name array, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getAgcFormatedData(String[] globalCtrlList, int[] globalCtrlPirValue) {
		StringBuffer strBuff = new StringBuffer();
		boolean isFirst = true;
		for (int i = 0; i < globalCtrlList.length; ++i) {
			if (isFirst == false) {
				strBuff.append(',');
			}

			isFirst = false;
			strBuff.append(globalCtrlList[i] + '=' + globalCtrlPirValue[i] + '%');
		}
		return strBuff.toString();
	}

	
	/**
	 * A missing General section only produces a warning and returns true, so the defaults apply.
	 * Type errors from ConfigurationUtil.validate set FAILURE and return at once. Most later
	 * checks collect errors and only clear returnResult, so one run can report several problems.
	 */
	private boolean validateVLinkMngrSection(CompleteConfiguration cfg, CompleteConfFile _vlinkCfg, ValidationResult res) {
		String vlinkGeneralSection = VLINK_MANAGER_GENERAL_SECTION;
		CompleteConfFile.Section vlinkMngrSection = _vlinkCfg.getSection1(vlinkGeneralSection);
		if (vlinkMngrSection == null) {
			res.addWarning(VLINK_MANAGER_GENERAL_SECTION + " section is missing");
			return true;
		}

		String[] errors = ConfigurationUtil.validate(vlinkGeneralSection,
				GENERAL_PARAMETERS_LABELS,
				_vlinkCfg,
				GENERAL_PARAMETERS_TYPES);
		// ConfigurationUtil.validate may return null, which counts as no errors, as does an empty
		// array.
		if ((errors != null) && (errors.length > 0)) {
			res.addErrors(errors);
			res.setResult("FAILURE");
			return false;
		}
		// validateLegExistance returns false only when start is true and neither the DHCP sniffer
		// leg nor the IPDR leg is started, or when reading their files fails. Either case is a
		// warning, not an error.
		if (validateLegExistance(_vlinkCfg) == false) {
			res.addWarning("vlink.cfg " + VLINK_MANAGER_START
					+ " property in general section is true, while dhcpsnif.cfg and ipdr.cfg start property value is false");
		}
		
		// Only adds a warning. A period of 0 never fails validation.
		validateMonitorValue(_vlinkCfg, res);
		boolean returnResult = validateBwFactors(_vlinkCfg, vlinkGeneralSection, res, true);
		
		// Example: 0 disables the query and passes, 1 is reported, and 5 passes.
		int queryInterval = _vlinkCfg.getIntParam(vlinkGeneralSection, VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_LABEL,
				VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY);
		if ((queryInterval != VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY) &&
		    (queryInterval < VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MIN_VALUE)) {
			res.addError("vlink.cfg: " + vlinkGeneralSection + ": " + VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_LABEL + 
					     " should be 0 or greater than " + VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MIN_VALUE);
			returnResult = false;
		}
		
		String queryMode = _vlinkCfg.getStringParam(vlinkGeneralSection, VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MODE_LABEL,
				VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE);

		// The list of modes is appended up to the match. It is printed only on failure, and then
		// no match stopped the loop, so the message lists every mode.
		boolean validQueryMode = false;
		StringBuffer queryModeList = new StringBuffer();
		for (String mode : SNMP_BG_QUERY_MODE) {
			queryModeList.append(mode + " ");
			if (mode.equals(queryMode)) {
				validQueryMode = true;
				break;
			}
		}
		
		if (validQueryMode == false) {
			res.addError("vlink.cfg: " + vlinkGeneralSection + ": " + VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MODE_LABEL + 
			" should be any one of the following option " + queryModeList);
			returnResult = false;
		}
		
		String subsMode = _vlinkCfg.getStringParam(vlinkGeneralSection, VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_MODE_LABEL,
				VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_DEFAULT_MODE);

		boolean validSubsMode = false;
		StringBuffer subsModeList = new StringBuffer();
		for (String mode : SNMP_BG_SUBS_MODE) {
			subsModeList.append(mode + " ");
			if (mode.equals(subsMode)) {
				validSubsMode = true;
				break;
			}
		}
		
		if (validSubsMode == false) {
			res.addError("vlink.cfg: " + vlinkGeneralSection + ": " + VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_MODE_LABEL + 
			" should be any one of the following option " + subsModeList);
			returnResult = false;
		}
		
		// Lower-cased first, so "YES" and "False" pass. An invalid value returns false right away
		// and skips the controller, assurance level and bulk size checks.
		if (vlinkMngrSection.getProperty(IGNORE_DUPLICATE_IP) != null) {
			String ignoreDuplicateIp = vlinkMngrSection.getProperty(IGNORE_DUPLICATE_IP).getValue().toLowerCase();
			if (!"yes".equals(ignoreDuplicateIp) 
					&& !"no".equals(ignoreDuplicateIp) 
					&& !"true".equals(ignoreDuplicateIp)
					&& !"false".equals(ignoreDuplicateIp)) {
				String msg = new StringBuilder()
						.append("Invalid value \"")   
						.append(vlinkMngrSection.getProperty(IGNORE_DUPLICATE_IP).getValue())
						.append("\" in property: '")
						.append(IGNORE_DUPLICATE_IP)
						.append("' in ")
						.append(VLINK_MANAGER_CONFIGURATION_FILE_NAME)
						.append('.').toString();
				res.addError(msg);
				return false;
			}
		}
		
		
		// An invalid value here adds an error but leaves returnResult unchanged.
		if (vlinkMngrSection.getProperty(IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD) != null) {
			String importSubsIntoDB = vlinkMngrSection.getProperty(IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD).getValue().toLowerCase();
			if (!"yes".equals(importSubsIntoDB) 
					&& !"no".equals(importSubsIntoDB) 
					&& !"true".equals(importSubsIntoDB) 
					&& !"false".equals(importSubsIntoDB)) {
				String msg = new StringBuilder()
						.append("Invalid value \"")   
						.append(vlinkMngrSection.getProperty(IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD).getValue())
						.append("\" in property: '")
						.append(IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD)
						.append("' in ")
						.append(VLINK_MANAGER_CONFIGURATION_FILE_NAME)
						.append('.').toString();
				res.addError(msg);
			}
		}

		// validateOnly is true and no General fallback lists are passed, so parse problems become
		// errors in res instead of exceptions. A null result means at least one error was found.
		Object[] agcValues = getAndValidateAgcValues(_vlinkCfg,
				                                     vlinkGeneralSection, 
				                                     res,
				                                     null,
				                                     null,
				                                     VLINK_MANAGER_UP_AGC_LIST,
				                                     VLINK_MANAGER_UP_AGC_PIR_PERCENTAGE,
				                                     true);
		if (agcValues == null) {
			returnResult = false;
		}

		agcValues = getAndValidateAgcValues(_vlinkCfg,
                                            vlinkGeneralSection, 
                                            res,
                                            null,
                                            null,
                                            VLINK_MANAGER_DOWN_AGC_LIST,
                                            VLINK_MANAGER_DOWN_AGC_PIR_PERCENTAGE,
                                            true);
		if (agcValues == null) {
			returnResult = false;
		}

		// No General values are passed, so both levels are read from this section itself, and a
		// null result means an illegal level.
		int[] alValues = getAndValidateALValues(_vlinkCfg, vlinkGeneralSection, null, res, true);
		if (alValues == null) {
			returnResult = false;
		}
		
		
		// Reads from the vlinkCfg field, which validateConfiguration has just set to the same file
		// passed in as _vlinkCfg. A bad bulk size adds an error but does not change the returned
		// result.
		int bulkSize = this.vlinkCfg.getIntParam(vlinkGeneralSection, 
				                                 VLINK_MANAGER_SCE_BULK_SIZE, 
				                                 VLINK_BULK_SIZE_TO_SCE);
		if (bulkSize <= 0) {
			res.addError("vlink.cfg: " + vlinkGeneralSection + " should be possitive value");
		}

		bulkSize = this.vlinkCfg.getIntParam(vlinkGeneralSection, 
                VLINK_MANAGER_CM_BULK_SIZE, 
                VLINK_BULK_SIZE_TO_CM);
		if (bulkSize <= 0) {
		res.addError("vlink.cfg: " + vlinkGeneralSection + " should be possitive value");
		}
		
		
		return returnResult;
	}

	/**
	 * Warns only when the new period is 0 while a positive period is in effect. Starting with a
	 * period of 0 produces no warning.
	 */
	private void validateMonitorValue(CompleteConfFile _vlinkCfg, ValidationResult res) {
		int newMonValue = _vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, 
				VLINK_MANAGER_MONITOR_PERIOD, 
				VLINK_MANAGER_MONITOR_PERIOD_DEFAULT);
		if ((newMonValue == VLINK_MANAGER_DONT_MONITOR) && (this.currentMonitorPreiod > 0)) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("vlink.cfg '");
			strBuf.append(VLINK_MANAGER_MONITOR_PERIOD);
			strBuf.append("' property in section '");
			strBuf.append(VLINK_MANAGER_GENERAL_SECTION);
			strBuf.append("' is set to ");
			strBuf.append(VLINK_MANAGER_DONT_MONITOR);
			strBuf.append(", applying vlink configuration will stop automatic query activities");
			res.addWarning(strBuf.toString());
		}
	}
	
	/**
	 * Returns {names, percentages} as String[] and int[], or null when validation found an error.
	 * If the list property is empty, the General arrays passed in are returned unchanged, or two
	 * empty arrays when none were passed. With validateOnly false, a number that does not parse is
	 * logged and rethrown instead of being reported.
	 */
	public static Object[] getAndValidateAgcValues(CompleteConfFile _vlinkCfg,
			                                       String sectionName, 
			                                       ValidationResult res,
			                                       String[] generalSectionAgcList,
			                                       int[] generalSectionAgcVal,
			                                       String agcListPropertyName,
			                                       String agcBwPropertyName,
			                                       boolean validateOnly) {
		String agcList = _vlinkCfg.getStringParam(sectionName, 
				                                  agcListPropertyName, 
				                                  VLINK_MANAGER_EMPTY_DEFAULT_VALUE);

		String[] cfgAgcList = new String[0];
		int[] cfgAgcPirValues = new int[0];
		boolean result = true;
		
		// if agc list is defined in device section get it from there.
		if ((agcList != null) && (agcList.length() > 0)) {
			// StringTokenizer skips empty tokens, so "gc1,,gc2" yields two names, not three.
			StringTokenizer token = new StringTokenizer(agcList, ",");
			cfgAgcList = new String[token.countTokens()];
			int counter = 0;
			while (token.hasMoreTokens()) {
				cfgAgcList[counter] = token.nextToken();
				++counter;
			}

			// get bw
			String agcBw = _vlinkCfg.getStringParam(sectionName, 
					agcBwPropertyName, 
					VLINK_MANAGER_EMPTY_DEFAULT_VALUE);
			// An empty percentage property yields zero tokens. A non-empty list therefore fails
			// the count check, for example two names against zero values.
			token = new StringTokenizer(agcBw, ",");

			cfgAgcPirValues = new int[token.countTokens()];
			// check that list and bw have the same number of attributes.
			if(res != null) {
				// The count check runs only when a ValidationResult is given. The apply path
				// passes null and relies on earlier validation.
				if (cfgAgcList.length != cfgAgcPirValues.length) {
					res.addError("vlink.cfg; Section " + sectionName + ": Number of  attributes in property '"
							+ agcListPropertyName + "' must be the same like in '" + agcBwPropertyName + '\'');
					result = false;
				}
			}

			// get the bw values
			counter = 0;
			while (token.hasMoreTokens()) {
				String tmpPirValueCfg = token.nextToken();
				int tmpPirValue;
				try {
					tmpPirValue = Integer.parseInt(tmpPirValueCfg);
				} catch (NumberFormatException nfe) {
					if (validateOnly == false) {
						logcat.error("Failed to translate " + tmpPirValueCfg + " to int value");
						throw nfe;
					}

					res.addError("vlink.cfg; Section " + sectionName + ", property '" + agcBwPropertyName
							+ "', can not translate '" + tmpPirValueCfg
							+ "' to integer value, valid value is a number > 0 and <= " + BW_FACTOR_MAX_VALUE + '.');
					result = false;
					// The bad token does not advance counter, so later values shift left. The
					// result is already failed, so that array is never returned.
					continue;
				}

				// Example: "50,100" passes. "50,0" fails because 0 is not above
				// BW_FACTOR_MIN_VALUE, and "101" fails because it exceeds BW_FACTOR_MAX_VALUE.
				if ((tmpPirValue <= BW_FACTOR_MIN_VALUE) || (tmpPirValue > BW_FACTOR_MAX_VALUE)) {
					res.addError("vlink.cfg; Section " + sectionName + ", property '" + agcBwPropertyName
							+ "' value must be > " + BW_FACTOR_MIN_VALUE + " and <= " + BW_FACTOR_MAX_VALUE);
					result = false;
					cfgAgcPirValues[counter] = 100;
				}

				cfgAgcPirValues[counter] = tmpPirValue;
				counter += 1;
			}

			if (result == true) {
				return new Object[] { cfgAgcList, cfgAgcPirValues };
			}

			return null;
		}

		// if agc list is not found in section return to the caller the section list passed as parameter
		if (generalSectionAgcList == null) {
			return new Object[] { cfgAgcList, cfgAgcPirValues }; // return empty lists
		} else {
			return new Object[] { generalSectionAgcList, generalSectionAgcVal };
		}
	}

	/**
	 * Returns a two-element array with the legacy level at index 0 and the wideband level at index
	 * 1. It returns null only when an illegal level was found and res is not null. With res null,
	 * as in applyConfiguration, an illegal name leaves UNKOWN_AL_VALUE in the array.
	 */
	public static int[] getAndValidateALValues(CompleteConfFile _vlinkCfg,
			                                   String sectionName, 
			                                   int[] generalSectionAlValues,
			                                   ValidationResult res,
			                                   boolean validateOnly) {

		int[] assuranceLevel = new int[2];
		boolean result = true;
		String agcValueAsStr = _vlinkCfg.getStringParam(sectionName, VLINK_MANAGER_LEGACY_AL, VLINK_MANAGER_AL_DEFAULT);

		if ((agcValueAsStr == null) && (generalSectionAlValues != null)) {
			assuranceLevel[1] = generalSectionAlValues[1];
		} else {
			assuranceLevel[0] = getAndValidateSpecificAL(agcValueAsStr);
			if ((assuranceLevel[0] == -1) && (res != null)) {
				res.addError("vlink.cfg; Section " + VLINK_MANAGER_GENERAL_SECTION + ": " + "'" + agcValueAsStr
						+ "' is illegal value for property '" + VLINK_MANAGER_LEGACY_AL
						+ "' possible values are High/Medium/Low or no value.");
				result = false;
			}
		}

		agcValueAsStr = _vlinkCfg.getStringParam(sectionName, VLINK_MANAGER_WB_AL, VLINK_MANAGER_AL_DEFAULT);

		// When the wideband string is null and General values are given, the General wideband
		// level is copied.
		if ((agcValueAsStr == null) && (generalSectionAlValues != null)) {
			assuranceLevel[1] = generalSectionAlValues[1];
		} else {
			assuranceLevel[1] = getAndValidateSpecificAL(agcValueAsStr);
			if ((assuranceLevel[1] == -1) && (res != null)) {
				res.addError("vlink.cfg; Section " + VLINK_MANAGER_GENERAL_SECTION + ": " + "'" + agcValueAsStr
						+ "' is illegal value for property '" + VLINK_MANAGER_WB_AL
						+ "' possilble values are High/Medium/Low or no value.");
				result = false;
			}
		}

		if (result == true) {
			return assuranceLevel;
		}

		return null;
	}

	/**
	 * Case-insensitive mapping, for example "high" gives 9, "LOW" gives 1, null or "" gives 5, and
	 * "max" gives UNKOWN_AL_VALUE (-1).
	 */
	private static int getAndValidateSpecificAL(String agcValue) {
		if ((agcValue == null) || (agcValue.length() == 0)) {
			return MEDIUM_AL_VALUE;
		}

		if (agcValue.equalsIgnoreCase(LOW_AL_DESC)) {
			return LOW_AL_VALUE;
		}

		if (agcValue.equalsIgnoreCase(MEDIUM_AL_DESC)) {
			return MEDIUM_AL_VALUE;
		}

		if (agcValue.equalsIgnoreCase(HIGH_AL_DESC)) {
			return HIGH_AL_VALUE;
		}

		return UNKOWN_AL_VALUE;
	}

	/**
	 * Reverse of the name mapping. Any value other than 1, 5 or 9 gives "Unkown".
	 */
	public static String translateALToString(int al) {
		switch(al) {
		case VLinkConfiguration.LOW_AL_VALUE:
			return VLinkConfiguration.LOW_AL_DESC;
			
		case VLinkConfiguration.MEDIUM_AL_VALUE:
			return VLinkConfiguration.MEDIUM_AL_DESC;
		
		case VLinkConfiguration.HIGH_AL_VALUE:
			return VLinkConfiguration.HIGH_AL_DESC;
			
		default:
			return "Unkown";
		}
	}
	
	/**
	 * Same mapping as translateALToString, but it also logs an error for an unknown level.
	 * getFormattedInfo uses it for display.
	 */
	private final String getALByIndex(int assuranceLevel) {
		switch (assuranceLevel) {
		case LOW_AL_VALUE:
			return LOW_AL_DESC;

		case MEDIUM_AL_VALUE:
			return MEDIUM_AL_DESC;

		case HIGH_AL_VALUE:
			return HIGH_AL_DESC;

		default:
			logcat.error(assuranceLevel + " is an illegal assurance level");
			return "Unkown";
		}
	}

	/**
	 * Both factors are checked even if the first fails, so both errors can be reported together.
	 * The valid range is exclusive at 0 and inclusive at 100: 0 and 101 fail, while 1 and 100
	 * pass.
	 */
	private boolean validateBwFactors(CompleteConfFile _vlinkCfg, String sectionName, ValidationResult res,
			boolean causeError) {
		int factorValue = _vlinkCfg.getIntParam(sectionName, DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME,
				DEVICE_DEFAULT_UPSTREAM_FACTOR);
		boolean returnResult = true;
		if ((factorValue <= BW_FACTOR_MIN_VALUE) || (factorValue > BW_FACTOR_MAX_VALUE)) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("vlink.cfg; '");
			strBuf.append(DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME);
			strBuf.append("' property in section '");
			strBuf.append(sectionName);
			strBuf.append("' must be > ");
			strBuf.append(BW_FACTOR_MIN_VALUE);
			strBuf.append(", and <= ");
			strBuf.append(BW_FACTOR_MAX_VALUE);
			res.addError(strBuf.toString());
			returnResult = false;
		}

		factorValue = _vlinkCfg.getIntParam(sectionName,
							  DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME,
							  DEVICE_DEFAULT_DOWNSTREAM_FACTOR);
		if ((factorValue <= BW_FACTOR_MIN_VALUE) || (factorValue > BW_FACTOR_MAX_VALUE)) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("vlink.cfg section '");
			strBuf.append(DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME);
			strBuf.append("' property in section '");
			strBuf.append(sectionName);
			strBuf.append("' shall be > ");
			strBuf.append(BW_FACTOR_MIN_VALUE);
			strBuf.append(", and <= ");
			strBuf.append(BW_FACTOR_MAX_VALUE);
			res.addError(strBuf.toString());
			returnResult = false;
		}

		return returnResult;
	}

	/**
	 * Returns true when vlink is not started, because no leg is needed then. Otherwise it reads
	 * the DHCP sniffer leg start flag and falls back to the IPDR leg start flag only when the
	 * first is false. Any exception while locating or reading either file is logged, and the
	 * method returns false.
	 */
	private boolean validateLegExistance(CompleteConfFile _vlinkCfg) {
		boolean isVlinkStarted = _vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, 
				VLINK_MANAGER_START, 
				VLINK_MANAGER_START_DEFAULT);
		
		if (isVlinkStarted == false) {
			return true;
		}

		try {
			String dhcpFullPath = MBeanConfigurationManager
					.getConfigurationFileFullPath("dhcpsnif.cfg");
			SMCompleteConf legCfg = new SMCompleteConf();
			legCfg.readConfFile(dhcpFullPath);
			boolean legStarted = legCfg.getBooleanParam(
					"SCE Sniffer DHCP LEG",
					VLINK_MANAGER_START, 
					false);
			if (legStarted == false) {
			    String ipdrConfPath = MBeanConfigurationManager.getConfigurationFileFullPath("ipdr.cfg");
			    SMCompleteConf legIPDRCfg = new SMCompleteConf();
			    legIPDRCfg.readConfFile(ipdrConfPath);
			    legStarted = legIPDRCfg.getBooleanParam(
						"IPDR LEG",
						VLINK_MANAGER_START, 
						false);
			}
			return legStarted;
		} catch (Exception e) {
			logcat.warn("failed to find dhcp configuration file: dhcpsnif.cfg", e);
		}

		return false;
	}
	/**
	 * Every "Device." section is checked by both DeviceData and DeviceConfig without stopping at
	 * the first failure, so all errors are collected. The same usedIp map goes to every DeviceData
	 * call, so it can gather state across all sections. The General factors are read once and
	 * passed to each DeviceConfig call.
	 */
	private boolean validateDeviceSections(CompleteConfiguration cfg, CompleteConfFile _vlinkCfg, ValidationResult res)
 {
		boolean returnResult = true;
		CompleteConfFile.Section[] deviceSections = _vlinkCfg.getSections(new VLinkDeviceSectionFilter());
		int numOfDevices = 0;

		if (deviceSections != null) {
			numOfDevices = deviceSections.length;
		}

		CompleteConfFile.Section generalSection = _vlinkCfg.getSection1(VLINK_MANAGER_GENERAL_SECTION);
		int upFactorValue = _vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION,
				DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME,
				DEVICE_DEFAULT_UPSTREAM_FACTOR);
		int downFactorValue = _vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, 
				DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME,
				DEVICE_DEFAULT_DOWNSTREAM_FACTOR);

		HashMap usedIp = new HashMap();
		Logger lclLogcat = logcat;
		for (int i = 0; i < numOfDevices; ++i) {
			if (!DeviceData.validateSection(_vlinkCfg, deviceSections[i], res, cfg, true, usedIp, lclLogcat)) {
				returnResult = false;
			}

			if (!DeviceConfig.validateSection(_vlinkCfg, 
					deviceSections[i], 
					res,
					cfg,
					generalSection,
					upFactorValue,
					downFactorValue,
					true,
					lclLogcat)) {
				returnResult = false;
			}
		}

		return returnResult;
	}
	
	
	/***************************************************************************
	 * check for illegal value of factor properties and return if illegal set to
	 * -1.
	 **************************************************************************/
	public static int getFactorValue(int defaultValue, CompleteConfFile.Section section, String propertyName, ValidationResult res) {
		int factorValue = defaultValue;
		CompleteConfFile.Property factorProperty = section.getProperty(propertyName);
		if (factorProperty != null) {
			try {
				factorValue = Integer.parseInt(factorProperty.getValue());
				if ((factorValue > BW_FACTOR_MAX_VALUE) || (factorValue < BW_FACTOR_MIN_VALUE)) {
					StringBuffer strBuf = new StringBuffer();
					strBuf.append(factorProperty.getValue());
					strBuf.append(" is an Illegal value for attribute ");
					strBuf.append(propertyName);
					strBuf.append(", value should be between ");
					strBuf.append(BW_FACTOR_MIN_VALUE);
					strBuf.append(" to ");
					strBuf.append(BW_FACTOR_MAX_VALUE);
					if (res != null) {
						res.addWarning(strBuf.toString());
					}
					logcat.warn(strBuf.toString());
					factorValue = -1;
				}
			} catch (Exception e) {
				if (res != null) {
					res.addWarning("could not parse " + factorProperty.getValue()
							+ "to integer - illegal BW factor for Device");
				}
				logcat.warn(factorProperty.getValue() + "is an Illegal value for attribute " + propertyName);
				factorValue = -1;
			}
		}

		return factorValue;
	}

	/***************************************************************************
	 * filter out all sections that are not device section.
	 **************************************************************************/
	static class VLinkDeviceSectionFilter implements CompleteConfFile.Filter {
		@Override
		public String toString() {
			return super.toString();
		}

		
		public boolean acceptSection(CompleteConfFile.Section s) {
			String section = s.getName();
			if (section.startsWith("Device.")) {
				return true;
			}

			return false;
		}

		
		public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
			return true;
		}
	}

	/**
	 * Loads vlink.cfg into the vlinkCfg field, so the apply methods later read exactly the file
	 * validated here. Parse errors from loading are added but do not set FAILURE by themselves.
	 * The General section is checked first. When start is true, the giaddr learning rule, the
	 * template section and the device sections follow, and the first failure among these returns
	 * FAILURE.
	 */
	public ValidationResult validateConfiguration(CompleteConfiguration cfg) {
		
		ValidationResult res = new ValidationResult();
		
		try {
			
			// The second argument is passed unchanged to LegUtils.loadConfigFile. An
			// IllegalArgumentException from it becomes the error text.
			vlinkCfg = LegUtils.loadConfigFile(VLINK_MANAGER_CONFIGURATION_FILE_NAME, true);
		} catch (java.lang.IllegalArgumentException ex) {
			res.addError(ex.getMessage());
			res.setResult("FAILURE");
			return res;
		}
		
		if (vlinkCfg == null) {
			String msg = "Cannot load VLM configuration file " + VLINK_MANAGER_CONFIGURATION_FILE_NAME;
			res.addError(msg);
			res.setResult("FAILURE");
			return res;
		}

		if ((vlinkCfg.getErrors() != null) && (vlinkCfg.getErrors().length > 0)) {
			res.addErrors(vlinkCfg.getErrors());
		}
		
		
		if (validateVLinkMngrSection(cfg, vlinkCfg, res) == false) {
			res.setResult("FAILURE");
			return res;
		}

		boolean isStartedCfg = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, VLINK_MANAGER_START, VLINK_MANAGER_START_DEFAULT);
		// Device-level checks are skipped when vlink is not going to be started, because the apply
		// path then ignores devices.
		if (isStartedCfg == true) {
			if (validateDynamicGiaddrLearningProperty(cfg, vlinkCfg, res) == false) {
				res.setResult("FAILURE");
				return res;
			}

			if (validateDeviceTemplateSection(cfg, vlinkCfg, res) == false) {
				res.setResult("FAILURE");
				return res;
			}

			if (validateDeviceSections(cfg, vlinkCfg, res) == false) {
				res.setResult("FAILURE");
				return res;
			}
		}
		else {
			// Stopping a running manager clears the device repository (see
			// applyConfigurationPhase1), so the user is warned only when devices are actually
			// stored.
			if (isStarted == true) {
				DataRepository db = DBFactory.getDataRepository();
				if (db.getNumberOfDevices() > 0) {
					res.addWarning("VLM is currently started, stopping it will delete all device information from DB");
				}
			}
		}
		
		// A non-integer giaddr period only produces a warning, so it never turns the result into
		// FAILURE.
		String giaddrRemovalProp = vlinkCfg.getProperty(VLINK_MANAGER_GENERAL_SECTION,
				                                     VLM_GIADDR_REMOVAL_PERIOD,
				                                     String.valueOf(VLM_GIADDR_REMOVAL_PERIOD_DEFAULT));
		try {
			Integer.parseInt(giaddrRemovalProp);
		}
		catch (Exception e) {
			res.addWarning(giaddrRemovalProp + " is an illgal property value for " + VLM_GIADDR_REMOVAL_PERIOD + " please type integer value or use default value.");
		}

		return res;
	}

	/**
	 * Applies the start flag from the loaded file, covering four cases. Staying stopped clears the
	 * repository and resets defaults. Going from started to stopped halts the timers, clears CM
	 * and repository data, stops the manager and resets defaults. Going from stopped to started
	 * logs the start. The last case keeps the current state. applyConfiguration returns null
	 * unless isStarted is true, so this must run first.
	 */
	public void applyConfigurationPhase1(CompleteConfiguration cfg) {
		boolean startValue = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, VLINK_MANAGER_START, VLINK_MANAGER_START_DEFAULT);
		if ((startValue == false) && (isStarted == false)) {
			// internalClearVLMDataRepository can block for up to five minutes while removals
			// complete.
			this.internalClearVLMDataRepository(cfg);
			setConfigurationToDefault();
			return;
		}

		if ((startValue == false) && (isStarted == true)) {
			// The monitor and periodic query are stopped before the repository is cleared, so no
			// new query runs against devices being removed.
			vlinkMbean.stopMonitor();
			vlinkMbean.stopPeriodicSnmpBgQueryTask();
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".CloseVlmSolution"
					, new String[0]);
			UserLog.warn(VLinkMngrMBean.getCategory(), message);
			VLinkCMInterface.getInstance().clearInstance();
			this.internalClearVLMDataRepository(cfg);
			
			vlinkMbean.stopVLinkMngr();
			setConfigurationToDefault();
			return;
		}

		if ((isStarted == false) && (startValue == true)) {
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".StartVlmSolution"
					, new String[0]);
			UserLog.info(VLinkMngrMBean.getCategory(), message);
		}

		// Reached only when startValue is true, so isStarted becomes true here.
		isStarted = startValue;
	}

	/**
	 * Returns null when not started. Otherwise it copies General values into fields, applies the
	 * template section and then the device sections, and returns the device names collected for
	 * synchronization.
	 */
	public String[] applyConfiguration(CompleteConfiguration cfg) {
		if (isStarted == false) {
			return null;
		}

		// monitorValue holds the newly read period. currentMonitorPreiod changes here only when
		// the new period is 0; other changes are applied by postAllConfiguration.
		monitorValue = vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION,
				VLINK_MANAGER_MONITOR_PERIOD,
				VLINK_MANAGER_MONITOR_PERIOD_DEFAULT);

		// Example: with 60 in effect, a new value of 0 stops the monitor now and sets the current
		// period to 0. A new value of 30 is left for postAllConfiguration.
		if ((currentMonitorPreiod != monitorValue) && (monitorValue == 0)) {
			vlinkMbean.stopMonitor();
			currentMonitorPreiod = monitorValue;
		}

		periodicSnmpBgQueryInterval = vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, 
				VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_LABEL, 
				VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY);
		
		globalSnmpBgQueryMode = vlinkCfg.getStringParam(VLINK_MANAGER_GENERAL_SECTION, 
				VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_MODE_LABEL, 
				VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE);
		
		snmpBgSubsMode = vlinkCfg.getStringParam(VLINK_MANAGER_GENERAL_SECTION, 
				VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_MODE_LABEL, 
				VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_DEFAULT_MODE);
		
		importSubsIntoDB = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, 
				IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD, false);
		
		CompleteConfFile.Section section = vlinkCfg.getSection1(VLINK_MANAGER_GENERAL_SECTION);
		CompleteConfFile.Property property = section.getProperty(DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME);
		if (property == null) {
			logcat.debug("General section does not define upstream factor - using default");
			deviceUpFactor = DEVICE_DEFAULT_UPSTREAM_FACTOR;
		} else {
			// Integer.parseInt throws on a non-numeric value. The General checks in
			// validateConfiguration are expected to have rejected such values first.
			int factorValue = Integer.parseInt(property.getValue());
			logcat.debug("General section found upstream  factor:" + property.getValue());
			deviceUpFactor = factorValue;
		}

		property = section.getProperty(DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME);
		if (property == null) {
			logcat.debug("General section does not define downstream  factor - using default");
			deviceDownFactor = DEVICE_DEFAULT_DOWNSTREAM_FACTOR;
		} else {
			int factorValue = Integer.parseInt(property.getValue());
			logcat.debug("General section found downstream  factor:" + factorValue);
			deviceDownFactor = factorValue;
		}

		// Set default general_integrated_cli			
		property = section.getProperty(GENERAL_CLI_INTEGRATED_PROPERTY_NAME);
		if (property == null) {
			general_integrated_cli = GENERAL_CLI_INTEGRATED_DEFAULT;
			logcat.debug("General section does not define integrated cli");
		} else {
			general_integrated_cli = property.getValue();
			logcat.debug("General section found integrated cli:" + property.getValue());
		}

		// Set default general_modular_cli
		property = section.getProperty(GENERAL_CLI_MODULAR_PROPERTY_NAME);
		if (property == null) {
			general_modular_cli = GENERAL_CLI_MODULAR_DEFAULT;
			logcat.debug("General section does not define modular cli");
		} else {
			general_modular_cli = property.getValue();
			logcat.debug("General section found modular cli:" + property.getValue());
		}
		
		// Set default general_3g60_cli
		property = section.getProperty(GENERAL_CLI_3G_60_PROPERTY_NAME);
		// There is no else branch, so a removed 3G-60 property keeps the string from the previous
		// apply or the field initializer.
		if (property != null) {
			general_3g60_cli = property.getValue();
			logcat.debug("General section found modular cli:" + property.getValue());
		}
		
		 // Set encrypt cmts credentials
		property = section.getProperty(GENERAL_ENCRYPT_CMTS_CREDENTIALS_PROPERTY_NAME);
		if (property == null) { 
			isEncryptCMTSCredentials = GENERAL_ENCRYPT_CMTS_CREDENTIALS_DEFAULT; 
			logcat.debug("General section does not define encrypt cmts credentials");
		} else {  
			// Boolean.parseBoolean gives true only for "true" in any case, so "yes" turns
			// encryption off here.
			isEncryptCMTSCredentials = Boolean.parseBoolean(property.getValue());
			logcat.debug("General section found encrypt cmts credentials:" + Boolean.parseBoolean(property.getValue()));
		}
		
		// Set ignore duplicate IP
		property = section.getProperty(IGNORE_DUPLICATE_IP);
		if (property == null) {
			ignoreDuplicateIp = IGNORE_DUPLICATE_IP_DEFAULT;
			logcat.debug("General section does not define ignore_duplicate_ip");
		} else {
			// Example: "YES" and "True" give true, while "no", "false" and "1" give false.
			ignoreDuplicateIp = "yes".equalsIgnoreCase(property.getValue()) || Boolean.parseBoolean(property.getValue());
			logcat.debug("General section found ignore_duplicate_ip:" + ignoreDuplicateIp);
		}
		
		// Set num_of_retry_attempts_for_device_login
		property = section.getProperty(GENERAL_NUM_OF_RETRY_ATTEMPTS_FOR_DEVICE_LOGIN_PROPERTY_NAME);
		if (property == null) {
			general_num_of_retry_attempts_for_device_login = GENERAL_NUM_OF_RETRY_ATTEMPTS_FOR_DEVICE_LOGIN_DEFAULT;
			if (logcat.isDebugEnabled()) {
				logcat.debug("General section does not define num_of_retry_attempts_for_device_login");
			}
			
		} else {  
			// Parsed without a try block, so a non-numeric value throws NumberFormatException out
			// of applyConfiguration. The timeout below is parsed the same way with Long.parseLong.
			general_num_of_retry_attempts_for_device_login = Integer.parseInt(property.getValue());
			if (logcat.isDebugEnabled()) {
				logcat.debug("General section found num_of_retry_attempts_for_device_login:" + property.getValue());
			}
		}
		
		// Set access_timeout_for_device_login
		property = section.getProperty(GENERAL_ACCESS_TIMEOUT_FOR_DEVICE_LOGIN_PROPERTY_NAME);
		if (property == null) { 
			general_access_timeout_for_device_login = GENERAL_ACCESS_TIMEOUT_FOR_DEVICE_LOGIN_DEFAULT; 
			if (logcat.isDebugEnabled()) {
				logcat.debug("General section does not define access_timeout_for_device_login");
			}
		} else {  
			general_access_timeout_for_device_login = Long.parseLong(property.getValue());
			if (logcat.isDebugEnabled()) {
				logcat.debug("General section found access_timeout_for_device_login:" + property.getValue());
			}
		}
		
		isLogAll = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, VLINK_MANAGER_LOG_ALL, VLINK_MANAGER_LOG_ALL_DEFAULT);

		collectMappingsFromFile = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, 
				                                           VLINK_MANAGER_COLLECT_MAPPING_FROM_FILE_LABEL, 
				                                           VLINK_MANAGER_COLLECT_MAPPING_FROM_FILE_DEFAULT);
		
		isDynamicGiaddrLearningEnabled = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, DYNAMIC_GIADDR_LEARNING,
				DYNAMIC_GIADDR_LEARNING_DEFAULT);

		isDynamicGiaddrRemovalStart = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION,
				VLM_GIADDR_REMOVAL_START, VLM_GIADDR_REMOVAL_START_DEFAULT);
		// When removal is off, the previous giaddrCleanMonitorPeriod is kept and
		// postAllConfiguration will not flag a restart.
		if (isDynamicGiaddrRemovalStart == true) {
			isDailyGiaddrPeriodUnit = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION, VLM_GIADDR_REMOVAL_UNIT, true);
			giaddrCleanMonitorPeriod = vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, VLM_GIADDR_REMOVAL_PERIOD,
					VLM_GIADDR_REMOVAL_PERIOD_DEFAULT);

			// Example: 14 with the daily unit gives 14 * 1440 = 20160. With the unit false, the
			// configured number is used unchanged.
			if (isDailyGiaddrPeriodUnit == true) {
				giaddrCleanMonitorPeriod = (giaddrCleanMonitorPeriod * NUM_OF_MINUTE_IN_DAY);
			}

			logcat.info("Dynamic giaddr Learning will be every " + giaddrCleanMonitorPeriod + "minutes");
		}

		// With res null and validateOnly true, the result is indexed without a null check. This
		// relies on validateConfiguration having accepted the same file.
		Object[] agcValues = getAndValidateAgcValues(vlinkCfg,
				                                     VLINK_MANAGER_GENERAL_SECTION, 
				                                     null,
				                                     null,
				                                     null,
				                                     VLINK_MANAGER_UP_AGC_LIST,
				                                     VLINK_MANAGER_UP_AGC_PIR_PERCENTAGE,
				                                     true);
		upstreamGlobalCtrlList = (String[])agcValues[0];
		upstreamGlobalCtrlPirValue = (int[])agcValues[1];
		
		agcValues = getAndValidateAgcValues(vlinkCfg,
                VLINK_MANAGER_GENERAL_SECTION, 
                null,
                null,
                null,
                VLINK_MANAGER_DOWN_AGC_LIST,
                VLINK_MANAGER_DOWN_AGC_PIR_PERCENTAGE,
                true);
		downstreamGlobalCtrlList = (String[])agcValues[0];
		downstreamGlobalCtrlPirValue = (int[])agcValues[1];
		
		// res is null here, so an illegal name yields UNKOWN_AL_VALUE entries instead of a null
		// array.
		alValue = getAndValidateALValues(vlinkCfg,
										VLINK_MANAGER_GENERAL_SECTION,
										null,
										null,
										true);

		bulkSizeToSce = vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, 
				                                 VLINK_MANAGER_SCE_BULK_SIZE, 
				                                 VLINK_BULK_SIZE_TO_SCE);
		bulkSizeToCm = vlinkCfg.getIntParam(VLINK_MANAGER_GENERAL_SECTION, 
                VLINK_MANAGER_CM_BULK_SIZE, 
                VLINK_BULK_SIZE_TO_CM);
		
		delayBetweenTwoHostNameQueries = vlinkCfg.getLongParam(VLINK_MANAGER_GENERAL_SECTION,
				                                               VLINK_MANAGER_DELAY_BETWEEN_TWO_HOST_NAME_QUERIES, 
				                                               DELAY_BETWEEN_TWO_HOST_NAME_QUERIES);
		waitTimeOutForHostNameQuery = vlinkCfg.getLongParam(VLINK_MANAGER_GENERAL_SECTION,
				                                            VLINK_MANAGER_TIME_OUT_FOR_HOST_NAME_QUERY,
				                                            TIME_OUT_FOR_HOST_NAME_QUERY);
		useAsyncQueryForHostName = vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION,
				                                            VLINK_MANAGER_USE_ASYNC_QUERY_FOR_HOST_NAME_QUERY,
				                                            ASYNC_QUERY_FOR_HOST_NAME_EFAULT);
		
		// A set, so a device added by both the template step and its own section appears once in
		// the result.
		HashSet needToSyncList = new HashSet();
		// The template runs first, so isDynamicDeviceCreationEnabled and the template config are
		// current when the device sections are applied.
		applyDeviceTemplateConfiguration(vlinkCfg, cfg, isLogAll, needToSyncList);
		applyDeviceConfiguration(section, cfg, needToSyncList);

		Iterator iter = needToSyncList.iterator();
		int dynamicSize = needToSyncList.size();
		String[] result = new String[dynamicSize];

		// The result array is sized from the set before iterating, and the bound on i keeps the
		// loop within that size.
		for (int i = 0; iter.hasNext() && (i < dynamicSize); ++i) {
			result[i] = iter.next().toString();
		}

		return result;
	}

	/**
	 * Applies the deferred monitor period change. It flags the giaddr removal timer for restart
	 * when its period changed, and that flag is consumed by startMonitor. It then starts the
	 * periodic SNMP background query only when the IPDR collector mode is "ipdr_snmp" and the
	 * interval is nonzero; otherwise it stops that task.
	 */
	public void postAllConfiguration() {
		if (currentMonitorPreiod != monitorValue) {
			// A change to 0 never reaches this point with a difference, because applyConfiguration
			// already set the current period to 0. Example: 60 in effect with 30 read restarts the
			// monitor at 30.
			if ((monitorValue != 0) && (monitorValue != currentMonitorPreiod)) {
				vlinkMbean.reStartMonitor(monitorValue);
			}

			currentMonitorPreiod = monitorValue;
		}
		
		if ((currentGiaddrCleanMonitorPeriod != giaddrCleanMonitorPeriod) && (isDynamicGiaddrRemovalStart == true)) {
			// mark the giaddr timer for restart in startMonitor
			currentGiaddrCleanMonitorPeriod = giaddrCleanMonitorPeriod;
			calledStartGiaddrTaskInPostAllConfig = true;
		}
		
		
		if ("ipdr_snmp".equals(IPDRLegMBean.getCollectorMode()) && 
				(periodicSnmpBgQueryInterval != VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY)) {
			vlinkMbean.startPeriodicSnmpBgQueryTask(periodicSnmpBgQueryInterval, globalSnmpBgQueryMode, snmpBgSubsMode);
		}
		else {
			vlinkMbean.stopPeriodicSnmpBgQueryTask();
		}
	}
	
	/**
	 * Makes the same start-or-stop decision as the end of postAllConfiguration, using the interval
	 * and modes from the last applyConfiguration.
	 */
	public void startSnmpBgQuery() {
		if ("ipdr_snmp".equals(IPDRLegMBean.getCollectorMode()) && 
				(periodicSnmpBgQueryInterval != VLINK_MANAGER_DONT_PERIOD_SNMP_BG_QUERY)) {
			vlinkMbean.startPeriodicSnmpBgQueryTask(periodicSnmpBgQueryInterval, globalSnmpBgQueryMode, snmpBgSubsMode);
		}
		else {
			vlinkMbean.stopPeriodicSnmpBgQueryTask();
		}
	}

	/**
	 * Restarts the query monitor whenever the last read period is nonzero, even if it did not
	 * change. The giaddr removal timer restarts only when postAllConfiguration flagged a period
	 * change, and the flag is cleared afterwards so a later call does not restart that timer
	 * again.
	 */
	public void startMonitor() {
		if (monitorValue != 0) {
			currentMonitorPreiod = monitorValue;
			vlinkMbean.reStartMonitor(currentMonitorPreiod);
		}

		if ((isDynamicGiaddrRemovalStart == true) && (calledStartGiaddrTaskInPostAllConfig == true)) {
			// Start new timer for giaddr
			currentGiaddrCleanMonitorPeriod = giaddrCleanMonitorPeriod;
			vlinkMbean.reStartDyanmicGiaddrRemoval(currentGiaddrCleanMonitorPeriod);
		}

		calledStartGiaddrTaskInPostAllConfig = false;

	}

	public CompleteConfFile getVlinkConfigFile() {
		return vlinkCfg;
	}

	/**
	 * Returns null-dependent data. vlinkCfg is null until validateConfiguration has loaded the
	 * file, so calling this earlier throws NullPointerException.
	 */
	public final CompleteConfFile.Section getGeneralSection() {
		return vlinkCfg.getSection1(VLINK_MANAGER_GENERAL_SECTION);
	}

	public void getConfiguration(CompleteConfiguration cfg) {
	}

	public final boolean isStarted() {
		return isStarted;
	}

	public void getConfigurationKeys(CompleteConfiguration cfg) {
	}

	/**
	 * Resets only the start, logging, factor, monitor and giaddr and dynamic-feature fields.
	 * Controller lists, assurance levels, bulk sizes and CLI strings keep their last applied
	 * values.
	 */
	private void setConfigurationToDefault() {
		isLogAll = false;
		isStarted = false;
		// Setting -1 makes the current period differ from any period read later. The next
		// postAllConfiguration after a restart therefore restarts the monitor for a nonzero value.
		currentMonitorPreiod = -1;
		deviceDownFactor = DEVICE_DEFAULT_DOWNSTREAM_FACTOR;
		deviceUpFactor = DEVICE_DEFAULT_UPSTREAM_FACTOR;
		currentGiaddrCleanMonitorPeriod = (VLM_GIADDR_REMOVAL_PERIOD_DEFAULT * NUM_OF_MINUTE_IN_DAY);
		giaddrCleanMonitorPeriod = (VLM_GIADDR_REMOVAL_PERIOD_DEFAULT * NUM_OF_MINUTE_IN_DAY);
		isDailyGiaddrPeriodUnit = true;
		isDynamicGiaddrRemovalStart = VLM_GIADDR_REMOVAL_START_DEFAULT;
		isDynamicDeviceCreationEnabled = VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT;
		isDynamicGiaddrLearningEnabled = DYNAMIC_GIADDR_LEARNING_DEFAULT;
	}

	/**
	 * A missing template section, or one with start false, passes. It warns only when dynamic
	 * creation is currently enabled and at least one dynamic device exists, since applying will
	 * remove them. Otherwise the template is checked with DeviceData, without an IP map, and with
	 * DeviceConfig. The template section itself serves as DeviceConfig's general section, and the
	 * General factors come from getFactorValue, so a bad factor arrives as -1.
	 */
	private boolean validateDeviceTemplateSection(CompleteConfiguration _cfg, CompleteConfFile _vlinkCfg,
			ValidationResult res) {
		CompleteConfFile.Section templateSection = _vlinkCfg.getSection1(DEVICE_TEMPLATE_SECTION_NAME);
		boolean templateSectionEnable = true;

		if (templateSection == null) {
			templateSectionEnable = false;
		} else {
			templateSectionEnable = _vlinkCfg.getBooleanParam(DEVICE_TEMPLATE_SECTION_NAME,
					VLINK_MANAGER_START, VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT);
		}

		if (templateSectionEnable == false) {
			if ((isDynamicDeviceCreationCurrentlyEnabled == true)
					&& (DeviceContainer.getInstance().isAtLeastOneDynamicDeviceExist() == true)) {
				res.addWarning("VLM Contains one or more Dynamic Devices, disabling Dynamic Device feature will cause dynamic device removal");
			} else {
				logcat.debug("validateDeviceTemplateSection: could not find section " + DEVICE_TEMPLATE_SECTION_NAME);
			}

			return true;
		} else {
			CompleteConfFile.Section generalSection = _vlinkCfg.getSection1(VLINK_MANAGER_GENERAL_SECTION);
			int upFactorValue = getFactorValue(DEVICE_DEFAULT_UPSTREAM_FACTOR, generalSection,
					DEVICE_UP_VLINK_FACTOR_PROPERTY_NAME, res);
			int downFactorValue = getFactorValue(DEVICE_DEFAULT_DOWNSTREAM_FACTOR, generalSection,
					DEVICE_DOWN_VLINK_FACTOR_PROPERTY_NAME, res);

			if (DeviceData.validateSection(_vlinkCfg, templateSection, res, _cfg, false, null, logcat) == false) {
				return false; // fail
			}

			if (DeviceConfig.validateSection(_vlinkCfg, templateSection, res, _cfg, templateSection, upFactorValue,
					downFactorValue, false, logcat) == false) {
				return false; // fail
			}

			return true;
		}
	}

	/**
	 * Fails when dynamic device creation is on while giaddr learning is off. Here a missing
	 * template section counts as creation enabled, because its default is true. So disabling
	 * learning without a template section is an error, even though
	 * applyDeviceTemplateConfiguration treats a missing section as disabled.
	 */
	private boolean validateDynamicGiaddrLearningProperty(CompleteConfiguration _cfg, CompleteConfFile _vlinkCfg,
			ValidationResult res) {
		boolean isDynamicGiaddrLearnEnabled = _vlinkCfg.getBooleanParam(VLINK_MANAGER_GENERAL_SECTION,
				DYNAMIC_GIADDR_LEARNING, DYNAMIC_GIADDR_LEARNING_DEFAULT);
		boolean isDynamicDeviceCreationEnabled = VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT;
		CompleteConfFile.Section templateSection = _vlinkCfg.getSection1(DEVICE_TEMPLATE_SECTION_NAME);
		if (templateSection != null) {
			isDynamicDeviceCreationEnabled = _vlinkCfg.getBooleanParam(DEVICE_TEMPLATE_SECTION_NAME,
					VLINK_MANAGER_START, VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT);
		}

		if ((isDynamicDeviceCreationEnabled == true) && (isDynamicGiaddrLearnEnabled == false)) {
			res.addError(
					"VLM Configuration error. Dynamic giaddr learning should be enabled if dynamic device creation is enabled.");
			return false;
		}

		return true;
	}

	/**
	 * When the template is missing or disabled, it logs the transition and clears every dynamic
	 * device. When enabled, it applies the template to dynamicDeviceTemplateConfig. A data change
	 * then marks all dynamic devices for synchronization, and the enable transition is logged. The
	 * currently-enabled flag is updated last so the next call can detect the next transition.
	 */
	private void applyDeviceTemplateConfiguration(CompleteConfFile _vlinkCfg, CompleteConfiguration _cfg,
			boolean generalIsLogAll, HashSet needToSyncList) {
		CompleteConfFile.Section templateSection = _vlinkCfg.getSection1(DEVICE_TEMPLATE_SECTION_NAME);

		if (templateSection == null) {
			isDynamicDeviceCreationEnabled = false;
		} else {
			isDynamicDeviceCreationEnabled = _vlinkCfg.getBooleanParam(DEVICE_TEMPLATE_SECTION_NAME,
					VLINK_MANAGER_START, VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT);
		}

		if (isDynamicDeviceCreationEnabled == false) {
			if (isDynamicDeviceCreationCurrentlyEnabled != isDynamicDeviceCreationEnabled) {
				String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName()
						   + ".DisableDyanmicDeviceCreation",
						new String[0]);
				UserLog.info(VLinkMngrMBean.getCategory(), message);
			}
			isDynamicDeviceCreationCurrentlyEnabled = false;

			// The names come from the cached container and each lookup from
			// DeviceContainer.getInstance(). A name without a device is logged and skipped.
			String[] dynamicDeviceNames = deviceContainer.getAllDynamicDeviceNames();
			DeviceContainer container = DeviceContainer.getInstance();
			DeviceData device = null;
			Logger lclLogCat = logcat;
			for (int i = 0; i < dynamicDeviceNames.length; ++i) {
				device = container.getDevice(dynamicDeviceNames[i]);
				if (device != null) {
					device.clearDevice();
				} else {
					lclLogCat.warn("Failed to find device " + dynamicDeviceNames[i] + "in container");
				}
			}

			return;
		}

		short applyResult = dynamicDeviceTemplateConfig.applyConfiguration(templateSection, this, generalIsLogAll,
				_cfg);

		// The template applies to every dynamic device, so a data change marks all of them dirty.
		if (applyResult == CONFIG_DATA_CHANGE) { // add all devices
												// as they are
												// dirty
			String[] dynamicDeviceName = deviceContainer.getAllDynamicDeviceNames();
			for (int i = 0; i < dynamicDeviceName.length; ++i) {
				needToSyncList.add(dynamicDeviceName[i]);
			}
		}
		
		if (isDynamicDeviceCreationCurrentlyEnabled != isDynamicDeviceCreationEnabled) {
			String message = UserLogMessages.get(VLinkMngrMBean.getUserLogName() + ".EnableDyanmicDeviceCreation",
					new String[0]);
			UserLog.info(VLinkMngrMBean.getCategory(), message); 

		}
		
		isDynamicDeviceCreationCurrentlyEnabled = isDynamicDeviceCreationEnabled;
	}

	/**
	 * Reconciles the running devices with the device sections. Each valid section is applied,
	 * bound to its SCE and synchronized from the repository or checked for collisions. Dynamic
	 * devices that exist only in the repository are then rebuilt from the template. Devices left
	 * unmarked by the loop are removed, and dynamic devices found colliding during the loop are
	 * cleared.
	 */
	private void applyDeviceConfiguration(CompleteConfFile.Section generalSection, CompleteConfiguration cfg, HashSet needToSyncList)
	{
		CompleteConfFile.Section[] deviceSections = vlinkCfg.getSections(new VLinkDeviceSectionFilter());
		DeviceContainer lclDeviceContainer = deviceContainer;
		// The dirty state is reset before the snapshot. The check near the end then treats
		// snapshot devices whose dirty status is still false as no longer configured.
		lclDeviceContainer.resetDirtyBIT();
		DeviceData[] dirtyBitDevice = lclDeviceContainer.getAllDevices();
		// Every entry this loop matches to a section is removed from the map. Afterwards it holds
		// only repository devices absent from the file.
		HashMap candidateForRemoval = DeviceRepositoryData.getAllDevices();
		ArrayList dynamicDeviceToRemove = new ArrayList();
		int numOfDevices = deviceSections.length;
		String deviceName = null;
		DeviceData device = null;
		SceContainer sceContainer = SceContainer.getInstance();
		short configNotChanged = CONFIG_NOT_CHANGE;
		short configDataChange = CONFIG_DATA_CHANGE;
		short configSceChange = CONFIG_SCE_CHANGE;
		short configChangedType = configNotChanged;
		Logger lclLogCat = logcat;
		final boolean isDebugEnabled = logcat.isDebugEnabled();
		final boolean lclIsLogAll = isLogAll;
		// Seven characters, so a section named "Device.cmts1" yields the device name "cmts1".
		int deviceSectionPrefixLength = "Device.".length();

		VLinkData.DeviceIndices dbDeviceIndice = null;
		VLinkDataSynchMngr dataSyncMngr = VLinkDataSynchMngr.getInstance();

		short deviceStaticType = 0;

		// The ignored vlinks are cleared before any device re-registers, so each SCE keeps only
		// the ignore lists applied in this pass.
		sceContainer.clearSceIgnoredVlinks();

		for (int i = 0; i < numOfDevices; ++i) {
			configChangedType = configNotChanged;
			deviceName = deviceSections[i].getName();
			// Invalid sections are skipped before the device is looked up, so no device is created
			// for them and a running device with that name is treated as removed later.
			if (!DeviceData.isValid(deviceSections[i])) {
				lclLogCat.debug("Invalid Device section, skip this device: " + deviceName);
				continue;
			}
			deviceName = deviceName.substring(deviceSectionPrefixLength); // remove
																			// prefix
																			// ("Device.")
			device = lclDeviceContainer.getDevice(deviceName, true, deviceStaticType);
			
		// Set Target of SnmpQueryBrowser
		
		SnmpQueryBrowser snmpQueryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(device.getDeviceIp());
		// When a query browser exists for the device IP, its SNMP target is rebuilt from the
		// General and device settings. The address has the form "udp:<ip>/<port>". Version 1 is
		// the SNMP4J value for SNMPv2c.
		if(snmpQueryBrowser != null) {
			CommunityTarget target = new CommunityTarget();	
		
			SNMPData snmpData = new SNMPData(generalSection, deviceSections[i], false, deviceName, lclLogCat);
			
			Address targetAddress = GenericAddress.parse("udp:" + device.getDeviceIp() + '/' + snmpData.snmpPort);		
			target.setAddress(targetAddress);
		
		
			target.setCommunity(new OctetString(snmpData.community));
			target.setRetries(snmpData.retriesForQuery);
			target.setTimeout(snmpData.timeOutForQuery);
			target.setVersion(1);
			snmpQueryBrowser.setTarget(target);
		}
		
			device.setIgnoreUpVlinkIds(null); // apply the ignore_vlinks of local.
												// configurations will
			device.setIgnoreDownVlinkIds(null);
			// override the global configuration
			configChangedType = device.applyConfiguration(deviceSections[i], this, lclIsLogAll, cfg);
			sceContainer.addDeviceToSce(device.getSceName(), device);

			// A repository hit restores the learned giaddrs and host name. A device new to the
			// repository is checked for collisions instead, and that check may add dynamic device
			// names to dynamicDeviceToRemove.
			dbDeviceIndice = (VLinkData.DeviceIndices) candidateForRemoval.remove(deviceName);

			if (dbDeviceIndice != null) {
				// sync data from repository
				dataSyncMngr.learnGiaddrData(deviceName, dbDeviceIndice.getGiaddrArray());
				lclDeviceContainer.setDeviceHostName(deviceName, dbDeviceIndice.getSysName());
			} else {
				// sync with active data
				dataSyncMngr.checkAndHandleDeviceCollision(device, dynamicDeviceToRemove);
			}

			dataSyncMngr.learnGiaddFromConfigFile(deviceSections[i], deviceName);
			// Tells the SCE move whether the target SCE section exists in the complete
			// configuration.
			boolean isSceExist = isSceExistInCfg(cfg, device.getSceName());
			switch (configChangedType) {
			case CONFIG_NOT_CHANGE:
				if (device.isLogAll() || isDebugEnabled) {
					lclLogCat.debug(deviceName + " was not changed do not start-query asap");
				}

				break;

			case CONFIG_SCE_CHANGE:
				if (device.isLogAll() || isDebugEnabled) {
					lclLogCat.info(deviceName + " config file was changed starting synchronization: ");
				}

				// An SCE change moves the device between SCEs and always queues it for
				// synchronization, whatever the monitor period.
				device.moveDeviceToOtherSce(device.getSceName(), device.getNewSceName(), isSceExist);
				needToSyncList.add(deviceName);
				break;

			case CONFIG_DATA_CHANGE:
				if (getCurrentMonitorTimeInMinutes() > 0) // else - do not query
															// since query will be
															// called anyway
				{
					if (device.isLogAll() || isDebugEnabled) {
						lclLogCat.info(deviceName + " config file was changed need to start query: ");
					}

					needToSyncList.add(deviceName);
				} else if (device.isLogAll() || isDebugEnabled) {
					lclLogCat.info(deviceName + " config file was changed but monitor time = 0 -> do not start synch:");
				}
				break;

			default:
					if (device.isLogAll() || isDebugEnabled) {
						lclLogCat.error("Unrecognized configChangedType=" + configChangedType);
					}

				break;
			}// switch
		}// for

		// sync all devices that are not in section list from repository
		Iterator iter = candidateForRemoval.values().iterator();
		VLinkData.DeviceIndices deviceFromRepository = null;
		String sceName = null;
		String ipAddress = null;
		DeviceData tmpDevice = null;
		String sceIp = null;
		Logger lclLogcat = logcat;
		DeviceConfig lclDynamicDeviceTemplateConfig = dynamicDeviceTemplateConfig;
		String sceSectionPrefix = SCE_SECTION_PREFIX;
		String ipAddressStr = SCE_IP_LABEL;

		// Only dynamic repository entries are handled here. Static entries missing from the file
		// are skipped and left to the dirty-status loop below.
		while (iter.hasNext()) {
			deviceFromRepository = (VLinkData.DeviceIndices)iter.next();
			deviceName = deviceFromRepository.getName();
			sceName = deviceFromRepository.getSceName();
			sceIp = null;
			if (deviceFromRepository.isDynamic()) {
				if (dynamicDeviceToRemove.contains(deviceName)) {
					lclLogcat.debug(deviceName + " Device shall be removed");
				} else {
					// A dynamic device missing from the container is rebuilt from its repository
					// record with the template config. It is registered in the container and with
					// its SCE, then gets its giaddrs back. An existing device only relearns the
					// giaddrs.
					tmpDevice = lclDeviceContainer.getDevice(deviceName);
					if (tmpDevice == null) {
						device = new DeviceData(deviceName, deviceFromRepository.getSysName(),
								deviceFromRepository.getType(), false);
						device.setDeviceConfig(lclDynamicDeviceTemplateConfig);
						device.setDeviceIp(deviceFromRepository.getDeviceIP());
						sceIp = cfg.getProperty(sceSectionPrefix + sceName, ipAddressStr);
						device.setSce(sceName, sceIp);
						lclDeviceContainer.addDevice(deviceName, device);
						sceContainer.addDeviceToSce(sceName, device);
						dataSyncMngr.learnGiaddrData(deviceName, deviceFromRepository.getGiaddrArray());
					} else {
						dataSyncMngr.learnGiaddrData(deviceName, deviceFromRepository.getGiaddrArray());
					}
				}
			}
		}// while

		// Example: if devices A and B were running and the file now lists only A, then B keeps a
		// false dirty status and is cleared here.
		for (int i = 0; i < dirtyBitDevice.length; ++i) {
			if (!dirtyBitDevice[i].getDirtyStatus()) {
				deviceName = dirtyBitDevice[i].getName();
				sceName = dirtyBitDevice[i].getSceName();
				tmpDevice = lclDeviceContainer.getDevice(deviceName);
				if (tmpDevice != null) {
					ipAddress = tmpDevice.getDeviceIp();
				} else {
					lclLogCat.error("Failed to find device " + deviceName + " in lclDeviceContainer");
					ipAddress = null;
				}
				// A new DeviceData carrying the old name, system name, type and config performs
				// the removal. The SCE name and the IP looked up in the container are passed to
				// it.
				device = new DeviceData(deviceName, dirtyBitDevice[i].getSysName(),
							dirtyBitDevice[i].getDeviceType(), false);
				device.setDeviceConfig(dirtyBitDevice[i].getDeviceConfig());
				lclLogCat.debug("Calling remove device for " + deviceName);
				
				device.clearDevice(sceName, ipAddress, isSceExistInCfg(cfg, sceName));
			}
		}

		int size = dynamicDeviceToRemove.size();

		// These are the dynamic devices that collision checks flagged during the section loop. The
		// repository loop skipped them, so they are cleared here.
		for (int i = 0; i < size; ++i) {
			tmpDevice = lclDeviceContainer.getDevice(dynamicDeviceToRemove.get(i).toString());
			if (tmpDevice != null) {
				tmpDevice.clearDevice();
			} else if (isDebugEnabled) {
				lclLogCat.debug("Failed to remove dynamic device '" + dynamicDeviceToRemove.get(i).toString()
						+ ", device not found in container");
			}
		}
	}

	/**
	 * A null name is logged and still looked up as the section "SCE.null".
	 */
	private boolean isSceExistInCfg(CompleteConfiguration cfg, String sceName) {
		if (sceName == null) {
			logcat.error("isSceExistInCfg: SCE Name is null");
		}

		return (cfg.getSection(SCE_SECTION_PREFIX + sceName) != null);
	}

	/*
	 * Removes all devices and waits up to five minutes until all removals
	 * have been reported as completed.
	 */

	private void internalClearVLMDataRepository(CompleteConfiguration cfg) {
		// The pending count is set to the full device count before any removal is issued.
		// Callbacks that arrive while the loop is still running therefore decrement from the right
		// total.
		DeviceData[] devices = DeviceRepositoryData.getDeviceDataList();
		VLinkDataSynchMngr synchMngr = VLinkDataSynchMngr.getInstance();
		numToRemove = new Integer(devices.length);

		for (int i = 0; i < devices.length; ++i) {
			synchMngr.removeDeviceOperation(devices[i],
					devices[i].getSceName(),
					devices[i].getDeviceIp(),
					isSceExistInCfg(cfg, devices[i].getSceName()), this,
					true);
		}

		// wait until all are removed from numbers of threads;
		DeviceContainer.getInstance().stop();
		Date date = new Date();
		long deadlineWaitingTime = date.getTime()
		+ 300000;
		int waitToBeRemoved;
		int sleepTime = 1000;
		Logger lclLogCat = logcat;
		int delayBetweenTwoMsg = 0;

		// Polls every 1000 ms. One progress line is logged every 10 polls, about every ten
		// seconds. After the deadline it returns without error even if removals are still pending.
		while (date.getTime() < deadlineWaitingTime) {
			waitToBeRemoved = numToRemove.intValue();
			if (waitToBeRemoved == 0) {
				return;
			}

			delayBetweenTwoMsg++;
			if ((delayBetweenTwoMsg % 10) == 0) {
				lclLogCat.info("Waiting for all devices to be removed, left " + waitToBeRemoved);
			}

			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// ignore and keep waiting
			}

			date = new java.util.Date();
		}
	}

	/**
	 * Synchronized so that concurrent completions each subtract one. Example: with 3 pending,
	 * three calls leave 2, 1 and then 0, which ends the wait in internalClearVLMDataRepository.
	 */
	public synchronized void removeDeviceCompleted(String deviceName) {
		int val = numToRemove.intValue() - 1;
		logcat.info(deviceName + ": Device removal completed, stil to go: " + val);
		numToRemove = new java.lang.Integer(val);

	}

	/**
	 * Returns the period in effect. getCurrentMonitorTimeInMinutes below returns the last value
	 * read from the file, which may not be applied yet.
	 */
	public final int getMonitorTimeInMinutes() {
		return currentMonitorPreiod;
	}

	public final int getCurrentMonitorTimeInMinutes() {
		return monitorValue;
	}

	public int getCurrentGiaddrCleanMonitorPeriod() {
		return currentGiaddrCleanMonitorPeriod;
	}

	public final boolean isLogAll() {
		return isLogAll;
	}

	public final boolean isDynamicGiaddrRemovalStart() {
		return isDynamicGiaddrRemovalStart;
	}
	
	public boolean isDynamicGiaddrLearningEnabled() {
		return isDynamicGiaddrLearningEnabled;
	}

	public final boolean isDynamicDeviceCreationEnabled() {
		return isDynamicDeviceCreationEnabled;
	}
	
	public final boolean isGetHostNameByAsyncQuery() {
		return useAsyncQueryForHostName;
	}

	public final DeviceConfig getDynamicDeviceTemplate() {
		return dynamicDeviceTemplateConfig;
	}

	/**
	 * Returns giaddrCleanMonitorPeriod as computed in applyConfiguration, which includes the
	 * day-to-minute multiplication when the daily unit is set.
	 */
	public final long getWaitingTimeInMSForDynamicGiaddrRemoval() {
		return giaddrCleanMonitorPeriod;
	}

	public final int getUpFactor() {
		return deviceUpFactor;
	}

	public final int getDownFactor() {
		return deviceDownFactor;
	}

	/**
	 * The controller arrays are returned as the fields themselves, so changes by a caller change
	 * this configuration.
	 */
	public final String[] getUpstreamGlobalCtrlList() {
		return upstreamGlobalCtrlList;
	}

	public final int[] getUpstreamGlobalCtrlPirValue() {
		return upstreamGlobalCtrlPirValue;
	}

	public final String[] getDownstreamGlobalCtrlList() {
		return downstreamGlobalCtrlList;
	}

	public final int[] getDownstreamGlobalCtrlPirValue() {
		return downstreamGlobalCtrlPirValue;
	}

	/**
	 * Index 0 is the legacy level and index 1 the wideband level. The array may hold
	 * UNKOWN_AL_VALUE entries.
	 */
	public final int[] getALValues() {
		return alValue;
	}

	public final int getSceBulkSize() {
		return this.bulkSizeToSce;
	}
	
	public final int getCmBulkSize() {
		return this.bulkSizeToCm;
	}
	
	public final long getDelayBetweenTwoHostNameQueries() {
		return this.delayBetweenTwoHostNameQueries;
	}
	
	public final long getWaitTimeOutForHostNameQuery() {
		return this.waitTimeOutForHostNameQuery;
	}
	
	public String getGeneral_integrated_cli() {
		return general_integrated_cli;
	}
	
	public void setGeneral_integrated_cli(String generalIntegratedCli) {
		general_integrated_cli = generalIntegratedCli;
	}
	
	public String getGeneral_modular_cli() {
		return general_modular_cli;
	}
	
	public void setGeneral_modular_cli(String generalModularCli) {
		general_modular_cli = generalModularCli;
	}
	
	public String getGeneral_3g60_cli() {
		return general_3g60_cli;
	}
	
	public void setGeneral_3g60_cli(String general_3g60_cli) {
		this.general_3g60_cli = general_3g60_cli;
	}
	
	public boolean isEncryptCMTSCredentials() {
		return isEncryptCMTSCredentials;
	}
	
	public void setEncryptCMTSCredentials(boolean isEncryptCMTSCredentials) {
		this.isEncryptCMTSCredentials = isEncryptCMTSCredentials;
	}
	
	public int getGeneral_num_of_retry_attempts_for_device_login() {
		return general_num_of_retry_attempts_for_device_login;
	}
	
	public void setGeneral_num_of_retry_attempts_for_device_login(int generalNumOfRetryAttemptsForDeviceLogin) {
		general_num_of_retry_attempts_for_device_login = generalNumOfRetryAttemptsForDeviceLogin;
	}
	
	public long getGeneral_access_timeout_for_device_login() {
		return general_access_timeout_for_device_login;
	}
	
	public void setGeneral_access_timeout_for_device_login(long generalAccessTimeoutForDeviceLogin) {
		general_access_timeout_for_device_login = generalAccessTimeoutForDeviceLogin;
	}

	public boolean isIgnoreDuplicateIp() {
		return ignoreDuplicateIp;
	}

	public void setIgnoreDuplicateIp(boolean ignoreDuplicateIp) {
		this.ignoreDuplicateIp = ignoreDuplicateIp;
	}

	private VLinkMngrMBean vlinkMbean = null;
	private boolean isStarted = false;
	/**
	 * The monitoring period in effect. It is 0 before the first apply and -1 after
	 * setConfigurationToDefault.
	 */
	private int currentMonitorPreiod = 0;
	/**
	 * The period last read from the file. postAllConfiguration and startMonitor compare it with
	 * the current period.
	 */
	private int monitorValue = 0;
	private int periodicSnmpBgQueryInterval = 0;
	private String globalSnmpBgQueryMode = VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE;
	private String snmpBgSubsMode = VLINK_MANAGER_PERIOD_SNMP_BG_SUBS_DEFAULT_MODE;
	private boolean importSubsIntoDB = IMPORT_SUBS_INTO_DB_ON_DEVICE_ADD_DEFAULT;
	private int deviceUpFactor = DEVICE_DEFAULT_UPSTREAM_FACTOR;
	private int deviceDownFactor = DEVICE_DEFAULT_DOWNSTREAM_FACTOR;
	private boolean isLogAll = VLINK_MANAGER_LOG_ALL_DEFAULT;
	/**
	 * The giaddr removal period in effect. Starting at -1 makes the first configured period count
	 * as a change in postAllConfiguration.
	 */
	private int currentGiaddrCleanMonitorPeriod = -1;
	private int giaddrCleanMonitorPeriod = (VLM_GIADDR_REMOVAL_PERIOD_DEFAULT * NUM_OF_MINUTE_IN_DAY);
	private boolean isDailyGiaddrPeriodUnit = true;
	private boolean isDynamicGiaddrRemovalStart = VLM_GIADDR_REMOVAL_START_DEFAULT;
	/**
	 * Set by postAllConfiguration and cleared by startMonitor. It carries the restart request for
	 * the giaddr removal timer between the two calls.
	 */
	private boolean calledStartGiaddrTaskInPostAllConfig = false;
	private String[] upstreamGlobalCtrlList = new String[0];
	private int[] upstreamGlobalCtrlPirValue = new int[0];
	private String[] downstreamGlobalCtrlList = new String[0];
	private int[] downstreamGlobalCtrlPirValue = new int[0];
	/**
	 * Both slots start unknown until applyConfiguration reads the assurance levels.
	 */
	private int[] alValue = { UNKOWN_AL_VALUE, UNKOWN_AL_VALUE };
	private int bulkSizeToSce = VLINK_BULK_SIZE_TO_SCE;
	private int bulkSizeToCm = VLINK_BULK_SIZE_TO_CM;
	private long delayBetweenTwoHostNameQueries = DELAY_BETWEEN_TWO_HOST_NAME_QUERIES;
	private long waitTimeOutForHostNameQuery = TIME_OUT_FOR_HOST_NAME_QUERY;
	/**
	 * Set by validateConfiguration and read by every apply method. The apply methods need it to be
	 * non-null.
	 */
	private CompleteConfFile vlinkCfg = null;
	/**
	 * Tracks whether dynamic creation was on after the previous apply, so enable and disable
	 * transitions are logged once and validation can warn before dynamic devices are removed.
	 */
	private boolean isDynamicDeviceCreationCurrentlyEnabled = false;
	private boolean isDynamicDeviceCreationEnabled = VLINK_DYNAMIC_DEVICE_TEMPLATE_START_DEFAULT;
	private boolean useAsyncQueryForHostName = ASYNC_QUERY_FOR_HOST_NAME_EFAULT;
	/**
	 * The template config that applyDeviceTemplateConfiguration updates in place. Dynamic devices
	 * rebuilt from the repository share this same object.
	 */
	com.lanravo.vlink.device.DeviceConfig dynamicDeviceTemplateConfig = new com.lanravo.vlink.device.DeviceConfig();
	private DeviceContainer deviceContainer = null;
	private static Logger logcat = Logger.getLogger(VLinkConfiguration.class);
	/**
	 * The number of device removals still pending. Only internalClearVLMDataRepository sets it,
	 * and removeDeviceCompleted decrements it.
	 */
	Integer numToRemove = null;
	private static VLinkConfiguration instance = new VLinkConfiguration();
	/**
	 * Change kinds returned by the device and template applyConfiguration calls and dispatched in
	 * applyDeviceConfiguration.
	 */
	public static final short CONFIG_NOT_CHANGE = 0;
	public static final short CONFIG_SCE_CHANGE = 1;
	public static final short CONFIG_DATA_CHANGE = 2;
	private static final int NUM_OF_MINUTE_IN_DAY = 1440;
	public static final short FORMATTED_INFO_INDEX_START = 0;
	public static final short FORMATTED_INFO_INDEX_MON_PERIOD = 1;
	public static final short FORMATTED_INFO_INDEX_UP_FACTOR = 2;
	public static final short FORMATTED_INFO_INDEX_DOWN_FACTOR = 3;
	public static final short FORMATTED_INFO_INDEX_NEXT_QUERY = 4;
	public static final short FORMATTED_INFO_INDEX_NEXT_DYNAMIC_GIADDR_REMOVAL = 5;
	public static final short FORMATTED_INFO_DYNAMIC_GIADDR_LEARNING_ENABLE = 6;
	public static final short FORMATTED_INFO_INDEX_UP_GC_LIST = 7;
	public static final short FORMATTED_INFO_INDEX_DOWN_GC_LIST = 8;
	public static final short FORMATTED_INFO_INDEX_WB_AL = 9;
	public static final short FORMATTED_INFO_INDEX_NB_AL = 10;
	public static final short FORMATTED_INFO_ENABLE_DYNAMIC_GIADDR_LEARNING = 11;
	public static final short FORMATTED_INFO_INDEX_IGNORE_DUPLICATE_IP = 12;
	/**
	 * The size of the getFormattedInfo array. The slot indices run from 0 to 16.
	 */
	public static final short FORMATTED_INFO_MSG_SIZE = 17; 
	public static final short FORMATTED_INFO_TIME_INTERVAL_SNMP_BG = 13;
	public static final short FORMATTED_INFO_VLINK_MODE_SNMP_BG = 14;
	public static final short FORMATTED_INFO_SUBSCRIBER_MODE_SNMP_BG = 15;
	public static final short FORMATTED_INFO_IMPORT_SUBS_INTO_DB = 16;

	/**
	 * The numeric levels that getAndValidateSpecificAL maps the names below to. -1 marks an
	 * unrecognized name.
	 */
	public static final int UNKOWN_AL_VALUE = -1;
	public static final int LOW_AL_VALUE = 1;
	public static final int MEDIUM_AL_VALUE = 5;
	public static final int HIGH_AL_VALUE = 9;
	public static final String UNKOWN_AL_DESC = "Unkown";
	public static final String LOW_AL_DESC = "Low";
	public static final String MEDIUM_AL_DESC = "Medium";
	public static final String HIGH_AL_DESC = "High";
	private static final int VLINK_BULK_SIZE_TO_SCE = 50;
	private static final int VLINK_BULK_SIZE_TO_CM = 100;
	private static final long DELAY_BETWEEN_TWO_HOST_NAME_QUERIES = 3*60*INT_VALUE_1000;//3 * 60 * 1000 = 180000 means 3 min
	private static final long TIME_OUT_FOR_HOST_NAME_QUERY = 3000L;
	private static final boolean ASYNC_QUERY_FOR_HOST_NAME_EFAULT = false;
	private boolean isDynamicGiaddrLearningEnabled = DYNAMIC_GIADDR_LEARNING_DEFAULT;
	/**
	 * Null until applyConfiguration runs while started, and likewise the modular CLI field below.
	 */
	private String general_integrated_cli;
	private String general_modular_cli;
	private String general_3g60_cli = GENERAL_3G_60_CLI_INTEGRATED_DEFAULT;
	/**
	 * false, 0 and 0 until applyConfiguration sets these three fields from the file or from their
	 * defaults.
	 */
	private boolean isEncryptCMTSCredentials;
	private int general_num_of_retry_attempts_for_device_login;
	private long general_access_timeout_for_device_login;
	private boolean ignoreDuplicateIp = IGNORE_DUPLICATE_IP_DEFAULT;

	public String getGlobalSnmpBgQueryMode() {
		return globalSnmpBgQueryMode;
	}

	public void setGlobalSnmpBgQueryMode(String globalSnmpBgQueryMode) {
		this.globalSnmpBgQueryMode = globalSnmpBgQueryMode;
	}

	public boolean isImportSubsIntoDB() {
		return importSubsIntoDB;
	}

	public void setImportSubsIntoDB(boolean importSubsIntoDB) {
		this.importSubsIntoDB = importSubsIntoDB;
	}
}
