/* Stand-in for the missing com.velvera.jdcm web domain bean EmailConfig: the REST service's e-mail alert settings. */
package com.velvera.jdcm.web.domain;

public class EmailConfig {
	private String smtpServer = "";
	private String smtpPort = "";
	private String from = "";
	private String to = "";
	private String userName = "";
	private String password = "";

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
