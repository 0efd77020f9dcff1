/*
 * Checks subscriber and LEG features on a host whose two boot queries have finished: creating a
 * dynamic device from an unknown relay agent, listing subscribers, queuing them for the IPDR LEG
 * by several routes, importing modems, and printing the mapping tables. Queuing is measured by
 * reading the LoginQueue attribute before and after an action.
 */
package standin;

import static org.junit.Assert.*;

import com.lanravo.vlink.DeviceGiaddInfo;
import com.lanravo.vlink.MappingPolicyInterface;
import com.lanravo.vlink.VLinkApiFactory;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Subscribers and the LEGs, from p3vlink and from the client API's snmpBgQuery. */
public class LegJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Sites.startHost("legs");
		Sites.awaitBootQueries();
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	/** The entries that the action adds to the IPDR LEG's login queue. */
	private static List<String> queued(Runnable action) throws Exception {
		// Only entries past the old length are returned. The 200 ms sleep gives any queuing that
		// happens after the call returns time to appear.
		int before = queue().size();
		action.run();
		Thread.sleep(200);
		return queue().subList(before, queue().size());
	}

	private static List<String> queue() throws Exception {
		// Each call reads the attribute anew and wraps the array in a new list.
		return new ArrayList<String>(Arrays.asList((String[]) Sites.host.server.getAttribute(MBeanNames.IPDR_LEG, "LoginQueue")));
	}

	@Test
	public void unknownRelayAgentCreatesADynamicDevice() throws Exception {
		MappingPolicyInterface template = (MappingPolicyInterface) Sites.host.server.getAttribute(MBeanNames.IPDR_LEG, "MappingTemplate");
		assertNotNull(template);
		// The template knows only the SCE's address. A known relay agent resolves to its device,
		// while an unknown one resolves to null until it is mapped.
		assertTrue(template.isSCEExistsForVLM("127.0.0.10"));
		assertFalse(template.isSCEExistsForVLM("127.0.0.99"));
		DeviceGiaddInfo known = template.missingVlinkAssicoation("127.0.0.20");
		assertEquals("cisco1", known.getDeviceName());
		assertNull(template.missingVlinkAssicoation("127.0.0.4"));
		assertTrue(template.setMappingsForIp("127.0.0.4", "127.0.0.10"));
		// a subscriber behind it has no vlink yet, so the LEG asks: the new device is queried
		assertEquals("cmts-dyn", template.missingVlinkAssicoation("127.0.0.4").getDeviceName());
		// The dynamic device is queried in the background; once done, its line in --show reads
		// type Dynamic with query state Completed.
		Sites.await("the dynamic device queried", () -> Sites.p3vlink("--show")[1].contains(
				"Name: cmts-dyn, Host Name: cmts-dyn, Type: Dynamic, Query state: Completed"));
		String out = Sites.p3vlink("--show-device", "-d", "cmts-dyn", "--detail")[1];
		assertTrue(out, out.contains("Channel Name: cmts-dyn_Cable1/0-upstream0-L1"));
		// The same mappings can also be set through the VLM bean, both for a static device IP and
		// for the IPDR side.
		assertEquals(Boolean.TRUE, Sites.host.server.invoke(MBeanNames.VLINK_MNGR, "setMappingsForIp",
				new Object[] { "127.0.0.2", "127.0.0.10" }, null));
		assertEquals(Boolean.TRUE, Sites.host.server.invoke(MBeanNames.VLINK_MNGR, "setMappingsForIPDRIp",
				new Object[] { "127.0.0.3" }, null));
	}

	@Test
	public void showSubsByDeviceVlinkAndChannel() {
		String out = Sites.p3vlink("--show-subs", "-d", "cisco1")[1];
		// Each channel line gives its id, giaddr, direction and name, followed by its subscribers.
		// The total counts all three subscribers of the device.
		assertTrue(out, out.contains("channel-id: 2, giaddr: 127.0.0.20, direction: UP channel-name: cisco1_Cable1/0-upstream1-L2\ncm-cisco-2"));
		assertTrue(out, out.contains("3 subscribers were being found"));
		// Adding a vlink id and a direction narrows the output to that vlink's channels.
		out = Sites.p3vlink("--show-subs", "-d", "arris1", "--vlink-id", "2", "--direction", "DOWN")[1];
		assertTrue(out, out.contains("channel-id: 5, giaddr: 127.0.0.30, direction: DOWN channel-name: arris1_Integrated-Cable1/0/0:0-L1\ncm-arris-1"));
		out = Sites.p3vlink("--show-subs", "--vlink-name", "arris1_Cable1/0-upstream:WB-2", "--prefix", "cm-arris-2")[1];
		assertTrue(out, out.contains("cm-arris-2\n1 subscriber was found"));
		out = Sites.p3vlink("--show-subs", "--channel-name", "cisco1_Cable1/0-upstream0-L1")[1];
		assertTrue(out, out.contains("cm-cisco-1\n1 subscriber was found"));
		// a vlink id that the device does not have, in both directions and in one
		for (String[] args : new String[][] { { "--show-subs", "-d", "cisco1", "--vlink-id", "99" },
				{ "--show-subs", "-d", "cisco1", "--vlink-id", "99", "--direction", "UP" } }) {
			String[] r = Sites.p3vlink(args);
			// Both forms exit with code 1 and print the message on standard output.
			assertEquals("1", r[0]);
			assertTrue(r[1], r[1].contains("System did not find any Vlink with the given input on device cisco1"));
		}
	}

	@Test
	public void partialVlinkSubscribersAreShownAndQueued() throws Exception {
		// The partial-vlink subscribers are printed joined by commas. Queuing them adds each one
		// to the login queue as name@giaddr.
		String out = Sites.p3vlink("--show-subs-partial-vlink", "-d", "cisco1")[1];
		assertTrue(out, out.contains("cm-cisco-2,cm-cisco-3"));
		assertEquals("[cm-cisco-2@127.0.0.20, cm-cisco-3@127.0.0.20]",
				queued(() -> assertEquals("0", Sites.p3vlink("--query-subs-partial-vlink", "-d", "cisco1")[0])).toString());
	}

	@Test
	public void importSubsIntoDbWritesTheDevicesModems() throws Exception {
		// Without -o, the command succeeds for a known device and fails for an unknown one. With
		// -o, the device's modem MACs are written to the file one per line.
		assertEquals("0", Sites.p3vlink("--import-subs-into-db", "-d", "arris1")[0]);
		assertNotEquals("0", Sites.p3vlink("--import-subs-into-db", "-d", "nosuch")[0]);
		File file = new File("sites/legs/imported.txt").getAbsoluteFile();
		assertEquals("0", Sites.p3vlink("--import-subs-into-db", "-d", "arris1", "-o", file.getPath())[0]);
		assertEquals("[00:11:22:33:aa:01, 00:11:22:33:aa:02]", Files.readAllLines(file.toPath()).toString());
	}

	@Test
	public void snmpBgQueryQueuesByMode() throws Exception {
		// full and partial each queue a different single modem of the second device, and all
		// queues every one of the first device's three subscribers. An unknown mode exits with
		// code 1.
		assertEquals("[cm-arris-1@127.0.0.30]", queued(() -> Sites.p3vlink("--snmp-bg-query", "-d", "arris1", "-m", "full")).toString());
		assertEquals("[cm-arris-2@127.0.0.30]", queued(() -> Sites.p3vlink("--snmp-bg-query", "-d", "arris1", "-m", "partial")).toString());
		assertEquals(3, queued(() -> Sites.p3vlink("--snmp-bg-query", "-d", "cisco1", "-m", "all")).size());
		String[] r = Sites.p3vlink("--snmp-bg-query", "-d", "cisco1", "-m", "bad");
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].contains("MODE does not match"));
		try (javax.management.remote.JMXConnector c = javax.management.remote.JMXConnectorFactory.connect(
				new javax.management.remote.JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + Sites.jmxPort() + "/jmxrmi"))) {
			// The client API's snmpBgQuery with mode fullvlinkmappings queues the same entry as -m
			// full. Its checked exception is rethrown as an AssertionError because Runnable cannot
			// throw one.
			com.lanravo.vlink.VLinkApi api = VLinkApiFactory.createVlinkManagerApi(new RpcSessionObjectImpl(c.getMBeanServerConnection(), "127.0.0.1"));
			assertEquals("[cm-arris-1@127.0.0.30]", queued(() -> {
				try {
					api.snmpBgQuery("arris1", "fullvlinkmappings", "DOCSIS3.0");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}).toString());
		}
	}

	@Test
	public void showVlinkMappingsPrintsTheLegTables() {
		String out = Sites.p3vlink("--show-vlink-mappings")[1];
		assertTrue(out, out.contains("IPDR Vlink Mapping Tables:"));
		assertTrue(out, out.contains("DHCP Vlink Mapping Tables:"));
		// Vlink 1 lists both addresses of the first device, its relay agent and its device IP.
		assertTrue(out, out.contains("1=giaddrs=[127.0.0.20, 127.0.0.2] options=[1_1, 1_1]"));
	}

	@Test
	public void importQueueQueuesTheNamedSubscribers() throws Exception {
		File file = new File("sites/legs/queue.txt").getAbsoluteFile();
		// Of the three names, one is unknown. Only the two known subscribers are queued, each
		// under its own device's giaddr, so exactly two entries are added.
		Files.write(file.toPath(), Arrays.asList("cm-arris-2", "cm-cisco-3", "nobody"));
		List<String> added = queued(() -> assertEquals("0", Sites.p3vlink("--import-queue", "--file-name", file.getPath())[0]));
		assertTrue(added.toString(), added.containsAll(Arrays.asList("cm-arris-2@127.0.0.30", "cm-cisco-3@127.0.0.20")));
		assertEquals(2, added.size());
	}
}
