// Stand-in for a CMTS device: a telnet and ssh2 CLI answering from a transcript file of the site.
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

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Settings (a properties file): address, telnet_port (23), ssh_port (none when absent), host_name,
 * user, password, enable_password, transcript (a file beside the settings: "> command" lines, each
 * followed by the command's output). A port of 0 takes a free one.
 */
public class Cmts {
	private final Properties settings;
	private final File dir;
	private final Map<String, String> answers = new HashMap<String, String>();
	private ServerSocket telnet;
	private SshServer ssh;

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
		System.out.println("CMTS " + settings.getProperty("host_name") + " on " + getAddress() + ": telnet "
				+ getTelnetPort() + (ssh == null ? "" : ", ssh2 " + getSshPort()));
	}

	public void stop() throws IOException {
		telnet.close();
		if (ssh != null)
			ssh.stop(true);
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
