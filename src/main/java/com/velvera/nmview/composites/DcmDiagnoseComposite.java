/*
 * Builds a scrollable form for discovering managed entities over an address range and listing them
 * in a sortable table, with a set of layout and drawing widgets below it. Pressing the
 * auto-control button makes discoverEntities read and check the form fields and ask the SpmWeb
 * client for entities using IPMI credentials. The result goes to autoAddEntities, which refills
 * the table. The SpmWeb client is created only in setDcmCommander, so that method has to run
 * before discovery starts. Below the table, a stacked group shows one control at a time, a row
 * group wraps its buttons, and a canvas lets the user drag a small circle with the mouse.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.NetworkDiscoveryTask;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.views.DcmServerView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DcmDiagnoseComposite extends Composite {
    /**
     * Column headers are localized once, when the composite is created. This array and the width
     * array below are parallel: the column loop walks this one and indexes the widths with the
     * same i, so both must keep the same length (five now).
     */
    private final String[] managedEntitiesTableColumns = { Application.MESSAGES.getString("common.status"),
            Application.MESSAGES.getString("common.ip"), Application.MESSAGES.getString("common.nm"),
            Application.MESSAGES.getString("common.power"), Application.MESSAGES.getString("common.temperature") };
    /**
     * Pixel widths in the same order as the headers, for example 60 for status and 80 for
     * temperature.
     */
    private final int[] managedEntitiesTableColumnsWidth = new int[] { 60, 100, 100, 100, 80 };
    private Table managedEntitiesTable;
    /**
     * The resume and suspend images from DcmEntityChartComposite mark the auto-control button's
     * two states, and the button starts in the start state.
     */
    private Image startAutoControlImage = DcmEntityChartComposite.RESUME_COLLECTION_IMAGE;
    private Image stopAutoControlImage = DcmEntityChartComposite.SUSPEND_COLLECTION_IMAGE;
    private Text startIpText;
    private Text endIpText;
    private Text subnetMaskText;
    private Text bmcUserText;
    private Text bmcPasswordText;
    private Text messageText;
    private Button autoControlButton;
    /**
     * Client for the discovery call; it stays null until setDcmCommander builds it.
     */
    private SpmWeb spmWeb;
    // Position of the circle drawn on the canvas
    private int X = 0;
    /**
     * X and Y are the top-left corner of the circle's 10 by 10 bounding box in canvas pixels, and
     * both start at 0. The drag listener writes them and the paint listener reads them.
     */
    private int Y = 0;

    /**
     * Create the composite.
     */
    public DcmDiagnoseComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());

        // All form content sits in one child composite inside this scrolled composite, so the
        // whole page scrolls when the view is smaller than the child's preferred size.
        final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL |
                SWT.V_SCROLL);
        Composite child = new Composite(sc, SWT.NONE);
        // Two columns: a label on the left and its input stretching to fill the right.
        child.setLayout(new GridLayout(2, false));

        Label startIpLabel = new Label(child, SWT.NONE);
        startIpLabel.setText(Application.MESSAGES.getString("DcmDiagnoseComposite.startIpLabel.text") + ":");
        startIpText = new Text(child, SWT.BORDER);
        startIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The shared IP verify listener from Application checks every edit to the three address
        // fields.
        startIpText.addVerifyListener(Application.IPVerifyListener);

        Label endIpLabel = new Label(child, SWT.NONE);
        endIpLabel.setText(Application.MESSAGES.getString("DcmDiagnoseComposite.endIpLabel.text") + ":");
        endIpText = new Text(child, SWT.BORDER);
        endIpText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        endIpText.addVerifyListener(Application.IPVerifyListener);

        Label subnetMaskLabel = new Label(child, SWT.NONE);
        subnetMaskLabel.setText(Application.MESSAGES.getString("DcmDiagnoseComposite.subnetMaskLabel.text") + ":");
        subnetMaskText = new Text(child, SWT.BORDER);
        subnetMaskText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // The mask is prefilled; discovery rejects an empty mask, so clearing this field makes the
        // button report an error.
        subnetMaskText.setText("255.255.255.0");
        subnetMaskText.addVerifyListener(Application.IPVerifyListener);

        Label bmcUserLabel = new Label(child, SWT.NONE);
        bmcUserLabel.setText(Application.MESSAGES.getString("dcm.node.bmcUser") + ":");
        bmcUserText = new Text(child, SWT.BORDER);
        bmcUserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        bmcUserText.setText("ADMIN");

        Label bmcPasswordLabel = new Label(child, SWT.NONE);
        bmcPasswordLabel.setText(Application.MESSAGES.getString("dcm.node.bmcPassword") + ":");
        // SWT.PASSWORD masks the typed characters.
        bmcPasswordText = new Text(child, SWT.PASSWORD | SWT.BORDER);
        bmcPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        bmcPasswordText.setText("ADMIN");

        autoControlButton = new Button(child, SWT.NONE);
        autoControlButton.setToolTipText(Application.MESSAGES.getString("DcmDiagnoseComposite.autoControlButton.start"));
        autoControlButton.setImage(startAutoControlImage);
        // The button keeps its state in its tooltip. While the tooltip equals the localized start
        // text, a press starts discovery; otherwise the press switches back to start.
        autoControlButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (autoControlButton.getToolTipText().equals(
                        Application.MESSAGES.getString("DcmDiagnoseComposite.autoControlButton.start"))) {
                    // If validation or the discovery call throws, the error goes to
                    // Application.handleException. The early return then leaves the tooltip, image
                    // and message in the start state, so the user can try again.
                    try {
                        autoAddEntities(discoverEntities());
                    } catch (Exception ex) {
                        Application.handleException(null, ex);
                        return;
                    }
                    autoControlButton.setToolTipText(Application.MESSAGES
                            .getString("DcmDiagnoseComposite.autoControlButton.stop"));
                    autoControlButton.setImage(stopAutoControlImage);
                    messageText
                            .setText(Application.MESSAGES.getString("DcmDiagnoseComposite.message.startAutoControl"));
                } else {
                    // Stopping only switches the tooltip, image and message back; the table keeps
                    // the rows from the last discovery.
                    autoControlButton.setToolTipText(Application.MESSAGES
                            .getString("DcmDiagnoseComposite.autoControlButton.start"));
                    autoControlButton.setImage(startAutoControlImage);
                    messageText
                            .setText(Application.MESSAGES.getString("DcmDiagnoseComposite.message.stopAutoControl"));
                }
            }
        });
        // Read-only field that follows the button in the grid and shows status messages.
        messageText = new Text(child, SWT.BORDER | SWT.READ_ONLY);
        messageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // This empty label fills one grid cell as a spacer.
        new Label(child, SWT.NONE);

        Group managedEntitiesGroup = new Group(child, SWT.NONE);
        managedEntitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // Six grid columns, with the table spanning all six.
        managedEntitiesGroup.setLayout(new GridLayout(6, false));
        managedEntitiesGroup.setText(Application.MESSAGES.getString("DcmDiagnoseComposite.managedEntitiesGroup.text"));
        managedEntitiesTable = new Table(managedEntitiesGroup, SWT.FULL_SELECTION | SWT.BORDER);
        managedEntitiesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                TableItem[] selectedItems = managedEntitiesTable.getSelection();
                if (selectedItems.length == 0) {
                    return;
                }
                if (!managedEntitiesTable.getSelection()[0].getText(4).equals("Finished")) {
                    return;
                }
            }
        });
        managedEntitiesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        managedEntitiesTable.setLinesVisible(true);
        managedEntitiesTable.setHeaderVisible(true);
        managedEntitiesTable.setFocus();
        managedEntitiesTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            }
        });

        // Each column gets its header text, its width and a selection listener that
        // DcmServerView.getSortListener builds for this table.
        for (int i = 0; i < managedEntitiesTableColumns.length; i++) {
            TableColumn tableColumn = new TableColumn(managedEntitiesTable, SWT.NONE);
            tableColumn.setText(managedEntitiesTableColumns[i]);
            tableColumn.setWidth(managedEntitiesTableColumnsWidth[i]);
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(managedEntitiesTable));
        }
        // The table starts with column 0 as its sort column, in ascending order.
        managedEntitiesTable.setSortColumn(managedEntitiesTable.getColumn(0));
        managedEntitiesTable.setSortDirection(SWT.UP);

        // A StackLayout shows only its topControl and hides the other children. The 100-pixel
        // margin insets the shown control on the left and right.
        final StackLayout stackLayout = new StackLayout();
        stackLayout.marginWidth = 100;
        final Group tGroup = new Group(child, SWT.NONE);
        tGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tGroup.setLayout(stackLayout);
        final Button button0 = new Button(tGroup, SWT.PUSH);
        button0.setText("button0");
        final Button button1 = new Button(tGroup, SWT.PUSH);
        button1.setText("button1");
        Table button2 = new Table(tGroup, SWT.BORDER);
        button2.setLinesVisible(true);
        for (int i = 0; i < 2; i++) {
            TableItem tableItem = new TableItem(button2, SWT.NONE);
            tableItem.setText("Item" + i);
        }
        final Combo button3 = new Combo(tGroup, SWT.NONE);
        button3.setItems(new String[] { "Item 1", "Item 2", "Item 2" });
        button3.setText("button3");
        // button0 is shown first; button1, the table and the combo stay hidden until topControl
        // changes.
        stackLayout.topControl = button0;
        Button button4 = new Button(child, SWT.NONE);
        button4.setText("button4");
        button4.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new topControl does not appear on screen until the group is laid out again,
                // which is why layout() is called next.
                stackLayout.topControl = button3;
                tGroup.layout();
            }
        });

        // RowLayout places the buttons left to right and wraps them onto new rows when the group
        // is too narrow. The side margins add to marginWidth and marginHeight, so the outer gaps
        // are 14 left, 18 right, 13 top and 22 bottom.
        RowLayout rowLayout = new RowLayout();
        rowLayout.marginWidth = 6;
        rowLayout.marginHeight = 6;
        rowLayout.marginLeft = 8;
        rowLayout.marginRight = 12;
        rowLayout.marginTop = 7;
        rowLayout.marginBottom = 16;
        rowLayout.spacing = 15;
        Group rGroup = new Group(child, SWT.NONE);
        rGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        rGroup.setLayout(rowLayout);
        Button button10 = new Button(rGroup, SWT.PUSH);
        button10.setText("button10");
        Button button11 = new Button(rGroup, SWT.PUSH);
        button11.setText("button11");
        Button button12 = new Button(rGroup, SWT.PUSH);
        button12.setText("button12");
        Button button13 = new Button(rGroup, SWT.PUSH);
        button13.setText("button13");
        Button button14 = new Button(rGroup, SWT.PUSH);
        button14.setText("button14");
        Button button15 = new Button(rGroup, SWT.PUSH);
        button15.setText("button15");
        Button button16 = new Button(rGroup, SWT.PUSH);
        button16.setText("button16");
        Button button17 = new Button(rGroup, SWT.PUSH);
        button17.setText("button17");
        Button button18 = new Button(rGroup, SWT.PUSH);
        button18.setText("button18");
        Button button19 = new Button(rGroup, SWT.PUSH);
        button19.setText("button19");
        Button button20 = new Button(rGroup, SWT.PUSH);
        button20.setText("button20");
        Button button21 = new Button(rGroup, SWT.PUSH);
        button21.setText("button21");

        // The nested group is itself one row item and wraps along with the buttons. Its own layout
        // has no extra top margin, so its top gap is 6.
        Group rGroup2 = new Group(rGroup, SWT.NONE);
        rGroup2.setText("Group");
        RowLayout rowLayout2 = new RowLayout();
        rowLayout2.marginWidth = 6;
        rowLayout2.marginHeight = 6;
        rowLayout2.marginLeft = 8;
        rowLayout2.marginRight = 12;
        rowLayout2.marginTop = 0;
        rowLayout2.marginBottom = 16;
        rowLayout2.spacing = 15;
        rGroup2.setLayout(rowLayout2);
        Button button110 = new Button(rGroup2, SWT.PUSH);
        button110.setText("button110");
        Button button111 = new Button(rGroup2, SWT.PUSH);
        button111.setText("button111");
        final Canvas drawingCanvas = new Canvas(child, SWT.NONE);
        // The canvas is painted on the system red color.
        Color color_white = getDisplay().getSystemColor(SWT.COLOR_RED);
        drawingCanvas.setBackground(color_white);
        // A one-element array lets the anonymous listener change the drag offset while the local
        // reference stays final. A null entry means no mouse button is held.
        final Point[] offset = new Point[1];
        drawingCanvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                e.gc.setLineWidth(2);
                // Draws a 10-pixel circle with its top-left corner at X, Y. After a drag to (40,
                // 25), for example, it covers 40 to 50 across and 25 to 35 down.
                e.gc.drawOval(X, Y, 10, 10);
            }
        });
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                switch (event.type) {
                case SWT.MouseDown:
                    // Both points are converted to display coordinates and subtracted, which gives
                    // the press position relative to the canvas origin. Any non-null value marks a
                    // drag in progress.
                    Point pt1 = drawingCanvas.toDisplay(0, 0);
                    Point pt2 = drawingCanvas.toDisplay(event.x, event.y);
                    offset[0] = new Point(pt2.x - pt1.x, pt2.y - pt1.y);
                    System.out.println("down");
                    break;
                case SWT.MouseUp:
                    // Releasing the button ends the drag, so later moves leave the circle where it
                    // is.
                    offset[0] = null;
                    break;
                case SWT.MouseMove:
                    if (offset[0] != null) {
                        // Move the circle to the pointer while dragging
                        X = event.x;
                        Y = event.y;
                        // redraw queues a paint event, and the paint listener then draws the
                        // circle at the new X and Y.
                        drawingCanvas.redraw();
                        System.out.println("redeaw");
                    }
                    System.out.println("move");
                    break;
                default:
                }
            }
        };
        drawingCanvas.addListener(SWT.MouseDown, listener);
        drawingCanvas.addListener(SWT.MouseUp, listener);
        drawingCanvas.addListener(SWT.MouseMove, listener);

        sc.setContent(child);
        // The minimum size is taken from the child's preferred size after every widget has been
        // added, so scrollbars appear once the viewport is smaller than that. Expanding both ways
        // lets the child grow to fill a larger viewport.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    /**
     * Rebuilds the table from the discovered entities and tries to keep the row the user had
     * selected.
     */
    private void autoAddEntities(List<EntityDiscoverInfo> entityDetailedInfoList) throws Exception {
        String selectedItemText = "";
        if (managedEntitiesTable.getSelectionCount() != 0) {
            // getText() with no index reads column 0 of the first selected row. An empty string
            // means nothing was selected.
            selectedItemText = managedEntitiesTable.getSelection()[0].getText();
        }
        // Setting the item count to zero removes every existing row before the new ones are added.
        managedEntitiesTable.setItemCount(0);
        for (int i = 0; i < entityDetailedInfoList.size(); i++) {
            EntityDiscoverInfo entityDiscoverInfo = entityDetailedInfoList.get(i);
            entityDiscoverInfo.getDeviceType();

            // Inserting at index i appends the rows in list order, because rows 0 to i-1 already
            // exist.
            TableItem tableItem = new TableItem(managedEntitiesTable, i);
            tableItem.setText(0, "OK");
            tableItem.setText(1, entityDiscoverInfo.getAddress());
            tableItem.setText(2, "NM 2.0");
            tableItem.setText(3, "180 W");
            tableItem.setText(4, "32 C");

            // setSelection replaces the current selection, so when several rows share the
            // remembered text, the last of them ends up selected.
            if (tableItem.getText().equals(selectedItemText)) {
                managedEntitiesTable.setSelection(tableItem);
            }
        }
        // The refilled table is handed to DcmServerView.sortTable together with its current sort
        // column and direction.
        DcmServerView.sortTable(managedEntitiesTable);
    }

    /**
     * Reads the five form fields, rejects the first empty one, and asks the SpmWeb client for
     * entities in the address range using IPMI and the BMC credentials.
     */
    private List<EntityDiscoverInfo> discoverEntities() throws Exception {
        String startIp = startIpText.getText();
        String endIp = endIpText.getText();
        String subnetMask = subnetMaskText.getText();
        String bmcUser = bmcUserText.getText();
        String bmcPassword = bmcPasswordText.getText();

        // Checks run in form order, so when both address fields are empty only the start-address
        // message is reported. The button handler passes that message on to the user.
        if (startIp.length() == 0) {
            throw new Exception(Application.MESSAGES.getString("DcmDiagnoseComposite.errorMessage.startIpEmpty"));
        }
        if (endIp.length() == 0) {
            throw new Exception(Application.MESSAGES.getString("DcmDiagnoseComposite.errorMessage.endIpEmpty"));
        }
        if (subnetMask.length() == 0) {
            throw new Exception(Application.MESSAGES.getString("DcmDiagnoseComposite.errorMessage.subnetMaskEmpty"));
        }
        if (bmcUser.length() == 0) {
            throw new Exception(Application.MESSAGES.getString("DcmDiagnoseComposite.errorMessage.bmcUserEmpty"));
        }
        if (bmcPassword.length() == 0) {
            throw new Exception(Application.MESSAGES.getString("DcmDiagnoseComposite.errorMessage.bmcPasswordEmpty"));
        }

        Property property;
        ProtocolType protocolType = null;
        List<Property> properties = new ArrayList<Property>();

        // Three properties are sent: the BMC key as an empty string, then the user and the
        // password from the form.
        property = new Property();
        protocolType = ProtocolType.IPMI;
        property.setName(EntityProperty.BMC_KEY);
        property.setValue("");
        properties.add(property);

        property = new Property();
        property.setName(EntityProperty.BMC_USER);
        property.setValue(bmcUser);
        properties.add(property);

        property = new Property();
        property.setName(EntityProperty.BMC_PASSWORD);
        property.setValue(bmcPassword);
        properties.add(property);

        NetworkDiscoveryTask networkDiscoveryTask = new NetworkDiscoveryTask();
        networkDiscoveryTask.setProtocolType(protocolType);
        networkDiscoveryTask.setStartIP(startIp);
        networkDiscoveryTask.setEndIP(endIp);
        networkDiscoveryTask.setNetMask(subnetMask);
        networkDiscoveryTask.setProperties(properties);

        // setDcmCommander must already have set spmWeb. The returned list goes straight to
        // autoAddEntities.
        return spmWeb.discoverEntities(startIp, endIp, subnetMask, protocolType, properties);
    }

    /**
     * Builds the SpmWeb client from the server behind the commander's DCM view; the commander
     * itself is not kept.
     */
    public void setDcmCommander(DcmCommander dcmCommander) {
        int port = Application.getRestApiPort();
        // In debug mode the port comes from the debug setting instead of the REST API port.
        if (Application.isDebug()) {
            port = Application.getSpmWebPortForDebug();
        }
        // The scheme follows the server's TLS flag: https when the flag is set, http otherwise,
        // with the same address and port either way.
        if (dcmCommander.getDcmView().getServer().isTls()) {
            spmWeb = new SpmWeb(dcmCommander.getDcmView().getServer().getIp(), port, "https");
        } else {
            spmWeb = new SpmWeb(dcmCommander.getDcmView().getServer().getIp(), port, "http");
        }
    }

}
