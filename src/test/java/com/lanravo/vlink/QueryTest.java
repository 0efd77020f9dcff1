/*
 * Boots one host server on its own copy of the site and waits until both configured devices have
 * finished their boot queries. It then checks what those queries produced through the data
 * repository, p3vlink's show commands, the VLM bean on the host's MBean server, and the client API
 * over remote JMX. Every test shares that single server, started once in start() and stopped in
 * stop(). JUnit does not fix the order of tests, so a test that changes state, such as a second
 * query or giaddr aging, may be seen by the tests run after it.
 */
package com.lanravo.vlink;

import static org.junit.Assert.*;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.database.DBFactory;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Sites;

/** Device queries, the vlink views of p3vlink, the bean and the client API, on the site's two CMTS stand-ins. */
public class QueryTest {

	@BeforeClass
	public static void start() throws Exception {
		Sites.startHost("query");
		Sites.awaitBootQueries();
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	@Test
	public void bootQueryStoresVlinksAndChannels() {
		// After boot, each of the two devices has exactly one vlink in each direction, 0 and 1.
		for (String device : new String[] { "cisco1", "arris1" })
			for (short dir = 0; dir < 2; dir++)
				assertEquals(1, DBFactory.getDataRepository().getNumOfVlinksRelateToDevice(device, dir));
		// The upstream vlink of the first device holds two legacy channels and one wideband
		// channel; the row's columns are read through the VLinkMngrMBean index constants.
		Object[] rows = DBFactory.getDataRepository().getVlinkData("cisco1_Cable1/0-upstream:1");
		Object[] row = (Object[]) rows[0];
		assertEquals(2, ((Object[]) row[VLinkMngrMBean.VLINK_DATA_LEGACY_CHANNEL]).length);
		assertEquals(1, ((Object[]) row[VLinkMngrMBean.VLINK_DATA_WB_CHANNEL]).length);
	}

	@Test
	public void showDevicePrintsVlinksOnDetail() {
		String out = Sites.p3vlink("--show-device", "-d", "cisco1", "--detail")[1];
		assertTrue(out, out.contains("Host Name:                     cmts-cisco"));
		assertTrue(out, out.contains("Giaddr List:                   127.0.0.20;"));
		// the wideband vlink is named after its index; its channels' rates come from the walk
		assertTrue(out, out.contains("Name: cisco1_Cable1/0-downstream:WB-1, Vlink Id: 1, Direction: DOWN, PIR: 76000 kbps"));
		assertTrue(out, out.contains("Channel Name: cisco1_Integrated-Cable1/0/0:0-L1, index: 2, PIR: 38000 kbps"));
		assertTrue(out, out.contains("Channel Name: cisco1_Wideband-Cable1/0/0:0-W1, index: 3, PIR: 76000 kbps"));
		// Without --detail, the second device's output has no vlink section. An unknown device is
		// reported on standard output rather than as an error.
		assertFalse(Sites.p3vlink("--show-device", "-d", "arris1")[1].contains("VLink Information"));
		assertTrue(Sites.p3vlink("--show-device", "-d", "nosuch")[1].contains("Device nosuch does not exists."));
	}

	@Test
	public void showVlinksPagesBySceAndPrefix() {
		String out = Sites.p3vlink("--show-vlinks", "-n", "sce1")[1];
		// The listing starts with the second device's vlinks, ahead of the first device's, and
		// ends with a total of four, two per device.
		assertTrue(out, out.startsWith("arris1_Cable1/0-upstream:1, vlink id=2, direction=UP\narris1_Integrated-Cable/-1:1,"));
		assertTrue(out, out.contains("Total number of VLinks is 4"));
		// --prefix keeps only names that start with the given text, and the total then counts only
		// those matches.
		out = Sites.p3vlink("--show-vlinks", "-n", "sce1", "--prefix", "cisco1_Cable1/0-up")[1];
		assertEquals("cisco1_Cable1/0-upstream:1, vlink id=1, direction=UP\nTotal number of VLinks is 1\n", out);
	}

	@Test
	public void showVlinkDataByNameAndById() {
		String out = Sites.p3vlink("--show-vlink-data", "--vlink-name", "arris1_Cable1/0-upstream:WB-2")[1];
		assertTrue(out, out.contains("VLink Id:       2"));
		assertTrue(out, out.contains("arris1_Cable1/0-upstream0-L1, index 4, PIR 10240, CIR 0"));
		assertTrue(out, out.contains("Related downstream VLink\n    arris1_Integrated-Cable/-1:1"));
		// A lookup by id also needs the SCE name and the direction, because id 1 exists both UP
		// and DOWN on the first device.
		out = Sites.p3vlink("--show-vlink-data", "--vlink-id", "1", "-n", "sce1", "--direction", "DOWN")[1];
		assertTrue(out, out.contains("VLink Name:     cisco1_Cable1/0-downstream:1"));
		assertTrue(out, out.contains("cisco1_Wideband-Cable1/0/0:0-W1, index 3, PIR 76000, CIR 76000"));
	}

	@Test
	public void startQueryQueriesTheDeviceAgain() throws Exception {
		// The info is read before the query so the count can be compared afterwards: the boot
		// query makes it 1. --start-query returns 0 at once while the second query runs in the
		// background, which is why the test waits for the count to reach 2.
		String before = Sites.vlm("getDeviceInfo", "arris1");
		assertEquals("0", Sites.p3vlink("--start-query", "-d", "arris1")[0]);
		Sites.await("a second query", () -> Sites.vlm("getDeviceInfo", "arris1").contains("numOfQueryOperation=2"));
		assertTrue(before, before.contains("numOfQueryOperation=1"));
	}

	@Test
	public void beanAttributesAndOperationsAnswer() throws Exception {
		// Attributes are read by their display names, spaces included, straight from the host's
		// MBean server.
		javax.management.MBeanServer s = Sites.host.server;
		assertTrue(s.getAttribute(MBeanNames.VLINK_MNGR, "Sce List").toString().contains("sce1"));
		assertTrue(s.getAttribute(MBeanNames.VLINK_MNGR, "Device List").toString().contains("arris1"));
		assertEquals(Boolean.TRUE, s.getAttribute(MBeanNames.VLINK_MNGR, "startValue"));
		assertTrue(s.getAttribute(MBeanNames.VLINK_MNGR, "Giaddr Table  by IP Data").toString().contains("127.0.0.20"));
		assertEquals("[00:11:22:33:cc:01, 00:11:22:33:cc:02]", Arrays.toString((String[]) s.invoke(MBeanNames.VLINK_MNGR,
				"getCableMacs", new Object[] { "cisco1" }, new String[] { "java.lang.String" })));
		assertEquals("127.0.0.3", Sites.vlm("getDeviceIP", "arris1"));
		assertTrue(Sites.vlm("getCMTSDetails").contains("127.0.0.2="));
		// Sets the concurrency through the operation, then reads it back from the query manager's
		// data attribute.
		s.invoke(MBeanNames.VLINK_MNGR, "setNumOfConcurrentQueryOperations", new Object[] { 3 }, new String[] { "int" });
		assertTrue(s.getAttribute(MBeanNames.VLINK_MNGR, "Query Manager Data").toString().contains("numOfConcurrentQueryOperations=3"));
	}

	@Test
	public void clientApiAnswersOverJmx() throws Exception {
		try (javax.management.remote.JMXConnector c = javax.management.remote.JMXConnectorFactory.connect(
				new javax.management.remote.JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + Sites.jmxPort() + "/jmxrmi"))) {
			// The API is built on a remote MBeanServerConnection to the host's JMX port, so each
			// call goes over RMI.
			VLinkApi api = VLinkApiFactory.createVlinkManagerApi(new RpcSessionObjectImpl(c.getMBeanServerConnection(), "127.0.0.1"));
			// An unknown name maps to -1 instead of failing, so the result stays aligned with the
			// input array.
			assertEquals("[1, 2, -1]", Arrays.toString(api.getVlinkIDs(new String[] { "cisco1_Cable1/0-upstream:1",
					"arris1_Cable1/0-upstream:1", "nosuch" })));
			assertEquals("cisco1_Cable1/0-upstream1-L2", api.getChannelName(2, (short) 0, "127.0.0.20"));
			Object[] rows = api.getVlinkDataByIndex(2, (short) 1, "sce1");
			assertEquals("arris1_Integrated-Cable/-1:1", ((Object[]) rows[0])[VLinkMngrMBean.VLINK_DATA_NAME]);
			rows = api.getVlinkDataByChannelName("arris1_Cable1/0-upstream1-L2");
			assertEquals("arris1_Cable1/0-upstream:1", ((Object[]) rows[0])[VLinkMngrMBean.VLINK_DATA_NAME]);
			assertTrue(api.isStarted(MBeanNames.IPDR_LEG));
			// Renaming returns the wideband form of a known vlink name and null for a name that is
			// unknown.
			assertEquals("cisco1_Cable1/0-upstream:WB-1", api.changeVlinkName("cisco1_Cable1/0-upstream:1"));
			assertNull(api.changeVlinkName("nosuch:1"));
		}
	}

