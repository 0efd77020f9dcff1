// Stand-in for a collection manager (CM): the adapter bean in its own MBeanServer, keeping the vlink rows it gets.
package standin;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

import org.apache.log4j.Logger;

public class CmDevice {
	private static final Logger logcat = Logger.getLogger(CmDevice.class);
	final String name;
	final String ip;
	/** The SCEs this CM serves. */
	final List<String> sces;
	final MBeanServer server = MBeanServerFactory.newMBeanServer();
	final Adapter adapter = new Adapter();

	CmDevice(String name, String ip, List<String> sces) throws Exception {
		this.name = name;
		this.ip = ip;
		this.sces = sces;
		server.registerMBean(adapter, MBeanNames.getObjectName("DCAdapters:name=com.cisco.scmscm.adapters.jdbc.JDBCAdapter"));
	}

	public class Adapter extends ExtendedMBean {
		/** "sceIp direction channel index" to the row {vlink index, direction, vlink name, channel index, channel name, device}. */
		private final Map<String, String> rows = new TreeMap<String, String>();
		private int updates;

		/** Stores the rows, each replacing the row of its SCE, direction and channel index. */
		public synchronized Integer updateVlinkIni(String sceIp, Object[][] update) {
			updates++;
			for (Object[] row : update)
				rows.put(sceIp + " " + row[1] + " " + row[3], Arrays.toString(row));
			logcat.info("CM " + name + ": " + update.length + " vlink rows for SCE " + sceIp + ": " + Arrays.deepToString(update));
			return update.length;
		}

		/** How many updates it got. */
		public synchronized int getUpdates() {
			return updates;
		}

		public synchronized String[] getRows() {
			return rows.values().toArray(new String[0]);
		}
	}
}
