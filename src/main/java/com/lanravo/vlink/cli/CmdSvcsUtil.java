package com.lanravo.vlink.cli;

import com.cisco.nm.dice.daa.DAA;
import com.cisco.nm.dice.daa.DAAType;
import com.cisco.nm.dice.daa.SimpleRepository;
import com.cisco.nm.lib.cmdsvc.AuthException;
import com.cisco.nm.lib.cmdsvc.CmdSvc;
import com.cisco.nm.lib.cmdsvc.CmdSvcException;
import com.cisco.nm.lib.cmdsvc.CmdSvcFactory;
import com.cisco.nm.lib.cmdsvc.Env;
import com.cisco.nm.lib.cmdsvc.Platform;
import com.cisco.nm.lib.cmdsvc.Response;
import com.cisco.nm.lib.cmdsvc.SessionWriter;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lanravo.vlink.cli.Constants.Empty;
import com.lanravo.vlink.cli.Constants.Error;
import com.lanravo.vlink.cli.Constants.SnmpTraps;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wraps one device session: connects with stored credentials, runs commands, parses output and
 * caches parsed results in a per-device csv file. Not thread-safe: clis and deviceIP are shared
 * mutable state.
 */
public class CmdSvcsUtil {
	private static Logger logcat = Logger.getLogger(CmdSvcsUtil.class);

	private boolean isConnected = false;
	private String deviceIP;
	/**
	 * Commands already written to the csv file for this instance; the first one truncates the
	 * file, later ones append.
	 */
	private List<String> clis = new ArrayList<String>();
	private int attempts;

	private long accessTimeout;
	private ParseUtil parseUtil = null;

	public CmdSvcsUtil() {
		// Defaults are 3 connection attempts, 10000 ms apart.
		this.attempts = 3;
		this.accessTimeout = 10000L;
		parseUtil = new ParseUtil();
	}

	public static void main(String[] args) throws Exception {
		new CmdSvcsUtil();
	}

