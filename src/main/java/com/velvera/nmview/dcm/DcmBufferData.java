/*
 * Fetches monitoring data from a DCM commander for the entity selected in a ChartSetting, buffers
 * it, and pushes refresh codes to the workbench views that show it. setDcmCommander installs the
 * commander, rebuilds the chart setting and builds the SpmWeb client. startRefreshViewsThread then
 * starts a self-rescheduling timer task; each run calls refreshViews, which fetches through
 * reGetDataFromDCM and getQueryData and then calls updateViews on the UI thread. getQueryData
 * replaces the queryData list, the three policy-history arrays and dcmLastQueryData, which views
 * read through the getters, while the energy-consumed range and tree sort fields are only stored
 * and returned. The timer task dereferences the commander, so a non-null commander must be set
 * before the timer starts.
 */
package com.velvera.nmview.dcm;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.intel.dcm.intf.wsdl.RawPtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jdcm.web.domain.DcmServer;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.g2.views.DcmChartView;
import com.velvera.nmview.g2.views.DcmEnergyConsumedView;
import com.velvera.nmview.g2.views.DcmEventView;
import com.velvera.nmview.g2.views.DcmHealthMonitoringAnalysisView;
import com.velvera.nmview.g2.views.DcmMultiChartView;
import com.velvera.nmview.g2.views.DcmPolicyView;
import com.velvera.nmview.g2.views.DcmQueryDataView;
import com.velvera.nmview.g2.views.DcmTreeView;
import com.velvera.nmview.setting.ChartSetting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;

/**
 * The Class DcmBufferData.
 * 
 */
public class DcmBufferData {
	
	/** The Constant REFRESH_ALL. */
	public static final int REFRESH_ALL = 16;
	
	/** The Constant REFRESH_DCM_TREE. */
	public static final int REFRESH_DCM_TREE = 17;
	
	/** The Constant CHANGE_CHART_SETTING. */
	public static final int CHANGE_CHART_SETTING = 18;
	
	/** The Constant CHANGE_MONITOR_STATE. */
	public static final int CHANGE_MONITOR_STATE = 19;
	
	/** The Constant CHANGE_SELECT_SERVER_IN_DCM_TREE. */
	public static final int CHANGE_SELECT_SERVER_IN_DCM_TREE = 20;
	
	/** The Constant REFRESH_DCM_QUERY_DATA. */
	public static final int REFRESH_DCM_QUERY_DATA = 21;
	
	/** The Constant CHANGE_CHART_LINES. */
	public static final int CHANGE_CHART_LINES = 22;	
	
	/** The dcm commander. */
	private DcmCommander dcmCommander;
	
	/** The spm web. */
	private SpmWeb spmWeb;
	
	/** The refresh views timer. */
	private Timer refreshViewsTimer;
	
	/** The refresh views timer task. */
	private RefreshViewsTimerTask refreshViewsTimerTask;
	
	/** The selected entity, time range action. */
	private ChartSetting chartSetting;
	
	/** The actual power. */
	private PtData[] actualPower;
	
	/** The requested power. */
	private PtData[] requestedPower;
	
	/** The thermal trigger. */
	private PtData[] thermalTrigger;
	
	/** The query data. */
	private List<DcmQueryData> queryData = new ArrayList<DcmQueryData>();
	
	/** The dcmLastQueryData. */
	private DcmQueryData dcmLastQueryData;
	
	/** The start date for energy consumed. */
	private Calendar startDateForEnergyConsumed;

	/** The end date for energy consumed. */
	private Calendar endDateForEnergyConsumed;

	/** The period for energy consumed. */
	private String periodForEnergyConsumed;
	
	/**
	 * Sort direction for the tree; starts true and is only stored and returned here.
	 */
	private boolean sortAscendingForTree;

	/**
	 * Sort key index for the tree; starts at 0, and its meaning is decided by the code that reads
	 * it.
	 */
	private int sortTypeForTree;

	/**
	 * Instantiates a new dcm buffer data.
	 * 
	 */
	public DcmBufferData() {
		// A Timer runs all its tasks on one background thread, so two refreshes from this timer
		// never overlap; the thread this constructor creates is not a daemon.
		this.refreshViewsTimer = new Timer("DcmBufferData.RefreshViewsTimer");
		this.chartSetting = new ChartSetting();
		//EnergyVsTime
		this.startDateForEnergyConsumed = Calendar.getInstance();
		// set(year - 1, 0, 1) moves the start to January 1 of the previous year (month 0 is
		// January in Calendar) and keeps the current time of day.
		this.startDateForEnergyConsumed.set(this.startDateForEnergyConsumed.get(Calendar.YEAR)-1, 0, 1);
		this.endDateForEnergyConsumed = Calendar.getInstance();
		this.periodForEnergyConsumed = "Day";
		//DcmTreeSort
		this.sortAscendingForTree = true;
		this.sortTypeForTree = 0;
	}
	
	/**
	 * c to f.
	 *
	 * @param c the c
	 * @return the int
	 */
	private int cToF(int c) {
		// Integer Celsius-to-Fahrenheit conversion with truncating division: 25 gives 225/5 + 32 =
		// 77, 21 gives 189/5 = 37 + 32 = 69, and -1 gives -9/5 = -1 + 32 = 31.
		return (int) ((c * 9) / 5 + 32);
	}
	
	/**
	 * Gets the actual power.
	 *
	 * @return the actual power
	 */
	public PtData[] getActualPower() {
		return actualPower;
	}
	
	/**
	 * Gets the chart setting.
	 *
	 * @return the chart setting
	 */
	public ChartSetting getChartSetting() {
		return chartSetting;
	}
	
