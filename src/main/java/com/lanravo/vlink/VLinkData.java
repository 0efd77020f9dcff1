/*
 * Collects the vlink, MAC layer and giaddr changes found for one device and hands them back as
 * filtered arrays. insertVlink files each DeviceVLinks twice: by name in a flat map, and by parent
 * id in a MacLayerObject that splits vlinks into upstream and downstream maps keyed by name.
 * DeviceVLinks keeps legacy and wideband DeviceChannel maps and a status whose transitions
 * setStatus restricts; an added status is pushed down to the channels already attached. Giadder
 * entries carry their own status, and DeviceIndices holds a device's repository fields, including
 * a giaddr string split on GIADDR_TOKEN. clear() empties the three maps so the holder can be
 * refilled.
 */
package com.lanravo.vlink;

import com.lorsaza.management.common.IPUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class VLinkData {

	
	/**
	 * Keyed by the giaddr string. Each add method puts a new Giadder, so a later call for the same
	 * string replaces the earlier entry and its status without going through Giadder.setStatus.
	 */
	private HashMap giadderList = new HashMap();
	/**
	 * Keyed by an Integer of the vlink parent id; insertVlink creates entries on demand and only
	 * clear() removes them.
	 */
	private HashMap macLayerMap = new HashMap();
	/**
	 * Keyed by vlink name. A second insert with the same name but a different parent or direction
	 * replaces the entry here, while the first vlink stays in its MacLayerObject.
	 */
	private HashMap vlinkList = new HashMap();
	/**
	 * The bandwidth factors are only stored and returned here; clear() resets both to 0.
	 */
	private short upBwFactor = 0;
	private short downBwFactor = 0;
	/**
	 * Stays -1 until setDeviceIndex is called; clear() leaves it untouched.
	 */
	private int deviceIndex = -1;
	private String deviceName = null;
	/**
	 * Separator that DeviceIndices.getGiaddrArray splits the giaddr string on.
	 */
	public static final String GIADDR_TOKEN = ";";


	/**
	 * Keeps only STATUS_DELETED vlinks; those at STATUS_MARK_AS_DELETE are not returned. The order
	 * follows HashMap iteration, not insertion.
	 */
	public final VLinkData.DeviceVLinks[] getAllRemovedVlinks(){
		ArrayList removeVlinks = new ArrayList();
		Iterator iter = vlinkList.values().iterator();		
		VLinkData.DeviceVLinks deviceVlink = null;
		while ( iter.hasNext() ){
			deviceVlink = (VLinkData.DeviceVLinks)iter.next();
			if (deviceVlink.isDeleted()){
				removeVlinks.add(deviceVlink);
			} 
		}
		return (VLinkData.DeviceVLinks[])removeVlinks.toArray(new VLinkData.DeviceVLinks[removeVlinks.size()]);		
	}// end of the method getAllRemovedVlinks
	
	/**
	 * Same scan as getAllRemovedVlinks, but it also accepts STATUS_MODIFIED vlinks.
	 */
	public final VLinkData.DeviceVLinks[] getAllRemovedandModifiedVlinks(){
		ArrayList removeVlinks = new ArrayList();
		Iterator iter = vlinkList.values().iterator();		
		VLinkData.DeviceVLinks deviceVlink = null;
		while ( iter.hasNext() ){
			deviceVlink = (VLinkData.DeviceVLinks)iter.next();
			if (deviceVlink.isDeleted() || deviceVlink.isModified()){
				removeVlinks.add(deviceVlink);
			}
		}
		return (VLinkData.DeviceVLinks[])removeVlinks.toArray(new VLinkData.DeviceVLinks[removeVlinks.size()]);		
	}// end of the method getAllRemovedandModifiedVlinks
	
	/**
	 * Indicate that new channel has been added in Vlink.
	 * Priority is given to STATUS_MODIFIED.
	 */
	public final boolean isNewChannelAdded() {
		// Stops at the first vlink that is added, or is modified and holds an added channel; an
		// empty map gives false.
		Iterator iter = vlinkList.values().iterator();
		VLinkData.DeviceVLinks deviceVlink = null;
		while(iter.hasNext()) {
			deviceVlink = (VLinkData.DeviceVLinks) iter.next();
			if(deviceVlink.isNewChannelAddedInVlink()) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * The returned array is new, so changing it leaves the map alone, but its elements are the
	 * stored vlink objects.
	 */
	public final VLinkData.DeviceVLinks[] getAllVlinks(){
		return (VLinkData.DeviceVLinks[])vlinkList.values().toArray(new VLinkData.DeviceVLinks[vlinkList.size()]);
	}
	
	/**
	 * The key is the Integer parent id used by insertVlink; returns null when no vlink with that
	 * parent has been inserted.
	 */
	public final VLinkData.MacLayerObject getMacLayer(Integer key){
		return (VLinkData.MacLayerObject)macLayerMap.get(key);
	}
	
	public final VLinkData.MacLayerObject[] getAllMacObjects(){
		return (VLinkData.MacLayerObject[])macLayerMap.values().toArray(new VLinkData.MacLayerObject[macLayerMap.size()]);
	}
	
	public final VLinkData.Giadder[] getAllGiaddr(){
		return (VLinkData.Giadder[])giadderList.values().toArray(new VLinkData.Giadder[giadderList.size()]);
	}
	
	/**
	 * Keeps only giaddr entries at STATUS_DELETED, such as those put by addRemovedGiaddrChange.
	 */
	public final VLinkData.Giadder[] getAllRemovedGiaddr(){
		ArrayList removeGiaddr = new ArrayList();
		Iterator iter = giadderList.values().iterator();		
		VLinkData.Giadder giaddr = null;
		while ( iter.hasNext() ){
			giaddr = (VLinkData.Giadder)iter.next();
			if (giaddr.isDeleted()){
				removeGiaddr.add( giaddr );
			}
		}
		return (VLinkData.Giadder[])removeGiaddr.toArray(new VLinkData.Giadder[removeGiaddr.size()]);

	}
	
	/**
	 * Returns null when no vlink was inserted under that name.
	 */
	public DeviceVLinks getVlinkByName(String vlinkName){
		Object obj = vlinkList.get(vlinkName);
		if (obj == null){
			return null;
		}
		return (DeviceVLinks)obj;
	}
	
	public void insertVlink(VLinkData.DeviceVLinks vlink){
		// Status 0 is STATUS_MAINTENANCE, which setStatus accepts whatever the current status, so
		// this overload cannot trip the status check.
		insertVlink(vlink, (short)0);
	}
	/**
	 * return true, if link list has been modified
	 */
	public final boolean isVlinkChanged(){
		// Becomes true with the first insertVlink, whatever that vlink's status, and stays true
		// until clear().
		return !vlinkList.isEmpty();
	}
	
	/**
	 * The MAC layer add runs first, so a duplicate name in the same direction under the same
	 * parent throws before vlinkList is touched. setStatus runs last, and with STATUS_ADDED it
	 * reaches only the channels attached before this call.
	 */
	public void insertVlink(VLinkData.DeviceVLinks vlink, short status){
		int parentIndex = vlink.getParentId();
		Integer parentKey = new Integer(parentIndex);
		Object obj = macLayerMap.get(parentKey);
		MacLayerObject macLayerObj = null;
		// The first vlink for a parent id creates its MacLayerObject; for example, two vlinks with
		// parent id 5 share one object.
		if (obj == null){
			macLayerObj = new MacLayerObject(parentIndex);
			macLayerMap.put(parentKey, macLayerObj);
		}else{
			macLayerObj = (MacLayerObject)obj;
		}
		macLayerObj.addVLink(vlink);
		vlinkList.put(vlink.getName(), vlink);
		vlink.setStatus(status);
	}//end of method insertVlink
	
	public void addGiaddr(String giaddr){
		// The three giaddr methods each map the string to a new Giadder that differs only in
		// status: maintenance here, added and deleted in the next two.
		giadderList.put(giaddr, new VLinkData.Giadder(giaddr, VLinkData.Giadder.STATUS_MAINTENANCE));
	}//end of addGiaddr
	
	public void addAddGiaddrChange(String giaddr){
		giadderList.put(giaddr, new VLinkData.Giadder(giaddr, VLinkData.Giadder.STATUS_ADDED));
	}// end of addAddGiaddrChange
	
	public void addRemovedGiaddrChange(String giaddr){
		giadderList.put(giaddr, new VLinkData.Giadder(giaddr,VLinkData.Giadder.STATUS_DELETED));
	}//end of addRemovedGiaddrChange
	
	public final void setUpBwFactor(short factor){
		upBwFactor = factor;
	}
	
	public final void setDownBwFactor(short factor){
		downBwFactor = factor;
	}
	
	public final void setDeviceIndex(int index){
		deviceIndex = index;
	}
	
	public final void setDeviceName(String name){
		deviceName = name;
	}
	
	public final short getUpBwFactor(){
		return upBwFactor;
	}
	
	public final short getDownBwFactor(){
		return downBwFactor;
	}
	
	public final int getDeviceIndex(){
		return deviceIndex;
	}
	
	public final String getDeviceName(){
		return deviceName;
	}
	
	
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
		
		// Giaddr entries are listed first, then each MacLayerObject's own listing of its upstream
		// and downstream vlinks.
		strBuf.append("new giaddr: " + lineSeparator);
		ArrayList lclAddedVlinks = new ArrayList(giadderList.values()); 
		for (int i =0, length = lclAddedVlinks.size(); i<length; i++){
			strBuf.append(lclAddedVlinks.get(i).toString() +lineSeparator);
		}
		
		strBuf.append("Vlinks: " + lineSeparator);
		Iterator iter = macLayerMap.values().iterator();
		while( iter.hasNext() ){
			strBuf.append( iter.next().toString() ); 
		}
		return strBuf.toString();
	}//end of toString;
	
	/**
	 * The device index and device name survive a clear; the MAC layer map is emptied with the
	 * vlinks, so the same vlinks can be inserted again.
	 */
	public void clear() {
		macLayerMap.clear();
		vlinkList.clear();
		giadderList.clear();
		// The bandwidth factors return to their initial 0, unlike the device index and name.
		upBwFactor = 0;
		downBwFactor = 0;
	}//end of clear
	
	/**
	 * Groups the vlinks that share one parent id, split by direction, each direction keyed by
	 * vlink name.
	 */
	static public class MacLayerObject { 
		
		
		/**
		 * Stays -1 until setPrevIfIndex is called.
		 */
		private int macLayerPrevIfIdx = -1;
		private HashMap downStreamDeviceVlink = new HashMap();
		private HashMap upStreamDeviceVlink = new HashMap();
		private int index;

		public MacLayerObject(int _index){
			index = _index;
		}//end c'tor
		
		public void addVLink(VLinkData.DeviceVLinks deviceVlink){
			// Only DIRECTION_UP goes upstream; any other direction value, not just DIRECTION_DOWN,
			// is filed downstream.
			if (deviceVlink.getDirection() == DeviceVLinks.DIRECTION_UP){
				addUpStreamVlink(deviceVlink);
			}else{
				addDownStreamVlink(deviceVlink);
			}//end of if (deviceVlink.getDirection() == DIRECTION_UP)
		}

		public final VLinkData.DeviceVLinks[] getDownStreamVlink(){
			return (VLinkData.DeviceVLinks[])
						downStreamDeviceVlink.values().toArray(new VLinkData.DeviceVLinks[downStreamDeviceVlink.size()]);
		}//end of getDownStreamVlink
		
		public VLinkData.DeviceVLinks[] getUpStreamVlink(){
			return (VLinkData.DeviceVLinks[])
						upStreamDeviceVlink.values().toArray(new VLinkData.DeviceVLinks[upStreamDeviceVlink.size()]);
		}//end of getUpStreamVlink
		
		
		/**
		 * The test is reversed from addVLink: only DIRECTION_DOWN reads the downstream map and any
		 * other value reads upstream. An unknown name returns null.
		 */
		public VLinkData.DeviceVLinks getVLink(short direction, String name){
			VLinkData.DeviceVLinks vlink = null;
			HashMap tempHashMap = upStreamDeviceVlink;
			if (direction == DeviceVLinks.DIRECTION_DOWN){
				tempHashMap = downStreamDeviceVlink;
			}//end of if (direction == DeviceVLinks.DIRECTION_DOWN)
			
			vlink = (VLinkData.DeviceVLinks)tempHashMap.get(name);
			return vlink;
		}// end of getVLink
		
		public final int getIndex(){
			return index;
		}
		
		public final int getPrevIfIndex(){
			return macLayerPrevIfIdx;
		}//end of getPrevIfIndex
		public final void setPrevIfIndex(int idx){
			macLayerPrevIfIdx = idx;
		}
		
		
		public String toString(){
			StringBuffer strBuf = new StringBuffer();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
			// Upstream vlinks are printed one per line through their own toString; downstream ones
			// go through the HashMap's toString as one block.
			strBuf.append("upstream vlinks:" + lineSeparator);
			Iterator iter = upStreamDeviceVlink.values().iterator();
			while(iter.hasNext()){
				strBuf.append(iter.next().toString() + lineSeparator);
			}
			if (downStreamDeviceVlink != null ){
				strBuf.append("Downstream vlinks:" + lineSeparator);
				strBuf.append(downStreamDeviceVlink.toString() + lineSeparator);
			}
			return strBuf.toString();
		}//end of toString
		
		private void addDownStreamVlink(VLinkData.DeviceVLinks deviceVlink){
				
			// HashMap.put returns the earlier value for that name, so a duplicate is found only
			// after the new vlink has taken its place; the exception then leaves insertVlink
			// before vlinkList is updated.
			if ( downStreamDeviceVlink.put(deviceVlink.name, deviceVlink) != null ){ 
				throw new IllegalArgumentException(deviceVlink.name + " already exists in downstream map");
			}//end of if
			
		}//addDownStreamVlink
		
		private void addUpStreamVlink(VLinkData.DeviceVLinks deviceVlink){
					
			// Same put-then-check order as the downstream map, applied to upstream names.
			if ( upStreamDeviceVlink.put(deviceVlink.name, deviceVlink) != null ){ 
				throw new IllegalArgumentException(deviceVlink.name + " already exists in upstream map");
			}//end of if
			
		}// end of addUpStreamVlink
	}// end of static class MacLayerObject
	
	
	/**
	 * Holds a device's repository fields exactly as passed to the constructors; no method here
	 * changes them afterward.
	 */
	static public class DeviceIndices  {

		public DeviceIndices(	String _sce_name, String _name, String _sysName,
								String _giaddr, short _upFactor, short _downFactor, short _type, 
								String _deviceIp,  boolean _isLogAll){
			// The two constructors take type and device IP in opposite order, so this call passes
			// _deviceIp before _type to match the other signature.
			this(_sce_name, _name, _sysName, _giaddr, _upFactor, _downFactor, _deviceIp, _type);
			isLogAll = _isLogAll;
		}

		public DeviceIndices(	String _sce_name, 
								String _name,
								String _sysName, 
								String _giaddr, 
								short _upFactor, 
								short _downFactor, 
							    String _deviceIp, short _type){
			sce_name = _sce_name;
			logicalName = _name;
			sysName = _sysName;
			giaddr = _giaddr;
			upFactor = _upFactor;
			downFactor = _downFactor;
			type = _type;
			deviceIp = _deviceIp;
		}
		
		public final String getGiaddr(){
			return giaddr;
		}//end of getGiaddr
		
		public final String getDeviceIP(){
			return deviceIp;
		}//end of getDeviceIP
		
		public final long getDeviceIPAsLong(){
			return IPUtilities.parseDottedIpToLong(deviceIp);
		}//end of getDeviceIPAsLong
		
		
		public final String[] getGiaddrArray(){
			// StringTokenizer skips empty tokens, so "a;;b;" yields ["a", "b"] and an empty string
			// yields an empty array.
			StringTokenizer strToken = new StringTokenizer(giaddr, GIADDR_TOKEN);
			ArrayList giaddrList = new ArrayList();
			while (strToken.hasMoreTokens()){
				giaddrList.add(strToken.nextToken());
			}
			return (String[])giaddrList.toArray(new String[giaddrList.size()]);			
		}//end of getGiaddrArray
		
		public final String getName(){ 
			return logicalName;
		}
		
		public final String getSysName(){
			return sysName;
		}
		
		public final String getSceName(){
			return sce_name;
		}//end of getSceName
		
		public final short getUpBwFactor(){
			return upFactor;
		}
		
		public final short getDownBwFactor(){
			return downFactor;
		}
		
		public final boolean isLogAll(){
			return isLogAll;
		}//end of isLogAll
		
		public final short getType(){
			return type;
		}//end of getType
		
		public final boolean isStatic(){
			// Type 0 is static and 1 is dynamic; any other value makes both isStatic and isDynamic
			// false.
			return type == 0;

		}//end of isStatic
		
		public final boolean isDynamic(){
			return type == 1;
		}//end of isDynamic
		
		
		public String toString(){
			StringBuffer str = new StringBuffer();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
			
			str.append("Device Repository Information: " 
						+ "device Name = " + logicalName +
								lineSeparator);
			str.append("sysName=" + sysName + lineSeparator);
			str.append("sce Name=" + sce_name + lineSeparator);
			str.append("giaddr=" + giaddr +lineSeparator);
			str.append("type=" + type +lineSeparator);
				
			return str.toString();
		}//ende of toString
		
		private String sce_name = null;
		private  String logicalName = null;
		private  String sysName = null;
		private  String giaddr = null;
		private  short upFactor = 0;
		private  short downFactor = 0;
		private  short  type;
		private  String deviceIp = null;
		private boolean isLogAll = false;
	} //end of class DeviceIndices
	
	/**
	 * This class uniquely identify the Vlink on device.
	 */
	static public class DeviceVLinks implements Serializable{
		/* Since this class objects may be serialized, need to change the version.
		   For reference, current version is 1. Change it whenever any member variable 
		   is added/modified/deleted */
		private static final int protocolVer = 1;
		
		//Static data members
		public final static short STATUS_MAINTENANCE = 0;
		/**
		 * Status values double as indexes into STATUS_DESC, so a new status needs a description at
		 * the same position.
		 */
		public final static short STATUS_ADDED = 1;
		public final static short STATUS_DELETED = 2;
		public final static short STATUS_MODIFIED = 3;
		public final static short STATUS_MARK_AS_DELETE = 4;
		
		/**
		 * These values index DIRECTION_DESCRIPTION in getFormatedInfo and toString, so a direction
		 * must be 0 or 1 there.
		 */
		public final static short DIRECTION_UP = 0;
		public final static short DIRECTION_DOWN = 1;
		
		public final static short VLINK_CHANNEL_TYPE_LEGACY = 0;
		public final static short VLINK_CHANNEL_TYPE_WB = 1;
		
		public final static String GIADDR_PROP_NAME = "giaddr";
		public final static String POLICY_PROP_NAME_VLINK_UP = "upVlinkId";
		public final static String POLICY_PROP_NAME_VLINK_DOWN = "downVlinkId";

		public final static String[] STATUS_DESC = { "maintenance", "added", "deleted", "modified", "marked as deleted"};
		
		public final static String[] DIRECTION_DESCRIPTION = { "UP", "DOWN"};
		
		/**
		 * Array length and slot positions of the array built by getFormatedInfo.
		 */
		public static final short VLINK_INFO_DATA_LENGTH = 6;
		public final static short VLINK_INFO_NAME = 0;
		public final static short VLINK_INFO_INDX = 1;
		public final static short VLINK_INFO_DIRECTION = 2;
		public final static short VLINK_INFO_PIR_VALUE = 3;
		public final static short VLINK_INFO_LEGACY_CHANNEL = 4;
		public final static short VLINK_INFO_WB_CHANNEL = 5;
		
		
		/**
		 * _ifspeed is stored as vlinkPir and _vlinkIndex as primaryChannelId, which getVlinkIndex
		 * returns; unlike setPrimaryChannelId, this constructor does no range check.
		 */
		public DeviceVLinks(String _name, short _direction, long _ifspeed, 
						int _ifIndex, int _parentId, int _deviceIndex, int _vlinkIndex) {
						name = _name;
						vlinkPir = _ifspeed;
						direction = _direction;
						ifIndex = _ifIndex;
						parentId = _parentId;
						deviceIdx = _deviceIndex;
						primaryChannelId = _vlinkIndex;
		}
		
		/**
		 * Speed, ifIndex, parent id and device index are set to -1, so insertVlink would file such
		 * a vlink under parent key -1.
		 */
		public DeviceVLinks( String _name, short _direction, int channelIndex) {
				this(_name, _direction, (long)-1, 
						(int)-1, (int)-1, (int)-1, channelIndex);
		}
		
		public void addLegacyChannel(DeviceChannel vlink) {
			// Keyed by channel name. put runs before the check, so on a duplicate the new channel
			// has already replaced the old one when the exception is thrown.
			Object prevValue = legacyChannel.put(vlink.getName(), vlink);
			if(prevValue != null) {
				throw new IllegalArgumentException(
					"Failed to add legacy channel to Vlink Data " + toString() + ", previous object=" + prevValue);
			}
		}
		
		public void addWBChannel(DeviceChannel vlink){
			Object prevValue = wbChannel.put(vlink.getName(), vlink);
			if(prevValue != null){
				throw new IllegalArgumentException(
						"Failed to add WB channel to Vlink Data " + toString() + ", previous object=" + prevValue);
			}
		}//end of addWBChannel
		
		public final short getDirection() {
			return direction;
		}
		
		public final String getDirectionAsString() {
			// Any direction other than DIRECTION_UP reports "DOWN".
			return isUpstreamDirection() ? "UP" : "DOWN";
		}
		
		public final boolean isUpstreamDirection() {
			return direction == DIRECTION_UP;
		}
		
		public final String getIfInfo() {
			return ifInfo;
		}
	
		public final String getName() {
			return name;
		}
		
		public final void setName(String _name) {
			name = _name;
		}
		
		public final int getParentId() {
			return parentId;
		}
		
		public final void setParentId(int id) {
			parentId = id;
		}
	
		public final int getIfIndex() {
			return ifIndex;
		}
		
		public final int getVlinkIndex(){
			return primaryChannelId;
		}//end of getVlinkIndex

		/**
		 * A modified vlink answers true if any legacy or wideband channel is added, an added vlink
		 * answers true at once, and any other status gives false whatever its channels hold.
		 */
		public final boolean isNewChannelAddedInVlink() {
			boolean retFlag = false;
			DeviceChannel channel = null;
			Iterator iter = legacyChannel.values().iterator();
			
			if(isModified()) {
			// Check legacy channels
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
					if(channel.isAdded()) {
						return true;
					}
				}
			
				// Check wideband channels
				iter = wbChannel.values().iterator();
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
					if(channel.isAdded()) {
						return true;
					}
				}
			} else if(isAdded()) {
				return true;
			} 
			return retFlag;
		}
		
		/**
		 * For a modified vlink it collects the indexes of deleted channels; for a deleted vlink,
		 * every channel's index whatever its status; otherwise an empty array. Legacy entries come
		 * before wideband ones, each group in HashMap order.
		 */
		public final Integer[] getRemovedChannelIndexes(){
			List<Integer> removedlist = new ArrayList<Integer>();
			
			DeviceChannel channel = null;
		
			Iterator iter = legacyChannel.values().iterator();
			
			if (isModified()){
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
					if(channel.isDeleted()) {
						removedlist.add(channel.getChannelIndex()); 
					}
				}
				
				iter = wbChannel.values().iterator();
				
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
					if(channel.isDeleted()) {
						removedlist.add(channel.getChannelIndex()); 
					}
				}
			}else if (isDeleted()){
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
						removedlist.add(channel.getChannelIndex());
				}
				
				iter = wbChannel.values().iterator();
				
				while(iter.hasNext()) {
					channel = (DeviceChannel) iter.next();
						removedlist.add(channel.getChannelIndex());
				}
			}//end of else
			return removedlist.toArray(new Integer[removedlist.size()]);
		}//end of getRemovedChannelIndexes
		
		public final int getDeviceIndex(){
			return deviceIdx;
		}
		
		public final void setPrimaryChannelId(int index){
			// Zero and negatives are rejected, so 0 throws and 1 is stored.
			if (index < 1){
				throw new IllegalArgumentException("VLink Index: " + index + " is out of range");
			}
			primaryChannelId = index;
		}//end of setPrimaryChannelId
		
		
		public final long getIfSpeed(){
			return vlinkPir;
		}//end of getIfspeed()
		
		public final void setSpeed(long _ifSpeed){
			vlinkPir = _ifSpeed;
		}//end of setSpeed

		public Object[] getFormatedInfo(){
			
			/**
			 * To change Vlink name from "Vlink-mac-0:UP"  to "Vlink-mac-0:WB-x(vlinkInstance)"
			 */
			if (name.indexOf(':') > name.indexOf("downstream")){
				if ((name.indexOf("Modular") < 0) && (name.indexOf("Integrated") < 0)){
					// The rename is written back to name, so getName() and toString() show it
					// afterward. Later calls give the same result while the primary channel id is
					// unchanged: "Vlink-mac-0:UP" with id 3 becomes "Vlink-mac-0:WB-3" and then
					// stays so.
					name = changeVlinkName(name);
				}
			}
			// The legacy slot always receives an array, possibly empty; the wideband slot stays
			// null unless at least one wideband channel exists.
			Object[] retObject = new Object[VLINK_INFO_DATA_LENGTH];
			
			retObject[VLINK_INFO_NAME] = name;
			retObject[VLINK_INFO_INDX] = Integer.toString(primaryChannelId);
			retObject[VLINK_INFO_DIRECTION] = DeviceVLinks.DIRECTION_DESCRIPTION[direction];
			retObject[VLINK_INFO_PIR_VALUE] = Long.toString(vlinkPir);
			
			Object[] legacyChannelInfo = new Object[legacyChannel.size()];
			Object[] deviceChannelArray = legacyChannel.values().toArray();				
			
//			put legacy channel only
			for(int i = 0; i < legacyChannelInfo.length; i++) {
				legacyChannelInfo[i] = ((DeviceChannel) deviceChannelArray[i]).getFormattedInfo();				
			}
			
			retObject[VLINK_INFO_LEGACY_CHANNEL] = legacyChannelInfo;		
			retObject[VLINK_INFO_WB_CHANNEL] = null;
			
			deviceChannelArray = wbChannel.values().toArray();
			Object[] wbChannelInfo = new Object[wbChannel.size()];
			for(int i = 0; i < deviceChannelArray.length; i++){
				wbChannelInfo[i] = ((DeviceChannel) deviceChannelArray[i]).getFormattedInfo();				
			}
		
			if(deviceChannelArray != null && deviceChannelArray.length > 0) {
				retObject[VLINK_INFO_WB_CHANNEL] = wbChannelInfo;				
			}  
			return retObject;
		}//end of getFormatedInfo()
		
		private String changeVlinkName(String _vlinkName){
			// Keeps everything up to and including the first ':' and appends "WB-" plus
			// getVlinkIndex().
			_vlinkName = _vlinkName.substring(0, (_vlinkName.indexOf(':') + 1)) + "WB-" + getVlinkIndex();
			return _vlinkName;
		}//end of changeVlinkName
		
		public void setDirtyBit() {
			dirtyBit = true;
		}
		
		public boolean isDirty() {
			return !dirtyBit;
		}
		
		public void setStatus(short newStatus) {
			// A change is rejected only when the current and new status are both non-maintenance
			// and differ: ADDED to DELETED throws, ADDED to MAINTENANCE to DELETED passes, and
			// setting the same status again is allowed.
			if(status != STATUS_MAINTENANCE && newStatus != STATUS_MAINTENANCE && newStatus != status) {
				throw new IllegalArgumentException(name + " vlink status can not be changed to " + STATUS_DESC[newStatus] + 
								", its current status " + STATUS_DESC[status]);
			}

			status = newStatus;
			
			// an added vlink passes its status on to all of its channels
			if (isAdded()){

				// Only channels present now are updated; a channel attached later through
				// addChannel keeps its own status.
				Iterator iter = legacyChannel.values().iterator();
				while(iter.hasNext()) {
					((DeviceChannel) iter.next()).setStatus(newStatus);
				}
		
				iter = wbChannel.values().iterator();
				while(iter.hasNext()) {
					((DeviceChannel) iter.next()).setStatus(newStatus);
				}
			}//end of if (isAdded())
		}//end of setStatus

		public boolean isAdded() {
			return status == STATUS_ADDED;
		}
		
		public boolean isDeleted() {
			return status == STATUS_DELETED;
		}
		
		public boolean isChannelDeleted() {
			// Only wideband channels are checked, and only while the vlink is modified; deleted
			// legacy channels do not count.
			if(status != STATUS_MODIFIED) {
				return false;
			} else {
				// Check whether some wideband channels are deleted
				Iterator wbKeysIterator = wbChannel.keySet().iterator();
				while(wbKeysIterator.hasNext()) {
					if((wbChannel.get(wbKeysIterator.next())).isDeleted()) {
						return true;
					}
				}
			}
			return false;
		}//end of isChannelDeleted
		
		public boolean isMarkToBeDeleted(){
			return status == STATUS_MARK_AS_DELETE;
		}
		
		public boolean isModified() {
			return status == STATUS_MODIFIED;
		}
		
		public void setMacLayerWasModified() {
			isMacLayerModified = true;
		}
		
		public final boolean isMacLayerModified() {
			return isMacLayerModified;
		}
		
		public void setChannelSetModified() {
			isChannelSetModified = true;
		}
		
		public final boolean isChannelSetModified() {
			return isChannelSetModified;
		}
		
		public String getStatusDescription() {
			return STATUS_DESC[status];
		}
		
		/**
		 * Routing depends on DeviceChannel.isLegacy(): true goes to the legacy map, anything else
		 * to the wideband map, each rejecting duplicate names.
		 */
		public void addChannel(DeviceChannel channel) {
			if(channel.isLegacy()) {
				addLegacyChannel(channel);
			} else {
				addWBChannel(channel);
			}
		}
		
		public final DeviceChannel[] getLegacyChannels() {
			return (DeviceChannel[])legacyChannel.values().toArray(
								new DeviceChannel[legacyChannel.size()]);
		}//end of getLegacyChannels
		
		public final DeviceChannel getLegacyChannel(String channelName) {
			return (DeviceChannel)legacyChannel.get(channelName);
		}//end of getLegacyChannel

		/**
		 * Returns a new set holding the legacy map's keys, which are the channel names given to
		 * addLegacyChannel.
		 */
		public final Set getLegacyChannelIndexes() {
			HashSet channelSet = new HashSet();
			Iterator iter = legacyChannel.keySet().iterator();
			while (iter.hasNext()) {
				channelSet.add(iter.next().toString());
			}
			return channelSet;
		}//end of getLegacyChannelIndexes
		
		
		public final Set<String> getWBChannelIndexes() {
			Set<String> channelSet = new HashSet<String>();
			Iterator<String> iter = wbChannel.keySet().iterator();
			while (iter.hasNext()) {
				channelSet.add(iter.next().toString());
			}
			return channelSet;
		}//end of getWBChannelIndexes
		
		/**
		 * Returns null when there are no wideband channels, otherwise the internal map itself, so
		 * changes a caller makes to it change this vlink.
		 */
		public final HashMap<String, DeviceChannel> getWideBandChannel(){
			if(wbChannel.isEmpty()){
				return null;  
			} else {
				return wbChannel;
			}
		}//end of getWideBandChannel
		
		public String toString(){
			StringBuffer str = new StringBuffer();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
			str.append("Device Vlinks Data: " + "Vlink Name = " + name +
								lineSeparator);
			str.append("vlink Index=" + primaryChannelId + lineSeparator);
			str.append("direction =" + DIRECTION_DESCRIPTION[direction] + lineSeparator);
			str.append("if speed=" + vlinkPir + lineSeparator);
			str.append("parent id=" + parentId + lineSeparator);
			str.append("deviceIndex=" + deviceIdx + lineSeparator);
			str.append("ifInfo=" + ifInfo + lineSeparator);
			str.append("status=" + STATUS_DESC[status] + lineSeparator);
			if (legacyChannel != null){
				str.append("Legacy Channel Info: " + lineSeparator +legacyChannel);
			}
			if (wbChannel != null){
				str.append("Wideband Channel Info: " + lineSeparator + wbChannel);
			}
			
			return str.toString();
		}//ende of toString
		
		private int primaryChannelId = -1;
		private String name = null;
		private short direction = DIRECTION_UP;
		
		/**
		 * Speed given at construction or by setSpeed; getIfSpeed returns it and getFormatedInfo
		 * reports it in the PIR slot.
		 */
		private long vlinkPir = 0;
		private int parentId = -1;
		private int ifIndex = -1;
		private int deviceIdx = -1;
		private HashMap legacyChannel = new HashMap();
		private HashMap<String, DeviceChannel> wbChannel = new HashMap<String, DeviceChannel>();
		private String ifInfo = null;
		private boolean dirtyBit = false;
		
		/**
		 * Starts at maintenance, so the first setStatus call cannot be rejected.
		 */
		private short status = STATUS_MAINTENANCE;
		private boolean isMacLayerModified = false;
		private boolean isChannelSetModified = false;
		
		}//end of class DeviceVLinks
	
	/**
	 * A giaddr value with a status; the same numeric values as DeviceVLinks, with its own
	 * description table.
	 */
	static public class Giadder {

		public Giadder(String _value){
			this(_value, STATUS_MAINTENANCE);
		}
		
		public Giadder(String _value, short _status){
			value = _value;
			status = _status;
		}
		
		public final String getValue(){
			return value;
		}//end of getValue
		
		public void setStatus(short newStatus) {
			// Any status other than maintenance is final here: ADDED to DELETED throws, and so
			// does ADDED to MAINTENANCE.
			if(status != STATUS_MAINTENANCE) {
				throw new IllegalArgumentException(value + " giadder status can not be changed to " + STATUS_DESC[newStatus] + 
								", its current status " + STATUS_DESC[status]);
			}
			status = newStatus;
		}//end of setStatus
		
		public boolean isAdded() {
			return status == STATUS_ADDED;
		}
		
		public boolean isDeleted() {
			return status == STATUS_DELETED;
		}
		
		public String toString(){
			StringBuffer str = new StringBuffer();
			String lineSeparator = VLinkMngrMBean.LINE_SEPARATOR;
			str.append("IP value=" + value + lineSeparator);
			str.append("status=" + STATUS_DESC[status] + lineSeparator);
			return str.toString();
		}//end of toString
		
		private String value = null;
		private short status = 0;
		public final static short STATUS_MAINTENANCE = 0;
		public final static short STATUS_ADDED = 1;
		public final static short STATUS_DELETED = 2;
		/**
		 * Indexed by the status values above, so statuses 0 to 2 each have a description.
		 */
		public final static String[] STATUS_DESC = { "maintenance", "added", "deleted"};
	}//end of class Giadder
}
