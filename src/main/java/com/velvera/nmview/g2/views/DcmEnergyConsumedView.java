/*
 * Shows how much electrical energy a selected entity used over a chosen period, and what it cost
 * at a user-entered price per kWh, as a sortable table beside a horizontal bar-and-line chart,
 * with CSV and PDF export. Choosing a period in the combo, or editing the cost, runs report().
 * report() reads the price on the UI thread, asks ModelProvider.getData to query DcmCommander
 * bucket by bucket, and then feeds the resulting list to the table and rebuilds the chart. The
 * chart sits in an AWT frame embedded in SWT, and a vertical scroll bar slides both chart datasets
 * five categories at a time. The period, unit cost and dataset fields carry state between these
 * steps, and update() clears the table and chart on notification codes 16 and 20.
 */
package com.velvera.nmview.g2.views;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.DcmEnergyConsumedPeriodOptionsTitleAreaDialog;
import com.velvera.nmview.g2.views.comparators.DcmEnergyConsumedViewerComparator;
import com.velvera.nmview.g2.views.data.EnergyConsumedData;
import com.velvera.nmview.jfreechart.DcmChartUtility;
import com.velvera.nmview.swt.listener.DecimalPointVerifyKeyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;

public class DcmEnergyConsumedView extends ViewPart {
	
	public static final String ID = "com.velvera.nmview.views.DcmEnergyConsumedView";
	public static final String DAY = "Day";
	public static final String WEEK = "Week";
	public static final String MONTH = "Month";
	public static final String YEAR = "Year";
	public static final String LAST_7_DAYS = "Last 7 Days";
	public static final String LAST_30_DAYS = "Last 30 Days";
	public static final String LAST_WEEK = "Last Week";
	public static final String LAST_MONTH = "Last Month";
	public static final String LAST_YEAR = "Last Year";
	public static final String ALL = "All";
	public static final String CUSTOMIZE = "Customize";
	/**
	 * Combo items in display order; getData compares the chosen text with these constants by
	 * equals, so a renamed value must change both here and in getData's branches. CUSTOMIZE never
	 * reaches the bucket loop itself, because getData swaps it for the period stored in
	 * DcmBufferData.
	 */
	public static final String[] PERIODS = { DAY, WEEK, MONTH, YEAR, LAST_7_DAYS, LAST_30_DAYS, LAST_WEEK, LAST_MONTH, LAST_YEAR, ALL, CUSTOMIZE };
	
	/**
	 * The three electricity labels below also serve as series keys in the chart datasets built by
	 * createBarLineDataset, so the chart series carry the same names as the column headers,
	 * without the unit.
	 */
	private static final String START_DATE_TABLE_COLUMN = Application.MESSAGES.getString("DcmEnergyConsumedView.tableColumn.startDate");
	private static final String END_DATE_TABLE_COLUMN = Application.MESSAGES.getString("DcmEnergyConsumedView.tableColumn.endDate");
	private static final String TOTAL_ELECTRICITY_TABLE_COLUMN = Application.MESSAGES.getString("DcmEnergyConsumedView.tableColumn.totalElectricity");
	private static final String CPU_ELECTRICITY_TABLE_COLUMN = Application.MESSAGES.getString("DcmEnergyConsumedView.tableColumn.cpuElectricity");
	private static final String MEM_ELECTRICITY_TABLE_COLUMN = Application.MESSAGES.getString("DcmEnergyConsumedView.tableColumn.memElectricity");
	private String kwhUnit = DcmChartUtility.KWH_UNIT;
	/**
	 * Header texts for columns 0 to 4, in the order createColumns uses them, with the kWh unit in
	 * parentheses on the three electricity headers. The same array supplies the CSV header line
	 * and the PDF table headers.
	 */
	private String[] titles = {START_DATE_TABLE_COLUMN, END_DATE_TABLE_COLUMN, 
			TOTAL_ELECTRICITY_TABLE_COLUMN +" ("+kwhUnit+")", CPU_ELECTRICITY_TABLE_COLUMN+" ("+kwhUnit+")",
			MEM_ELECTRICITY_TABLE_COLUMN+" ("+kwhUnit+")"};
	
