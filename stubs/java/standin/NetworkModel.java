// Stand-in for the host's network model: the SCEs and CMs of the host configuration, their sessions and connection events.
package standin;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.events.EventManagerApiFactory;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.umserver.networkmodel.events.NetworkElementEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** [SCE.name] ip, version, max_vlinks; [CM.name] ip, sce (comma-separated SCE names). */
public class NetworkModel extends ExtendedMBean {
	static final String CM_TYPE = "Data collector";
	final Map<String, SceDevice> sces = new LinkedHashMap<String, SceDevice>();
	final Map<String, CmDevice> cms = new LinkedHashMap<String, CmDevice>();

	NetworkModel(CompleteConfiguration cfg) throws Exception {
		for (CompleteConfFile.Section s : cfg.getSections(null)) {
			String name = s.getName().substring(s.getName().indexOf('.') + 1);
			if (s.getName().startsWith("SCE."))
				sces.put(name, new SceDevice(name, cfg.getProperty(s.getName(), "ip"),
						cfg.getIntParam(s.getName(), "version", 370), cfg.getIntParam(s.getName(), "max_vlinks", 64)));
			else if (s.getName().startsWith("CM."))
				cms.put(name, new CmDevice(name, cfg.getProperty(s.getName(), "ip"),
						Arrays.asList(cfg.getStringParam(s.getName(), "sce", "").split("\\s*,\\s*"))));
		}
	}

	/** The physical SEs of a logical SCE: here the SCE itself. */
	public String[] getNetworkElementName(String sce) {
		return sces.containsKey(sce) ? new String[] { sce } : new String[0];
	}

	public RpcSessionObjectImpl getSessionObject(String element) {
		if (sces.containsKey(element))
			return new RpcSessionObjectImpl(sces.get(element).server, sces.get(element).ip);
		if (cms.containsKey(element))
			return new RpcSessionObjectImpl(cms.get(element).server, cms.get(element).ip);
		return null;
	}

	/** For an SCE the CMs that serve it; for a CM the SCEs it serves. */
	public String[] getCMNamesConnectedToSE(String element) {
		List<String> names = new ArrayList<String>();
		if (cms.containsKey(element))
			names.addAll(cms.get(element).sces);
		for (CmDevice cm : cms.values())
			if (cm.sces.contains(element))
				names.add(cm.name);
		return names.toArray(new String[0]);
	}

	public String getNetworkElementNameByIp(String ip) {
		for (SceDevice s : sces.values())
			if (Arrays.asList(s.ip.split("\\s*,\\s*")).contains(ip))
				return s.name;
		return null;
	}

	public String[] getElementTypes(String[] names) {
		String[] types = new String[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = cms.containsKey(names[i]) ? CM_TYPE : sces.containsKey(names[i]) ? "SCE" : null;
		return types;
	}

	/** Fires the element's connection event (SCEs are class 0, CMs class 1): code 4 connected, or 3 with state 1 disconnected. */
	public void setConnected(String element, boolean connected) {
		boolean cm = cms.containsKey(element);
		EventManagerApiFactory.createEventManagerApi(getMBeanServer()).fireEvent(MBeanNames.NETWORK_MODEL, cm ? 1 : 0, 4,
				new NetworkElementEvent(cm ? CM_TYPE : "SCE", element, connected ? 4 : 3, connected ? 0 : 1));
	}

	public void connectAll() {
		for (String sce : sces.keySet())
			setConnected(sce, true);
		for (String cm : cms.keySet())
			setConnected(cm, true);
	}
}
