/*
 * Keeps one device's stored record and its vlinks in step with what a device query observer
 * reports, using the shared DataRepository from DBFactory as the only store.
 * UpdateDeviceInRepositoryAndReturnUpdated loads the stored vlinks and diffs the giaddr aliases.
 * It then runs compareAndMarkUpdatesVLinksData for the upstream and downstream interfaces of every
 * MAC layer, collecting changes in one VLinkData with statuses 1 added, 2 deleted and 3 modified,
 * and a single updateDeviceAndVlinks call writes them. Stored vlinks and channels are matched by
 * names built from the device prefix, interface descriptions and wideband indexes, so those names
 * must come out the same on every run. Stored vlinks are changed in place and flagged with
 * setDirtyBit when handled, and findRemovedVlinks then reads isDirty to choose deletions; the
 * nested SceRepositoryData holds no state and forwards per-SCE queries.
 */
package com.lanravo.vlink.device;

import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkConfiguration;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkData.DeviceIndices;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.VLinkData.Giadder;
import com.lanravo.vlink.VLinkData.MacLayerObject;
import com.lanravo.vlink.VLinkMngrMBean;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Each instance serves the single device named at construction; every instance-level repository
 * call is keyed by that deviceName, so the name must match the stored device record.
 */
public class DeviceRepositoryData {

	/**
	 * Percent divisor: factors are percentages, so a value times a factor divided by 100 gives the
	 * scaled speed.
	 */
	private static final int INT_VAL_100 = 100;
	/**
	 * Layout of the array built by getFormatedInfo: slot 0 holds the giaddr string, slot 1 the
	 * sorted vlink info list (filled only in detail mode), slot 2 an Integer pair of upstream and
	 * downstream vlink counts.
	 */
	public static final int REPOSITORY_DATA_SIZE = 3;
	public static final int REPOSITORY_DATA_GIADDR_POS = 0;
	public static final int REPOSITORY_DATA_VLINK_DATA_POS = 1;
	public static final int REPOSITORY_DATA_VLINK_COUNT_POS = 2;

	/**
	 * Protected, so instances come from this package or subclasses; the repository handle is
	 * fetched once here and reused for the object's life.
	 */
	protected DeviceRepositoryData(Logger category, String aName) {
		logcat = category;
		deviceName = aName;
		db = DBFactory.getDataRepository();
	}

	/**
	 * The map's values are DeviceIndices records, as getDeviceDataList relies on when it casts
	 * them.
	 */
	public static HashMap getAllDevices() {
		return DBFactory.getDataRepository().getAllDevices();
	}

	/**
	 * Builds a lightweight DeviceData for every stored device, copying name, sysName, type, SCE
	 * name and IP from the stored indices; an empty repository yields an empty array, and the
	 * order follows the HashMap's iteration order.
	 */
	public static DeviceData[] getDeviceDataList() {
		HashMap deviceMap = getAllDevices();
		ArrayList devices = new ArrayList();
		Iterator iter = deviceMap.values().iterator();
		DeviceData tmpDeviceData = null;
		while (iter.hasNext()) {
			DeviceIndices tmpIndices = (DeviceIndices) iter.next();
			tmpDeviceData = new DeviceData(tmpIndices.getName(), tmpIndices
					.getSysName(), tmpIndices.getType(), false);

			// Only the SCE name is known here, so the second argument is passed as null.
			tmpDeviceData
					.setSce(tmpIndices.getSceName(), null);
			tmpDeviceData.setDeviceIp(tmpIndices.getDeviceIP());

			devices.add(tmpDeviceData);
		}

		return (DeviceData[]) devices.toArray(new DeviceData[devices.size()]);
	}

	// Taking device giaddr from another device
	public boolean takeGiaddrValueFromDevice(String giaddr,
			String newDeviceName, DeviceData device, String oldDeviceName,
			VLinkData changedVlinks) {
		// When device is null the repository is called with null indices, so only the giaddr move
		// is requested, without new device attributes.
		DeviceIndices indiced = null;
		if (device != null) {

			DeviceConfig config = device.getDeviceConfig();
			// The giaddr comes from the argument, not from the device, so the moved value becomes
			// the stored giaddr of the new record.
			indiced = new DeviceIndices(device.getSceName(), device.getName(),
					device.getSysName(), giaddr, config.getUpstreamFactor(),
					config.getDownstreamFactor(), device.getDeviceType(), device
							.getDeviceIp(), config.isLogAll());
		}

		return db.moveGiaddrValueFromDevice(giaddr, oldDeviceName,
				newDeviceName, indiced, changedVlinks);
	}

	// Create static device and move the vlink from dynamic device
	public boolean createStaticInsteadOfDynamicDevice(DeviceData staticDevice,
			String giaddrValue, String dynamicDeviceName,
			VLinkData changedVlinks) {

		// The indices carry giaddrValue rather than anything stored on staticDevice, and take the
		// factors and log flag from its DeviceConfig.
		DeviceConfig config = staticDevice.getDeviceConfig();
		DeviceIndices deviceIndeces = new DeviceIndices(staticDevice
				.getSceName(), staticDevice.getName(),
				staticDevice.getSysName(), giaddrValue, config
						.getUpstreamFactor(), config.getDownstreamFactor(),
				staticDevice.getDeviceType(), staticDevice.getDeviceIp(),
				config.isLogAll());
		// One repository call both inserts the static device and removes the dynamic one;
		// changedVlinks is passed through for it to fill.
		if (db.createStaticInsteadOfDynamicDevice(deviceIndeces,
				dynamicDeviceName, changedVlinks)) {
			return true;
		}
		logcat
				.error("createStaticInsteadOfDynamicDevice: Failed to insert device to repository: "
						+ staticDevice.getName()
						+ ", and to remove dynamic device " + dynamicDeviceName);

		return false;
	}

	/*
	 * Return newRepositoryData_out with valid data only for successful db
	 * operation.
	 */
	public VLinkData UpdateDeviceInRepositoryAndReturnUpdated(
			DeviceData deviceData, String sceName,
			DeviceQueryObserver deviceObserver, String obsGiaddrValue,
			VLinkData newRepositoryData_out, short deviceType)
			throws ReducedNumberOfVlinksInSceException {
		// The SCE object is dereferenced at once, so sceName must name an SCE known to
		// SceContainer.
		SceObject sceObject = SceContainer.getInstance().getSceObject(sceName);
		// These min and max vlink indexes of the SCE are handed to updateDeviceAndVlinks together
		// with the collected changes.
		int maxNumOflinks = sceObject.getMaxValidVlinkIndexInSce();
		int minNumOflinks = sceObject.getMinValidVlinkIndexInSce();
		DeviceConfig deviceConfig = deviceData.getDeviceConfig();
		// The address the observer actually used wins; the configured device IP is the fallback
		// when the observer reports none.
		String deviceUsedIp = deviceObserver.getDeviceUsedIp();
		if (deviceUsedIp == null) {
			deviceUsedIp = deviceData.getDeviceIp();
		}
		// The record is keyed by this object's deviceName, while host name and giaddr come from
		// the observer and the factors from the device config.
		DeviceIndices deviceIndeces = new DeviceIndices(sceName, deviceName,
				deviceObserver.getDeviceHostName(), obsGiaddrValue,
				deviceConfig.getUpstreamFactor(), deviceConfig
						.getDownstreamFactor(), deviceType, deviceUsedIp,
				deviceConfig.isLogAll());

		// Get all old vlinks from device
		VLinkData vlinksInDB = new VLinkData();// for removed vlinks
		// vlinksInDB is a fresh snapshot; its vlink objects are compared and marked in place by
		// the passes below and later scanned by findRemovedVlinks.
		db.getAllVlinksRelateToDevice(deviceName, vlinksInDB);
		Giadder[] deviceAliases = vlinksInDB.getAllGiaddr();

		// Get all vlinks from observer MacLayer data and compare to vlinksInDB
		VLinkData vlinkChangedData = new VLinkData();
		// Alias add/remove changes go into vlinkChangedData before any vlink change, so the same
		// object carries both to the repository.
		compareAndMarkDeviceGiaddr(deviceAliases, obsGiaddrValue,
				vlinkChangedData);
		Object[] macLayerArray = deviceObserver.getMacLayerCollection().values()
				.toArray();
		// numberOfCard counts MAC layers; for each one the upstream pass runs before the
		// downstream pass.
		int numberOfCard = macLayerArray.length;
		DeviceMacLayerData macLayerData = null;
		// Every vlink name starts with the device name and an underscore, e.g. device dev1 gives
		// the prefix dev1_.
		String deviceNamePrefix = deviceName + VLINK_NAME_SEPARATOR;// for
																	// vlink's
																	// name
		short upstreamFactor = deviceConfig.getUpstreamFactor();
		short downstreamFactor = deviceConfig.getDownstreamFactor();
		// Direction codes 0 for up and 1 for down, the same values used by
		// translateDirectionStrToShort and getFormatedInfo.
		short lclDirectionUp = 0;
		short lclDirectionDown = 1;

		for (int i = 0; i < numberOfCard; i++) {
			macLayerData = (DeviceMacLayerData) macLayerArray[i];

			// Upstream pass of this MAC layer, with the configured upstream factor as bwFactor.
			compareAndMarkUpdatesVLinksData(upstreamFactor, macLayerData
					.getUpstreamIterator(), vlinksInDB, sceObject,
					lclDirectionUp, deviceNamePrefix, macLayerData,
					deviceObserver, vlinkChangedData, deviceData.isLogAll());

			// Downstream pass; if the MAC layer has no downstream interface, this pass adds a
			// placeholder one to macLayerData.
			compareAndMarkUpdatesVLinksData(downstreamFactor, macLayerData
					.getDownstreamIterator(), vlinksInDB, sceObject,
					lclDirectionDown, deviceNamePrefix, macLayerData,
					deviceObserver, vlinkChangedData, deviceData.isLogAll());
		}

		// find removed vlinks
		findRemovedVlinks(vlinksInDB, vlinkChangedData);

		// The result is read as a code: -1 means failure, 1 means success with subscribers to
		// import, any other value success without import.
		int operationResult = db.updateDeviceAndVlinks(deviceIndeces,
				vlinkChangedData, minNumOflinks, maxNumOflinks);

		// On failure the collected changes are discarded and null is returned, and
		// newRepositoryData_out is left as the caller passed it.
		if (operationResult == -1) {
			logcat.error("DeviceRepositoryData: Failed to insert device to "
					+ "repository: " + sceName);
			vlinkChangedData.clear();
			vlinkChangedData = null;
		} else {
			// Only after a successful write is the used IP stored on deviceData and the out
			// parameter refilled from the repository, so it reflects the state after the update.
			deviceData.setDeviceIp(deviceUsedIp);
			db.getAllVlinksRelateToDevice(deviceName, newRepositoryData_out);
		}

		// The import flag is cleared for every code except 1, failure included.
		if (operationResult == 1)
			deviceData.setImportSubsIntoDB(true);
		else
			deviceData.setImportSubsIntoDB(false);

		return vlinkChangedData;
	}

