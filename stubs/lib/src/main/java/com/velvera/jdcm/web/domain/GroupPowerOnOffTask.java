/* Stand-in for the missing com.velvera.jdcm web domain bean GroupPowerOnOffTask: one scheduled power on or off of a group of servers (no power-off option = power on). */
package com.velvera.jdcm.web.domain;

import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.PowerOffOption;

import java.util.Calendar;
import java.util.List;

public class GroupPowerOnOffTask {
	private int id;
	private List<Integer> serverIds;
	private List<String> servers;
	private PowerOffOption powerOffOption;
	private long delay;
	private Calendar startTime;
	private boolean repeat;
	private Calendar endTime;
	private List<Day> days;

	public GroupPowerOnOffTask(int id, List<Integer> serverIds, List<String> servers, PowerOffOption powerOffOption,
			long delay, Calendar startTime, boolean repeat, Calendar endTime, List<Day> days) {
		this.id = id;
		this.serverIds = serverIds;
		this.servers = servers;
		this.powerOffOption = powerOffOption;
		this.delay = delay;
		this.startTime = startTime;
		this.repeat = repeat;
		this.endTime = endTime;
		this.days = days;
	}

	public int getId() {
		return id;
	}

	public List<Integer> getServerIds() {
		return serverIds;
	}

	public List<String> getServers() {
		return servers;
	}

	/** Null for a power-on task. */
	public PowerOffOption getPowerOffOption() {
		return powerOffOption;
	}

	/** Milliseconds between one server and the next. */
	public long getDelay() {
		return delay;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public List<Day> getDays() {
		return days;
	}
}
