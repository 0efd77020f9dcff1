// Stand-in for a login event generator (the IPDR LEG or the DHCP LEG): it registers with the VLM and keeps what the VLM sends it.
package standin;

import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLMLEGInterface;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class Leg extends ExtendedMBean implements VLMLEGInterface {
	private static final Logger logcat = Logger.getLogger(Leg.class);
	private static final String[] MAPPING = { "java.lang.String", "[Ljava.lang.Object;", "[Ljava.lang.Object;", "[I" };
	/** Each supported operation with the exact parameter type names that the VLM sends. */
	private static final Object[][] OPERATIONS = {
			{ "handlePolicyManagement", new String[] { "[Ljava.lang.String;", "[Z" } },
			{ "registerMappingTemplateInterface", new String[] { MappingPolicyInterface.class.getName() } },
			{ "deRegisterMappingTemplateInterface", new String[] { MappingPolicyInterface.class.getName() } },
			{ "enableRdrHandler", new String[0] }, { "disableRdrHandler", new String[0] },
			{ "setDynamicDeviceCreationEnabled", new String[] { "boolean" } },
			{ "removeMappings", new String[] { "java.lang.String" } },
			{ "addToLoginQueue", new String[] { "[Ljava.lang.String;", "java.lang.String", "boolean" } },
			{ "clearGiaddrList", new String[] { "java.lang.String[]" } }, { "clearKnownGiaddrValues", new String[0] },
			{ "deviceSyncIsDone", new String[] { DeviceGiaddInfo.class.getName(), "boolean", "boolean" } },
			{ "updateRemoveGiaddr", new String[] { "[Ljava.lang.Long;" } }, { "addMappingTableData", MAPPING },
			{ "removeMappingTableData", MAPPING }, { "addIPDRMappingTableData", MAPPING },
			{ "removeIPDRMappingTableData", MAPPING } };

	private final ObjectName name;
	private final boolean started;
	private final String collectorMode;
	private final TreeMap<Integer, String> upTable = new TreeMap<Integer, String>();
	private final TreeMap<Integer, String> downTable = new TreeMap<Integer, String>();
	private final List<String> loginQueue = new ArrayList<String>();
	private MappingPolicyInterface mappingTemplate;
	private boolean rdrHandlerEnabled;
	private boolean dynamicDeviceCreation;

	Leg(ObjectName name, boolean started, String collectorMode) {
		this.name = name;
		this.started = started;
		this.collectorMode = collectorMode;
	}

	/** A started LEG registers with the VLM. */
	public void startMBean() {
		if (started)
			try {
				getMBeanServer().invoke(MBeanNames.VLINK_MNGR, "registerToVLM", new Object[] { this },
						new String[] { VLMLEGInterface.class.getName() });
			} catch (Exception e) {
				logcat.error(name + ": cannot register with the VLM", e);
			}
	}

	public MBeanOperationInfo[] getSupportedOperations() {
		MBeanOperationInfo[] ops = new MBeanOperationInfo[OPERATIONS.length];
		for (int i = 0; i < ops.length; i++) {
			String[] types = (String[]) OPERATIONS[i][1];
			MBeanParameterInfo[] params = new MBeanParameterInfo[types.length];
			for (int j = 0; j < types.length; j++)
				params[j] = new MBeanParameterInfo("p" + j, types[j], "");
			ops[i] = new MBeanOperationInfo((String) OPERATIONS[i][0], "", params, "void", MBeanOperationInfo.ACTION);
		}
		return ops;
	}

	public boolean isOperationSupported(String operation, Object[] params, String[] signature) {
		for (Object[] op : OPERATIONS)
			if (op[0].equals(operation) && Arrays.equals((String[]) op[1], signature == null ? new String[0] : signature))
				return true;
		return false;
	}

	public ObjectName getMbeanObjectName() {
		return name;
	}

	public Boolean isStarted() {
		return started;
	}

	public String getCollector_mode() {
		return collectorMode;
	}

	public synchronized TreeMap<Integer, String> getVlinkUpMappingTable() {
		return new TreeMap<Integer, String>(upTable);
	}

	public synchronized TreeMap<Integer, String> getVlinkDownMappingTable() {
		return new TreeMap<Integer, String>(downTable);
	}

	public synchronized String[] getLoginQueue() {
		return loginQueue.toArray(new String[0]);
	}

	public MappingPolicyInterface getMappingTemplate() {
		return mappingTemplate;
	}

	public boolean isRdrHandlerEnabled() {
		return rdrHandlerEnabled;
	}

	public boolean isDynamicDeviceCreationEnabled() {
		return dynamicDeviceCreation;
	}

	private TreeMap<Integer, String> table(String policy) {
		return "upVlinkId".equals(policy) ? upTable : downTable;
	}

	private void log(String what) {
		logcat.info(name + ": " + what);
	}

	public void handlePolicyManagement(String[] policies, boolean[] enabled) {
		log("policies " + Arrays.toString(policies) + " " + Arrays.toString(enabled));
	}

	public void registerMappingTemplateInterface(MappingPolicyInterface template) {
		mappingTemplate = template;
	}

	public void deRegisterMappingTemplateInterface(MappingPolicyInterface template) {
		mappingTemplate = null;
	}

	public void enableRdrHandler() {
		rdrHandlerEnabled = true;
	}

	public void disableRdrHandler() {
		rdrHandlerEnabled = false;
	}

	public void setDynamicDeviceCreationEnabled(boolean enabled) {
		dynamicDeviceCreation = enabled;
	}

	public synchronized void removeMappings(String policy) {
		table(policy).clear();
	}

	public synchronized void addToLoginQueue(String[] subscribers, String ip, boolean isClu) {
		if (subscribers != null)
			for (String s : subscribers)
				loginQueue.add(s + "@" + ip);
		log("login queue += " + Arrays.toString(subscribers) + " on " + ip);
	}

	public void clearGiaddrList(String[] giaddrs) {
		log("cleared giaddrs " + Arrays.toString(giaddrs));
	}

	public void clearKnownGiaddrValues() {
		log("cleared the known giaddrs");
	}

	public void deviceSyncIsDone(DeviceGiaddInfo info, boolean fullSync, boolean ok) {
		log("device sync done: " + info + " full=" + fullSync + " ok=" + ok);
	}

	public void updateRemoveGiaddr(Long[] giaddrs) {
		log("removed giaddrs " + Arrays.toString(giaddrs));
	}

	/** For each vlink: its giaddrs and options. */
	public synchronized void addMappingTableData(String policy, Object[] ips, Object[] options, int[] vlinks) {
		for (int i = 0; i < vlinks.length; i++)
			table(policy).put(vlinks[i], "giaddrs=" + Arrays.deepToString((Object[]) ips[i]) + " options="
					+ Arrays.deepToString((Object[]) options[i]));
		log(policy + " mappings added for vlinks " + Arrays.toString(vlinks));
	}

	public synchronized void removeMappingTableData(String policy, Object[] ips, Object[] options, int[] vlinks) {
		for (int vlink : vlinks)
			table(policy).remove(vlink);
		log(policy + " mappings removed for vlinks " + Arrays.toString(vlinks));
	}

	public void addIPDRMappingTableData(String policy, Object[] ips, Object[] options, int[] vlinks) {
		addMappingTableData(policy, ips, options, vlinks);
	}

	public void removeIPDRMappingTableData(String policy, Object[] ips, Object[] options, int[] vlinks) {
		removeMappingTableData(policy, ips, options, vlinks);
	}

	/** The cable modems that the device reports (their MACs), written to the file when one is named. */
	public String[] importSubsOnDevice(String device, String file) throws Exception {
		String[] macs = (String[]) getMBeanServer().invoke(MBeanNames.VLINK_MNGR, "getCableMacs", new Object[] { device },
				new String[] { "java.lang.String" });
		if (macs == null)
			macs = new String[0];
		if (file != null)
			java.nio.file.Files.write(new java.io.File(file).toPath(), Arrays.asList(macs));
		log("imported subscribers on " + device + ": " + Arrays.toString(macs));
		return macs;
	}
}