	private Text entityText;
	private Combo periodCombo;
	/**
	 * Swing panel inside the embedded AWT frame that holds the current chart panel; each chart
	 * rebuild empties and refills it, and update() clears it.
	 */
	private JPanel containerPanel;
	/**
	 * Vertical scroll bar beside the chart; its value is the first category index shown by both
	 * sliding datasets, and it stays hidden while there are five or fewer rows.
	 */
	private JScrollBar jScrollBar;
	private JFreeChart wsatedPowerChart;
	private Text costPerKWHText;
	private TableViewer tableViewer;
	private DcmEnergyConsumedViewerComparator comparator;
	/**
	 * Text of the last combo selection; it is null until the first selection, and both report()
	 * and getData return early while it is null.
	 */
	private String period;
	/**
	 * Both datasets show a five-category window over all rows; each report replaces them, and they
	 * must be moved together so the bars and cost lines stay lined up.
	 */
	private SlidingCategoryDataset electricityDataset;
	private SlidingCategoryDataset costDataset;
	/**
	 * Set inside report()'s first syncExec and read right after it returns, so a rejected price
	 * entry stops the query.
	 */
	private boolean validCost;
	/**
	 * Starts at 2.0 to match the "2" written into the cost field; each report replaces it with the
	 * parsed field value.
	 */
	private float unitCost = 2.0f;
	private Button saveAsCsvButton;
	private Button saveAsPdfButton;
	/**
	 * Builds fresh sliding datasets, each windowed to five categories from index 0, with one
	 * category per row keyed "start-end". Electricity goes into one dataset and cost into the
	 * other, three series each, and negative readings are drawn as 0. Rows whose start and end
	 * texts coincide share one category key, so the later row's values replace the earlier ones.
	 */
	private void createBarLineDataset(List<EnergyConsumedData> electricityDataList) {
		DefaultCategoryDataset electricityCategoryDataset = new DefaultCategoryDataset();
		electricityDataset = new SlidingCategoryDataset(electricityCategoryDataset, 0, 5);
		DefaultCategoryDataset costCategoryDataset = new DefaultCategoryDataset();
		costDataset = new SlidingCategoryDataset(costCategoryDataset, 0, 5);

		for(EnergyConsumedData eData : electricityDataList) {
			String time = eData.getStartDate() + "-" + eData.getEndDate();
			float value = eData.getTotal();
			electricityCategoryDataset.addValue(value > 0 ? value : 0, TOTAL_ELECTRICITY_TABLE_COLUMN, time);
			value = eData.getCpu();
			electricityCategoryDataset.addValue(value > 0 ? value : 0, CPU_ELECTRICITY_TABLE_COLUMN, time);
			value = eData.getMemory();
			electricityCategoryDataset.addValue(value > 0 ? value : 0, MEM_ELECTRICITY_TABLE_COLUMN, time);
			value = eData.getTotalCost();
			costCategoryDataset.addValue(value >0 ? value : 0, Application.MESSAGES.getString("DcmEnergyConsumedView.totalElectricityCost"), time);
			value = eData.getCpuCost();
			costCategoryDataset.addValue(value >0 ? value : 0, Application.MESSAGES.getString("DcmEnergyConsumedView.cpuElectricityCost"), time);
			value = eData.getMemoryCost();
			costCategoryDataset.addValue(value >0 ? value : 0, Application.MESSAGES.getString("DcmEnergyConsumedView.memoryElectricityCost"), time);
		}
	}

