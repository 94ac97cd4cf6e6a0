/* Stand-in for the missing com.velvera.jdcm library: the latest values of every query type for one entity at one time (written from the callers). */
package com.velvera.jdcm.data;

import java.util.GregorianCalendar;

public class DcmQueryData {
	private int entityId;
	private GregorianCalendar time;
	private int airFlow;
	private int avgCpuPower;
	private int avgInletTemp;
	private int avgMemPower;
	private int avgOutletTemp;
	private int avgPower;
	private int cpuUsed;
	private int cpuUtil;
	private int cups;
	private int diskIo;
	private int estimatedCpuUsed;
	private int estimatedDiskUsed;
	private int estimatedMemoryUsed;
	private int estimatedPower;
	private int insPower;
	private int ioUsed;
	private int maxAvgPower;
	private int maxAvgPowerCap;
	private int maxCpuPower;
	private int maxInletTemp;
	private int maxMemPower;
	private int maxPower;
	private int memoryUsed;
	private int micPower;
	private int minAvgPower;
	private int minCpuPower;
	private int minInletTemp;
	private int minMemPower;
	private int minPower;
	private int networkUsed;
	private int obsvMaxPduPower;
	private int pduPower;
	private int totalAvgPower;
	private int totalAvgPowerCap;
	private int totalMaxPower;
	private int totalMaxPowerCap;
	private int totalMinPower;

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public GregorianCalendar getTime() {
		return time;
	}

	public void setTime(GregorianCalendar time) {
		this.time = time;
	}

	public int getAirFlow() {
		return airFlow;
	}

	public void setAirFlow(int airFlow) {
		this.airFlow = airFlow;
	}

	public int getAvgCpuPower() {
		return avgCpuPower;
	}

	public void setAvgCpuPower(int avgCpuPower) {
		this.avgCpuPower = avgCpuPower;
	}

	public int getAvgInletTemp() {
		return avgInletTemp;
	}

	public void setAvgInletTemp(int avgInletTemp) {
		this.avgInletTemp = avgInletTemp;
	}

	public int getAvgMemPower() {
		return avgMemPower;
	}

	public void setAvgMemPower(int avgMemPower) {
		this.avgMemPower = avgMemPower;
	}

	public int getAvgOutletTemp() {
		return avgOutletTemp;
	}

	public void setAvgOutletTemp(int avgOutletTemp) {
		this.avgOutletTemp = avgOutletTemp;
	}

	public int getAvgPower() {
		return avgPower;
	}

	public void setAvgPower(int avgPower) {
		this.avgPower = avgPower;
	}

	public int getCpuUsed() {
		return cpuUsed;
	}

	public void setCpuUsed(int cpuUsed) {
		this.cpuUsed = cpuUsed;
	}

	public int getCpuUtil() {
		return cpuUtil;
	}

	public void setCpuUtil(int cpuUtil) {
		this.cpuUtil = cpuUtil;
	}

	public int getCups() {
		return cups;
	}

	public void setCups(int cups) {
		this.cups = cups;
	}

	public int getDiskIo() {
		return diskIo;
	}

	public void setDiskIo(int diskIo) {
		this.diskIo = diskIo;
	}

	public int getEstimatedCpuUsed() {
		return estimatedCpuUsed;
	}

	public void setEstimatedCpuUsed(int estimatedCpuUsed) {
		this.estimatedCpuUsed = estimatedCpuUsed;
	}

	public int getEstimatedDiskUsed() {
		return estimatedDiskUsed;
	}

	public void setEstimatedDiskUsed(int estimatedDiskUsed) {
		this.estimatedDiskUsed = estimatedDiskUsed;
	}

	public int getEstimatedMemoryUsed() {
		return estimatedMemoryUsed;
	}

	public void setEstimatedMemoryUsed(int estimatedMemoryUsed) {
		this.estimatedMemoryUsed = estimatedMemoryUsed;
	}

	public int getEstimatedPower() {
		return estimatedPower;
	}

	public void setEstimatedPower(int estimatedPower) {
		this.estimatedPower = estimatedPower;
	}

