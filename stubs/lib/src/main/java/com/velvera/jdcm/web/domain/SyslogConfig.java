/* Stand-in for the missing com.velvera.jdcm web domain bean SyslogConfig: the REST service's syslog alert settings. */
package com.velvera.jdcm.web.domain;

public class SyslogConfig {
	private String syslogServer = "";
	private String syslogProtocol = "UDP";
	private String syslogPort = "514";

	public String getSyslogServer() {
		return syslogServer;
	}

	public void setSyslogServer(String syslogServer) {
		this.syslogServer = syslogServer;
	}

	public String getSyslogProtocol() {
		return syslogProtocol;
	}

	public void setSyslogProtocol(String syslogProtocol) {
		this.syslogProtocol = syslogProtocol;
	}

	public String getSyslogPort() {
		return syslogPort;
	}

	public void setSyslogPort(String syslogPort) {
		this.syslogPort = syslogPort;
	}
}