	@Test
	public void giaddrAgingMovesSubscribersToTheDeviceIp() throws Exception {
		// The giaddr removal task must be registered with the scheduler.
		String[] tasks = com.lorsaza.management.api.SchedulerApiFactory.createSchedulerApi(Sites.host.server).getTaskNames();
		assertTrue(Arrays.toString(tasks), Arrays.asList(tasks).contains("vlinkManager.DynamicGiaddrRemoval"));
		// the first pass may only clear the mark of a giaddr seen again since the last pass
		Sites.vlm("removeUnRequiredIPs");
		Sites.vlm("removeUnRequiredIPs");
		// After the two passes, the relay agent address of the second device is no longer in the
		// giaddr table.
		assertFalse(Sites.host.server.getAttribute(MBeanNames.VLINK_MNGR, "Giaddr Table  by IP Data").toString().contains("127.0.0.30"));
		// Subscribers are looked up by the device IP converted to a long; all three of the second
		// device's modems are now found under it.
		String[] subs = DBFactory.getDataRepository().getSubscriberOnDevice(
				com.lorsaza.management.common.IPUtilities.parseDottedIpToLong("127.0.0.3"), new String[] { "upVlinkId" }, "all", "all");
		assertEquals("[cm-arris-1, cm-arris-2, cm-arris-3]", Arrays.toString(subs));
	}

