/*
 * Builds an energy-consumed report for a date range, shown in a sortable, filterable table with a
 * bar chart above it. The data can also be exported as a PDF. report() reads the two date pickers
 * and loads one EnergyConsumedData row per entity through ModelProvider. It then gives the same
 * list to the table viewer and, through reCreateChart, to a chart that shows ten categories at a
 * time. The filter text, the table comparator and the chart all share energyConsumedDataList and
 * filterString. Because of this, any change to sorting or filtering rebuilds the chart so that it
 * matches the table.
 */
package com.velvera.nmview.g2.composites;

import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PtData;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.swt.CalendarTip;
import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.views.comparators.DcmEnergyConsumeReportComparator;
import com.velvera.nmview.g2.views.data.EnergyConsumedData;
import com.velvera.nmview.jfreechart.DcmChartUtility;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;

public class DcmEnergyConsumedReportComposite extends Composite {

    /**
     * Singleton that turns the entity list of the DCM commander into report rows. It has no state
     * of its own; each call queries the commander again.
     */
    enum ModelProvider {
        INSTANCE;

        /**
         * Returns one row per entity, each carrying the entity's IT-equipment energy for the
         * range. If a single entity is interrupted, that entity is skipped. If the entity listing
         * is interrupted, the exception is logged and the list built so far is returned, which may
         * be empty. It never returns null.
         */
        public List<EnergyConsumedData> getData(Calendar startTime, Calendar endTime) {
            DcmBufferData dcmBufferData = Application.getDcmBufferData();
            DcmCommander dcmCommander = dcmBufferData.getDcmCommander();

            List<EnergyConsumedData> energyConsumedDataList = new ArrayList<EnergyConsumedData>();

            try {
                // The arguments -1, null and false ask for the full entity list; every node it
                // returns becomes a candidate row.
                List<INode> entities = dcmCommander.getEntities(-1, null, false);
                for (INode node : entities) {
                    try {
                        // The node's numeric type is used as an ordinal index into
                        // EntityType.values(), so it must lie within that enum's range.
                        String type = EntityType.values()[node.getType()].value();

                        EnergyConsumedData energyConsumedData = new EnergyConsumedData();
                        energyConsumedData.setEntity(node);
                        energyConsumedData.setEntityType(type);
                        energyConsumedData.setStartDate(Application.DATE_FORMAT.format(startTime.getTime()));
                        energyConsumedData.setEndDate(Application.DATE_FORMAT.format(endTime.getTime()));

                        // Only the first returned point is read, so this call must yield at least
                        // one PtData for each entity.
                        PtData[] ptDatas = dcmCommander.getMetricData((int) node.getId(), MetricType.IT_EQPMNT_ENERGY, AggregationLevel.SELF, startTime, endTime, -1,
                            false);
                        float itEqpmntPwr = ptDatas[0].getValue();
                        // Positive values are divided by 1000 and passed through
                        // Application.decimalPoint, so 2500 becomes 2.5 before rounding. Zero and
                        // negative values are kept as they are. Later, the table leaves negative
                        // values blank and the chart draws them as 0.
                        float itEqpmntPwrKwh = itEqpmntPwr > 0f ? Application.decimalPoint(itEqpmntPwr / 1000) : itEqpmntPwr;
                        energyConsumedData.setTotal(itEqpmntPwrKwh);

                        energyConsumedDataList.add(energyConsumedData);

                    } catch (InterruptedException e) {
                    }
                }
                return energyConsumedDataList;
            } catch (InterruptedException e) {
                Application.logException(e);
            }
            return energyConsumedDataList;
        }
    }

