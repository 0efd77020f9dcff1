/*
 * Holds the configuration and runtime state of one managed device, static or dynamic, and hands
 * repository and database work to a per-device repository object and to the shared sync manager.
 * Static validation methods check a device section before it is applied: required labels, a
 * parsable unique IP, an existing SCE section, and collisions with IPs already owned by other
 * devices. After validation, applyConfiguration copies the section values into fields, falling
 * back to general configuration, and returns a change level of 0, 1 or 2. Query and sync status
 * fields are written by query and sync code and read back through formatted arrays indexed by the
 * public constants.
 */
package com.lanravo.vlink.device;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkDataSynchMngr;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.sce.SceObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DeviceData
{
    /**
     * Builds a multi-line dump of the device; the type label uses deviceType + 1 as the index, so
     * -1 gives "Unkown", 0 "Static" and 1 "Dynamic". Both dates are printed even when the stored
     * time is 0.
     */
    @Override
	public String toString()
	{
		// Reading deviceCfg here needs a non-null config; the constructor creates one, but
		// setDeviceConfig can replace it.
		StringBuffer strBuff = new StringBuffer();
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;	
		strBuff.append("Name=" + deviceNameId + lineSeparator);
		strBuff.append("DeviceConfig: " + deviceCfg.toString() + lineSeparator);
		strBuff.append("queriesWaitInQ=" + numberOfQueryOperationsWaitingInQueue);
		strBuff.append(", SyncWaitInSequencer=" + numberOfSyncOperationsWaitingInQueue + lineSeparator);
		strBuff.append("numOfSyncOperation=" + numOfSyncOperation.getCounter());
		strBuff.append(", numOfQueryOperation=" + numOfQueryOperation.getCounter() + lineSeparator);
		strBuff.append(", lastQueryTime=" + new Date(lastQueryTime).toString());
		strBuff.append(", lastQueryStatus=" + DeviceQueryObserver.QUERY_STATUS[lastQueryStatus] + lineSeparator);
		
		// Failure reason is only printed when one was recorded; setQueryOperationInfo may store
		// null.
		if (lastFailureReason != null)
        {
            strBuff.append(", lastFailureReason=" + lastFailureReason);    
        }
		
		strBuff.append(", lastSuccessfulQueryTime=" + new Date(lastSuccessfulQueryTime));
		strBuff.append(", deviceIP=" + deviceIP );
		strBuff.append(", sceName=" + sceName );
		strBuff.append(", type=" +DEVICE_TYPE_STR[deviceType+1]);
		strBuff.append(lineSeparator);
		return strBuff.toString();
	}
	
	/**
	 * Zeroes only the two waiting-in-queue counters; the cumulative StatsVar counters are cleared
	 * separately by resetCStatistics.
	 */
	public void resetInternalCounters()
	{
		numberOfQueryOperationsWaitingInQueue = 0;
    	numberOfSyncOperationsWaitingInQueue = 0;
	}
	
	/**
	 * Type is checked before it is stored, so an instance only ever holds DEVICE_TYPE_STATIC or
	 * DEVICE_TYPE_DYNAMIC; any other value throws IllegalArgumentException. In debug mode no
	 * repository object is created, so the methods that delegate to deviceRepository need a
	 * non-debug instance.
	 */
	public DeviceData(String name, String sysName, short type, boolean isDebugMode)
	{
		deviceCfg = new DeviceConfig();
		deviceNameId = name;
		sysDeviceName = sysName;
		// Stat counter names are built from the system name, so two devices with the same sysName
		// share counter names.
		numOfQueryOperation = new StatsVar(sysName + ".NumOfueryOperation");
		numOfSyncOperation = new StatsVar(sysName + ".NumOfuerySync");
		validateDeviceType(type);
		deviceType = type;
		if (!isDebugMode)
		{
			deviceRepository = new DeviceRepositoryData(logcat, name);	
		}
	}
	
	
	/**
	 * Validates one device section and writes its findings into res, returning false on a hard
	 * error. Static sections need ip and sce_name; dynamic template sections need start and must
	 * not carry ip or sce_name, which only give warnings. ipList is shared across calls for all
	 * sections and records, for each IP, the first section that claimed it.
	 */
	public static final boolean validateSection(CompleteConfFile _vlinkCfg, CompleteConfFile.Section section,
			ValidationResult res, CompleteConfiguration cfg, boolean isStaticDevice,
			HashMap ipList, Logger log)
    {
        String secName = section.getName();
        boolean retVal = true;
        
        CompleteConfFile.Property property = null;
        String[] errors = null;
        String msg = null;
        // The three arrays chosen here are parallel: position i of labels, types and mandatory
        // flags describes the same parameter, so they must be edited together.
        String labelsForValidate[] = isStaticDevice?STATIC_DEVICE_PARAMETERS_LABELS:DYNAMIC_DEVICE_PARAMETERS_LABELS;
        int[] labelsTypes = isStaticDevice?STATIC_DEVICE_PARAMETERS_TYPES:DYNAMIC_DEVICE_PARAMETERS_TYPES;
        boolean[] labelsRequiered = isStaticDevice?STATIC_DEVICE_PARAMETERS_MANDATORY:DYNAMIC_DEVICE_PARAMETERS_MANDATORY;
        
        /*
         * Validating all strings labels were typed for this device
         * if some label is missing it will be listed as error.
         */
        errors = ConfigurationUtil.validate(secName, labelsForValidate,
                                                _vlinkCfg, labelsTypes, labelsRequiered);
        // Missing or badly typed labels stop validation at once and mark the whole result as
        // failure; the later checks assume the labels exist.
        if ((errors != null) && (errors.length > 0))
        {
            res.addErrors(errors);
            res.setResult("FAILURE");
            return false;
        }   
            
        /* 
         * Validating ip has been given once
         */
        String sceCfgName;
        String configDeviceName;
        String ipValue;
        String otherDeviceName;
        
        // For static sections the ip property is mandatory and has passed the label check above,
        // so getProperty(IP_ADDRESS) is expected to return a property here.
        if (isStaticDevice)
        {
            property = section.getProperty(IP_ADDRESS);
            ipValue = property.getValue();
            
	        // Only a NumberFormatException from the parser is turned into a validation error; the
	        // overall result string is not changed on this path, unlike the label failure above.
	        try
            {
                IpAddress.parseIp(ipValue);
            }
            catch (NumberFormatException e)
            {
                msg = ipValue + 
                ": is an illegal Device IP address for Device: " + secName;
                res.addError(msg);
                return false;
            }
            
	        // A duplicate IP is only a warning and the first section keeps ownership in ipList;
	        // e.g. sections A then B both with the same ip give one warning naming A, and ipList
	        // still maps the IP to A.
	        otherDeviceName = (ipList.get(ipValue) != null)?ipList.get(ipValue).toString():null;
	        
	        if (otherDeviceName != null)
	        {
                res.addWarning(ipValue + ": is being defined both in " + secName + 
                                 " section and in " + otherDeviceName + " section");
	        }
	        else
	        {
	            ipList.put(ipValue, secName);
	        }
            
            /*
             *  check if there is a SCE associated to the device
             */   
            property = section.getProperty(DEVICE_SCE_PROPERTY_NAME);
            sceCfgName = null;
            
            // Null is checked before getValue, so an absent sce_name and an empty one both fall to
            // the warning branch.
            if ((property != null) && !( property.getValue().equals("")))
            {
                sceCfgName = property.getValue();
                
                // The referenced SCE must have its own section named with the "SCE." prefix; a
                // missing one is an error but validation continues so later checks still report.
                if (cfg.getSection("SCE." + sceCfgName) == null)
                {
                    msg = "SCE section is missing for SCE " + secName + ",which configured in "
                    + sceCfgName;
                    res.addError(msg);
                    retVal = false;
                }
            }
            else
            {
                msg = secName + " does not related to any SCE";
                res.addWarning(msg);
            }
            
            // Strips the "Device." prefix to get the device name as it is stored in memory, e.g.
            // "Device.edge1" becomes "edge1", which is compared with the running devices in the
            // collision check.
            configDeviceName = secName.substring("Device.".length());
            // Collision messages go straight into res; they do not change retVal, so an IP
            // collision never makes this method return false.
            checkDeviceIPCollision(ipValue, secName, configDeviceName, sceCfgName, res);    
        }
        else
        {
            // Dynamic device.
            if (section.getProperty(IP_ADDRESS) != null)
            {
                res.addWarning("ip is not expected in DYNAMIC_DEVICE_TEMPLATE section");
            }
            
            if (section.getProperty(DEVICE_SCE_PROPERTY_NAME) != null)
            {
                res.addWarning("sce_name is not expected in DYNAMIC_DEVICE_TEMPLATE section");
            }
        }
        
        return retVal;
    }
	
	/**
	 * Passes this device as the target only when creation is requested; otherwise null is passed
	 * and the repository decides what to do without a device to create.
	 */
	public boolean takeGiaddrValueFromDevice(String giaddr, String otherDeviceName, VLinkData changedVlinks, boolean craeteIfNotExist)
	{
		return deviceRepository.takeGiaddrValueFromDevice(giaddr, deviceNameId, 
										(craeteIfNotExist)?this:null, 
										otherDeviceName, 
										changedVlinks);
	}
	
	/**
	 * Compares a configured IP against the devices currently known to the sync manager and adds an
	 * error or warning describing the effect of applying the configuration. Nothing is reported
	 * when the manager is not running, when no device owns the IP, or when the owner is the same
	 * device being reconfigured.
	 */
	private static final void checkDeviceIPCollision(String ipValue, String secName, 
	                        String cfgDeviceName, String sceCfgName, ValidationResult res)
	{
	    VLinkDataSynchMngr syncMngr = VLinkDataSynchMngr.getInstance();
	    
	    if (syncMngr == null)
        {
	        return;
        }
	    
	    DeviceData relatedDevice = syncMngr.getDeviceRelatedToIP(ipValue);
	    
	    if (relatedDevice == null)
        {
	        return;
        }
	    
	    /*
	     * just changing the device parameters.
	     * assume it is not a device collision
	     */
	    
	    if (cfgDeviceName.equals(relatedDevice.deviceNameId))
        {
	        return;    
        }   
	    
	    StringBuffer strBuff = new StringBuffer();
	    // True when the IP is the other device's main IP; false means it matched one of that
	    // device's other addresses held by the sync manager.
	    boolean isCollisionBetweenMainIps = ipValue.equals(relatedDevice.getDeviceIp());
	    boolean isDevicesAreOnTheSameSce = (relatedDevice.sceName.equals(sceCfgName));
	    boolean isGiaddr = syncMngr.isGiaddr(ipValue);
	    strBuff.append("IP ");
	    strBuff.append(ipValue);
	    strBuff.append(" which is related to Section ");
	    strBuff.append(secName);
	    strBuff.append(" collide with ");
	    
	    // Two static devices with the same main IP is the only case reported as an error, and it
	    // returns early so no warning is added for it.
	    if (relatedDevice.isStaticType())
        {
	        strBuff.append(" static Device ");
	        strBuff.append(relatedDevice.deviceNameId);
	        if (isCollisionBetweenMainIps)
            {
                strBuff.append(", two static devices can not share the same IP");
                /*
                 * Cannot be more than one device with same IP, one of the devices has problem.
                 */
                res.addError(strBuff.toString());
                return;
            }
	        //else case will be covered by ipCollisionOnStaticDevice()
	        ipCollisionOnStaticDevice(ipValue,
                    relatedDevice, isDevicesAreOnTheSameSce, isGiaddr, strBuff, res);
        }
	    else
	    {
	        ipCollisionOnDynamicDevice(ipValue,
                    relatedDevice, isCollisionBetweenMainIps,
                    isDevicesAreOnTheSameSce, isGiaddr, strBuff, res);
	    }
	    
        // Every path that reaches here adds the text built so far, including the message appended
        // by the helper, as one warning.
        res.addWarning(strBuff.toString());
	}
	
	/**
	 * Appends the consequence text for an IP that another static device already holds as a
	 * non-main address. Same SCE means the IP or GiAddr moves to the new device; different SCE
	 * means GiAddr policy data is deleted or the IP is moved. Only strBuff is written.
	 */
	private static final void ipCollisionOnStaticDevice(String ipValue,
            DeviceData relatedDevice, boolean isDevicesAreOnTheSameSce,
            boolean isGiaddr, StringBuffer strBuff, ValidationResult res)
    {
	    
	    // Example: with the same SCE and isGiaddr true the warning ends "...will move subscriber
	    // data related to GiAddr <ip> from device <name> to the new device ".
	    if (isDevicesAreOnTheSameSce)
        {
	            if (isGiaddr)
                {
                 strBuff.append(", applying configuration will move subscriber data related to GiAddr ");
                }
	            else
	            {
                    strBuff.append(", applying configuration will move IP ");
	            }
                strBuff.append(ipValue);
                strBuff.append(" from device ");
                strBuff.append(relatedDevice.deviceNameId);
                strBuff.append(" to the new device ");
        }
        else
        {
            if (isGiaddr)
            {
                strBuff.append(", applying configuration will delete subscriber policy data related to Giaddr ");
                strBuff.append(ipValue);
            }
            else
            {
                strBuff.append(", applying configuration will move IP from device ");
                strBuff.append(relatedDevice.deviceNameId);
                strBuff.append(" to the new device ");
            }
        }    
    }
	    
	
	/**
	 * Appends the consequence text when the IP belongs to a dynamic device. A main-IP collision
	 * moves subscriber data on the same SCE or deletes policy data on another SCE; a collision on
	 * another address moves or deletes it by the same SCE test, or reports a plain IP move when it
	 * is not a GiAddr.
	 */
	private static final void ipCollisionOnDynamicDevice(String ipValue,
	        DeviceData relatedDevice, boolean isCollisionBetweenMainIps,
	        boolean isDevicesAreOnTheSameSce, boolean isGiaddr, StringBuffer strBuff, ValidationResult res)
    {
        strBuff.append(" Dynamic Device ");
        strBuff.append(relatedDevice.deviceNameId);
        if (isCollisionBetweenMainIps)
        {
            if (isDevicesAreOnTheSameSce)
            {
                strBuff.append(", applying configuration will move subscriber data ");
                strBuff.append("from the dynamic to the new static device");
            }
            else
            {
               /*
                * It is allowed that new SCE will contain a device which is
                * identical to Dynamic Device. This will cause the deletion from System
                * of all subscriber "Policy" data, which will be replaced by the mandatory
                * sync against the new SCE/Device.
                */
                strBuff.append(", applying configuration will delete ");
                strBuff.append("subscriber policy data ");
                strBuff.append("related to device ");
                strBuff.append(relatedDevice.deviceNameId);
            }
        }
        else
        {
            /*
             * the collision is on one of the Giaddr
             */
            
            if (isGiaddr)
            {
                if (isDevicesAreOnTheSameSce)
                {
                    strBuff.append(", applying configuration will");
                    strBuff.append(" move Giaddr ");
                    strBuff.append(ipValue);
                    strBuff.append(" from device ");
                    strBuff.append(relatedDevice.deviceNameId);
                    strBuff.append(" to the new device");        
                }
                else
                {
                    strBuff.append(", applying configuration will");
                    strBuff.append(" delete subscriber policy data ");
                    strBuff.append("related to Giaddr ");
                    strBuff.append(ipValue);    
                }
            }
            else
            {
                strBuff.append(", applying configuration will move ip ");
                strBuff.append(ipValue);
                strBuff.append(" from ");
                strBuff.append(relatedDevice.deviceNameId);
                strBuff.append(" to the new device");   
            }
        }    
    }
    
	
	/**
	 * Delegates to the repository with this device as the new static device and the other device's
	 * name as the one being replaced.
	 */
	public boolean createStaticInsteadOfDynamicDevice(DeviceData other, String giaddValue, VLinkData changedVlinks)
	{
		
		return deviceRepository.createStaticInsteadOfDynamicDevice(this,
										giaddValue, other.getName(), changedVlinks);
	}
	
	/**
	 * Returns false when sce_name is absent or empty; an absent property makes getProperty return
	 * null, and the resulting exception is caught and treated as invalid.
	 */
	public static boolean isValid(CompleteConfFile.Section section)
	{
		boolean retVal = true;
		try
		{
			if( section.getProperty(DEVICE_SCE_PROPERTY_NAME).getValue().equals(""))
			{
				retVal = false;
			}
		}
		catch(Exception e)
		{
			retVal = false;
		}
		
		return retVal;
	}
	
    /**
     * Returns null when the device config has no factory or when the factory throws; any Throwable
     * is logged and swallowed so callers only need a null check.
     */
    public DeviceQueryObserver getDeviceQueryObserver()
    {
        DeviceFactory deviceFactory = deviceCfg.getDeviceFactory();
        
        if (deviceFactory == null)
        {
            return null;
        }
        
        DeviceQueryObserver queryObserver = null;
        
        try 
        {
            queryObserver = deviceFactory.getDeviceQueryObserver(this); 
        } 
        catch (Throwable e) 
        {
            logcat.error("DeviceQueryObserver: Failed to get query observer", e);
            return null;
        }
        
        return queryObserver;
    }
    
    /**
     * Appends without checking for duplicates; the same relay agent IP added twice appears twice
     * in the list.
     */
    public void addToMainIpCollection(String relayAgentIp)
    {
        mainIpCollection.add(relayAgentIp);
    }
	
	/**
	 * Copies one validated section into this device and returns the change level: 0 nothing
	 * relevant, 1 SCE changed, 2 device changed. An SCE change wins over a device change, e.g. a
	 * new sce_name together with a new wb_bw_percentage_up returns 1. Marks the device dirty on
	 * every call.
	 */
	public short applyConfiguration(CompleteConfFile.Section section, VLinkConfiguration generalConfig, 
	        boolean isLogAll, CompleteConfiguration cfg)
    {
	    dirtyBIT = true;
        // The ip property is read without a null check, so the section must already have passed
        // validateSection as a static device.
        String cfgStrVal = section.getProperty("ip").getValue();
        String sectionName = section.getName();
        // 0 - no change, 1 - SCE changed, 2 - device changed
        short deviceConfigChangeType = 0;
        
        // On first apply the IP is just stored; on later applies a changed IP is pushed to the
        // subscriber data repository, converting both dotted addresses to longs, before the field
        // is replaced.
        if (deviceIP == null)
        {
            deviceIP = cfgStrVal;
        }
        else if (!deviceIP.equals(cfgStrVal))
        {
            logcat.info(sectionName + " IP changed from " + deviceIP + 
                            " to " + cfgStrVal);
            
            DBFactory.getDataRepository().updateSubsGiaddrValue(
                            new long[]{IPUtilities.parseDottedIpToLong(deviceIP)}, 
                            IPUtilities.parseDottedIpToLong(cfgStrVal));
            
            deviceIP = cfgStrVal;
        }
        
        /*
         * updating SCE
         */
        
        cfgStrVal = section.getProperty(DEVICE_SCE_PROPERTY_NAME).getValue();
        
        // First apply stores the SCE name and reports a device change; a later different name is
        // only staged in newSceName and newSceIP, leaving sceName as is until switchSceName is
        // called.
        if (sceName == null)
        {
            sceName = cfgStrVal;
            deviceConfigChangeType = 2;
        }
        else if (!sceName.equals(cfgStrVal))
        {
            logcat.debug(sectionName + " SCE changed from " + sceName + " to " + cfgStrVal);
            newSceName = cfgStrVal;
            newSceIP = cfg.getStringParam(SCE_SECTION_PREFIX + newSceName, "ip", "");
            deviceConfigChangeType = 1;
        }
    
        // The SCE IP is always re-read for the current sceName, which on an SCE change is still
        // the old one.
        sceIP = cfg.getProperty(SCE_SECTION_PREFIX + sceName, "ip");
        
        /*
         * updating modular CLI
         */
        
        CompleteConfFile.Property pty = section.getProperty(DEVICE_CLI_MODULAR_PROPERTY_NAME);
        
        // Each CLI value falls back to the general configuration only when its property is absent;
        // a present property, even an empty one, is taken as is.
        if ((pty == null) || ((modular_cli = pty.getValue()).length() < 0))
        {
            modular_cli = generalConfig.getGeneral_modular_cli();
        } 
        
        /*
         * Updating integrated CLI
         */
        
        pty = section.getProperty(DEVICE_CLI_INTEGRATED_PROPERTY_NAME);
        integrated_cli = cfgStrVal;
        
        if ((pty == null) || ((integrated_cli = pty.getValue()).length() < 0))
        {
            integrated_cli = generalConfig.getGeneral_integrated_cli();    
        }
        
        /*
         * Updating 3g-60 CLI.
         */
        pty = section.getProperty(DEVICE_CLI_3G_60_PROPERTY_NAME);
        
        if ((pty == null) || ((card_3G60_cli = pty.getValue()).length() < 0))
        {
            card_3G60_cli = generalConfig.getGeneral_3g60_cli();    
        }
    
        //Number of time we need to retry device login
        pty = section.getProperty("num_of_retry_attempts_for_device_login");
        String _temp = null;
        
        // Login retry count and timeout use the general defaults when absent; present values are
        // parsed directly, relying on validateSection having typed them as numbers.
        if ((pty == null) || ((_temp = pty.getValue()).length() < 0))
        {
            this.num_of_retry_attempts_for_device_login = 
                generalConfig.getGeneral_num_of_retry_attempts_for_device_login();
        }
        else
        {
            // validateSection has refused a value that is not a number.
            this.num_of_retry_attempts_for_device_login = Integer.parseInt(_temp);
        }
        
        //Timeout for device login
        pty = section.getProperty("access_timeout_for_device_login");
        
        if ((pty == null) || ((_temp = pty.getValue()).length() < 0))
        {
            this.access_timeout_for_device_login = 
                generalConfig.getGeneral_access_timeout_for_device_login();
        }
        else
        {
            this.access_timeout_for_device_login = Long.parseLong(_temp);
        }
        
        /*
         * Updating device upstream Working BW percentage
         */
        
        pty = section.getProperty("wb_bw_percentage_up");
        
        // A present upstream percentage that differs from the stored one marks a device change; a
        // missing property resets a positive value to 0.0 and also marks a change, so removing the
        // line counts as reconfiguration.
        if (pty != null)
        {
            double bwpercent = Double.parseDouble(pty.getValue());
            
            if (upWbBWPercentage != bwpercent)
            {
                 logcat.info(new StringBuilder("wb_bw_percentage_up")
                 .append(" value changed from ")
                 .append(upWbBWPercentage).append(" to ").append(bwpercent)
                 .append(" in Device Scetion").toString());
                 
                 deviceConfigChangeType = 2;
            }
            
            upWbBWPercentage = bwpercent;
        }

        /*
         * is device assigned with upstream Working BW percentage,
         * But we don't have this        
         * entry in Device section - this mean that user need to set Upstream Wb percentage to 0 
         */
        
        else if ((upWbBWPercentage > 0.0) && (pty == null))
        {    
            logcat.info(new StringBuilder("wb_bw_percentage_up")
            .append(" value changed from ")
            .append(upWbBWPercentage).append(" to ").append(0.0)
            .append(" in Device Scetion").toString());
            
                upWbBWPercentage = 0.0;
                deviceConfigChangeType = 2;
        } 
        
        pty = section.getProperty("wb_bw_percentage_down");
        
        // Same pattern as the upstream percentage, but here resetting a missing value to 0.0 only
        // logs and does not set the change level.
        if (pty != null)
        {
            double bwpercent = Double.parseDouble(pty.getValue());
            
            if (downWbBWPercentage != bwpercent)
            {
                 logcat.info(new StringBuilder("wb_bw_percentage_down")
                 .append(" value changed from ")
                 .append(downWbBWPercentage).append(" to ").append(bwpercent)
                 .append(" in Device Scetion").toString());
        
                 deviceConfigChangeType = 2;
            }
            
            downWbBWPercentage = bwpercent;
        }
        /*
         * is device assigned with downstream Working BW percentage,
         * But we don't have this        
         * entry in Device section - this mean that user need to set Downstream Wb percentage to 0 
         */
        
        else if ((downWbBWPercentage > 0.0) && (pty == null))
        {
           logcat.info(new StringBuilder("wb_bw_percentage_down")
           .append(" value changed from ")
           .append(downWbBWPercentage).append(" to ").append(0.0)
           .append(" in Device Scetion").toString());
           
           downWbBWPercentage =  0.0;
        } 

        
        // Boot wait time changes are logged but never raise the change level; a missing property
        // restores DEFAULT_DEVICE_BOOT_WAIT_TIME only when the stored value is positive.
        pty = section.getProperty("wait_for_device_uptime");
        
        if (pty != null)
        {
        	int deviceWaitTime = Integer.parseInt(pty.getValue());
        	if(deviceBootWaitTime != deviceWaitTime)
        	{
        		logcat.info(new StringBuilder("wait_for_device_uptime")
	           .append(" value changed from ")
	           .append(this.deviceBootWaitTime).append(" to ").append(deviceWaitTime)
	           .append(" in Device Scetion").toString());
        	}
        	deviceBootWaitTime = deviceWaitTime;
        }
        else if((this.deviceBootWaitTime > 0) && (pty == null))
        {
        	logcat.info(new StringBuilder("wait_for_device_uptime")
	           .append(" value changed from ")
	           .append(this.deviceBootWaitTime).append(" to ").append(DEFAULT_DEVICE_BOOT_WAIT_TIME)
	           .append(" in Device Scetion").toString());
        	
        	deviceBootWaitTime = DEFAULT_DEVICE_BOOT_WAIT_TIME;
        }
        
        pty = section.getProperty("is_channel_min_pir_for_agc");
        
        if (pty != null)
        {
            // Enabled for exactly "yes" or any case of "true"; e.g. "TRUE" gives true, while "Yes"
            // gives false because the "yes" test is case sensitive.
            boolean isminchannelpir = "yes".toLowerCase().equals(pty.getValue()) ||
            Boolean.parseBoolean(pty.getValue());
            
            // check whether this is changed
            if(isMinChannelPirForAGC && !isminchannelpir)
            	logcat.info(new StringBuilder("is_channel_min_pir_for_agc").append(" has been disabled.").toString());
            else if(!isMinChannelPirForAGC && isminchannelpir)
            	logcat.info(new StringBuilder("is_channel_min_pir_for_agc").append(" has been enabled.").toString());
            
            isMinChannelPirForAGC = isminchannelpir;
        }
        
        pty = section.getProperty("assured_channel_pir_percent");
        
        // A changed assured percentage, or dropping a positive one back to 0.0, marks a device
        // change like the bandwidth percentages.
        if (pty != null)
        {
            double minchannelpercent = Double.parseDouble(pty.getValue());
            if (assuredPercentOfChannelPir!= minchannelpercent)
            	{
              logcat.info(new StringBuilder("assured_channel_pir_percent")
              .append(" value changed from ")
              .append(assuredPercentOfChannelPir).append(" to ")
              .append(minchannelpercent).append(" in Device Scetion").toString());
            deviceConfigChangeType = 2; 	
            	}
            assuredPercentOfChannelPir = minchannelpercent;
        }
        else if (assuredPercentOfChannelPir > 0.0 && pty == null)
        {
        	logcat.info(new StringBuilder("assured_channel_pir_percent")
            .append(" value changed from ")
            .append(assuredPercentOfChannelPir).append(" to ")
            .append(0.0).append(" in Device Scetion").toString());
            assuredPercentOfChannelPir = 0.0;
            deviceConfigChangeType = 2;
        }

        pty = section.getProperty("integrated_interface_name");
        
        // Comma-separated interface name lists, e.g. "a,b" becomes {"a","b"}; an absent or empty
        // property keeps whatever list the device already had rather than restoring the default.
        if (pty != null && (pty.getValue().length() > 0))
        {
        	device_integrated_interface_name = pty.getValue().split(",");
        }
        
        pty = section.getProperty("modular_interface_name");
        
        if (pty != null && (pty.getValue().length() > 0))
        {
        	device_modular_interface_name = pty.getValue().split(",");
        }
        
        pty = section.getProperty("ignore_upvlink_ids");
        if (pty != null && (pty.getValue().length() > 0))
        {
        	ignore_upvlink_ids = pty.getValue();
        }
        
        pty = section.getProperty("ignore_downvlink_ids");
        if (pty != null && (pty.getValue().length() > 0))
        {
        	ignore_downvlink_ids = pty.getValue();
        }

        // Only a case-insensitive "true" enables dynamic BG; absence or any other value sets it to
        // false on every apply.
        pty = section.getProperty("enable_dynamic_bg");
        if (pty != null && (pty.getValue().equalsIgnoreCase("true")))
        {
        	enable_dynamic_bg = true;
        }
        else
        {
        	enable_dynamic_bg = false;
        }

        /*
         * get vlink manager mode for periodic snmp query
         */
        vlinkModeForPeriodicSnmpBgQuery = generalConfig.getGlobalSnmpBgQueryMode();
        pty = section.getProperty("vlink_mode_for_periodic_snmp_bg_query"); // get the vlink mode
        if (pty != null && (pty.getValue().length() > 0))
        {
        	vlinkModeForPeriodicSnmpBgQuery = pty.getValue();
        }
        
        /*
         * Calling DeviceCFG object inorder to
         * apply the device specific parts.
         */
        short changeType = this.deviceCfg.applyConfiguration(section, generalConfig, isLogAll, cfg);
        
        // The name is derived from the section only when not already set, so a name given to the
        // constructor is kept.
        if (deviceNameId == null)
        {
            deviceNameId = sectionName.substring("Device.".length());
        }
        
        if (deviceConfigChangeType == 1)
        {
            return 1;
        }
        
        if ((deviceConfigChangeType == 2)
            || (changeType == 2))
        {
            return 2;    
        }
        
        return 0;
    }
	
	public void enableLogging()
	{
		deviceCfg.enableLogging();
	}
		
	public void disableLogging()
	{
		deviceCfg.disableLogging();
	}
	
	/**
	 * Fills the five-slot summary indexed by the FORMATED_INFO constants. A dynamic device with a
	 * system name shows that name in the name slot too, and a last success time of 0 is shown as
	 * an empty string.
	 */
	public final Object[] getFormattedInfo()
	{
	    Object[] retObject = new Object[FORMATTED_INFO_MSG_SIZE];
	    retObject[FORMATED_INFO_DEVICE_NAME] = deviceNameId;
	    
	    if (sysDeviceName == null)
	    {
	        retObject[FORMATED_INFO_DEVICE_SYS_NAME] = NOT_AVAILABLE_DEVICE_NAME;
	    }
	    else
	    {
	        retObject[FORMATED_INFO_DEVICE_SYS_NAME] = sysDeviceName;
	        
	        if (isDynamicType())
            {
                retObject[FORMATED_INFO_DEVICE_NAME] = sysDeviceName;
            }
	    }
	    
	    if (lastSuccessfulQueryTime > 0)
	    {
	        Date date = new Date();
	        date.setTime(lastSuccessfulQueryTime);
		    retObject[FORMATED_INFO_LAST_SUCCESS] = date.toString();		
	    }
	    else
	    {
	        retObject[FORMATED_INFO_LAST_SUCCESS] = "";		
	    }
	    
	    retObject[FORMATED_INFO_QUERY_STATUS] = DeviceQueryObserver.QUERY_STATUS[lastQueryStatus];
	    retObject[FORMATTED_INFO_TYPE] = new Short(deviceType);
	    return retObject;
	}
	
	public final DeviceConfig getDeviceConfig()
	{
		return deviceCfg;
	}
	
	public final void setDeviceConfig(DeviceConfig _deviceCfg)
	{
		deviceCfg = _deviceCfg;
	}
	
	public final String getDeviceIp()
	{
		return deviceIP;	
	}
	
    public final boolean isLogAll()
    {
        return this.deviceCfg.isLogAll();
    }
	
	public final void setDeviceIp(String ip)
	{
		deviceIP = ip;
	}
	
    public void setSce(String name, String ip)
    {
        this.sceName = name;
        this.sceIP = ip;
    }
    
    public final short getDeviceType()
    {
        return deviceType;
    }
    
    public final boolean isStaticType()
    {
        return (deviceType == DEVICE_TYPE_STATIC);
    }
    
    public final boolean isDynamicType()
    {
        return (deviceType == DEVICE_TYPE_DYNAMIC);
    }
  
    /**
     * Returns -1 when there is no device config; otherwise the stored dotted IP is converted to a
     * long.
     */
    public final long getDeviceIpAsLong()
	{
		return (deviceCfg == null)?-1:IPUtilities.parseDottedIpToLong(deviceIP);
	}
	
	/**
	 * Collects subscribers whose vlinks were removed or modified, then re-points subscribers of
	 * removed GiAddrs to the device IP. The repository is searched for every current GiAddr, every
	 * removed GiAddr and the device IP itself; a subscriber changed under several keys may appear
	 * more than once in the result.
	 */
	public DataRepository.SubscriberData[] removeVlinksFromSubs(VLinkData vlinkChangedData,
												VLinkData newRepositoryVLinkData, 
												String deviceIp)
	{
		ArrayList listOfChangedSubs = new ArrayList();
		VLinkData.DeviceVLinks[] removedVlinks = vlinkChangedData.getAllRemovedandModifiedVlinks();
		VLinkData.Giadder[] giaddrRemovedList = vlinkChangedData.getAllRemovedGiaddr();
		/* 
		 * Changing all vlinks for the device subs.
		 */
		long deviceIpAsLong = IpAddress.parseIp(deviceIp);

		// With no removed or modified vlinks no subscriber lookup is done, but removed GiAddrs are
		// still reassigned below.
		if (removedVlinks.length > 0) //we removed something need to check subscribers!
		{
			VLinkData.Giadder[] giaddrCurrentList = newRepositoryVLinkData.getAllGiaddr();
			List tmpResult = null;

			for (int i=0; i< giaddrCurrentList.length; i++)
			{
				long giaddrValue = IpAddress.parseIp(giaddrCurrentList[i].getValue());
				tmpResult = deviceRepository.removeVlinksFromSubs(removedVlinks, giaddrValue);
				listOfChangedSubs.addAll(tmpResult);
			}
			for (int i=0; i< giaddrRemovedList.length; i++)
			{
				long giaddrValue = IpAddress.parseIp(giaddrRemovedList[i].getValue());
				tmpResult = deviceRepository.removeVlinksFromSubs(removedVlinks, giaddrValue);
				listOfChangedSubs.addAll(tmpResult);
			}
			tmpResult = deviceRepository.removeVlinksFromSubs(removedVlinks, deviceIpAsLong);
			listOfChangedSubs.addAll(tmpResult);
		}
		
		// Runs after the vlink removal so that subscribers found under a removed GiAddr were
		// already processed before their GiAddr is moved to the device IP.
		updateSubsWithRemovedGiaddr(giaddrRemovedList, deviceIpAsLong);
		return (DataRepository.SubscriberData[]) listOfChangedSubs.toArray(new DataRepository.SubscriberData[listOfChangedSubs.size()]); 
	} 
													
	/**
	 * Converts the GiAddr to a long key and returns the repository's changed subscribers as an
	 * array.
	 */
	public DataRepository.SubscriberData[] removeVlinksFromSubsAssignedToGiaddr(String giaddrValue)
	{
		long giaddrValueAsLong = IpAddress.parseIp(giaddrValue);
		List tmpResult = deviceRepository.removeVlinksFromSubsAssignedToGiaddr(giaddrValueAsLong);
		return (DataRepository.SubscriberData[]) tmpResult.toArray(new DataRepository.SubscriberData[tmpResult.size()]);	
	}
	
	/**
	 * Converts each removed GiAddr to a long and skips the repository call when the list is empty.
	 */
	public void updateSubsWithRemovedGiaddr(VLinkData.Giadder[] giaddrRemoveList, long deviceIp)
	{
		long[] giaddValues = new long[giaddrRemoveList.length];
		
		for (int i=0; i<giaddValues.length; i++)
		{
			giaddValues[i] = IPUtilities.parseDottedIpToLong(giaddrRemoveList[i].getValue());
		}
		
		if (giaddValues.length > 0)
		{
			deviceRepository.updateSubsGiaddrValue(giaddValues, deviceIp);	
		}
	}
	
	/**
	 * Records the outcome of one query. The reason is overwritten on every call, so a successful
	 * call with a null reason clears an earlier failure text.
	 */
	public synchronized void setQueryOperationInfo(long time, short status, String reason)
	{
		lastQueryTime = time;
		lastQueryStatus = status;
		
		// status 1 marks a successful query
		if (status == 1)
		{
			this.lastSuccessfulQueryTime = time;	
		}
		
		this.lastFailureReason = reason;
	}

	/**
	 * Changes only the status and reason, leaving both stored times untouched.
	 */
	final public synchronized void setQueryState(short status, String reason)
	{
		lastQueryStatus = status;
		this.lastFailureReason = reason;
	}
	
	final public short getQueryState()
	{
		return lastQueryStatus;
	}
	
	/**
	 * Fills the seventeen-slot detail array indexed by the DEVICE_GENERAL_DATA constants. One Date
	 * object is reused for both times, each being converted to a string before the next setTime,
	 * and a time of 0 is shown as an empty string.
	 */
	public Object[] getFormattedDeviceData(boolean detail)
	{
		Object[] retObject = new Object[DEVICE_GENERAL_DATA_SIZE];
		Date date = new Date();
		retObject[DEVICE_GENERAL_DATA_DEVICE_SYS_NAME] = ((sysDeviceName != null)?sysDeviceName:"N/A");
		if ((sysDeviceName != null) && (isDynamicType()))
        {
            retObject[DEVICE_GENERAL_DATA_DEVICE_NAME] = sysDeviceName;    
        }
        else
        {
            retObject[DEVICE_GENERAL_DATA_DEVICE_NAME] = deviceNameId;
        }
		retObject[DEVICE_GENERAL_DATA_FORMATED_DEVICE_DATA] = deviceCfg.getFormattedDeviceData();
		// Needs the repository, so this is only usable on a device built outside debug mode.
		retObject[DEVICE_GENERAL_DATA_FORMATED_INFO] = deviceRepository.getFormatedInfo(detail);
		
		if (lastSuccessfulQueryTime > 0)
		{
			date.setTime(lastSuccessfulQueryTime);
			retObject[DEVICE_GENERAL_DATA_LAST_SUCCES_QUERY] = date.toString();	
		}
		else
		{
			retObject[DEVICE_GENERAL_DATA_LAST_SUCCES_QUERY] = "";
		}
		
		if (lastQueryTime > 0)
		{
			date.setTime(lastQueryTime);
			retObject[DEVICE_GENERAL_DATA_LAST_QUERY_TIME] = date.toString();
		}
		else
		{
			retObject[DEVICE_GENERAL_DATA_LAST_QUERY_TIME] = "";
		}
		
		retObject[DEVICE_GENERAL_DATA_QURY_STATUS] = DeviceQueryObserver.QUERY_STATUS[lastQueryStatus];
		retObject[DEVICE_GENERAL_DATA_SCE_SYNC_STATUS] = new Integer(sceSynchStatus);
		retObject[DEVICE_GENERAL_DATA_CM_SYNC_STATUS] = new Integer(cmSynchStatus);
		retObject[DEVICE_GENERAL_DATA_DEVICE_TYPE] = new Short(deviceType);
		retObject[DEVICE_GENERAL_DATA_DEVICE_IP] = deviceIP;
		retObject[DEVICE_GENERAL_DATA_DEVICE_SCE_NAME] = sceName;
		String agcFormatedResult = VLinkConfiguration.getAgcFormatedData(deviceCfg.getUpstreamGlobalCtrlList(), deviceCfg.getUpstreamGlobalCtrlPirValue());
		// An empty AGC string is shown as "None" for each direction.
		if(agcFormatedResult.length() > 0)
		{
		    retObject[DEVICE_GENERAL_DATA_UP_GC_LIST] = agcFormatedResult;
		}
		else
		{
		    retObject[DEVICE_GENERAL_DATA_UP_GC_LIST] = "None";
		}
		
		agcFormatedResult = VLinkConfiguration.getAgcFormatedData(deviceCfg.getDownstreamGlobalCtrlList(), deviceCfg.getDownstreamGlobalCtrlPirValue());
		if(agcFormatedResult.length() > 0)
		{
		    retObject[DEVICE_GENERAL_DATA_DOWN_GC_LIST] = agcFormatedResult;
		}
		else
		{
		    retObject[DEVICE_GENERAL_DATA_DOWN_GC_LIST] = "None";
		}
		
		retObject[DEVICE_GENERAL_AL_LEGACY] = deviceCfg.getLegacyAlByString();
		retObject[DEVICE_GENERAL_AL_WB] = deviceCfg.getWbAlByString();
		retObject[DEVICE_GENERAL_DATA_IGNORE_PERIODIC_DEVICE_QUERY] = deviceCfg.isIgnorePeriodicDeviceQuery();
		
		return retObject;
	}
	
	public String[] GetDeviceAliases()
	{
		return deviceRepository.GetDeviceAliases();
	}

	public Integer[][] getDeviceVlinks(String direction)
	{
		return deviceRepository.getDeviceVlinks(direction);
	}
	
	public ArrayList getDeviceGiaddr()
	{
		// Reads GiAddrs from the sync manager singleton by device name rather than from the
		// device's own repository.
		return VLinkDataSynchMngr.getInstance().getGiaddrByName(deviceNameId);
	}
	
	/**
	 * Passes this device, its current SCE name and type along with the observer data; the
	 * repository fills newRepositoryData_out and may throw when the SCE would end up with fewer
	 * vlinks.
	 */
	public final VLinkData UpdateDeviceInRepositoryAndReturnUpdated(DeviceQueryObserver deviceObs, 
																	String obsGiaddrValue, 
																	VLinkData newRepositoryData_out) throws ReducedNumberOfVlinksInSceException
	{
		return deviceRepository.UpdateDeviceInRepositoryAndReturnUpdated(this, sceName, deviceObs, 
														obsGiaddrValue, newRepositoryData_out, deviceType);
	}
	
	/**
	 * The sync manager is updated first and the repository only when the manager accepts the host
	 * name; a refusal returns false without touching the repository.
	 */
	public final boolean setDeviceHostName(String hostName)
	{
		if (VLinkDataSynchMngr.getInstance().setDeviceHostName(deviceNameId, hostName))
		{
			return deviceRepository.setDeviceHostName(deviceNameId, hostName);
		}
		
		return false;	
	}

	public VLinkData getAllRepositoryInfoToSynch(SceObject sceObj)
	{
		return deviceRepository.getAllRepositoryInfoToSynch(sceObj);
	}
    
    public VLinkData clearRepository()
    {
        // The device config's log-all flag controls the repository's logging while clearing.
        return deviceRepository.clearRepository(deviceCfg.isLogAll());
    }
    
    public void clearGiaddrPropertiesFromDB(String deviceIp)
    {
        deviceRepository.clearGiaddrPropertiesFromDB(deviceIp);    
    }
    
	/**
	 * Dirty flag starts true and is set again by every applyConfiguration; callers clear it with
	 * resetStatus once they have handled the change.
	 */
	final public boolean getDirtyStatus()
	{
		return dirtyBIT;
	}
	
	final public void resetStatus()
	{
		dirtyBIT = false;
	}
	
	final public short getSceSyncStatus()
	{
		return sceSynchStatus;
	}
	
	final public short getCmSyncStatus()
	{
		return cmSynchStatus;
	}
	
	/**
	 * Accepts failure, completed and in-process; any other value, including SYNCH_STATUS_NA, is
	 * logged and stored as unknown.
	 */
	public void setSceSynchStatus(short status)
	{
		switch (status)
		{
			case SYNCH_STATUS_FAILURE:
				sceSynchStatus = SYNCH_STATUS_FAILURE;
			break;
			case SYNCH_STATUS_COMPLETED:
				sceSynchStatus = SYNCH_STATUS_COMPLETED;
			break;
			case SYNCH_STATUS_IN_PROCESS:
                sceSynchStatus = SYNCH_STATUS_IN_PROCESS;
            break;			
			default:
				logcat.error(status + " is an unknown sce synch status for device" + deviceNameId);
				sceSynchStatus = SYNCH_STATUS_UNKNOWN;
			break; 
		}
	}
	
	/**
	 * Returns the value it stored so callers can assign and use it in one expression.
	 */
	final protected String setSysName(String sysName) 
	{
		sysDeviceName = sysName;
		return sysName;
	}

	final public boolean isSceSyncStatusDone()
	{
		return (sceSynchStatus == SYNCH_STATUS_COMPLETED);
	}
	
	final public boolean isSceSyncStatusInProcess()
	{
		return (sceSynchStatus == SYNCH_STATUS_IN_PROCESS);
	}
	
	/**
	 * Unlike the SCE status, SYNCH_STATUS_NA is a valid CM status; any value outside the four
	 * accepted ones is logged and stored as unknown.
	 */
	public void setCmSynchStatus(short status)
	{
		switch (status)
		{
			case SYNCH_STATUS_FAILURE:
				cmSynchStatus = SYNCH_STATUS_FAILURE;
			break;
			case SYNCH_STATUS_COMPLETED:
				cmSynchStatus = SYNCH_STATUS_COMPLETED;
			break;
			case SYNCH_STATUS_NA:
                cmSynchStatus = SYNCH_STATUS_NA;
            break;
			case SYNCH_STATUS_IN_PROCESS:
                cmSynchStatus = SYNCH_STATUS_IN_PROCESS;
            break;
			default:
				logcat.error(status + " is an unknown CM synch status for device" + deviceNameId);
				cmSynchStatus = SYNCH_STATUS_UNKNOWN;
			break;	
		}	
	}
	
	final public boolean isCmSyncStatusDone()
	{
		return (cmSynchStatus == SYNCH_STATUS_COMPLETED);
	}
	
	final public boolean isCmSyncStatusInProcess()
    {
        return (cmSynchStatus == SYNCH_STATUS_IN_PROCESS);
    }
	
	/**
	 * Removes the device using its current SCE and IP and assumes the SCE still exists.
	 */
	public void clearDevice()
	{
		clearDevice(sceName,deviceIP,true);
	}
	
	public void clearDevice(String _sceName, String deviceIpAddress, boolean sceExists)
	{
		VLinkDataSynchMngr.getInstance().removeDeviceOperation(this,_sceName, deviceIpAddress,sceExists, null, false);	
	}
	
	public void moveDeviceToOtherSce(String oldSce, String newSce, boolean sceExists)
	{
		VLinkDataSynchMngr.getInstance().moveDeviceToOtherSce(this,oldSce,newSce, sceExists);
	}
	
	final public int getNumOfQueryOperationsInQueue()
	{
		return numberOfQueryOperationsWaitingInQueue;
	}
	
	/**
	 * Each enqueue raises both the waiting count and the cumulative StatsVar; a dequeue only
	 * lowers the waiting count.
	 */
	synchronized public void increaseNumOfQueryOperationInQueue()
	{
		numberOfQueryOperationsWaitingInQueue++;
		numOfQueryOperation.increaseCount();
	}
	
	/**
	 * Never goes below zero, so an extra decrease after resetInternalCounters is ignored.
	 */
	synchronized public void decreaseNumOfQueryOperationInQueue()
	{
		if (numberOfQueryOperationsWaitingInQueue > 0)
		{
			numberOfQueryOperationsWaitingInQueue--;
		}	
	}
	
	final public int getNumOfSyncOperationsInQueue()
	{
		return numberOfSyncOperationsWaitingInQueue;	
	}
	
	synchronized public void increaseNumOfSyncOperationInQueue()
	{
		numberOfSyncOperationsWaitingInQueue++;
		numOfSyncOperation.increaseCount();
	}
	
	/**
	 * Resets only the cumulative StatsVar counters, not the waiting-in-queue counts.
	 */
	public void resetCStatistics()
	{
		numOfSyncOperation.reset();
		numOfQueryOperation.reset();
	}
	
	synchronized public void decreaseNumOfSyncOperationInQueue()
	{
		if (numberOfSyncOperationsWaitingInQueue > 0)
		{
			numberOfSyncOperationsWaitingInQueue--;
		}	
	}
	
	final public String getName()
	{
		return deviceNameId;
	}
	
	final public String getSysName()
	{
		return sysDeviceName;
	}
	
	final public String getSceName()
	{
		return sceName;
	}
    
    final public String getNewSceName()
    {
        return newSceName;
    }

	/**
	 * Applies the SCE staged by applyConfiguration; newSceName keeps its value afterwards, and
	 * calling this with nothing staged sets both fields to null.
	 */
	public void switchSceName()
	{
		sceIP = newSceIP;
		sceName = newSceName;
	}
	
	/**
	 * Only static and dynamic pass; DEVICE_TYPE_UNKOWN is rejected, so that value is only the
	 * field initializer seen before the constructor assigns the type.
	 */
	private void validateDeviceType(short type)
	{
		switch(type)
		{
			case DeviceData.DEVICE_TYPE_STATIC:
			case DeviceData.DEVICE_TYPE_DYNAMIC:
				
			break;
			default:
				throw new IllegalArgumentException(type + " is illegal value for Device Type");	
		}
	}
	
	public final String getSceIP()
	{
	    return this.sceIP;	
	}
	
	/**
	 * Returns the live list, so changes by the caller affect this device.
	 */
	public ArrayList getMainIpCollection()
	{
	    return mainIpCollection;
	}
		
  	public String getModular_cli() {
		return modular_cli;
	}

	public void setModular_cli(String modularCli) {
		modular_cli = modularCli;
	}
	
	public String getCard_3G60_cli() {
		return card_3G60_cli;
	}

	public void setCard_3G60_cli(String card_3G60_cli) {
		this.card_3G60_cli = card_3G60_cli;
	}

	public String getIntegrated_cli() {
		return integrated_cli;
	}

	public void setIntegrated_cli(String integratedCli) {
		integrated_cli = integratedCli;
	}

	public String getVlinkModeForPeriodicSnmpBgQuery() {
		return vlinkModeForPeriodicSnmpBgQuery;
	}

	public void setVlinkModeForPeriodicSnmpBgQuery(String queryMode) {
		vlinkModeForPeriodicSnmpBgQuery = queryMode;
	}

	public int getNum_of_retry_attempts_for_device_login() {
		return num_of_retry_attempts_for_device_login;
	}

	public void setNum_of_retry_attempts_for_device_login(int numOfRetryAttemptsForDeviceLogin) {
		num_of_retry_attempts_for_device_login = numOfRetryAttemptsForDeviceLogin;
	}

	public long getAccess_timeout_for_device_login() {
		return access_timeout_for_device_login;
	}

	public void setAccess_timeout_for_device_login(long accessTimeoutForDeviceLogin) {
		access_timeout_for_device_login = accessTimeoutForDeviceLogin;
	}

	/**
	 * Relay agent IPs added through addToMainIpCollection, in insertion order.
	 */
	private ArrayList mainIpCollection = new ArrayList();
	private long       	lastSuccessfulQueryTime   	= 0;
	private long		lastQueryTime				= 0;
	/**
	 * Index into DeviceQueryObserver.QUERY_STATUS in toString and the formatted outputs, so it
	 * must stay within that array.
	 */
	private short       lastQueryStatus   			= 0;
	private String 		lastFailureReason			= null; 
	/**
	 * True until resetStatus; set again by every applyConfiguration.
	 */
	private boolean     dirtyBIT         			= true;
	private short		sceSynchStatus			  	= SYNCH_STATUS_UNKNOWN;
	private short		cmSynchStatus			  	= SYNCH_STATUS_UNKNOWN;
	private int			numberOfQueryOperationsWaitingInQueue   	= 0;
	private int			numberOfSyncOperationsWaitingInQueue   	= 0;
	private String		deviceIP				= null;
	private String      sceName                 = null;
	/**
	 * Staged SCE name and IP, set when a section names a different SCE and copied into sceName and
	 * sceIP by switchSceName.
	 */
	private String      newSceName              = null;
    private String      sceIP                   = null;
    private String		newSceIP				= null;
	private String		integrated_cli			= null;
	private String		modular_cli				= null;
	private String		card_3G60_cli			= null;
	private int num_of_retry_attempts_for_device_login;
	private long access_timeout_for_device_login;
	private String vlinkModeForPeriodicSnmpBgQuery = VLinkConfiguration.VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE;

	private String		ignore_upvlink_ids		= null;
	private String		ignore_downvlink_ids	= null;
	private boolean		enable_dynamic_bg		= false;
	private boolean		importSubsIntoDB		= false;
	private boolean		global_ignore_subs_ip_update	= false;
	private String		deviceNameId			= null;
	private String		sysDeviceName			= null;
	private DeviceConfig      deviceCfg    	 			= null;
	private StatsVar	numOfQueryOperation  			= null;
	private StatsVar	numOfSyncOperation   			= null;
	private short 		deviceType						= DEVICE_TYPE_UNKOWN;
	
	/**
	 * Default percentages used to initialize the fields below; applyConfiguration resets to
	 * literal 0.0 rather than these fields.
	 */
	private final double default_upWbPercentage = 0.0;
	private final double default_downWbPercentage = 0.0;
	private final double default_assuredPercentOfChannelPir = 0.0;
	private double upWbBWPercentage = default_upWbPercentage;
	private double assuredPercentOfChannelPir = default_assuredPercentOfChannelPir;
	private double downWbBWPercentage = default_downWbPercentage;
    
	public final static int DEFAULT_DEVICE_BOOT_WAIT_TIME = 15;
	private int deviceBootWaitTime = DEFAULT_DEVICE_BOOT_WAIT_TIME;
	public final static boolean DEFAULT_IS_MIN_CHANNEL_PIR_FOR_AGC = false;
	private boolean isMinChannelPirForAGC = DEFAULT_IS_MIN_CHANNEL_PIR_FOR_AGC;
	public final static double DEFUALT_ASSURED_PERCENTAGE_OF_CHANNEL_PIR = 0.0;
	
	public double getUpWbBWPercentage() {
		return upWbBWPercentage;
	}

	public double getDownWbBWPercentage() {
		return downWbBWPercentage;
	}

	
	public int getDeviceBootWaitTime() {
		return deviceBootWaitTime;
	}

	public void setDeviceBootWaitTime(int deviceBootWaitTime) {
		this.deviceBootWaitTime = deviceBootWaitTime;
	}

	public boolean isMinChannelPirForAGC() {
		return isMinChannelPirForAGC;
	}

	public void setMinChannelPirForAGC(boolean isMinChannelPirForAGC) {
		this.isMinChannelPirForAGC = isMinChannelPirForAGC;
	}

	public double getAssuredPercentOfChannelPir() {
		return assuredPercentOfChannelPir;
	}

	public void setAssuredPercentOfChannelPir(double assuredPercentOfChannelPir) {
		this.assuredPercentOfChannelPir = assuredPercentOfChannelPir;
	}

	/* Default values for interface name */
	public static String SLOT_SUBSLOT_PORT = "<slot/subslot/port>";
	public static String CHANNEL_NO = "<channelNo>";
	
	public static final String DEVICE_INTERFACE_DOWNSTREAM_NAME = ":";
	public static final String DEVICE_INTEGRATED_CABLE = "Integrated-Cable";
	public static final String DEVICE_MODULAR_CABLE = "Modular-Cable";

	/**
	 * Single template entry built from the constants, giving
	 * "Integrated-Cable<slot/subslot/port>:<channelNo>"; the modular one differs only in its
	 * prefix.
	 */
	public static final String[] DEFAULT_DEVICE_INTEGRATED_INTERFACE_NAME  = { DEVICE_INTEGRATED_CABLE 
																				+ SLOT_SUBSLOT_PORT 
																				+ DEVICE_INTERFACE_DOWNSTREAM_NAME 
																				+ CHANNEL_NO };
	public static final String[] DEFAULT_DEVICE_MODULAR_INTERFACE_NAME  = { DEVICE_MODULAR_CABLE 
																				+ SLOT_SUBSLOT_PORT 
																				+ DEVICE_INTERFACE_DOWNSTREAM_NAME 
																				+ CHANNEL_NO };

	/**
	 * Start as the shared default arrays; applyConfiguration replaces the reference with a new
	 * array and never writes into these.
	 */
	private String[] device_integrated_interface_name = DEFAULT_DEVICE_INTEGRATED_INTERFACE_NAME;
	private String[] device_modular_interface_name = DEFAULT_DEVICE_MODULAR_INTERFACE_NAME;
		
	public String[] getDeviceIntegratedInterfaceName() {
		return device_integrated_interface_name;
	}

	public void setDeviceIntegratedInterfaceName(String[] device_integrated_interface_name) {
		this.device_integrated_interface_name = device_integrated_interface_name;
	}
	
	public String[] getDeviceModularInterfaceName() {
		return device_modular_interface_name;
	}

	public void setDeviceModularInterfaceName(String[] device_modular_interface_name) {
		this.device_modular_interface_name = device_modular_interface_name;
	}
	
	public String getIgnoreUpVlinkIds() {
		return ignore_upvlink_ids;
	}

	public void setIgnoreUpVlinkIds(String ignore_upvlink_ids) {
		this.ignore_upvlink_ids = ignore_upvlink_ids;
	}

	public String getIgnoreDownVlinkIds() {
		return ignore_downvlink_ids;
	}

	public void setIgnoreDownVlinkIds(String ignore_downvlink_ids) {
		this.ignore_downvlink_ids = ignore_downvlink_ids;
	}

	public boolean isEnableDynamicBG() {
		return enable_dynamic_bg;
	}

	public void setEnableDynamicBG(boolean enable_dynamic_bg) {
		this.enable_dynamic_bg = enable_dynamic_bg;
	}
	
	
	public boolean isImportSubsIntoDB() {
		return this.importSubsIntoDB;
	}

	public void setImportSubsIntoDB(boolean importSubsIntoDB) {
		this.importSubsIntoDB = importSubsIntoDB;
	}
	
	private DeviceRepositoryData deviceRepository = null;

	
	/**
	 * Shown in the system-name slot of getFormattedInfo when no system name is set.
	 */
	final public static String NOT_AVAILABLE_DEVICE_NAME = "N/A";
	/**
	 * Slot indices of the array from getFormattedInfo; the array length is
	 * FORMATTED_INFO_MSG_SIZE, one more than the highest index.
	 */
	final public static short FORMATED_INFO_DEVICE_NAME = 0;
	final public static short FORMATED_INFO_DEVICE_SYS_NAME = 1;
	final public static short FORMATED_INFO_LAST_SUCCESS = 2;
	final public static short FORMATED_INFO_QUERY_STATUS = 3;
	final public static short FORMATTED_INFO_TYPE = 4;
	final public static short FORMATTED_INFO_MSG_SIZE = 5;
	
	
	/**
	 * Sync status codes; each value is also the index of its text in SYNC_STATUS_DESC, e.g. 4
	 * gives "Sync-in-process".
	 */
	final public static short SYNCH_STATUS_UNKNOWN   = 0;
	final public static short SYNCH_STATUS_FAILURE   = 1;
	final public static short SYNCH_STATUS_COMPLETED = 2;
	final public static short SYNCH_STATUS_NA        = 3;
	final public static short SYNCH_STATUS_IN_PROCESS = 4;
	
	
	/**
	 * Slot indices of the array from getFormattedDeviceData, 0 to 16, with
	 * DEVICE_GENERAL_DATA_SIZE as the array length.
	 */
	final static public short DEVICE_GENERAL_DATA_FORMATED_DEVICE_DATA = 0;
	final static public short DEVICE_GENERAL_DATA_FORMATED_INFO 	 	= 1;
	final static public short DEVICE_GENERAL_DATA_LAST_SUCCES_QUERY 	= 2;
	final static public short DEVICE_GENERAL_DATA_LAST_QUERY_TIME   	= 3;
	final static public short DEVICE_GENERAL_DATA_QURY_STATUS 		 	= 4;
	final static public short DEVICE_GENERAL_DATA_SCE_SYNC_STATUS    	= 5;
	final static public short DEVICE_GENERAL_DATA_CM_SYNC_STATUS      	= 6;
	final static public short DEVICE_GENERAL_DATA_DEVICE_TYPE		 	= 7;
	final static public short DEVICE_GENERAL_DATA_DEVICE_IP           	= 8;
	final static public short DEVICE_GENERAL_DATA_DEVICE_SCE_NAME	 	= 9;
	final static public short DEVICE_GENERAL_DATA_DEVICE_NAME          	= 10;
	final static public short DEVICE_GENERAL_DATA_DEVICE_SYS_NAME        = 11;
	final static public short DEVICE_GENERAL_DATA_UP_GC_LIST = 12;
	final static public short DEVICE_GENERAL_DATA_DOWN_GC_LIST = 13;
	final static public short DEVICE_GENERAL_AL_LEGACY = 14;
	final static public short DEVICE_GENERAL_AL_WB = 15;
	final static public short DEVICE_GENERAL_DATA_IGNORE_PERIODIC_DEVICE_QUERY = 16;
	
	final static public short DEVICE_GENERAL_DATA_SIZE              = 17;
	
	/**
	 * Device type codes; DEVICE_TYPE_STR is indexed by code + 1 so the unknown value -1 maps to
	 * slot 0.
	 */
	final static public short DEVICE_TYPE_UNKOWN 	= -1;
	final static public short DEVICE_TYPE_STATIC 	= 0;
	final static public short DEVICE_TYPE_DYNAMIC 	= 1;
	
	final static public String IP_ADDRESS = "ip";
	final static public String DEVICE_IP_PROPERTY_NAME = IP_ADDRESS;
	final static public String DEVICE_PORT_PROPERTY_NAME = "port";
	final static public String DEVICE_SCE_PROPERTY_NAME  = "sce_name";
	final static public String SCE_SECTION_PREFIX  = "SCE.";
	final static public String DEVICE_CLI_MODULAR_PROPERTY_NAME = "cli_modular";
	final static public String DEVICE_CLI_INTEGRATED_PROPERTY_NAME = "cli_integrated";
	final static public String DEVICE_CLI_3G_60_PROPERTY_NAME = "cli_3g60";
	final static public String DEVICE_LOCAL_IP_TO_IGNORE = "127";
	
	
	final static public String[] DEVICE_TYPE_STR = 
		{
			"Unkown","Static","Dynamic"
		};
	final public static String[] SYNC_STATUS_DESC = 
		{
			"Unknown","Not-done","done","N/A","Sync-in-process"
		};
	
	/**
	 * Labels checked for a static device section; each position lines up with the same position in
	 * the types and mandatory arrays below, eight entries each, with ip and sce_name required.
	 */
	private static final String[] STATIC_DEVICE_PARAMETERS_LABELS =
    {
        IP_ADDRESS, DEVICE_PORT_PROPERTY_NAME, DEVICE_SCE_PROPERTY_NAME, "upstream_vlink_factor", "downstream_vlink_factor", "log_all",
        "num_of_retry_attempts_for_device_login", "access_timeout_for_device_login"
    };
    
    private static final int[] STATIC_DEVICE_PARAMETERS_TYPES =
    {
        3, 2, 4, 2, 2, 1, 2, 2
    };
    
    private static final boolean[] STATIC_DEVICE_PARAMETERS_MANDATORY =
    {
        true, false, true, false, false, false, false, false
    };
	
	/**
	 * Labels checked for the dynamic device template; six entries, lined up with the two arrays
	 * below, and only start is required.
	 */
	private static final String[] DYNAMIC_DEVICE_PARAMETERS_LABELS =
    {
        "start", "upstream_vlink_factor", "downstream_vlink_factor", "log_all",
        "num_of_retry_attempts_for_device_login", "access_timeout_for_device_login"
    };
	
	private static final int[] DYNAMIC_DEVICE_PARAMETERS_TYPES =
    {
        1, 2, 2, 1, 2, 2
    }; 
	
	private static final boolean[] DYNAMIC_DEVICE_PARAMETERS_MANDATORY =
        {
            true, false, false, false, false, false
        };
	
	private final Logger logcat = Logger.getLogger(DeviceData.class);
}