	/**
	 * Connects to the cmts
	 * 
	 * @param cmts_ip
	 *            - IP Address of CMTS
	 * @param login_user
	 *            - Login Username
	 * @param login_pw
	 *            - Login Password
	 * @param enable_pw
	 *            - Enable Password
	 * @param protocol
	 *            - Protocol
	 * @param port
	 *            - port
	 * @return - CmdSvc Object
	 * @throws java.net.UnknownHostException
	 */
	public CmdSvc ConnectDevice(String cmts_ip, String login_user,
			String login_pw, String enable_pw, String protocol, int port)
			throws UnknownHostException {
		if (logcat.isDebugEnabled())
			logcat.debug("----------Connecting to the device----------");

		CmdSvc cmdsvc = null;
		boolean enablepw = false;

		if (cmts_ip != null && cmts_ip.length() != 0) {
			// Stored before any other check so the csv fallback can find the device file even if
			// connecting fails later.
			this.setDeviceIP(cmts_ip);
		} else {
			logcat.info(Empty.IP_ADDRESS);
			return cmdsvc;
		}

		if (protocol != null && protocol.length() != 0) {
		} else {
			logcat.info(Empty.PROTOCOL);
			return cmdsvc;
		}

		if (login_user != null && login_user.length() != 0) {
		} else {
			logcat.info(Empty.USERNAME_OR_LOGINPW);
			return cmdsvc;
		}

		if (login_pw != null && login_pw.length() != 0) {
		} else {
			logcat.info(Empty.USERNAME_OR_LOGINPW);
			return cmdsvc;
		}

		// An enable password is optional; without one the session stays in user mode.
		if (enable_pw != null && enable_pw.length() > 0)
			enablepw = true;

		// Name resolution happens outside the try block, so UnknownHostException reaches the
		// caller instead of turning into a null return.
		InetAddress ip = InetAddress.getByName(cmts_ip);
		// InetAddress.toString gives "hostname/address", and the same string keys both the
		// repository entries and connect/enable calls.
		String deviceId = ip.toString();

		DAA loginUserDAA = new DAA(deviceId, DAAType.PRIMARY_USERNAME,
				login_user);
		DAA loginPassDAA = new DAA(deviceId, DAAType.PRIMARY_PASSWORD, login_pw);
		DAA enablePassDAA = null;

		if (enablepw)
			enablePassDAA = new DAA(deviceId, DAAType.ENABLE_PASSWORD,
					enable_pw);

		SimpleRepository repository = new SimpleRepository();
		repository.setAttr(deviceId, loginUserDAA);
		repository.setAttr(deviceId, loginPassDAA);
		if (enablepw)
			repository.setAttr(deviceId, enablePassDAA);

		long then = System.currentTimeMillis();

		// Env._err is process-wide; it is saved here and restored in finally so connection errors
		// are silenced only during this call.
		boolean errLogFlag = Env._err;
		try {
			cmdsvc = CmdSvcFactory.create(protocol, ip, port, Platform.IOS);
			cmdsvc.setDAARepository(repository);
			Env._err = false;
			int max_retries = getAttempts();
			long sleep = getAccessTimeout();

			for (int retry = 0; retry < max_retries; retry++) {
				try {
					cmdsvc.connect(deviceId);
					break;
				} catch (AuthException ae) {
					// A rejected login is not retried, since repeating wrong credentials cannot
					// succeed; other auth errors fall through to the next attempt, except on the
					// last one.
					if (retry + 1 == max_retries
							|| ae.getMessage().contains("Authentication failed")) {
						throw new AuthException(ae.getMessage());
					}
				} catch (CmdSvcException cse) {
					// The last failed attempt throws instead of sleeping, e.g. with 3 attempts the
					// waits happen after attempts 1 and 2 only.
					if (retry + 1 == max_retries) {
						logcat.error("internal error [Exception]: can't make connection to the device [device may be down]");
						throw new CmdSvcException(cse.getMessage());
					} else {
						// delay retries
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							logcat.error("Error in connecting device", e);
						}
					}
				}
			}

			// Enable runs only after a successful connect.
			if (enablepw)
				cmdsvc.enable(deviceId);

			// 5 second transport timeout
			cmdsvc.setTransportTimeout(5000L);

			if ("ssh2".equals(protocol))
				cmdsvc.setSessionWriter(SessionWriter.Block);

			// Set only on success; never reset to false, even on failure or disconnect.
			this.setConnected(true);
		} catch (AuthException ae) {
			logcat.error("ConnectDevice::AuthException:: " + ae.getMessage(), ae);
			if (cmdsvc != null)
				disconnectDevice(cmdsvc);
			cmdsvc = null;
		} catch (CmdSvcException cse) {
			logcat.error("ConnectDevice::CmdSvcException:: " + cse.getMessage(), cse);
			if (cmdsvc != null)
				disconnectDevice(cmdsvc);
			cmdsvc = null;
		} catch (Exception e) {
			logcat.error("ConnectDevice::Error occured while connecting device:: " + e.getMessage(), e);
			if (cmdsvc != null)
				disconnectDevice(cmdsvc);
			cmdsvc = null;
		} finally {
			// Runs on every path so the global error flag is never left disabled.
			Env._err = errLogFlag;
		}

		long now = System.currentTimeMillis();

		if (logcat.isDebugEnabled())
			logcat.debug("Time in milliseconds to connect: " + (now - then));

