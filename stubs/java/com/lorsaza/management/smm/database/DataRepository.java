// Stand-in for the management host's framework: the data repository, in memory (devices, vlinks, channels, subscribers).
package com.lorsaza.management.smm.database;

import com.lanravo.vlink.DeviceChannel;
import com.lanravo.vlink.VLinkData;
import com.lanravo.vlink.VLinkData.DeviceIndices;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.device.ReducedNumberOfVlinksInSceException;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Indexes (devices; vlinks and channels per SCE and direction) are given lowest free first.
 * Subscribers are the host's data: they are seeded from the CSV file that system property
 * "subscribers.file" names (default codeRoot/config/subscribers.csv), one
 * "name,giaddr,upVlinkId,downVlinkId,DOCSIS version" a line; the vlink ids hold channel indexes.
 */
public class DataRepository {
	private static final Logger logcat = Logger.getLogger(DataRepository.class);
	private static final short UP = 0;

	public static class SubscriberData implements Serializable {
		private final String name;
		Long giaddr;
		Integer upVlinkId;
		Integer downVlinkId;
		final String docsis;

		SubscriberData(String name, Long giaddr, Integer up, Integer down, String docsis) {
			this.name = name;
			this.giaddr = giaddr;
			this.upVlinkId = up;
			this.downVlinkId = down;
			this.docsis = docsis;
		}

		public String getName() {
			return name;
		}

		Integer get(String property) {
			return "upVlinkId".equals(property) ? upVlinkId : downVlinkId;
		}

		public String toString() {
			return name + "[giaddr=" + (giaddr == null ? "" : IPUtilities.ipLongToString(giaddr)) + ", up=" + upVlinkId
					+ ", down=" + downVlinkId + "]";
		}
	}

	private static class ChannelRow {
		String name;
		short type;
		String channelSet;
		long pir;
		long cir;
		int index;
	}

	private static class VlinkRow {
		String name;
		short direction;
		long ifSpeed;
		int ifIndex;
		int parentId;
		int index;
		final Map<String, ChannelRow> channels = new LinkedHashMap<String, ChannelRow>();
	}

	private static class DeviceRow {
		DeviceIndices indices;
		int index;
		final Map<String, VlinkRow> vlinks = new LinkedHashMap<String, VlinkRow>();
	}

	private final Map<String, DeviceRow> devices = new LinkedHashMap<String, DeviceRow>();
	private final Map<String, Integer> sceMax = new HashMap<String, Integer>();
	private final List<SubscriberData> subscribers = new ArrayList<SubscriberData>();

