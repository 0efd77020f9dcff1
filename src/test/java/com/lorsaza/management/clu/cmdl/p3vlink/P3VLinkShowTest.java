/*
 * Runs p3vlink's --show and its argument checks against a host started from a site whose vlink.cfg
 * [General] section gains a wideband assurance level and ignore_duplicate_ip=yes. One test reads
 * the printed general data and the formatted info from the bean. The other checks that wrong
 * option sets give a nonzero exit code and a message on standard error.
 */
package com.lorsaza.management.clu.cmdl.p3vlink;

import static org.junit.Assert.*;

import com.lanravo.vlink.VLinkConfiguration;
import com.lorsaza.management.common.MBeanNames;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Sites;

/** p3vlink against the server on the site. */
public class P3VLinkShowTest {

	@BeforeClass
	public static void start() throws Exception {
		// The regex matches the section header and replaces it with the header plus two new lines,
		// so both keys land directly under [General].
		Sites.startHost("show", "vlink.cfg", "\\[General\\]", "[General]\nassurance_level_for_w_channels=High\nignore_duplicate_ip=yes");
	}

	@AfterClass
	public static void stop() throws Exception {
		Sites.stop();
	}

	@Test
	public void showPrintsGeneralDataAndDevices() throws Exception {
		String[] r = Sites.p3vlink("--show");
		assertEquals(r[2], "0", r[0]);
		assertTrue(r[1], r[1].contains("Start                           : Yes"));
		assertTrue(r[1], r[1].contains("Monitor Every                   : 60 minutes"));
		assertTrue(r[1], r[1].contains("1) Name: cisco1"));
		assertTrue(r[1], r[1].contains("2) Name: arris1"));
		// the site's yes, and its wideband level apart from the legacy one
		assertTrue(r[1], r[1].contains("Ignore Duplicate IP             : true"));
		// The first row of getFormattedInfo holds the general data. Only the wideband level
		// follows the edit; the narrowband level stays at Medium.
		Object[] general = (Object[]) ((Object[]) Sites.host.server.invoke(MBeanNames.VLINK_MNGR, "getFormattedInfo", null, null))[0];
		assertEquals("High", general[VLinkConfiguration.FORMATTED_INFO_INDEX_WB_AL]);
		assertEquals("Medium", general[VLinkConfiguration.FORMATTED_INFO_INDEX_NB_AL]);
	}

	@Test
	public void refusedOptionsFail() {
		String[] r = Sites.p3vlink("--show", "-d", "x");
		assertNotEquals("0", r[0]);
		// Each refusal names the conflicting or missing option on standard error.
		assertTrue(r[2], r[2].contains("--show cannot be used with --device"));
		r = Sites.p3vlink("--show-device");
		assertNotEquals("0", r[0]);
		assertTrue(r[2], r[2].contains("--show-device requires --device"));
		// two operations at once
		r = Sites.p3vlink("--show", "--resync-all");
		assertTrue(r[2], r[2].contains("Only one of"));
		// show-vlink-data takes one whole group: the id group misses --direction, or both groups are given
		r = Sites.p3vlink("--show-vlink-data", "--vlink-id", "1", "-n", "sce1");
		assertTrue(r[2], r[2].contains("--show-vlink-data needs all of --vlink-id, --ne-name, --direction together"));
		r = Sites.p3vlink("--show-vlink-data", "--vlink-name", "a", "--vlink-id", "1", "-n", "sce1", "--direction", "UP");
		assertTrue(r[2], r[2].contains("needs exactly one of"));
		// no operation
		r = Sites.p3vlink("-d", "x");
		assertNotEquals("0", r[0]);
		assertTrue(r[2], r[2].contains("No operation given"));
	}
}
