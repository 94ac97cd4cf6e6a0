/*
 * Shows the stored status details of IPMI nodes in a read-only, scrollable text box, with an
 * optional read-only drop-down for picking one address or the ALL entry. setNeedData must be
 * called before the dialog is created, because createDialogArea reads the address array to decide
 * whether the drop-down and its label exist and which entry is shown first. Choosing an address
 * shows that node's detail from the status map; choosing ALL joins the details of every node.
 * setDetail writes straight into the text box, which exists only after createDialogArea.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.ipmi.IpmiNodeStatus;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DiagnosisIpmiNodeDetailDialog extends Dialog {

    private Combo ipmiNodeIpCombo;
    private Text detailText;
    /**
     * Extra drop-down entry meaning every node; it is put at the top of the list and compared by
     * text in the selection listener.
     */
    private String all = "ALL"; //$NON-NLS-1$
    private Map<String, IpmiNodeStatus> nodeStatusMap;
    private String[] ips;
    /**
     * Text the drop-down starts with; the listener below uses its own local value instead.
     */
    private String selectedIp;

    public DiagnosisIpmiNodeDetailDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeDetailDialog.title")); //$NON-NLS-1$
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES
                .getString("common.ok"), true); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout());
        container
                .setLayoutData(new GridData(GridData.FILL_BOTH));

        ScrolledComposite sc = new ScrolledComposite(container, SWT.H_SCROLL
                | SWT.V_SCROLL);
        sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Composite child = new Composite(sc, SWT.NONE);
        child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gridLayout = new GridLayout();

        // Two columns hold the label and the drop-down side by side; with no addresses the grid
        // keeps its default single column and only the detail box is built.
        if (ips.length > 0) {
            gridLayout.numColumns = 2;
        }

        child.setLayout(gridLayout);

        if (ips.length > 0) {
            Label ipmiNodeIplabel = new Label(child, SWT.NONE);
            ipmiNodeIplabel
                    .setText(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.ipmiNodeIplabel.text")); //$NON-NLS-1$

            ipmiNodeIpCombo = new Combo(child, SWT.BORDER | SWT.READ_ONLY);
            ipmiNodeIpCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
            ipmiNodeIpCombo.addSelectionListener(new SelectionListener() {

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {

                }

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // This local shadows the selectedIp field, which holds only the initial
                    // choice.
                    String selectedIp = ipmiNodeIpCombo.getText();
                    if (selectedIp.compareTo(all) == 0) {
                        showIpmiNodesStatus();
                    }
                    else {
                        // Looks up the chosen address in the status map; a node with a null detail
                        // clears the box instead of leaving the previous text.
                        String detail = nodeStatusMap.get(selectedIp).detail;
                        if (detail != null) {
                            detailText.setText(detail);
                        }
                        else {
                            detailText.setText(""); //$NON-NLS-1$
                        }
                    }
                }
            });

            ipmiNodeIpCombo.setItems(ips);
            // ALL is added after the addresses but at index 0, so for addresses a and b the list
            // reads ALL, a, b.
            ipmiNodeIpCombo.add(all, 0);
            // detailText is created further down, so this initial choice does not fill the box; it
            // stays empty until the user picks an entry or setDetail is called.
            ipmiNodeIpCombo.setText(selectedIp);
        }

        Group detailGroup = new Group(child, SWT.NONE);
        // Spans two columns so the group sits under the label and drop-down row and takes the
        // remaining space.
        detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 0));
        detailGroup.setLayout(new GridLayout());
        detailGroup.setText(Application.MESSAGES.getString("DiagnosisIpmiNodeDetailDialog.detailGroup.text")); //$NON-NLS-1$

        detailText = new Text(detailGroup, SWT.BORDER | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.READ_ONLY);
        detailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sc.setContent(child);
        // The minimum size is the content's preferred size, so scroll bars appear once the dialog
        // is made smaller than that.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 700);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Needs createDialogArea to have run, because detailText is created there.
     */
    public void setDetail(String detail) {
        detailText.setText(detail);
    }

    public void setNeedData(String[] ips, String selectedIp,
            Map<String, IpmiNodeStatus> nodeStatusMap) {
        this.ips = ips;
        this.selectedIp = selectedIp;
        this.nodeStatusMap = nodeStatusMap;
    }

    /**
     * Joins each non-null detail, each followed by a newline, in the map's iteration order.
     * Details "a" and "b" give a, newline, b, newline. Nodes without a detail add nothing, so if
     * every detail is null the box ends up empty.
     */
    private void showIpmiNodesStatus() {

        Iterator<IpmiNodeStatus> nodeIterator = nodeStatusMap.values().iterator();

        String detail = ""; //$NON-NLS-1$

        while (nodeIterator.hasNext()) {
            IpmiNodeStatus nodeStatus = nodeIterator.next();
            String nodeDetail = nodeStatus.detail;
            if (nodeDetail != null) {
                detail += nodeDetail + "\n"; //$NON-NLS-1$
            }
        }

        detailText.setText(detail);
    }
}