	DataRepository() {
		File file = new File(System.getProperty("subscribers.file", FileManagerMBean.getCodeRoot() + "config/subscribers.csv"));
		if (!file.isFile())
			return;
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				String[] f = line.split(",", -1);
				if (line.trim().isEmpty() || line.startsWith("#") || f.length < 5)
					continue;
				subscribers.add(new SubscriberData(f[0].trim(), f[1].trim().isEmpty() ? null
						: IPUtilities.parseDottedIpToLong(f[1].trim()), number(f[2]), number(f[3]), f[4].trim()));
			}
			logcat.info(subscribers.size() + " subscribers read from " + file);
		} catch (IOException | RuntimeException e) {
			logcat.error("Cannot read the subscribers of " + file, e);
		}
	}

	private static Integer number(String s) {
		return s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
	}

	// ---------------- devices ----------------

	public synchronized HashMap getAllDevices() {
		HashMap<String, DeviceIndices> all = new HashMap<String, DeviceIndices>();
		for (DeviceRow d : devices.values())
			all.put(d.indices.getName(), d.indices);
		return all;
	}

	public synchronized int getNumberOfDevices() {
		return devices.size();
	}

	public synchronized DeviceIndices getDevice(String name) {
		DeviceRow d = devices.get(name);
		return d == null ? null : d.indices;
	}

	public synchronized boolean setDeviceHostName(String name, String hostName) {
		DeviceRow d = devices.get(name);
		if (d == null)
			return false;
		d.indices = with(d.indices, d.indices.getName(), hostName, d.indices.getGiaddr());
		return true;
	}

	private static DeviceIndices with(DeviceIndices i, String name, String sysName, String giaddr) {
		return new DeviceIndices(i.getSceName(), name, sysName, giaddr, i.getUpBwFactor(), i.getDownBwFactor(),
				i.getType(), i.getDeviceIP(), i.isLogAll());
	}

	private DeviceRow addDevice(DeviceIndices indices) {
		Set<Integer> used = new HashSet<Integer>();
		for (DeviceRow d : devices.values())
			used.add(d.index);
		DeviceRow row = new DeviceRow();
		row.indices = indices;
		row.index = lowestFree(used, 1);
		devices.put(indices.getName(), row);
		return row;
	}

	private static int lowestFree(Set<Integer> used, int min) {
		int i = min;
		while (used.contains(i))
			i++;
		return i;
	}

	/**
	 * Stores the device and applies the change set in place: ADDED vlinks and channels get
	 * indexes in [min,max], DELETED ones are dropped, MODIFIED ones stored. -1 on failure, 1 for
	 * a new device, 0 otherwise.
	 */
	public synchronized int updateDeviceAndVlinks(DeviceIndices indices, VLinkData changes, int min, int max)
			throws ReducedNumberOfVlinksInSceException {
		String sce = indices.getSceName();
		if (max < min) {
			logcat.error("No valid vlink index range for SCE " + sce + ": " + min + ".." + max);
			return -1;
		}
		for (DeviceRow d : devices.values())
			if (sce.equals(d.indices.getSceName()))
				for (VlinkRow v : d.vlinks.values())
					if (v.index > max)
						throw new ReducedNumberOfVlinksInSceException("SCE " + sce + " now takes vlink indexes up to " + max
								+ ", but vlink " + v.name + " has index " + v.index);
		DeviceRow device = devices.get(indices.getName());
		boolean isNew = device == null;
		if (isNew)
			device = addDevice(indices);
		else
			device.indices = indices;
		for (DeviceVLinks v : changes.getAllVlinks()) {
			VlinkRow row = device.vlinks.get(v.getName());
			if (v.isDeleted()) {
				device.vlinks.remove(v.getName());
			} else if (v.isAdded() || v.isModified() && row != null) {
				if (row == null || v.isAdded()) {
					device.vlinks.remove(v.getName());
					row = new VlinkRow();
					row.name = v.getName();
					row.direction = v.getDirection();
					row.index = lowestFree(used(sce, v.getDirection(), false), min);
					if (row.index <= max)
						v.setPrimaryChannelId(row.index);
					else
						row.index = -1;
				}
				row.ifSpeed = v.getIfSpeed();
				row.ifIndex = v.getIfIndex();
				row.parentId = v.getParentId();
				device.vlinks.put(row.name, row);
				List<DeviceChannel> channels = new ArrayList<DeviceChannel>(Arrays.asList(v.getLegacyChannels()));
				if (v.getWideBandChannel() != null)
					channels.addAll(v.getWideBandChannel().values());
				for (DeviceChannel c : channels) {
					ChannelRow cr = row.channels.get(c.getName());
					if (c.isDeleted()) {
						row.channels.remove(c.getName());
						continue;
					}
					if (cr == null || c.isAdded()) {
						cr = new ChannelRow();
						cr.name = c.getName();
						cr.type = c.getType();
						cr.index = lowestFree(used(sce, row.direction, true), min);
						if (cr.index > max)
							cr.index = -1;
						row.channels.put(cr.name, cr);
						c.setChanelIndex(cr.index, row.index);
					}
					cr.pir = c.getPir();
					cr.cir = c.getCir();
					cr.channelSet = c.getChannelSetIndex();
				}
			}
		}
		sceMax.put(sce, max);
		return isNew ? 1 : 0;
	}

	/** The vlink (or channel) indexes in use on the SCE in that direction. */
	private Set<Integer> used(String sce, short direction, boolean channels) {
		Set<Integer> used = new HashSet<Integer>();
		for (DeviceRow d : devices.values())
			if (sce.equals(d.indices.getSceName()))
				for (VlinkRow v : d.vlinks.values())
					if (v.direction == direction) {
						if (!channels)
							used.add(v.index);
						else
							for (ChannelRow c : v.channels.values())
								used.add(c.index);
					}
		return used;
	}

	/** Fills out with copies of the device's vlinks, channels, giaddrs and factors; false for an unknown device. */
	public synchronized boolean getAllVlinksRelateToDevice(String name, VLinkData out) {
		DeviceRow d = devices.get(name);
		if (d == null)
			return false;
		out.setDeviceIndex(d.index);
		out.setDeviceName(name);
		out.setUpBwFactor(d.indices.getUpBwFactor());
		out.setDownBwFactor(d.indices.getDownBwFactor());
		for (String giaddr : d.indices.getGiaddrArray())
			out.addGiaddr(giaddr);
		for (VlinkRow v : d.vlinks.values())
			out.insertVlink(copy(d, v));
		return true;
	}

	private static DeviceVLinks copy(DeviceRow d, VlinkRow v) {
		DeviceVLinks copy = new DeviceVLinks(v.name, v.direction, v.ifSpeed, v.ifIndex, v.parentId, d.index, v.index);
		for (ChannelRow c : v.channels.values())
			copy.addChannel(new DeviceChannel(d.index, c.index, v.index, c.name, c.type, c.channelSet, c.pir, c.cir,
					(short) 0));
		return copy;
	}

	/** Removes the device; its vlinks come back DELETED and its giaddrs removed. */
	public synchronized VLinkData removeDevice(String name, boolean isLogAll) {
		VLinkData removed = new VLinkData();
		DeviceRow d = devices.remove(name);
		if (d == null)
			return removed;
		removed.setDeviceName(name);
		removed.setDeviceIndex(d.index);
		for (String giaddr : d.indices.getGiaddrArray())
			removed.addRemovedGiaddrChange(giaddr);
		for (VlinkRow v : d.vlinks.values())
			removed.insertVlink(copy(d, v), DeviceVLinks.STATUS_DELETED);
		if (isLogAll)
			logcat.info("Device " + name + " removed with " + d.vlinks.size() + " vlinks");
		return removed;
	}

	/** Drops the vlinks of every device on the SCE, each device's come back DELETED. */
	public synchronized VLinkData[] removeSceFromVLM(String sce) {
		List<VLinkData> result = new ArrayList<VLinkData>();
		for (DeviceRow d : devices.values())
			if (sce.equals(d.indices.getSceName())) {
				VLinkData data = new VLinkData();
				data.setDeviceName(d.indices.getName());
				data.setDeviceIndex(d.index);
				for (VlinkRow v : d.vlinks.values())
					data.insertVlink(copy(d, v), DeviceVLinks.STATUS_DELETED);
				d.vlinks.clear();
				result.add(data);
			}
		sceMax.remove(sce);
		return result.toArray(new VLinkData[0]);
	}

	public synchronized int getSceMaxPossibleVlinks(String sce) {
		Integer max = sceMax.get(sce);
		return max == null ? 0 : max;
	}

	/** One MARK_AS_DELETE vlink, with one channel of the same index, for each index in [min,max] that no vlink or channel of the SCE uses. */
	public synchronized boolean getAllFreeVlinksRelatedToSce(String sce, VLinkData out, int min, int max, boolean isLogAll) {
		for (short dir = 0; dir < 2; dir++) {
			Set<Integer> used = used(sce, dir, false);
			used.addAll(used(sce, dir, true));
			for (int i = min; i <= max; i++)
				if (!used.contains(i)) {
					String name = "free-" + DeviceVLinks.DIRECTION_DESCRIPTION[dir] + "-" + i;
					DeviceVLinks v = new DeviceVLinks(name, dir, i);
					v.addChannel(new DeviceChannel(-1, i, i, name, DeviceChannel.CHANNEL_TYPE_LEGACY, "", -1, -1, (short) 0));
					out.insertVlink(v, DeviceVLinks.STATUS_MARK_AS_DELETE);
				}
		}
		return true;
	}

	/** Moves the giaddr from one device to another, creating the new one from its indices when it is missing. */
	public synchronized boolean moveGiaddrValueFromDevice(String giaddr, String oldDevice, String newDevice,
			DeviceIndices newIndices, VLinkData changed) {
		DeviceRow old = devices.get(oldDevice);
		if (old != null)
			old.indices = with(old.indices, oldDevice, old.indices.getSysName(),
					old.indices.getGiaddr().replace(giaddr + VLinkData.GIADDR_TOKEN, ""));
		DeviceRow target = devices.get(newDevice);
		if (target == null) {
			if (newIndices == null)
				return false;
			addDevice(with(newIndices, newDevice, newIndices.getSysName(), giaddr + VLinkData.GIADDR_TOKEN));
		} else if (!Arrays.asList(target.indices.getGiaddrArray()).contains(giaddr)) {
			target.indices = with(target.indices, newDevice, target.indices.getSysName(),
					target.indices.getGiaddr() + giaddr + VLinkData.GIADDR_TOKEN);
		}
		return true;
	}

	/** Stores the static device in place of the dynamic one, taking over its vlinks. */
	public synchronized boolean createStaticInsteadOfDynamicDevice(DeviceIndices staticDevice, String dynamicName,
			VLinkData changed) {
		DeviceRow dynamic = devices.remove(dynamicName);
		if (dynamic == null || devices.containsKey(staticDevice.getName())) {
			if (dynamic != null)
				devices.put(dynamicName, dynamic);
			return false;
		}
		dynamic.indices = staticDevice;
		devices.put(staticDevice.getName(), dynamic);
		return true;
	}

	// ---------------- vlink reads ----------------

	public synchronized int getNumOfVlinksRelateToDevice(String name, short direction) {
		DeviceRow d = devices.get(name);
		if (d == null)
			return -1;
		int n = 0;
		for (VlinkRow v : d.vlinks.values())
			n += v.direction == direction ? 1 : 0;
		return n;
	}

	/** {vlink index, channel index} for each channel of the device's vlinks in the direction. */
	public synchronized ArrayList getDeviceVlinkList(String name, short direction) {
		ArrayList<Integer[]> list = new ArrayList<Integer[]>();
		DeviceRow d = devices.get(name);
		if (d != null)
			for (VlinkRow v : d.vlinks.values())
				if (v.direction == direction)
					for (ChannelRow c : v.channels.values())
						list.add(new Integer[] { v.index, c.index });
		return list;
	}

	public synchronized DeviceVLinks[] getVlinksInRange(String sce, String lastName, int n) {
		return getVlinksPrefix(sce, lastName, n, null);
	}

	/** The SCE's vlinks sorted by name, after lastName, starting with prefix, at most n. */
	public synchronized DeviceVLinks[] getVlinksPrefix(String sce, String lastName, int n, String prefix) {
		TreeMap<String, DeviceVLinks> sorted = new TreeMap<String, DeviceVLinks>();
		for (DeviceRow d : devices.values())
			if (sce.equals(d.indices.getSceName()))
				for (VlinkRow v : d.vlinks.values())
					if ((lastName == null || v.name.compareTo(lastName) > 0) && (prefix == null || v.name.startsWith(prefix)))
						sorted.put(v.name, copy(d, v));
		List<DeviceVLinks> page = new ArrayList<DeviceVLinks>(sorted.values());
		return page.subList(0, Math.min(n, page.size())).toArray(new DeviceVLinks[0]);
	}

	public synchronized Object[] getVlinkData(int index, short direction, String sce) {
		return rows((d, v) -> v.index == index && v.direction == direction && sce.equals(d.indices.getSceName()));
	}

	public synchronized Object[] getVlinkDataByIndexAndName(int index, short direction, String namePrefix) {
		return rows((d, v) -> v.index == index && v.direction == direction && v.name.startsWith(namePrefix));
	}

	public synchronized Object[] getVlinkData(String name) {
		return rows((d, v) -> v.name.equals(name));
	}

	public synchronized Object[] getChannelVlinkData(String channelName) {
		return rows((d, v) -> v.channels.containsKey(channelName));
	}

	private interface VlinkFilter {
		boolean accept(DeviceRow d, VlinkRow v);
	}

	/** Rows laid out as VLinkMngrMBean's VLINK_DATA_* and CHANNEL_DATA_* say. */
	private Object[] rows(VlinkFilter filter) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (DeviceRow d : devices.values())
			for (VlinkRow v : d.vlinks.values())
				if (filter.accept(d, v)) {
					List<Object[]> legacy = new ArrayList<Object[]>();
					List<Object[]> wb = new ArrayList<Object[]>();
					for (ChannelRow c : v.channels.values())
						(c.type == DeviceChannel.CHANNEL_TYPE_LEGACY ? legacy : wb).add(
								new Object[] { c.index, c.name, c.pir, c.cir, null });
					rows.add(new Object[] { v.index, d.indices.getName(), v.direction, v.ifSpeed, null, null, v.name,
							legacy.toArray(), wb.isEmpty() ? null : wb.toArray(), null });
				}
		return rows.toArray();
	}

	/** The names of the device's vlinks in the other direction on the same MAC domain. */
	public synchronized Object getAssociateVlinks(Integer index, String device, short direction, short otherDirection) {
		List<String> names = new ArrayList<String>();
		DeviceRow d = devices.get(device);
		if (d != null)
			for (VlinkRow v : d.vlinks.values())
				if (v.index == index && v.direction == direction)
					for (VlinkRow o : d.vlinks.values())
						if (o.direction == otherDirection && o.parentId == v.parentId)
							names.add(o.name);
		return names.toArray();
	}

	/** The name of the channel of that index and direction on the device that owns the giaddr. */
	public synchronized String getChannelName(int channelIndex, short direction, String giaddr) {
		for (DeviceRow d : devices.values())
			if (giaddr.equals(d.indices.getDeviceIP()) || Arrays.asList(d.indices.getGiaddrArray()).contains(giaddr))
				for (VlinkRow v : d.vlinks.values())
					if (v.direction == direction)
						for (ChannelRow c : v.channels.values())
							if (c.index == channelIndex)
								return c.name;
		return null;
	}

	// ---------------- subscribers ----------------

	private List<SubscriberData> subscribers(Predicate<SubscriberData> filter) {
		List<SubscriberData> found = new ArrayList<SubscriberData>();
		for (SubscriberData s : subscribers)
			if (filter.test(s))
				found.add(s);
		return found;
	}

	private static String[] names(List<SubscriberData> subs) {
		String[] names = new String[subs.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = subs.get(i).getName();
		Arrays.sort(names);
		return names;
	}

	/** Clears the vlink ids of the giaddr's subscribers that point at channels the vlinks removed. */
	public synchronized List removeVlinksFromSubs(DeviceVLinks[] vlinks, long giaddr) {
		Set<Integer> up = new HashSet<Integer>();
		Set<Integer> down = new HashSet<Integer>();
		for (DeviceVLinks v : vlinks)
			(v.getDirection() == UP ? up : down).addAll(Arrays.asList(v.getRemovedChannelIndexes()));
		List<SubscriberData> changed = new ArrayList<SubscriberData>();
		for (SubscriberData s : subscribers(s -> s.giaddr != null && s.giaddr == giaddr)) {
			boolean change = false;
			if (s.upVlinkId != null && up.contains(s.upVlinkId)) {
				s.upVlinkId = null;
				change = true;
			}
			if (s.downVlinkId != null && down.contains(s.downVlinkId)) {
				s.downVlinkId = null;
				change = true;
			}
			if (change)
				changed.add(s);
		}
		return changed;
	}

	public synchronized List removeVlinksFromSubsAssignedToGiaddr(long giaddr) {
		List<SubscriberData> changed = subscribers(
				s -> s.giaddr != null && s.giaddr == giaddr && (s.upVlinkId != null || s.downVlinkId != null));
		for (SubscriberData s : changed)
			s.upVlinkId = s.downVlinkId = null;
		return changed;
	}

	public synchronized void updateSubsGiaddrValue(long[] oldGiaddrs, long newGiaddr) {
		for (long old : oldGiaddrs)
			for (SubscriberData s : subscribers(s -> s.giaddr != null && s.giaddr == old))
				s.giaddr = newGiaddr;
	}

	public synchronized void clearGiaddrPropertiesFromDB(String ip) {
		long giaddr = IPUtilities.parseDottedIpToLong(ip);
		for (SubscriberData s : subscribers(s -> s.giaddr != null && s.giaddr == giaddr))
			s.giaddr = null;
	}

	/** The giaddr's subscribers that lack one of the vlink ids; null when there are none. */
	public synchronized String[] getSubsRelatedToDevice(long giaddr, String[] properties) {
		List<SubscriberData> found = subscribers(s -> s.giaddr != null && s.giaddr == giaddr
				&& Arrays.stream(properties).anyMatch(p -> s.get(p) == null));
		return found.isEmpty() ? null : names(found);
	}

	/**
	 * The giaddr's subscribers by query mode: partialvlinkmappings, some of the vlink ids set;
	 * fullvlinkmappings, every one set; all, any. Subscriber mode DOCSIS2.0 or DOCSIS3.0 keeps
	 * that version only.
	 */
	public synchronized String[] getSubscriberOnDevice(long giaddr, String[] properties, String queryMode, String subscriberMode) {
		return names(subscribers(s -> {
			if (s.giaddr == null || s.giaddr != giaddr)
				return false;
			if (subscriberMode != null && subscriberMode.startsWith("DOCSIS") && !subscriberMode.equals("DOCSIS" + s.docsis))
				return false;
			long set = Arrays.stream(properties).filter(p -> s.get(p) != null).count();
			if ("partialvlinkmappings".equals(queryMode))
				return set > 0 && set < properties.length;
			if ("fullvlinkmappings".equals(queryMode))
				return set == properties.length;
			return true;
		}));
	}

	/** Subscribers on the giaddr (0: any) mapped to the channel, sorted, after lastName, with the prefix, at most n. */
	public synchronized String[] getSubscribersRelatedToVlinks(int channelIndex, String property, long giaddr,
			String lastName, int n, String prefix) {
		String[] names = names(subscribers(s -> (giaddr == 0 || s.giaddr != null && s.giaddr == giaddr)
				&& Integer.valueOf(channelIndex).equals(s.get(property))
				&& (lastName == null || s.getName().compareTo(lastName) > 0)
				&& (prefix == null || s.getName().startsWith(prefix))));
		return Arrays.copyOf(names, Math.min(n, names.length));
	}

	/** For the quoted names of an SQL IN-list ('a','b''c'): giaddr (dotted) to the names on it. */
	public synchronized HashMap getSubscriberNames(String inList) throws SubscriberDoesNotExistException, DBSqlException {
		Set<String> wanted = new HashSet<String>();
		Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(inList);
		while (m.find())
			wanted.add(m.group(1).replace("''", "'"));
		HashMap<String, ArrayList<String>> byGiaddr = new HashMap<String, ArrayList<String>>();
		for (SubscriberData s : subscribers(s -> wanted.contains(s.getName()) && s.giaddr != null))
			byGiaddr.computeIfAbsent(IPUtilities.ipLongToString(s.giaddr), k -> new ArrayList<String>()).add(s.getName());
		if (byGiaddr.isEmpty())
			throw new SubscriberDoesNotExistException("None of the subscribers " + inList + " exists");
		return byGiaddr;
	}
}
