// Stand-in for the management host's framework: the host's login handler, which the host runs beside the VLM; here it only keeps its state.
package com.lorsaza.management.framework.cable;

import javax.management.MBeanServer;

public class LoginHandler {
	private volatile boolean running;

	public LoginHandler(MBeanServer server) {
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public String toString() {
		return "LoginHandler[" + (running ? "running" : "stopped") + "]";
	}
}
