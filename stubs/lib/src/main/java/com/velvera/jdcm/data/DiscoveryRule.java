/* Stand-in for the missing com.velvera.jdcm library: one address rule of an auto-discovery task (type 0/1 IP range or subnet, 2 host name pattern) (written from the callers). */
package com.velvera.jdcm.data;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryRule {
	private int type;
	private int wildcardType;
	private String startIP;
	private String endIP;
	private String netMask;
	private List<String> ipRanges = new ArrayList<String>();
	private String hostname;
	private String domain;
	private String dnsServer;
	private boolean dnsZoneTransfer;
	private String seialNum;
	private String assetTag;
	private List<String> startRegEx = new ArrayList<String>();
	private List<String> endRegEx = new ArrayList<String>();
	private int lengthCombinations;
	private int total;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWildcardType() {
		return wildcardType;
	}

	public void setWildcardType(int wildcardType) {
		this.wildcardType = wildcardType;
	}

	public String getStartIP() {
		return startIP;
	}

	public void setStartIP(String startIP) {
		this.startIP = startIP;
	}

	public String getEndIP() {
		return endIP;
	}

	public void setEndIP(String endIP) {
		this.endIP = endIP;
	}

	public String getNetMask() {
		return netMask;
	}

	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public List<String> getIpRanges() {
		return ipRanges;
	}

	public void setIpRanges(List<String> ipRanges) {
		this.ipRanges = ipRanges;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDnsServer() {
		return dnsServer;
	}

	public void setDnsServer(String dnsServer) {
		this.dnsServer = dnsServer;
	}

	public boolean isDnsZoneTransfer() {
		return dnsZoneTransfer;
	}

	public void setDnsZoneTransfer(boolean dnsZoneTransfer) {
		this.dnsZoneTransfer = dnsZoneTransfer;
	}

	public String getSeialNum() {
		return seialNum;
	}

	public void setSeialNum(String seialNum) {
		this.seialNum = seialNum;
	}

	public String getAssetTag() {
		return assetTag;
	}

	public void setAssetTag(String assetTag) {
		this.assetTag = assetTag;
	}

	public List<String> getStartRegEx() {
		return startRegEx;
	}

	public void setStartRegEx(List<String> startRegEx) {
		this.startRegEx = startRegEx;
	}

	public List<String> getEndRegEx() {
		return endRegEx;
	}

	public void setEndRegEx(List<String> endRegEx) {
		this.endRegEx = endRegEx;
	}

	public int getLengthCombinations() {
		return lengthCombinations;
	}

	public void setLengthCombinations(int lengthCombinations) {
		this.lengthCombinations = lengthCombinations;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
