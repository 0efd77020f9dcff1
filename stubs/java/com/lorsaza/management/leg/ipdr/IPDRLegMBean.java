// Stand-in for the management host's framework: the IPDR login event generator; its collector mode comes from ipdr.cfg.
package com.lorsaza.management.leg.ipdr;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.leg.LegUtils;

public class IPDRLegMBean {
	/** [IPDR LEG] collector_mode of ipdr.cfg, or "ipdr" when it is not given. */
	public static String getCollectorMode() {
		CompleteConfFile cfg = LegUtils.loadConfigFile("ipdr.cfg", false);
		return cfg == null ? "ipdr" : cfg.getStringParam("IPDR LEG", "collector_mode", "ipdr");
	}
}
