/*
 * Runs the command-line client and its helper classes against a Cmts server started from the site
 * settings at 127.0.0.52. One test checks the tables and the CSV file that Client.main produces
 * over telnet. Others check login and command runs in CmdSvcsUtil over SSH2 and telnet,
 * line-window parsing in ParseUtil, and the round trip in EncryptorUtil. The server and a
 * temporary codeRoot are set up once before all tests, and the server is stopped after them.
 * Connection tests take their ports from the running server.
 */
package com.lanravo.vlink.cli;

import static org.junit.Assert.*;

import com.cisco.nm.lib.cmdsvc.CmdSvc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Cmts;

/** Client against the CMTS stand-in of the site, and the rules it rests on. */
public class ClientTest {
	private static Cmts cmts;
	private static Properties site;

	@BeforeClass
	public static void startCmts() throws Exception {
		// The path is relative to the working directory, and its parent directory is handed to
		// Cmts with the settings.
		File settings = new File("../stubs/site/cmts/cisco.properties");
		site = Cmts.load(settings);
		// A clone, so the loaded site properties stay unchanged for the credentials read in later
		// tests, while the copy gets the test address.
		Properties p = (Properties) site.clone();
		p.setProperty("address", "127.0.0.52");
		// With port 0 no fixed SSH port is used; tests ask getSshPort for the port in use.
		p.setProperty("ssh_port", "0");
		cmts = new Cmts(p, settings.getAbsoluteFile().getParentFile());
		cmts.start();
		File root = Files.createTempDirectory("client").toFile();
		new File(root, "config").mkdir();
		// The client writes its CSV file beneath this directory's config folder.
		System.setProperty("codeRoot", root.getPath());
	}

	@AfterClass
	public static void stopCmts() throws Exception {
		cmts.stop();
	}

	@Test
	public void clientPrintsBothTablesOverTelnet() throws Exception {
		// Client.main gets no arguments, so this property is what names the device.
		System.setProperty("client.device.ip", "127.0.0.52");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Standard output is captured, and the finally block restores it even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Client.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out, out.startsWith("Exists.\nPASSWORD_PLACEHOLDER\n"));
		// Output 1 keeps only the lines from the sixth one on
		assertTrue(out, out.contains("Output 1----------------------------------"
				+ "--\nWideband-Cable7/1/0:0 = 32\nWideband-Cable7/1/1:0 = 40\n"));
		assertFalse(out, out.contains("7/1/0:1"));
		assertTrue(out, out.contains("Output 2------------------------------------\nWideband-Cable1/1/0:0 = 16\n"
				+ "Wideband-Cable1/1/0:1 = 17\nWideband-Cable1/1/0:2 = 18\n"));
		// The CSV file is named after the device address and holds key=value pairs from the
		// tables.
		String csv = new String(Files.readAllBytes(new File(System.getProperty("codeRoot"), "config/127.0.0.52.csv").toPath()));
		assertTrue(csv, csv.contains("Wideband-Cable1/1/0:1=17"));
	}

	@Test
	public void ssh2SessionRunsCommands() throws Exception {
		CmdSvcsUtil util = new CmdSvcsUtil();
		CmdSvc c = util.ConnectDevice("127.0.0.52", site.getProperty("user"), site.getProperty("password"),
				site.getProperty("enable_password"), "ssh2", cmts.getSshPort());
		assertNotNull(c);
		Hashtable<String, String> t = util.executeCLI(c, "show hw-module bay 1/0/0 config wideband-channel",
				"Wideband-Cable", 0, 1);
		// The prefixed first column is the key and the second column is the value: column indices
		// 0 and 1.
		assertEquals("1", t.get("Wideband-Cable1/0/0:0"));
		// an unknown command parses to an empty table
		assertTrue(util.executeCLI(c, "show nothing", "Wideband-Cable", 0, 1).isEmpty());
		// nor in the line-window form, after a command that filled the table
		assertFalse(util.executeCLI(c, "show hw-module bay 1/0/0 config wideband-channel", "Wideband-Cable", 0, 0, 0, 1)
				.isEmpty());
		assertTrue(util.executeCLI(c, "show nothing", "Wideband-Cable", 0, 0, 0, 1).isEmpty());
		util.disconnectDevice(c);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		CmdSvcsUtil util = new CmdSvcsUtil();
		long start = System.currentTimeMillis();
		// Both protocols report a refused login by returning null rather than throwing.
		assertNull(util.ConnectDevice("127.0.0.52", "netoperator", "wrong", "wrong", "telnet", cmts.getTelnetPort()));
		assertNull(util.ConnectDevice("127.0.0.52", "netoperator", "wrong", "wrong", "ssh2", cmts.getSshPort()));
		// a refused login is not retried
		assertTrue(System.currentTimeMillis() - start < 9000);
		// a wrong enable password fails the connection too
		assertNull(util.ConnectDevice("127.0.0.52", "netoperator", site.getProperty("password"), "wrong", "telnet",
				cmts.getTelnetPort()));
	}

	@Test
	public void parseKeepsTheLineWindowAndPrefix() {
		ParseUtil p = new ParseUtil();
		String out = "Wideband-Cable1 1\nx\nWideband-Cable2 2 z\nWideband-Cable3 3\n Wideband-Cable4   4\nother 5";
		Hashtable<String, String> t = p.parseCLIOutput(out, "Wideband-Cable", 2, 4, 0, 1);
		assertEquals(2, t.size());
		assertEquals("2", t.get("Wideband-Cable2"));
		assertEquals("3", t.get("Wideband-Cable3"));
		// end 0 reads to the last line; trimmed lines split on any white space
		t = p.parseCLIOutput(out, "Wideband-Cable", 0, 0, 0, 1);
		// Four entries: Cable1 to Cable4. The leading space of Cable4 is trimmed, while x and
		// other 5 lack the prefix.
		assertEquals(4, t.size());
		assertEquals("4", t.get("Wideband-Cable4"));
		// a start past the end gives nothing new
		assertTrue(new ParseUtil().parseCLIOutput(out, "Wideband-Cable", 9, 0, 0, 1).isEmpty());
		// An invalid-input line empties the result, even though a matching line came before it.
		assertTrue(p.parseCLIOutput("Wideband-Cable1 1\n% Invalid input detected", "Wideband-Cable", 0, 1).isEmpty());
		assertTrue(p.parseCLIOutput("Bad command", "Wideband-Cable", 0, 1).isEmpty());
	}

	@Test
	public void encryptionRoundTrip() {
		EncryptorUtil e = EncryptorUtil.getInstance();
		String enc = e.encrypt("secret,pw");
		// The encrypted form is wrapped in encrypt{ }, and decrypting it restores the original,
		// comma included.
		assertEquals("encrypt{c2VjcmV0LHB3}", enc);
		assertEquals("secret,pw", e.decrypt(enc));
		// an encrypted value is not encrypted twice, and plain text decrypts to itself
		assertEquals(enc, e.encrypt(enc));
		assertEquals("plain", e.decrypt("plain"));
	}
}
