/*
 * Holds chart configuration: shared static tables of temperature units, time ranges and colors,
 * plus per-instance mutable state. The static arrays are parallel by position, so timeRange[i]
 * labels timeRangeSecond[i] and temperatureUnits[i] names the unit whose symbol is
 * temperatureUnitsSymbol[i]. Each public color field of an instance starts as one of the static
 * colors. The private fields are read and written only through matching getters and setters, none
 * of which validate or copy their arguments.
 */
package com.velvera.nmview.setting;

import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;

import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The setting of the chart.
 * 
 */
public class ChartSetting {

	/**
	 * Names are looked up from the message bundle once, when the class is initialized. Index 0 is
	 * Celsius and index 1 Fahrenheit.
	 */
	public static final String[] temperatureUnits = {
			Application.MESSAGES.getString("common.celsius"),
			Application.MESSAGES.getString("common.fahrenheit") };

	/**
	 * Has the same length and order as temperatureUnits, so one index picks a matching name and
	 * symbol.
	 */
	public static final String[] temperatureUnitsSymbol = {
			"\u00b0C",
			"\u00b0F" };

	/**
	 * Must keep the same length and order as timeRangeSecond, since only position ties a label to
	 * its duration.
	 */
	public static final String[] timeRange = { "10 min", "30 min", "1 hour",
			"2 hours", "3 hours", "6 hours", "12 hours", "1 day", "2 days",
			"3 days", "1 weeks", "1 year" };

	/**
	 * Each entry is the same-index label in seconds, e.g. '2 days' is 2*24*60*60 = 172800. The
	 * largest, a 365-day year, is 31536000, well inside int range.
	 */
	public static final int[] timeRangeSecond = { 10 * 60, 30 * 60, 1 * 60 * 60,
		2 * 60 * 60, 3 * 60 * 60, 6 * 60 * 60, 12 * 60 * 60, 24 * 60 * 60,
		2 * 24 * 60 * 60, 3 * 24 * 60 * 60, 7 * 24 * 60 * 60, 365 * 24 * 60 * 60 };

	/**
	 * Initializing this class calls Display.getDefault(), which returns the default display or
	 * creates it on the calling thread. System colors such as this one belong to the display and
	 * must not be disposed.
	 */
	public static final Color COLOR_RED = Display.getDefault().getSystemColor(
			SWT.COLOR_RED);

	public static final Color COLOR_GREEN = Display.getDefault().getSystemColor(
			SWT.COLOR_GREEN);

	public static final Color COLOR_BLUE = Display.getDefault().getSystemColor(
			SWT.COLOR_BLUE);

	/**
	 * Colors built with new Color allocate a native resource on the default display. Disposing one
	 * would break every instance field that still refers to it.
	 */
	public static final Color COLOR_MEDIUM_VIOLET_RED = new Color(
			Display.getDefault(), 199, 21, 33);

	public static final Color COLOR_PLUM = new Color(Display.getDefault(),
			221, 160, 221);

	public static final Color COLOR_THISTLE = new Color(Display.getDefault(),
			216, 191, 216);

	public static final Color COLOR_BLUE_VIOLET = new Color(
			Display.getDefault(), 138, 43, 226);

	public static final Color COLOR_MEDIUM_SLATE_BLUE = new Color(
			Display.getDefault(), 123, 104, 238);

	public static final Color COLOR_MEDIUM_PURPLE = new Color(
			Display.getDefault(), 147, 112, 219);

	public static final Color COLOR_DEEP_PINK = new Color(Display.getDefault(),
			255, 20, 147);

	public static final Color COLOR_LIME_GREEN = new Color(
			Display.getDefault(), 50, 205, 50);

	public static final Color COLOR_DEEP_SKY_BLUE = new Color(
			Display.getDefault(), 0, 191, 255);

	public static final Color COLOR_YELLOW = Display.getDefault()
			.getSystemColor(SWT.COLOR_YELLOW);

