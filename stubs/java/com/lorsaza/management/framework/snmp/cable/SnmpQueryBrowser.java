// Stand-in for the management host's framework: reads a CMTS's cable modems over SNMP, with its own session, and keeps its channel-set maps.
package com.lorsaza.management.framework.snmp.cable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

public class SnmpQueryBrowser {
	private static final Logger logcat = Logger.getLogger(SnmpQueryBrowser.class);
	/** docsIfCmtsCmStatusMacAddress */
	static final OID CM_MAC_ADDRESS = new OID("1.3.6.1.2.1.10.127.1.3.3.1.2");
	private CommunityTarget target;
	private final Map<String, String> upChannelsMapping = new HashMap<String, String>();
	private final Map<String, String> downChannelsMapping = new HashMap<String, String>();

	SnmpQueryBrowser(CommunityTarget target) {
		this.target = target;
	}

	public synchronized void setTarget(CommunityTarget target) {
		this.target = target;
	}

	public synchronized void setUpChannelsMapping(Map<String, String> mapping) {
		upChannelsMapping.clear();
		addUpChannelsMapping(mapping);
	}

	public synchronized void setDownChannelsMapping(Map<String, String> mapping) {
		downChannelsMapping.clear();
		addDownChannelsMapping(mapping);
	}

	public synchronized void addUpChannelsMapping(Map<String, String> mapping) {
		if (mapping != null)
			upChannelsMapping.putAll(mapping);
	}

	public synchronized void addDownChannelsMapping(Map<String, String> mapping) {
		if (mapping != null)
			downChannelsMapping.putAll(mapping);
	}

	/** The MAC addresses of the CMTS's cable modems (aa:bb:cc:dd:ee:ff), or null when the walk fails. */
	public String[] getCableMacs() {
		CommunityTarget t;
		synchronized (this) {
			t = target;
		}
		try (Snmp snmp = new Snmp(new DefaultUdpTransportMapping())) {
			snmp.listen();
			List<TableEvent> rows = new TableUtils(snmp, new DefaultPDUFactory()).getTable(t, new OID[] { CM_MAC_ADDRESS }, null, null);
			List<String> macs = new ArrayList<String>();
			for (TableEvent row : rows) {
				if (row.isError() || row.getColumns() == null) {
					logcat.warn("CM MAC walk of " + t.getAddress() + " failed: " + row.getErrorMessage());
					return null;
				}
				for (VariableBinding vb : row.getColumns())
					if (vb != null)
						macs.add(vb.getVariable() instanceof OctetString ? ((OctetString) vb.getVariable()).toHexString()
								: vb.getVariable().toString());
			}
			return macs.toArray(new String[0]);
		} catch (IOException e) {
			logcat.warn("CM MAC walk of " + t.getAddress() + " failed", e);
			return null;
		}
	}
}
