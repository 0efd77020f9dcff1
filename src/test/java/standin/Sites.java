package standin;

import com.lorsaza.management.clu.cmdl.p3vlink.P3VLink;
import com.lorsaza.management.common.MBeanNames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Test helper: a copy of the site under target/, its host server, and p3vlink runs against it. */
public class Sites {
	public static HostServer host;
	public static final List<Cmts> devices = new ArrayList<Cmts>();
	private static int port;

	public static File copy(String name) throws IOException {
		// Relative to the working directory. Files.walk gives a directory before its contents, so
		// it exists before its files are copied.
		Path from = new File("../stubs/site").toPath();
		Path to = new File("sites/" + name).toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				if (Files.isDirectory(p))
					Files.createDirectories(to.resolve(from.relativize(p).toString()));
				else
					Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return to.toFile().getAbsoluteFile();
	}

	public static int jmxPort() {
		return port;
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/**
	 * Starts the CMTS stand-ins and the host server on a copy of the site, on free ports; each
	 * edit is a file under config/, a regex and its replacement.
	 */
	public static HostServer startHost(String name, String... edits) throws Exception {
		File root = copy(name);
		// Edits come in threes; a count that is not a multiple of 3 throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < edits.length; i += 3)
			replace(new File(root, "config/" + edits[i]), edits[i + 1], edits[i + 2]);
		port = freePort();
		int snmp;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			snmp = s.getLocalPort();
		}
		int telnet = freePort();
		// Caller edits run first. jmx_port takes any number, but the next two need the literal
		// 1161 and ",telnet,23" in the copied files.
		replace(new File(root, "config/host.cfg"), "jmx_port=\\d+", "jmx_port=" + port);
		replace(new File(root, "config/vlink.cfg"), "port=1161", "port=" + snmp);
		replace(new File(root, "config/export.csv"), ",telnet,23", ",telnet," + telnet);
		for (String device : new String[] { "cisco", "arris", "dynamic" }) {
			Properties p = Cmts.load(new File(root, "cmts/" + device + ".properties"));
			p.setProperty("snmp_port", String.valueOf(snmp));
			p.setProperty("telnet_port", String.valueOf(device.equals("cisco") ? telnet : 0));
			if (p.getProperty("ssh_port") != null)
				p.setProperty("ssh_port", "0");
			Cmts cmts = new Cmts(p, new File(root, "cmts"));
			cmts.start();
			devices.add(cmts);
		}
		host = new HostServer(root.getPath() + "/");
		host.start();
		return host;
	}

	/** Restarts a CMTS stand-in (0 cisco, 1 arris, 2 dynamic) with the (regex, replacement) edits made to its walk. */
	public static void editWalk(int device, String... edits) throws Exception {
		// Indexes follow the order of the loop in startHost.
		Cmts old = devices.get(device);
		// Stopped first; the new instance reads the edited walk with the same settings and
		// directory.
		old.stop();
		File walk = new File(old.getDir(), old.getSettings().getProperty("walk"));
		for (int i = 0; i < edits.length; i += 2)
			replace(walk, edits[i], edits[i + 1]);
		Cmts cmts = new Cmts(old.getSettings(), old.getDir());
		cmts.start();
		devices.set(device, cmts);
	}

	public static void stop() throws Exception {
		host.stop();
		for (Cmts c : devices)
			c.stop();
	}

	static void replace(File file, String regex, String by) throws IOException {
		// Uses the platform charset both ways; $ and \ in the replacement are special, as in
		// String.replaceAll.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replaceAll(regex, by).getBytes());
	}

	/** Waits up to 30 s for the condition. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition runs before the first sleep and once more after the 30 s, and its
		// exceptions propagate.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(100))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for the boot queries of both configured devices to end. */
	public static void awaitBootQueries() throws Exception {
		// Element 1 is standard output. Two "Completed" marks with text after them split into 3
		// parts; a trailing empty part is dropped, so output ending on the second mark gives 2.
		await("both queries", () -> p3vlink("--show")[1].split("Query state: Completed").length == 3);
	}

	/** The value of a VLM attribute or operation result, as text. */
	public static String vlm(String operation, Object... params) throws Exception {
		return String.valueOf(host.server.invoke(MBeanNames.VLINK_MNGR, operation, params, null));
	}

	/** Runs p3vlink against the host server: {exit code, standard output, standard error}. */
	public static String[] p3vlink(String... args) {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		// --port always follows the caller's arguments.
		all[args.length] = "--port";
		all[args.length + 1] = String.valueOf(port);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		// The swap is process-wide, so other threads' output during the run is captured too;
		// finally restores both streams even if run throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			int rc = new P3VLink().run(all);
			return new String[] { String.valueOf(rc), out.toString(), err.toString() };
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
	}
}