    /**
     * Localized label used for the fourth column header, the chart series key and the PDF heading.
     */
    public static final String ENERGY_CONSUMED = Application.MESSAGES.getString("common.energyConsumed");
    /**
     * Six column headers in display order. createColumns indexes this array by position, and
     * getPdf passes it to the PDF table, so its order must stay in step with both.
     */
    private String[] titles = { DcmEntityReportComposite.ENTITY_ID_TABLE_COLUMN, DcmEntityReportComposite.ENTITY_NAME_TABLE_COLUMN,
        DcmEntityReportComposite.ENTITY_TYPE_TABLE_COLUMN, ENERGY_CONSUMED + " (" + DcmChartUtility.KWH_UNIT + ")", Application.MESSAGES.getString("common.startDate"),
        Application.MESSAGES.getString("common.endDate") };

    private DateTime startDateTime;
    private DateTime endDateTime;
    private TableViewer tableViewer;
    private DcmEnergyConsumeReportComparator comparator;
    private SashForm sashForm;

    private JPanel counterContainerPanel;
    private JScrollBar jScrollBar;
    private TableColumn totalPowerColumn;

    /**
     * Stays null until report() first succeeds. The same list object serves as the table input and
     * is sorted in place for the chart.
     */
    private List<EnergyConsumedData> energyConsumedDataList;

    /**
     * Shows a ten-category window over the full dataset. The scroll bar and getPdf both move that
     * window by changing its first category index.
     */
    private SlidingCategoryDataset energyConsumedDataset;
    private JFreeChart energyConsumedChart;

    /**
     * The current filter text, shared by the table filter and the chart builder. An empty string
     * means that every row is shown.
     */
    private String filterString = "";

    /**
     * Set by report() to the start of the start day and the end of the end day. getPdf reads both
     * for its heading, so a report must have run first.
     */
    private Calendar startTime;
    private Calendar endTime;