	/**
	 * Gets the dcm commander.
	 * 
	 * @return the dcm commander
	 */
	public DcmCommander getDcmCommander() {
		return dcmCommander;
	}
	
	/**
	 * Gets the dcm queryData.
	 * 
	 * @return the DcmLastQueryData
	 */
	public DcmQueryData getDcmLastQueryData() {
		return dcmLastQueryData;
	}
	
	/**
	 * Gets the end date for energy consumed.
	 *
	 * @return the end date for energy consumed
	 */
	public Calendar getEndDateForEnergyConsumed() {
		return endDateForEnergyConsumed;
	}
	
	/**
	 * Gets the period for energy consumed.
	 *
	 * @return the period for energy consumed
	 */
	public String getPeriodForEnergyConsumed() {
		return periodForEnergyConsumed;
	}
	
	/**
	 * Gets the query data.
	 * 
	 * @return the query data
	 */
	public List<DcmQueryData> getQueryData() {
		// Returns the current list object; each refresh installs a new list, so a caller holding
		// an older reference does not see later rows.
		return queryData;
	}
	
	/**
	 * Gets the query data.
	 *
	 * @param type the type
	 * @param nowTime the now time
	 * @param entity the entity
	 * @throws InterruptedException the InterruptedException
	 */
	private synchronized void getQueryData(int type, Calendar nowTime, INode entity) throws InterruptedException {
		/** Query Data */
		AggregationPeriod[] queryAggregationPeriods = (AggregationPeriod[]) null;
		// The new list is passed to the chart setting before any row is added, and the fill below
		// adds to that same object, so an early return leaves it partly filled.
		this.queryData = new ArrayList<DcmQueryData>();	
		this.chartSetting.setDynamicQueryData(queryData);
		
		// Power frequency in seconds; it is the smallest sampling step used below, and when it is
		// not a multiple of 60 it lets times snap to :30 as well as :00.
		int refreshSeconds = this.dcmCommander.getDcmView().getPowerFrequency();

		/** query period */
		Calendar startTime = Calendar.getInstance();
		// endTime is the caller's nowTime object itself, not a copy, so every change made to
		// endTime below also changes nowTime.
		Calendar endTime = nowTime;
		
		// dynamic
		if (type == 1) {	
			// get data
			int seconds = nowTime.get(Calendar.SECOND);
			startTime.setTime(nowTime.getTime());
			// The dynamic window reaches back the chosen range plus one extra minute: with a range
			// of 300 s and now at 12:10:45, the start becomes 12:04:45 before snapping.
			startTime.add(Calendar.MILLISECOND, -(int)(this.chartSetting.getDynamicTimeRangeSeconds()*1000) - 60*1000);
			// Snapping uses nowTime's seconds, which match startTime's when the range is whole
			// seconds. Below 30 the start goes to :00; otherwise it goes to :30 if the frequency
			// is not a multiple of 60, else to :00. With frequency 30, 12:04:45 becomes 12:04:30;
			// with 60 it becomes 12:04:00. Milliseconds are kept.
			if (seconds < 30) {
				startTime.set(Calendar.SECOND, 0);			
			} else {
				if ((refreshSeconds % 60) != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.set(Calendar.SECOND, 0);
				}
			}
			
			// a time range of 0 queries all periods up to the end time
			if (this.chartSetting.getDynamicTimeRangeSeconds() == 0) {
				// A range of 0 passes -1 as the domain range and a null start, so the commander is
				// asked for periods up to endTime only.
				this.chartSetting.setDomainFixedAutoRange(-1);
				queryAggregationPeriods = this.dcmCommander.getQueryAggregationPeriodList(null, endTime, QueryType.MAX_PWR, false);
			} else {
				// The domain range is the window in milliseconds, for example 300 s gives 300000;
				// it leaves out the extra minute added to startTime.
				this.chartSetting.setDomainFixedAutoRange(this.chartSetting.getDynamicTimeRangeSeconds() * 1000);
				queryAggregationPeriods = this.dcmCommander.getQueryAggregationPeriodList(startTime, endTime, QueryType.MAX_PWR, false);				
			}
		}
		else if (type == 2) {
			//static
			int seconds;
			// Static mode copies both ends from the chart setting; because endTime is nowTime, the
			// server time passed in is overwritten here.
			startTime.setTime(chartSetting.getStaticStartTime().getTime());
			endTime.setTime(chartSetting.getStaticEndTime().getTime());
			
			// The start is rounded forward, never back. Seconds above 30 go to the next whole
			// minute; 30 or fewer go to :30 when the frequency is not a multiple of 60, else to
			// the next whole minute. With frequency 30, 10:00:40 gives 10:01:00 and 10:00:10 gives
			// 10:00:30; with 60, 10:00:10 gives 10:01:00.
			seconds = startTime.get(Calendar.SECOND);
			if (seconds > 30) {
				startTime.add(Calendar.SECOND, 60);
				startTime.set(Calendar.SECOND, 0);
			} else {
				if ((refreshSeconds % 60) != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.add(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
			}
			// The end is rounded back by the dynamic rule: below 30 to :00, else to :30 or :00
			// depending on the frequency, so 10:20:50 with frequency 30 gives 10:20:30.
			seconds = endTime.get(Calendar.SECOND);
			if (seconds < 30) {
				endTime.set(Calendar.SECOND, 0);
			} else {
				if ((refreshSeconds % 60) != 0) {
					endTime.set(Calendar.SECOND, 30);
				} else {
					endTime.set(Calendar.SECOND, 0);
				}
			}
			// The domain range is the rounded window length: 10:01:00 to 10:20:30 gives 1170000
			// ms.
			this.chartSetting.setDomainFixedAutoRange(endTime.getTimeInMillis() - startTime.getTimeInMillis());
			queryAggregationPeriods = dcmCommander.getQueryAggregationPeriodList(startTime, endTime, QueryType.MAX_PWR, false);			
		}
		
		//update policy history start and end time
		int seconds = startTime.get(Calendar.SECOND);
		// In static mode the end already lies on :00 or :30 and stays there; in dynamic mode this
		// is where the end is first snapped, so 12:10:45 with frequency 30 gives 12:10:30.
		seconds = endTime.get(Calendar.SECOND);
		if (seconds < 30) {
			endTime.set(Calendar.SECOND, 0);			
		} else {
			if ((refreshSeconds % 60) != 0) {
				endTime.set(Calendar.SECOND, 30);
			} else {
				endTime.set(Calendar.SECOND, 0);
			}
		}
		// The three policy histories below are fetched for exactly this range, before the query
		// periods are read, so they are replaced even when the query part returns early.
		this.chartSetting.setPolicyHistoryStartTime(startTime);
		this.chartSetting.setPolicyHistoryEndTime(endTime);
		
		//Get Actual Power Usage Capping Level
		actualPower = dcmCommander.getPolicyHistory((int)entity.getId(), HistoryType.POWER_CAP_ACTUAL, AggregationLevel.SELF, startTime, endTime, false);
		//Get Requested Power Capping Settings
		requestedPower = dcmCommander.getPolicyHistory((int)entity.getId(), HistoryType.POWER_CAP_REQUESTED, AggregationLevel.SELF, startTime, endTime, false);
		//Get Thermal Trigger
		thermalTrigger = dcmCommander.getPolicyHistory((int)entity.getId(), HistoryType.THERMAL_TRIGGER, AggregationLevel.SELF, startTime, endTime, false);
		
		// refresh Query Data
		if (type == 1 || type == 2) {
			// A null period list stops here, after the policy histories and the emptied queryData
			// list have already been stored.
			if (queryAggregationPeriods == null) 
				return;
			int value;
			Calendar start, end;
			PtData[] aQueryData = (PtData[]) null;
			
			boolean isConverter = false;
			// The unit choice is read through the application-wide buffer's chart setting rather
			// than this.chartSetting; index 1 turns on cToF for the temperature metrics only.
			if(Application.getDcmBufferData().getChartSetting().getTemparetureUnitsIndex()==1){
				isConverter = true;
			}else{
				isConverter =false;	
			}
			
			// Guards the large-data prompt so it is shown at most once per call.
			boolean isLargeData = true;
			// Counts the MAX_PWR samples of each period; the second pass uses these counts to find
			// each period's rows in queryData.
			int[] periodRows = new int[queryAggregationPeriods.length];
			
			if (queryAggregationPeriods.length > 0) {
				// First pass: fetch MAX_PWR for each period and create one row per sample; the
				// second pass fills every other metric.
				for (int i = 0; i < queryAggregationPeriods.length; i++) {					
					
					//Refresh faster according to powerFrequency
					value = queryAggregationPeriods[i].getValue();
					
					start = queryAggregationPeriods[i].getStart().toGregorianCalendar();
					end = queryAggregationPeriods[i].getEnd().toGregorianCalendar();
					// The last period's end is replaced by the snapped endTime, so the window ends
					// exactly where the chart range ends.
					if((i+1)==queryAggregationPeriods.length) {
						end = endTime;
					}
					// A step below the power frequency is raised to it, so a 15 s step with
					// frequency 30 is queried at 30 s. Otherwise a period shorter than its own
					// step ends the whole pass: a 20 s period with a 60 s step breaks out, and no
					// later period is read.
					if(value < refreshSeconds){
						value = refreshSeconds;
					}else if ((end.getTimeInMillis() - start.getTimeInMillis()) / 1000 < value) {
						break;
					}
					
					try {						
						aQueryData = dcmCommander.getQueryData((int)entity.getId(), QueryType.MAX_PWR, AggregationLevel.SELF, start, end, value, false);
					} catch (InterruptedException e) {
						// The interruption is logged with entity id, step and range, then rethrown
						// for reGetDataFromDCM to handle.
						Application.logException(entity.getId() + ":" + value + ":" + start.getTime() +"-" + end.getTime(), null);
						throw e;
					}

					//Check is there any or no data in this period??
					if (aQueryData == null){
						// Rows from earlier periods stay in queryData, and the second pass does
						// not run.
						return;
					}
					
					// Periods after a break keep the array's default 0.
					periodRows[i] = aQueryData.length;
					// Overwritten for each period, so it ends as the time of the first sample of
					// the last non-empty period fetched.
					if (aQueryData.length > 0)
						this.chartSetting.setPolicyHistoryStartTime(aQueryData[0].getTime().toGregorianCalendar());
					for (PtData data : aQueryData) {
						DcmQueryData dcmQueryData = new DcmQueryData();
						// Every metric starts at -1, so any field that no later query fills keeps
						// -1; only MAX_PWR, entity id and time come from this sample.
						dcmQueryData.setMaxPower(-1);
						dcmQueryData.setAvgPower(-1);
						dcmQueryData.setMinPower(-1);
						dcmQueryData.setMaxCpuPower(-1);
						dcmQueryData.setAvgCpuPower(-1);
						dcmQueryData.setMinCpuPower(-1);
						dcmQueryData.setMaxMemPower(-1);
						dcmQueryData.setAvgMemPower(-1);
						dcmQueryData.setMinMemPower(-1);
						dcmQueryData.setMaxInletTemp(-1);
						dcmQueryData.setAvgInletTemp(-1);
						dcmQueryData.setMinInletTemp(-1);
						dcmQueryData.setAvgOutletTemp(-1);
						dcmQueryData.setAirFlow(-1);
						dcmQueryData.setCpuUsed(-1);
						dcmQueryData.setCpuUtil(-1);
						dcmQueryData.setCups(-1);
						dcmQueryData.setDiskIo(-1);
						dcmQueryData.setEstimatedCpuUsed(-1);
						dcmQueryData.setEstimatedDiskUsed(-1);
						dcmQueryData.setEstimatedMemoryUsed(-1);
						dcmQueryData.setEstimatedPower(-1);
						dcmQueryData.setInsPower(-1);
						dcmQueryData.setIoUsed(-1);
						dcmQueryData.setMaxAvgPower(-1);
						dcmQueryData.setMaxAvgPowerCap(-1);
						dcmQueryData.setMemoryUsed(-1);
						dcmQueryData.setMicPower(-1);
						dcmQueryData.setMinAvgPower(-1);
						dcmQueryData.setNetworkUsed(-1);
						dcmQueryData.setObsvMaxPduPower(-1);
						dcmQueryData.setPduPower(-1);
						dcmQueryData.setTotalAvgPower(-1);
						dcmQueryData.setTotalMaxPower(-1);
						dcmQueryData.setTotalMaxPowerCap(-1);
						dcmQueryData.setTotalMinPower(-1);
						dcmQueryData.setEntityId(data.getEntityId());
						dcmQueryData.setTime(data.getTime().toGregorianCalendar());
						dcmQueryData.setMaxPower(data.getValue());
						// Rows are appended in period order, so each period's rows are contiguous
						// in queryData; the second pass depends on this.
						queryData.add(dcmQueryData);
					}
					
					//ask once whether to go on when there is too much query data
					if(isLargeData && queryData.size()>5000){
						// Past 5000 rows the user is asked once. Declining returns with only
						// MAX_PWR filled and every other metric at -1; accepting continues without
						// asking again.
						isLargeData = false;
						
						if (!Application.messageDialog(1, Application.MESSAGES.getString("DcmPowerThermalChartComposite.dialog.queryDataToMuch"), null)) 
							return;						 
					}
				}

				// index is the first row of the current period in queryData; tempIndex walks that
				// period's rows while one metric is written.
				int index = 0;
				int tempIndex = 0;
				// The second pass applies the same step and break rules to the same inputs, so it
				// stops at the same period and index stays aligned with periodRows.
				for (int i = 0; i < queryAggregationPeriods.length; i++) {
					
					//Refresh faster according to powerFrequency
					value = queryAggregationPeriods[i].getValue();
					
					start = queryAggregationPeriods[i].getStart().toGregorianCalendar();
					end = queryAggregationPeriods[i].getEnd().toGregorianCalendar();		
					
					if((i+1)==queryAggregationPeriods.length) {
						end = endTime;
					}
					if(value < refreshSeconds){
						value = refreshSeconds;
					}else if ((end.getTimeInMillis() - start.getTimeInMillis()) / 1000 < value) {
						break;
					}
					
					// entity.getType() is used as an index into EntityType.values(), so it must
					// lie within that array.
					EntityType entityType = EntityType.values()[entity.getType()];
					// Every query type except MAX_PWR is fetched for the period unless its branch
					// skips it; each is mapped to a qType code that picks the setter below.
					for (QueryType queryType : QueryType.values()) {
						int qType = 0;
						if (queryType.equals(QueryType.MAX_PWR)) {
							continue; //already added
						} else if (queryType.equals(QueryType.AVG_PWR)) {
							qType = 1;							
						} else if (queryType.equals(QueryType.MIN_PWR)) {
							qType = 2;
						} else if (queryType.equals(QueryType.MAX_CPU_PWR)) {
							// CPU and memory power, MIC power, CPU utilisation and disk I/O are
							// queried only for DcmNode entities whose type is not DCM_SERVER; all
							// other entities skip them.
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 3;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.AVG_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 4;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.MIN_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 5;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.MAX_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 6;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.AVG_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 7;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.MIN_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 8;
							}
							else
								continue;
						} else if (queryType.equals(QueryType.MAX_AVG_PWR)) {
							qType = 9;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR)) {
							qType = 10;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR)) {
							qType = 11;
						} else if (queryType.equals(QueryType.MAX_AVG_PWR_CAP)) {
							qType = 12;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR_CAP)) {
							qType = 13;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR_CAP)) {
							qType = 14;
						} else if (queryType.equals(QueryType.TOTAL_MIN_PWR)) {
							qType = 15;
						} else if (queryType.equals(QueryType.MIN_AVG_PWR)) {
							qType = 16;
						} else if (queryType.equals(QueryType.MAX_INLET_TEMP)) {
							qType = 17;
						} else if (queryType.equals(QueryType.AVG_INLET_TEMP)) {
							qType = 18;
						} else if (queryType.equals(QueryType.MIN_INLET_TEMP)) {
							qType = 19;
						} else if (queryType.equals(QueryType.INS_PWR)) {
							qType = 20;
						} else if (queryType.equals(QueryType.PDU_PWR)) {
							// PDU metrics are skipped only for a DcmNode whose device type is
							// non-null and not "PDU" (case ignored); non-DcmNode entities and
							// nodes with no device type still query them.
							if (entity instanceof DcmNode && ((DcmNode)entity).getDeviceType()!=null&&!((DcmNode)entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							qType = 21;
						} else if (queryType.equals(QueryType.OBSV_MAX_PDU_PWR)) {
							if (entity instanceof DcmNode && ((DcmNode)entity).getDeviceType()!=null&&!((DcmNode)entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							qType = 22;
						} else if (queryType.equals(QueryType.AVG_OUTLET_TEMP)) {
							qType = 23;
						} else if (queryType.equals(QueryType.AIRFLOW)) {
							qType = 24;
						} else if (queryType.equals(QueryType.ESTIMATED_PWR)) {
							qType = 25;
						} else if (queryType.equals(QueryType.CUPS)) {
							qType = 26;
						} else if (queryType.equals(QueryType.CPU_USED)) {
							qType = 27;
						} else if (queryType.equals(QueryType.MEMORY_USED)) {
							qType = 28;
						} else if (queryType.equals(QueryType.IO_USED)) {
							qType = 29;
						} else if (queryType.equals(QueryType.ESTIMATED_CPU_USED)) {
							qType = 30;
						} else if (queryType.equals(QueryType.ESTIMATED_MEMORY_USED)) {
							qType = 31;
						} else if (queryType.equals(QueryType.ESTIMATED_DISK_USED)) {
							qType = 32;
						} else if (queryType.equals(QueryType.NETWORK_USED)) {
							qType = 33;
						} else if (queryType.equals(QueryType.MIC_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 34;
							} else
								continue;
						} else if (queryType.equals(QueryType.CPU_UTIL)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 35;
							} else
								continue;
						} else if (queryType.equals(QueryType.DISK_IO)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								qType = 36;
							} else
								continue;
						}

						// One remote call per query type per period, so the number of calls grows
						// with both. A type that matches no branch keeps qType 0 and is still
						// fetched, but no setter matches it.
						aQueryData = dcmCommander.getQueryData((int)entity.getId(), queryType, AggregationLevel.SELF, start, end, value, false);

						//Check is there any or no data in this period??
						if (aQueryData == null){
							// Returning here leaves this metric and all later metrics and periods
							// at -1.
							return;
						}
						// Each metric's samples are written by position onto the rows the MAX_PWR
						// pass built for this period, starting at index. This assumes every metric
						// returns samples in the same order as MAX_PWR; samples beyond this
						// period's rows are dropped.
						tempIndex = index;
						for (PtData data : aQueryData) {
							if (tempIndex >= index + periodRows[i]) {
								break;
							}
							DcmQueryData dcmQueryData = queryData.get(tempIndex++);
							
							// Temperature codes 17, 18, 19 and 23 go through cToF when the
							// converter flag is set; other values are stored as returned.
							// dcmLastQueryData ends as the last row written in this call.
							if (qType == 1)
								dcmQueryData.setAvgPower(data.getValue());
							else if (qType == 2)
								dcmQueryData.setMinPower(data.getValue());
							else if (qType == 3)
								dcmQueryData.setMaxCpuPower(data.getValue());
							else if (qType == 4)
								dcmQueryData.setAvgCpuPower(data.getValue());
							else if (qType == 5)
								dcmQueryData.setMinCpuPower(data.getValue());
							else if (qType == 6)
								dcmQueryData.setMaxMemPower(data.getValue());
							else if (qType == 7)
								dcmQueryData.setAvgMemPower(data.getValue());
							else if (qType == 8)
								dcmQueryData.setMinMemPower(data.getValue());
							else if (qType == 9)
								dcmQueryData.setMaxAvgPower(data.getValue());
							else if (qType == 10)
								dcmQueryData.setTotalMaxPower(data.getValue());
							else if (qType == 11)
								dcmQueryData.setTotalAvgPower(data.getValue());
							else if (qType == 12)
								dcmQueryData.setMaxAvgPowerCap(data.getValue());
							else if (qType == 13)
								dcmQueryData.setTotalMaxPowerCap(data.getValue());
							else if (qType == 14)
								dcmQueryData.setTotalAvgPowerCap(data.getValue());
							else if (qType == 15)
								dcmQueryData.setTotalMinPower(data.getValue());
							else if (qType == 16)
								dcmQueryData.setMinAvgPower(data.getValue());
							else if (qType == 17)
								dcmQueryData.setMaxInletTemp((isConverter)?cToF(data.getValue()):data.getValue());
							else if (qType == 18)
								dcmQueryData.setAvgInletTemp((isConverter)?cToF(data.getValue()):data.getValue());
							else if (qType == 19)
								dcmQueryData.setMinInletTemp((isConverter)?cToF(data.getValue()):data.getValue());
							else if (qType == 20)
								dcmQueryData.setInsPower(data.getValue());
							else if (qType == 21)
								dcmQueryData.setPduPower(data.getValue());
							else if (qType == 22)
								dcmQueryData.setObsvMaxPduPower(data.getValue());
							else if (qType == 23)
								dcmQueryData.setAvgOutletTemp((isConverter)?cToF(data.getValue()):data.getValue());
							else if (qType == 24)
								dcmQueryData.setAirFlow(data.getValue());
							else if (qType == 25)
								dcmQueryData.setEstimatedPower(data.getValue());
							else if (qType == 26)
								dcmQueryData.setCups(data.getValue());
							else if (qType == 27)
								dcmQueryData.setCpuUsed(data.getValue());
							else if (qType == 28)
								dcmQueryData.setMemoryUsed(data.getValue());
							else if (qType == 29)
								dcmQueryData.setIoUsed(data.getValue());
							else if (qType == 30)
								dcmQueryData.setEstimatedCpuUsed(data.getValue());
							else if (qType == 31)
								dcmQueryData.setEstimatedMemoryUsed(data.getValue());
							else if (qType == 32)
								dcmQueryData.setEstimatedDiskUsed(data.getValue());
							else if (qType == 33)
								dcmQueryData.setNetworkUsed(data.getValue());
							else if (qType == 34)
								dcmQueryData.setMicPower(data.getValue());
							else if (qType == 35)
								dcmQueryData.setCpuUtil(data.getValue());
							else if (qType == 36)
								dcmQueryData.setDiskIo(data.getValue());
							
							//Set the last query data a class property
							this.dcmLastQueryData=dcmQueryData;
							
						}
					}
					// index advances by the number of MAX_PWR rows of this period, so the next
					// period starts on its own rows.
					index += periodRows[i];
				}
			}
		}
	}
	
	/**
	 * Gets the requested power.
	 *
	 * @return the requested power
	 */
	public PtData[] getRequestedPower() {
		return requestedPower;
	}
	
	/**
	 * Gets the sorttype for tree.
	 *
	 * @return the sorttype for tree
	 */
	public int getSortTypeForTree() {
		return this.sortTypeForTree;
	}
	
	/**
	 * Gets the spmWeb.
	 * 
	 * @return the spmWeb
	 */
	public SpmWeb getSpmWeb() {
		return spmWeb;
	}
	
	/**
	 * Gets the start date for energy consumed.
	 *
	 * @return the start date for energy consumed
	 */
	public Calendar getStartDateForEnergyConsumed() {
		return startDateForEnergyConsumed;
	}
	
	/**
	 * Gets the thermal trigger.
	 *
	 * @return the thermal trigger
	 */
	public PtData[] getThermalTrigger() {
		return thermalTrigger;
	}
	
	/**
	 * Inits the chart setting.
	 * 
	 */
	private void initChartSetting() {
		// Replaces the whole chart setting, so the selection, monitor state and ranges held by the
		// previous one are dropped.
		this.chartSetting = new ChartSetting();
		
		// Frequency in seconds; used for the :30 snapping rule and as the fallback maximum when no
		// periods come back.
		int refreshSeconds = this.dcmCommander.getDcmView().getPowerFrequency();	
		
		/** Query Max Refresh Period */
		Calendar startTime = Calendar.getInstance();
		Calendar endTime = Calendar.getInstance();
		// The default dynamic range is read from the static ChartSetting.timeRangeSecond table at
		// the new setting's current index.
		int timeRangeSeconds = ChartSetting.timeRangeSecond[this.chartSetting.getDynamicTimeRangeIndex()];
		int seconds = endTime.get(Calendar.SECOND);	
		// State 1 sends the next refresh down the dynamic branch of getQueryData.
		this.chartSetting.setMonitorState(1);
		this.chartSetting.setDynamicTimeRangeSeconds(timeRangeSeconds);
		startTime.setTime(endTime.getTime());
		// Start is now minus the range minus one minute, taken before endTime is snapped; unlike
		// in getQueryData, the start keeps its exact seconds.
		startTime.add(Calendar.MILLISECOND, -(int)(timeRangeSeconds*1000));
		startTime.add(Calendar.SECOND, -60);
		
		if (seconds < 30) { 
			endTime.set(Calendar.SECOND, 0);
		} else { 
			if ((refreshSeconds % 60) != 0) {
				endTime.set(Calendar.SECOND, 30);
			}else{
				endTime.set(Calendar.SECOND, 0);
			}
		}
		
		try {
			// Only the step values of the periods are used; the largest becomes the max refresh
			// period, so steps of 30, 60 and 300 give 300.
			AggregationPeriod[] queryAggregationPeriods = this.dcmCommander.getQueryAggregationPeriodList(startTime, endTime, QueryType.MAX_PWR, false);			
			// A null list returns without setting any max refresh period on the new setting.
			if (queryAggregationPeriods == null)
				return;
			int max, value;
			if (queryAggregationPeriods.length > 0) {				
				max  = queryAggregationPeriods[0].getValue();
				for (int i = 0; i <queryAggregationPeriods.length; i++) {
					value = queryAggregationPeriods[i].getValue();
					if (value > max) {
						max  = value;
					}
				}
			}else{
				// An empty list falls back to the power frequency.
				max  = refreshSeconds;
			}
			this.chartSetting.setMaxRefreshPeriod(max);
		} catch (InterruptedException e) {
			// An interruption is logged and the max refresh period is not set.
			Application.logException(e);
		}
	}
	
	/**
	 * Checks if is sort ascending for tree.
	 *
	 * @return true, if is sort ascending for tree
	 */
	public boolean isSortAscendingForTree() {
		return this.sortAscendingForTree;
	}
	
	/**
	 * Refresh Views.
	 * 
	 * @param type the type
	 * @param uiSync the ui sync
	 */
	public void refreshViews (int type, boolean uiSync) {		
		// Runs on the calling thread and blocks on the remote queries before the views are told to
		// update; the views are updated even when the fetch stopped early or did nothing.
		reGetDataFromDCM();
		updateViews(type, uiSync);
	}
	
	/**
	 * Re get data from dcm.
	 * 
	 */
	private void reGetDataFromDCM() {
		INode selectedEntity = this.chartSetting.getSelectedEntity();
		
		// With no commander or no selected entity nothing is fetched, and the buffers keep their
		// previous contents.
		if (this.dcmCommander == null || selectedEntity == null) {
			return;
		}
		
		Calendar nowTime = null;
		
		try {			
			// nowTime is the commander's system time, and getQueryData may overwrite it as its end
			// time.
			nowTime = this.dcmCommander.getSystemTime(false);
			nowTime.setTimeInMillis(nowTime.getTimeInMillis());
		
			// Only states 1 (dynamic) and 2 (static) fetch; any other state leaves the buffers
			// unchanged.
			int monitorState = this.chartSetting.getMonitorState();
			if (monitorState == 1) {
				getQueryData(1, nowTime, selectedEntity);
			} else if (monitorState == 2) {
				getQueryData(2, nowTime, selectedEntity);
			}
		} catch (InterruptedException e) {		
			// The interruption is reported under the server name, and the buffers stay as far as
			// getQueryData got.
			Application.handleException(this.dcmCommander.getDcmView().getServer().getName(), e);
		}
	}
	
	/**
	 * Sets the dcm commander.
	 * 
	 * @param dcmCommander the new dcm commander
	 */
	public void setDcmCommander(DcmCommander dcmCommander) {
		// A null commander only tears down: the timer chain stops, observers are removed from the
		// old view, power monitoring stops and the view's selection is cleared. The field keeps
		// the old commander, so getDcmCommander still returns it.
		if (dcmCommander == null) {		
			stopRefreshViewsThread();
			if (this.dcmCommander != null) {
				DcmView dcmView = this.dcmCommander.getDcmView();
				dcmView.deleteObservers();
				//Stop Monitor Power
				dcmView.stopMonitorPower();
				dcmView.setSelectedEntity(null);			
			}
		} else {
			// The field must be set before initChartSetting, which reads this.dcmCommander.
			this.dcmCommander = dcmCommander;			
			// initChartSetting runs before the frequency is forced to 30 below, so its snapping
			// and its empty-list fallback use the view's previous frequency.
			initChartSetting();			
			DcmView dcmView = dcmCommander.getDcmView();
			//Set Power Frequency
			dcmView.setPowerFrequency(30); //default 30s
			dcmView.getNetworkDiscoveryTasksManager().setDcmCommander(dcmCommander);
			
			Server server = dcmView.getServer();
			// Uses the REST port, or the debug port when debug mode is on; the scheme follows the
			// server's TLS flag.
			int port = Application.getRestApiPort();
			if (Application.isDebug()) {
				port = Application.getSpmWebPortForDebug();
			}
			if (server.isTls()) {
				this.spmWeb = new SpmWeb(server.getIp(), port, "https");
			} else {
				this.spmWeb = new SpmWeb(server.getIp(), port, "http");
			}
			
			// Connects only when SpmWeb reports a DCM that is not yet connected; a null DCM is
			// left as it is.
			DcmServer dcmServer = spmWeb.getDcm();
			
			if (dcmServer != null && !dcmServer.isConnect()) {
				this.spmWeb.connectDcm();				
			}
		}
	}
	
	/**
	 * Sets the end date for energy consumed.
	 *
	 * @param endDateForEnergyConsumed the new end date for energy consumed
	 */
	public void setEndDateForEnergyConsumed(Calendar endDateForEnergyConsumed) {
		this.endDateForEnergyConsumed = endDateForEnergyConsumed;
	}
	
	/**
	 * Sets the period for energy consumed.
	 *
	 * @param periodForEnergyConsumed the new period for energy consumed
	 */
	public void setPeriodForEnergyConsumed(String periodForEnergyConsumed) {
		this.periodForEnergyConsumed = periodForEnergyConsumed;
	}
	
	/**
	 * Sets the sort ascending for tree.
	 *
	 * @param sortAscendingForTree the new sort ascending for tree
	 */
	public void setSortAscendingForTree(boolean sortAscendingForTree) {
		this.sortAscendingForTree = sortAscendingForTree;
	}
	
	/**
	 * Sets the sorttype for tree.
	 *
	 * @param sortTypeForTree the new sorttype for tree
	 */
	public void setSortTypeForTree(int sortTypeForTree) {
		this.sortTypeForTree = sortTypeForTree;
	}
	
	/**
	 * Sets the start date for energy consumed.
	 *
	 * @param startDateForEnergyConsumed the new start date for energy consumed
	 */
	public void setStartDateForEnergyConsumed(Calendar startDateForEnergyConsumed) {
		this.startDateForEnergyConsumed = startDateForEnergyConsumed;
	}
	
	/**
	 * Start refresh views thread.
	 * 
	 */
	public void startRefreshViewsThread() {
		// An existing task means the chain is already running, so a second call does nothing.
		if (refreshViewsTimerTask != null)
			return;

		// The tree view is updated synchronously on the UI thread before the first fetch, and the
		// caller waits for it.
		updateViews(REFRESH_DCM_TREE, true);
		
		// A delay of 0 runs the first refresh at once on the timer thread; each run then schedules
		// the next one.
		refreshViewsTimer.schedule(refreshViewsTimerTask = new RefreshViewsTimerTask(), 0);		
	}
	
	/**
	 * A one-shot task that schedules a fresh copy of itself after each refresh, so runs are spaced
	 * by the power frequency counted from the end of each refresh, not at a fixed rate.
	 */
	public class RefreshViewsTimerTask extends TimerTask {
	    public void run() {
	    	// Views are updated asynchronously here, so the timer thread does not wait for the UI
	    	// thread.
	    	DcmBufferData.this.refreshViews(REFRESH_DCM_QUERY_DATA, false);	    	
			// Same lock as stopRefreshViewsThread: if a stop ran during the refresh, the field is
			// null or holds another task, this run does not reschedule, and the chain ends.
			synchronized (refreshViewsTimer) {
				if (refreshViewsTimerTask != this)
					return;
				// The frequency is read on every cycle, so a change applies from the next
				// scheduling; 30 s gives a delay of 30000 ms.
				refreshViewsTimer.schedule(refreshViewsTimerTask = new RefreshViewsTimerTask(), DcmBufferData.this.dcmCommander.getDcmView().getPowerFrequency() * 1000);
			}
			
			// Debug output of the latest query data of each powered-on node
			if (Application.isDebug() && Application.isDebugAndPrint()) {
				// Debug output runs after the next run is already scheduled, and any exception in
				// it is printed and swallowed, so it cannot stop the chain.
				try {
					List<INode> entities = ((DcmModel) Application.getDcmBufferData().getDcmCommander().getDcmView().getModel()).getEntities();
					for (INode node:entities) {
						if (node instanceof DcmNode) {
							DcmNode selectedEntity=((DcmNode) node);
							
							System.out.println(node.getName() + "-" + selectedEntity.getNodeStatus()+"-"+selectedEntity.getDeviceModel());
							// Only nodes whose status equals "on" are queried.
							if (!selectedEntity.getNodeStatus().equals("on"))
								continue;
						
							// Four latest values per node, each fetched by its own remote call.
							RawPtData tempRawPtData = dcmCommander.getLatestQueryData((int)selectedEntity.getId(), QueryType.AVG_INLET_TEMP, false); 
							RawPtData powerRawPtData = dcmCommander.getLatestQueryData((int)selectedEntity.getId(), QueryType.AVG_PWR, false);
							RawPtData cpuRawPtData = dcmCommander.getLatestQueryData((int)selectedEntity.getId(), QueryType.AVG_CPU_PWR, false);
							RawPtData memRawPtData = dcmCommander.getLatestQueryData((int)selectedEntity.getId(), QueryType.AVG_MEM_PWR, false);
							System.out.println(String.format("[" + (new Date()) + "] Get Last Query Data (AVG_INLET_TEMP) -%s", selectedEntity.getName() + "-" + tempRawPtData.getTime() + ":" + tempRawPtData.getPeriod() +":"+ tempRawPtData.getValue()+selectedEntity.getCapabilities()));
							System.out.println(String.format("[" + (new Date()) + "] Get Last Query Data (AVG_PWR) -%s", selectedEntity.getName() + "-" + powerRawPtData.getTime() + ":" + powerRawPtData.getPeriod() +":"+ powerRawPtData.getValue()));
							System.out.println(String.format("[" + (new Date()) + "] Get Last Query Data (AVG_CPU_PWR) -%s", selectedEntity.getName() + "-" + cpuRawPtData.getTime() + ":" + cpuRawPtData.getPeriod() +":"+ cpuRawPtData.getValue()));
							System.out.println(String.format("[" + (new Date()) + "] Get Last Query Data (AVG_MEM_PWR) -%s", selectedEntity.getName() + "-" + memRawPtData.getTime() + ":" + memRawPtData.getPeriod() +":"+ memRawPtData.getValue()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	    }
	}
	
	/**
	 * Stop refresh views thread.
	 * 
	 */
	public void stopRefreshViewsThread() {
		// Cancels the pending task and clears the field under the timer lock. A task already
		// running finishes its refresh, then finds the field changed and does not reschedule. The
		// Timer itself is not cancelled, so startRefreshViewsThread can start the chain again.
		synchronized (refreshViewsTimer) {
			if (refreshViewsTimerTask != null) {
				refreshViewsTimerTask.cancel();
				refreshViewsTimerTask = null;
			}
		}
	}
			
	/**
	 * Update all views.
	 * 
	 * @param type the type
	 * @param uiSync the ui sync
	 */
	private void updateViews(final int type, boolean uiSync) {

		// Each known view id is looked up on the active page. When the view is open and of the
		// expected class, it gets the update type; views that are not open are skipped.
		Runnable runnable = new Runnable() {
			public void run() {
				IViewPart view  = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmTreeView");
				if (view != null && view instanceof DcmTreeView) {
					((DcmTreeView)view).update(type);
				}
				
				view  = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmChartView");
				if (view != null && view instanceof DcmChartView) {
					((DcmChartView)view).update(type);
				}
				
				// The chart view is also looked up under secondary id "1". getView(false) returns
				// that instance only if it has already been created and does not restore it.
				IViewReference viewReference  = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findViewReference("com.velvera.nmview.views.DcmChartView", "1");
				if (viewReference != null) {
					view = viewReference.getView(false);
					
				}
				
				if (view != null&& view instanceof DcmChartView) {
					((DcmChartView)view).update(type);
				}
				
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmMultiChartView");
				if (view != null&& view instanceof DcmMultiChartView) {
					((DcmMultiChartView)view).update(type);
				}
				
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmQueryDataView");
				if (view != null&& view instanceof DcmQueryDataView) {
					((DcmQueryDataView)view).update(type);
				}
				
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmPolicyView");
				if (view != null&& view instanceof DcmPolicyView) {
					((DcmPolicyView)view).update(type);
				}					
				
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmEventView");
				if (view != null&& view instanceof DcmEventView) {
					((DcmEventView)view).update(type);
				}	
				
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmEnergyConsumedView");
				if (view != null&& view instanceof DcmEnergyConsumedView) {
					((DcmEnergyConsumedView)view).update(type);
				}				
			
				view = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getActivePage()
						.findView("com.velvera.nmview.views.DcmHealthMonitoringAnalysisView");
				if (view != null&& view instanceof DcmHealthMonitoringAnalysisView) {
					((DcmHealthMonitoringAnalysisView)view).update(type);
				}	
			}
		};
		// syncExec blocks the caller until the views have been updated on the UI thread; asyncExec
		// only queues the work and returns.
		if (uiSync) {
			Display.getDefault().syncExec(runnable);
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}

}
