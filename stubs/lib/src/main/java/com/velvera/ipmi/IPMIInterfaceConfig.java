/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: where and as whom to log in. */
package com.velvera.ipmi;

public class IPMIInterfaceConfig {
	private String ip;
	private int port = 623;
	private String userName = "";
	private String password = "";
	private byte privilege = 4;

	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public int getPort() { return port; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName == null ? "" : userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	public byte getPrivilege() { return privilege; }
	public void setPrivilege(byte privilege) { this.privilege = privilege; }
}