	public int getInsPower() {
		return insPower;
	}

	public void setInsPower(int insPower) {
		this.insPower = insPower;
	}

	public int getIoUsed() {
		return ioUsed;
	}

	public void setIoUsed(int ioUsed) {
		this.ioUsed = ioUsed;
	}

	public int getMaxAvgPower() {
		return maxAvgPower;
	}

	public void setMaxAvgPower(int maxAvgPower) {
		this.maxAvgPower = maxAvgPower;
	}

	public int getMaxAvgPowerCap() {
		return maxAvgPowerCap;
	}

	public void setMaxAvgPowerCap(int maxAvgPowerCap) {
		this.maxAvgPowerCap = maxAvgPowerCap;
	}

	public int getMaxCpuPower() {
		return maxCpuPower;
	}

	public void setMaxCpuPower(int maxCpuPower) {
		this.maxCpuPower = maxCpuPower;
	}

	public int getMaxInletTemp() {
		return maxInletTemp;
	}

	public void setMaxInletTemp(int maxInletTemp) {
		this.maxInletTemp = maxInletTemp;
	}

	public int getMaxMemPower() {
		return maxMemPower;
	}

	public void setMaxMemPower(int maxMemPower) {
		this.maxMemPower = maxMemPower;
	}

	public int getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(int maxPower) {
		this.maxPower = maxPower;
	}

	public int getMemoryUsed() {
		return memoryUsed;
	}

	public void setMemoryUsed(int memoryUsed) {
		this.memoryUsed = memoryUsed;
	}

	public int getMicPower() {
		return micPower;
	}

	public void setMicPower(int micPower) {
		this.micPower = micPower;
	}

	public int getMinAvgPower() {
		return minAvgPower;
	}

	public void setMinAvgPower(int minAvgPower) {
		this.minAvgPower = minAvgPower;
	}

	public int getMinCpuPower() {
		return minCpuPower;
	}

	public void setMinCpuPower(int minCpuPower) {
		this.minCpuPower = minCpuPower;
	}

	public int getMinInletTemp() {
		return minInletTemp;
	}

	public void setMinInletTemp(int minInletTemp) {
		this.minInletTemp = minInletTemp;
	}

	public int getMinMemPower() {
		return minMemPower;
	}

	public void setMinMemPower(int minMemPower) {
		this.minMemPower = minMemPower;
	}

	public int getMinPower() {
		return minPower;
	}

	public void setMinPower(int minPower) {
		this.minPower = minPower;
	}

	public int getNetworkUsed() {
		return networkUsed;
	}

	public void setNetworkUsed(int networkUsed) {
		this.networkUsed = networkUsed;
	}

	public int getObsvMaxPduPower() {
		return obsvMaxPduPower;
	}

	public void setObsvMaxPduPower(int obsvMaxPduPower) {
		this.obsvMaxPduPower = obsvMaxPduPower;
	}

	public int getPduPower() {
		return pduPower;
	}

	public void setPduPower(int pduPower) {
		this.pduPower = pduPower;
	}

	public int getTotalAvgPower() {
		return totalAvgPower;
	}

	public void setTotalAvgPower(int totalAvgPower) {
		this.totalAvgPower = totalAvgPower;
	}

	public int getTotalAvgPowerCap() {
		return totalAvgPowerCap;
	}

	public void setTotalAvgPowerCap(int totalAvgPowerCap) {
		this.totalAvgPowerCap = totalAvgPowerCap;
	}

	public int getTotalMaxPower() {
		return totalMaxPower;
	}

	public void setTotalMaxPower(int totalMaxPower) {
		this.totalMaxPower = totalMaxPower;
	}

	public int getTotalMaxPowerCap() {
		return totalMaxPowerCap;
	}

	public void setTotalMaxPowerCap(int totalMaxPowerCap) {
		this.totalMaxPowerCap = totalMaxPowerCap;
	}

	public int getTotalMinPower() {
		return totalMinPower;
	}

	public void setTotalMinPower(int totalMinPower) {
		this.totalMinPower = totalMinPower;
	}
}