	public static final Color COLOR_CYAN = Display.getDefault().getSystemColor(
			SWT.COLOR_CYAN);

	public static final Color COLOR_MAGENTA = Display.getDefault()
			.getSystemColor(SWT.COLOR_MAGENTA);

	public static final Color COLOR_ORANGE = new Color(Display.getDefault(),
			255, 165, 0);

	public static final Color COLOR_PURPLE = new Color(Display.getDefault(),
			160, 32, 240);

	public static final Color COLOR_GOLD = new Color(Display.getDefault(), 255,
			215, 0);

	public static final Color COLOR_DARK_GOLD = new Color(Display.getDefault(),
			139, 117, 0);

	public static final Color COLOR_DARK_KHAKI = new Color(Display.getDefault(),
			189, 183, 107);

	public static final Color COLOR_LIGHT_CORAL = new Color(
			Display.getDefault(), 240, 128, 128);

	public static final Color COLOR_ROSY_BROWN = new Color(Display.getDefault(),
			188, 143, 143);

	public static final Color COLOR_FIRE_BRICK = new Color(Display.getDefault(),
			178, 34, 34);

	public static final Color COLOR_KHAKI = new Color(Display.getDefault(),
			240, 230, 140);

	public static final Color COLOR_TAN = new Color(Display.getDefault(), 210,
			180, 140);

	public static final Color COLOR_DIM_GRAY = new Color(Display.getDefault(),
			105, 105, 105);

	public static final Color COLOR_GRAY = new Color(Display.getDefault(), 128,
			128, 128);

	public static final Color COLOR_SLATE_GRAY = new Color(
			Display.getDefault(), 112, 128, 144);

	public static final Color COLOR_SEA_GREEN = new Color(Display.getDefault(),
			46, 139, 87);

	public static final Color COLOR_DARK_OLIVER_GREEN = new Color(
			Display.getDefault(), 85, 107, 47);

	public static final Color COLOR_DARK_GREEN = new Color(Display.getDefault(),
			0, 100, 0);

	public static final Color COLOR_DARK_GRAY = new Color(Display.getDefault(),
			169, 169, 169);

	public static final Color COLOR_BURLY_WOOD = new Color(Display.getDefault(),
			222, 184, 135);

	public static final Color COLOR_PERU = new Color(Display.getDefault(), 205,
			133, 63);

	public static final Color COLOR_CHOCOLATE = new Color(Display.getDefault(),
			210, 105, 30);

	public static final Color COLOR_SADDLE_BROWN = new Color(
			Display.getDefault(), 139, 69, 19);

	public static final Color COLOR_MAROON = new Color(Display.getDefault(),
			128, 0, 0);

	public static final Color COLOR_CRIMSON = new Color(Display.getDefault(),
			220, 20, 60);

	public static final Color COLOR_INDIAN_RED = new Color(Display.getDefault(),
			205, 92, 92);

	public static final Color COLOR_COFFEE = new Color(Display.getDefault(),
			111, 78, 55);

	public static final Color COLOR_BLOOD_RED = new Color(Display.getDefault(),
			126, 53, 23);

	public static final Color COLOR_INDIGO = new Color(Display.getDefault(), 78,
			0, 130);