    /**
     * Widget construction order matters. The chart pane is added to the sash before the table, so
     * weight arrays list the chart first. report() runs last because it needs both panes.
     */
    public DcmEnergyConsumedReportComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(1, false));

        Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        topComposite.setLayout(new GridLayout(12, false));

        startDateTime = new DateTime(topComposite, SWT.NONE);
        // Start and end dates default to yesterday.
        Calendar tempCalendar = Calendar.getInstance();
        // The picker shows today's date at this point. Subtracting one day gives yesterday, and
        // Calendar rolls back across month and year boundaries.
        tempCalendar.set(startDateTime.getYear(), startDateTime.getMonth(), startDateTime.getDay(), 0, 0, 0);
        tempCalendar.add(Calendar.DATE, -1);
        startDateTime.setDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));
        final CalendarTip startDateCalendarTip = new CalendarTip(startDateTime);
        startDateCalendarTip.setCoWorkDateTime(startDateTime);
        startDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                startDateCalendarTip.show(SWT.LEFT);
            }
        });

        Label toLabel = new Label(topComposite, SWT.NONE);
        toLabel.setText(" - ");
        endDateTime = new DateTime(topComposite, SWT.NONE);
        // Uses the same calendar as the start picker, so a fresh view covers exactly yesterday,
        // from 00:00:00 to 23:59:59.
        endDateTime.setDate(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DATE));
        final CalendarTip endDateCalendarTip = new CalendarTip(endDateTime);
        endDateCalendarTip.setCoWorkDateTime(endDateTime);
        endDateTime.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDown(MouseEvent e) {
                endDateCalendarTip.show(SWT.LEFT);
            }

        });

        Button queryButton = new Button(topComposite, SWT.NONE);
        queryButton.setText(Application.MESSAGES.getString("common.query"));
        queryButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The query runs inside a progress runnable. report() therefore reaches the
                // widgets through syncExec and does not touch them directly.
                Application.progressHandleException(new IRunnableWithProgress() {

                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        monitor.beginTask(Application.MESSAGES.getString("Application.progressDialog.queryDcmData"), IProgressMonitor.UNKNOWN);
                        report();
                        monitor.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
                        monitor.done();
                    }
                });
            }
        });

        final ToolBar toolBar = new ToolBar(topComposite, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
        toolBar.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ToolItem itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);

        // When checked, the weights become 0 for the chart and 100 for the table, which collapses
        // the chart pane. When unchecked, the 40/60 split is restored. The chart is rebuilt in
        // both cases.
        final ToolItem chartToolItem = new ToolItem(toolBar, SWT.CHECK);
        chartToolItem.setToolTipText(Application.MESSAGES.getString("DcmEnergyConsumedReportComposite.energyConsumedChart"));
        chartToolItem.setImage(Application.TO_TOP_IMAGE);
        chartToolItem.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                reCreateChart();
                if (chartToolItem.getSelection()) {
                    sashForm.setWeights(new int[] { 0, 100 });
                } else {
                    sashForm.setWeights(new int[] { 40, 60 });
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

        });

        // A separator tool item hosts the filter Text control. The text is packed first so that
        // its width can size the separator.
        itemSeparator = new ToolItem(toolBar, SWT.SEPARATOR);
        final Text filterText = new Text(toolBar, SWT.BORDER);
        filterText.pack();
        itemSeparator.setWidth(filterText.getBounds().width);
        itemSeparator.setControl(filterText);

        filterText.addListener(SWT.KeyUp, new Listener() {

            @Override
            public void handleEvent(Event event) {
                // Each key release updates the shared filter and refreshes the table. It then
                // rebuilds the chart so that the bars match the visible rows.
                filterString = filterText.getText();
                tableViewer.refresh();
                reCreateChart();
            }
        });

        Composite mainComposite = new Composite(this, SWT.BORDER);
        mainComposite.setLayout(new FillLayout());
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sashForm = new SashForm(mainComposite, SWT.VERTICAL);
        initPowerChart(sashForm);

        createTableViewer(sashForm);
        sashForm.setWeights(new int[] { 40, 60 });

        report();
    }

    /**
     * Rebuilds energyConsumedDataset from the list, already sorted, applying the same
     * case-insensitive substring filter as the table viewer. Negative totals are drawn as 0.
     * Category keys are lowercased entity names, so entities with the same name share one column,
     * and the value added last replaces the earlier ones.
     */
    private void createBarLineDataset(List<EnergyConsumedData> energyConsumedReportDataList) {
        DefaultCategoryDataset energyConsumedCategoryDataset = new DefaultCategoryDataset();
        energyConsumedDataset = new SlidingCategoryDataset(energyConsumedCategoryDataset, 0, 10);
        for (EnergyConsumedData data : energyConsumedReportDataList) {
            String id = Long.toString(data.getEntity().getId());
            String name = data.getEntity().getName().toLowerCase();
            String type = data.getEntityType().toLowerCase();
            // The total is matched in its Float.toString form; for example, a total of 2.5 matches
            // the filter "2.5" or "2.".
            String total = Float.toString(data.getTotal());
            String sDate = data.getStartDate().toLowerCase();
            String eDate = data.getEndDate().toLowerCase();
            String fString = filterString.toLowerCase();

            if (filterString.length() > 0 && !id.contains(fString) && !name.contains(fString) && !type.contains(fString) && !total.contains(fString)
                    && !sDate.contains(fString) && !eDate.contains(fString)) {
                continue;
            }

            float value = data.getTotal();
            energyConsumedCategoryDataset.addValue(value > 0f ? value : 0f, ENERGY_CONSUMED, name);
        }
    }

    /**
     * Adds the six columns in title order. Each label provider casts the element to
     * EnergyConsumedData, so the viewer input must contain only that type.
     */
    private void createColumns(final Composite parent, final TableViewer viewer) {
        int[] bounds = { 80, 200, 150, 150, 150, 150 };

        TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return new StringBuilder(String.valueOf(((EnergyConsumedData) element).getEntity().getId())).toString();
            }
        });

        col = createTableViewerColumn(titles[1], bounds[1], 1);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return ((EnergyConsumedData) element).getEntity().getName();
            }
        });

        col = createTableViewerColumn(titles[2], bounds[2], 2);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return ((EnergyConsumedData) element).getEntityType();
            }
        });
        col = createTableViewerColumn(titles[3], bounds[3], 3);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public Color getForeground(Object element) {
                float power = ((EnergyConsumedData) element).getTotal();
                // Totals above zero are shown in blue. Zero and negative totals are shown in red.
                return power > 0 ? Display.getCurrent().getSystemColor(SWT.COLOR_BLUE) : Display.getCurrent().getSystemColor(SWT.COLOR_RED);
            }

            @Override
            public String getText(Object element) {
                float power = ((EnergyConsumedData) element).getTotal();
                // Negative totals display as an empty cell, while zero displays as "0.0".
                return power >= 0f ? new StringBuilder(String.valueOf(power)).toString() : "";
            }
        });
        col.getColumn().setAlignment(SWT.RIGHT);

        col = createTableViewerColumn(titles[4], bounds[4], 4);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return ((EnergyConsumedData) element).getStartDate();
            }
        });
        col = createTableViewerColumn(titles[5], bounds[5], 5);
        col.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return ((EnergyConsumedData) element).getEndDate();
            }
        });
    }

    /**
     * At construction the input is still null, so the table starts empty until report() sets the
     * list. The initial sort is on the energy column, descending.
     */
    private void createTableViewer(final Composite parent) {
        tableViewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        tableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createColumns(parent, tableViewer);
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setInput(energyConsumedDataList);
        comparator = new DcmEnergyConsumeReportComparator();
        tableViewer.setComparator(comparator);
        tableViewer.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Elements that are not EnergyConsumedData always pass. Otherwise a row passes if
                // any one of its six display fields contains the filter text, ignoring case.
                if (filterString.length() == 0 || !(element instanceof EnergyConsumedData)) {
                    return true;
                } else {
                    EnergyConsumedData data = (EnergyConsumedData) element;
                    String id = Long.toString(data.getEntity().getId());
                    String name = data.getEntity().getName().toLowerCase();
                    String type = data.getEntityType().toLowerCase();
                    String total = Float.toString(data.getTotal());
                    String sDate = data.getStartDate().toLowerCase();
                    String eDate = data.getEndDate().toLowerCase();
                    String fString = filterString.toLowerCase();

                    if (!id.contains(fString) && !name.contains(fString) && !type.contains(fString) && !total.contains(fString) && !sDate.contains(fString)
                            && !eDate.contains(fString)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        });

        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // The table column is read back so that the sort indicator can be set on the energy
        // column. The comparator is told the same index, 3.
        totalPowerColumn = table.getColumn(3);
        table.setSortColumn(totalPowerColumn);
        table.setSortDirection(SWT.DOWN);
        comparator.setColumn(3);
        tableViewer.refresh();
    }

    /**
     * Creates a movable, resizable column. Clicking its header makes it the comparator's sort
     * column. The direction is read back from the comparator, so the comparator alone decides
     * whether the order flips.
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
                DcmEnergyConsumedReportComposite.this.comparator.setColumn(colNumber);
                int dir = DcmEnergyConsumedReportComposite.this.comparator.getDirection();
                DcmEnergyConsumedReportComposite.this.tableViewer.getTable().setSortDirection(dir);
                DcmEnergyConsumedReportComposite.this.tableViewer.getTable().setSortColumn(column);
                DcmEnergyConsumedReportComposite.this.tableViewer.refresh();
                // The chart is rebuilt here because sortChartDataset orders the bars by the
                // comparator that was just changed.
                reCreateChart();
            }
        });
        return viewerColumn;
    }

    /**
     * Produces a new document that the caller must save and close. It contains a title page, then
     * one chart page per ten-category slice, then the table pages from Application.drawPdfTable.
     * It needs a prior successful report() so that the times and the dataset exist.
     */
    public PDDocument getPdf() throws IOException, InterruptedException {
        PDDocument doc = new PDDocument();
        // The on-screen scroll position is saved here because the loop below moves the shared
        // sliding window.
        int originalIndex = jScrollBar.getValue();
        PDPage page = new PDPage();
        doc.addPage(page);

        PDPageContentStream content = new PDPageContentStream(doc, page);
        content.beginText();
        content.setFont(PDType1Font.HELVETICA_BOLD, 24);
        content.setNonStrokingColor(java.awt.Color.BLACK);
        // The heading is placed 100 points from the left and 500 from the bottom. The date range
        // goes 30 points below it in a smaller font.
        content.newLineAtOffset(100, 500);
        content.showText(new StringBuilder(ENERGY_CONSUMED).append(" ").append(Application.MESSAGES.getString("common.report")).toString());
        content.setFont(PDType1Font.HELVETICA_BOLD, 16);
        content.newLineAtOffset(0, -30);
        content.showText(new StringBuilder(Application.DATE_FORMAT.format(startTime.getTime())).append("-").append(Application.DATE_FORMAT.format(endTime.getTime()))
            .toString());
        content.endText();
        content.close();
        // The PNG is written to a relative path in the working directory, overwritten for each
        // slice and deleted at the end.
        File jfreeChartFile = new File("jfreeChartTemp.png");

        // One chart page per slice of ten categories
        int categoryCount = energyConsumedDataset.getUnderlyingDataset().getColumnCount();
        // With 25 categories, i takes the values 0, 1 and 2. The window starts at 0, 10 and 20,
        // giving three chart pages. With no categories, no chart page is added.
        for (int i = 0; i * 10 < categoryCount; i++) {
            energyConsumedDataset.setFirstCategoryIndex(i * 10);
            // A 10 ms pause comes before each render, after the window has moved.
            Thread.sleep(10);
            ChartUtilities.saveChartAsPNG(jfreeChartFile, energyConsumedChart, 570, 500);

            page = new PDPage();
            doc.addPage(page);

            content = new PDPageContentStream(doc, page);
            PDImageXObject tableImage = PDImageXObject.createFromFileByContent(jfreeChartFile, doc);
            // The 570 by 500 image is drawn at x=20, y=200, at its rendered size.
            content.drawImage(tableImage, 20f, 200f, 570f, 500f);
            content.close();
        }

        // The window is restored only when the saved value still indexes an existing category.
        // Otherwise it stays on the last slice exported.
        if (originalIndex < categoryCount) {
            energyConsumedDataset.setFirstCategoryIndex(originalIndex);
        }

        // The widths here are for the PDF table, not the screen. The two date columns are given a
        // width of 0.
        int[] bounds = { 60, 222, 140, 150, 0, 0 };
        Application.drawPdfTable(doc, getTable(), titles, bounds);

        jfreeChartFile.delete();

        return doc;
    }

    public Table getTable() {
        return tableViewer.getTable();
    }

    public String[] getTitles() {
        return titles;
    }

    /**
     * The chart lives in a Swing panel inside an SWT_AWT frame, with a horizontal scroll bar on
     * the south edge. The bar starts hidden with an empty range, and reCreateChart configures it
     * later.
     */
    private void initPowerChart(Composite parent) {
        Composite swtAwtComponent = new Composite(parent, SWT.EMBEDDED);
        swtAwtComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Frame frame = SWT_AWT.new_Frame(swtAwtComponent);
        counterContainerPanel = new JPanel(new BorderLayout());

        jScrollBar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, 0, 0);
        jScrollBar.setVisible(false);
        jScrollBar.getModel().addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {

                // Model changes made while the bar is hidden are ignored, including the reset that
                // reCreateChart performs for small datasets.
                if (!jScrollBar.isVisible()) {
                    return;
                }

                // The scroll value is used directly as the first category index of the window.
                // getPdf reads this value back to restore the on-screen window.
                energyConsumedDataset.setFirstCategoryIndex(jScrollBar.getValue());
            }
        });

        frame.add(counterContainerPanel);
        frame.add(jScrollBar, BorderLayout.SOUTH);
    }

    /**
     * Sorts the list, rebuilds the dataset and chart, and resets the scroll bar to the first
     * window. It expects report() to have set energyConsumedDataList, and it runs on the SWT
     * thread.
     */
    private void reCreateChart() {
        counterContainerPanel.removeAll();
        sortChartDataset();
        createBarLineDataset(energyConsumedDataList);

        energyConsumedChart = DcmChartUtility.createReportBarLineChart(Application.MESSAGES.getString("DcmEnergyConsumedReportComposite.energyConsumedChart"),
            Application.MESSAGES.getString("common.entityName"), Application.MESSAGES.getString("common.value"), energyConsumedDataset, PlotOrientation.VERTICAL);

        counterContainerPanel.add(new ChartPanel(energyConsumedChart));
        // Extent is the 10-category window and the maximum is the charted category count. For 35
        // categories the value runs from 0 to 25, and one unit step moves a whole window.
        int categoryCount = energyConsumedDataset.getUnderlyingDataset().getColumnCount();

        // The bar appears only when there are more categories than fit in one window.
        if (categoryCount > 10) {
            jScrollBar.setVisible(true);
        } else {
            jScrollBar.setVisible(false);
        }
        // The arguments are value 0, extent equal to the window size, minimum 0 and maximum equal
        // to the category count. For 8 categories the extent exceeds the maximum, which is
        // harmless because the bar is hidden.
        jScrollBar.setValues(0, energyConsumedDataset.getMaximumCategoryCount(), 0, categoryCount);
        jScrollBar.setUnitIncrement(energyConsumedDataset.getMaximumCategoryCount());

        // The Swing tree is refreshed on the AWT event thread, because this method runs on the SWT
        // thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                SwingUtilities.updateComponentTreeUI(counterContainerPanel);
            }
        });
    }

    /**
     * May be called from the progress runnable off the UI thread. Both widget reads and viewer
     * updates are therefore wrapped in syncExec, while the data fetch runs on the calling thread.
     */
    private void report() {

        Display.getDefault().syncExec(
            new Runnable() {

                @Override
                public void run() {
                    startTime = Calendar.getInstance();
                    endTime = Calendar.getInstance();
                    // The range covers whole days, from 00:00:00 on the start date to 23:59:59 on
                    // the end date. A single-day range is therefore valid.
                    startTime.set(startDateTime.getYear(), startDateTime.getMonth(), startDateTime.getDay(), 0, 0, 0);
                    endTime.set(endDateTime.getYear(), endDateTime.getMonth(), endDateTime.getDay(), 23, 59, 59);
                }
            });

        // The range is rejected only when the start date falls after the end date. In that case a
        // dialog is shown, and the previous data, table and chart stay unchanged.
        if (startTime.getTimeInMillis() >= endTime.getTimeInMillis()) {
            Application.messageDialog(2, Application.MESSAGES.getString("DcmPolicyDataComposite.exception.dateFault"), null);
            return;
        }

        // The field is replaced with a new list, and the viewer input is then pointed at that same
        // list on the UI thread.
        energyConsumedDataList = ModelProvider.INSTANCE.getData(startTime, endTime);
        Display.getDefault().syncExec(new Runnable() {

            @Override
            public void run() {
                tableViewer.setInput(energyConsumedDataList);
                reCreateChart();
            }
        });
    }

    /**
     * Sorts the shared list in place with the table's own comparator, passing a null viewer. As a
     * result, the chart categories appear in the same order as the table rows.
     */
    private void sortChartDataset() {
        Collections.sort(energyConsumedDataList, new Comparator<EnergyConsumedData>() {

            @Override
            public int compare(EnergyConsumedData o1, EnergyConsumedData o2) {
                return comparator.compare(null, o1, o2);
            }
        });
    }
}
