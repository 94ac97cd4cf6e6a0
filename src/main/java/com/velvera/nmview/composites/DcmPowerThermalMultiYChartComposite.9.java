package com.velvera.nmview.composites;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmEnclosure;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.commander.NMViewWaitDcm;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * Observer that turns each DcmResult into data queries and chart updates. Queries run on the
 * notifying thread. Every widget access goes through syncExec on the display thread. syncExec
 * blocks until the runnable finishes, so each step sees the previous UI step complete.
 */
public class DcmPowerThermalMultiYChartComposite extends Composite implements Observer {
	private Combo secondsCombo;
	private Button trendButton;
	private Button dynamicButton;
	private Button staticButton;
	private boolean dynamicButtonSelected;
	private boolean staticButtonSelected;
	
	private boolean refreshFrequency = false;

	private DcmCommander dcmCommander;
	private boolean threadCanceled = false;
	private NMViewWaitDcm nMViewWaitDcm;
	
	IPreferenceStore store = PlatformUI.getPreferenceStore();
	
	@Override
	public void update(Observable observable, Object object) {
		if(observable == null || object == null) {
			return;
		}
		
		if(!(object instanceof DcmResult)) {
			return;
		}
		
		DcmResult dcmResult = (DcmResult)object;
		
		int type = dcmResult.type;
		final INode entity = dcmResult.selectedEntity;
		
		// Results that already arrive canceled are ignored.
		if(dcmResult.canceled == false) {
			// Earlier query data is dropped before any branch refetches.
			dcmCommander.getDcmView().setDcmLastQueryData(null);
			
			// This is reset for each non-canceled result, so a cancel flagged during an earlier
			// pass does not carry over.
			threadCanceled = false;
			
			try {
				
				// query one minute back from the server time
				final Calendar nowTime = dcmCommander.getSystemTime(false);
				// Queries start one minute before the server clock, not the local one. For
				// example, a server time of 1,000,000 ms gives a start time of 940,000 ms.
				nowTime.setTimeInMillis(nowTime.getTimeInMillis() - 1*60*1000);
				
				if(type == 4) {
					// A missing entity or an id below 1 returns inside the try. This also skips
					// the threadCanceled check at the end.
					if(entity == null || entity.getId() < 1) {
						return;
					}
					
					// The flag is consumed once. It is cleared before the UI update, so a later
					// pass does not reread the period.
					if(refreshFrequency) {
						getRefreshPeriod();
						refreshFrequency = false;

						// The disposed check is needed both outside and inside the runnable.
						// getDisplay() on a disposed widget throws, and the widget can also be
						// disposed between queuing the runnable and running it. Once the view is
						// gone, the handler returns and does nothing more.
						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										// An empty combo keeps the current frequency. Non-numeric
										// text makes parseInt throw, and that exception ends in
										// the catch below.
										dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt(
												secondsCombo.getText().isEmpty() ?
														String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) :
														secondsCombo.getText()));
									}
								}
							});
						} else {
							return;
						}
					}

					// Mode 1 is the one used when the dynamic button is selected and mode 3 when
					// the static button is, as the type 2/3 branch shows. So type 4 queries like
					// dynamic and type 5 like static.
					getQueryData(
							1,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);
					
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 5) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					getQueryData(
							3,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);
					
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 0) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					// start data collection if it is not running yet
					if(!((DcmModel) dcmCommander.getDcmView().getModel()).getCollectionState()) {
						nMViewWaitDcm.setControl(null);
						nMViewWaitDcm.setProgress(null);
						dcmCommander.setCollectionState(true, false);
					}

					// Type 0 stores the frequency and switches to dynamic on the display thread
					// first. Only then are the refresh period, info and query data fetched.
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									dcmCommander.getDcmView().setPowerFrequency(Integer.parseInt(
											secondsCombo.getText().isEmpty() ?
													String.valueOf(dcmCommander.getDcmView().getPowerFrequency()) :
													secondsCombo.getText()));
									dynamic(true);
								}
							}
						});
					} else {
						return;
					}

					getRefreshPeriod();
					getDCMInfo();

					getQueryData(
							1,
							nowTime,
							entity);

					getPolicyHistory(nowTime, entity);

					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 1) {
					// Type 1 only leaves dynamic mode. It needs no entity and fetches nothing.
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									dynamic(false);
								}
							}
						});
					} else {
						return;
					}
				} else if(type == 72) {
					// Type 72 mirrors the view's current collection state. Type 10 forces the
					// collection display on and type 9 forces it off.
					if(dcmCommander.getDcmView().getCollectionState()) {
						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										collectionData(true);
									}
								}
							});
						} else {
							return;
						}
					} else {
						if(!trendButton.isDisposed()) {
							this.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(!trendButton.isDisposed()) {
										collectionData(false);
									}
								}
							});
						} else {
							return;
						}
					}
				} else if (type == 10) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									collectionData(true);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 9) {
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									collectionData(false);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 6) {
					// Type 6 redraws from data already held and passes false instead of true.
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(false);
								}
							}
						});
					} else {
						return;
					}
				} else if (type == 2 || type == 3) {
					if(entity == null || entity.getId() < 1) {
						return;
					}

					// copy the per-node chart line settings into the global keys
					if (type == 2) {
						long nodeId = entity.getId();

						// Per-node keys are the node id, a dash and the setting, for example
						// "42-showMaxPower". setDefault only supplies the value used when nothing
						// is stored, so saved choices are kept and a node never seen shows every
						// line.
						store.setDefault(nodeId + "-" + "showMaxPower", true);
						store.setDefault(nodeId + "-" + "showAvgPower", true);
						store.setDefault(nodeId + "-" + "showMinPower", true);

						store.setDefault(nodeId + "-" + "showMaxCpuPower", true);
						store.setDefault(nodeId + "-" + "showAvgCpuPower", true);
						store.setDefault(nodeId + "-" + "showMinCpuPower", true);

						store.setDefault(nodeId + "-" + "showMaxMemPower", true);
						store.setDefault(nodeId + "-" + "showAvgMemPower", true);
						store.setDefault(nodeId + "-" + "showMinMemPower", true);

						store.setDefault(nodeId + "-" + "showMaxAvgPower", true);

						store.setDefault(nodeId + "-" + "showTotalMaxPower", true);
						store.setDefault(nodeId + "-" + "showTotalAvgPower", true);
						
						store.setDefault(nodeId + "-" + "showMaxAvgPowerCap", true);
						store.setDefault(nodeId + "-" + "showTotalMaxPowerCap", true);
						store.setDefault(nodeId + "-" + "showTotalAvgPowerCap", true);

						store.setDefault(nodeId + "-" + "showTotalMinPower", true);
						store.setDefault(nodeId + "-" + "showMinAvgPower", true);

						store.setDefault(nodeId + "-" + "showMaxTemperature", true);
						store.setDefault(nodeId + "-" + "showAvgTemperature", true);
						store.setDefault(nodeId + "-" + "showMinTemperature", true);

						store.setDefault(nodeId + "-" + "showNameplatePower", true);
						store.setDefault(nodeId + "-" + "showDeratedPower", true);
						store.setDefault(nodeId + "-" + "showActualPowerPolicy", true);
						store.setDefault(nodeId + "-" + "showRequestedPowerPolicy", true);
						store.setDefault(nodeId + "-" + "showThermalTriggerPolicy", true);

						store.setDefault(nodeId + "-" + "showCpuUsed", true);
						store.setDefault(nodeId + "-" + "showMemUsed", true);
						store.setDefault(nodeId + "-" + "showIoUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedCpuUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedMemUsed", true);
						store.setDefault(nodeId + "-" + "showEstimatedDiskUsed", true);

						store.setDefault(nodeId + "-" + "showNetworkUsed", true);
						
						store.setDefault(nodeId + "-" + "showInstantaneousPower", true);
						store.setDefault(nodeId + "-" + "showPduPower", true);
						store.setDefault(nodeId + "-" + "showObservedMaxPduPower", true);
						
						store.setDefault(nodeId + "-" + "showCups", true);
						store.setDefault(nodeId + "-" + "showOutletTemperature", true);
						
						store.setDefault(nodeId + "-" + "showAirflow", true);
						
						store.setDefault(nodeId + "-" + "showEstimatedPower", true);
						
						store.setDefault(nodeId + "-" + "showMicPower", true);
						
						store.setDefault(nodeId + "-" + "showCpuUtil", true);
						store.setDefault(nodeId + "-" + "showDiskIo", true);
						
						store.setValue("showMaxPower", store.getBoolean(nodeId + "-" + "showMaxPower"));
						store.setValue("showAvgPower", store.getBoolean(nodeId + "-" + "showAvgPower"));
						store.setValue("showMinPower", store.getBoolean(nodeId + "-" + "showMinPower"));

						store.setValue("showMaxCpuPower", store.getBoolean(nodeId + "-" + "showMaxCpuPower"));
						store.setValue("showAvgCpuPower", store.getBoolean(nodeId + "-" + "showAvgCpuPower"));
						store.setValue("showMinCpuPower", store.getBoolean(nodeId + "-" + "showMinCpuPower"));

						store.setValue("showMaxMemPower", store.getBoolean(nodeId + "-" + "showMaxMemPower"));
						store.setValue("showAvgMemPower", store.getBoolean(nodeId + "-" + "showAvgMemPower"));
						store.setValue("showMinMemPower", store.getBoolean(nodeId + "-" + "showMinMemPower"));

						store.setValue("showMaxAvgPower", store.getBoolean(nodeId + "-" + "showMaxAvgPower"));

						store.setValue("showTotalMaxPower", store.getBoolean(nodeId + "-" + "showTotalMaxPower"));
						store.setValue("showTotalAvgPower", store.getBoolean(nodeId + "-" + "showTotalAvgPower"));
						
						store.setValue("showMaxAvgPowerCap", store.getBoolean(nodeId + "-" + "showMaxAvgPowerCap"));
						store.setValue("showTotalMaxPowerCap", store.getBoolean(nodeId + "-" + "showTotalMaxPowerCap"));
						store.setValue("showTotalAvgPowerCap", store.getBoolean(nodeId + "-" + "showTotalAvgPowerCap"));

						store.setValue("showTotalMinPower", store.getBoolean(nodeId + "-" + "showTotalMinPower"));
						store.setValue("showMinAvgPower", store.getBoolean(nodeId + "-" + "showMinAvgPower"));

						store.setValue("showMaxTemperature", store.getBoolean(nodeId + "-" + "showMaxTemperature"));
						store.setValue("showAvgTemperature", store.getBoolean(nodeId + "-" + "showAvgTemperature"));
						store.setValue("showMinTemperature", store.getBoolean(nodeId + "-" + "showMinTemperature"));

						store.setValue("showNameplatePower", store.getBoolean(nodeId + "-" + "showNameplatePower"));
						store.setValue("showDeratedPower", store.getBoolean(nodeId + "-" + "showDeratedPower"));
						store.setValue("showActualPowerPolicy", store.getBoolean(nodeId + "-" + "showActualPowerPolicy"));
						store.setValue("showRequestedPowerPolicy", store.getBoolean(nodeId + "-" + "showRequestedPowerPolicy"));
						store.setValue("showThermalTriggerPolicy", store.getBoolean(nodeId + "-" + "showThermalTriggerPolicy"));

						store.setValue("showCpuUsed", store.getBoolean(nodeId + "-" + "showCpuUsed"));
						store.setValue("showMemUsed", store.getBoolean(nodeId + "-" + "showMemUsed"));
						store.setValue("showIoUsed", store.getBoolean(nodeId + "-" + "showIoUsed"));
						store.setValue("showEstimatedCpuUsed", store.getBoolean(nodeId + "-" + "showEstimatedCpuUsed"));
						store.setValue("showEstimatedMemUsed", store.getBoolean(nodeId + "-" + "showEstimatedMemUsed"));
						store.setValue("showEstimatedDiskUsed", store.getBoolean(nodeId + "-" + "showEstimatedDiskUsed"));
						
						store.setValue("showNetworkUsed", store.getBoolean(nodeId + "-" + "showNetworkUsed"));
						
						store.setValue("showInstantaneousPower", store.getBoolean(nodeId + "-" + "showInstantaneousPower"));
						store.setValue("showPduPower", store.getBoolean(nodeId + "-" + "showPduPower"));
						store.setValue("showObservedMaxPduPower", store.getBoolean(nodeId + "-" + "showObservedMaxPduPower"));
						
						store.setValue("showCups", store.getBoolean(nodeId + "-" + "showCups"));
						store.setValue("showOutletTemperature", store.getBoolean(nodeId + "-" + "showOutletTemperature"));
						
						store.setValue("showAirflow", store.getBoolean(nodeId + "-" + "showAirflow"));
						
						// Estimated power is kept only for these two entity types. For all others
						// the global key is forced off, but the per-node value is left untouched.
						if(entity instanceof DcmEnclosure || entity instanceof Group) {
							store.setValue("showEstimatedPower", store.getBoolean(nodeId + "-" + "showEstimatedPower"));
						} else {
							store.setValue("showEstimatedPower", false);
						}
						
						store.setValue("showMicPower", store.getBoolean(nodeId + "-" + "showMicPower"));
						
						store.setValue("showCpuUtil", store.getBoolean(nodeId + "-" + "showCpuUtil"));
						store.setValue("showDiskIo", store.getBoolean(nodeId + "-" + "showDiskIo"));
						
					}

					// The frequency is read here and passed in as a final value, because the
					// runnable can only capture finals.
					final String clockTime = String.valueOf(dcmCommander.getDcmView().getPowerFrequency());
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									secondsCombo.setText(clockTime);
									secondsCombo.getParent().layout();

									// The selections are copied into fields so this thread can
									// branch on them after syncExec returns. If neither button is
									// selected, no query data is fetched, yet policy history still
									// is.
									dynamicButtonSelected = dynamicButton.getSelection();
									staticButtonSelected = staticButton.getSelection();
								}
							}
						});
					} else {
						return;
					}
					
					//add QueryData.
					if(dynamicButtonSelected) {
						getQueryData(
								1,
								nowTime,
								entity);
					} else if(staticButtonSelected) {
						getQueryData(
								3,
								nowTime,
								entity);
					}

					getPolicyHistory(nowTime, entity);
					
					if(!trendButton.isDisposed()) {
						this.getDisplay().syncExec(new Runnable() {
							public void run() {
								if(!trendButton.isDisposed()) {
									refreshQueryDataChartLines();

									refreshPolicyHistoryChartLines(true);
								}
							}
						});
					} else {
						return;
					}
				}
			
				// If a cancel was flagged during this pass, it is passed back on the result.
				if(threadCanceled) {
					dcmResult.canceled = true;
				}
			} catch (Exception e) {
				// Failures are reported under the server name and not rethrown, so the observer
				// stays registered for later results.
				Application.handleException(dcmCommander.getDcmView().getServer().getName(), e);
			}
		}
	}
}
