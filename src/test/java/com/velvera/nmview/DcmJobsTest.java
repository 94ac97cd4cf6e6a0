package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mihalis.opal.obutton.OButton;

import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jdcm.savers.ServerSaver;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.composites.DcmConfigurationComposite;
import com.velvera.nmview.composites.DcmEntityStatisticComposite;
import com.velvera.nmview.composites.DcmLogComposite;
import com.velvera.nmview.composites.components.DcmPieChartComponent;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.DcmComponentsDialog;
import com.velvera.nmview.dialogs.DcmConfigurationTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEntitiesTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEntityPropertiesTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEntityStatisticsTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmFindEntityTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmGroupTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNetworkDiscoveryDataTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNetworkDiscoveryTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmServerPowerProfilesTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmServerTitleAreaDialog;
import com.velvera.nmview.dialogs.ServerLoginDialog;
import com.velvera.nmview.g2.composites.CheckEnvironmentComposite;
import com.velvera.nmview.g2.dialogs.ChangeServerTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.CheckEnvironmentTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmChartTrendingDataOptionsTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmChartTrendingOptionsTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmEnergyConsumedPeriodOptionsTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmLogTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmTreeSortingTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.g2.views.DcmChartView;
import com.velvera.nmview.g2.views.DcmEnergyConsumedView;
import com.velvera.nmview.g2.views.DcmHealthMonitoringAnalysisView;
import com.velvera.nmview.g2.views.DcmMultiChartView;
import com.velvera.nmview.g2.views.DcmQueryDataView;
import com.velvera.nmview.g2.views.DcmReportsView;
import com.velvera.nmview.g2.views.DcmTreeView;
import com.velvera.nmview.g2.views.data.EnergyConsumedData;
import com.velvera.nmview.g2.views.data.QueryDataMinAvgMax;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import standin.bmc.BmcStandIns;

/**
 * Jobs on the DCM server: connect (A1), the server list (A2), the navigator (A3), tree sorting (C2), add a group (C3)
 * or node (C4), the DCM server view's tree: find and remove (C5), power and cores (C6), multi-node grouping (C9);
 * network discovery (C7), entity properties (C11), chart data (D1), its options (D2) and lines (D3), the multi-chart
 * view (D4), the query data view (D5) and the CSV export (D6), power report and its PDF export (D9), statistics
 * (D7), energy consumed (D8), health-monitoring analysis (D10), the debug summary (D11), configuration (G1), power
 * profiles (G2), action log (G3), check the environment (H4).
 */
