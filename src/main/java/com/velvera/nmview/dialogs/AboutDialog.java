/*
 * Shows a modal about window with two collapsible tables, one of JVM system properties and one of
 * heap figures, plus a version and license label, a logo that opens a web page, and an OK button.
 * open() calls createContents to build the shell and widgets, then runs its own event loop until
 * the shell is disposed. The tables start empty. getSystemProperties and getRunTimeProperties fill
 * them when their expand item opens or its refresh button is pressed; each keeps the selected row
 * and sorts through DcmServerView. The expand listener resizes the two items so they share the
 * bar's height.
 */
package com.velvera.nmview.dialogs;

import com.velvera.license.LicenseException;
import com.velvera.license.Licenser;
import com.velvera.license.ProductDetailsException;
import com.velvera.nmlicense.NMLicenser;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.awt.Desktop;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AboutDialog extends Dialog {

    /**
     * Column titles, indexed together with tableColumnsWidth; both tables use these two columns,
     * property name then value.
     */
    private final String[] tableColumns = { Application.MESSAGES.getString("AboutDialog.tableColumn.property"),
            Application.MESSAGES.getString("AboutDialog.tableColumn.value") };
    /**
     * Pixel widths for the two columns, 420 in total, matched to tableColumns by index.
     */
    private final int[] tableColumnsWidth = { 150, 270 };

    private Object result;
    /**
     * Created in createContents, which must run before anything else touches it; onMonitorCenter
     * and the logo's cursor listener both use it.
     */
    private Shell shell;
    private Table systemTable;
    private Table runTimeTable;

    /**
     * Create the dialog.
     * 
     * @param parent
     */
    public AboutDialog(Shell parent) {
        this(parent, 0);
    }

    /**
     * Create the dialog.
     * 
     * @param parent
     * @param style
     */
    public AboutDialog(Shell parent, int style) {
        super(parent, style);
    }

    /**
     * Create contents of the dialog.
     */
    protected void createContents() {

        // APPLICATION_MODAL blocks input to the application's other windows while the loop in
        // open() runs.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setLayout(new GridLayout());
        shell.setSize(600, 500);
        shell.setText(Application.MESSAGES.getString("AboutDialog.title"));
        // Centering reads the shell's current bounds, so it has to come after setSize.
        onMonitorCenter();

        // -------------------Composite-------------------
        Composite composite = new Composite(shell, 0);
        // Three columns: the expand bar and OK button span all three, the version label takes one
        // and the logo the other two.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // -------------------ExpandBar-------------------
        final ExpandBar bar = new ExpandBar(composite, SWT.H_SCROLL | SWT.V_SCROLL);
        // The third argument fixes each item's position, system properties first and run-time
        // second.
        final ExpandItem systemItem = new ExpandItem(bar, 0, 0);
        final ExpandItem runTimeItem = new ExpandItem(bar, 0, 1);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

        bar.addExpandListener(new ExpandListener() {
            // When one item collapses, the other, if it is open, gets the whole usable height,
            // which is the bar height minus 80.
            public void itemCollapsed(ExpandEvent event) {
                ExpandItem expandItem = (ExpandItem) event.item;
                // Items are told apart by their localized text, so these keys must match the ones
                // used when the items are labelled below.
                if (expandItem.getText().equals(Application.MESSAGES.getString("AboutDialog.expandItem.systemProperties"))) {
                    if (runTimeItem.getExpanded()) {
                        runTimeItem.setHeight(bar.getBounds().height - 80);
                    }
                } else if (expandItem.getText().equals(Application.MESSAGES.getString("AboutDialog.expandItem.runTimeProperties"))) {
                    if (systemItem.getExpanded()) {
                        systemItem.setHeight(bar.getBounds().height - 80);
                    }
                }
            }

            // The opened item's table is refilled first, then heights are set. If both items are
            // open, the usable height is split 70/30 with integer division: a 480-pixel bar leaves
            // 400, giving system 280 and run-time 120. Otherwise the opened item takes all 400.
            public void itemExpanded(ExpandEvent event) {
                ExpandItem expandItem = (ExpandItem) event.item;

                if (expandItem.getText().equals(Application.MESSAGES.getString("AboutDialog.expandItem.systemProperties"))) {
                    getSystemProperties();
                    if (runTimeItem.getExpanded()) {
                        systemItem.setHeight((bar.getBounds().height - 80) * 70 / 100);
                        runTimeItem.setHeight((bar.getBounds().height - 80) * 30 / 100);
                    } else {
                        systemItem.setHeight(bar.getBounds().height - 80);
                    }
                } else if (expandItem.getText().equals(Application.MESSAGES.getString("AboutDialog.expandItem.runTimeProperties"))) {
                    getRunTimeProperties();
                    if (systemItem.getExpanded()) {
                        systemItem.setHeight((bar.getBounds().height - 80) * 70 / 100);
                        runTimeItem.setHeight((bar.getBounds().height - 80) * 30 / 100);
                    } else {
                        runTimeItem.setHeight(bar.getBounds().height - 80);
                    }
                }
            }
        });

        // -------------------System Properties-------------------
        Composite systemBarComposite = new Composite(bar, 0);
        systemBarComposite.setLayout(new GridLayout());
        systemBarComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
        systemItem.setText(Application.MESSAGES.getString("AboutDialog.expandItem.systemProperties"));
        systemItem.setControl(systemBarComposite);
        Button refreshSystemButton = new Button(systemBarComposite, 0);
        refreshSystemButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        refreshSystemButton.setText(Application.MESSAGES.getString("common.refresh"));
        refreshSystemButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Refresh does nothing while the item is collapsed, so a hidden table is not
                // rebuilt.
                if (systemItem.getExpanded()) {
                    getSystemProperties();
                }
            }
        });
        // Table
        systemTable = new Table(systemBarComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        systemTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        systemTable.setLinesVisible(true);
        systemTable.setHeaderVisible(true);
        for (int i = 0; i < tableColumns.length; i++) {
            TableColumn tableColumn = new TableColumn(systemTable, SWT.NONE);
            tableColumn.setText(tableColumns[i]);
            tableColumn.setWidth(tableColumnsWidth[i]);
            // Each column gets its own sort listener bound to this table.
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(systemTable));
        }
        // Column 0 ascending is the initial sort indicator for the system table.
        systemTable.setSortColumn(systemTable.getColumn(0));
        systemTable.setSortDirection(SWT.UP);

        // -------------------Run Time Properties-------------------
        Composite runTimeBarComposite = new Composite(bar, 0);
        runTimeBarComposite.setLayout(new GridLayout());
        runTimeBarComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true));
        runTimeItem.setText(Application.MESSAGES.getString("AboutDialog.expandItem.runTimeProperties"));
        runTimeItem.setControl(runTimeBarComposite);
        Button refreshRunTimeButton = new Button(runTimeBarComposite, SWT.NONE);
        refreshRunTimeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        refreshRunTimeButton.setText(Application.MESSAGES.getString("common.refresh"));
        refreshRunTimeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // As with the system table, a collapsed run-time item ignores refresh.
                if (runTimeItem.getExpanded()) {
                    getRunTimeProperties();
                }

            }
        });
        // Table
        runTimeTable = new Table(runTimeBarComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        runTimeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        runTimeTable.setLinesVisible(true);
        runTimeTable.setHeaderVisible(true);
        for (int i = 0; i < tableColumns.length; i++) {
            TableColumn tableColumn = new TableColumn(runTimeTable, SWT.NONE);
            tableColumn.setText(tableColumns[i]);
            tableColumn.setWidth(tableColumnsWidth[i]);
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(runTimeTable));
        }
        
        // -------------------Version and license label-------------------
        Label nmview100Label = new Label(composite, SWT.NONE);
        nmview100Label.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
        // licenseInfo starts as the license type plus the localized edition word; the switch may
        // add days left or a node count in parentheses.
        final String licenseType = Application.getLicenseType();
        String licenseInfo = licenseType + " " + Application.MESSAGES.getString("common.edition");
        // The selector is the constant 3, so the branch shared by cases 2 and 3 is the one that
        // runs; case 1 holds the NMLicenser path.
        switch (3) {
            case 1:// NMLicenser
                // Evaluation shows days left. Advanced adds the node count only when checkLicense
                // accepts the activity key and license key pair.
                if (licenseType.equalsIgnoreCase("Evaluation")) {
                    licenseInfo += " (" + Application.MESSAGES.getString("common.left") + " " + Application.getTrialLeftDay() + " "
                            + Application.MESSAGES.getString("common.days") + ")";
                } else if (licenseType.equalsIgnoreCase("Advanced")) {
                    NMLicenser nmLicenser = Application.getNmLicenser();
                    byte[] aKey = nmLicenser.getActivityKey();
                    byte[] lKey = Application.getLicenseKey();
                    if (nmLicenser.checkLicense(aKey, lKey)) {
                        licenseInfo += " (" + nmLicenser.licenseNodes(aKey, lKey) + " " + Application.MESSAGES.getString("common.nodes") + " "
                                + Application.MESSAGES.getString("common.license") + ")";
                    }
                }
                break;
            case 2:
            case 3:
                // Trial shows days left; Advanced asks Licenser for the "Management node" feature
                // value and shows it as the node count.
                if (licenseType.equalsIgnoreCase("Trial")) {
                    licenseInfo += " (" + Application.MESSAGES.getString("common.left") + " " + Application.getTrialLeftDay() + " "
                    + Application.MESSAGES.getString("common.days") + ")";
                } else if (licenseType.equalsIgnoreCase("Advanced")) {
                    try {
                        licenseInfo += " (" + Licenser.GetFeatureValue("Management node") + " " + Application.MESSAGES.getString("common.nodes")
                                + " " + Application.MESSAGES.getString("common.license") + ")";
                    } catch (ProductDetailsException e) {
                        // The exception is thrown before the append completes, so after any of
                        // these three failures the label keeps the text without a node count, and
                        // the error goes to the application handler.
                        Application.handleException(null, e);
                    } catch (UnsupportedEncodingException e) {
                        Application.handleException(null, e);
                    } catch (LicenseException e) {
                        Application.handleException(null, e);
                    }
                }
                break;
        }
        nmview100Label.setText(Application.MESSAGES.getString("NMView.fullName") + " "
                + Platform.getBundle(Application.UI.getString("NMView.id")).getHeaders().get("Bundle-Version") + " (build "
                + Platform.getBundle(Application.UI.getString("NMView.id")).getHeaders().get("Build-ID") + ")" + "\n" + licenseInfo + "\n"
                + '\u00A9' + Calendar.getInstance().get(Calendar.YEAR) + " " + Application.MESSAGES.getString("Super.Micro.computer") + " \n"
                + Application.MESSAGES.getString("AboutDialog.message.allRightReserved"));
        
        // Sort runTimeTable
        runTimeTable.setSortColumn(runTimeTable.getColumn(0));
        runTimeTable.setSortDirection(SWT.UP);
            
        // -------------------Company Logo-------------------
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, true, false, 2, 1));
        label.setImage(Application.COMPANY_IMAGE);
        label.setToolTipText("http://www.vendor.example");
        // The page opens on mouse-up only when AWT Desktop browsing is supported; any failure,
        // such as a bad URI or no browser, goes to the application handler.
        label.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                if (Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.BROWSE)) {
                        try {
                            desktop.browse(new URI("http://www.vendor.example"));
                        } catch (Exception ex) {
                            Application.handleException(null, ex);
                        }
                    }
                }
            }
        });
        label.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e) {
                // The hand cursor is set on the whole shell while the pointer is over the logo;
                // setting null on exit restores the default.
                shell.setCursor(Application.HAND_CURSOR);
            }

            public void mouseExit(MouseEvent e) {
                shell.setCursor(null);
            }

        });
        
        // -------------------OK Button-------------------
        Button okButton = new Button(composite, 0);
        GridData g = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 3, 0);
        // Fixed 110-pixel button width.
        g.widthHint = 110;
        okButton.setLayoutData(g);
        okButton.setText(Application.MESSAGES.getString("common.ok"));
        okButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Disposing the active shell ends the loop in open() when that shell is this
                // dialog's.
                e.display.getActiveShell().dispose();
            }
        });
    }

    /**
     * Get Run time properties
     */
    private void getRunTimeProperties() {
        // Rebuilds the table with three rows: free, max and total heap in kilobytes by integer
        // division, so 268435456 bytes shows 262144 followed by the unit suffix.
        Runtime runTime = Runtime.getRuntime();
        String selectedItemText = "";
        // TableItem.getText() returns column 0, so the remembered value is the first selected
        // row's metric name.
        if (runTimeTable.getSelectionCount() != 0) {// remember the selected item
            selectedItemText = runTimeTable.getSelection()[0].getText();
        }
        // Setting the count to 0 disposes the old rows, so the indexes given to the new items
        // start at 0.
        runTimeTable.setItemCount(0);
        TableItem tableItem = new TableItem(runTimeTable, 0);
        tableItem.setText(0, Application.MESSAGES.getString("AboutDialog.tableItem.freeMemory"));
        tableItem.setText(1, runTime.freeMemory() / 1024 + Application.MESSAGES.getString("AboutDialog.memoryUnit.k"));
        tableItem = new TableItem(runTimeTable, 1);
        tableItem.setText(0, Application.MESSAGES.getString("AboutDialog.tableItem.maxMemory"));
        tableItem.setText(1, runTime.maxMemory() / 1024 + Application.MESSAGES.getString("AboutDialog.memoryUnit.k"));
        tableItem = new TableItem(runTimeTable, 2);
        tableItem.setText(0, Application.MESSAGES.getString("AboutDialog.tableItem.totalMemory"));
        tableItem.setText(1, runTime.totalMemory() / 1024 + Application.MESSAGES.getString("AboutDialog.memoryUnit.k"));

        TableItem[] items = runTimeTable.getItems();
        // Matching by name keeps the same metric selected across refreshes; sorting runs only
        // after the rows and selection are in place.
        for (int i = 0; i < items.length; i++) {// reselect item
            if (items[i].getText().equals(selectedItemText)) {
                runTimeTable.setSelection(items[i]);
            }
        }

        DcmServerView.sortTable(runTimeTable);
    }

    /**
     * Get System Properties
     */
    private void getSystemProperties() {
        // Adds one name/value row per system property in the key set's iteration order, then
        // sorts. Each key is cast to String, so a non-String key would throw ClassCastException.
        Properties properties = System.getProperties();
        Iterator<Object> propertyIterator = properties.keySet().iterator();
        int i = 0;
        String selectedItemText = "";
        if (systemTable.getSelectionCount() != 0) {// remember the selected item
            selectedItemText = systemTable.getSelection()[0].getText();
        }
        systemTable.setItemCount(0);
        while (propertyIterator.hasNext()) {
            String property = (String) propertyIterator.next();
            // The running index i appends each row at the end.
            TableItem tableItem = new TableItem(systemTable, i++);
            tableItem.setText(0, property);
            tableItem.setText(1, properties.getProperty(property));
            // The earlier selection is restored during the fill by matching the property name.
            if (tableItem.getText().equals(selectedItemText)) {// reselect item
                systemTable.setSelection(tableItem);
            }
        }
        DcmServerView.sortTable(systemTable);
    }

    private void onMonitorCenter() {
        // Centers the shell using the primary monitor's width and height: a 1920x1080 monitor and
        // a 600x500 shell give (660, 290).
        Rectangle monitorBounds = Display.getCurrent().getPrimaryMonitor().getBounds();
        Rectangle shellBounds = shell.getBounds();
        int x = (monitorBounds.width - shellBounds.width) / 2;
        int y = (monitorBounds.height - shellBounds.height) / 2;
        shell.setLocation(x, y);

    }

    /**
     * Open the dialog.
     * 
     * @return the result
     */
    public Object open() {
        // createContents must run first because it creates the shell that every later line uses.
        createContents();

        shell.setImage(Application.SHELL_IMAGE);

        shell.open();
        shell.layout();
        Display display = getParent().getDisplay();
        // Standard SWT modal loop: dispatch pending events and sleep when there are none, until
        // the OK button, the close box or anything else disposes the shell.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }
}
