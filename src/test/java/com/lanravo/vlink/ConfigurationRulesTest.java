/*
 * Checks how the VLink manager bean validates its configuration and how the MBean server
 * dispatches operations to it. All tests share one bean and one MBean server. The one-time setup
 * makes a temporary code root holding a host configuration with one SCE section, sce1, then
 * registers and starts the bean. Each validation check rewrites config/vlink.cfg through validate
 * and asserts on the result text and the error messages. Every validate call overwrites the file
 * left by the previous one.
 */
package com.lanravo.vlink;

import static org.junit.Assert.*;

import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ReflectionException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The configuration checks and the bean dispatch that the server rests on, through VLinkMngrMBean. */
public class ConfigurationRulesTest {
	/**
	 * Static, so every test talks to the same instance, which setUp registers once.
	 */
	private static final VLinkMngrMBean vlm = new VLinkMngrMBean();
	private static final MBeanServer server = MBeanServerFactory.newMBeanServer();
	/**
	 * Set by setUp; validate writes vlink.cfg under its config directory.
	 */
	private static File root;
	/**
	 * Parsed once and passed to every validation; device sections in the tests use sce_name=sce1
	 * to match the one SCE section written here.
	 */
	private static CompleteConfiguration host;

	@BeforeClass
	public static void setUp() throws Exception {
		root = Files.createTempDirectory("cfg").toFile();
		new File(root, "config").mkdir();
		// Set before the bean is registered and started, and before any configuration file is
		// written beneath it.
		System.setProperty("codeRoot", root.getPath());
		File hostCfg = new File(root, "config/host.cfg");
		Files.write(hostCfg.toPath(), Arrays.asList("[SCE.sce1]", "ip=127.0.0.10"));
		host = new CompleteConfiguration();
		host.readConfFile(hostCfg.getPath());
		// Registration must come before startMBean and before any server.invoke in the dispatch
		// test.
		server.registerMBean(vlm, MBeanNames.VLINK_MNGR);
		vlm.startMBean();
	}

	/**
	 * Replaces vlink.cfg with exactly the given lines, then validates it with the host
	 * configuration read in setUp.
	 */
	private static ValidationResult validate(String... vlinkCfg) throws Exception {
		Files.write(new File(root, "config/vlink.cfg").toPath(), Arrays.asList(vlinkCfg));
		return vlm.validateConfiguration(host, true);
	}

	@Test
	public void valuesAreCheckedByType() throws Exception {
		ValidationResult r = validate("# comment", "", "[General]", "start=true", "monitoring_period=5",
				"[Device.a]", "ip=127.0.0.2", "sce_name=sce1");
		// The error list is the failure message, so a broken case shows what the validator
		// reported.
		assertEquals(Arrays.toString(r.getErrors()), "SUCCESS", r.getResult());
		r = validate("[General]", "start=maybe");
		assertEquals("FAILURE", r.getResult());
		assertTrue(Arrays.toString(r.getErrors()).contains("start=maybe is not a boolean"));
		r = validate("[General]", "start=yes", "monitoring_period=often");
		assertTrue(Arrays.toString(r.getErrors()).contains("monitoring_period=often is not an integer"));
		// the device login settings, in General and in a device section
		r = validate("[General]", "start=true", "num_of_retry_attempts_for_device_login=three");
		assertTrue(Arrays.toString(r.getErrors()).contains("num_of_retry_attempts_for_device_login=three is not an integer"));
		r = validate("[General]", "start=true", "[Device.a]", "ip=127.0.0.2", "sce_name=sce1",
				"access_timeout_for_device_login=soon");
		assertTrue(Arrays.toString(r.getErrors()).contains("access_timeout_for_device_login=soon is not an integer"));
		// The last octet, 300, is above 255, so the address is rejected even though it has four
		// dotted parts.
		r = validate("[General]", "start=true", "[Device.a]", "ip=127.0.0.300", "sce_name=sce1");
		assertTrue(Arrays.toString(r.getErrors()).contains("ip=127.0.0.300 is not an IP address"));
	}

	@Test
	public void deviceSectionsNeedTheirMandatoryKeys() throws Exception {
		// This device section has sce_name but no ip, which is what the expected error names.
		ValidationResult r = validate("[General]", "start=true", "[Device.a]", "sce_name=sce1");
		assertEquals("FAILURE", r.getResult());
		assertTrue(Arrays.toString(r.getErrors()).contains("[Device.a] ip is missing"));
		// a stopped VLM does not check its devices
		assertEquals("SUCCESS", validate("[General]", "start=false", "[Device.a]", "sce_name=sce1").getResult());
		// a line that is neither a section, a key nor a comment is reported
		r = validate("[General]", "start=false", "garbage");
		// The section header and a valid key come first, so only the stray line produces an error.
		assertTrue(Arrays.toString(r.getErrors()).contains("illegal line 'garbage'"));
	}

	@Test
	public void operationsAreDispatchedInEverySignatureForm() throws Exception {
		// static operation, null params and signature
		assertNotNull(server.invoke(MBeanNames.VLINK_MNGR, "getCMTSDetails", null, null));
		// source-style and JVM array names
		for (String sig : new String[] { "java.lang.String[]", "[Ljava.lang.String;" })
			assertArrayEquals(new int[] { -1 }, (int[]) server.invoke(MBeanNames.VLINK_MNGR, "getVlinkIDs",
					new Object[] { new String[] { "nosuch" } }, new String[] { sig }));
		// wrapper names for primitive parameters
		assertNull(server.invoke(MBeanNames.VLINK_MNGR, "getChannelName", new Object[] { 1, (short) 0, "127.0.0.1" },
				new String[] { "java.lang.Integer", "java.lang.Short", "java.lang.String" }));
		// a failure keeps its cause
		try {
			// An unknown device name makes the operation throw. Exceptions.getRoot unwraps the
			// server's wrapping to reach the original exception.
			server.invoke(MBeanNames.VLINK_MNGR, "getCableMacs", new Object[] { "nosuch" }, new String[] { "java.lang.String" });
			fail();
		} catch (Exception e) {
			assertTrue(Exceptions.getRoot(e) instanceof DeviceDoesNotExistException);
		}
		try {
			// An operation name the bean does not have comes back as a ReflectionException whose
			// message names it.
			server.invoke(MBeanNames.VLINK_MNGR, "noSuchOperation", null, null);
			fail();
		} catch (ReflectionException e) {
			assertTrue(e.getMessage().contains("noSuchOperation"));
		}
	}
}