	/**
	 * Turns an upstream interface description into the base for wideband vlink names. When the
	 * last '/' lies after the last "upstream" (any case), the text before that '/' is kept, its
	 * digits removed and "-" plus parentId appended: "Upstream 5/0/1" with parentId 7 gives
	 * "Upstream /-7". Otherwise the text up to the last '-' gets "-upstream": "Cable1-upstream0"
	 * gives "Cable1-upstream". That second branch needs a '-' in desc, or substring throws.
	 */
	private String getUpIfDescription(String desc, int parentId) {

		if (desc.lastIndexOf('/') > desc.toLowerCase().lastIndexOf("upstream"))
			desc = desc.substring(0, desc.lastIndexOf('/'))
					.replaceAll("[0-9]", "")
					+ "-" + parentId;
		else
			desc = desc.substring(0, desc.lastIndexOf('-')) + "-upstream";
		return desc;
	}

	/**
	 * Downstream counterpart without the fallback branch: "Downstream 3/0" with parentId 5 becomes
	 * "Downstream -5", while "Cable1/0-downstream", whose '/' comes before "downstream", is
	 * returned unchanged.
	 */
	private String getDownIfDescription(String desc, int parentId) {
		if (desc.lastIndexOf('/') > desc.toLowerCase().lastIndexOf("downstream"))
			desc = desc.substring(0, desc.lastIndexOf('/')).replaceAll(
					"[0-9]", "")
					+ "-" + parentId;
		return desc;
	}

	/**
	 * Pass-through; the device is named by the argument, not by this object's deviceName.
	 */
	public boolean setDeviceHostName(String _deviceName, String hostName) {
		return db.setDeviceHostName(_deviceName, hostName);
	}

	public void updateSubsGiaddrValue(long[] oldGiaddValue, long newGiaddValue) {
		db.updateSubsGiaddrValue(oldGiaddValue, newGiaddValue);
	}

	/**
	 * Slot 1 stays null unless detail is true; a device missing from the repository yields "" in
	 * slot 0, and the counts are still queried.
	 */
	public Object[] getFormatedInfo(boolean detail) {
		Object[] retObject = new Object[REPOSITORY_DATA_SIZE];

		DeviceIndices deviceIndices = db.getDevice(deviceName);
		if (deviceIndices != null)
			retObject[REPOSITORY_DATA_GIADDR_POS] = deviceIndices.getGiaddr();
		else
			retObject[REPOSITORY_DATA_GIADDR_POS] = "";

		if (detail) {
			// insert vlink info, sorted by vlink name
			VLinkData vlinkData = new VLinkData();
			db.getAllVlinksRelateToDevice(deviceName, vlinkData);
			DeviceVLinks[] deviceVlinks = vlinkData.getAllVlinks();
			// Keyed by vlink name so the list comes out in name order; two vlinks with the same
			// name would keep only the later one.
			TreeMap sortedVlinks = new TreeMap();
			for (int i = 0; i < deviceVlinks.length; i++) {
				sortedVlinks.put(deviceVlinks[i].getName(), deviceVlinks[i]
						.getFormatedInfo());
			}
			retObject[REPOSITORY_DATA_VLINK_DATA_POS] = new ArrayList(
					sortedVlinks.values());
		}

		// insert count of vlinks info
		int upCount = db.getNumOfVlinksRelateToDevice(deviceName,
				(short) 0);
		// Direction 0 counts upstream and 1 downstream, filling the Integer pair as {up, down}.
		int downCount = db.getNumOfVlinksRelateToDevice(deviceName,
				(short) 1);
		retObject[REPOSITORY_DATA_VLINK_COUNT_POS] = new Integer[] {
				new Integer(upCount), new Integer(downCount) };

		return retObject;
	}

	/**
	 * Splits the stored giaddr on ';', so "a;b" gives ["a","b"]; StringTokenizer drops empty
	 * tokens such as the gap in "a;;b", and an unknown device gives an empty array.
	 */
	public String[] GetDeviceAliases() {
		DeviceIndices deviceIndices = db.getDevice(deviceName);
		if (deviceIndices != null) {
			String alias = deviceIndices.getGiaddr();
			StringTokenizer strToken = new StringTokenizer(alias, ";");
			ArrayList list = new ArrayList();
			while (strToken.hasMoreTokens()) {
				list.add(strToken.nextToken());
			}

			return (String[]) list.toArray(new String[list.size()]);

		} else
			return new String[0];

	}

	/**
	 * Each list entry must be an Integer[]; since the passed array is large enough, toArray stores
	 * the list's own entries in it, overwriting the two-element inner arrays allocated here.
	 */
	public Integer[][] getDeviceVlinks(String direction) {
		ArrayList vlinkArrayList = db.getDeviceVlinkList(deviceName,
				translateDirectionStrToShort(direction));
		return (Integer[][]) vlinkArrayList
				.toArray(new Integer[vlinkArrayList.size()][2]);
	}

	/**
	 * Only the exact string "upVlinkId" maps to 0 (up); every other value, any spelling variant
	 * included, maps to 1 (down), and null throws.
	 */
	private static short translateDirectionStrToShort(String direction) {
		return ((direction.equals("upVlinkId"))) ? (short) 0
				: (short) 1;
	}

	/**
	 * Marks each stored vlink with status 1 (added) so a full resync treats all of them as new; a
	 * device missing from the repository is only logged at debug level and an empty VLinkData is
	 * returned.
	 */
	public VLinkData getAllRepositoryInfoToSynch(SceObject sceObj) {
		VLinkData vlinkData = new VLinkData();
		if (!db.getAllVlinksRelateToDevice(deviceName, vlinkData))
			logcat
					.debug("getAllRepositoryInfoToSynch: device was not found in DB "
							+ deviceName);

		// Change status of all vlinks to added
		DeviceVLinks[] vlinks = vlinkData.getAllVlinks();
		short addedVlink = 1;
		for (int i = 0; i < vlinks.length; i++) {
			vlinks[i].setStatus(addedVlink);
		}

		return vlinkData;
	}

	public List removeVlinksFromSubs(DeviceVLinks[] removedVlinks,
			long giaddrValue) {
		return db.removeVlinksFromSubs(removedVlinks, giaddrValue);
	}

	public List removeVlinksFromSubsAssignedToGiaddr(long giaddrValue) {
		return db.removeVlinksFromSubsAssignedToGiaddr(giaddrValue);
	}

	/**
	 * Removes this device and returns what the repository reports as removed; isLogAll is
	 * forwarded.
	 */
	public VLinkData clearRepository(boolean isLogAll) {
		return db.removeDevice(deviceName, isLogAll);
	}

