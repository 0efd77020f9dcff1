/*
 * Shrinks the scheduler minute to 300 ms and both periods in vlink.cfg, the monitor period to 1
 * and the periodic SNMP BG query interval to 2. It then waits for the scheduled work: a third
 * query of the second device, and three subscribers in the IPDR login queue.
 */
package standin;

import static org.junit.Assert.*;

import com.lorsaza.management.common.MBeanNames;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The monitor task and the periodic SNMP BG query; a scheduler minute lasts 300 ms here. */
public class ScheduleTest {

	@BeforeClass
	public static void start() throws Exception {
		// The property is set before the host starts, so the scheduler sees the short minute.
		System.setProperty("scheduler.minute.ms", "300");
		Sites.startHost("schedule", "vlink.cfg", "monitoring_period=60", "monitoring_period=1", "vlink.cfg",
				"time_interval_for_periodic_snmp_bg_query=60", "time_interval_for_periodic_snmp_bg_query=2");
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	@Test
	public void monitorTaskQueriesAgain() throws Exception {
		Sites.await("scheduled queries", () -> Sites.vlm("getDeviceInfo", "arris1").contains("numOfQueryOperation=3"));
	}

	@Test
	public void periodicSnmpBgQueryQueuesTheDevicesSubscribers() throws Exception {
		Sites.await("subscribers in the login queue", () -> Arrays.asList((String[]) Sites.host.server.getAttribute(MBeanNames.IPDR_LEG, "LoginQueue"))
						.containsAll(Arrays.asList("cm-cisco-1@127.0.0.20", "cm-cisco-3@127.0.0.20", "cm-arris-2@127.0.0.30")));
	}
}
