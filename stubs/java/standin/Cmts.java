// Stand-in for a CMTS device: an SNMP v2c agent over a walk file, and a telnet and ssh2 CLI answering from a transcript file of the site.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Settings (a properties file): address, telnet_port (23), ssh_port (none when absent), host_name,
 * user, password, enable_password, transcript (a file beside the settings: "> command" lines, each
 * followed by the command's output), snmp_port (161), community (public), walk (a file beside the
 * settings: "OID TYPE VALUE" lines, TYPE one of s text, x hex octets, i integer, g gauge, c
 * counter, t timeticks, a IP address). A port of 0 takes a free one.
 */
public class Cmts implements CommandResponder {
	private final Properties settings;
	private final File dir;
	private final Map<String, String> answers = new HashMap<String, String>();
	private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	private ServerSocket telnet;
	private SshServer ssh;
	private Snmp snmp;

	public Cmts(File settingsFile) throws IOException {
		this(load(settingsFile), settingsFile.getAbsoluteFile().getParentFile());
	}

	public Cmts(Properties settings, File dir) throws IOException {
		this.settings = settings;
		this.dir = dir;
		String command = null;
		StringBuilder output = new StringBuilder();
		for (String line : Files.readAllLines(new File(dir, settings.getProperty("transcript")).toPath())) {
			if (line.startsWith("> ")) {
				if (command != null)
					answers.put(command, output.toString());
				command = line.substring(2).trim();
				output.setLength(0);
			} else if (command != null) {
				output.append(line).append("\r\n");
			}
		}
		if (command != null)
			answers.put(command, output.toString());
		if (settings.getProperty("walk") != null)
			for (String line : Files.readAllLines(new File(dir, settings.getProperty("walk")).toPath())) {
				String[] f = line.trim().split("\\s+", 3);
				if (f.length == 3 && !line.startsWith("#"))
					mib.put(new OID(f[0]), value(f[1], f[2]));
			}
	}

	private static Variable value(String type, String text) {
		switch (type) {
		case "s":
			return new OctetString(text.startsWith("\"") ? text.substring(1, text.length() - 1) : text);
		case "x":
			return OctetString.fromHexString(text.replace(" ", ":"));
		case "i":
			return new Integer32(Integer.parseInt(text));
		case "g":
			return new Gauge32(Long.parseLong(text));
		case "c":
			return new Counter32(Long.parseLong(text));
		case "t":
			return new TimeTicks(Long.parseLong(text));
		case "a":
			return new IpAddress(text);
		default:
			throw new IllegalArgumentException("Unknown walk type " + type);
		}
	}