	public void clearGiaddrPropertiesFromDB(String deviceIp) {
		db.clearGiaddrPropertiesFromDB(deviceIp);
	}

	/**
	 * Reads the repository twice, once for the device record and once for its vlinks; the vlink
	 * part is appended even when the device record is absent.
	 */
	public String toString() {
		StringBuffer strBuff = new StringBuffer();

		DeviceIndices deviceIndices = db.getDevice(deviceName);
		if (deviceIndices != null)
			strBuff.append("DeviceIndicesData: " + deviceIndices.toString()
					+ VLinkMngrMBean.LINE_SEPARATOR);

		VLinkData vlinks = new VLinkData();
		db.getAllVlinksRelateToDevice(deviceName, vlinks);
		strBuff.append(vlinks.toString());

		return strBuff.toString();
	}

	/**
	 * Every stored vlink whose isDirty() reports true is inserted with status 2 (deleted); it runs
	 * after all MAC layer passes so it sees the flags they set.
	 */
	private void findRemovedVlinks(VLinkData vlinksInDB,
			VLinkData vlinkChanedData) {
		DeviceVLinks[] vlinkList = vlinksInDB.getAllVlinks();
		short deleteVlink = 2;
		for (int i = 0; i < vlinkList.length; i++) {
			if (vlinkList[i].isDirty())
				vlinkChanedData.insertVlink(vlinkList[i], deleteVlink);
		}

	}
	