		return cmdsvc;
	}
	
	/**
	 * Sends one CLI command to the device and get the response
	 * 
	 * @param cmdsvc
	 *            -CmdSvc Object pointer to the active connection
	 * @param cli
	 *            -CLI Command to be executed on device
	 * @param line_string_startswith
	 *            -String to which line output to be collected
	 * @param lineno_startswith
	 *            -Line Number Starting from Where Output to be get collected
	 * @param lineno_endswith
	 *            -Line Number Starting till where Output to be get collected
	 * @param index_number
	 *            -If the line is splitted based on any sperator then user can
	 *            get first string or second string, default value is -1 and
	 *            split is done based on white space and index_number 0 implies
	 *            it is taking key
	 * @param index_id
	 *            -that's the string or portion user is interested in based on
	 *            index_number and the returned output will been added in
	 *            hashtable with respect to key and value.
	 * @return -hashtable object containing name and value
	 */

	public Hashtable<String, String> executeCLI(CmdSvc cmdsvc, String cli,
			String line_string_startswith, int lineno_startswith,
			int lineno_endswith, int index_number, int index_id) {
		if (logcat.isDebugEnabled())
			logcat.debug("----------Sends one CLI command to the device and get the response----------");

		Hashtable<String, String> returnValue = null;
		String cmd = cli;

		if (cmd != null && cmd.length() != 0) {
		} else {
			logcat.info(Empty.CLI);
			return returnValue;
		}

		logcat.info("Sending: '" + cmd + "'");

		try {
			// A null cmdsvc throws here and is caught below, returning null rather than
			// propagating.
			Response r = cmdsvc.send(cmd);
			String output = r.data;
			if (logcat.isDebugEnabled())
				logcat.debug("CLI Response: " + output);

			if (output != null && output.length() > 0) {
			} else {
				// Null, not an empty table, is returned for empty output, so callers must check
				// both.
				return returnValue;
			}

			returnValue = parseUtil.parseCLIOutput(output, line_string_startswith,
					lineno_startswith, lineno_endswith, index_number, index_id);

		} catch (CmdSvcException cse) {
			logcat.error("CmdSvcException::" + cse.getMessage(), cse);
		} catch (Exception e) {
			logcat.error("Error occured while executing CLI:: " + e.getMessage(), e);
		}
		return returnValue;
	}


	/**
	 * Overloaded variant that also logs the result in a csv file. If the
	 * device is not reachable then the cli value is read from the file else
	 * value send by the device is sent.
	 * 
	 * @param cmdsvc
	 *            -CmdSvc Object pointer to the active connection
	 * @param cli
	 *            -CLI Command to be executed on device
	 * @param line_string_startswith
	 *            -String to which line output to be collected
	 * @param index_number
	 *            -If the line is splitted based on any sperator then user can
	 *            get first string or second string, default value is -1 and
	 *            split is done based on white space and index_number 0 implies
	 *            it is taking key
	 * @param index_id
	 *            -that's the string or portion user is interested in based on
	 *            index_number and the returned output will been added in
	 *            hashtable with respect to key and value.
	 * @return -hashtable object containing name and value
	 */

	public Hashtable<String, String> executeCLI(CmdSvc cmdsvc, String cli,
			String line_string_startswith, int index_number, int index_id) {
		if (logcat.isDebugEnabled())
			logcat.debug("----------Sends one CLI command to the device and get the response----------");

		Hashtable<String, String> returnValue = null;
		String cmd = cli;
		BufferedWriter bw = null;
		if (cmd != null && cmd.length() != 0) {
		} else {
			logcat.info(Empty.CLI);
			return returnValue;
		}

		logcat.info("Sending: '" + cmd + "'");

		try {
			if (cmdsvc != null) {
				Response r = cmdsvc.send(cmd);
				String output = r.data;
				if (logcat.isDebugEnabled())
					logcat.debug("CLI Response: " + output);

				if (output != null && output.length() > 0) {
				} else {
					return returnValue;
				}

				returnValue = parseUtil.parseCLIOutput(output,
						line_string_startswith, index_number, index_id);
				
				// Parsed results are written only if non-empty, and each distinct command at most
				// once per instance until clear() is called.
				if (!returnValue.isEmpty()) {
					if (!clis.contains(cmd)) {
						StringBuilder fileName = new StringBuilder();
						// Path is <code root>config/<deviceIP>.csv; readFile builds the same path,
						// so the two must stay in sync.
						fileName.append(FileManagerMBean.getCodeRoot());
						fileName.append("config");
						fileName.append(File.separator);
						fileName.append(this.getDeviceIP());
						fileName.append(".csv");

						// Added before the file is opened, so a failed write still marks the
						// command as saved and it is not retried.
						clis.add(cmd);
						if (1 == clis.size()) {
							logcat.info(fileName.toString() + " file created.");
							// The first command saved in this instance overwrites any csv left by
							// an earlier run.
							bw = new BufferedWriter(new FileWriter(fileName.toString()));
						} else {
							logcat.info("appends to " + fileName.toString());
							bw = new BufferedWriter(new FileWriter(fileName.toString(), true));
						}

						for (Map.Entry<String, String> entry : returnValue.entrySet()) {
							StringBuilder sb = new StringBuilder();
							sb.append(entry.getKey());
							sb.append(Constants.SEPARATOR);
							sb.append(entry.getValue());
							sb.append(Constants.LINE_SEPARATOR);
							// Each line is "key=value"; readFile splits on the same separator.
							bw.write(sb.toString());
						}

					}
				}
				
			} else {
				logcat.info("Unable to reach the device for CLI reading from csv file.");
				// With no connection, the last saved results for the device are returned for every
				// command, whatever cmd was asked.
				returnValue = this.readFile(this.getDeviceIP());
			}
		} catch (CmdSvcException cse) {
			logcat.error("executeCLI::CmdSvcException::" + cse.getMessage(), cse);
		} catch (Exception e) {
			logcat.error("executeCLI::Error occured while executing CLI:: " + e.getMessage(), e);
		} finally {
			// Flushes and closes the writer on every path, including early returns.
			try {
				if (bw != null) {
					bw.flush();
					bw.close();
				}
			} catch (IOException e) {
				logcat.error("IO Exception in handling file", e);
			}
		}
		return returnValue;
	}

	/**
	 * In case device is not reachable then the cli output formatted string is
	 * read from the csv file and plotted.
	 * 
	 * @param fileName
	 *            - Store the data collected on basis of the ip name of the
	 *            device
	 * @returns return hashtable
	 */

	public Hashtable<String, String> readFile(String fileName) {
		// Always returns a table, empty if the file is missing or unreadable.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		StringBuilder local_fileName = new StringBuilder();
		String line;
		BufferedReader br = null;
		local_fileName.append(FileManagerMBean.getCodeRoot());
		local_fileName.append("config");
		local_fileName.append(File.separator);
		local_fileName.append(fileName);
		local_fileName.append(".csv");
		File f = new File(local_fileName.toString());

		if (f.exists()) {
			try {
				br = new BufferedReader(new FileReader(f));
				while ((line = br.readLine()) != null) {

					// Blank lines are skipped so they do not cause a missing second field.
					if (line.trim().length() == 0)
						continue;

					// Only the first two fields are used, so a value containing "=" is cut at its
					// first "=". A line without "=" throws and stops reading, keeping the entries
					// read so far.
					String[] splitstring = line.split(Constants.SEPARATOR);
					ht.put(splitstring[0], splitstring[1]);

				}

			} catch (Exception e) {
				logcat.error("Error occured while reading the "
						+ local_fileName.toString() + " file :: " + e.getMessage(), e);
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
					logcat.error("IO Exception in handling file", e);
				}
			}
		} else {
			logcat.info(fileName + ".csv file does not exists.");
		}
		return ht;
	}

	/**
	 * List need to be cleared.
	 */

	public void clear() {
		// After clearing, the next saved command truncates the csv file again.
		clis.clear();
	}

	/**
	 * Checks the device response for a known CLI error message.
	 * 
	 * @param output
	 *            -response text from the device
	 * @return -true if the response contains an error
	 */
	public boolean isError(String output) {
		boolean status = false;

		// A null output throws NullPointerException here.
		if (-1 != output.indexOf(Error.ERROR_BAD_COMMAND)
				|| -1 != output.indexOf(Error.ERROR_INVALID_INPUT_DETECTED))
			status = true;

		return status;
	}

	/**
	 * Sends CLI commands to the device to configure snmp traps
	 * 
	 * @param cmdsvc
	 *            -CmdSvc Object
	 * @param snmp_community_name
	 *            -SNMP Trap community name
	 * @param ip_address
	 *            -IP Address of the destination where the traps needs to be
	 *            send
	 * @param udp_port
	 *            -UDP Port on which traps needs to be send
	 * @return -true or false to show its success or failure
	 * @throws Exception
	 */

	public boolean snmpServerConfigurationForTraps(CmdSvc cmdsvc,
			String snmp_community_name, String ip_address, int udp_port)
			throws Exception {
		if (logcat.isDebugEnabled())
			logcat.debug("----------SNMP Server configuration for traps----------");

		boolean status = false;
		int numCmds = 2;
		String[] cmds = new String[numCmds];

		if (snmp_community_name != null && snmp_community_name.length() != 0) {
		} else {
			logcat.info(Empty.SNMP_COMMUNITY_NAME);
			return status;
		}

		if (ip_address != null && ip_address.length() != 0) {
		} else {
			logcat.info(Empty.IP_ADDRESS);
			return status;
		}

		StringBuilder cmd1 = new StringBuilder();
		cmd1.append(SnmpTraps.CLI_COMMUNITY).append(snmp_community_name);
		cmds[0] = cmd1.toString();
		cmd1 = null;

		cmd1 = new StringBuilder();
		cmd1.append(SnmpTraps.CLI_HOST).append(ip_address).append(
				SnmpTraps.CLI_HOST_VERSION).append(snmp_community_name).append(
				SnmpTraps.CLI_UDPPORT).append(udp_port);
		cmds[1] = cmd1.toString();
		cmd1 = null;

		int depth = 0;
		try {
			// Both commands run inside configuration mode; each is checked for a device error
			// before the next is sent.
			cmdsvc.enterSubmode("conf t");
			depth = 1;
			Response r = cmdsvc.send(cmds[0]);

			if (isError(r.data)) {
				// On an error the method returns; the finally block leaves the configuration submode.
				return status;
			} else {
				r = cmdsvc.send(cmds[1]);
				if (isError(r.data)) {
					return status;
				} else {
					// One exitSubmode matches the single enterSubmode above.
					cmdsvc.exitSubmode();
					depth = 0;
					status = true;
				}
			}
		} catch (CmdSvcException cse) {
			logcat.error("CmdSvcException::snmpServerConfigurationForTraps:: " + cse.getMessage());
			status = false;
		} finally {
			leaveSubmodes(cmdsvc, depth);
		}

		return status;

	}

	/**
	 * Sends CLI commands to the device to enable traps at interface level
	 * 
	 * @param cmdsvc
	 *            -CmdSvc Object
	 * @param slot_subslot_interface_index
	 * @return -true or false to show its success or failure
	 * @throws Exception
	 */

	public boolean enableTrapsAtInterfaceLevel(CmdSvc cmdsvc,
			String slot_subslot_interface_index) throws Exception {
		if (logcat.isDebugEnabled())
			logcat.debug("----------Sends CLI commands to the device to enable traps at interface level----------");

		boolean status = false;
		int numCmds = 3;
		String[] cmds = new String[numCmds];

		if (slot_subslot_interface_index != null
				&& slot_subslot_interface_index.length() != 0) {
		} else {
			logcat.info(Empty.SLOT_SUBSLOT_INTERFACE_INDEX);
			return status;
		}

		StringBuilder cmd1 = new StringBuilder();
		cmd1.append(SnmpTraps.CLI_INTERFACE).append(
				slot_subslot_interface_index);
		cmds[0] = cmd1.toString();
		cmd1 = null;

		cmds[1] = SnmpTraps.CLI_NOTIFICATION;

		cmds[2] = SnmpTraps.CLI_INTERVAL;

		int depth = 0;
		try {
			cmdsvc.enterSubmode("conf t");
			depth = 1;
			// Two nested submodes, configuration then interface, so two exits are needed on
			// success.
			cmdsvc.enterSubmode(cmds[0]);
			depth = 2;

			Response r = cmdsvc.send(cmds[1]);

			if (isError(r.data)) {
				return status;
			} else {
				r = cmdsvc.send(cmds[2]);
				if (isError(r.data)) {
					return status;
				} else {
					cmdsvc.exitSubmode();
					depth = 1;
					cmdsvc.exitSubmode();
					depth = 0;
					status = true;
				}
			}
		} catch (CmdSvcException cse) {
			logcat.error("CmdSvcException::enableTrapsAtInterfaceLevel:: " + cse.getMessage());
			status = false;
		} finally {
			leaveSubmodes(cmdsvc, depth);
		}

		return status;
	}

	private void leaveSubmodes(CmdSvc cmdsvc, int depth) {
		try {
			for (int i = 0; i < depth; i++)
				cmdsvc.exitSubmode();
		} catch (Exception e) {
			logcat.error("Error occured while leaving submode:: " + e.getMessage(), e);
		}
	}

	/**
	 * Disconnects from the device
	 * 
	 * @param cmdsvc
	 *            -Cmdsvc Object
	 */
	public void disconnectDevice(CmdSvc cmdsvc) {
		if (logcat.isDebugEnabled())
			logcat.debug("----------Disconnected from the device----------");
		try {
			// A null cmdsvc ends up in the generic catch and is only logged.
			cmdsvc.close();
		} catch (CmdSvcException cse) {
			logcat.error("CmdSvcException::" + cse.getMessage());
		} catch (Exception e) {
			logcat.error("Error occured while disconnecting device:: " + e.getMessage(), e);
		}

	}

	public boolean isConnected() {
		return this.isConnected;
	}


	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	private void setConnected(boolean value) {
		this.isConnected = value;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public long getAccessTimeout() {
		return accessTimeout;
	}

	public void setAccessTimeout(long accessTimeout) {
		this.accessTimeout = accessTimeout;
	}

	public static void println(Object o) {
		System.out.println(o);
	}

	public static void println() {
		System.out.println();
	}

	public static void print(Object o) {
		System.out.print(o);
	}

	public static void printerr(Object o) {
		System.err.println("ERROR: " + o);
	}
}
