/* Stand-in for the missing com.velvera.jdcm web domain bean Service: which parts of the DCM service are running. */
package com.velvera.jdcm.web.domain;

public class Service {
	private boolean dataCenterManagerServerRunning;
	private boolean dataCenterManagerSnmpRunning;
	private boolean dataCenterManagerRunning;
	private boolean dataCenterManagerDatabaseRunning;

	public Service(boolean server, boolean snmp, boolean web, boolean database) {
		this.dataCenterManagerServerRunning = server;
		this.dataCenterManagerSnmpRunning = snmp;
		this.dataCenterManagerRunning = web;
		this.dataCenterManagerDatabaseRunning = database;
	}

	public boolean isDataCenterManagerServerRunning() {
		return dataCenterManagerServerRunning;
	}

	public boolean isDataCenterManagerSnmpRunning() {
		return dataCenterManagerSnmpRunning;
	}

	public boolean isDataCenterManagerRunning() {
		return dataCenterManagerRunning;
	}

	public boolean isDataCenterManagerDatabaseRunning() {
		return dataCenterManagerDatabaseRunning;
	}
}
