// Stand-in for a collection manager (CM): the adapter bean in its own MBeanServer, keeping the vlink rows it gets.
package standin;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;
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
		/** Rows per SCE address, each {vlink index, direction, vlink name, channel index, channel name, device}. */
		private final Map<String, List<String>> rows = new TreeMap<String, List<String>>();

		public synchronized Integer updateVlinkIni(String sceIp, Object[][] update) {
			List<String> list = new ArrayList<String>();
			for (Object[] row : update)
				list.add(Arrays.toString(row));
			rows.put(sceIp, list);
			logcat.info("CM " + name + ": " + list.size() + " vlink rows for SCE " + sceIp + ": " + list);
			return list.size();
		}

		public synchronized String[] getRows() {
			List<String> all = new ArrayList<String>();
			for (Map.Entry<String, List<String>> e : rows.entrySet())
				for (String row : e.getValue())
					all.add(e.getKey() + " " + row);
			return all.toArray(new String[0]);
		}
	}
}
