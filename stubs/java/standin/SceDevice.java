// Stand-in for a service engine (SCE): its Engage and functionality beans in its own MBeanServer; it keeps the vlinks and channels it is sent.
package standin;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class SceDevice {
	static final ObjectName ENGAGE = MBeanNames.getObjectName("Engage:name=SEEngageMBean");
	private static final Logger logcat = Logger.getLogger(SceDevice.class);
	final String name;
	final String ip;
	final MBeanServer server = MBeanServerFactory.newMBeanServer();
	final Engage engage = new Engage();
	final Emitter functionality = new Emitter();
	private final int version;
	private final int maxVlinks;
	/** "UP 3" or "DOWN 3" to the vlink's name, and to its channels' names. */
	private final Map<String, String> vlinks = new TreeMap<String, String>();
	private final Map<String, String> channels = new TreeMap<String, String>();

	SceDevice(String name, String ip, int version, int maxVlinks) throws Exception {
		this.name = name;
		this.ip = ip;
		this.version = version;
		this.maxVlinks = maxVlinks;
		server.registerMBean(engage, ENGAGE);
		server.registerMBean(functionality, MBeanNames.FUNCTIONALITY);
	}

	private static String key(int direction, int index) {
		return (direction == 0 ? "UP " : "DOWN ") + index;
	}

	/** A bean that can send notifications. */
	public static class Emitter extends ExtendedMBean implements NotificationEmitter {
		private final NotificationBroadcasterSupport support = new NotificationBroadcasterSupport();
		private long sequence;

		public void sendNotification(String type) {
			support.sendNotification(new Notification(type, this, ++sequence, type));
		}

		public void addNotificationListener(NotificationListener l, NotificationFilter f, Object hb) {
			support.addNotificationListener(l, f, hb);
		}

		public void removeNotificationListener(NotificationListener l) throws ListenerNotFoundException {
			support.removeNotificationListener(l);
		}

		public void removeNotificationListener(NotificationListener l, NotificationFilter f, Object hb)
				throws ListenerNotFoundException {
			support.removeNotificationListener(l, f, hb);
		}

		public MBeanNotificationInfo[] getNotificationInfo() {
			return new MBeanNotificationInfo[0];
		}
	}

	/** The Engage bean: the vlink operations of both agent versions. */
	public class Engage extends Emitter {
		public Boolean isVirtualLinksEnabled() {
			return Boolean.TRUE;
		}

		public String getEngageVersionAsString() {
			return "pqi.version.short=" + version + " appmng.label=standin";
		}

		public Integer getMaxNumberOfVlinks() {
			return maxVlinks;
		}

		public Long getMaxNetworkSideBwValue() {
			return 10000000L;
		}

		/** No global controllers are configured on this SCE. */
		public HashMap getVirtualLinksAppGcName2GcOffset(Integer direction) {
			return new HashMap<String, Integer>();
		}

		public Object[] gracefulAddVirtualLinksAndChannelsIndicesAtOnce(int[] vlinkIndex, String[] vlinkName,
				int[] vlinkDirection, int[][] agcOffset, String[][] vlinkPir, int[][] vlinkCir, int[][] vlinkAl,
				int[] channelIndex, String[] channelName, int[] channelDirection, String[] channelPir, int[] channelCir,
				int[] channelAl, int[] parentVlink) {
			List<String[]> errors = new ArrayList<String[]>();
			synchronized (SceDevice.this) {
				for (int i = 0; i < vlinkIndex.length; i++)
					if (valid(vlinkIndex[i], vlinkDirection[i], errors))
						put(vlinks, key(vlinkDirection[i], vlinkIndex[i]), vlinkName[i] + " pir=" + vlinkPir[i][0]);
				for (int i = 0; i < channelIndex.length; i++)
					if (valid(channelIndex[i], channelDirection[i], errors))
						put(channels, key(channelDirection[i], channelIndex[i]), channelName[i] + " pir=" + channelPir[i]
								+ " vlink=" + parentVlink[i]);
			}
			return errors.isEmpty() ? null : errors.toArray();
		}

		/** Deletes the vlinks and the channels under them. */
		public void deleteVirtualLinksAndAssociateChannels(int[] vlinkIndex, int[] direction) {
			synchronized (SceDevice.this) {
				for (int i = 0; i < vlinkIndex.length; i++) {
					remove(vlinks, key(direction[i], vlinkIndex[i]));
					String parent = " vlink=" + vlinkIndex[i];
					for (String k : new ArrayList<String>(channels.keySet()))
						if (k.startsWith(direction[i] == 0 ? "UP " : "DOWN ") && channels.get(k).endsWith(parent))
							remove(channels, k);
				}
			}
		}

		public Object[] addVirtualLinksIndices(int[] channelIndex, int[] direction, int[] gc, String[] pir) {
			List<String[]> errors = new ArrayList<String[]>();
			synchronized (SceDevice.this) {
				for (int i = 0; i < channelIndex.length; i++)
					if (valid(channelIndex[i], direction[i], errors))
						put(channels, key(direction[i], channelIndex[i]), "pir=" + pir[i]);
			}
			return errors.toArray();
		}

		public void removeVirtualLinksIndices(int[] channelIndex, int[] direction) {
			synchronized (SceDevice.this) {
				for (int i = 0; i < channelIndex.length; i++)
					remove(channels, key(direction[i], channelIndex[i]));
			}
		}

		/** The vlinks it holds, "UP 3 name pir=..." each. */
		public String[] getVlinks() {
			return list(vlinks);
		}

		public String[] getChannels() {
			return list(channels);
		}
	}

	/** An index outside 1..max-1 is refused with the error {index, direction, code}. */
	private boolean valid(int index, int direction, List<String[]> errors) {
		if (index >= 1 && index < maxVlinks)
			return true;
		errors.add(new String[] { String.valueOf(index), String.valueOf(direction), "1" });
		logcat.warn("SCE " + name + ": refused index " + index);
		return false;
	}

	private void put(Map<String, String> table, String key, String value) {
		table.put(key, value);
		logcat.info("SCE " + name + ": set " + key + " " + value);
	}

	private void remove(Map<String, String> table, String key) {
		if (table.remove(key) != null)
			logcat.info("SCE " + name + ": deleted " + key);
	}

	private synchronized String[] list(Map<String, String> table) {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, String> e : table.entrySet())
			rows.add(e.getKey() + " " + e.getValue());
		return rows.toArray(new String[0]);
	}
}
