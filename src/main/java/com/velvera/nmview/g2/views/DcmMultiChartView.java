/*
 * An Eclipse view that embeds a Swing panel through SWT_AWT and shows one JFreeChart per shown
 * power series and one per shown temperature series, in a grid of two columns, with a title label,
 * a last-update label and a smooth-curve checkbox. reCreatCharts rebuilds every chart from the
 * series DcmChartUtility reports as shown. update(Object) takes an Integer code, then either
 * rebuilds the charts or retunes the temperature axes, and refills query data and policy history
 * for the selected entity while chart notification is paused. Policy series are not part of the
 * shown list: their charts start empty, and the series are added later at dataset indices recorded
 * during the rebuild.
 */
package com.velvera.nmview.g2.views;

import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.setting.ChartSetting;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class DcmMultiChartView extends ViewPart {

	public static final String ID = "com.velvera.nmview.views.DcmMultiChartView";
	/**
	 * Power charts sit at 0..powerCount-1 and temperature charts at powerCount+i, so the length is
	 * allChartSize.
	 */
	private JFreeChart charts[];
	private XYItemRenderer[] rendererPowers;
	private XYItemRenderer[] rendererTemps;
	/**
	 * Indexed like the shown power series list; a dataset whose series key is a policy key is left
	 * empty for getPolicyHistory to fill.
	 */
	private TimeSeriesCollection[] datasetPowers;
	private TimeSeriesCollection[] datasetTemps;
	/**
	 * domains is filled for every chart, while powerAxes is filled only at 0..powerCount-1 and
	 * tempAxes only at 0..tempCount-1, even though all three have length allChartSize.
	 */
	private DateAxis[] domains;
	private NumberAxis[] powerAxes;
	private NumberAxis[] tempAxes;

	/**
	 * The shared DcmChartUtility instance that supplies series, renderers and axes and holds the
	 * data this view plots.
	 */
	private DcmChartUtility dcmChartUtility = DcmChartUtility.getInstance();

	// GUI components.
	private Frame frame;
	private JPanel containerPanel;
	private GridLayout reGridLayout;
	/**
	 * When more than 8 charts are shown, each row of the grid gets a quarter of the frame height,
	 * so the panel grows taller and scrolls vertically.
	 */
	private int allChartSize;
	/**
	 * Read only when renderers and plots are built, so changing it takes effect after a rebuild.
	 */
	private boolean smoothCurve = true;
	private Label chartTitleLable;

	private Label lastUpdateTime;

	/**
	 * The policy series currently in the datasets, kept so they can be removed before fresh ones
	 * are added; null means none are in place.
	 */
	private TimeSeries[] requestedPowerPolicy;
	private TimeSeries[] actualPowerPolicy;
	private TimeSeries[] thermalTriggerPolicy;
	/**
	 * Dataset positions of the policy charts, set in reCreatCharts; if no series with that key is
	 * shown, the value from an earlier build stays.
	 */
	private int actualPowerPolicyIndex;
	private int requestedPowerPolicyIndex;
	private int thermalTriggerPolicyIndex;

	// ----------- Actions-------------//
	private Action trendingOptionsAction;
	private Action trendingDataOptionsAction;

	public DcmMultiChartView() {

	}

	/**
	 * Contribute to actions bars.
	 */
	private void contributeToActionBars() {
		// Needs the actions from makeActions, which createPartControl calls first.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Create content.
	 * 
	 * @param parent
	 *            Parent composite.
	 */
	public void createPartControl(Composite parent) {

		// A single column holding, top to bottom, the title, the charts and the bottom row.
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));

		// Add a label to hold the chart title
		chartTitleLable = new Label(mainComposite, SWT.NONE);
		chartTitleLable
				.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,
						true, false));
		Font titleFont = new Font(chartTitleLable.getDisplay(), new FontData(
				"Tahoma", 14, SWT.BOLD));
		chartTitleLable.setFont(titleFont);

		// the charts
		initChart(mainComposite);

		// add the update time labels and the smooth curve checkbox
		Composite buttomComposite = new Composite(mainComposite, SWT.NONE);
		// Three columns: the caption, the time value and the checkbox.
		buttomComposite.setLayout(new org.eclipse.swt.layout.GridLayout(3,
				false));
		buttomComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, false));

		final Label lastUpdateTimeLable = new Label(buttomComposite,
				SWT.NONE);
		lastUpdateTimeLable.setText(Application.MESSAGES
				.getString("DcmChartView.lastUpdateTimeLabel") + ":");

		lastUpdateTime = new Label(buttomComposite, SWT.NONE);
		// The time label takes the spare width, which pushes the checkbox to the right edge.
		lastUpdateTime.setLayoutData(new GridData(SWT.LEFT,
				GridData.CENTER, true, false));

		final Button smoothCurveButton = new Button(buttomComposite, SWT.CHECK);
		smoothCurveButton.setText(Application.MESSAGES
				.getString("DcmChartView.smoothCurveButton.text"));
		smoothCurveButton.setSelection(smoothCurve);
		smoothCurveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Renderers take the smooth flag only when they are built, so all charts are
				// rebuilt. Non-policy charts reuse the series objects held by DcmChartUtility and
				// keep their data. The rebuild drops the policy series, so they are loaded again
				// here; state 0 returns at once in getPolicyHistory.
				smoothCurve = smoothCurveButton.getSelection();
				reCreatCharts();
				ChartSetting chartSetting = Application.getDcmBufferData()
						.getChartSetting();
				INode entity = chartSetting.getSelectedEntity();
				int monitorState = chartSetting.getMonitorState();
				if (monitorState == 1) {
					getPolicyHistory(1, entity);
				} else if (monitorState == 2) {
					getPolicyHistory(2, entity);
				} else if (monitorState == 0) {
					getPolicyHistory(0, entity);
				}
			}
		});

		// The actions must exist before contributeToActionBars adds them to the menu and toolbar.
		makeActions();
		contributeToActionBars();
	}

	/**
	 * Fill local pull down.
	 * 
	 * @param manager
	 *            Menu manager
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(trendingOptionsAction);
		manager.add(trendingDataOptionsAction);
	}

	/**
	 * Fill local tool bar.
	 * 
	 * @param manager
	 *            Tool bar manager
	 */
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(trendingOptionsAction);
		manager.add(trendingDataOptionsAction);
	}


	/**
	 * Replace the policy series shown in the charts with the current policy
	 * history. Does nothing for monitor state 0 or without an entity.
	 * 
	 * @param type
	 *            Monitor state
	 * @param entity
	 *            Selected entity
	 */
	private void getPolicyHistory(int type, INode entity) {
		// In state 0, or with no entity, the policy series already shown stay as they are.
		if (type == 0 || entity == null) {
			return;
		}
		// remove old policy series and data
		if (actualPowerPolicy != null) {
			for (TimeSeries timeSeries : actualPowerPolicy) {
				datasetPowers[actualPowerPolicyIndex].removeSeries(timeSeries);
			}
			actualPowerPolicy = null;
		}
		if (requestedPowerPolicy != null) {
			for (TimeSeries timeSeries : requestedPowerPolicy) {
				datasetPowers[requestedPowerPolicyIndex]
						.removeSeries(timeSeries);
			}
			// The total average power cap shares the requested-policy chart and is removed and
			// re-added with it.
			datasetPowers[requestedPowerPolicyIndex]
					.removeSeries(dcmChartUtility.totalAvgPowerCap);
			requestedPowerPolicy = null;
		}
		if (thermalTriggerPolicy != null) {
			for (TimeSeries timeSeries : thermalTriggerPolicy) {
				datasetTemps[thermalTriggerPolicyIndex].removeSeries(timeSeries);
			}
			thermalTriggerPolicy = null;
		}
		// fetch and add updated data
		dcmChartUtility.getPolicyHistory();
		actualPowerPolicy = dcmChartUtility.getActualPowerPolicy();
		if (actualPowerPolicy != null) {
			for (TimeSeries timeSeries : actualPowerPolicy) {
				datasetPowers[actualPowerPolicyIndex].addSeries(timeSeries);
			}
		}
		requestedPowerPolicy = dcmChartUtility.getRequestedPowerPolicy();
		if (requestedPowerPolicy != null) {
			for (TimeSeries timeSeries : requestedPowerPolicy) {
				datasetPowers[requestedPowerPolicyIndex].addSeries(timeSeries);
			}
			datasetPowers[requestedPowerPolicyIndex]
					.addSeries(dcmChartUtility.totalAvgPowerCap);
		}
		thermalTriggerPolicy = dcmChartUtility.getThermalTriggerPolicy();
		if (thermalTriggerPolicy != null) {
			for (TimeSeries timeSeries : thermalTriggerPolicy) {
				datasetTemps[thermalTriggerPolicyIndex].addSeries(timeSeries);
			}
		}
		// Runs after the policy series are in place, even when all three getters returned null.
		dcmChartUtility.setStaticPower(entity);
	}

	/**
	 * Get query data.
	 * 
	 * @param type
	 *            Monitor state
	 * @param entity
	 *            Selected entity
	 */
	private void getQueryData(int type, INode entity) {
		// With no entity, the title is emptied and all chart series are cleared, leaving the
		// charts blank.
		if (entity == null) {
			chartTitleLable.setText("");
			dcmChartUtility.clearChartTimeSeries();
			return;
		}
		chartTitleLable.setText(entity.getName());
		// Laying out again lets the label resize to fit the new name.
		chartTitleLable.getParent().layout();
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();

		// clear chart time series data
		dcmChartUtility.clearChartTimeSeries();

		if (type == 1) {
			// A range of 0 means show all data: a fixed auto range of -1 turns off the sliding
			// window. For example, 300 seconds gives a window of 300000 ms.
			if (chartSetting.getDynamicTimeRangeSeconds() == 0) { // All
				for (DateAxis domain : domains) {
					domain.setFixedAutoRange(-1);
					domain.setAutoRange(true);
				}
			} else {
				for (DateAxis domain : domains) {
					domain.setFixedAutoRange(chartSetting
							.getDynamicTimeRangeSeconds() * 1000);
				}
			}
		} else if (type == 0) {
			// State 0 stops after the clear, so the charts stay empty with only the title set.
			return;
		} else if (type == 2) {
			// State 2 uses the fixed range stored in the chart settings.
			for (DateAxis domain : domains) {
				domain.setFixedAutoRange(chartSetting.getDomainFixedAutoRange());
			}
		}

		// Every buffered query record is applied to the entity; a state other than 0, 1 or 2 skips
		// this.
		if (type == 1 || type == 2) {
			List<DcmQueryData> queryDataList = dcmBufferData.getQueryData();
			for (DcmQueryData dcmQueryData : queryDataList) {
				DcmChartUtility.getInstance().setQueryData(entity, dcmQueryData);
			}
		}
	}

	/**
	 * Initialize the chart component.
	 * 
	 * @param parent
	 *            The parent component
	 */
	private void initChart(Composite parent) {
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED.
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		frame = SWT_AWT.new_Frame(swtAwtComponent);
		containerPanel = new JPanel();
		// The rows are reset in reCreatCharts; with rows set, AWT works out the columns, which
		// gives two for any count of two or more.
		reGridLayout = new GridLayout(1, 2);
		containerPanel.setLayout(reGridLayout);
		JScrollPane scrollPane = new JScrollPane(containerPanel);
		// No horizontal bar: the panel width is kept at the frame width minus 50.
		scrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		frame.add(scrollPane);
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent componentEvent) {
				int containerPanelHeight;
				// Same height rule as in reCreatCharts. With a frame height of 800 and 10 charts
				// (5 rows): 800/4*5 = 1000, which scrolls. With 8 or fewer charts the height is
				// 790, so every row fits.
				if (allChartSize > 8) {
					containerPanelHeight = componentEvent.getComponent()
							.getHeight() / 4 * reGridLayout.getRows();
				} else {
					containerPanelHeight = componentEvent.getComponent()
							.getHeight() - 10;
				}
				containerPanel.setPreferredSize(new Dimension(componentEvent
						.getComponent().getWidth() - 50, containerPanelHeight));
			}
		});

		// The first build; the resize listener recomputes the preferred size whenever the frame
		// changes size.
		reCreatCharts();
	}

	/**
	 * Create actions.
	 */
	private void makeActions() {
		// ----------- "Trending Options" action-------------//
		trendingOptionsAction = DcmChartUtility.getTrendingOptionsAction();
		trendingDataOptionsAction = DcmChartUtility
				.getTrendingDataOptionsAction();
	}

	/**
	 * Re create all chart components.
	 */
	private void reCreatCharts() {
		// The old chart panels are taken off before the datasets are emptied and replaced.
		containerPanel.removeAll();

		if (datasetPowers != null) {
			for (TimeSeriesCollection tsc : datasetPowers) {

				tsc.removeAllSeries();
			}
		}
		if (datasetTemps != null) {
			for (TimeSeriesCollection tsc : datasetTemps) {
				tsc.removeAllSeries();
			}
		}
		// The policy series went out with the old datasets.
		actualPowerPolicy = requestedPowerPolicy = thermalTriggerPolicy = null;

		List<TimeSeries> powerSeriesList = dcmChartUtility
				.getShowPowerTimeSeries();
		List<TimeSeries> tempSeriesList = dcmChartUtility
				.getShowTempTimeSeries();
		int powerSeriesListSize = powerSeriesList.size();
		int tempSeriesListSize = tempSeriesList.size();
		// Fixes the length of charts and domains, and the height rule used below.
		allChartSize = powerSeriesListSize + tempSeriesListSize;

		charts = new JFreeChart[allChartSize];
		rendererPowers = new XYItemRenderer[powerSeriesListSize];
		rendererTemps = new XYItemRenderer[tempSeriesListSize];
		datasetPowers = new TimeSeriesCollection[powerSeriesListSize];
		datasetTemps = new TimeSeriesCollection[tempSeriesListSize];
		domains = new DateAxis[allChartSize];
		powerAxes = new NumberAxis[allChartSize];
		tempAxes = new NumberAxis[allChartSize];

		for (int i = 0; i < powerSeriesListSize; i++) {
			TimeSeries timeSeries = powerSeriesList.get(i);
			// Power chart
			datasetPowers[i] = new TimeSeriesCollection();
			// The series for a policy key is not added. Its index is recorded and its dataset
			// stays empty until getPolicyHistory runs. The tooltip generator list is read by the
			// same index i as the power series list.
			Comparable<?> keyObj = timeSeries.getKey();
			if (keyObj.equals(DcmChartUtility.ACTUAL_POWER_POLICY)) {
				actualPowerPolicyIndex = i;
				rendererPowers[i] = DcmChartUtility
						.createPowerXYItemRenderer(smoothCurve);
			} else if (keyObj.equals(DcmChartUtility.REQUESTED_POWER_POLICY)) {
				requestedPowerPolicyIndex = i;
				rendererPowers[i] = DcmChartUtility
						.createPowerXYItemRenderer(smoothCurve);
			} else {
				datasetPowers[i].addSeries(timeSeries);
				rendererPowers[i] = DcmChartUtility.createAXYItemRenderer(
						(StandardXYToolTipGenerator) dcmChartUtility
								.getLastXYToolTipGeneratorList().get(i),
						smoothCurve);
			}
			// The domain and power axes are stored as they are created so update and getQueryData
			// can reach them later.
			XYPlot plotPower = DcmChartUtility.createJFreeChartPlot(
					datasetPowers[i],
					domains[i] = DcmChartUtility
							.createDateAxis(Application.MESSAGES
									.getString("common.time")),
					powerAxes[i] = DcmChartUtility.createNumberAxis("", ""),
					rendererPowers[i], smoothCurve, smoothCurve);
			charts[i] = DcmChartUtility.createJFreeChart("", plotPower);
			ChartPanel chartPanel = DcmChartUtility.createChartPanel(charts[i],
					false, false, false);
			containerPanel.add(chartPanel);
		}

		for (int i = 0; i < tempSeriesListSize; i++) {
			TimeSeries timeSeries = tempSeriesList.get(i);
			// Temp chart
			int index = i + powerSeriesListSize;
			datasetTemps[i] = new TimeSeriesCollection();
			Comparable<?> keyObj = timeSeries.getKey();
			if (keyObj.equals(DcmChartUtility.THERMAL_TRIGGER_POLICY)) {
				thermalTriggerPolicyIndex = i;
				rendererTemps[i] = DcmChartUtility
						.createTempXYItemRenderer(smoothCurve);
			} else {
				datasetTemps[i].addSeries(timeSeries);
				rendererTemps[i] = DcmChartUtility
						.createATempXYItemRenderer(smoothCurve);
			}
			// The temperature axis takes its unit symbol from the current units index; the plot
			// flags are fixed at true here.
			XYPlot plotTemp = DcmChartUtility.createJFreeChartPlot(
					datasetTemps[i],
					domains[index] = DcmChartUtility
							.createDateAxis(Application.MESSAGES
									.getString("common.time")),
					tempAxes[i] = DcmChartUtility
							.createNumberAxis(
									"",
									ChartSetting.temperatureUnitsSymbol[Application
											.getDcmBufferData()
											.getChartSetting()
											.getTemparetureUnitsIndex()]),
					rendererTemps[i], true, true);
			charts[index] = DcmChartUtility.createJFreeChart("", plotTemp);
			ChartPanel chartTemp = DcmChartUtility.createChartPanel(
					charts[index], false, false, false);
			containerPanel.add(chartTemp);
		}

		// Rows = ceil(count/2): 5 charts give 2 with remainder 1, so 3 rows.
		int rows = containerPanel.getComponentCount() / 2;
		reGridLayout
				.setRows(containerPanel.getComponentCount() % 2 == 0 ? rows
						: rows + 1);

		int containerPanelHeight;
		if (allChartSize > 8) {
			containerPanelHeight = frame.getHeight() / 4
					* reGridLayout.getRows();
		} else {
			containerPanelHeight = frame.getHeight() - 10;
		}

		containerPanel.setPreferredSize(new Dimension(
				frame.getWidth() - 50, containerPanelHeight));

		// Deferred to the Swing event thread, which refreshes the whole embedded tree after the
		// rebuild.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingUtilities.updateComponentTreeUI(frame);
			}
		});

	}

	/**
	 * Pass the focus request to the viewer's control.
	 */
	public void setFocus() {
	}

	/**
	 * Update Chart.
	 */
	public void update(Object message) {
		
		// Skips the work once the view's widgets are disposed, for example after the view is
		// closed.
		if (lastUpdateTime.isDisposed())
			return;
		if (!(message instanceof Integer))
			return;
		
		int chartTypeState = (Integer) message;

		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		ChartSetting chartSetting = dcmBufferData.getChartSetting();

		// Codes 16 and 22 rebuild every chart and code 18 retunes the temperature charts; any
		// other Integer code only refreshes the data below.
		if (chartTypeState == 16 || chartTypeState == 22) {
			reCreatCharts();
		} else if (chartTypeState == 18) {
			// temperature units changed: update tooltips and axis units
			List<TimeSeries> tempSeriesList = dcmChartUtility
					.getShowTempTimeSeries();
			for (int i = 0; i < tempSeriesList.size(); i++) {
				// Changes the tooltip of series 0 in each temperature renderer. This relies on the
				// shown temperature list still having the size it had at the last rebuild.
				rendererTemps[i].setSeriesToolTipGenerator(0,
						DcmChartUtility.TEMP_XY_TOOL_TIP_GENERATOR[chartSetting
								.getTemparetureUnitsIndex()]);
				DcmChartUtility.changeNumberAxisUnit(tempAxes[i],
						ChartSetting.temperatureUnitsSymbol[chartSetting
								.getTemparetureUnitsIndex()]);
			}
		}
		INode entity = dcmBufferData.getChartSetting().getSelectedEntity();
		int monitorState = chartSetting.getMonitorState();

		// With notification off, the many data changes below do not each redraw a chart; turning
		// it back on fires one change event per chart.
		for (JFreeChart chart : charts) {
			chart.setNotify(false);
		}
		if (monitorState == 1) {
			getQueryData(1, entity);
			getPolicyHistory(1, entity);
		} else if (monitorState == 2) {
			getQueryData(2, entity);
			getPolicyHistory(2, entity);
		} else if (monitorState == 0) {
			getQueryData(0, entity);
			getPolicyHistory(0, entity);
		}
		
		for (JFreeChart chart : charts) {
			chart.setNotify(true);
		}
		// Stamps the refresh time, then lays the row out again so the label width fits the new
		// text.
		lastUpdateTime.setText(Application.DATE_FORMAT.format(new Date()));
		lastUpdateTime.getParent().layout();
		
	}

}
