package standin;

import static org.junit.Assert.*;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.smm.database.DBFactory;

import java.util.Arrays;

import javax.management.MBeanServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The vlinks reach the SCE, the CM and the LEGs, and are sent again. */
public class SceSyncTest {
	private static SceDevice sce;
	private static CmDevice cm;

	@BeforeClass
	public static void start() throws Exception {
		Sites.startHost("sync");
		sce = Sites.host.networkModel.sces.get("sce1");
		cm = Sites.host.networkModel.cms.get("cm1");
		Sites.await("both devices on the SCE", () -> vlinks().contains("UP 2 arris1_Cable1/0-upstream:WB-2 pir=19456"));
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	static String vlinks() {
		return Arrays.toString(sce.engage.getVlinks());
	}

	/** The SCE loses its vlinks, then the action must bring them back. */
	private static void lostAndSentAgain(Runnable action) throws Exception {
		// The two arrays are read in pairs: ids 1,1,2,2 with directions 0,1,0,1 name each of the
		// four vlinks once.
		sce.server.invoke(SceDevice.ENGAGE, "deleteVirtualLinksAndAssociateChannels",
				new Object[] { new int[] { 1, 1, 2, 2 }, new int[] { 0, 1, 0, 1 } }, null);
		assertEquals("[]", vlinks());
		action.run();
		// Both counts must be restored; twelve is the channel total across the four vlinks.
		Sites.await("the vlinks sent again", () -> sce.engage.getVlinks().length == 4 && sce.engage.getChannels().length == 12);
	}

	@Test
	public void bootPushesVlinksToSceCmAndLegs() throws Exception {
		assertEquals("[DOWN 1 cisco1_Cable1/0-downstream:WB-1 pir=72200, DOWN 2 arris1_Integrated-Cable/-1:1 pir=95000, "
				+ "UP 1 cisco1_Cable1/0-upstream:WB-1 pir=19456, UP 2 arris1_Cable1/0-upstream:WB-2 pir=19456]", vlinks());
		assertTrue(Arrays.toString(sce.engage.getChannels()).contains("UP 2 cisco1_Cable1/0-upstream1-L2 pir=9728 vlink=1"));
		// The CM rows may arrive after the SCE vlinks, so the test waits for all 14 of them.
		Sites.await("the CM rows", () -> cm.adapter.getRows().length == 14);
		assertTrue(Arrays.toString(cm.adapter.getRows()).contains("[2, 1, arris1_Integrated-Cable/-1:1, 6, arris1_Integrated-Cable/-1-W1, arris1]"));
		Object up = Sites.host.server.getAttribute(MBeanNames.IPDR_LEG, "VlinkUpMappingTable");
		assertTrue(up.toString(), up.toString().contains("6=giaddrs=[127.0.0.3] options=[1_0102]"));
		Object down = Sites.host.server.getAttribute(MBeanNames.RDR_DHCP_LEG, "VlinkDownMappingTable");
		assertTrue(down.toString(), down.toString().startsWith("{1=giaddrs=[127.0.0.20, 127.0.0.2]"));
	}

	@Test
	public void sceReconnectAndPolicyChangeResync() throws Exception {
		// Disconnecting and then reconnecting the SCE in the network model counts as one event.
		lostAndSentAgain(() -> {
			Sites.host.networkModel.setConnected("sce1", false);
			Sites.host.networkModel.setConnected("sce1", true);
		});
		lostAndSentAgain(() -> sce.engage.sendNotification("SM_PolicyChangeNotification"));
		lostAndSentAgain(() -> sce.functionality.sendNotification("ASYNC_appConfigAppliedAfterReload"));
	}

	@Test
	public void connectingCmGetsTheVlinksOfItsSce() throws Exception {
		Sites.await("the CM rows", () -> cm.adapter.getRows().length == 14);
		// Taking the update count before the disconnect lets the wait detect a new push rather
		// than the one made at boot.
		int before = cm.adapter.getUpdates();
		Sites.host.networkModel.setConnected("cm1", false);
		Sites.host.networkModel.setConnected("cm1", true);
		Sites.await("a CM update", () -> cm.adapter.getUpdates() > before);
	}

	@Test
	public void resyncCommandsSendTheVlinksAgain() throws Exception {
		lostAndSentAgain(() -> assertEquals("0", Sites.p3vlink("--resync", "-n", "sce1")[0]));
		lostAndSentAgain(() -> assertEquals("0", Sites.p3vlink("--resync-all")[0]));
	}

	@Test
	public void vlinksGoneFromTheWalkAreDeletedOnTheSce() throws Exception {
		// the arris CMTS no longer stacks its interfaces on its MAC domain
		Sites.editWalk(1, "1.3.6.1.2.1.31.1.2.1.3.1.\\d i 1\n", "");
		assertEquals("0", Sites.p3vlink("--start-query", "-d", "arris1")[0]);
		Sites.await("the arris vlinks deleted", () -> !vlinks().contains("arris1"));
		assertEquals(0, DBFactory.getDataRepository().getNumOfVlinksRelateToDevice("arris1", (short) 0));
		assertTrue(vlinks().contains("UP 1 cisco1_Cable1/0-upstream:WB-1"));
		// back as they were
		Sites.editWalk(1, "\n1.3.6.1.2.1.10.127.1.1.1.1.1.2 ", "\n1.3.6.1.2.1.31.1.2.1.3.1.2 i 1\n1.3.6.1.2.1.31.1.2.1.3.1.3 i 1\n"
				+ "1.3.6.1.2.1.31.1.2.1.3.1.4 i 1\n1.3.6.1.2.1.31.1.2.1.3.1.5 i 1\n1.3.6.1.2.1.10.127.1.1.1.1.1.2 ");
		Sites.p3vlink("--start-query", "-d", "arris1");
		// the freed indexes are given again
		Sites.await("the arris vlinks back", () -> vlinks().contains("UP 2 arris1"));
	}
}
