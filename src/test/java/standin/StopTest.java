/*
 * Checks that a started host has three scheduled tasks and a running query manager, then stops it
 * and checks those, the thread sequencers and the CM interface again.
 */
package standin;

import static org.junit.Assert.*;

import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.MBeanNames;

import org.junit.Test;

/** stopMBean ends the scheduled tasks, the query manager, the sync manager and the CM interface. */
public class StopTest {

	@Test
	public void stopEndsTheWork() throws Exception {
		HostServer host = Sites.startHost("stop");
		assertEquals(3, SchedulerApiFactory.createSchedulerApi(host.server).getTaskNames().length);
		assertTrue(host.server.getAttribute(MBeanNames.VLINK_MNGR, "Query Manager Data").toString().startsWith("isRunning=true"));
		// The checks below still read the same server, so the vlink manager bean must keep
		// answering after the stop.
		host.stop();
		assertEquals(0, SchedulerApiFactory.createSchedulerApi(host.server).getTaskNames().length);
		assertTrue(host.server.getAttribute(MBeanNames.VLINK_MNGR, "Query Manager Data").toString().startsWith("isRunning=false"));
		assertEquals("", host.server.getAttribute(MBeanNames.VLINK_MNGR, "Thread Sequencers info"));
		// Read through its process-wide instance, not through the MBean server.
		assertFalse(com.lanravo.vlink.VLinkCMInterface.getInstance().isRunning());
	}
}
