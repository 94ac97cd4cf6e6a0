/* Stand-in for the missing DCM web-service client type PolicyInfo: a power policy as the port carries it (our own transport type); plain getters and setters, lists returned live. */
package com.intel.dcm.intf.wsdl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds a policy's settings and schedule as plain fields with getters and setters; priorityList
 * and days have no setters, and their getters create an empty list on first call and return that
 * same list, so callers fill it in place.
 */
public class PolicyInfo {
	protected int id;
	protected int entityId;
	protected PolicyType policyType;
	protected String policyDescription;
	protected int threshold;
	protected int reserveBudget;
	protected boolean enable;
	protected boolean updatePriorityLists;
	protected List<EntityPriority> priorityList;
	protected XMLGregorianCalendar startTime;
	protected XMLGregorianCalendar endTime;
	protected int startHour;
	protected int endHour;
	protected List<Day> days;

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int value) {
		this.entityId = value;
	}

	public PolicyType getPolicyType() {
		return policyType;
	}

	public void setPolicyType(PolicyType value) {
		this.policyType = value;
	}

	public String getPolicyDescription() {
		return policyDescription;
	}

	public void setPolicyDescription(String value) {
		this.policyDescription = value;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int value) {
		this.threshold = value;
	}

	public int getReserveBudget() {
		return reserveBudget;
	}

	public void setReserveBudget(int value) {
		this.reserveBudget = value;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean value) {
		this.enable = value;
	}

	public boolean isUpdatePriorityLists() {
		return updatePriorityLists;
	}

	public void setUpdatePriorityLists(boolean value) {
		this.updatePriorityLists = value;
	}

	public List<EntityPriority> getPriorityList() {
		if (priorityList == null) {
			priorityList = new ArrayList<EntityPriority>();
		}
		return priorityList;
	}

	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(XMLGregorianCalendar value) {
		this.startTime = value;
	}

	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(XMLGregorianCalendar value) {
		this.endTime = value;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int value) {
		this.startHour = value;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int value) {
		this.endHour = value;
	}

	public List<Day> getDays() {
		if (days == null) {
			days = new ArrayList<Day>();
		}
		return days;
	}
}
