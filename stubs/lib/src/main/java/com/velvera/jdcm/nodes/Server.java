/* Stand-in for the missing com.velvera.jdcm library: a managed server record of the console's server list (a DCM server, type 1, or an IPMI server, type 2) (written from the callers). */
package com.velvera.jdcm.nodes;

import com.velvera.jhierarchy.nodes.AbstractNode;
import com.velvera.jhierarchy.nodes.INode;

/**
 * Address, port, credentials and flags of a server; the status (connected or not) is not saved.
 */
public class Server extends AbstractNode {

	private String ip;
	private int port;
	private String user;
	private String password;
	private String description;
	private boolean tls;
	private boolean autoLogin;
	private transient boolean status;

	@Override
	public void copy(INode node) {
		super.copy(node);
		if (node instanceof Server && node != this) {
			Server server = (Server) node;
			ip = server.ip;
			port = server.port;
			user = server.user;
			password = server.password;
			description = server.description;
			tls = server.tls;
			autoLogin = server.autoLogin;
			status = server.status;
		}
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isTls() {
		return tls;
	}

	public void setTls(boolean tls) {
		this.tls = tls;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void autoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