@RunWith(InBundle.class)
public class DcmJobsTest {
	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixture.start();
	}

	@Test
	public void connectingToTheDcmServerConnectsItsWebService() throws Exception {
		Fixture.commander();
		assertTrue(Application.getDcmBufferData().getSpmWeb().getDcm().isConnect());
	}

	@Test
	public void groupAddedThroughTheFormAppearsInTheHierarchy() throws Exception {
		assertEquals("Rack T1", Fixture.commander().getEntity(addGroup("Rack T1"), false).getName());
	}

	@Test
	public void nodeAddedThroughTheFormAppearsInTheHierarchy() throws Exception {
		DcmNode node = Fixture.node();
		assertEquals("Node T1", node.getName());
		assertEquals(Fixture.PLAIN_BMC, node.getBmcAddress());
	}

	/** D1: the node selected in the DCM tree; the trending view shows its lines as the DCM server measured them. */
	@Test
	public void powerDataOfTheSelectedNodeIsCollectedForTheChart() throws Exception {
		DcmNode node = Fixture.node();
		Calendar[] range = sampledRange(node);
		IViewPart chart = view(DcmChartView.ID);
		assertEquals(node.getName(), this.<JFreeChart> field(chart, "chart").getTitle().getText());
		// its default lines: a point for each aggregation period of the range, the DCM server's figure of the period
		assertEquals(measured(node, QueryType.TOTAL_AVG_PWR, range), shown(chart, DcmChartUtility.TOTAL_AVG_POWER));
		assertEquals(measured(node, QueryType.AVG_CPU_PWR, range), shown(chart, DcmChartUtility.AVG_CPU_POWER));
		assertEquals(measured(node, QueryType.AVG_INLET_TEMP, range), shown(chart, DcmChartUtility.AVG_TEMP));
	}

	/**
	 * D5: the node selected in the DCM tree; the Query Data view lists the minimum, average and maximum of its power,
	 * CPU and memory power and inlet temperature as the DCM server computes them for the range's last period.
	 */
	@Test
	public void queryDataViewListsTheMinAvgMaxOfTheSelectedNode() throws Exception {
		DcmNode node = Fixture.node();
		Calendar[] range = sampledRange(node);
		Map<String, List<Integer>> shown = new TreeMap<String, List<Integer>>();
		for (TableItem row : this.<TableViewer> field(view(DcmQueryDataView.ID), "tableViewer").getTable().getItems()) {
			QueryDataMinAvgMax line = (QueryDataMinAvgMax) row.getData();
			shown.put(line.getName(), Arrays.asList(line.getMin(), line.getAvg(), line.getMax()));
		}
		Map<String, List<Integer>> computed = new TreeMap<String, List<Integer>>();
		computed.put(QueryDataMinAvgMax.ENTIRE_POWER,
				lastPeriod(node, range, QueryType.TOTAL_MIN_PWR, QueryType.TOTAL_AVG_PWR, QueryType.TOTAL_MAX_PWR));
		computed.put(QueryDataMinAvgMax.CPU_POWER,
				lastPeriod(node, range, QueryType.MIN_CPU_PWR, QueryType.AVG_CPU_PWR, QueryType.MAX_CPU_PWR));
		computed.put(QueryDataMinAvgMax.MEM_POWER,
				lastPeriod(node, range, QueryType.MIN_MEM_PWR, QueryType.AVG_MEM_PWR, QueryType.MAX_MEM_PWR));
		computed.put(QueryDataMinAvgMax.INLET_TEMPERATURE,
				lastPeriod(node, range, QueryType.MIN_INLET_TEMP, QueryType.AVG_INLET_TEMP, QueryType.MAX_INLET_TEMP));
		assertEquals(computed, shown);
	}

	/** The DCM server's figures of these types for the node in the last of the range's periods. */
	private static List<Integer> lastPeriod(DcmNode node, Calendar[] range, QueryType... types) throws Exception {
		List<Integer> figures = new ArrayList<Integer>();
		for (QueryType type : types) {
			figures.add(new TreeMap<Long, Integer>(measured(node, type, range)).lastEntry().getValue());
		}
		return figures;
	}

	/** D6: the node selected in the DCM tree, its power shown in a trending view and saved as CSV there. */
	@Test
	public void trendingDataOfTheSelectedNodeIsSavedAsCsv() throws Exception {
		DcmNode node = Fixture.node();
		Calendar[] range = sampledRange(node);
		File csv = new File("target/trending.csv").getAbsoluteFile();
		try {
			// the power row of the query data view shown in the trending view, whose CSV button is pressed
			IViewPart data = view(DcmQueryDataView.ID);
			TableViewer table = field(data, "tableViewer");
			for (TableItem row : table.getTable().getItems()) {
				if (((QueryDataMinAvgMax) row.getData()).getName().equals(QueryDataMinAvgMax.ENTIRE_POWER)) {
					// clicked, as the user clicks a row
					table.getTable().setSelection(row);
					Event click = new Event();
					click.item = row;
					table.getTable().notifyListeners(SWT.Selection, click);
				}
			}
			this.<Action> field(data, "showInTrendingViewAction").run();
			IViewPart trending = page().findViewReference(DcmChartView.ID, "1").getView(false);
			saveAs(this.<Label> field(trending, "lastUpdateTime"), "common.saveAsCsv", csv);
			List<String> rows = Files.readAllLines(csv.toPath());
			List<String> header = Arrays.asList(rows.remove(0).replace("\"", "").split(","));
			int maxPower = -1, minPower = Integer.MAX_VALUE;
			for (String row : rows) {
				String[] cells = row.replace("\"", "").split(",");
				maxPower = Math.max(maxPower, Integer.parseInt(cells[header.indexOf(DcmChartUtility.TOTAL_MAX_POWER)]));
				minPower = Math.min(minPower, Integer.parseInt(cells[header.indexOf(DcmChartUtility.TOTAL_MIN_POWER)]));
			}
			// a row for each sample, the node's figures over the range as the DCM server computes them
			assertEquals(Application.getDcmBufferData().getQueryData().size(), rows.size());
			assertEquals(figure(node, QueryType.TOTAL_MAX_PWR, range[0], range[1]), maxPower);
			assertEquals(figure(node, QueryType.TOTAL_MIN_PWR, range[0], range[1]), minPower);
		} finally {
			csv.delete();
		}
	}

	/**
	 * Presses the save button (CSV or PDF, by its tool tip) beside the control of a view and names the file in the
	 * save dialog, the window in front as the user's click leaves it (the file dialog opens over the active shell).
	 */
	private static void saveAs(Control beside, String key, File file) {
		Shell window = page().getWorkbenchWindow().getShell();
		window.forceActive();
		Fixture.waitFor(() -> Display.getDefault().getActiveShell() == window, 5000);
		Fixture.chooseFile(file.getPath());
		Fixture.button(beside.getParent(), Application.MESSAGES.getString(key)).notifyListeners(SWT.Selection, null);
	}

	/**
	 * The node selected in the DCM perspective's tree as the user clicks it, once the DCM server has sampled it, and a
	 * static range chosen in the trending view's Trending Options, an hour up to the last whole minute sampled (which
	 * holds every sample of the node), as the user chooses it; the range, whose data the views now show.
	 */
	private static Calendar[] sampledRange(DcmNode node) throws Exception {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		Fixture.waitFor(() -> {
			// (the sample of a minute is taken within its first second; a start on the half minute is kept as it is)
			end.setTimeInMillis((System.currentTimeMillis() - 5000) / 60000 * 60000);
			start.setTimeInMillis(end.getTimeInMillis() - 3600000 + 30000);
			try {
				return figure(node, QueryType.MAX_PWR, start, end) >= 0;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 70000);
		assertTrue("no samples of the node", figure(node, QueryType.MAX_PWR, start, end) >= 0);
		Fixture.treeView(node);
		Fixture.answer(DcmChartTrendingOptionsTitleAreaDialog.class, options -> {
			Object form = Fixture.field(options.getData(), "dcmChartTrendingOptionsComposite");
			Button fixed = Fixture.field(form, "staticButton");
			fixed.setSelection(true);
			fixed.notifyListeners(SWT.Selection, null);
			for (Calendar time : new Calendar[] { start, end }) {
				String which = time == start ? "start" : "end";
				Fixture.<DateTime> field(form, which + "DateDateTime").setDate(time.get(Calendar.YEAR),
						time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
				Fixture.<DateTime> field(form, which + "TimeDateTime").setTime(time.get(Calendar.HOUR_OF_DAY),
						time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
			}
			Fixture.press(options, "common.ok");
		});
		action(view(DcmChartView.ID), "Action.dcmTrendingOptions").run();
		return new Calendar[] { start, end };
	}

	/**
	 * D7, generation 1: the DCM server opened in the managed-server navigator, the node selected in its view's monitor
	 * tab; Show in Dialog after a line of the tab's statistics is hidden shows the tab's figures.
	 */
	@Test
	public void statisticsDialogShowsTheFiguresOfTheTab() throws Exception {
		DcmNode node = Fixture.node();
		// the tab reads the figures once, of a node with samples
		sampledRange(node);
		DcmCommander dcmCommander = Fixture.commander();
		// observers are told of a result last to first, so this one, there before the server view's panes, hears of
		// it after them
		List<Integer> results = new CopyOnWriteArrayList<Integer>();
		dcmCommander.getDcmView().addObserver((view, result) -> {
			if (result instanceof DcmResult) {
				results.add(((DcmResult) result).type);
			}
		});
		IViewPart serverView = serverView();
		try {
			TreeViewer tree = field(field(serverView, "dcmServerTreeComposite"), "treeViewer");
			tree.expandAll();
			Fixture.click(tree.getTree(), node.getId(), SWT.Selection);
			DcmEntityStatisticComposite statistics = field(serverView, "dcmEntityStatisticComposite");
			Text maxPower = field(statistics, "maxPowerText");
			assertTrue("no figures", Fixture.waitFor(() -> !maxPower.getText().matches("0?"), 30000));
			Button line = field(statistics, "maxCpuPowerButton");
			line.setSelection(!line.getSelection());
			line.notifyListeners(SWT.Selection, null);
			assertTrue(Fixture.waitFor(() -> results.contains(6), 10000));
			String[] shown = new String[2];
			Fixture.answer(DcmEntityStatisticsTitleAreaDialog.class, dialog -> {
				shown[0] = maxPower.getText();
				shown[1] = this.<Text> field(field(dialog.getData(), "dcmEntityStatisticComposite"), "maxPowerText")
						.getText();
				Fixture.press(dialog, "common.ok");
			});
			this.<Button> field(statistics, "showInDialogButton").notifyListeners(SWT.Selection, null);
			line.setSelection(!line.getSelection());
			line.notifyListeners(SWT.Selection, null);
			// the view closed, the lines' change not kept
			Fixture.answer(G2MessageDialog.class, save -> Fixture.press(save, "common.no"));
			assertNotNull("no statistics dialog", shown[0]);
			assertEquals(shown[0], shown[1]);
		} finally {
			page().hideView(serverView);
		}
	}

	/** D7, generation 1: a group clicked in the monitor tab after a node keeps the estimated power line it shows. */
	@Test
	public void groupClickedInTheMonitorTabKeepsItsEstimatedPowerLine() throws Exception {
		int group = addGroup("Rack D7");
		Fixture.inServerView(view -> {
			TreeViewer tree = field(field(view, "dcmServerTreeComposite"), "treeViewer");
			tree.expandAll();
			// a node has no such line
			Fixture.click(tree.getTree(), Fixture.node().getId(), SWT.Selection);
			assertTrue(Fixture.waitFor(() -> !PlatformUI.getPreferenceStore().getBoolean("showEstimatedPower"), 30000));
			Fixture.click(tree.getTree(), group, SWT.Selection);
			assertTrue(Fixture.waitFor(() -> PlatformUI.getPreferenceStore().getBoolean("showEstimatedPower"), 30000));
		});
	}

	/** G1: the DCM server view's Configuration saved with OK shows what was saved when it is opened again. */
	@Test
	public void configurationSavedIsShownAgain() throws Exception {
		String[] shown = new String[1];
		Fixture.inServerView(view -> {
			configuration(view, form -> this.<Text> field(form, "actionLogMaxItemCountText").setText("4321"));
			configuration(view, form -> shown[0] = this.<Text> field(form, "actionLogMaxItemCountText").getText());
		});
		assertEquals("4321", shown[0]);
	}

	/** What the user does in a form. */
	private interface Filling {
		void fill(DcmConfigurationComposite form) throws Exception;
	}

	/**
	 * The Configuration action of the DCM server's view pressed: its form filled in and OK pressed, the change (if
	 * any) confirmed.
	 */
	private void configuration(IViewPart view, Filling filling) {
		IAction configuration = action(view, "DcmServerView.action.configuration");
		Fixture.answer(DcmConfigurationTitleAreaDialog.class, dialog -> {
			DcmConfigurationComposite form = field(dialog.getData(), "dcmConfigurationComposite");
			filling.fill(form);
			if (form.isModify()) {
				Fixture.answer(G2MessageDialog.class, confirm -> Fixture.press(confirm, "common.ok"));
			}
			Fixture.press(dialog, "common.ok");
		});
		configuration.run();
	}

	/**
	 * G2, generation 1: Server Power Profiles of the DCM server's view lists the model of the node, as the DCM server
	 * read it from its BMC, with its count of nodes and the highest and lowest power sampled on them.
	 */
	@Test
	public void powerProfilesListTheModelOfTheNode() throws Exception {
		DcmNode node = Fixture.node();
		// the model, as the DCM server reads it from the node's BMC
		assertTrue("the DCM server did not read the node's model", Fixture.waitFor(() -> deviceModel(node) != null, 30000));
		String model = deviceModel(node);
		String shownModel = model;
		String[] row = new String[12];
		IViewPart serverView = serverView();
		Calendar before = Calendar.getInstance();
		try {
			Fixture.answer(DcmServerPowerProfilesTitleAreaDialog.class, profiles -> {
				Object form = field(profiles.getData(), "dcmServerPowerProfilesComposite");
				for (TableItem item : this.<Table> field(form, "serverPowerProfilesTable").getItems()) {
					for (int column = 0; item.getText(2).equals(shownModel) && column < row.length; column++) {
						row[column] = item.getText(column);
					}
				}
				Fixture.press(profiles, "common.ok");
			});
			action(serverView, "DcmServerView.action.serverPowerProfiles").run();
		} finally {
			page().hideView(serverView);
		}
		Calendar after = Calendar.getInstance();
		List<DcmNode> nodes = new ArrayList<DcmNode>();
		for (INode entity : Fixture.commander().getEntities(-1, null, false)) {
			if (entity instanceof DcmNode && model.equals(((DcmNode) entity).getDeviceModel())) {
				nodes.add((DcmNode) entity);
			}
		}
		assertEquals(model, row[2]);
		assertEquals(String.valueOf(nodes.size()), row[3]);
		// (a sample may come while the dialog opens: the figures from before it opened and after it closed bound them)
		int peak = Integer.parseInt(row[10]), idle = Integer.parseInt(row[11]);
		assertTrue(peak + " W", extreme(nodes, QueryType.MAX_PWR, before) <= peak
				&& peak <= extreme(nodes, QueryType.MAX_PWR, after));
		assertTrue(idle + " W", extreme(nodes, QueryType.MIN_PWR, after) <= idle
				&& idle <= extreme(nodes, QueryType.MIN_PWR, before));
	}

	/** The node's model as the DCM server holds it, or null. */
	private static String deviceModel(DcmNode node) {
		try {
			return ((DcmNode) Fixture.commander().getEntity((int) node.getId(), false)).getDeviceModel();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The highest (MAX_PWR) or lowest (MIN_PWR) power the DCM server sampled on these nodes up to the time. */
	private static int extreme(List<DcmNode> nodes, QueryType type, Calendar end) throws Exception {
		int extreme = -1;
		for (DcmNode node : nodes) {
			int value = figure(node, type, new GregorianCalendar(2000, 0, 1), end);
			if (value >= 0) {
				extreme = extreme < 0 ? value
						: type == QueryType.MAX_PWR ? Math.max(extreme, value) : Math.min(extreme, value);
			}
		}
		return extreme;
	}

	/** G3, DCM Log... of the DCM tree view's menu: the log queried from yesterday to tomorrow lists the node added. */
	@Test
	public void actionLogListsTheNodeAdded() throws Exception {
		Fixture.node();
		boolean[] listed = new boolean[1];
		Fixture.answer(DcmLogTitleAreaDialog.class, dialog -> {
			DcmLogComposite log = field(dialog.getData(), "dcmLogComposite");
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_MONTH, -1);
			this.<DateTime> field(log, "startDateTime").setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
					day.get(Calendar.DAY_OF_MONTH));
			day.add(Calendar.DAY_OF_MONTH, 2);
			this.<DateTime> field(log, "endDateTime").setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
					day.get(Calendar.DAY_OF_MONTH));
			Fixture.button(log, Application.MESSAGES.getString("DcmLogComposite.queryButton.text"))
					.notifyListeners(SWT.Selection, null);
			for (TableItem item : this.<Table> field(log, "logTable").getItems()) {
				for (int column = 0; column < 4; column++) {
					listed[0] |= item.getText(column).contains("Node T1");
				}
			}
			Fixture.press(dialog, "common.ok");
		});
		this.<Action> field(Fixture.treeView(null), "dcmLogAction").run();
		assertTrue(listed[0]);
	}

	@Test
	public void propertiesOfTheSelectedNodeAreShown() throws Exception {
		DcmNode node = Fixture.node();
		DcmTreeView tree = Fixture.treeView(node);
		StringBuilder shown = new StringBuilder();
		Fixture.answer(DcmEntityPropertiesTitleAreaDialog.class, properties -> {
			Object sheet = field(properties.getData(), "dcmEntityPropertiesComposite");
			for (TableItem item : this.<TableViewer> field(sheet, "tableViewer").getTable().getItems()) {
				shown.append(item.getText(0)).append('=').append(item.getText(1)).append('\n');
			}
			Fixture.press(properties, "common.ok");
		});
		this.<Action> field(tree, "propertiesAction").run();
		// the node as the DCM server holds it, under the sheet's own labels
		String rows = shown.toString();
		assertTrue(rows, rows.contains(Application.MESSAGES.getString("dcm.entity.name") + "=Node T1\n"));
		assertTrue(rows, rows.contains(Application.MESSAGES.getString("dcm.node.bmcAddress") + "=" + Fixture.PLAIN_BMC + "\n"));
		// a value with a comma in it, whole
		assertTrue(rows, rows.contains(Application.MESSAGES.getString("dcm.node.customizedInfo") + "=" + node.getCustomizedInfo() + "\n"));
	}

	/**
	 * D9: Power Summary picked in the Reports view's type combo lists the node with the total power the DCM server
	 * measured last; the view's PDF button saves the report, whose table holds the node's row as listed, and saves it
	 * again once a filter leaves no entity.
	 */
	@Test
	public void powerReportListsTheLatestPowerOfTheNodeAndExportsItAsPdf() throws Exception {
		DcmNode node = Fixture.node();
		// the node once the DCM server has sampled it
		sampledRange(node);
		IViewPart reports = view(DcmReportsView.ID);
		Combo type = field(reports, "typeCombo");
		File pdf = new File("target/report.pdf").getAbsoluteFile();
		try {
			int before = latest(node, QueryType.TOTAL_AVG_PWR);
			type.setText(Application.MESSAGES.getString("DcmReportsView.types.powerSummary"));
			type.notifyListeners(SWT.Selection, null);
			List<String> listed = null;
			for (TableItem item : this.<Table> field(reports, "table").getItems()) {
				if (item.getText(0).equals(String.valueOf(node.getId()))) {
					listed = Arrays.asList(item.getText(0), item.getText(1), item.getText(2), item.getText(3));
				}
			}
			assertNotNull("the node is not listed", listed);
			assertTrue(listed.get(3) + " W", Arrays.asList(String.valueOf(before),
					String.valueOf(latest(node, QueryType.TOTAL_AVG_PWR))).contains(listed.get(3)));
			saveAs(type, "common.saveAsPdf", pdf);
			try (PDDocument saved = PDDocument.load(pdf)) {
				String text = new PDFTextStripper().getText(saved);
				assertTrue(text, text.contains(String.join(" ", listed)));
			}
			// a filter that leaves no entity: the PDF is saved without the node
			pdf.delete();
			Text filter = Fixture.control(field(reports, "dcmPowerReportComposite"), Text.class);
			filter.setText("no such entity");
			filter.notifyListeners(SWT.KeyUp, null);
			saveAs(type, "common.saveAsPdf", pdf);
			try (PDDocument saved = PDDocument.load(pdf)) {
				String text = new PDFTextStripper().getText(saved);
				assertFalse(text, text.contains(String.join(" ", listed)));
			}
		} finally {
			pdf.delete();
		}
	}

	@Test
	public void networkDiscoveryFindsTheBmcOfTheRange() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		DcmTreeView tree = Fixture.treeView(null);
		String[] found = new String[2];
		INode[] added = new INode[1];
		Fixture.answer(DcmNetworkDiscoveryTitleAreaDialog.class, discovery -> {
			Object tasks = field(discovery.getData(), "dcmNetworkDiscoveryComposite");
			// a new IPMI task over a range that holds one BMC, with its user
			Fixture.answer(DcmNetworkDiscoveryDataTitleAreaDialog.class, task -> {
				Object form = field(task.getData(), "dcmNetworkDiscoveryDataComposite");
				this.<Text> field(form, "startIpText").setText(Fixture.PLAIN_BMC);
				this.<Text> field(form, "endIpText").setText(Fixture.PLAIN_BMC);
				this.<Text> field(form, "data2Text").setText("ADMIN");
				this.<Text> field(form, "password1Text").setText("ADMIN");
				Fixture.press(task, "common.ok");
			});
			Fixture.press(discovery, "common.new");
			// the device the finished task found, picked in the list and added (forced: the BMC may be a node already)
			Table devices = field(tasks, "availableDeviceTable");
			if (Fixture.waitFor(() -> devices.getItemCount() > 0, 30000)) {
				devices.setSelection(0);
				devices.notifyListeners(SWT.Selection, null);
				found[0] = devices.getItem(0).getText(0);
				found[1] = devices.getItem(0).getText(3);
				Fixture.answer(DcmNodeTitleAreaDialog.class, nodeDialog -> {
					Object form = field(nodeDialog.getData(), "dcmNodeComposite");
					this.<Button> field(form, "yesButton").setSelection(true);
					this.<Button> field(form, "noButton").setSelection(false);
					DcmNodeTitleAreaDialog dialog = (DcmNodeTitleAreaDialog) nodeDialog.getData();
					Fixture.press(nodeDialog, "common.ok");
					added[0] = dialog.getAddedNode();
				});
				Fixture.press(discovery, "common.add");
			}
			Fixture.press(discovery, "common.ok");
		});
		this.<Action> field(tree, "networkDiscoveryAction").run();
		assertEquals("the device found", Fixture.PLAIN_BMC, found[0]);
		assertNotNull("no node added", added[0]);
		DcmNode node = (DcmNode) dcmCommander.getEntity((int) added[0].getId(), false);
		// named by its address, with the task's user and the connector the discovery gave
		assertEquals(Fixture.PLAIN_BMC + " " + Fixture.PLAIN_BMC + " ADMIN " + found[1],
				node.getName() + " " + node.getBmcAddress() + " " + node.getBmcUser() + " " + node.getConnectorUName());
	}

	@Test
	public void groupFormRefusesAFractionalStaticPower() throws Exception {
		int said = Fixture.dialogMessages.size();
		List<Boolean> leftOpen = new ArrayList<Boolean>();
		newGroup(dialog -> {
			Object form = field(dialog.getData(), "dcmGroupComposite");
			this.<Text> field(form, "nameText").setText("Rack T2");
			this.<Text> field(form, "staticPowerText").setText("12.5");
			Fixture.press(dialog, "common.ok");
			leftOpen.add(!dialog.isDisposed());
			if (!dialog.isDisposed()) {
				Fixture.press(dialog, "common.cancel");
			}
		});
		assertEquals("the dialog left open", Arrays.asList(true), leftOpen);
		assertEquals(Arrays.asList(Application.MESSAGES.getString("AddDcmGroupComposite.exception.staticPowerNotInteger")),
				Fixture.dialogMessages.subList(said, Fixture.dialogMessages.size()));
		for (INode entity : Fixture.commander().getEntities(-1, null, false)) {
			assertFalse("the group was added", entity.getName().equals("Rack T2"));
		}
	}

	@Test
	public void environmentCheckReachesTheDcmServerAndItsNodes() throws Exception {
		String detail = checkEnvironment(Fixture.DCM_PORT);
		assertTrue(detail, detail.contains("Connect DCM ...... OK"));
		assertTrue(detail, detail.contains("Check " + Fixture.PLAIN_BMC));
	}

	@Test
	public void environmentCheckReportsAWrongDcmPort() throws Exception {
		String detail = checkEnvironment(Fixture.DCM_PORT - 1);
		assertTrue(detail, detail.contains("Fail"));
		assertFalse(detail, detail.contains("Connect DCM ...... OK"));
	}

	@Test
	public void healthAnalysisShowsFaultAndUnhealthyCpuForTheHotNodeOnly() throws Exception {
		Set<String> states = new HashSet<String>();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// two nodes in a row (the stand-in's nodes run hot by entity id), on one BMC: forced, as the user forces it
			for (String name : new String[] { "Node H1", "Node H2" }) {
				INode node = Fixture.addNode(name, Fixture.PLAIN_BMC, DcmJobsTest::forced);
				// the analysis view opened from the tree with the node selected (its data views refreshed), as the
				// console opens it: it shows the node at once
				this.<Action> field(Fixture.treeView(node), "healthMonitoringAction").run();
				IViewPart view = page.findView(DcmHealthMonitoringAnalysisView.ID);
				assertEquals(name, this.<Text> field(view, "entityText").getText());
				assertTrue("no temperatures of " + name, Fixture.waitFor(() -> analysis(view, 0).getItemCount() > 0, 30000));
				boolean unhealthy = false;
				for (TableItem item : analysis(view, 0).getItems()) {
					unhealthy |= item.getText(1).equals("CPU Margin")
							&& Integer.parseInt(item.getText(2)) < Integer.parseInt(item.getText(3));
				}
				states.add((analysis(view, 1).getItemCount() > 0) + "/" + unhealthy);
			}
		} finally {
			if (page.findView(DcmHealthMonitoringAnalysisView.ID) != null) {
				page.hideView(page.findView(DcmHealthMonitoringAnalysisView.ID));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("true/true", "false/false")), states);
	}

	private static int figure(DcmNode node, QueryType type, Calendar start, Calendar end) throws Exception {
		return Fixture.commander().getQueryData((int) node.getId(), type, AggregationLevel.SELF, start, end, 0, false)[0]
				.getValue();
	}

	/**
	 * A2: File > Change DCM Server, Add in its server list: the entry filled in is stored in the servers file the
	 * console reads at its start; one under another name whose host name resolves to an address the list holds (the
	 * DCM server's, 127.0.0.1) is refused.
	 */
	@Test
	public void serverListStoresANewEntryAndRefusesAnAddressItHoldsUnderAnotherName() throws Exception {
		Fixture.commander();
		Fixture.answer(ChangeServerTitleAreaDialog.class, change -> {
			addServer(change, "DCM A2", "127.0.0.2");
			addServer(change, "DCM A2 again", "localhost");
			Fixture.press(change, "common.cancel");
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.file"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.changeDcmServer") + "...");
		List<String> stored = new ArrayList<String>();
		for (INode entry : new ServerSaver(Application.SERVER_XML_FILE).load()) {
			if (entry instanceof Server && entry.getName().startsWith("DCM A2")) {
				stored.add(entry.getName() + " " + ((Server) entry).getIp() + ":" + ((Server) entry).getPort());
				// the list as the other tests expect it
				Application.getServerNodeManager().removeNode(entry.getId());
			}
		}
		assertEquals(Arrays.asList("DCM A2 127.0.0.2:8688"), stored);
		assertEquals(Application.MESSAGES.getString("DcmServerTitleAreaDialog.errorMessage.ipExisted"),
				Fixture.dialogMessages.get(Fixture.dialogMessages.size() - 1));
	}

	@Test
	public void navigatorOpensADcmServerAndAnIpmiServer() throws Exception {
		Server dcm = Fixture.server(1, Fixture.DCM);
		Server bmc = Fixture.server(2, Fixture.PLAIN_BMC);
		Server shown = Fixture.commander().getDcmView().getServer();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart dcmView = null, ipmiView = null;
		try {
			dcmView = Fixture.navigatorOpens(dcm);
			ipmiView = Fixture.navigatorOpens(bmc);
			// a tab for the DCM server, with its commander connected to it
			assertEquals(dcm.getName(), dcmView.getTitle());
			DcmCommander dcmCommander = field(dcmView, "dcmCommander");
			assertTrue(dcmCommander.isConnect() && dcm.getStatus());
			assertEquals(dcm, dcmCommander.getDcmView().getServer());
			// and one for the BMC, with the session the login opened
			Object information = field(ipmiView, "ipmiInformationComposite");
			assertEquals(Fixture.PLAIN_BMC, this.<Label> field(information, "ipLabel").getText());
			assertEquals("IPMI 1.5 RMCP", this.<Label> field(information, "versionLabel").getText());
		} finally {
			if (ipmiView != null) {
				((IPMIView) ipmiView).preDispose();
			}
			for (IViewPart view : new IViewPart[] { dcmView, ipmiView, page.findView(ManagedServerNavigatorView.ID) }) {
				if (view != null) {
					page.hideView(view);
				}
			}
			Fixture.commander().getDcmView().setServer(shown);
		}
	}

	@Test
	public void entityFoundInTheTreeIsRemovedFromTheHierarchy() throws Exception {
		int group = addGroup("Rack C5");
		// Find and Remove of the DCM server view's toolbar
		INode[] found = new INode[1];
		Fixture.inServerView(view -> {
			IAction find = action(view, "DcmEntityTreeComposite.action.findEntity");
			IAction remove = action(view, "DcmEntityTreeComposite.action.removeEntity");
			Fixture.answer(DcmFindEntityTitleAreaDialog.class, dialog -> {
				this.<Text> field(dialog.getData(), "entityNameText").setText("Rack C5");
				Fixture.press(dialog, "FindDcmEntityTitleAreaDialog.filterButton.text");
				Table entities = field(dialog.getData(), "entityTable");
				entities.setSelection(0);
				Fixture.press(dialog, entities.getItemCount() == 1 ? "common.ok" : "common.cancel");
			});
			find.run();
			TreeViewer tree = field(field(view, "dcmServerTreeComposite"), "treeViewer");
			found[0] = (INode) ((IStructuredSelection) tree.getSelection()).getFirstElement();
			assertNotNull("nothing found", found[0]);
			assertEquals(group, found[0].getId());
			Fixture.answer(G2MessageDialog.class, confirm -> Fixture.press(confirm, "common.ok"));
			remove.run();
		});
		for (INode entity : Fixture.commander().getEntities(-1, null, false)) {
			assertFalse("the group is still there", entity.getId() == found[0].getId());
		}
	}

	@Test
	public void nodePoweredOffAndOnFromTheTreeAndItsCoresDisabled() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		DcmNode node = Fixture.node();
		// the node clicked in the DCM server view's tree, and Power Off, Power On and Disable Core of its toolbar
		Fixture.inServerView(view -> {
			TreeViewer tree = field(field(view, "dcmServerTreeComposite"), "treeViewer");
			tree.expandAll();
			Fixture.click(tree.getTree(), node.getId(), SWT.Selection);
			IPMI ipmi = new IPMI();
			ipmi.login(Fixture.PLAIN_BMC, "ADMIN", "ADMIN");
			try {
				for (boolean on : new boolean[] { false, true }) {
					IAction power = action(view,
							on ? "DcmEntityTreeComposite.action.powerOn" : "DcmEntityTreeComposite.action.powerOff");
					Fixture.answer(G2MessageDialog.class, confirm -> Fixture.press(confirm, "common.ok"));
					power.run();
					assertEquals(on, "S0/G0".equals(ipmi.getACPIInfo().getSystemStateInfo()));
				}
			} finally {
				ipmi.logout();
			}
			IAction disableCore = action(view, "DcmEntityTreeComposite.action.disableCore");
			Fixture.answer(InputDialog.class, cores -> {
				this.<Text> field(cores.getData(), "text").setText("2");
				Fixture.button(cores, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
			});
			disableCore.run();
		});
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -1);
		String log = Arrays.toString(dcmCommander.getActionLogRecords(ActionLogType.ALL, start, Calendar.getInstance(), false));
		assertTrue(log, log.contains("Cores disabled: Node T1,2"));
	}

	@Test
	public void nodesOfOneChassisAreGroupedUnderAnEnclosure() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		List<Long> nodes = new ArrayList<Long>();
		String[] chassis = { BmcStandIns.ADDRESSES[3], BmcStandIns.ADDRESSES[4] };
		for (String bmc : chassis) {
			nodes.add(Fixture.addNode("Node " + bmc, bmc, dialog -> {
				Object form = field(dialog.getData(), "dcmNodeComposite");
				Combo connector = field(form, "connectorNameCombo");
				connector.select(0); // Velvera Node Manager, which empties the BMC fields
				connector.notifyListeners(SWT.Selection, null);
				this.<Text> field(form, "bmcAddressText").setText(bmc);
				this.<Text> field(form, "bmcUserText").setText("ADMIN");
				this.<Text> field(form, "bmcPasswordText").setText("ADMIN");
			}).getId());
		}
		// Auto Group Multi Node of the DCM server view's toolbar
		Fixture.inServerView(view -> {
			IAction autoGroup = action(view, "DcmEntityTreeComposite.action.autoGroupMultiNode");
			Fixture.answer(G2MessageDialog.class, result -> Fixture.press(result, "common.ok"));
			autoGroup.run();
		});
		List<Long> grouped = null;
		for (INode entity : dcmCommander.getEntities(-1, null, false)) {
			if (entity.getName().equals("Multi-Node_2N-CHASSIS-B(index:" + chassis[0] + ")")) {
				grouped = entity.getChildren();
			}
		}
		assertEquals(nodes, grouped);
		// the chassis left to the auto-discovery test
		for (long id : nodes) {
			dcmCommander.removeEntity((int) id, false);
		}
	}

	@Test
	public void energyOfTheNodeIsReportedForEachDayAsked() throws Exception {
		// a node added while the DCM server samples every ten minutes (the longest its configuration offers, its data
		// kept as finely): its first sample stands for ten minutes of energy, some 13 to 47 Wh, well above the view's
		// rounding to 0.01 kWh. The day of the test, taken once (a run across midnight keeps it)
		final Calendar today = Calendar.getInstance();
		DcmNode node;
		String[] sampling = sampling("600", "600", "600", "600");
		try {
			// on the BMC of the fixture's node, forced
			node = (DcmNode) Fixture.commander()
					.getEntity((int) Fixture.addNode("Node D8", Fixture.PLAIN_BMC, DcmJobsTest::forced).getId(), false);
			DcmNode added = node;
			Fixture.waitFor(() -> energy(added, today) > 0, 30000);
		} finally {
			sampling(sampling);
		}
		assertTrue("no sample of the node", energy(node, today) > 0);
		Fixture.treeView(node);
		// the view's tab of the DCM perspective
		DcmEnergyConsumedView view = (DcmEnergyConsumedView) view(DcmEnergyConsumedView.ID);
		final Calendar tomorrow = (Calendar) today.clone();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Fixture.answer(DcmEnergyConsumedPeriodOptionsTitleAreaDialog.class, options -> {
			Object form = field(options.getData(), "dcmEnergyConsumedOptionsComposite");
			for (String date : new String[] { "startDateDateTime", "endDateDateTime" }) {
				Calendar day = date.startsWith("start") ? today : tomorrow;
				this.<DateTime> field(form, date).setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
						day.get(Calendar.DAY_OF_MONTH));
			}
			Fixture.press(options, "common.ok");
		});
		float before = energy(node, today);
		Combo period = field(view, "periodCombo");
		period.setText(DcmEnergyConsumedView.CUSTOMIZE);
		period.notifyListeners(SWT.Selection, null);
		float after = energy(node, today);
		// a row for tomorrow (no data yet) and one for today, as the DCM server measured it
		Table table = this.<TableViewer> field(view, "tableViewer").getTable();
		assertEquals(2, table.getItemCount());
		String day = Application.NO_TIME_DATE_FORMAT.format(today.getTime());
		EnergyConsumedData measured = null;
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(day)) {
				measured = (EnergyConsumedData) item.getData();
			}
		}
		assertNotNull(day + " is not listed", measured);
		assertTrue(measured.getTotal() + " kWh against " + before + " to " + after + " Wh",
				measured.getTotal() >= Application.decimalPoint(before / 1000)
						&& measured.getTotal() <= Application.decimalPoint(after / 1000));
	}

	/** The BMC already a node's: the node forced in its form, as the user forces it. */
	private static void forced(Shell dialog) throws Exception {
		Object form = Fixture.field(dialog.getData(), "dcmNodeComposite");
		Fixture.<Button> field(form, "yesButton").setSelection(true);
		Fixture.<Button> field(form, "noButton").setSelection(false);
	}

	/**
	 * New Group... of the DCM tree view, with nothing selected there (so the group is added at the top of the
	 * hierarchy), its dialog answered.
	 */
	private static void newGroup(Fixture.Answer answer) throws Exception {
		DcmTreeView view = Fixture.treeView(null);
		Fixture.<TreeViewer> field(view, "treeViewer").setSelection(StructuredSelection.EMPTY);
		Fixture.answer(DcmGroupTitleAreaDialog.class, answer);
		Fixture.<Action> field(view, "newGroupAction").run();
	}

	/** The id of the group that New Group... adds with this name and OK. */
	private int addGroup(String name) throws Exception {
		List<Integer> added = new ArrayList<Integer>();
		newGroup(dialog -> {
			this.<Text> field(field(dialog.getData(), "dcmGroupComposite"), "nameText").setText(name);
			DcmGroupTitleAreaDialog group = (DcmGroupTitleAreaDialog) dialog.getData();
			Fixture.press(dialog, "common.ok");
			added.add(group.getAddedEntityId());
		});
		assertEquals("New Group... added no group " + name, 1, added.size());
		return added.get(0);
	}

	/**
	 * Add pressed in the server list of the Change DCM Server dialog, the new entry's name and address filled in and
	 * OK pressed; Cancel when the entry is refused.
	 */
	private void addServer(Shell change, String name, String address) {
		Fixture.answer(DcmServerTitleAreaDialog.class, dialog -> {
			Object form = field(dialog.getData(), "dcmServerComposite");
			this.<Text> field(form, "serverNameText").setText(name);
			this.<Text> field(form, "ipAddressText").setText(address);
			Fixture.press(dialog, "common.ok");
			if (!dialog.isDisposed()) {
				Fixture.press(dialog, "common.cancel");
			}
		});
		Fixture.press(change, "common.add");
	}

	/**
	 * The DCM server's power and thermal sampling frequencies and storage granularities (s) chosen in the
	 * Configuration of its view and saved, as the user sets them; what they were.
	 */
	private String[] sampling(String... seconds) throws Exception {
		String[] combos = { "nodePowerSamplingFrequencyCombo", "nodeThermalSamplingFrequencyCombo",
				"nodePowerMeasurementGranularityCombo", "nodeThermalMeasurementGranularityCombo" };
		String[] was = new String[combos.length];
		Fixture.inServerView(view -> configuration(view, form -> {
			for (int i = 0; i < combos.length; i++) {
				Combo combo = field(form, combos[i]);
				was[i] = combo.getText();
				combo.setText(seconds[i]);
			}
		}));
		return was;
	}

	/** The energy (Wh) the DCM server measured for the node on the day. */
	private static float energy(DcmNode node, Calendar day) {
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		try {
			return Fixture.commander().getMetricData((int) node.getId(), MetricType.IT_EQPMNT_ENERGY,
					AggregationLevel.SELF, start, end, -1, false)[0].getValue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Tools > Check Environment: the form filled in (DCM port, a range holding one BMC, its user), Diagnose pressed and
	 * OK once it is done; the detail it showed.
	 */
	private String checkEnvironment(int dcmPort) throws Exception {
		List<String> detail = new ArrayList<String>();
		Fixture.answer(CheckEnvironmentTitleAreaDialog.class, dialog -> {
			CheckEnvironmentComposite check = field(dialog.getData(), "checkEnvironmentComposite");
			this.<Text> field(check, "dcmIpText").setText(Fixture.DCM);
			this.<Text> field(check, "dcmPortText").setText(String.valueOf(dcmPort));
			this.<Text> field(check, "cidrText").setText(Fixture.PLAIN_BMC + "/30");
			this.<Text> field(check, "userIdText").setText("ADMIN");
			this.<Text> field(check, "passwordText").setText("ADMIN");
			Fixture.button(check, Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.diagnoseButton.text"))
					.notifyListeners(SWT.Selection, null);
			final Text shown = field(check, "detailText");
			Fixture.waitFor(() -> shown.getText().contains("Done."), 60000);
			detail.add(shown.getText());
			Fixture.press(dialog, "common.ok");
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"),
				Application.MESSAGES.getString("DcmEntityTreeComposite.checkEnvironmentAction") + "...");
		assertEquals(1, detail.size());
		return detail.get(0);
	}

	private <T> T field(Object owner, String name) throws Exception {
		return Fixture.field(owner, name);
	}

	/** C2: the tree sorted by power status in its sorting dialog lists a node before a group whose name comes first. */
	@Test
	public void treeSortedByPowerStatusListsNodesBeforeGroups() throws Exception {
		Fixture.node();
		addGroup("Aisle C2");
		DcmTreeView view = Fixture.treeView(null);
		DcmBufferData buffer = Application.getDcmBufferData();
		List<String> shown = new ArrayList<String>();
		try {
			Fixture.answer(DcmTreeSortingTitleAreaDialog.class, sorting -> {
				Object form = field(sorting.getData(), "dcmTreeSortingComposite");
				this.<Button> field(form, "nameTypeButton").setSelection(false);
				this.<Button> field(form, "powerStatusTypeButton").setSelection(true);
				Fixture.press(sorting, "common.ok");
			});
			this.<Action> field(view, "sortAction").run();
			for (TreeItem item : this.<TreeViewer> field(view, "treeViewer").getTree().getItems()) {
				shown.add(item.getText());
			}
		} finally {
			buffer.setSortTypeForTree(0);
		}
		assertTrue(shown.toString(), shown.contains("Aisle C2") && shown.indexOf("Node T1") >= 0
				&& shown.indexOf("Node T1") < shown.indexOf("Aisle C2"));
	}

	/**
	 * D11: in debug mode the summary tab of the DCM server's view (opened from the navigator) lists the node picked
	 * in its entity dialog, with its connector and the latest power the DCM server measured; its summary pane takes a
	 * pie of the nodes, counted again at each tick.
	 */
	@Test
	public void debugSummaryListsTheNodePickedWithItsLatestPower() throws Exception {
		DcmNode node = Fixture.node();
		// debug mode, as its key sequence turns it on
		Application.setDebug(true);
		try {
			Fixture.inServerView(view -> {
				Composite summary = field(field(field(view, "dcmMainComposite"), "dcmMonitorRootComposite"),
						"dcmSummaryComposite");
				Fixture.answer(DcmEntitiesTitleAreaDialog.class, entities -> {
					Fixture.press(entities, "DcmEntitiesTitleAreaDialog.unselectAllButton.text");
					Fixture.button(entities, node.getName() + " (" + node.getId() + ")").setSelection(true);
					Fixture.press(entities, "common.ok");
				});
				int before = latest(node, QueryType.MAX_PWR);
				// the Select Entity button, pressed with the space bar
				Event space = new Event();
				space.character = ' ';
				oButton(summary, Application.MESSAGES.getString("DcmSummaryComposite.selectEntityButton.text"))
						.notifyListeners(SWT.KeyDown, space);
				Table table = field(summary, "managedEntitiesTable");
				assertTrue("no row", Fixture.waitFor(() -> table.getItemCount() > 0, 10000));
				assertEquals(1, table.getItemCount());
				TableItem row = table.getItem(0);
				assertEquals(node.getName() + " " + node.getConnectorDName(), row.getText(1) + " " + row.getText(2));
				assertTrue(row.getText(3),
						Arrays.asList(before + " W", latest(node, QueryType.MAX_PWR) + " W").contains(row.getText(3)));
				// the summary pane beside the table; a pie of the nodes put in it is counted again at each tick
				OButton show = oButton(summary, Application.MESSAGES.getString("DcmSummaryComposite.showDCMComponentButton.text"));
				assertTrue("summary pane hidden", show.getParent().getParent().getVisible());
				Fixture.answer(DcmComponentsDialog.class, components -> {
					Fixture.button(components, "2").setSelection(true);
					Fixture.press(components, "common.ok");
				});
				show.notifyListeners(SWT.KeyDown, space);
				DefaultPieDataset pie = field(Fixture.control(summary, DcmPieChartComponent.class), "dataset");
				pie.clear();
				assertTrue("pie not counted again", Fixture.waitFor(() -> pie.getItemCount() > 0, 5000));
			});
		} finally {
			Application.setDebug(false);
		}
	}

	/** The latest figure of this type (W) the DCM server measured for the node. */
	private static int latest(DcmNode node, QueryType type) throws Exception {
		return Fixture.commander().getLatestQueryData((int) node.getId(), type, false).getValue();
	}

	/** The table of the analysis view after its type (0 temperature health, 1 faults) is chosen in its combo. */
	private Table analysis(IViewPart view, int type) {
		try {
			Combo combo = field(view, "typeCombo");
			combo.select(type);
			combo.notifyListeners(SWT.Selection, null);
			return field(view, "table");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The button (of the opal library) with this text inside the composite, or null. */
	private static OButton oButton(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof OButton && text.equals(((OButton) child).getText())) {
				return (OButton) child;
			}
			OButton found = child instanceof Composite ? oButton((Composite) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * D2: Trending Options, a dynamic range of one day refreshed every minute: the trending view spans the day and
	 * holds the node's points, and the DCM server's data is fetched every minute.
	 */
	@Test
	public void trendingOptionsSetTheRangeAndTheRefreshOfTheViews() throws Exception {
		sampledRange(Fixture.node());
		IViewPart chart = view(DcmChartView.ID);
		try {
			Fixture.answer(DcmChartTrendingOptionsTitleAreaDialog.class, options -> {
				Object form = field(options.getData(), "dcmChartTrendingOptionsComposite");
				Button dynamic = field(form, "dynamicButton");
				dynamic.setSelection(true);
				dynamic.notifyListeners(SWT.Selection, null);
				Combo range = field(form, "timeRangeCombo");
				range.setText("1 day");
				range.notifyListeners(SWT.Selection, null);
				this.<Combo> field(form, "secondsCombo").setText("60");
				Fixture.press(options, "common.ok");
			});
			action(chart, "Action.dcmTrendingOptions").run();
			assertEquals(86400000, this.<DateAxis> field(chart, "domain").getFixedAutoRange(), 0);
			// (the refresh every minute starts at once, beside the one of OK)
			TimeSeries total = this.<TimeSeriesCollection> field(chart, "datasetPower")
					.getSeries(DcmChartUtility.TOTAL_AVG_POWER);
			assertTrue("no points of the node", Fixture.waitFor(() -> total.getItemCount() > 0, 10000));
			assertEquals(60, Fixture.commander().getDcmView().getPowerFrequency());
		} finally {
			// the refresh every 30 s as the connection set it, and none running, as the other tests expect
			Application.getDcmBufferData().stopRefreshViewsThread();
			Fixture.commander().getDcmView().setPowerFrequency(30);
		}
	}

	/**
	 * D3: Trending Data Options, only the maximum power and the minimum inlet temperature checked: the trending view
	 * shows those two lines of the node, as the DCM server measured them, and the Multi Trending view a chart of each,
	 * refreshed with no error.
	 */
	@Test
	public void trendingDataOptionsChooseTheLinesOfTheTrendingView() throws Exception {
		DcmNode node = Fixture.node();
		Calendar[] range = sampledRange(node);
		IViewPart chart = view(DcmChartView.ID);
		IViewPart multi = view(DcmMultiChartView.ID);
		int said = Fixture.dialogMessages.size();
		try {
			Fixture.answer(DcmChartTrendingDataOptionsTitleAreaDialog.class, options -> {
				Fixture.press(options, "DcmChartTrendingDataOptionsComposite.uncheckAllButton");
				for (String line : new String[] { "maxPowerButton", "minTempButton" }) {
					Fixture.button(options, Application.MESSAGES.getString("DcmChartTrendingDataOptionsComposite." + line))
							.setSelection(true);
				}
				Fixture.press(options, "common.ok");
			});
			action(multi, "Action.dcmTrendingDataOptions").run();
			assertEquals(Arrays.asList(DcmChartUtility.MAX_POWER, DcmChartUtility.MIN_TEMP), lines(chart));
			assertEquals(measured(node, QueryType.MAX_PWR, range), shown(chart, DcmChartUtility.MAX_POWER));
			assertEquals(measured(node, QueryType.MIN_INLET_TEMP, range), shown(chart, DcmChartUtility.MIN_TEMP));
			List<Comparable<?>> charted = new ArrayList<Comparable<?>>();
			for (JFreeChart each : this.<JFreeChart[]> field(multi, "charts")) {
				TimeSeriesCollection dataset = (TimeSeriesCollection) each.getXYPlot().getDataset();
				for (int i = 0; i < dataset.getSeriesCount(); i++) {
					charted.add(dataset.getSeriesKey(i));
				}
			}
			assertEquals(Arrays.asList(DcmChartUtility.MAX_POWER, DcmChartUtility.MIN_TEMP), charted);
			assertEquals("the number of errors the console said", said, Fixture.dialogMessages.size());
		} finally {
			// the default lines again, as Reset to Default checks them
			Fixture.answer(DcmChartTrendingDataOptionsTitleAreaDialog.class, options -> {
				Fixture.press(options, "DcmChartTrendingDataOptionsComposite.resetToDefaultButton");
				Fixture.press(options, "common.ok");
			});
			action(chart, "Action.dcmTrendingDataOptions").run();
		}
	}

	/**
	 * D4: the Multi Trending view of the selected node: a chart of its own for each default line of the trending
	 * view, holding the node's points as the DCM server measured them.
	 */
	@Test
	public void multiTrendingViewShowsEachLineInAChartOfItsOwn() throws Exception {
		DcmNode node = Fixture.node();
		Calendar[] range = sampledRange(node);
		IViewPart multi = view(DcmMultiChartView.ID);
		assertEquals(node.getName(), this.<Label> field(multi, "chartTitleLable").getText());
		Map<String, QueryType> lines = new TreeMap<String, QueryType>();
		lines.put(DcmChartUtility.AVG_CPU_POWER, QueryType.AVG_CPU_PWR);
		lines.put(DcmChartUtility.AVG_MEM_POWER, QueryType.AVG_MEM_PWR);
		lines.put(DcmChartUtility.TOTAL_AVG_POWER, QueryType.TOTAL_AVG_PWR);
		lines.put(DcmChartUtility.AVG_TEMP, QueryType.AVG_INLET_TEMP);
		Map<String, Map<Long, Integer>> measured = new TreeMap<String, Map<Long, Integer>>();
		for (Map.Entry<String, QueryType> line : lines.entrySet()) {
			measured.put(line.getKey(), measured(node, line.getValue(), range));
		}
		Map<String, Map<Long, Integer>> shown = new TreeMap<String, Map<Long, Integer>>();
		for (JFreeChart chart : this.<JFreeChart[]> field(multi, "charts")) {
			TimeSeriesCollection dataset = (TimeSeriesCollection) chart.getXYPlot().getDataset();
			if (dataset.getSeriesCount() == 1 && lines.containsKey(dataset.getSeriesKey(0))) {
				shown.put((String) dataset.getSeriesKey(0), points(dataset.getSeries(0)));
			}
		}
		assertEquals(measured, shown);
	}

	/** The workbench page of the tests' window. */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * The DCM server's view of generation 1, opened as the user opens it: the server picked in the managed-server
	 * navigator, shown in the tests' workbench, Open pressed and the login dialog's Login; the navigator closed again.
	 */
	private IViewPart serverView() throws Exception {
		IViewPart navigator = view(ManagedServerNavigatorView.ID);
		Server server = Fixture.commander().getDcmView().getServer();
		Fixture.click(this.<TreeViewer> field(navigator, "treeViewer").getTree(), server.getId(), SWT.Selection);
		Fixture.answer(ServerLoginDialog.class, login -> Fixture.press(login, "ServerLoginDialog.text.login"));
		action(navigator, "ManagedServerNavigatorView.action.open").run();
		page().hideView(navigator);
		return page().findViewReference(DcmServerView.ID, String.valueOf(server.getId())).getView(false);
	}

	/** A view of the DCM perspective, as the user's click on its tab shows it. */
	private static IViewPart view(String id) throws Exception {
		return page().showView(id);
	}

	/** The action of the view's toolbar with this label, as the user presses it. */
	private static IAction action(IViewPart view, String key) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction().getText().equals(Application.MESSAGES.getString(key))) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError(key + " is not in the toolbar of " + view.getTitle());
	}

	/** The lines of the trending view, its policy history aside. */
	private List<String> lines(IViewPart chart) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String dataset : new String[] { "datasetPower", "datasetTemp" }) {
			for (Object series : this.<TimeSeriesCollection> field(chart, dataset).getSeries()) {
				Comparable<?> key = ((TimeSeries) series).getKey();
				if (!key.equals(DcmChartUtility.ACTUAL_POWER_POLICY) && !key.equals(DcmChartUtility.REQUESTED_POWER_POLICY)
						&& !key.equals(DcmChartUtility.THERMAL_TRIGGER_POLICY)) {
					lines.add((String) key);
				}
			}
		}
		return lines;
	}

	/** The points of the line with this name that the trending view shows. */
	private Map<Long, Integer> shown(IViewPart chart, String line) throws Exception {
		Map<Long, Integer> points = new TreeMap<Long, Integer>();
		for (String dataset : new String[] { "datasetPower", "datasetTemp" }) {
			TimeSeries series = this.<TimeSeriesCollection> field(chart, dataset).getSeries(line);
			if (series != null) {
				points.putAll(points(series));
			}
		}
		return points;
	}

	/** The points of a line: second, value. */
	private static Map<Long, Integer> points(TimeSeries series) {
		Map<Long, Integer> points = new TreeMap<Long, Integer>();
		for (int i = 0; i < series.getItemCount(); i++) {
			points.put(series.getTimePeriod(i).getFirstMillisecond() / 1000, series.getValue(i).intValue());
		}
		return points;
	}

	/** The points (second, value) the DCM server gives for the node over the range, one for each of its periods. */
	private static Map<Long, Integer> measured(DcmNode node, QueryType type, Calendar[] range) throws Exception {
		DcmCommander dcm = Fixture.commander();
		int period = dcm.getQueryAggregationPeriodList(range[0], range[1], QueryType.MAX_PWR, false)[0].getValue();
		Map<Long, Integer> points = new TreeMap<Long, Integer>();
		for (PtData point : dcm.getQueryData((int) node.getId(), type, AggregationLevel.SELF, range[0], range[1], period,
				false)) {
			points.put(point.getTime().toGregorianCalendar().getTimeInMillis() / 1000, point.getValue());
		}
		return points;
	}
}