	/**
	 * Adds five columns in the order of titles, each with a label provider that casts the row to
	 * EnergyConsumedData. The widths of 100 hold only until the first resize, when the listener in
	 * createTableViewer resets them.
	 */
	private void createColumns(Composite parent, TableViewer viewer) {
		int[] bounds = { 100, 100, 100, 100, 100 };

		// first column is for Start Date
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				EnergyConsumedData p = (EnergyConsumedData) element;
				return p.getStartDate();
			}
		});
		// second column is for End Date
		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				EnergyConsumedData p = (EnergyConsumedData) element;
				return p.getEndDate();
			}
		});
		
		// third column is for Total Electricity
		col = createTableViewerColumn(titles[2], bounds[2], 2);
		// Shows "kWh ($cost)" only for a positive reading: a total of 1.5 with cost 3.0 renders
		// "1.5 ($3.0)", while zero or negative readings leave the cell blank. The CPU and memory
		// columns below follow the same rule.
		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				EnergyConsumedData p = (EnergyConsumedData) element;
				float value = p.getTotal();
				return value > 0 ? value + " ($" + p.getTotalCost() + ")" : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		// fourth column is for Cpu Electricity
		col = createTableViewerColumn(titles[3], bounds[3], 3);

		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				EnergyConsumedData p = (EnergyConsumedData) element;
				float value = p.getCpu();
				return value > 0 ? value + " ($" + p.getCpuCost() + ")" : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);

		// fifth column is for Memory Electricity
		col = createTableViewerColumn(titles[4], bounds[4], 4);

		col.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				EnergyConsumedData p = (EnergyConsumedData) element;
				float value = p.getMemory();
				return value > 0 ? value + " ($" + p.getMemoryCost() + ")" : "";
			}
		});
		col.getColumn().setAlignment(SWT.RIGHT);
	}
	
	/**
	 * Lays out a six-column grid: the entity label and read-only text, the period label and combo,
	 * and the CSV and PDF buttons. Below them a full-width sash is split evenly between the table
	 * with its cost field and the chart.
	 */
	public void createPartControl(Composite parent) {
		int numColumns = 6;
		// main composite
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(numColumns, false));
		
		Label entityLabel = new Label(mainComposite, SWT.NONE);
		entityLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedView.entityLabel.text"));
		entityText = new Text(mainComposite, SWT.BORDER | SWT.READ_ONLY);
		entityText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,    false));
		
		Label periodLabel = new Label(mainComposite, SWT.NONE);
		periodLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedView.periodLabel.text"));
		periodCombo = new Combo(mainComposite, SWT.READ_ONLY);
		periodCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		periodCombo.setItems(DcmEnergyConsumedView.PERIODS);
		periodCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field is set before the dialog and the query so that report() sees the new
				// choice.
				period = periodCombo.getText();
				// The dialog is opened first; getData then reads the custom start, end and period
				// from DcmBufferData rather than from the combo.
				if (period.equals(DcmEnergyConsumedView.CUSTOMIZE)) {
					DcmEnergyConsumedPeriodOptionsTitleAreaDialog dcmEnergyConsumedPeriodOptionsTitleAreaDialog =
							new DcmEnergyConsumedPeriodOptionsTitleAreaDialog(Display.getDefault().getActiveShell());
					dcmEnergyConsumedPeriodOptionsTitleAreaDialog.create();        
					dcmEnergyConsumedPeriodOptionsTitleAreaDialog.open();
				}
				// The query runs under a progress display, and report() routes every widget access
				// through Display.syncExec, so it works whichever thread this runnable ends up on.
				Application.progressHandleException(new IRunnableWithProgress() {
					public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
						progress.beginTask(Application.MESSAGES.getString("Application.progressDialog.queryDcmData"), IProgressMonitor.UNKNOWN);
						report();
						progress.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
						progress.done();
					}
				});
				// Export is offered only when the report left at least one row in the table.
				if (tableViewer.getTable().getItemCount() > 0) {
					saveAsCsvButton.setEnabled(true);
					saveAsPdfButton.setEnabled(true);
				} else {
					saveAsCsvButton.setEnabled(false);
					saveAsPdfButton.setEnabled(false);
				}
			}
		});

		saveAsCsvButton = new Button(mainComposite, SWT.NONE);
		saveAsCsvButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false));
		saveAsCsvButton.setImage(Application.CSV_IMAGE);
		saveAsCsvButton.setToolTipText(Application.MESSAGES.getString("common.saveAsCsv"));
		saveAsCsvButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Joins titles with commas into an unquoted header line; the data lines below
				// quote every cell.
				String title = "";
				for (String t : titles) {
					if (title.isEmpty()) {
						title += t;
					} else {
						title += "," + t;
					}
				}

				FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("common.filterName.csv"), Application.MESSAGES.getString("common.filterName.*") });
				fileDialog.setFilterExtensions(new String[] { "*.csv", "*.*" });
				String fileName = fileDialog.open();
				if (fileName == null) {
					return;
				}

				try {
					// The .csv extension is added only when the CSV filter is selected, so "data"
					// becomes "data.csv", while "data.txt" under the all-files filter is kept as
					// typed.
					if ((fileDialog.getFilterIndex() == 0) && !fileName.toLowerCase().endsWith(".csv")) {
						fileName += ".csv";
					}

					File file = new File(fileName);
					// An existing file is overwritten only after the user confirms; declining ends
					// the export with nothing written.
					if (file.exists()) {
						boolean replace = Application.messageDialog(4, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName
								+ Application.MESSAGES.getString("common.question.replaceFile.2"), null);

						if (replace == false) {
							return;
						}
					}
					
					// Writes the rows as the table shows them, in the current sort order and with
					// the "($cost)" suffix in the electricity cells, each cell wrapped in double
					// quotes.
					PrintStream printStream = new PrintStream(new FileOutputStream(file));
					TableItem[] items = tableViewer.getTable().getItems();
					int columnCount = tableViewer.getTable().getColumnCount();
					String lineText = new String();
					printStream.println(title);
					for (int i = 0; i < items.length; i++) {
						lineText = "\"" + items[i].getText(0) + "\"";
						for (int j = 1; j < columnCount; j ++ ) {
							lineText += ",\"" + items[i].getText(j) +"\"";	
						}
						printStream.println(lineText);
					}
					printStream.close();
				} catch (FileNotFoundException ex) {
					Application.handleException(null, ex);
				}
			}
		});
		// Both buttons start disabled, and the combo listener enables them once a report yields
		// rows.
		saveAsCsvButton.setEnabled(false);

		saveAsPdfButton = new Button(mainComposite, SWT.NONE);
		saveAsPdfButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		saveAsPdfButton.setImage(Application.PDF_IMAGE);
		saveAsPdfButton.setToolTipText(Application.MESSAGES.getString("common.saveAsPdf"));
		saveAsPdfButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PDDocument doc = null;

				try {
					// getPdf builds the whole document, with its chart and table pages, before the
					// save dialog opens.
					doc = getPdf();
				} catch (IOException e1) {
					Application.handleException(null, e1);
					return;
				} catch (InterruptedException e1) {
					Application.handleException(null, e1);
					return;
				}

				FileDialog fileDialog = new FileDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.SAVE);
				fileDialog.setFilterNames(new String[] { Application.MESSAGES.getString("common.filterName.pdf"), Application.MESSAGES.getString("common.filterName.*") });
				fileDialog.setFilterExtensions(new String[] { "*.pdf", "*.*" });
				String fileName = fileDialog.open();
				if (fileName == null) {
					return;
				}

				if ((fileDialog.getFilterIndex() == 0) && !fileName.toLowerCase().endsWith(".pdf")) {
					fileName = fileName + ".pdf";
				}

				File file = new File(fileName);
				if (file.exists()) {
					boolean replace = Application.messageDialog(4, Application.MESSAGES.getString("common.question.replaceFile.1") + fileName
							+ Application.MESSAGES.getString("common.question.replaceFile.2"), null);

					if (replace == false) {
						return;
					}
				}

				try {
					// Stamps every page, the cover included, in gray 8 pt bold: first an empty
					// string at (500, 10), then the application's full name. newLineAtOffset is
					// relative to the start of the current line, so the name lands at (500, 760).
					// APPEND mode keeps the existing page content beneath the stamp.
					for (PDPage page : doc.getPages()) {
						PDPageContentStream content = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true, true);
						content.beginText();
						content.setFont(PDType1Font.HELVETICA_BOLD, 8);
						content.setNonStrokingColor(Color.GRAY);
						content.newLineAtOffset(500, 10);
						content.showText("");
						content.newLineAtOffset(0, 750);
						content.showText(Application.MESSAGES.getString("NMView.fullName"));
						content.endText();
						content.close();
					}
					// Saving happens only after all pages are stamped, and the document is closed
					// after a successful save.
					doc.save(file);
					doc.close();
				} catch (IOException e1) {
					Application.handleException(null, e1);
				}
			}
		});
		saveAsPdfButton.setEnabled(false);
		
		Composite tableChartComposite = new Composite(mainComposite, SWT.NONE);
		tableChartComposite.setLayout(new FillLayout());
		tableChartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, numColumns, 1));
		SashForm sashForm = new SashForm(tableChartComposite, SWT.NONE);
		Composite tableComposite = new Composite(sashForm, SWT.NONE);
		tableComposite.setLayout(new GridLayout(2, false));
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The table viewer is created before the cost label and field, so it takes the two-column
		// grid's first row and spans both columns.
		createTableViewer(tableComposite);
		Label costPerKWHLabel = new Label(tableComposite, SWT.NONE);
		costPerKWHLabel.setText(Application.MESSAGES.getString("DcmEnergyConsumedView.costPerKWHLabel") + " $");
		costPerKWHText = new Text(tableComposite, SWT.NONE);
		costPerKWHText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Typed input passes through DecimalPointVerifyKeyListener before it reaches the field.
		costPerKWHText.addVerifyListener(new DecimalPointVerifyKeyListener());
		// Every edit re-runs report(), which repeats all metric queries with the new price. Text
		// that Float.parseFloat rejects, including an emptied field, shows an invalid-cost message
		// instead.
		costPerKWHText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				report();
				
			}
		});
		// Setting the default text fires the modify listener, and report() returns at once because
		// no period is chosen yet. This matters because the chart panel and scroll bar are created
		// only later, by initChart below.
		costPerKWHText.setText("2"); //set default unit cost
		Composite chartComposite = new Composite(sashForm, SWT.NONE);
		chartComposite.setLayout(new GridLayout(1, false));
		chartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		initChart(chartComposite);
		sashForm.setWeights(new int[] {50, 50});
	}

	/**
	 * Creates the table viewer and its columns and fills it from getData, which yields null, and
	 * so an empty table, until a period is chosen. It then publishes the viewer as the site's
	 * selection provider and attaches the sorting comparator.
	 */
	private void createTableViewer(Composite parent) {
		// On resize, spreads 98% of the parent's client width, less the table border, equally over
		// the columns: a 500-pixel width with no border gives each of the five columns 98 pixels.
		parent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Table table = tableViewer.getTable();
				int width = parent.getClientArea().width - table.getBorderWidth();
				for (int i = 0; i < table.getColumnCount(); i++) {
					TableColumn column = table.getColumn(i);
					column.setWidth((int) (width * 0.98 / table.getColumnCount()));
				}
			}
		});

		tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		createColumns(parent, tableViewer);
		final Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		tableViewer.setContentProvider(new ArrayContentProvider());

		// set the table's input
		tableViewer.setInput(ModelProvider.INSTANCE.getData(period, unitCost));

		// Make the selection available to other views
		getSite().setSelectionProvider(tableViewer);

		// Set the sorter for the table
		comparator = new DcmEnergyConsumedViewerComparator();
		tableViewer.setComparator(comparator);

		// Layout the viewer
		tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	/**
	 * Creates one resizable, movable column. Clicking its header hands the column index to the
	 * comparator, copies the comparator's direction into the header's sort arrow, and refreshes so
	 * the rows are re-sorted.
	 */
	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);

		column.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// determine new sort column and direction
				DcmEnergyConsumedView.this.comparator.setColumn(colNumber);
				int dir = DcmEnergyConsumedView.this.comparator.getDirection();
				DcmEnergyConsumedView.this.tableViewer.getTable().setSortDirection(dir);
				DcmEnergyConsumedView.this.tableViewer.getTable().setSortColumn(column);
				DcmEnergyConsumedView.this.tableViewer.refresh();
			}
		});

		return viewerColumn;
	}

	public void setFocus() {
		
	}

	/**
	 * Ignores calls once the view is disposed, and any argument other than Integer 16 or 20.
	 * Otherwise it shows the selected entity's name, or blank when there is none, and clears the
	 * period selection, the table rows, the chart panel and the scroll bar; the period field keeps
	 * its last value.
	 */
	public void update(Object object) {
		if (entityText.isDisposed() == true) {
			return;
		}

		if (!(object instanceof Integer)) {
			return;
		}

		int type = ((Integer) object).intValue();
		if ((type != 16) && (type != 20)) {
			return;
		}

		if (Application.getDcmBufferData().getChartSetting().getSelectedEntity() == null) {
			entityText.setText("");
		} else {
			entityText.setText(Application.getDcmBufferData().getChartSetting().getSelectedEntity().getName());
		}
		entityText.getParent().layout();
		this.periodCombo.deselectAll();
		tableViewer.getTable().removeAll();
		containerPanel.removeAll();
		jScrollBar.setVisible(false);

		// containerPanel belongs to the AWT side, so its refresh is posted to the AWT event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.updateComponentTreeUI(containerPanel);
			}
		});
	}
	
	/**
	 * Single-instance enum that turns a period choice into rows by querying DcmCommander; it keeps
	 * the last list it built.
	 */
	enum ModelProvider {
		INSTANCE;
		private List<EnergyConsumedData> electricityDataList;

		/**
		 * Walks backward from the newest period bucket (a day, week, month or year) to the bucket
		 * holding the start date. For each bucket it queries energy and power, plus average CPU
		 * and memory power when the entity is a DcmNode. Rows come out newest first, and for All a
		 * single summary row is returned.
		 */
		public List<EnergyConsumedData> getData(String p, float unitCost) {
			String period = p;
			DcmBufferData dcmBufferData = Application.getDcmBufferData();
			DcmCommander dcmCommander = dcmBufferData.getDcmCommander();
			INode selectedEntity = dcmBufferData.getChartSetting().getSelectedEntity();
			// no period is chosen yet before the first selection in the combo
			if (selectedEntity == null || period == null) {
				return null;
			}
			// Only DcmNode entities get CPU and memory figures; for any other entity those values
			// keep their initial -1 and are never queried.
			boolean isNode = false;
			if (selectedEntity instanceof DcmNode) {
				isNode = true;
			}
			
			electricityDataList = new ArrayList<EnergyConsumedData>();
			
			int selectedEntityId = (int) selectedEntity.getId();
			// Daily periods tolerate three consecutive buckets without energy data. tryForDay
			// counts 3, 2 and 1 down to 0 on the first three misses, and the fourth miss stops the
			// walk; any bucket with data resets it to 3.
			int tryForDay = 3;
			
			Calendar startTime = Calendar.getInstance();
			Calendar endTime = Calendar.getInstance();
			Calendar allStartTime = Calendar.getInstance();
			Calendar allEndTime = Calendar.getInstance();
			float allDegree = 0;
			float allCpuDegree = 0;
			float allMemDegree = 0;
			String startDate = "";
			String endDate = "";
			
			// start marks the earliest day to reach and is kept as startYear, startMonth and
			// startDay. startTime and endTime bound the bucket being queried, and the walk stops
			// once startTime reaches that day.
			Calendar start = Calendar.getInstance();
			int startYear;
			int startMonth;
			int startDay;
			// For Customize the walk ends at the chosen end date and sizes its buckets by the
			// period stored in DcmBufferData.
			if (period.equals(DcmEnergyConsumedView.CUSTOMIZE)) {
				start = dcmBufferData.getStartDateForEnergyConsumed();
				Calendar end = dcmBufferData.getEndDateForEnergyConsumed();
				startYear = start.get(Calendar.YEAR);
				startMonth = start.get(Calendar.MONTH);
				startDay = start.get(Calendar.DAY_OF_MONTH);
				startTime.setTime(end.getTime());
				endTime.setTime(end.getTime());
				period = dcmBufferData.getPeriodForEnergyConsumed();
				
			} else if (period.equals(DcmEnergyConsumedView.LAST_7_DAYS)) {
				// "Last 7 Days"
				start.add(Calendar.DAY_OF_YEAR, -7);
				// The start is seven days back and the end is now, so the walk yields up to eight
				// daily rows, today included.
				startYear = start.get(Calendar.YEAR);
				startMonth = start.get(Calendar.MONTH);
				startDay = start.get(Calendar.DAY_OF_MONTH);
				startTime.setTime(endTime.getTime());

			} else if (period.equals(DcmEnergyConsumedView.LAST_30_DAYS)) {
				// "Last 30 Days"
				start.add(Calendar.DAY_OF_MONTH, -30);
				startYear = start.get(Calendar.YEAR);
				startMonth = start.get(Calendar.MONTH);
				startDay = start.get(Calendar.DAY_OF_MONTH);
				startTime.setTime(endTime.getTime());

			} else if (period.equals(DcmEnergyConsumedView.LAST_WEEK)) {
				// "Last Week"
				start.add(Calendar.WEEK_OF_YEAR, -1);
				// Moves to day-of-week 1 (Calendar.SUNDAY) of the previous week and sets the end
				// six days later, so with a Sunday-first week the range runs Sunday to Saturday.
				start.set(Calendar.DAY_OF_WEEK, 1);
				startYear = start.get(Calendar.YEAR);
				startMonth = start.get(Calendar.MONTH);
				startDay = start.get(Calendar.DAY_OF_MONTH);
				start.add(Calendar.DAY_OF_WEEK, 6);
				endTime.setTime(start.getTime());
				startTime.setTime(endTime.getTime());

			} else if (period.equals(DcmEnergyConsumedView.LAST_MONTH)) {
				// "Last Month"
				start.add(Calendar.MONTH, -1);
				startYear = start.get(Calendar.YEAR);
				startMonth = start.get(Calendar.MONTH);
				startDay = 1;
				// The end is the last day of the previous month, whose length comes from
				// getActualMaximum, for example 28 or 29 for February.
				start.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH));
				endTime.setTime(start.getTime());
				startTime.setTime(endTime.getTime());

			} else if (period.equals(DcmEnergyConsumedView.LAST_YEAR)) {
				// "Last Year"
				start.add(Calendar.YEAR, -1);
				startYear = start.get(Calendar.YEAR);
				startMonth = 0;
				startDay = 1;
				// The range covers the whole previous year, from January 1 to December 31.
				start.set(Calendar.MONTH, 11);
				start.set(Calendar.DAY_OF_MONTH, start.getActualMaximum(Calendar.DAY_OF_MONTH));
				endTime.setTime(start.getTime());
				startTime.setTime(endTime.getTime());

			} else {
				// no lower bound: start from 1752-01-01
				startYear = 1752;
				startMonth = 0;
				startDay = 1;
				startTime.setTime(endTime.getTime());
			}
			
			// The newest bucket ends five minutes before the chosen end time, with seconds zeroed,
			// and allEndTime keeps this value as the end of the All summary.
			endTime.add(Calendar.MINUTE, -5);
			endTime.set(Calendar.SECOND,  0);
			startTime.setTime(endTime.getTime());
			allEndTime.setTime(endTime.getTime());
			
			try {
				while (true) {
					// Each bucket starts at midnight; the branches below then pull the start back
					// to the bucket's first day without going past the start date.
					startTime.set(Calendar.HOUR_OF_DAY, 0);
					startTime.set(Calendar.MINUTE, 0);
					startTime.set(Calendar.SECOND, 0);
					if (period.equals(DAY) || period.equals(LAST_7_DAYS) || period.equals(LAST_30_DAYS)) {
						startDate = (Application.NO_TIME_DATE_FORMAT).format(startTime.getTime());
					} else if (period.equals(WEEK) || period.equals(LAST_WEEK)) {
						// For weeks the start steps back day by day to day-of-week 1 but halts on
						// the start date. When the bucket end is itself day-of-week 1, the bucket
						// is that single day.
						if (endTime.get(Calendar.DAY_OF_WEEK) != 1) {
							while (startTime.get(Calendar.DAY_OF_WEEK) != 1) {
								if ((startYear == startTime.get(Calendar.YEAR))
										&& (startMonth == startTime.get(Calendar.MONTH))
										&& (startDay == startTime.get(Calendar.DAY_OF_MONTH))) {
									break;
								}
								startTime.add(Calendar.DAY_OF_WEEK, -1);
							}
						}
					} else if (period.equals(MONTH) || period.equals(LAST_MONTH)) {
						// Months start on day 1, except the start month, which begins on the start
						// day.
						if ((startYear != startTime.get(Calendar.YEAR)) || (startMonth != startTime.get(Calendar.MONTH))) {
							startTime.set(Calendar.DAY_OF_MONTH, 1);
						} else {
							startTime.set(Calendar.DAY_OF_MONTH, startDay);
						}
					} else if (period.equals(YEAR) || period.equals(LAST_YEAR) || period.equals(ALL)) {
						// Years start on January 1, except the start year, which begins on the
						// start month and day.
						if (startYear != startTime.get(Calendar.YEAR)) {
							startTime.set(Calendar.MONTH, 0);
							startTime.set(Calendar.DAY_OF_MONTH, 1);
						} else {
							startTime.set(Calendar.MONTH, startMonth);
							startTime.set(Calendar.DAY_OF_MONTH, startDay);
						}
					}
					
					startDate = (Application.NO_TIME_DATE_FORMAT).format(startTime.getTime());
					endDate = (Application.NO_TIME_DATE_FORMAT).format(endTime.getTime());
					
					//-----------------------------------------------------------------------------
					// AGGREGATION_LEVEL_SELF
					// COMPUTE_DEGREE
					PtData[] ptDatas = dcmCommander.getMetricData(selectedEntityId, MetricType.IT_EQPMNT_ENERGY, AggregationLevel.SELF, startTime, endTime,  
							-1, false);
					// A negative energy value marks missing data; outside the daily periods, the
					// first such bucket ends the walk.
					float itEqpmntEnergy = ptDatas[0].getValue(); // it_eqpmnt_energy(Wh)
					if (itEqpmntEnergy < 0) {
						// only daily periods tolerate a few missing values
						if (!(period.equals(DAY) || period.equals(LAST_7_DAYS) || period.equals(LAST_30_DAYS))
								|| tryForDay-- <= 0) {
							break;
						}
					} else {
						tryForDay = 3;
					}
					float degree = itEqpmntEnergy / 1000;//kWh
					//COMPUTE_DEGREE
					//-----------------------------------------------------------------------------
					ptDatas = dcmCommander.getMetricData(selectedEntityId, MetricType.IT_EQPMNT_PWR, AggregationLevel.SELF, startTime, endTime, 
							-1, false);
					float itEqpmntPwr = ptDatas[0].getValue(); // it_eqpmnt_pwr(W)
					// aggregation period in seconds
					int aggregationPeriod = (int)(itEqpmntEnergy / (itEqpmntPwr / 3600));
					float cpuDegree = -1;
					float memDegree = -1;
					//Real time electricity (kWh)=(Instantaneous power*Statistical period)/1000
					if (isNode) {
						//AGGREGATION_LEVEL_SELF
						//COMPUTE_CPU_DEGREE
						ptDatas = dcmCommander.getQueryData(selectedEntityId, QueryType.AVG_CPU_PWR, AggregationLevel.SELF, startTime, endTime, -1, false);
						float cpuPwr = ptDatas[0].getValue();//cpu W
						// CPU energy scales the average CPU power by that length: 30 W over 86400
						// s gives 720 Wh, or 0.72 kWh. Memory below uses the same formula.
						float cpuEnergy = cpuPwr/3600 * aggregationPeriod; //Wh
						cpuDegree = cpuEnergy /1000;//kWh
						
						//AGGREGATION_LEVEL_SELF
						//COMPUTE_MEM_DEGREE
						ptDatas = dcmCommander.getQueryData(selectedEntityId, QueryType.AVG_MEM_PWR, AggregationLevel.SELF, startTime, endTime,
								-1, false);
						float memPwr = ptDatas[0].getValue();//mem W
						float memEnergy = memPwr/3600 *aggregationPeriod; //Wh
						memDegree = memEnergy /1000;//kWh
					}
					// Values are rounded by Application.decimalPoint before they are stored,
					// summed and multiplied by the unit cost.
					degree = Application.decimalPoint(degree);
					cpuDegree = Application.decimalPoint(cpuDegree);
					memDegree = Application.decimalPoint(memDegree);
					// All adds no per-bucket rows; it only accumulates the totals used after the
					// loop.
					if (period.equals(ALL) == false) {
						EnergyConsumedData electricityData = new EnergyConsumedData(startDate, endDate, degree, cpuDegree,  memDegree,  
								Application.decimalPoint(unitCost * degree), 
								Application.decimalPoint(unitCost * cpuDegree),
								Application.decimalPoint(unitCost * memDegree), DcmChartUtility.KWH_UNIT);
						electricityDataList.add(electricityData);
					}
					// Because buckets run backward, allStartTime ends on the start of the oldest
					// bucket that got past the missing-data check.
					allStartTime.setTime(startTime.getTime());
					allDegree += degree;
					allCpuDegree += cpuDegree;
					allMemDegree += memDegree;
					
					// The walk stops after the bucket containing the start day; otherwise both
					// ends shift back one day.
					if (period.equals(DAY) || period.equals(LAST_7_DAYS) || period.equals(LAST_30_DAYS)) {
						if ((startYear == startTime.get(Calendar.YEAR)) && (startMonth == startTime.get(Calendar.MONTH))
								&& (startDay == startTime.get(Calendar.DAY_OF_MONTH))) {
							break;
						}
						startTime.add(Calendar.DAY_OF_MONTH, -1);
						endTime.add(Calendar.DAY_OF_MONTH, -1);
					} else if (period.equals(WEEK) || period.equals(LAST_WEEK)) {
						if ((startYear == startTime.get(Calendar.YEAR)) && (startMonth == startTime.get(Calendar.MONTH))
								&& (startDay == startTime.get(Calendar.DAY_OF_MONTH))) {
							break;
						}
						// The next week ends the day before this bucket began, so buckets never
						// overlap, and the top of the loop realigns the new start.
						startTime.add(Calendar.DAY_OF_MONTH, -1);
						endTime.setTime(startTime.getTime());
					} else if ((period.equals(MONTH) || period.equals(LAST_MONTH))) {
						if ((startYear == startTime.get(Calendar.YEAR)) && (startMonth == startTime.get(Calendar.MONTH))) {
							break;
						}
						// Both ends move back a month and the end is pushed to that month's last
						// day; the walk stops once the bucket lies in the start month.
						startTime.add(Calendar.MONTH, -1);
						endTime.add(Calendar.MONTH, -1);
						endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
					} else if ((period.equals(YEAR) || period.equals(LAST_YEAR) || period.equals(ALL))) {
						if (startYear == startTime.get(Calendar.YEAR)) {
							break;
						}
						// Both ends move back a year and the end is set to December 31; the walk
						// stops once the bucket lies in the start year.
						startTime.add(Calendar.YEAR, -1);
						endTime.add(Calendar.YEAR, -1);
						endTime.set(Calendar.MONTH, 11);
						endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
					// Every bucket after the newest ends at 23:59:59, so older buckets cover whole
					// days.
					endTime.set(Calendar.HOUR_OF_DAY, 23);
					endTime.set(Calendar.MINUTE, 59);
					endTime.set(Calendar.SECOND, 59);	
				}
				
				// All yields one row spanning allStartTime to allEndTime, with the summed kWh and
				// costs at the current unit price.
				if (period.equals(ALL)) {
					startDate = (Application.NO_TIME_DATE_FORMAT).format(allStartTime.getTime());
					endDate = (Application.NO_TIME_DATE_FORMAT).format(allEndTime.getTime());
					EnergyConsumedData electricityData = new EnergyConsumedData(startDate, endDate,
							allDegree, allCpuDegree, allMemDegree, 
							Application.decimalPoint(unitCost * allDegree), 
							Application.decimalPoint(unitCost * allCpuDegree),
							Application.decimalPoint(unitCost * allMemDegree), DcmChartUtility.KWH_UNIT);
					electricityDataList.add(electricityData);
				}	
			} catch (InterruptedException e) {
				// An interrupted query is logged, and the rows gathered so far are returned.
				Application.logException(e);
			}	
			return electricityDataList;
		}
	}
	
	/**
	 * Builds a PDF: a cover page with the title, entity, period and cost per kWh, then one chart
	 * page per five table rows, then the table drawn by Application.drawPdfTable. The document is
	 * returned still open; the caller stamps, saves and closes it.
	 */
	private PDDocument getPdf() throws IOException, InterruptedException {
		PDDocument doc = new PDDocument();
		int originalIndex = jScrollBar.getValue();
		Table table = tableViewer.getTable();
		int itemCount = table.getItemCount();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);

		content.beginText();
		content.setFont(PDType1Font.HELVETICA_BOLD, 24);
		content.setNonStrokingColor(Color.BLACK);
		content.newLineAtOffset(100, 500);
		content.showText(Application.MESSAGES.getString("DcmEnergyConsumedView.wastedPowerChart.title"));
		content.setFont(PDType1Font.HELVETICA_BOLD, 16);
		content.newLineAtOffset(0, -30);
		content.showText(Application.MESSAGES.getString("DcmEnergyConsumedView.entityLabel.text")+": " + entityText.getText());
		content.newLineAtOffset(0, -20);
		content.showText(Application.MESSAGES.getString("DcmEnergyConsumedView.periodLabel.text")+": " + periodCombo.getText());
		content.newLineAtOffset(0, -20);
		content.showText(Application.MESSAGES.getString("DcmEnergyConsumedView.costPerKWHLabel")+": $" + costPerKWHText.getText());
		content.endText();
		content.close();
		
		File jfreeChartFile = new File("jfreeChartTemp.png");
		// Each pass slides both datasets to the next five rows and renders the chart to a PNG in
		// the working directory at 570 by 500. Twelve rows give (12 - 1) / 5 = 2, so three pages
		// starting at indexes 0, 5 and 10; an empty table still gives one page, because -1 / 5 is
		// 0 in integer division.
		for (int i = 0; i <= ((itemCount - 1) / 5); i++) {
			electricityDataset.setFirstCategoryIndex(i * 5);
			costDataset.setFirstCategoryIndex(i * 5);
			Thread.sleep(10);
			ChartUtilities.saveChartAsPNG(jfreeChartFile, wsatedPowerChart, 570, 500);
			page = new PDPage();
			doc.addPage(page);
			content = new PDPageContentStream(doc, page);
			PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
			content.drawImage(tableImage, 20, 200, 570, 500);
			content.close();
		}
		// Restores the window that the scroll bar showed before the export.
		electricityDataset.setFirstCategoryIndex(originalIndex);
		costDataset.setFirstCategoryIndex(originalIndex);
		// The three electricity columns get wider PDF widths than the two date columns.
		int[] bounds = {100,100,124,124,124};
		Application.drawPdfTable(doc, table, titles, bounds);
		jfreeChartFile.delete();
		return doc;
	}
	
	/**
	 * Embeds an AWT frame in the SWT composite, with containerPanel added to it and the scroll bar
	 * on the east edge. The bar starts hidden with an empty range.
	 */
	private void initChart(Composite parent) {
		Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
		swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Frame frame = SWT_AWT.new_Frame(swtAwtComponent);

		containerPanel = new JPanel(new BorderLayout());
		jScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 0);
		jScrollBar.setVisible(false);
		jScrollBar.getModel().addChangeListener(new ChangeListener(){
			 
			@Override
            public void stateChanged(ChangeEvent event) {
				// Events are ignored while the bar is hidden; it stays hidden until a report has
				// more than five rows, which also covers the time before any dataset exists.
				if (!jScrollBar.isVisible()) {
					return;
				}
				electricityDataset.setFirstCategoryIndex(jScrollBar.getValue());
				costDataset.setFirstCategoryIndex(jScrollBar.getValue());
            }
        });
		
		frame.add(containerPanel);
		frame.add(jScrollBar, BorderLayout.EAST);
	}
	
	/**
	 * Rebuilds the datasets and a new chart from the rows, swaps the chart into containerPanel,
	 * and sizes the scroll bar to the row count.
	 */
	private void reCreatCharts(List<EnergyConsumedData> electricityDataList) {
		createBarLineDataset(electricityDataList);
		containerPanel.removeAll();
		wsatedPowerChart = DcmChartUtility.createElectricityBarLineChart(
				Application.MESSAGES.getString("DcmEnergyConsumedView.wastedPowerChart.title"),
				Application.MESSAGES.getString("DcmEnergyConsumedView.wastedPowerChart.periodAsix"),
				Application.MESSAGES.getString("DcmEnergyConsumedView.wastedPowerChart.electricityAsix"),
				Application.MESSAGES.getString("DcmEnergyConsumedView.wastedPowerChart.estimatedCost"),
				electricityDataset, costDataset, PlotOrientation.HORIZONTAL);
		containerPanel.add(DcmChartUtility.createChartPanel(wsatedPowerChart, false, false, false));

		// The bar gets value 0, an extent of five categories and a range of 0 to the row count, so
		// twelve rows let the value run from 0 to 7, each position showing five rows.
		jScrollBar.setValues(0, electricityDataset.getMaximumCategoryCount(), 0, electricityDataList.size());
		jScrollBar.setUnitIncrement(electricityDataset.getMaximumCategoryCount());//Maximum 5 items displayed
		if (electricityDataList.size() > 5) {
			jScrollBar.setVisible(true);
		} else {
			jScrollBar.setVisible(false);
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtilities.updateComponentTreeUI(containerPanel);
			}
		});
	}
	
	/**
	 * Re-runs the whole query for the current entity, period and price. Widget reads and writes
	 * happen inside Display.syncExec blocks, while the getData query runs on the calling thread
	 * between them.
	 */
	private void report() {
		final INode selectedEntity = Application.getDcmBufferData().getChartSetting().getSelectedEntity();
		if ((selectedEntity == null) || (period == null)) {
			return;
		}
		
		// Parses the price and shows the entity name on the UI thread. A parse failure shows an
		// invalid-cost message and leaves the table and chart as they were.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					unitCost = Float.parseFloat(costPerKWHText.getText());
					validCost = true;
				} catch (NumberFormatException e) {
					Application.messageDialog(2, Application.MESSAGES.getString("DcmEnergyConsumedView.message.invalidCost"), null);
					validCost = false;
				}
				
				entityText.setText(selectedEntity.getName());
				entityText.getParent().layout();
			}
		});
		
		if (validCost == false) {
			return;
		}
		
		final List<EnergyConsumedData> tableData = ModelProvider.INSTANCE.getData(period, unitCost);
		
		// The table input and chart rebuild go back to the UI thread; reCreatCharts touches Swing
		// components from there and posts only the final tree refresh to the AWT thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				tableViewer.setInput(tableData);
				reCreatCharts(tableData);	
			}
		});
	}
	
}
