package standin;

import static org.junit.Assert.*;

import com.lanravo.vlink.MappingPolicyInterface;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.smm.database.DBFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Device administration from p3vlink. */
public class AdminTest {

	@BeforeClass
	public static void start() throws Exception {
		Sites.startHost("admin");
		Sites.awaitBootQueries();
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	private static String sce() {
		return Arrays.toString(Sites.host.networkModel.sces.get("sce1").engage.getVlinks());
	}

	@Test
	public void removeDeviceTakesADynamicDeviceAway() throws Exception {
		// A dynamic device is created by mapping an unknown relay agent to the SCE and then asking
		// for its vlink association; the wait lasts until its vlinks reach the SCE.
		MappingPolicyInterface template = (MappingPolicyInterface) Sites.host.server.getAttribute(MBeanNames.IPDR_LEG, "MappingTemplate");
		template.setMappingsForIp("127.0.0.4", "127.0.0.10");
		template.missingVlinkAssicoation("127.0.0.4");
		Sites.await("the dynamic device on the SCE", () -> sce().contains("cmts-dyn_Cable1/0-upstream"));
		String[] r = Sites.p3vlink("--remove-device", "-d", "cmts-dyn");
		assertEquals(r[1] + r[2], "0", r[0]);
		// Removal completes in the background, so the wait requires the vlinks to be gone from the
		// SCE, the device to be gone from the repository, and the device to be absent from --show.
		Sites.await("the device and its vlinks gone", () -> !sce().contains("cmts-dyn")
				&& DBFactory.getDataRepository().getDevice("cmts-dyn") == null && !Sites.p3vlink("--show")[1].contains("cmts-dyn"));
		// An unknown name and a static device are both refused, with the reason written to
		// standard error.
		assertTrue(Sites.p3vlink("--remove-device", "-d", "nosuch")[2].contains("Device 'nosuch' does not exist in the system"));
		assertTrue(Sites.p3vlink("--remove-device", "-d", "arris1")[2].contains("operation is applicable on Dynamic Devices only"));
	}

	@Test
	public void loggingIsSwitchedPerDevice() {
		assertEquals("0", Sites.p3vlink("--enable-logging", "-d", "arris1")[0]);
		// The logging flag appears in --show-device output and follows each switch.
		assertTrue(Sites.p3vlink("--show-device", "-d", "arris1")[1].contains("isLogAll:                      true"));
		assertEquals("0", Sites.p3vlink("--disable-logging", "-d", "arris1")[0]);
		assertTrue(Sites.p3vlink("--show-device", "-d", "arris1")[1].contains("isLogAll:                      false"));
	}

	@Test
	public void hostNameIsSet() {
		assertEquals("0", Sites.p3vlink("--set-host-name", "-d", "arris1", "--host-name", "edge-7")[0]);
		assertTrue(Sites.p3vlink("--show-device", "-d", "arris1")[1].contains("Host Name:                     edge-7"));
		assertEquals("edge-7", DBFactory.getDataRepository().getDevice("arris1").getSysName());
	}

	@Test
	public void internalDataIsShownAndReset() {
		String out = Sites.p3vlink("--get-device-internal-data", "-d", "cisco1")[1];
		assertTrue(out, out.contains("Name=cisco1"));
		assertTrue(out, out.contains("deviceIP=127.0.0.2, sceName=sce1, type=Static"));
		// Resetting returns 0, and the next read shows zero queries waiting in the queue and zero
		// syncs waiting in the sequencer.
		assertEquals("0", Sites.p3vlink("--reset-device_internal_cnt", "-d", "cisco1")[0]);
		assertTrue(Sites.p3vlink("--get-device-internal-data", "-d", "cisco1")[1].contains("queriesWaitInQ=0, SyncWaitInSequencer=0"));
	}

	@Test
	public void cmtsDetailsAreValidatedAndImported() throws Exception {
		Cmts cisco = Sites.devices.get(0);
		File csv = new File("sites/admin/cmts.csv").getAbsoluteFile();
		// The file holds a header, a row with a wrong password, a row with only two values, and a
		// full ssh2 row. Validation reports one line per data row, in order.
		Files.write(csv.toPath(), Arrays.asList("#CMTSIP,USER_NAME,LOGIN_PASSWORD,ENABLE_PASSWORD,PROTOCOL,PORT",
				"127.0.0.3,netoperator,wrong,0,telnet," + Sites.devices.get(1).getTelnetPort(), "127.0.0.9,netoperator",
				"127.0.0.2,netoperator,PASSWORD_PLACEHOLDER,PASSWORD_PLACEHOLDER,ssh2," + cisco.getSshPort()));
		String expected = "127.0.0.3 Can't make connection to the device [USER NAME/PASSWORD is incorrect | Host is unreachable].\n"
				+ "Line 2 values are missing.\n127.0.0.2 SUCCESS\n";
		String[] r = Sites.p3vlink("--validate-cmts-details", "-f", csv.getPath());
		assertEquals("0", r[0]);
		assertEquals(expected, r[1]);
		r = Sites.p3vlink("--import-cmts-details", "--file-name", csv.getPath());
		// The import prints the same report first, then may add more lines after it.
		assertTrue(r[1], r[1].startsWith(expected));
		File export = new File("sites/admin/config/export.csv");
		String written = new String(Files.readAllBytes(export.toPath()));
		// The import writes the accepted ssh2 row to the export file, with both passwords wrapped
		// in encrypt{} and the port it was given.
		assertTrue(written, written.contains("127.0.0.2,netoperator,encrypt{UEFTU1dPUkRfUExBQ0VIT0xERVI=},"
				+ "encrypt{UEFTU1dPUkRfUExBQ0VIT0xERVI=},ssh2," + cisco.getSshPort()));
		// the next query logs in over ssh2 and saves the CLI's answer again
		File saved = new File("sites/admin/config/127.0.0.2.csv");
		// Deleting the saved answer first means that its reappearance proves the new query wrote
		// it.
		assertTrue(saved.delete());
		Sites.p3vlink("--start-query", "-d", "cisco1");
		Sites.await("the CLI answer saved", saved::exists);
		assertEquals("Wideband-Cable1/0/0:0=1", Files.readAllLines(saved.toPath()).get(0));
	}
}
