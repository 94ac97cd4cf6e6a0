package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.commander.NMViewWaitDcm;
import java.util.Calendar;
import java.util.Date;
import java.util.Observer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {

	/**
	 * Selectable dynamic ranges in seconds, from one minute up to 720 days, chosen by
	 * timeRangeIndex.
	 */
	private final int[] timeRangeSecond = new int[] { 1 * 60, 5 * 60, 10 * 60, 30 * 60, 60 * 60, 2 * 60 * 60,
			3 * 60 * 60, 6 * 60 * 60, 12 * 60 * 60, 24 * 60 * 60, 7 * 24 * 60 * 60, 30 * 24 * 60 * 60,
			90 * 24 * 60 * 60, 180 * 24 * 60 * 60, 360 * 24 * 60 * 60, 720 * 24 * 60 * 60 };

	private TimeSeriesCollection datasetPower;
	private TimeSeriesCollection datasetTemp;

	private TimeSeries nameplatePower;
	private TimeSeries deratedPower;
	// Policy history is split into one series per continuous segment,
	// and each series' maximum item count is set to its number of points.
	private TimeSeries[] actualPowerPolicy;
	private TimeSeries[] requestedPowerPolicy;
	private TimeSeries[] thermalTriggerPolicy;
	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;
	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;
	private Button trendButton;
	private Button dynamicButton;

	// Series from this index on in the power dataset are policy history series
	private int policyHistoryPowerIndex = 35;
	// Series from this index on in the thermal dataset are policy history series
	private int policyHistoryThermalIndex = 4;

	private int timeRangeIndex;
	private PtData[] actualPower;
	private PtData[] requestedPower;
	private PtData[] thermalTrigger;
	private DcmCommander dcmCommander;
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;

	// Get policy history and draw it on the chart
	private void getPolicyHistory(Calendar nowTime, INode entity) throws InterruptedException {
		// Check if thread already been canceled
		if (threadCanceled) {
			return;
		}

		// If entity is null, just clear chart
		if (entity == null) {
			// Check button life circle
			if (trendButton.isDisposed()) {
				return;
			}

			// Operation of UI
			getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// Check button life circle
					if (trendButton.isDisposed()) {
						return;
					}
					// With no entity, policy segments and rating lines are cleared, and the series
					// before the policy indexes are kept.
					while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
						datasetPower.removeSeries(policyHistoryPowerIndex);
					}
					while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
						datasetTemp.removeSeries(policyHistoryThermalIndex);
					}
					nameplatePower.clear();
					deratedPower.clear();
				}
			});
			return;
		}

		// Get the refresh rate first
		int refreshSeconds = dcmCommander.getDcmView().getPowerFrequency();

		// Set the time range
		Calendar startTime = Calendar.getInstance();
		// endTime is the same Calendar as nowTime, not a copy. Aligning nowTime above and setting
		// endTime below both change the caller's calendar.
		Calendar endTime = nowTime;

		// Check button life circle
		if (trendButton.isDisposed()) {
			return;
		}

		// Operation of UI
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Check button life circle
				if (trendButton.isDisposed()) {
					return;
				}

				// Get trend time range
				if (dynamicButton.getSelection()) {
					// Get the time range of duration
					int timeRangeSeconds = timeRangeSecond[timeRangeIndex];
					int seconds = nowTime.get(Calendar.SECOND);
					startTime.setTime(nowTime.getTime());
					startTime.set(Calendar.MILLISECOND, -timeRangeSeconds * 1000);
					// set the time of start for negative one minute
					startTime.set(Calendar.SECOND, -60);
					// Align the seconds to 0 or 30
					if (seconds < 30) {
						nowTime.set(Calendar.SECOND, 0);
					} else if (refreshSeconds % 60 != 0) {
						nowTime.set(Calendar.SECOND, 30);
					} else {
						nowTime.set(Calendar.SECOND, 0);
					}
				} else {
					// Get start and end time from GUI
					startTime.setTime(nowTime.getTime());
					// SWT DateTime months are 0-based like Calendar.MONTH, so they pass straight
					// through. Milliseconds come from nowTime because set() leaves them untouched.
					startTime.set(startDateDateTime.getYear(), startDateDateTime.getMonth(),
							startDateDateTime.getDay(), startTimeDateTime.getHours(), startTimeDateTime.getMinutes(),
							startTimeDateTime.getSeconds());
					endTime.set(endDateDateTime.getYear(), endDateDateTime.getMonth(), endDateDateTime.getDay(),
							endTimeDateTime.getHours(), endTimeDateTime.getMinutes(), endTimeDateTime.getSeconds());
				}
				// Align the seconds to 0 or 30
				int seconds = startTime.get(Calendar.SECOND);
				if (seconds > 30) {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					startTime.set(Calendar.SECOND, 30);
				} else {
					startTime.set(Calendar.SECOND, 60);
					startTime.set(Calendar.SECOND, 0);
				}
				// Align the seconds to 0 or 30
				seconds = endTime.get(Calendar.SECOND);
				// Under 30 seconds rounds down to :00. Otherwise the end goes to :30 only when the
				// refresh period is not whole minutes. Example: 12:00:45 becomes 12:00:30 with a
				// 90-second refresh and 12:00:00 with a 60-second one.
				if (seconds < 30) {
					endTime.set(Calendar.SECOND, 0);
				} else if (refreshSeconds % 60 != 0) {
					endTime.set(Calendar.SECOND, 30);
				} else {
					endTime.set(Calendar.SECOND, 0);
				}

			}
		});

		// Detach the wait dialog from any control and progress
		nMViewWaitDcm.setControl(null);
		nMViewWaitDcm.setProgress(null);

		// Get PolicyHistory for one node
		actualPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_ACTUAL,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (actualPower == null) {
			// A failed fetch leaves the chart as last drawn. Setting threadCanceled makes this
			// call and every later call return at once, since this method never clears it.
			threadCanceled = true;
			return;
		}
		requestedPower = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.POWER_CAP_REQUESTED,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (requestedPower == null) {
			threadCanceled = true;
			return;
		}
		thermalTrigger = dcmCommander.getPolicyHistory((int) entity.getId(), HistoryType.THERMAL_TRIGGER,
				AggregationLevel.SELF, startTime, endTime, false);
		// If something wrong, cancel the thread
		if (thermalTrigger == null) {
			threadCanceled = true;
			return;
		}

		// Check button life circle
		if (trendButton.isDisposed()) {
			return;
		}

		// Draw chart here
		getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// Check button life circle
				if (trendButton.isDisposed()) {
					return;
				}

				int lastValue = -1;
				int gapSize = 0;
				int seriesSize = 0;
				int valueSize = 0;
				TimeSeries series = null;

				// Removing stale segments first keeps repeated calls from stacking them. Series
				// below these indexes are kept, and removing repeatedly at the same index works
				// because later series shift down.
				while (datasetPower.getSeriesCount() > policyHistoryPowerIndex) {
					datasetPower.removeSeries(policyHistoryPowerIndex);
				}
				while (datasetTemp.getSeriesCount() > policyHistoryThermalIndex) {
					datasetTemp.removeSeries(policyHistoryThermalIndex);
				}
				nameplatePower.clear();
				deratedPower.clear();

				// The last-value readout starts at -1 and is updated only with non-negative
				// samples, so it stays -1 when no data point arrives.
				dcmCommander.getDcmView().setDcmLastActualPower(lastValue);
				if (actualPower != null) {
					// Each history array must hold at least one point, because index 0 and the
					// last index are read without a length check.
					int actualPowerLength = actualPower.length;
					// Count the series needed
					for (PtData policyHistory : actualPower) {
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					// One series is needed per non-negative run. Count the negative gap markers,
					// drop one if the array starts with a gap, and add one if it ends in data.
					// Example: 5, 5, -1, 7, 7 gives 1 - 0 + 1 = 2 series, and -1, 5, -1 gives 2 -
					// 1 + 0 = 1. The loop below never opens more series than this count.
					if (actualPower[0].getValue() < 0) {
						gapSize--;
					}
					if (actualPower[actualPowerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					if (gapSize != 0) {
						if (actualPower[0].getValue() >= 0) {
							actualPowerPolicy = new TimeSeries[gapSize];
							series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(actualPower[0].getTime().toGregorianCalendar().getTime());
							lastValue = actualPower[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastActualPower(actualPower[0].getValue());
						} else if (actualPower[0].getValue() < 0) {
							actualPowerPolicy = new TimeSeries[gapSize];
							series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
							datasetPower.addSeries(series);
						}
					}
					for (int index = 1; index < actualPowerLength; index++) {
						PtData policyHistory = actualPower[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							// JFreeChart drops the oldest items once a series holds more than its
							// maximum. The cap is therefore set only after the segment is
							// complete, and valueSize never falls below the segment's item count.
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != actualPowerLength) {
								series = actualPowerPolicy[seriesSize++] = new TimeSeries("Actual Power Policy");
								datasetPower.addSeries(series);
							}
							// Keeping the negative value means the first sample after a gap gets
							// no step point.
							lastValue = policyHistory.getValue();
						} else {
							// A copy of the previous value 1 ms before this sample makes the line
							// rise as a vertical step instead of a slope. Example: 200, then 250
							// at 10:00:30, gives 200 at 10:00:29.999 and 250 at 10:00:30. No step
							// point follows a gap or a value of 0.
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastActualPower(lastValue);
						}
					}
					if (actualPower[actualPowerLength - 1].getValue() >= 0) {
						// Data that runs to the end of the array is held flat up to the aligned
						// end of the range.
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				lastValue = -1;
				gapSize = 0;
				seriesSize = 0;
				valueSize = 0;
				series = null;
				dcmCommander.getDcmView().setDcmLastRequestedPower(lastValue);
				if (requestedPower != null) {
					int requestedPowerLength = requestedPower.length;
					// Count the series needed
					for (PtData policyHistory : requestedPower) {
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					if (requestedPower[0].getValue() < 0) {
						gapSize--;
					}
					if (requestedPower[requestedPowerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					if (gapSize != 0) {
						if (requestedPower[0].getValue() >= 0) {
							requestedPowerPolicy = new TimeSeries[gapSize];
							series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(requestedPower[0].getTime().toGregorianCalendar().getTime());
							lastValue = requestedPower[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastRequestedPower(requestedPower[0].getValue());
						} else if (requestedPower[0].getValue() < 0) {
							requestedPowerPolicy = new TimeSeries[gapSize];
							series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
							datasetPower.addSeries(series);
						}
					}
					for (int index = 1; index < requestedPowerLength; index++) {
						PtData policyHistory = requestedPower[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != requestedPowerLength) {
								series = requestedPowerPolicy[seriesSize++] = new TimeSeries("Requested Power Policy");
								datasetPower.addSeries(series);
							}
							lastValue = policyHistory.getValue();
						} else {
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastRequestedPower(lastValue);
						}
					}
					if (requestedPower[requestedPowerLength - 1].getValue() >= 0) {
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				lastValue = -1;
				gapSize = 0;
				seriesSize = 0;
				valueSize = 0;
				series = null;
				dcmCommander.getDcmView().setDcmLastThermalTrigger(lastValue);
				if (thermalTrigger != null) {
					int thermalTriggerLength = thermalTrigger.length;
					// Count the series needed
					for (PtData policyHistory : thermalTrigger) {
						if (policyHistory.getValue() < 0) {
							gapSize++;
						}
					}
					if (thermalTrigger[0].getValue() < 0) {
						gapSize--;
					}
					if (thermalTrigger[thermalTriggerLength - 1].getValue() >= 0) {
						gapSize++;
					}
					if (gapSize != 0) {
						if (thermalTrigger[0].getValue() >= 0) {
							thermalTriggerPolicy = new TimeSeries[gapSize];
							series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(series);
							FixedMillisecond time = new FixedMillisecond(thermalTrigger[0].getTime().toGregorianCalendar().getTime());
							lastValue = thermalTrigger[0].getValue();
							series.add(time, lastValue);
							valueSize++;
							dcmCommander.getDcmView().setDcmLastThermalTrigger(thermalTrigger[0].getValue());
						} else if (thermalTrigger[0].getValue() < 0) {
							thermalTriggerPolicy = new TimeSeries[gapSize];
							series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
							datasetTemp.addSeries(series);
						}
					}
					for (int index = 1; index < thermalTriggerLength; index++) {
						PtData policyHistory = thermalTrigger[index];
						FixedMillisecond time = new FixedMillisecond(policyHistory.getTime().toGregorianCalendar().getTime());
						valueSize++;
						if (policyHistory.getValue() < 0) {
							// When gap occurs
							// break series and create a new series
							series.add(time, lastValue);
							series.setMaximumItemCount(valueSize);
							valueSize = 1;
							// Put data into the new series.
							if (index + 1 != thermalTriggerLength) {
								series = thermalTriggerPolicy[seriesSize++] = new TimeSeries("Thermal Trigger Policy");
								datasetTemp.addSeries(series);
							}
							lastValue = policyHistory.getValue();
						} else {
							if (lastValue > 0) {
								// Add a point just before this one so the line steps
								Date preDate = time.getTime();
								preDate.setTime(preDate.getTime() - 1);
								FixedMillisecond preTime = new FixedMillisecond(preDate);
								series.add(preTime, lastValue);
								valueSize++;
							}
							lastValue = policyHistory.getValue();
							series.add(time, lastValue);
							dcmCommander.getDcmView().setDcmLastThermalTrigger(lastValue);
						}
					}
					if (thermalTrigger[thermalTriggerLength - 1].getValue() >= 0) {
						FixedMillisecond time = new FixedMillisecond(endTime.getTime());
						series.add(time, lastValue);
						valueSize++;
						series.setMaximumItemCount(valueSize);
					}
				}

				// When entity is a DcmNode, get nameplate and derated power, and
				// then display these to chart. Otherwise, we don't need to show
				// these on the chart
				if (entity instanceof DcmNode) {
					DcmNode dcmNode = (DcmNode) entity;
					String namePlatePwrS = dcmNode.getNamePlatePwr();
					String deratedPwrS = dcmNode.getDeratedPwr();
					// An empty or missing rating becomes -1 and is not drawn. Any other text must
					// parse as an integer, or Integer.parseInt throws.
					int namePlatePwr = namePlatePwrS == null || namePlatePwrS.isEmpty() ? -1
							: Integer.parseInt(namePlatePwrS);
					int deratedPwr = deratedPwrS == null || deratedPwrS.isEmpty() ? -1
							: Integer.parseInt(deratedPwrS);
					// Nameplate and derated power are each a flat line of at most two points, at
					// the range start and end. When start equals end, only one point is added.
					nameplatePower.setMaximumItemCount(2);
					deratedPower.setMaximumItemCount(2);
					FixedMillisecond time = new FixedMillisecond(startTime.getTime().getTime());
					if (namePlatePwr >= 0) {
						nameplatePower.add(time, namePlatePwr);
					}
					if (deratedPwr >= 0) {
						deratedPower.add(time, deratedPwr);
					}
					if (startTime.getTime().getTime() != endTime.getTime().getTime()) {
						time = new FixedMillisecond(endTime.getTime().getTime());
						if (namePlatePwr >= 0) {
							nameplatePower.add(time, namePlatePwr);
						}
						if (deratedPwr >= 0) {
							deratedPower.add(time, deratedPwr);
						}
					}
				}

			}
		});
	}

}
