// Stand-in for the management host: it hosts VLinkMngrMBean with the host's stand-in beans, and serves JMX on 127.0.0.1.
package standin;

import com.lanravo.vlink.VLinkMngrMBean;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.MBeanConfigurationManager;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateManager;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.leg.ipdr.IPDRLegMBean;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/** Usage: HostServer codeRoot. The host's configuration is codeRoot/config/host.cfg. */
public class HostServer {
	public final MBeanServer server = MBeanServerFactory.newMBeanServer();
	public final VLinkMngrMBean vlm = new VLinkMngrMBean();
	public NetworkModel networkModel;
	private JMXConnectorServer connector;
	private Registry registry;

	public HostServer(String codeRoot) {
		System.setProperty("codeRoot", codeRoot);
	}

	public void start() throws Exception {
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.readConfFile(MBeanConfigurationManager.getConfigurationFileFullPath("host.cfg"));
		OperationalStateManager state = new OperationalStateManager();
		networkModel = new NetworkModel(cfg);
		server.registerMBean(state, MBeanNames.OPERATIONAL_STATE);
		server.registerMBean(networkModel, MBeanNames.NETWORK_MODEL);
		Smm smm = new Smm();
		server.registerMBean(smm, MBeanNames.SMM);
		CompleteConfFile ipdr = LegUtils.loadConfigFile("ipdr.cfg", false);
		CompleteConfFile dhcp = LegUtils.loadConfigFile("dhcpsnif.cfg", false);
		Leg[] legs = { new Leg(MBeanNames.IPDR_LEG, ipdr != null && ipdr.getBooleanParam("IPDR LEG", "start", false),
				IPDRLegMBean.getCollectorMode()), new Leg(MBeanNames.RDR_DHCP_LEG,
						dhcp != null && dhcp.getBooleanParam("SCE Sniffer DHCP LEG", "start", false), null) };
		server.registerMBean(legs[0], MBeanNames.IPDR_LEG);
		server.registerMBean(legs[1], MBeanNames.RDR_DHCP_LEG);
		server.registerMBean(vlm, MBeanNames.VLINK_MNGR);
		smm.startMBean();
		vlm.startMBean();
		for (Leg leg : legs)
			leg.startMBean();
		vlm.postAllRegister();
		vlm.getConfigurationKeys(cfg);
		ValidationResult result = vlm.validateConfiguration(cfg, true);
		System.out.println("Configuration: " + result.getResult() + ", errors " + Arrays.toString(result.getErrors())
				+ ", warnings " + Arrays.toString(result.getWarnings()));
		if ("FAILURE".equals(result.getResult()))
			throw new IllegalStateException("The VLM configuration is not valid: " + Arrays.toString(result.getErrors()));
		vlm.applyConfiguration(cfg, true);
		vlm.postAllApply(cfg);
		vlm.makeActive();
		state.setOperationalState(OperationalStateManager.ACTIVE);
		networkModel.connectAll();

		int port = cfg.getIntParam("Host", "jmx_port", 14374);
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
		registry = LocateRegistry.createRegistry(port, null, loopback);
		Map<String, Object> env = new HashMap<String, Object>();
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback);
		connector = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), env, server);
		connector.start();
		System.out.println("VLM host server running, JMX on 127.0.0.1:" + port);
	}

	public void stop() throws Exception {
		vlm.stopMBean();
		connector.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	public static void main(String[] args) throws Exception {
		HostServer host = new HostServer(args[0]);
		host.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				host.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		Thread.currentThread().join();
	}
}