	public static Properties load(File file) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		}
		return p;
	}

	public String getAddress() {
		return settings.getProperty("address", "127.0.0.1");
	}

	public int getTelnetPort() {
		return telnet.getLocalPort();
	}

	public int getSshPort() {
		return ssh == null ? -1 : ssh.getPort();
	}

	public File getDir() {
		return dir;
	}

	public Properties getSettings() {
		return settings;
	}

	public void start() throws IOException {
		InetAddress address = InetAddress.getByName(getAddress());
		telnet = new ServerSocket();
		telnet.bind(new InetSocketAddress(address, Integer.parseInt(settings.getProperty("telnet_port", "23"))));
		Thread t = new Thread(this::acceptTelnet, "cmts-telnet-" + getAddress());
		t.setDaemon(true);
		t.start();
		if (settings.getProperty("ssh_port") != null) {
			ssh = SshServer.setUpDefaultServer();
			ssh.setHost(getAddress());
			ssh.setPort(Integer.parseInt(settings.getProperty("ssh_port")));
			ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			ssh.setPasswordAuthenticator((user, password, session) -> settings.getProperty("user").equals(user)
					&& settings.getProperty("password").equals(password));
			ssh.setShellFactory(channel -> new ShellCommand());
			ssh.start();
		}
		DefaultUdpTransportMapping udp = new DefaultUdpTransportMapping(
				new UdpAddress(address, Integer.parseInt(settings.getProperty("snmp_port", "161"))));
		snmp = new Snmp(udp);
		snmp.addCommandResponder(this);
		snmp.listen();
		System.out.println("CMTS " + settings.getProperty("host_name") + " on " + getAddress() + ": telnet "
				+ getTelnetPort() + (ssh == null ? "" : ", ssh2 " + getSshPort()) + ", snmp " + getSnmpPort());
	}

	public int getSnmpPort() {
		return ((UdpAddress) snmp.getMessageDispatcher().getTransportMappings().iterator().next().getListenAddress()).getPort();
	}

	public void stop() throws IOException {
		telnet.close();
		snmp.close();
		if (ssh != null)
			ssh.stop(true);
	}

	/** Answers GET, GETNEXT and GETBULK from the walk; other requests and other communities get no answer. */
	public void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		String community = new String(event.getSecurityName());
		if (request == null || !community.equals(settings.getProperty("community", "public")))
			return;
		int type = request.getType();
		// Only GET, GETNEXT and GETBULK get an answer. A SET request gets no response at all, so
		// the manager sees a timeout, whereas an SNMP agent following RFC 3416 answers every
		// SetRequest, with an error status when the object cannot be written.
		if (type != PDU.GET && type != PDU.GETNEXT && type != PDU.GETBULK)
			return;
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		int nonRepeaters = type == PDU.GETBULK ? Math.min(request.getNonRepeaters(), request.size()) : request.size();
		for (int i = 0; i < nonRepeaters; i++)
			response.add(type == PDU.GET ? get(request.get(i).getOid()) : next(request.get(i).getOid()));
		if (type == PDU.GETBULK) {
			OID[] last = new OID[request.size() - nonRepeaters];
			for (int i = 0; i < last.length; i++)
				last[i] = request.get(nonRepeaters + i).getOid();
			for (int r = 0; r < request.getMaxRepetitions(); r++)
				for (int i = 0; i < last.length; i++) {
					VariableBinding vb = next(last[i]);
					response.add(vb);
					last[i] = vb.getOid();
				}
		}
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		event.setProcessed(true);
	}

	private synchronized VariableBinding get(OID oid) {
		Variable v = mib.get(oid);
		// Any OID missing from the walk gives noSuchObject, even when other instances of that
		// object exist, where SNMPv2 would give noSuchInstance. The response's error status always
		// stays noError.
		return new VariableBinding(oid, v != null ? v : Null.noSuchObject);
	}

	private synchronized VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> e = mib.higherEntry(oid);
		return e != null ? new VariableBinding(e.getKey(), e.getValue()) : new VariableBinding(oid, Null.endOfMibView);
	}

	private void acceptTelnet() {
		while (!telnet.isClosed()) {
			try {
				Socket s = telnet.accept();
				Thread t = new Thread(() -> {
					try (Socket socket = s) {
						serve(socket.getInputStream(), socket.getOutputStream(), false);
					} catch (IOException e) {
						// the client went away
					}
				}, "cmts-telnet-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One CLI session; over telnet it first asks for the user name and password. */
	void serve(InputStream in, OutputStream out, boolean authenticated) throws IOException {
		String host = settings.getProperty("host_name", "cmts");
		if (!authenticated) {
			write(out, "\r\nUser Access Verification\r\n\r\nUsername: ");
			String user = readLine(in);
			write(out, "Password: ");
			String password = readLine(in);
			if (!settings.getProperty("user").equals(user) || !settings.getProperty("password").equals(password)) {
				write(out, "% Authentication failed\r\n");
				return;
			}
		}
		boolean enabled = false;
		write(out, "\r\n" + host + ">");
		String line;
		while ((line = readLine(in)) != null) {
			line = line.trim();
			if (line.equals("exit") || line.equals("logout") || line.equals("quit"))
				return;
			if (line.equals("enable")) {
				write(out, "Password: ");
				String password = readLine(in);
				if (settings.getProperty("enable_password", "").equals(password))
					enabled = true;
				else
					write(out, "% Access denied\r\n");
			} else if (!line.isEmpty()) {
				String answer = answers.get(line);
				write(out, answer != null ? answer : "               ^\r\n% Invalid input detected at '^' marker.\r\n");
			}
			write(out, "\r\n" + host + (enabled ? "#" : ">"));
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads one line, skipping telnet option negotiation; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			// A doubled 255 (IAC IAC), which telnet uses to carry a data byte of 255, is dropped
			// here instead of yielding that byte. Option offers are only skipped, never refused or
			// accepted, so a client waiting for a reply to its WILL or DO gets none, although
			// telnet expects the peer to answer them.
			if (c == 255) {
				int cmd = in.read();
				if (cmd >= 251 && cmd <= 254)
					in.read();
				else if (cmd == 250)
					while ((c = in.read()) >= 0 && c != 240)
						;
			} else if (c == '\n') {
				return sb.toString();
			} else if (c != '\r' && c != 0) {
				sb.append((char) c);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/** The ssh2 shell: the same CLI, the user already authenticated. */
	private class ShellCommand implements Command {
		private InputStream in;
		private OutputStream out;
		private org.apache.sshd.server.ExitCallback exit;

		public void setInputStream(InputStream in) {
			this.in = in;
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
		}

		public void setExitCallback(org.apache.sshd.server.ExitCallback exit) {
			this.exit = exit;
		}

		public void start(org.apache.sshd.server.channel.ChannelSession channel, org.apache.sshd.server.Environment env) {
			Thread t = new Thread(() -> {
				try {
					serve(in, out, true);
				} catch (IOException e) {
					// the client went away
				}
				exit.onExit(0);
			}, "cmts-ssh-session");
			t.setDaemon(true);
			t.start();
		}

		public void destroy(org.apache.sshd.server.channel.ChannelSession channel) {
		}
	}

	public static void main(String[] args) throws Exception {
		for (String file : args)
			new Cmts(new File(file)).start();
		Thread.currentThread().join();
	}
}