	/**
	 * Each of the 42 static colors is the default of exactly one instance field, so no two series
	 * start with the same color. Reassigning a field affects only this instance, while the static
	 * objects stay shared.
	 */
	public Color maxPowerColor = COLOR_RED;
	public Color avgPowerColor = COLOR_GREEN;
	public Color minPowerColor = COLOR_BLUE;
	public Color maxCpuPowerColor = COLOR_MEDIUM_VIOLET_RED;
	public Color avgCpuPowerColor = COLOR_PLUM;
	public Color minCpuPowerColor = COLOR_THISTLE;
	public Color maxMemPowerColor = COLOR_BLUE_VIOLET;
	public Color avgMemPowerColor = COLOR_MEDIUM_SLATE_BLUE;
	public Color minMemPowerColor = COLOR_MEDIUM_PURPLE;
	public Color maxAvgPowerColor = COLOR_LIGHT_CORAL;
	public Color totalMaxPowerColor = COLOR_DEEP_PINK;
	public Color totalAvgPowerColor = COLOR_LIME_GREEN;
	public Color maxAvgPowerCapColor = COLOR_ROSY_BROWN;
	public Color totalMaxPowerCapColor = COLOR_FIRE_BRICK;
	public Color totalAvgPowerCapColor = COLOR_KHAKI;
	public Color totalMinPowerColor = COLOR_DEEP_SKY_BLUE;
	public Color minAvgPowerColor = COLOR_TAN;
	public Color maxTemperatureColor = COLOR_YELLOW;
	public Color avgTemperatureColor = COLOR_CYAN;
	public Color minTemperatureColor = COLOR_MAGENTA;
	// Nameplate Power (W)
	public Color nameplatePowerColor = COLOR_ORANGE;
	// Derated Power (W)
	public Color deratedPowerColor = COLOR_PURPLE;
	// Actual Power Policy (W)
	public Color actualPowerPolicyColor = COLOR_GOLD;
	// Requested Power Policy (W)
	public Color requestedPowerPolicyColor = COLOR_DARK_GOLD;
	// Thermal Trigger Policy (C)
	public Color thermalTriggerPolicyColor = COLOR_DARK_KHAKI;
	// CPU (%) (ACI CUPS)
	public Color cpuUsedColor = COLOR_DIM_GRAY;
	// MEM (%) (ACI CUPS)
	public Color memUsedColor = COLOR_GRAY;
	// I/O (%) (ACI CUPS)
	public Color ioUsedColor = COLOR_SLATE_GRAY;
	// Estimated CPU Used (%)
	public Color estimatedCpuUsedColor = COLOR_SEA_GREEN;
	// Estimated MEM Used (%)
	public Color estimatedMemUsedColor = COLOR_DARK_OLIVER_GREEN;
	// Estimated Disk Used (%)
	public Color estimatedDiskUsedColor = COLOR_DARK_GREEN;
	// Network Used (%)
	public Color networkUsedColor = COLOR_DARK_GRAY;

	//Smart PDU Power (W) 
	public Color instantaneousPowerColor = COLOR_BURLY_WOOD;		//instant power
	public Color pduPowerColor = COLOR_PERU;
	public Color observedMaxPduPowerColor = COLOR_CHOCOLATE;
	public Color cupsColor = COLOR_SADDLE_BROWN;
	public Color avgOutletTemperatureColor = COLOR_MAROON;
	public Color airflowColor = COLOR_CRIMSON;
	public Color estimatedPowerColor = COLOR_INDIAN_RED;
	public Color micPowerColor = COLOR_COFFEE;
	public Color cpuUtilColor = COLOR_BLOOD_RED;
	public Color diskIoColor = COLOR_INDIGO;

	/*
	 * common settings
	 */
	// Monitor state: 0 for static "Time Range", 1 for dynamic "Refresh Rate"
	private int monitorState = 0;
	// The time range of monitor state dynamic
	private int dynamicTimeRangeSeconds = 0;
	// 取得登入時間選用的monitor time range
	private int dynamicTimeRangeIndex = 1;
	// 目前取得的dynamic data
	private List<DcmQueryData> dynamicQueryData;
	// 取得此staticStartTime後目前所有的資料
	private Calendar staticStartTime;
	/**
	 * Paired with staticStartTime. The Calendar is stored by reference, so a caller that later
	 * mutates it moves this bound too.
	 */
	private Calendar staticEndTime;

	/**
	 * Policy history bounds are stored by reference like the static range, and nothing here checks
	 * that start precedes end.
	 */
	private Calendar policyHistoryStartTime;
	private Calendar policyHistoryEndTime;
	// 目前使用的單位
	private int temparetureUnitsIndex = 0;
	// 目前使用的最大範圍值
	private double domainFixedAutoRange;
	// 目前所選取的entity
	private INode selectedEntity;
	/**
	 * Zero until set. No unit or range is enforced here.
	 */
	private int maxRefreshPeriod;