	/**
	 * Compares one direction of one MAC layer against the stored vlinks and records changes in
	 * out_vlinkChangedData. Per interface, wideband names come first (only while isCheckedforWB is
	 * false), then the plain prefix-plus-description name. A new name yields a vlink with legacy
	 * or wideband channels and status 1; a stored one has its speeds, channel sets, wideband and
	 * legacy channels and parent MAC layer compared and gets status 3 when anything changed.
	 */
	private void compareAndMarkUpdatesVLinksData(short bwFactor,
			Iterator obsInterfaceIter, VLinkData vlinkInRepository,
			SceObject sceObject, short direction, String deviceNamePrefix,
			DeviceMacLayerData macLayerData,
			DeviceQueryObserver deviceObserver,
			VLinkData out_vlinkChangedData, boolean isLogAll) {

		// The MAC layer's ifIndex becomes the parent id of every vlink handled here; a stored
		// vlink with another parent id is treated as moved.
		int parentID = macLayerData.getIfIndex();
		// Read once per pass and handed to the print helpers so they can return early.
		boolean debugEnabled = logcat.isDebugEnabled();
		
		DeviceIfData ifData = null;
		DeviceVLinks vlinkObjInDb = null;
		DeviceChannel legacyChannel = null;
		DeviceChannel wbChannel = null;
		long currentPirSpeed = 0;
		long newVlinkIfSpeed = 0;
		long newVlinkPir = 0;
		// These factors come with the stored data and scale current values; bwFactor, from the
		// device config, scales only new channel values in checkChannelChanged.
		short upFactor = vlinkInRepository.getUpBwFactor();
		short downFactor = vlinkInRepository.getDownBwFactor();
		short int100Val = 100;
		List<String> vlinkNameList = new ArrayList<String>();
		Map<String, DeviceChannel> wbChannels = new HashMap<String, DeviceChannel>();

		/*
		 * To check if interface has WB or Multiple legacy channels
		 */
		DeviceWideBandData[][] tmpDeviceWideBandsDatalist = null; 
		DeviceWideBandData[] tmpDeviceWBDatalist = null;
		DeviceWideBandData tmpDeviceWideBandData = null;
		Map<String, DeviceWideBandData[]> vlinkWB = null; 
		boolean isWBInterface = false;
		boolean isNoDownStreaminMac = false;
		DeviceChannelData[] tmpDevicePrimaryChannels = null;
		DeviceChannelData tmpDeviceChannelData = null;
		String ifDescription = null;
		short lclDirectionDown = 1;
		// Channel type 1 is wideband and 0 legacy; link status 2 is deleted, 1 added, 3 modified.
		short lclChannelTypeWb=1;
		short lclChannelTypeLegacy=0;
		short lcllinkStatusDeleted=2;
		short lcllinkStatusAdded=1;
		short lcllinkStatusModified=3;
		String lclDirectionDownIfType="128";
		boolean isCheckedforWB=false;
		String vlinkName=null;
		// addedChannels holds legacy channel names already taken for the current vlink and is
		// cleared per name; addedIfIdx holds "ifIndex_channelSet" keys for the whole pass, so a
		// channel set claimed by one wideband is not reused by later vlinks or interfaces.
		List<String> addedChannels = new ArrayList<String>();
		List<String> addedIfIdx = new ArrayList<String>();
		// Placeholder downstream interface with zero index and speed, named after the MAC layer
		// plus "-downstream"; it is passed to getPrimaryChannels for downstream so legacy names
		// follow the downstream naming rules there.
		DeviceIfData tempIfData = new DeviceIfData(0,0,lclDirectionDownIfType,macLayerData.getDescription()+"-downstream");
		
		//Using a dummy downstream interface to create an vlink if there is no downstream interface under mac domain
		if(direction==lclDirectionDown && !obsInterfaceIter.hasNext() ){
			// Adds the placeholder to the MAC layer itself and restarts the iterator; with
			// isNoDownStreaminMac set no plain name is added for it, so only wideband vlinks can
			// come from this MAC layer.
			macLayerData.addDownStramInterface(tempIfData);
			obsInterfaceIter = macLayerData.getDownstreamIterator();
			isNoDownStreaminMac = true;
			logcat.error("ERROR: Mac Domain "+macLayerData.getDescription()+" found with no downstream.");
		}
			
		/**
		 * Only the 1st interface under the MAC domain is checked for WB.
		 * If it has WB, its WB data is added once a vlink is found in vlinkdata.
		 */
				
		while (obsInterfaceIter.hasNext()) {
			ifData = (DeviceIfData) obsInterfaceIter.next();
			vlinkNameList.clear();
			// An interface whose channel set was already claimed as a wideband's primary channel
			// in this pass is skipped entirely.
			if(addedIfIdx.contains(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex()))
			{
				logcat.warn("If "+ifData.getIfDescription()+" channel set "+ifData.getChannelSetIndex()+" ia already part of WB legacy channel");
				continue;
			}
			//function to get additional info for WB
			tmpDeviceWideBandsDatalist = null; 
			// A new map per interface, so plain names get null from vlinkWB and take the legacy
			// path.
			vlinkWB = new HashMap<String, DeviceWideBandData[]> ();
			if(direction == lclDirectionDown){
				// Wideband data is fetched only until the first name has been processed, because
				// isCheckedforWB is set at the end of each name iteration.
				if(!isCheckedforWB){
					tmpDeviceWideBandsDatalist = macLayerData.getWBChannels(macLayerData.getIfIndex(),macLayerData.getDescription(),deviceObserver.channelIndexToChannelData);
					//getVlinkName is to add addition description to vlink in case of WB
					if(tmpDeviceWideBandsDatalist!=null && tmpDeviceWideBandsDatalist.length>0){
							isWBInterface = true;
							// For the device type matched by this literal, names are based on the
							// interface's own description and the getVlinkName variant with the
							// dynamic group rule is used; other types use the MAC layer
							// description plus "-downstream".
							if("arris".equals(deviceObserver.deviceData.getDeviceConfig().getDeviceType())){
								getVlinkName(deviceNamePrefix,getDownIfDescription(ifData.getIfDescription(), parentID),tmpDeviceWideBandsDatalist,vlinkNameList,vlinkWB,deviceObserver,macLayerData);
							}else{
								getVlinkName(deviceNamePrefix,getDownIfDescription(macLayerData.getDescription()+"-downstream", parentID),tmpDeviceWideBandsDatalist,vlinkNameList,vlinkWB);
							}
							logcat.info("Getting VLink name :"+vlinkNameList.toString());
						}
					}
				// The plain name is appended after the wideband names, so wideband vlinks run
				// first and can claim channel sets that the check below then uses to skip the
				// plain vlink.
				if(!isNoDownStreaminMac){
					vlinkNameList.add(deviceNamePrefix + ifData.getIfDescription());
				}
			}
			else{
				if(!isCheckedforWB){
					tmpDeviceWideBandsDatalist = macLayerData.getUpWBChannels(macLayerData.getIfIndex(),macLayerData.getDescription(),deviceObserver.channelIndexToChannelData);
					if(tmpDeviceWideBandsDatalist!=null && tmpDeviceWideBandsDatalist.length>0){
						isWBInterface = true;
						// Upstream always uses the variant that receives the observer and MAC
						// layer, so the dynamic group rule applies here for any device type.
						getVlinkName(deviceNamePrefix,getUpIfDescription(ifData.getIfDescription(), parentID),tmpDeviceWideBandsDatalist,vlinkNameList,vlinkWB,deviceObserver,macLayerData);
						logcat.info("Getting VLink name :"+vlinkNameList.toString());
					}
				}
				// Unlike downstream, an upstream interface always gets its plain vlink name.
				vlinkNameList.add(deviceNamePrefix + ifData.getIfDescription());
			}
			
			for (int vlinkNo =0; vlinkNo<vlinkNameList.size();vlinkNo++){
				//If an interface has WB, then only right vlink needs to be selected
				if(addedIfIdx.contains(macLayerData.getIfIndex()+"_"+ifData.getChannelSetIndex()) && 
						vlinkNameList.get(vlinkNo).equals(deviceNamePrefix + ifData.getIfDescription())){
					logcat.warn("If "+ifData.getIfDescription()+" channel set "+ifData.getChannelSetIndex()+" ia already part of WB legacy channel");
					continue;
				}
					boolean isVlinkModified = false;
					// The summed PIR starts at zero for each name, so speeds are computed per
					// vlink.
					long newVlinkPirValue = 0;
					vlinkName= vlinkNameList.get(vlinkNo);
					addedChannels.clear();
					// Null for the plain name, which selects the legacy path below.
					tmpDeviceWBDatalist = vlinkWB.get(vlinkName);
					vlinkObjInDb = vlinkInRepository.getVlinkByName(vlinkName);
					ifDescription = vlinkName;
					int deviceIdx = vlinkInRepository.getDeviceIndex();
					if (vlinkObjInDb == null) {// if New vlink found
						// A new vlink starts with the interface speed, the MAC layer as parent and
						// -1 as its last argument.
						vlinkObjInDb = new DeviceVLinks(
								vlinkName,
								direction, ifData.getIfSpeed(), ifData
										.getIfIndex(), parentID,
								vlinkInRepository.getDeviceIndex(),
								-1);
						if(tmpDeviceWBDatalist == null){
							tmpDeviceChannelData = null;
							// A legacy-only vlink gets one legacy channel carrying the vlink's own
							// name, the interface's channel set, PIR equal to the interface speed
							// and CIR 0.
							String legacyDescription = ifDescription;
							//Description doesn't set the channelset index
							legacyChannel = new DeviceChannel(deviceIdx,
									legacyDescription, lclChannelTypeLegacy,
									ifData.getChannelSetIndex(), ifData.getIfSpeed(), 0);
							legacyChannel.setStatus(lcllinkStatusAdded);
							vlinkObjInDb.addChannel(legacyChannel);
							wbChannel = null;
						}
						else{
							//Add the WB channels and their primary legacy channels to the new vlink
							for(int i=0; i<tmpDeviceWBDatalist.length;i++){ 
								if (tmpDeviceWBDatalist[i] != null) {
									// Channel name example: vlink "dev1_X:12", a wideband
									// description without "wideband", no dynamic group and wbIndex
									// 3 give "dev1_X" and then "dev1_X-W3".
									ifDescription = changeWBVlinkname(vlinkName,deviceNamePrefix
															+ tmpDeviceWBDatalist[i].getDescription(),tmpDeviceWBDatalist[i],parentID);
									ifDescription = ifDescription + "-W"+ tmpDeviceWBDatalist[i].getWbIndex();
									tmpDeviceChannelData = new DeviceChannelData(
											-1, tmpDeviceWBDatalist[i].getPir(),
											tmpDeviceWBDatalist[i].getCir(), tmpDeviceWBDatalist[i].getDescription(),
											tmpDeviceWBDatalist[i].getWideBandDescNum(),tmpDeviceWBDatalist[i].getChannelSetIndex());
								
										wbChannel = new DeviceChannel(deviceIdx,
												ifDescription,
												lclChannelTypeWb,
												tmpDeviceChannelData.getChannelSetIndex(), tmpDeviceChannelData
														.getPir(),
												tmpDeviceChannelData.getCir());
										wbChannel.setStatus(lcllinkStatusAdded);
										vlinkObjInDb.addChannel(wbChannel);
										// Downstream passes the placeholder interface, upstream
										// the real one; each returned primary becomes a legacy
										// channel named prefix plus its description.
										tmpDevicePrimaryChannels = getPrimaryChannels(
												deviceObserver, macLayerData,
												(direction==lclDirectionDown)?tempIfData:ifData,
												tmpDeviceWBDatalist[i], isLogAll,addedChannels, addedIfIdx, direction);
										for (int channelInd = 0; channelInd < tmpDevicePrimaryChannels.length; channelInd++) {
											String legacyDescription = deviceNamePrefix
													+ tmpDevicePrimaryChannels[channelInd]
															.getIfDescription();
											currentPirSpeed = tmpDevicePrimaryChannels[channelInd]
													.getPir();
											legacyChannel = new DeviceChannel(deviceIdx,
													legacyDescription, lclChannelTypeLegacy,
													tmpDevicePrimaryChannels[channelInd].getChannelSetIndex(), currentPirSpeed,
													tmpDevicePrimaryChannels[channelInd].getCir());
											legacyChannel.setStatus(lcllinkStatusAdded);
											vlinkObjInDb.addChannel(legacyChannel);
										}
								
								}
				
							}
							// For a new wideband vlink the speed is replaced by the sum of primary
							// channel bandwidths, plus the secondary PIR for downstream; with no
							// primaries the interface speed set at construction remains.
							ChannelData[] tmp = null;
							if(!isWBInterface){
								tmp =(ChannelData[]) macLayerData.getPrimaryChannels(deviceObserver.getChannelList(), false);
							}
							else
								tmp = (ChannelData[]) macLayerData .getPrimaryChannels(tmpDeviceWBDatalist, deviceObserver.getChannelList(), false, direction);
							if (tmp.length > 0) {
							for (int index = 0; index < tmp.length; index++) {
								newVlinkPirValue = newVlinkPirValue + ((ChannelData)tmp[index]).getBw();
							} 
							if(direction==lclDirectionDown)
								newVlinkPirValue = newVlinkPirValue + macLayerData.getSecondaryPir(tmpDeviceWBDatalist);
							vlinkObjInDb.setSpeed(newVlinkPirValue);
							
							}
					}
						// New vlinks are always recorded with status 1, legacy or wideband.
						out_vlinkChangedData.insertVlink(vlinkObjInDb,
								lcllinkStatusAdded);
					} // end of new vlink
					else {// old vlink found in DB
						// change vlink data if needed
						long vlinkIfSpeedValueInDb = vlinkObjInDb.getIfSpeed();
						// The stored PIR is derived, not read: ifSpeed times the direction's
						// factor over 100, e.g. 30000000 at factor 80 gives 24000000, and 999 at
						// 33 gives 329 after integer division.
						long vlinkPirValueInDb = vlinkIfSpeedValueInDb
								* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
										: downFactor) / int100Val;
						if(tmpDeviceWBDatalist == null){
							newVlinkIfSpeed = ifData.getIfSpeed();
							newVlinkPir = newVlinkIfSpeed
									* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
											: downFactor) / int100Val;
							// Relies on the stored vlink having at least one legacy channel; index
							// 0 of an empty array would throw.
							legacyChannel = vlinkObjInDb.getLegacyChannels()[0];
							//compare PIR with fetched channel
							if (newVlinkIfSpeed != vlinkIfSpeedValueInDb
									|| newVlinkPir != vlinkPirValueInDb) {
								printVlinkDataChangedMessage(debugEnabled,vlinkObjInDb.getName(),vlinkIfSpeedValueInDb,newVlinkIfSpeed,vlinkPirValueInDb,newVlinkPir);
								isVlinkModified = true;
								vlinkObjInDb.setSpeed(newVlinkIfSpeed);
								legacyChannel.setPir(newVlinkIfSpeed);
							}
							// A changed channel set is moved onto the legacy channel with the old
							// value kept as previous, and both channel and vlink are flagged.
							if(!ifData.getChannelSetIndex().equals(legacyChannel.getChannelSetIndex())){
								legacyChannel.setPrevChannelSet(legacyChannel.getChannelSetIndex());
								legacyChannel.setChannelSetIndex(ifData.getChannelSetIndex());
								legacyChannel.setChannelsetModified();
								vlinkObjInDb.setChannelSetModified();
								isVlinkModified = true;
							}
							//Delete WB from the vlink
							wbChannels = vlinkObjInDb.getWideBandChannel();
							if(wbChannels!=null){
								Object[] keys = wbChannels.keySet().toArray();
								for(int i=0 ;i<keys.length; i++){
									wbChannel = wbChannels.get(keys[i].toString());
									wbChannel.setStatus(lcllinkStatusDeleted);
									isVlinkModified = true;
								}
							}
						}
						else{//WB interface
							// Both sets start with everything stored; matched entries are removed
							// while walking the wideband list, and what is left is marked deleted
							// afterwards.
							Set channelIndexExistsInDb= vlinkObjInDb.getLegacyChannelIndexes();
							Set<String> wbToRemove = vlinkObjInDb.getWBChannelIndexes();
							wbChannels = vlinkObjInDb.getWideBandChannel();
							int ifDescnum = -1;
							boolean isPrimaryNeeded = true;
							for(int i=0; i<tmpDeviceWBDatalist.length;i++){
								if(tmpDeviceWBDatalist[i]!=null){
									tmpDeviceWideBandData = tmpDeviceWBDatalist[i];
									// ifDescnum builds both the lookup key and the keep key below,
									// so both use the same "-W" plus index form.
									ifDescnum = tmpDeviceWideBandData.getWbIndex();
									tmpDeviceChannelData = new DeviceChannelData(
											-1, tmpDeviceWideBandData.getPir(),
											tmpDeviceWideBandData.getCir(), tmpDeviceWideBandData.getDescription(),
											tmpDeviceWideBandData.getWideBandDescNum(),tmpDeviceWideBandData.getChannelSetIndex());
									
									wbChannel = null;
									if(wbChannels != null){
										
										ifDescription = changeWBVlinkname(vlinkName, deviceNamePrefix+tmpDeviceWBDatalist[i].getDescription(),tmpDeviceWBDatalist[i],parentID);
										// The lookup key must match how the channel was stored:
										// name + "-W" + wbIndex, with a negative index written
										// as it is.
										wbChannel = wbChannels.get(ifDescription+"-W"+ifDescnum);
									}
									// A known wideband channel is compared in place, then its
									// primary channels are compared or added.
									if (wbChannel != null) {
										if (checkChannelChanged(debugEnabled,tmpDeviceChannelData, wbChannel,
												ifData, vlinkObjInDb, bwFactor,upFactor, downFactor)){
											isVlinkModified = true;
										}
										tmpDevicePrimaryChannels = getPrimaryChannels(
												deviceObserver, macLayerData,
												(direction==lclDirectionDown)?tempIfData:ifData,
												tmpDeviceWideBandData, isLogAll,addedChannels, addedIfIdx,direction);
										// Raises IllegalArgumentException when a sole wideband
										// entry yields no primary channel; getPrimaryChannels also
										// returns none when wbIndex is negative or every channel
										// set was already claimed.
										if (tmpDevicePrimaryChannels.length == 0 && tmpDeviceWBDatalist.length<2 && isWBInterface) {
		logcat.warn(vlinkObjInDb + " does not have a legacy channel");
		throw new IllegalArgumentException(vlinkObjInDb + " does not have a legacy channel");
	}
	for (int channelIdx = 0; channelIdx < tmpDevicePrimaryChannels.length; channelIdx++) {
		String legacyDescription = deviceNamePrefix
				+ tmpDevicePrimaryChannels[channelIdx]
						.getIfDescription();
		// Legacy channels are found by name, so the naming in getPrimaryChannels must give the
		// same string on every run.
		legacyChannel = vlinkObjInDb.getLegacyChannel(legacyDescription);
		if (legacyChannel == null) {
			legacyChannel = new DeviceChannel(deviceIdx,
					legacyDescription, lclChannelTypeLegacy,
					tmpDevicePrimaryChannels[channelIdx].getChannelSetIndex(), tmpDevicePrimaryChannels[channelIdx].getPir(),
					tmpDevicePrimaryChannels[channelIdx].getCir());
			legacyChannel.setStatus(lcllinkStatusAdded);
			vlinkObjInDb.addChannel(legacyChannel);
			isVlinkModified = true;
		} else {

			if (checkChannelChanged(debugEnabled,
					tmpDevicePrimaryChannels[channelIdx],
					legacyChannel, ifData,
					vlinkObjInDb, bwFactor,
					upFactor, downFactor)) {
				legacyChannel.setStatus(lcllinkStatusModified);
				isVlinkModified = true;
			}
			// Only matched existing channels are taken off the delete set; newly added ones were
			// never in it.
			channelIndexExistsInDb.remove(legacyDescription);
		}
	}
								}
								else{
									//Convert vlink name to WB and add the WB channel
									ifDescription = changeWBVlinkname(vlinkName, deviceNamePrefix+tmpDeviceWBDatalist[i].getDescription(),tmpDeviceWBDatalist[i],parentID);
									ifDescription = ifDescription +"-W"+tmpDeviceWBDatalist[i].getWbIndex();
									// A wideband not yet stored on this vlink is added with status
									// 1.
									wbChannel = new DeviceChannel(vlinkObjInDb.getDeviceIndex(), 
											ifDescription,lclChannelTypeWb, tmpDeviceChannelData.getChannelSetIndex(), tmpDeviceChannelData.getPir(), tmpDeviceChannelData.getCir());
									vlinkObjInDb.addChannel(wbChannel);
									wbChannel.setStatus(lcllinkStatusAdded);
									isVlinkModified = true;
									// Here the real interface is passed even for downstream,
									// unlike the new-vlink path, so legacy names follow that
									// interface's description.
									tmpDevicePrimaryChannels = getPrimaryChannels(
											deviceObserver, macLayerData,
											ifData,
											tmpDeviceWideBandData, isLogAll,addedChannels, addedIfIdx,direction);
									for (int channelInd = 0; channelInd < tmpDevicePrimaryChannels.length; channelInd++) {
											String legacyDescription = deviceNamePrefix
													+ tmpDevicePrimaryChannels[channelInd]
															.getIfDescription();
	
										currentPirSpeed = tmpDevicePrimaryChannels[channelInd].getPir();
										// Already stored primaries are kept, taken off the delete
										// set, and not compared.
										if (vlinkObjInDb.getLegacyChannel(legacyDescription) != null){
											channelIndexExistsInDb.remove(legacyDescription);
											continue;
										}
										legacyChannel = new DeviceChannel(deviceIdx,
												legacyDescription, lclChannelTypeLegacy,
												tmpDevicePrimaryChannels[channelInd].getChannelSetIndex(), currentPirSpeed,
												tmpDevicePrimaryChannels[channelInd].getCir());
										legacyChannel.setStatus(lcllinkStatusAdded);
										vlinkObjInDb.addChannel(legacyChannel);
										
									}		
								}
								//WB channels that are still present are not removed
								if(wbChannels !=null){
									// Marks this wideband as still present by removing its "-W"
									// key from the removal set.
									ifDescription = changeWBVlinkname(vlinkName, deviceNamePrefix+tmpDeviceWBDatalist[i].getDescription(),tmpDeviceWBDatalist[i],parentID);
									wbToRemove.remove(ifDescription+"-W"+ifDescnum);
								}
								
							}
											
						}
						
						//Remove all the channels that is not added in either WB or itself
						Iterator iter = channelIndexExistsInDb.iterator();
						// Leftover legacy names were not matched by any wideband primary in this
						// run, so each is marked deleted and the vlink modified.
						while (iter.hasNext()) {
							String channelName = (String) iter.next();
							vlinkObjInDb.getLegacyChannel(channelName)
									.setStatus(lcllinkStatusDeleted);
							vlinkObjInDb
									.setStatus(lcllinkStatusModified);
							isVlinkModified = true;
						}
						if(wbChannels!= null){
							// Leftover wideband names get status 2.
							Object[] deletedWB = wbToRemove.toArray();
							for(int i=0; i<deletedWB.length; i++){
								wbChannels.get(deletedWB[i].toString()).setStatus(lcllinkStatusDeleted);
								isVlinkModified = true;
							}
						}
						//Need to calculate vlink PIR after modifying all porperties
						ChannelData[] tmp = null;
						// isWBInterface is set by the first interface that had wideband data and
						// stays true for the rest of the pass.
						if(!isWBInterface){
							tmp =(ChannelData[]) macLayerData.getPrimaryChannels(deviceObserver.getChannelList(), false);
						}
						else
							tmp = (ChannelData[]) macLayerData .getPrimaryChannels(tmpDeviceWBDatalist, deviceObserver.getChannelList(), false, direction);
						if (tmp.length > 0) {
						for (int index = 0; index < tmp.length; index++) {
							newVlinkPirValue = newVlinkPirValue + ((ChannelData)tmp[index]).getBw();
						} 
						if(direction==lclDirectionDown)
							newVlinkPirValue = newVlinkPirValue + macLayerData.getSecondaryPir(tmpDeviceWBDatalist);
						}
						// Example: primaries of 20000 and 10000 with upstream factor 90 give 30000
						// and a PIR of 27000; the vlink is updated when either the raw speed or
						// the scaled PIR differs from the stored one.
						long newVlinkPirSpeed = newVlinkPirValue
								* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
										: downFactor) / int100Val;
						currentPirSpeed = vlinkObjInDb.getIfSpeed()
								* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
										: downFactor) / int100Val;
						if (vlinkObjInDb.getIfSpeed() != newVlinkPirValue
								|| currentPirSpeed != newVlinkPirSpeed) {
							printVlinkDataChangedMessage(debugEnabled,vlinkObjInDb.getName(),vlinkObjInDb.getIfSpeed(),newVlinkPirValue,currentPirSpeed,newVlinkPirSpeed);
							vlinkObjInDb.setSpeed(newVlinkPirValue);
							if(tmpDeviceWBDatalist == null){
								printChannelDataChangedMessage(debugEnabled,legacyChannel.getName(),vlinkObjInDb.getIfSpeed(),newVlinkPirValue,currentPirSpeed,newVlinkPirSpeed,legacyChannel.getCir(),legacyChannel.getCir());
								legacyChannel.setPir(newVlinkPirValue);
								legacyChannel.setStatus(lcllinkStatusModified);
							}
							isVlinkModified = true;
						}
					}// end of WB interface
	
