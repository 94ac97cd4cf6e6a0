/* Stand-in for the missing com.velvera.jdcm library: a scheduled auto-discovery task that adds the devices it finds to a group (written from the callers). */
package com.velvera.jdcm.data;

import com.intel.dcm.intf.wsdl.Day;
import com.velvera.jdcm.nodes.DcmGroup;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Plain fields with accessors; id, next run time and status have no setters, so they stay 0, null
 * and null. Lists start empty; list setters keep the caller's list and getters return the stored
 * one, so edits through either reach the task.
 */
public class AutoDiscoveryForGroupTask {
	private int id;
	private DcmGroup dcmGroup;
	private String bmcUser;
	private String bmcPassword;
	private boolean enable;
	private boolean onlyDiscoverVelvera;
	private Calendar startTime;
	private Calendar endTime;
	private Calendar nextRunTime;
	private List<Day> days = new ArrayList<Day>();
	private List<DiscoveryRule> rules = new ArrayList<DiscoveryRule>();
	private String status;
	private List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfos = new ArrayList<DcmEntityDiscoverInfo>();
	private List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfosCannotAdd = new ArrayList<DcmEntityDiscoverInfo>();
	private List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfosFaultAdd = new ArrayList<DcmEntityDiscoverInfo>();

	public int getId() {
		return id;
	}

	public DcmGroup getDcmGroup() {
		return dcmGroup;
	}

	public void setDcmGroup(DcmGroup dcmGroup) {
		this.dcmGroup = dcmGroup;
	}

	public String getBmcUser() {
		return bmcUser;
	}

	public void setBmcUser(String bmcUser) {
		this.bmcUser = bmcUser;
	}

	public String getBmcPassword() {
		return bmcPassword;
	}

	public void setBmcPassword(String bmcPassword) {
		this.bmcPassword = bmcPassword;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isOnlyDiscoverVelvera() {
		return onlyDiscoverVelvera;
	}

	public void setOnlyDiscoverVelvera(boolean onlyDiscoverVelvera) {
		this.onlyDiscoverVelvera = onlyDiscoverVelvera;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public Calendar getNextRunTime() {
		return nextRunTime;
	}

	public List<Day> getDays() {
		return days;
	}

	public void setDays(List<Day> days) {
		this.days = days;
	}

	public List<DiscoveryRule> getRules() {
		return rules;
	}

	public void setRules(List<DiscoveryRule> rules) {
		this.rules = rules;
	}

	public String getStatus() {
		return status;
	}

	public List<DcmEntityDiscoverInfo> getDcmEntityDiscoverInfos() {
		return dcmEntityDiscoverInfos;
	}

	public void setDcmEntityDiscoverInfos(List<DcmEntityDiscoverInfo> dcmEntityDiscoverInfos) {
		this.dcmEntityDiscoverInfos = dcmEntityDiscoverInfos;
	}

	public List<DcmEntityDiscoverInfo> getDcmEntityDiscoverInfosCannotAdd() {
		return dcmEntityDiscoverInfosCannotAdd;
	}

	public List<DcmEntityDiscoverInfo> getDcmEntityDiscoverInfosFaultAdd() {
		return dcmEntityDiscoverInfosFaultAdd;
	}
}