	public double getDomainFixedAutoRange() {
		return domainFixedAutoRange;
	}

	/**
	 * Returns the stored list itself, so caller edits change this setting's data. It is null until
	 * setDynamicQueryData is called.
	 */
	public List<DcmQueryData> getDynamicQueryData() {
		return dynamicQueryData;
	}

	/**
	 * Defaults to 1, which in the parallel arrays is '30 min', 1800 seconds.
	 */
	public int getDynamicTimeRangeIndex() {
		return dynamicTimeRangeIndex;
	}

	public int getDynamicTimeRangeSeconds() {
		return dynamicTimeRangeSeconds;
	}

	public int getMaxRefreshPeriod() {
		return maxRefreshPeriod;
	}

	/**
	 * Returns 0 unless setMonitorState stored another value.
	 */
	public int getMonitorState() {
		return monitorState;
	}

	public Calendar getPolicyHistoryEndTime() {
		return policyHistoryEndTime;
	}

	public Calendar getPolicyHistoryStartTime() {
		return policyHistoryStartTime;
	}

	/**
	 * Null until setSelectedEntity is called.
	 */
	public INode getSelectedEntity() {
		return selectedEntity;
	}

	public Calendar getStaticEndTime() {
		return staticEndTime;
	}

	public Calendar getStaticStartTime() {
		return staticStartTime;
	}

	/**
	 * Defaults to 0, the Celsius entry of both unit arrays.
	 */
	public int getTemparetureUnitsIndex() {
		return temparetureUnitsIndex;
	}

	public void setDomainFixedAutoRange(double domainFixedAutoRange) {
		this.domainFixedAutoRange = domainFixedAutoRange;
	}

	/**
	 * Keeps the caller's list object rather than a copy.
	 */
	public void setDynamicQueryData(List<DcmQueryData> dynamicQueryData) {
		this.dynamicQueryData = dynamicQueryData;
	}

	/**
	 * Takes any int, and a value outside 0 to 11 matches no entry of timeRange or timeRangeSecond.
	 */
	public void setDynamicTimeRangeIndex(int dynamicTimeRangeIndex) {
		this.dynamicTimeRangeIndex = dynamicTimeRangeIndex;
	}

	/**
	 * Stored independently of dynamicTimeRangeIndex, so the caller keeps the two consistent, e.g.
	 * index 7 with 86400.
	 */
	public void setDynamicTimeRangeSeconds(int dynamicTimeRangeSeconds) {
		this.dynamicTimeRangeSeconds = dynamicTimeRangeSeconds;
	}

	public void setMaxRefreshPeriod(int maxRefreshPeriod) {
		this.maxRefreshPeriod = maxRefreshPeriod;
	}

	/**
	 * Any int is stored, though only 0 and 1 have a described meaning.
	 */
	public void setMonitorState(int monitorState) {
		this.monitorState = monitorState;
	}

	public void setPolicyHistoryEndTime(Calendar policyHistoryEndTime) {
		this.policyHistoryEndTime = policyHistoryEndTime;
	}

	public void setPolicyHistoryStartTime(Calendar policyHistoryStartTime) {
		this.policyHistoryStartTime = policyHistoryStartTime;
	}

	public void setSelectedEntity(INode selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	/**
	 * Stores the given Calendar itself, so later changes to it by the caller are seen here.
	 */
	public void setStaticEndTime(Calendar staticEndTime) {
		this.staticEndTime = staticEndTime;
	}

	public void setStaticStartTime(Calendar staticStartTime) {
		this.staticStartTime = staticStartTime;
	}

	/**
	 * Any int is stored, but only 0 and 1 have entries in the unit arrays.
	 */
	public void setTemparetureUnitsIndex(int temparetureUnitsIndex) {
		this.temparetureUnitsIndex = temparetureUnitsIndex;
	}
}