					// Modified vlinks are inserted with status 3; a vlink may be inserted again
					// just below if its parent also changed.
					if (isVlinkModified) {
						out_vlinkChangedData.insertVlink(vlinkObjInDb,
								lcllinkStatusModified);
					}
	
					int prevParentId = vlinkObjInDb.getParentId();
					// A different parent id means the vlink now sits under another MAC layer; the
					// new parent's MacLayerObject in the change data records the previous ifIndex,
					// and getMacLayer's result is used without a null check.
					if (prevParentId != parentID) {
						printVlinkMacLayerChangedMessage(debugEnabled,vlinkObjInDb.getName(),vlinkObjInDb.getParentId(),parentID);
						vlinkObjInDb.setParentId(parentID);
						vlinkObjInDb.setMacLayerWasModified();
						out_vlinkChangedData.insertVlink(vlinkObjInDb,lcllinkStatusModified);
						//Populating MacLayerObject
						MacLayerObject tmpMacLayerObject = out_vlinkChangedData .getMacLayer(new Integer(parentID));
						tmpMacLayerObject.setPrevIfIndex(prevParentId);
					}
	
					}// end of check for old vlink in DB
					// Runs for both new and stored vlinks; findRemovedVlinks later reads the same
					// flag through isDirty.
					vlinkObjInDb
							.setDirtyBit();
				// After the first name is handled, no further wideband lookup happens for the
				// remaining interfaces of this MAC layer and direction.
				isCheckedforWB = true;
				}
		}
		
	}
	/*
	 * Builds the WB channel name from the wideband interface name or the vlink name
	 */
	private String changeWBVlinkname(String vlinkname, String wbIfName,DeviceWideBandData wbInterface, int parentId){
		// A description containing "wideband" in any case is used as is, e.g.
		// "dev1_Wideband-Cable1/0:2". Otherwise the vlink name is cut at its first ':' when that
		// sits past position 0, so "dev1_X:13" becomes "dev1_X", and the wideband's dynamic group
		// suffix is appended when it has one.
		if(wbIfName!=null){
			if((wbIfName.indexOf("Wideband")>=0) || (wbIfName.toLowerCase().indexOf("wideband")>=0))
				return wbIfName;
		}
		if(vlinkname.indexOf(':')>0)
			vlinkname = vlinkname.substring(0,vlinkname.indexOf(':'));
		if(wbInterface.isDynamicBg())
			vlinkname = vlinkname + wbInterface.getDynamicBgString();
		return vlinkname;
	}
	
	/**
	 * To get vlink name if an interface has wideband
	 * @param deviceNamePrefix
	 * @param ifDescription	
	 * @param tmpDeviceWideBandDatalist wideband list for given channelset
	 * @param vlinkName complete name of vlink to be returned back
	 * @param vlinkWB WB to be associated to vlink
	 * 
	 * For Default WB append wideband description number.
	 * For dynamic BG on arris devices append the mac layer ifIndex instead.
	 */
	private void getVlinkName(String deviceNamePrefix, String ifDescription,
			DeviceWideBandData[][] tmpDeviceWideBandDatalist,List<String> vlinkName,Map <String, DeviceWideBandData[]> vlinkWB, DeviceQueryObserver deviceQueryObserver, DeviceMacLayerData deviceMacLayerData) {
		// For each non-null wideband group, the wbIndex of entries with a non-negative description
		// number goes into a TreeSet, so indexes are sorted and unique. The name is prefix,
		// description, ':' and then either the MAC layer ifIndex, when dynamic groups are enabled
		// and the device type matches the literal, or the indexes run together: {3,1} gives
		// "dev1_Cable-5:13". A group with no qualifying entry ends with a bare ':'; equal names
		// overwrite the map entry while the list keeps both.
		DeviceData deviceData = deviceQueryObserver.getDeviceData();
		StringBuilder _vlinkname = null;
		Set<Integer> wbdescnum = new TreeSet<Integer>();
		DeviceWideBandData[] deviceWideBandDatalist = null;
		for(int i=0;i<tmpDeviceWideBandDatalist.length;i++){
			deviceWideBandDatalist = tmpDeviceWideBandDatalist[i];
			wbdescnum.clear();
			if(deviceWideBandDatalist!=null){
				for (int j =0; j< deviceWideBandDatalist.length; j++){
					if(deviceWideBandDatalist[j]!=null){
						if(deviceWideBandDatalist[j].getWideBandDescNum()>=0)
							wbdescnum.add(deviceWideBandDatalist[j].getWbIndex());
					}
				}
				_vlinkname = new StringBuilder(deviceNamePrefix);
				_vlinkname.append(ifDescription);
				_vlinkname.append(":");
				if (deviceData.isEnableDynamicBG()
						&& "arris".equals(deviceData.getDeviceConfig()
								.getDeviceType()))
					_vlinkname.append(deviceMacLayerData.getIfIndex());
				else{
					Iterator<Integer> wbDescNumIter = wbdescnum.iterator();
					while(wbDescNumIter.hasNext())
						_vlinkname.append(wbDescNumIter.next());
				}
				
				vlinkName.add(_vlinkname.toString());
				vlinkWB.put(_vlinkname.toString(), deviceWideBandDatalist);
				if (logcat.isDebugEnabled())
					logcat.debug("Getting vlink name for MAC :"+ifDescription+" with vlink name :"+_vlinkname.toString()+
							"WB data :"+Arrays.toString(deviceWideBandDatalist));
				
			}
		}
	} 
	
	/*
	 * To get vlink name if an interface has wideband
	 * @param deviceNamePrefix
	 * @param ifDescription	
	 * @param tmpDeviceWideBandDatalist wideband list for given channelset
	 * @param vlinkName complete name of vlink to be returned back
	 * @param vlinkWB WB to be associated to vlink
	 * 
	 * For Default WB append wideband description number
	 */
	private void getVlinkName(String deviceNamePrefix, String ifDescription,
			DeviceWideBandData[][] tmpDeviceWideBandDatalist,List<String> vlinkName,Map <String, DeviceWideBandData[]> vlinkWB) {
		// Same naming as the other getVlinkName but always from the sorted indexes, e.g. indexes
		// {2,10} give "dev1_Down-4:210"; null groups are skipped and add no name.
		StringBuilder _vlinkname = null;
		Set<Integer> wbdescnum = new TreeSet<Integer>();
		DeviceWideBandData[] deviceWideBandDatalist = null;
		for(int i=0;i<tmpDeviceWideBandDatalist.length;i++){
			deviceWideBandDatalist = tmpDeviceWideBandDatalist[i];
			wbdescnum.clear();
			if(deviceWideBandDatalist!=null){
				for (int j =0; j< deviceWideBandDatalist.length; j++){
					if(deviceWideBandDatalist[j]!=null){
						if(deviceWideBandDatalist[j].getWideBandDescNum()>=0)
							wbdescnum.add(deviceWideBandDatalist[j].getWbIndex());
					}
				}
				_vlinkname = new StringBuilder(deviceNamePrefix);
				_vlinkname.append(ifDescription);
				_vlinkname.append(":");
				Iterator<Integer> wbDescNumIter = wbdescnum.iterator();
				while(wbDescNumIter.hasNext())
					_vlinkname.append(wbDescNumIter.next());
				vlinkName.add(_vlinkname.toString());
				vlinkWB.put(_vlinkname.toString(), deviceWideBandDatalist);
				if (logcat.isDebugEnabled())
					logcat.debug("Getting vlink name for MAC :"+ifDescription+" with vlink name :"+_vlinkname.toString()+
							"WB data :"+Arrays.toString(deviceWideBandDatalist));
			}
		}
	} 
	
	private DeviceChannelData[] getPrimaryChannels(
			DeviceQueryObserver observer, DeviceMacLayerData macLayerData,
			DeviceIfData ifData, DeviceWideBandData wbInterface,
			boolean isLogAll, List<String> addedChannels,List<String> addedIfIdx,
			short direction) {
		String ifDesc = ifData.getIfDescription();
		// A negative wbIndex means no primary channels for this wideband, so an empty array is
		// returned.
		if (wbInterface.getWbIndex() < 0)
			return new DeviceChannelData[0];
		// include all primary channels that exist in the wb
		ChannelData[] primaryChannelsRelatedToWB = null;
		// Direction 1 reads the downstream wideband interface and 0 the upstream one; any other
		// value leaves the array null and ends in the exception below.
		if(1 == direction)
			primaryChannelsRelatedToWB = (ChannelData[]) macLayerData.getWBInterface(wbInterface.
				getDescription()).getPrimaryChannelList(observer.getChannelList());
		else if(0 == direction)
			primaryChannelsRelatedToWB = (ChannelData[]) macLayerData.
					getUpWBInterface(wbInterface.getDescription()).getPrimaryChannelList(observer.getChannelList());
		
		// A wideband with no primary channels raises IllegalArgumentException, which propagates
		// out of the comparison pass.
		if(primaryChannelsRelatedToWB==null||primaryChannelsRelatedToWB.length==0)
		{
			logcat.error("No primary channel for mac layer " + macLayerData.getDescription());
			throw new IllegalArgumentException("No primary channel for mac layer " + macLayerData.getDescription());
		}
			
		//Modifying primary channel as legacy number to avoid conflicts
		Set<String> setChannelSetIndices = new HashSet<String>();//To hold unique channelsets
		String channelSetIndex = null;
		boolean isUpstream = true;
		List deviceChannelResult= new ArrayList();
		// Legacy names depend on the interface description. When it holds "downstream" past
		// position 0, the primary's own description plus "-L" and its channel set is used, e.g.
		// "Cable1/0" and set 5 give "Cable1/0-L5"; without a primary description, the text up to
		// the last '/' gets the set, "-L" and the set. Upstream descriptions always use the
		// primary's description, and anything else appends "-L" and the set to the interface
		// description.
		for(int i=0; i<primaryChannelsRelatedToWB.length; i++){
			ifDesc = ifData.getIfDescription();
			primaryChannelsRelatedToWB[i].getChannelIndex();
			// ifDesc is used as channel identifier
			if(ifDesc.toLowerCase().lastIndexOf("downstream")>0 && primaryChannelsRelatedToWB[i].getIfDescription() != null && primaryChannelsRelatedToWB[i].getIfDescription().length() > 0){
				isUpstream = false;
				ifDesc = primaryChannelsRelatedToWB[i].getIfDescription()+ "-L"+ primaryChannelsRelatedToWB[i].getChannelSetIndex();
			}
			else if (ifDesc.toLowerCase().lastIndexOf("downstream")>0 && ifDesc.lastIndexOf('/')>ifDesc.toLowerCase().lastIndexOf("downstream")){
				isUpstream = false;
				ifDesc = (ifDesc.substring(0, ifDesc.lastIndexOf('/') + 1)
						+ primaryChannelsRelatedToWB[i].getChannelSetIndex() + "-L" + primaryChannelsRelatedToWB[i].getChannelSetIndex());
			}else if(ifDesc.toLowerCase().lastIndexOf("upstream")>0 &&	ifDesc.lastIndexOf('/') > ifDesc.toLowerCase().lastIndexOf("upstream")){
				isUpstream = true;
				ifDesc = primaryChannelsRelatedToWB[i]
					.getIfDescription()+ "-L" + primaryChannelsRelatedToWB[i]
						.getChannelSetIndex();
			}
			else if(ifDesc.toLowerCase().lastIndexOf("upstream")>0){
				isUpstream = true;
				ifDesc = primaryChannelsRelatedToWB[i].getIfDescription()
							+ "-L" + primaryChannelsRelatedToWB[i].getChannelSetIndex();
			}
			else
				ifDesc = ifDesc +"-L"+primaryChannelsRelatedToWB[i].getChannelSetIndex();
			// For upstream the channel set is translated through the MAC layer's mapping when one
			// exists; in the last naming case isUpstream keeps its value from the previous entry,
			// true for the first.
			if (isUpstream && macLayerData.getUpChannelMapping(primaryChannelsRelatedToWB[i].getChannelSetIndex())!=null )
				channelSetIndex = macLayerData.
						getUpChannelMapping(primaryChannelsRelatedToWB[i].getChannelSetIndex());
			else
				channelSetIndex = primaryChannelsRelatedToWB[i].getChannelSetIndex();
	DeviceChannelData tmp = new DeviceChannelData(primaryChannelsRelatedToWB[i].getChannelIndex(), primaryChannelsRelatedToWB[i].getBw(),
						primaryChannelsRelatedToWB[i].getPrimaryBw(), ifDesc,channelSetIndex);
	if(isLogAll)			
	logcat.info("New primary channel was found with data '" + tmp.toString() + "' for mac layer " + macLayerData.getDescription());
	// A primary is returned only if neither its name nor its "ifIndex_channelSet" key was seen
	// before; both are then recorded in the caller's lists, so repeats are dropped across calls
	// within one pass.
	if(!addedChannels.contains(tmp.getIfDescription()) && 
		!addedIfIdx.contains(macLayerData.getIfIndex()+"_"+channelSetIndex)){
	addedIfIdx.add(macLayerData.getIfIndex()+"_"+channelSetIndex);					
	addedChannels.add(tmp.getIfDescription());
				deviceChannelResult.add(tmp);
	}
		}
		return (DeviceChannelData[]) deviceChannelResult.toArray(new DeviceChannelData[deviceChannelResult.size()]);
	}
	
	/**
	 * Returns true and updates the DeviceChannel object when the raw PIR or CIR differs or their
	 * scaled values differ. New values are scaled by bwFactor and stored ones by the vlink's
	 * stored factor, so a factor change alone counts: PIR 1000 at new factor 90 gives 900 and at
	 * stored factor 80 gives 800, so the channel is rewritten. Only the raw PIR and CIR are
	 * written; a channel set change is recorded separately with the previous value.
	 */
	private boolean checkChannelChanged(boolean debugEnabled,
			DeviceChannelData tmpDeviceChannelData,
			DeviceChannel legacyChannelInDb, DeviceIfData ifData,
			DeviceVLinks vlinkObjInDb, short bwFactor, short upFactor,
			short downFactor) {
		boolean channel_changed = false;
		long newPir = tmpDeviceChannelData.getPir();
		long newPirSpeed = newPir * bwFactor / INT_VAL_100;
		long newCir = tmpDeviceChannelData.getCir();
		long newCirSpeed = newCir * bwFactor / INT_VAL_100;
		long currentPir = legacyChannelInDb.getPir();
		long currentPirSpeed = currentPir
				* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
						: downFactor) / INT_VAL_100;
		long currentCir = legacyChannelInDb.getCir();
		long currentCirSpeed = currentCir
				* ((vlinkObjInDb.isUpstreamDirection()) ? upFactor
						: downFactor) / INT_VAL_100;
		String newChannelSetIndex = tmpDeviceChannelData.getChannelSetIndex();
		String currChannelSetIndex = legacyChannelInDb.getChannelSetIndex();
		// need to update PIR
		if ((newPir != currentPir) || (newPirSpeed != currentPirSpeed)
				|| (newCir != currentCir) || (newCirSpeed != currentCirSpeed)) {
			printChannelDataChangedMessage(debugEnabled,legacyChannelInDb.getName(),currentPir,newPir,currentPirSpeed,newPirSpeed,legacyChannelInDb.getCir(),newCir,newChannelSetIndex,currChannelSetIndex);
			legacyChannelInDb.setPir(newPir);
			legacyChannelInDb.setCir(newCir);
			channel_changed = true;
		}
		if (!currChannelSetIndex.equals(newChannelSetIndex)) {
			printChannelDataChangedMessage(debugEnabled,legacyChannelInDb.getName(),currentPir,newPir,currentPirSpeed,newPirSpeed,legacyChannelInDb.getCir(),newCir,newChannelSetIndex,currChannelSetIndex);
			legacyChannelInDb.setChannelSetIndex(newChannelSetIndex);
			legacyChannelInDb.setPrevChannelSet(currChannelSetIndex);
			legacyChannelInDb.setChannelsetModified();
			vlinkObjInDb.setChannelSetModified();
			channel_changed = true;
		}
		return channel_changed;
	}

	/**
	 * Debug-only log of a vlink speed change; nothing is built when debugEnabled is false.
	 */
	private void printVlinkDataChangedMessage(boolean debugEnabled,
			String vlinkName, long currentIfSpeed, long newIfSpeed,
			long currentPirSpeed, long newPirSpeed) {
		if (!debugEnabled)
			return;
		StringBuffer logStrBuff = new StringBuffer();
		logStrBuff.append(vlinkName);
		logStrBuff.append(" VlinkData speed was changed!!! currentIfSpeed=");
		logStrBuff.append(currentIfSpeed);
		logStrBuff.append(", new ifSpeed=");
		logStrBuff.append(newIfSpeed);
		logStrBuff.append(", current PIR=");
		logStrBuff.append(currentPirSpeed);
		logStrBuff.append(", new PIR=");
		logStrBuff.append(newPirSpeed);
		logcat.debug(logStrBuff.toString());
	}

	/**
	 * Debug-only log of a channel change including channel sets; the last two parameters are new
	 * then current, and callers pass them in that order.
	 */
	private void printChannelDataChangedMessage(boolean debugEnabled,
			String channelName, long currentIfSpeed, long newIfSpeed,
			long currentPirSpeed, long newPirSpeed, long currentCir,
			long newCir, String newChSet, String curChSet) {
		if (!debugEnabled)
			return;
		StringBuffer logStrBuff = new StringBuffer();
		logStrBuff.append(channelName);
		logStrBuff
				.append(" Channel speed/ChSetIndex was changed!!! currentIfSpeed=");
		logStrBuff.append(currentIfSpeed);
		logStrBuff.append(", new ifSpeed=");
		logStrBuff.append(newIfSpeed);
		logStrBuff.append(", current PIR=");
		logStrBuff.append(currentPirSpeed);
		logStrBuff.append(", new PIR=");
		logStrBuff.append(newPirSpeed);
		logStrBuff.append(", current CIR=");
		logStrBuff.append(currentCir);
		logStrBuff.append(", new CIR=");
		logStrBuff.append(newCir);
		logStrBuff.append(", current ChSetIndex=");
		logStrBuff.append(curChSet);
		logStrBuff.append(", new ChSetIndex=");
		logStrBuff.append(newChSet);
		logcat.debug(logStrBuff.toString());
	}

	/**
	 * Overload without channel set values, used for the legacy channel when a vlink's speed is
	 * rewritten.
	 */
	private void printChannelDataChangedMessage(boolean debugEnabled,
			String channelName, long currentIfSpeed, long newIfSpeed,
			long currentPirSpeed, long newPirSpeed, long currentCir, long newCir) {
		if (!debugEnabled)
			return;
		StringBuffer logStrBuff = new StringBuffer();
		logStrBuff.append(channelName);
		logStrBuff
				.append(" Channel speed/ChSetIndex was changed!!! currentIfSpeed=");
		logStrBuff.append(currentIfSpeed);
		logStrBuff.append(", new ifSpeed=");
		logStrBuff.append(newIfSpeed);
		logStrBuff.append(", current PIR=");
		logStrBuff.append(currentPirSpeed);
		logStrBuff.append(", new PIR=");
		logStrBuff.append(newPirSpeed);
		logStrBuff.append(", current CIR=");
		logStrBuff.append(currentCir);
		logStrBuff.append(", new CIR=");
		logStrBuff.append(newCir);
		logcat.debug(logStrBuff.toString());
	}

	/**
	 * Debug-only log of a vlink moving to another MAC layer ifIndex.
	 */
	private void printVlinkMacLayerChangedMessage(boolean debugEnabled,
			String vlinkName, int currentParentId, int newParentId) {
		if (!debugEnabled)
			return;
		StringBuffer logStrBuff = new StringBuffer();
		logStrBuff.append(vlinkName);
		logStrBuff
				.append(" VlinkData mac layer IF id was changed!!! current mac if=");
		logStrBuff.append(currentParentId);
		logStrBuff.append(", new if id=");
		logStrBuff.append(newParentId);
		logcat.debug(logStrBuff.toString());
	}

	/**
	 * Diffs stored aliases against the ';'-separated observed value: stored {a,b} with observed
	 * "b;c" records c as added and a as removed. A token repeated in the observed value is matched
	 * once and then reported as added, and an empty observed value reports every stored alias as
	 * removed.
	 */
	public void compareAndMarkDeviceGiaddr(Giadder[] deviceAlias,
			String obsGiaddrValue, VLinkData vlinkData) {
		HashMap deviceMap = new HashMap();
		String aliasVal = null;

		for (int i = 0; i < deviceAlias.length; i++) {
			deviceMap.put(deviceAlias[i].getValue(), deviceAlias[i].getValue());
		}

		StringTokenizer strToken = new StringTokenizer(obsGiaddrValue, ";");
		while (strToken.hasMoreTokens()) {
			aliasVal = strToken.nextToken();

			if (deviceMap.get(aliasVal) != null)
				deviceMap.remove(aliasVal);
			else
				vlinkData.addAddGiaddrChange(aliasVal);
		}

		Iterator iter = deviceMap.values().iterator();
		while (iter.hasNext()) {
			vlinkData.addRemovedGiaddrChange(iter.next().toString());
		}
	}

	/**
	 * Supplied by the constructor and used for all logging of this instance.
	 */
	private Logger logcat = null;
	/**
	 * Set at construction; keys every repository call made by the instance methods.
	 */
	String deviceName = null;
	String sysNameDeviceName = null;
	/**
	 * The shared repository from DBFactory, fetched once in the constructor.
	 */
	DataRepository db = null;

	/**
	 * Separator between the device name and the interface description in vlink names.
	 */
	private static final char VLINK_NAME_SEPARATOR = '_';
	/**
	 * Indexed by the direction codes: 0 gives "up", 1 gives "down".
	 */
	public static final String[] DIRECTION_DESCRIPTION = { "up", "down" };

	/**
	 * Holds no state; each SCE-wide query fetches the repository from DBFactory anew.
	 */
	public static class SceRepositoryData {

		public SceRepositoryData() {
		}

		/**
		 * Returns Object's default string; nothing else is formatted.
		 */
		public String toString() {
			return super.toString();
		}

		/**
		 * Fills a fresh VLinkData with the free vlinks of the SCE within its valid index range,
		 * taking the log-all flag from the global VLinkConfiguration.
		 */
		public VLinkData getNonExistingVlinks(SceObject sceObj) {
			VLinkData vlinkData = new VLinkData();
			DBFactory.getDataRepository().getAllFreeVlinksRelatedToSce(
					sceObj.getSceName(), vlinkData,
					sceObj.getMinValidVlinkIndexInSce(),
					sceObj.getMaxValidVlinkIndexInSce(),
					VLinkConfiguration.getInstanace().isLogAll());

			return vlinkData;
		}

		/**
		 * Paging call: lastBulkIndex and bulkNumOfVlinks go unchanged to the repository, which
		 * decides the page content.
		 */
		public DeviceVLinks[] getVLinksInRange(String sceName,
				String lastBulkIndex, int bulkNumOfVlinks) {
			DeviceVLinks[] vlinkResult = DBFactory.getDataRepository()
					.getVlinksInRange(sceName, lastBulkIndex, bulkNumOfVlinks);

			return vlinkResult;
		}

		/**
		 * Same paging as getVLinksInRange, with prefix added to the repository query.
		 */
		public DeviceVLinks[] getVLinksInRangeWithPrefix(String sceName,
				String lastBulkIndex, int bulkNumOfVlinks, String prefix) {
			DeviceVLinks[] vlinkResult = DBFactory.getDataRepository()
					.getVlinksPrefix(sceName, lastBulkIndex, bulkNumOfVlinks,
							prefix);

			return vlinkResult;
		}

		/**
		 * Pass-through paging query for the subscribers of one vlink.
		 */
		public String[] getSubscribersRelatedToVlink(int vlinkId,
				String direction, long customProperty, String lastBulkIndex,
				int bulkNumOfVlinks, String prefix) {
			String[] subs = DBFactory.getDataRepository()
					.getSubscribersRelatedToVlinks(vlinkId, direction,
							customProperty, lastBulkIndex, bulkNumOfVlinks,
							prefix);
			return subs;
		}

		public String[] getSubsRelatedToDevice(long customProperty,
				String[] directionAsString) {
			String[] subs = DBFactory.getDataRepository().getSubsRelatedToDevice(
					customProperty, directionAsString);

			return subs;
		}

		public String[] getSubscriberOnDevice(long customProperty,
				String[] directionAsString, String queryMode,
				String subscriberMode) {
			String[] subs = DBFactory.getDataRepository()
					.getSubscriberOnDevice(customProperty, directionAsString,
							queryMode, subscriberMode);
			return subs;
		}

		/**
		 * Returns the repository's result for removing the SCE as an array of VLinkData.
		 */
		public VLinkData[] removeSceFromVLM(String sceName) {
			return DBFactory.getDataRepository().removeSceFromVLM(sceName);
		}

		public int getSceMaxPossibleVlinks(String sceName) {
			return DBFactory.getDataRepository().getSceMaxPossibleVlinks(
					sceName);
		}

	}

}
