// Stand-in for the management host's framework: the start of a command-line tool: options, a JMX session to the server, the operation, its result.
package com.lorsaza.management.clu.cmdlineutils;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public abstract class CommonMain {
	private final ConnectionArgParser parser;

	protected CommonMain(ConnectionArgParser parser) {
		this.parser = parser;
	}

	public abstract String getDefaultConfFileResourceName();

	public abstract String getDefaultConfFileName();

	/** Runs the tool; 0 when the operation succeeded. */
	public int run(String[] args) {
		Operation op;
		try {
			parser.parse(args);
			op = parser.getOperation();
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 2;
		}
		if (op == null) {
			System.err.println("No operation given. Options:" + parser.getUsage());
			return 2;
		}
		try {
			Properties defaults = new Properties();
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(getDefaultConfFileResourceName())) {
				if (in != null)
					defaults.load(in);
			}
			if (new File(getDefaultConfFileName()).isFile())
				try (InputStream in = new FileInputStream(getDefaultConfFileName())) {
					defaults.load(in);
				}
			String host = (String) parser.getOptionValue(ConnectionArgParser.OPTION_HOST);
			host = host != null ? host : defaults.getProperty("host", "127.0.0.1");
			Object port = parser.getOptionValue(ConnectionArgParser.OPTION_PORT);
			port = port != null ? port : defaults.getProperty("port", "14374");
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
			try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
				try {
					op.run(new RpcSessionObjectImpl(connector.getMBeanServerConnection(), host));
				} catch (Throwable t) {
					op.getExceptionHandler().handle(t);
				}
			}
		} catch (Exception e) {
			op.setResult(3001, "Cannot connect to the server: " + e.getMessage());
		}
		if (op.getResultMessage() != null)
			(op.getResult() == Operation.SUCCESS ? System.out : System.err).println(op.getResultMessage());
		return op.getResult() == Operation.SUCCESS ? 0 : 1;
	}
}
