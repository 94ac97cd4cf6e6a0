/*
 * Plain holder for one IPMI node's status, with public mutable fields for credentials, versions,
 * power-management details and the outcome, where errorNo holds one of the eight char codes
 * declared here.
 */
package com.velvera.nmview.ipmi;

public class IpmiNodeStatus {

	public final static char IP_EMPTY = 0x01;
	public final static char INVALID_IP_FORMAT = 0x02;
	public final static char CANNOT_CONNECT_TO_IP = 0x03;
	public final static char USER_ID_EMPTY = 0x04;
	public final static char PASSWORD_EMPTY = 0x05;
	public final static char FAULT_CONNECT = 0x06;
	public final static char INVALID_ID_PASSWORD = 0x07;
	public final static char NOT_SUPPORT_NM = 0x08;

	public boolean supportNM;
	public boolean canceled;
	public String userId;
	public String password;
	public String nmVersion;
	public String nmFirmwareVersion;
	public String ipmiVersion;
	public String ipmiFirmwareRevision;
	public boolean nmStatus;
	public boolean globalPowerStatisticsStatus;
	public int pStateNum;
	public int tStateNum;
	public String acpiStatus;
	public String pmbusSlaveAddress;
	public String pmbusAcInput;
	public String detail;
	/**
	 * No code is zero, so a new object's default value matches none of the declared errors.
	 */
	public char errorNo;
	public Exception exception;
}
