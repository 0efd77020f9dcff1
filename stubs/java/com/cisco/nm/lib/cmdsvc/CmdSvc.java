// Stand-in for the device CLI session library: one CLI session over telnet (commons-net) or ssh2 (jsch).
package com.cisco.nm.lib.cmdsvc;

import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.dice.daa.SimpleRepository;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

public class CmdSvc {
	/** A device prompt: a host name followed by '>' (user mode) or '#' (privileged mode). */
	private static final Pattern PROMPT = Pattern.compile("(?s).*?(^|\\n)[\\w.\\-()]+[>#]\\s*$");

	private final String protocol;
	private final InetAddress address;
	private final int port;
	private SimpleRepository repository;
	private long timeout = 10000L;
	private SessionWriter writer;
	private TelnetClient telnet;
	private Session ssh;
	private InputStream in;
	private OutputStream out;

	CmdSvc(String protocol, InetAddress address, int port) {
		this.protocol = protocol;
		this.address = address;
		this.port = port;
	}

	public void setDAARepository(SimpleRepository repository) {
		this.repository = repository;
	}

	public void setTransportTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setSessionWriter(SessionWriter writer) {
		this.writer = writer;
	}

	/** Opens the session and logs in with the device's user name and password. */
	public void connect(String deviceId) throws CmdSvcException {
		String user = repository.getAttr(deviceId, DAAType.PRIMARY_USERNAME);
		String password = repository.getAttr(deviceId, DAAType.PRIMARY_PASSWORD);
		try {
			if ("telnet".equals(protocol)) {
				telnet = new TelnetClient();
				telnet.setConnectTimeout((int) timeout);
				telnet.connect(address, port);
				in = telnet.getInputStream();
				out = telnet.getOutputStream();
				expect("Username:");
				write(user);
				expect("Password:");
				write(password);
			} else {
				ssh = new JSch().getSession(user, address.getHostAddress(), port);
				ssh.setPassword(password);
				ssh.setConfig("StrictHostKeyChecking", "no");
				ssh.connect((int) timeout);
				ChannelShell shell = (ChannelShell) ssh.openChannel("shell");
				shell.setPty(false);
				in = shell.getInputStream();
				out = shell.getOutputStream();
				shell.connect((int) timeout);
			}
			String reply = readToPrompt();
			if (reply == null)
				throw new AuthException("Authentication failed");
		} catch (JSchException e) {
			close();
			if (e.getMessage() != null && e.getMessage().contains("Auth"))
				throw new AuthException("Authentication failed");
			throw new CmdSvcException(e.getMessage());
		} catch (IOException e) {
			close();
			throw new CmdSvcException(e.toString());
		}
	}

	/** Enters privileged mode with the device's enable password. */
	public void enable(String deviceId) throws CmdSvcException {
		write("enable");
		expect("Password:");
		write(repository.getAttr(deviceId, DAAType.ENABLE_PASSWORD));
		String reply = readToPrompt();
		if (reply == null || !reply.trim().endsWith("#"))
			throw new AuthException("Authentication failed: enable refused");
	}

	/** Sends a command and returns what the device printed before its next prompt. */
	public Response send(String command) throws CmdSvcException {
		write(command);
		String reply = readToPrompt();
		if (reply == null)
			throw new CmdSvcException("Session closed by the device");
		int start = reply.startsWith(command) ? command.length() : 0;
		int end = reply.lastIndexOf('\n');
		return new Response(end < start ? "" : reply.substring(start, end + 1).replace("\r", "").replaceFirst("^\\n", ""));
	}

	public void enterSubmode(String command) throws CmdSvcException {
		send(command);
	}

	public void exitSubmode() throws CmdSvcException {
		send("exit");
	}

	public void close() throws CmdSvcException {
		try {
			if (telnet != null && telnet.isConnected())
				telnet.disconnect();
		} catch (IOException e) {
			throw new CmdSvcException(e.toString());
		} finally {
			if (ssh != null)
				ssh.disconnect();
		}
	}

	private void write(String line) throws CmdSvcException {
		if (out == null)
			throw new CmdSvcException("Not connected");
		try {
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			throw new CmdSvcException(e.toString());
		}
	}

	/** Reads until the text ends with the given word; refused credentials throw. */
	private void expect(String word) throws CmdSvcException {
		String text = read(t -> t.trim().endsWith(word) || t.contains("% "));
		if (text == null || !text.trim().endsWith(word))
			throw new AuthException("Authentication failed");
	}

	/** Reads up to the next prompt; null when the device refuses or closes the session first. */
	private String readToPrompt() throws CmdSvcException {
		String text = read(t -> PROMPT.matcher(t).matches() || t.contains("% Authentication failed")
				|| t.contains("% Access denied"));
		if (text == null || text.contains("% Authentication failed") || text.contains("% Access denied"))
			return null;
		return text;
	}

	private String read(java.util.function.Predicate<String> done) throws CmdSvcException {
		StringBuilder sb = new StringBuilder();
		long deadline = System.currentTimeMillis() + timeout;
		byte[] buf = new byte[4096];
		try {
			while (System.currentTimeMillis() < deadline) {
				if (in.available() > 0) {
					int n = in.read(buf);
					if (n < 0)
						return null;
					sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
					if (done.test(sb.toString()))
						return sb.toString();
				} else if (telnet != null && !telnet.isConnected() || ssh != null && !ssh.isConnected()) {
					return null;
				} else {
					Thread.sleep(10);
				}
			}
		} catch (IOException e) {
			throw new CmdSvcException(e.toString());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		throw new CmdSvcException("Timed out waiting for the device");
	}
}
