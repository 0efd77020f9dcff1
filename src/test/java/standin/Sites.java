package standin;

import com.lorsaza.management.clu.cmdl.p3vlink.P3VLink;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Test helper: a copy of the site under target/, its host server, and p3vlink runs against it. */
public class Sites {
	public static HostServer host;
	private static int port;

	public static File copy(String name) throws IOException {
		Path from = new File("../stubs/site").toPath();
		Path to = new File("sites/" + name).toPath();
		Files.createDirectories(to.getParent());
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		return to.toFile().getAbsoluteFile();
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/** Starts the host server on a copy of the site, JMX on a free port. */
	public static HostServer startHost(String name) throws Exception {
		File root = copy(name);
		port = freePort();
		Path cfg = new File(root, "config/host.cfg").toPath();
		Files.write(cfg, new String(Files.readAllBytes(cfg)).replaceAll("jmx_port=\\d+", "jmx_port=" + port).getBytes());
		host = new HostServer(root.getPath());
		host.start();
		return host;
	}

	/** Runs p3vlink against the host server: {exit code, standard output, standard error}. */
	public static String[] p3vlink(String... args) {
		String[] all = new String[args.length + 2];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = "--port";
		all[args.length + 1] = String.valueOf(port);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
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