	@Test
	public void vlinkNamesArePagedAfterTheLastName() throws Exception {
		// A null last name asks for the first page. Passing the third name of that page returns
		// only the one remaining vlink, so paging continues after the given name, not at it.
		VLinkData.DeviceVLinks[] page = (VLinkData.DeviceVLinks[]) Sites.host.server.invoke(MBeanNames.VLINK_MNGR,
				"getVLinksNamesInRange", new Object[] { "sce1", null, 3 }, null);
		assertEquals(3, page.length);
		assertEquals("arris1_Cable1/0-upstream:1", page[0].getName());
		page = (VLinkData.DeviceVLinks[]) Sites.host.server.invoke(MBeanNames.VLINK_MNGR, "getVLinksNamesInRange",
				new Object[] { "sce1", page[2].getName(), 3 }, null);
		assertEquals(1, page.length);
		assertEquals("cisco1_Cable1/0-upstream:1", page[0].getName());
		// With the prefix of the first device, only that device's two vlinks match.
		page = (VLinkData.DeviceVLinks[]) Sites.host.server.invoke(MBeanNames.VLINK_MNGR, "getVlinkNamesWithPrefix",
				new Object[] { "sce1", null, 3, "cisco1" }, null);
		assertEquals(2, page.length);
	}
}
