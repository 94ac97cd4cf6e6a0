/* Stand-in for the missing com.velvera.jdcm web domain bean DcmServer: the DCM server the REST service is connected to, as its JSON carries it. */
package com.velvera.jdcm.web.domain;

public class DcmServer {
	private boolean connect;
	private String ip;
	private int port;
	private boolean tls;
	private String version;

	public DcmServer(boolean connect, String ip, int port, boolean tls, String version) {
		this.connect = connect;
		this.ip = ip;
		this.port = port;
		this.tls = tls;
		this.version = version;
	}

	public boolean isConnect() {
		return connect;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public boolean isTls() {
		return tls;
	}

	public String getVersion() {
		return version;
	}
}
