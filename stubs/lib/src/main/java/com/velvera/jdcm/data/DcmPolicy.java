/* Stand-in for the missing com.velvera.jdcm library: a power policy of an entity with its schedule (written from the callers). */
package com.velvera.jdcm.data;

import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.EntityPriority;
import com.intel.dcm.intf.wsdl.PolicyType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.datatype.XMLGregorianCalendar;

public class DcmPolicy {
	private int id;
	private int entityId;
	private PolicyType policyType;
	private String policyDescription;
	private int threshold;
	private int reserveBudget;
	private boolean enable;
	private boolean updatePriorityLists;
	private List<EntityPriority> priorityList = new ArrayList<EntityPriority>();
	private XMLGregorianCalendar startTime;
	private XMLGregorianCalendar endTime;
	private int startHour;
	private int endHour;
	private List<Day> days = new ArrayList<Day>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public PolicyType getPolicyType() {
		return policyType;
	}

	public void setPolicyType(PolicyType policyType) {
		this.policyType = policyType;
	}

	public String getPolicyDescription() {
		return policyDescription;
	}

	public void setPolicyDescription(String policyDescription) {
		this.policyDescription = policyDescription;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public int getReserveBudget() {
		return reserveBudget;
	}

	public void setReserveBudget(int reserveBudget) {
		this.reserveBudget = reserveBudget;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isUpdatePriorityLists() {
		return updatePriorityLists;
	}

	public void setUpdatePriorityLists(boolean updatePriorityLists) {
		this.updatePriorityLists = updatePriorityLists;
	}

	public List<EntityPriority> getPriorityList() {
		return priorityList;
	}

	public XMLGregorianCalendar getStartTime() {
		return startTime;
	}

	public void setStartTime(XMLGregorianCalendar startTime) {
		this.startTime = startTime;
	}

	public XMLGregorianCalendar getEndTime() {
		return endTime;
	}

	public void setEndTime(XMLGregorianCalendar endTime) {
		this.endTime = endTime;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public List<Day> getDays() {
		return days;
	}
}
