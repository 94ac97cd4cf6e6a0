package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.data.time.TimeSeries;

/**
 * Chart view for one DCM entity's power, thermal and usage history. Every TimeSeries field is
 * rebuilt from one list of query records, so all series share the same timestamps.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {

	/**
	 * Span in seconds for each time-range index, e.g. index 0 is 60 s, 4 is 3600 s (one hour) and
	 * 9 is 86400 s (one day). Index 15 is never used as a span here: it means no start bound and
	 * an auto-ranged axis.
	 */
	private final int[] timeRangeSecond = { 60, 300, 600, 1800, 3600, 7200, 10800, 21600, 43200, 86400, 604800,
			2592000, 7776000, 15552000, 31104000, 62208000 };

	private JFreeChart chart;
	private TimeSeries maxPower;
	private TimeSeries avgPower;
	private TimeSeries minPower;
	private TimeSeries maxCpuPower;
	private TimeSeries avgCpuPower;
	private TimeSeries minCpuPower;
	private TimeSeries maxMemPower;
	private TimeSeries avgMemPower;
	private TimeSeries minMemPower;
	private TimeSeries maxAvgPower;
	private TimeSeries totalMaxPower;
	private TimeSeries totalAvgPower;
	private TimeSeries maxAvgPowerCap;
	private TimeSeries totalMaxPowerCap;
	private TimeSeries totalAvgPowerCap;
	private TimeSeries totalMinPower;
	private TimeSeries minAvgPower;
	private TimeSeries maxTemp;
	private TimeSeries avgTemp;
	private TimeSeries minTemp;
	private TimeSeries cpuUsed;
	private TimeSeries memUsed;
	private TimeSeries ioUsed;
	private TimeSeries estimatedCpuUsed;
	private TimeSeries estimatedMemUsed;
	private TimeSeries estimatedDiskUsed;
	private TimeSeries networkUsed;
	private TimeSeries instantaneousPower;
	private TimeSeries pduPower;
	private TimeSeries observedMaxPduPower;
	private TimeSeries cups;
	private TimeSeries avgOutletTemperature;
	private TimeSeries airflow;
	private TimeSeries estimatedPower;
	private TimeSeries micPower;
	private TimeSeries cpuUtil;
	private TimeSeries diskIo;

	private DateAxis domain;
	private Combo timeRangeCombo;
	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;
	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;
	private Button trendButton;

	/**
	 * Index into timeRangeSecond, valid from 0 to 15.
	 */
	private int timeRangeIndex;

	private DcmCommander dcmCommander;
	/**
	 * Once true, getQueryData returns at once on every later call. It is set when a DCM query
	 * returns null, and nothing in this method sets it back.
	 */
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;

	/**
	 * Get query data.
	 * 
	 * @param entity
	 *            DCM node
	 * @throws InterruptedException
	 */
	private synchronized void getQueryData(final int type, Calendar now, final INode entity) throws InterruptedException {
		// Called off the UI thread, and synchronized so only one fetch runs at a time. Type 1
		// charts the latest span up to now, type 3 charts the user's start and end fields, and a
		// null entity clears the chart. Any other type does nothing for a non-null entity.
		if (threadCanceled) {
			return;
		}

		if (entity == null) {
			// trendButton being disposed is taken as the sign that the view has closed. It is
			// checked again inside each runnable because disposal can happen before the UI thread
			// runs it.
			if (trendButton.isDisposed()) {
				return;
			}
			// syncExec blocks this thread until the UI thread has applied the change, so later
			// steps see the updated state.
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Clear
					maxPower.clear();
					avgPower.clear();
					minPower.clear();
					maxCpuPower.clear();
					avgCpuPower.clear();
					minCpuPower.clear();
					maxMemPower.clear();
					avgMemPower.clear();
					minMemPower.clear();
					maxAvgPower.clear();
					totalMaxPower.clear();
					totalAvgPower.clear();
					maxAvgPowerCap.clear();
					totalMaxPowerCap.clear();
					totalAvgPowerCap.clear();
					totalMinPower.clear();
					minAvgPower.clear();
					maxTemp.clear();
					avgTemp.clear();
					minTemp.clear();
					cpuUsed.clear();
					memUsed.clear();
					ioUsed.clear();
					estimatedCpuUsed.clear();
					estimatedMemUsed.clear();
					estimatedDiskUsed.clear();
					networkUsed.clear();
					instantaneousPower.clear();
					pduPower.clear();
					observedMaxPduPower.clear();
					cups.clear();
					avgOutletTemperature.clear();
					airflow.clear();
					estimatedPower.clear();
					micPower.clear();
					cpuUtil.clear();
					diskIo.clear();

					chart.setTitle("");
				}
			});

			return;
		}

		PtData aQueryData[];
		PtData datas[];
		AggregationPeriod aggregationPeriods[] = null;
		List<DcmQueryData> queryData = new ArrayList<DcmQueryData>();
		final int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();
		Calendar start = Calendar.getInstance();
		// end is the caller's now object, not a copy, so rounding now or setting end also changes
		// the caller's Calendar.
		final Calendar end = now;

		if (type == 1) {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Fixed time range when show current data
					chart.setTitle(entity.getName());
					int index = timeRangeCombo.getSelectionIndex();
					// The last combo entry uses auto range instead of a fixed window.
					if (index == 15) {
						domain.setFixedAutoRange(-1);
						domain.setAutoRange(true);
					} else {
						// Keeps the window 30 s shorter than the selected span.
						domain.setFixedAutoRange(timeRangeMillisecond[index] - 30000);
					}
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					int second = now.get(Calendar.SECOND);
					start.setTime(now.getTime());
					// Setting MILLISECOND to a negative value relies on lenient Calendar rollover.
					// For a 300 s span this gives now's whole second minus 300 s. start is taken
					// before now is rounded below.
					start.set(Calendar.MILLISECOND, -timeRangeSecond[timeRangeIndex] * 1000);

					// Rounds now, and so end, to a sample boundary. With refresh 30 s, 12:00:47
					// becomes 12:00:30; with refresh 60 s it becomes 12:00:00.
					if (second < 30) {
						now.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							now.set(Calendar.SECOND, 30);
						} else {
							now.set(Calendar.SECOND, 0);
						}
					}
				}
			});

			nMViewWaitDcm.setControl(null);
			nMViewWaitDcm.setProgress(null);

			// The unbounded range queries with a null start, so the whole history up to end is
			// requested.
			if (timeRangeIndex == 15) {
				aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(null, end, QueryType.MAX_PWR, false);
			} else {
				aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(start, end, QueryType.MAX_PWR, false);
			}
		} else if (type == 3) {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// When the data is displayed the trend, using customized time range
					chart.setTitle(entity.getName());
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					start.setTime(now.getTime());
					// Only the date and time fields are replaced; start keeps now's milliseconds.
					start.set(startDateDateTime.getYear(), startDateDateTime.getMonth(), startDateDateTime.getDay(),
							startTimeDateTime.getHours(), startTimeDateTime.getMinutes(),
							startTimeDateTime.getSeconds());
					end.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());

					// start's seconds become 30 only when they are at most 30 and refresh is not a
					// multiple of 60. Otherwise they become 0 in the same minute, because the
					// later set of SECOND wins.
					int second = start.get(Calendar.SECOND);
					if (second > 30) {
						start.set(Calendar.SECOND, 60);
						start.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							start.set(Calendar.SECOND, 30);
						} else {
							start.set(Calendar.SECOND, 60);
							start.set(Calendar.SECOND, 0);
						}
					}

					second = end.get(Calendar.SECOND);
					// end is rounded the same way as now for type 1.
					if (second < 30) {
						end.set(Calendar.SECOND, 0);
					} else {
						if (refreshSeconds % 60 != 0) {
							end.set(Calendar.SECOND, 30);
						} else {
							end.set(Calendar.SECOND, 0);
						}
					}
				}
			});

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Fixed time range when show trend data
					domain.setFixedAutoRange(end.getTimeInMillis() - start.getTimeInMillis());
				}
			});

			nMViewWaitDcm.setControl(null);
			nMViewWaitDcm.setProgress(null);

			aggregationPeriods = dcmCommander.getQueryAggregationPeriodList(start, end, QueryType.MAX_PWR, false);
		}

		if (type == 1 || type == 3) {
			// A null list stops this and every later fetch. An empty list still clears the chart
			// and charts nothing.
			if (aggregationPeriods == null) {
				threadCanceled = true;
				return;
			}
			if (aggregationPeriods.length > 0) {
				boolean isAskQueryLong = true;
				for (int j = 0; j < aggregationPeriods.length; j++) {
					int aggregationPeriod = aggregationPeriods[j].getValue();
					Calendar queryStart = aggregationPeriods[j].getStart().toGregorianCalendar();
					Calendar queryEnd = aggregationPeriods[j].getEnd().toGregorianCalendar();

					// The last period is stretched to the rounded end, so the final query reaches
					// the chart's right edge.
					if (j + 1 == aggregationPeriods.length) {
						queryEnd = end;
					}
					// Stop when the period is shorter than its aggregation
					if (aggregationPeriod >= refreshSeconds) {
						if ((queryEnd.getTimeInMillis() - queryStart.getTimeInMillis()) / 1000 < aggregationPeriod) {
							break;
						}
					} else {
						aggregationPeriod = refreshSeconds;
					}
					try {
						aQueryData = dcmCommander.getQueryData((int) entity.getId(), QueryType.MAX_PWR,
								AggregationLevel.SELF, queryStart, queryEnd, aggregationPeriod, false);
					} catch (InterruptedException e) {
						Application.logException(entity.getId() + ":" + aggregationPeriod + ":" + queryStart.getTime()
								+ "-" + queryEnd.getTime(), null);
						// The entity, period and range are logged before rethrowing, so the caller
						// still sees the interruption.
						throw e;
					}
					if (aQueryData == null) {
						threadCanceled = true;
						return;
					}
					// Each MAX_PWR point creates one record. The other query types are later
					// matched to these records by position.
					datas = aQueryData;
					for (PtData data : datas) {
						DcmQueryData dcmQueryData = new DcmQueryData();
						dcmQueryData.setEntityId(data.getEntityId());
						dcmQueryData.setTime(data.getTime().toGregorianCalendar());
						dcmQueryData.setMaxPower(data.getValue());
						queryData.add(dcmQueryData);
					}

					// Ask the user once whether to go on when more than 5000
					// data points are returned
					if (isAskQueryLong && queryData.size() > 5000) {
						isAskQueryLong = false;
						// Declining returns before the chart is touched, dropping the fetched
						// data. threadCanceled stays false, so the next call fetches again.
						if (!Application.messageDialog(1,
								Application.MESSAGES.getString("DcmChartComposite.dialog.queryDataToMuch"), null)) {
							return;
						}
					}
				}

				// dataIndex is the first record of the current period. For every query type, the
				// Nth point returned for that period is written into record dataIndex + N.
				int dataIndex = 0;
				int arrayIndex = 0;

				for (int j = 0; j < aggregationPeriods.length; j++) {
					int aggregationPeriod = aggregationPeriods[j].getValue();
					Calendar queryStart = aggregationPeriods[j].getStart().toGregorianCalendar();
					Calendar queryEnd = aggregationPeriods[j].getEnd().toGregorianCalendar();

					if (j + 1 == aggregationPeriods.length) {
						queryEnd = end;
					}

					// Stop when the period is shorter than its aggregation
					if (aggregationPeriod >= refreshSeconds) {
						if ((queryEnd.getTimeInMillis() - queryStart.getTimeInMillis()) / 1000 < aggregationPeriod) {
							break;
						}
					} else {
						aggregationPeriod = refreshSeconds;
					}
					// entity.getType() must be a valid EntityType ordinal, or this throws
					// ArrayIndexOutOfBoundsException.
					EntityType entityType = EntityType.values()[entity.getType()];
					for (QueryType queryType : QueryType.values()) {
						// 0 means no setter below applies to the returned points.
						int queryTypeSelect = 0;
						if (queryType.equals(QueryType.MAX_PWR)) {
							// Max power was already queried above
							continue;
						} else if (queryType.equals(QueryType.AVG_PWR)) {
							queryTypeSelect = 1;
						} else if (queryType.equals(QueryType.MIN_PWR)) {
							queryTypeSelect = 2;
						} else if (queryType.equals(QueryType.MAX_CPU_PWR)) {
							// CPU, memory and MIC series are queried only for a DcmNode that is
							// not a DCM_SERVER.
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 3;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.AVG_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 4;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MIN_CPU_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 5;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MAX_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 6;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.AVG_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 7;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MIN_MEM_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 8;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.MAX_AVG_PWR)) {
							queryTypeSelect = 9;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR)) {
							queryTypeSelect = 10;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR)) {
							queryTypeSelect = 11;
						} else if (queryType.equals(QueryType.MAX_AVG_PWR_CAP)) {
							queryTypeSelect = 12;
						} else if (queryType.equals(QueryType.TOTAL_MAX_PWR_CAP)) {
							queryTypeSelect = 13;
						} else if (queryType.equals(QueryType.TOTAL_AVG_PWR_CAP)) {
							queryTypeSelect = 14;
						} else if (queryType.equals(QueryType.TOTAL_MIN_PWR)) {
							queryTypeSelect = 15;
						} else if (queryType.equals(QueryType.MIN_AVG_PWR)) {
							queryTypeSelect = 16;
						} else if (queryType.equals(QueryType.MAX_INLET_TEMP)) {
							queryTypeSelect = 17;
						} else if (queryType.equals(QueryType.AVG_INLET_TEMP)) {
							queryTypeSelect = 18;
						} else if (queryType.equals(QueryType.MIN_INLET_TEMP)) {
							queryTypeSelect = 19;
						} else if (queryType.equals(QueryType.INS_PWR)) {
							continue;
						} else if (queryType.equals(QueryType.PDU_PWR)) {
							// PDU series are skipped only for a DcmNode whose device type is known
							// and is not PDU. They are queried when the device type is null or the
							// entity is not a DcmNode.
							if (entity instanceof DcmNode && ((DcmNode) entity).getDeviceType() != null
									&& !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							queryTypeSelect = 21;
						} else if (queryType.equals(QueryType.OBSV_MAX_PDU_PWR)) {
							if (entity instanceof DcmNode && ((DcmNode) entity).getDeviceType() != null
									&& !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
								continue;
							}
							queryTypeSelect = 22;
						} else if (queryType.equals(QueryType.AVG_OUTLET_TEMP)) {
							queryTypeSelect = 23;
						} else if (queryType.equals(QueryType.AIRFLOW)) {
							queryTypeSelect = 24;
						} else if (queryType.equals(QueryType.ESTIMATED_PWR)) {
							queryTypeSelect = 25;
						} else if (queryType.equals(QueryType.CUPS)) {
							continue;
						} else if (queryType.equals(QueryType.CPU_USED)) {
							queryTypeSelect = 27;
						} else if (queryType.equals(QueryType.MEMORY_USED)) {
							queryTypeSelect = 28;
						} else if (queryType.equals(QueryType.IO_USED)) {
							queryTypeSelect = 29;
						} else if (queryType.equals(QueryType.ESTIMATED_CPU_USED)) {
							continue;
						} else if (queryType.equals(QueryType.ESTIMATED_MEMORY_USED)) {
							continue;
						} else if (queryType.equals(QueryType.ESTIMATED_DISK_USED)) {
							continue;
						} else if (queryType.equals(QueryType.NETWORK_USED)) {
							continue;
						} else if (queryType.equals(QueryType.MIC_PWR)) {
							if (entity instanceof DcmNode && !entityType.equals(EntityType.DCM_SERVER)) {
								queryTypeSelect = 34;
							} else {
								continue;
							}
						} else if (queryType.equals(QueryType.CPU_UTIL)) {
							continue;
						} else if (queryType.equals(QueryType.DISK_IO)) {
							continue;
						}

						aQueryData = null;
						aQueryData = dcmCommander.getQueryData((int) entity.getId(), queryType, AggregationLevel.SELF,
								queryStart, queryEnd, aggregationPeriod, false);

						if (aQueryData == null) {
							threadCanceled = true;
							return;
						}
						// Fill the values into the records collected for this period
						datas = aQueryData;
						arrayIndex = dataIndex;
						for (PtData data : datas) {
							// Points beyond the records collected in the first pass are dropped.
							if (arrayIndex >= queryData.size()) {
								break;
							}
							DcmQueryData dcmQueryData = queryData.get(arrayIndex++);
							if (queryTypeSelect == 1) {
								dcmQueryData.setAvgPower(data.getValue());
							} else if (queryTypeSelect == 2) {
								dcmQueryData.setMinPower(data.getValue());
							} else if (queryTypeSelect == 3) {
								dcmQueryData.setMaxCpuPower(data.getValue());
							} else if (queryTypeSelect == 4) {
								dcmQueryData.setAvgCpuPower(data.getValue());
							} else if (queryTypeSelect == 5) {
								dcmQueryData.setMinCpuPower(data.getValue());
							} else if (queryTypeSelect == 6) {
								dcmQueryData.setMaxMemPower(data.getValue());
							} else if (queryTypeSelect == 7) {
								dcmQueryData.setAvgMemPower(data.getValue());
							} else if (queryTypeSelect == 8) {
								dcmQueryData.setMinMemPower(data.getValue());
							} else if (queryTypeSelect == 9) {
								dcmQueryData.setMaxAvgPower(data.getValue());
							} else if (queryTypeSelect == 10) {
								dcmQueryData.setTotalMaxPower(data.getValue());
							} else if (queryTypeSelect == 11) {
								dcmQueryData.setTotalAvgPower(data.getValue());
							} else if (queryTypeSelect == 12) {
								dcmQueryData.setMaxAvgPowerCap(data.getValue());
							} else if (queryTypeSelect == 13) {
								dcmQueryData.setTotalMaxPowerCap(data.getValue());
							} else if (queryTypeSelect == 14) {
								dcmQueryData.setTotalAvgPowerCap(data.getValue());
							} else if (queryTypeSelect == 15) {
								dcmQueryData.setTotalMinPower(data.getValue());
							} else if (queryTypeSelect == 16) {
								dcmQueryData.setMinAvgPower(data.getValue());
							} else if (queryTypeSelect == 17) {
								dcmQueryData.setMaxInletTemp(data.getValue());
							} else if (queryTypeSelect == 18) {
								dcmQueryData.setAvgInletTemp(data.getValue());
							} else if (queryTypeSelect == 19) {
								dcmQueryData.setMinInletTemp(data.getValue());
							} else if (queryTypeSelect == 20) {
								dcmQueryData.setInsPower(data.getValue());
							} else if (queryTypeSelect == 21) {
								dcmQueryData.setPduPower(data.getValue());
							} else if (queryTypeSelect == 22) {
								dcmQueryData.setObsvMaxPduPower(data.getValue());
							} else if (queryTypeSelect == 23) {
								dcmQueryData.setAvgOutletTemp(data.getValue());
							} else if (queryTypeSelect == 24) {
								dcmQueryData.setAirFlow(data.getValue());
							} else if (queryTypeSelect == 25) {
								dcmQueryData.setEstimatedPower(data.getValue());
							} else if (queryTypeSelect == 26) {
								dcmQueryData.setCups(data.getValue());
							} else if (queryTypeSelect == 27) {
								dcmQueryData.setCpuUsed(data.getValue());
							} else if (queryTypeSelect == 28) {
								dcmQueryData.setMemoryUsed(data.getValue());
							} else if (queryTypeSelect == 29) {
								dcmQueryData.setIoUsed(data.getValue());
							} else if (queryTypeSelect == 30) {
								dcmQueryData.setEstimatedCpuUsed(data.getValue());
							} else if (queryTypeSelect == 31) {
								dcmQueryData.setEstimatedMemoryUsed(data.getValue());
							} else if (queryTypeSelect == 32) {
								dcmQueryData.setEstimatedDiskUsed(data.getValue());
							} else if (queryTypeSelect == 33) {
								dcmQueryData.setNetworkUsed(data.getValue());
							} else if (queryTypeSelect == 34) {
								dcmQueryData.setMicPower(data.getValue());
							} else if (queryTypeSelect == 35) {
								dcmQueryData.setCpuUtil(data.getValue());
							} else if (queryTypeSelect == 36) {
								dcmQueryData.setDiskIo(data.getValue());
							}
						}
					}
					// The next period starts after the last record filled by the final query type
					// of this one.
					dataIndex = arrayIndex;
				}
			}

			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// Clear
					maxPower.clear();
					avgPower.clear();
					minPower.clear();
					maxCpuPower.clear();
					avgCpuPower.clear();
					minCpuPower.clear();
					maxMemPower.clear();
					avgMemPower.clear();
					minMemPower.clear();
					maxAvgPower.clear();
					totalMaxPower.clear();
					totalAvgPower.clear();
					maxAvgPowerCap.clear();
					totalMaxPowerCap.clear();
					totalAvgPowerCap.clear();
					totalMinPower.clear();
					minAvgPower.clear();
					maxTemp.clear();
					avgTemp.clear();
					minTemp.clear();
					cpuUsed.clear();
					memUsed.clear();
					ioUsed.clear();
					estimatedCpuUsed.clear();
					estimatedMemUsed.clear();
					estimatedDiskUsed.clear();
					instantaneousPower.clear();
					pduPower.clear();
					observedMaxPduPower.clear();
					cups.clear();
					avgOutletTemperature.clear();
					airflow.clear();
					estimatedPower.clear();
					networkUsed.clear();
					micPower.clear();
					cpuUtil.clear();
					diskIo.clear();
				}
			});

			// Chart append
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					// One slot more than the record count, so no appended point pushes an older
					// one out of a series.
					int maximumItemCount = queryData.size();
					maxPower.setMaximumItemCount(maximumItemCount + 1);
					avgPower.setMaximumItemCount(maximumItemCount + 1);
					minPower.setMaximumItemCount(maximumItemCount + 1);
					if (entity instanceof DcmNode) {
						maxCpuPower.setMaximumItemCount(maximumItemCount + 1);
						avgCpuPower.setMaximumItemCount(maximumItemCount + 1);
						minCpuPower.setMaximumItemCount(maximumItemCount + 1);
						maxMemPower.setMaximumItemCount(maximumItemCount + 1);
						avgMemPower.setMaximumItemCount(maximumItemCount + 1);
						minMemPower.setMaximumItemCount(maximumItemCount + 1);
					}
					maxAvgPower.setMaximumItemCount(maximumItemCount + 1);
					totalMaxPower.setMaximumItemCount(maximumItemCount + 1);
					totalAvgPower.setMaximumItemCount(maximumItemCount + 1);
					maxAvgPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalMaxPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalAvgPowerCap.setMaximumItemCount(maximumItemCount + 1);
					totalMinPower.setMaximumItemCount(maximumItemCount + 1);
					minAvgPower.setMaximumItemCount(maximumItemCount + 1);
					maxTemp.setMaximumItemCount(maximumItemCount + 1);
					avgTemp.setMaximumItemCount(maximumItemCount + 1);
					minTemp.setMaximumItemCount(maximumItemCount + 1);
					cpuUsed.setMaximumItemCount(maximumItemCount + 1);
					memUsed.setMaximumItemCount(maximumItemCount + 1);
					ioUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedCpuUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedMemUsed.setMaximumItemCount(maximumItemCount + 1);
					estimatedDiskUsed.setMaximumItemCount(maximumItemCount + 1);
					networkUsed.setMaximumItemCount(maximumItemCount + 1);
					instantaneousPower.setMaximumItemCount(maximumItemCount + 1);
					if (!(entity instanceof DcmNode) || ((DcmNode) entity).getDeviceType() == null
							|| !((DcmNode) entity).getDeviceType().equalsIgnoreCase("PDU")) {
						pduPower.setMaximumItemCount(maximumItemCount + 1);
						observedMaxPduPower.setMaximumItemCount(maximumItemCount + 1);
					}
					cups.setMaximumItemCount(maximumItemCount + 1);
					avgOutletTemperature.setMaximumItemCount(maximumItemCount + 1);
					airflow.setMaximumItemCount(maximumItemCount + 1);
					estimatedPower.setMaximumItemCount(maximumItemCount + 1);
					micPower.setMaximumItemCount(maximumItemCount + 1);
					cpuUtil.setMaximumItemCount(maximumItemCount + 1);
					diskIo.setMaximumItemCount(maximumItemCount + 1);

					// Records are applied in query order, period by period.
					for (DcmQueryData data : queryData) {
						setQueryData(entity, data);
						dcmCommander.getDcmView().setDcmLastQueryData(data);
					}
				}
			});
		}
	}
}
