/*
 * Collects the existing servers from a node tree, then lets the user enter or edit one server, and
 * refuses OK while the entered name or address matches another server of the same type. The caller
 * sets the edit mode and the original name and address, and passes the tree's top-level children
 * to setChildren, which walks groups recursively into serverList. configureShell reads the
 * application generation before createDialogArea runs, and that value picks the
 * generation-specific window text, title and message. okPressed resolves host names, checks for
 * duplicates, then lets the composite validate; any failure shows a message and keeps the dialog
 * open.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmServerComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DcmServerTitleAreaDialog extends TitleAreaDialog {

    /**
     * Used only to fetch a group's children while collecting servers.
     */
    private NodeManager serverNodeManager = Application.getServerNodeManager();
    private DcmServerComposite dcmServerComposite;
    /**
     * Null until setChildren runs; while it is null, okPressed skips every duplicate check.
     */
    private List<Server> serverList;
    private String text = Application.MESSAGES.getString("DcmServerTitleAreaDialog.text"); //$NON-NLS-1$
    /**
     * True when a new server is added; false when an existing one is edited, and then originalName
     * and originalIp identify that server so it is not reported as a clash with itself.
     */
    private Boolean isNew = true;
    private String originalName;
    private String originalIp;
    private int generation;

    public DcmServerTitleAreaDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // Stored here because JFace configures the shell before it builds the dialog area, and
        // createDialogArea reads this value. For example, generation 2 or higher selects the g2
        // texts in both places.
        generation = Application.getGeneration();

        if (generation >= 2) {
            text = Application.MESSAGES.getString("DcmServerTitleAreaDialog.g2.text"); //$NON-NLS-1$
        }

        newShell.setText(text);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                Application.MESSAGES.getString("common.ok"), true); //$NON-NLS-1$
        createButton(parent, IDialogConstants.CANCEL_ID,
                Application.MESSAGES.getString("common.cancel"), false); //$NON-NLS-1$
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                true));

        Composite container = new Composite(area, SWT.NONE);
        GridData gd_container = new GridData(GridData.FILL, GridData.FILL,
                true, true);
        container.setLayout(new GridLayout());
        container.setLayoutData(gd_container);

        dcmServerComposite = new DcmServerComposite(container, SWT.NONE);
        dcmServerComposite.setLayoutData(new GridData(GridData.FILL,
                GridData.FILL, true, true));

        if (generation < 2) {
            setTitle(Application.MESSAGES
                    .getString("DcmServerTitleAreaDialog.title")); //$NON-NLS-1$
            setMessage(Application.MESSAGES
                    .getString("DcmServerTitleAreaDialog.message")); //$NON-NLS-1$
        } else {
            setTitle(Application.MESSAGES
                    .getString("DcmServerTitleAreaDialog.g2.title")); //$NON-NLS-1$
            setMessage(Application.MESSAGES
                    .getString("DcmServerTitleAreaDialog.g2.message")); //$NON-NLS-1$
        }

        Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
        barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return area;
    }

    public DcmServerComposite getDcmServerComposite() {
        return dcmServerComposite;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500, 500);
    }

    /**
     * Depth-first walk: each Group is replaced by its children from the node manager and walked
     * again, each Server is appended to serverList in the order found, and other node kinds are
     * dropped. A null list ends that branch. serverList must exist before the first call, as
     * setChildren ensures.
     */
    private void getServerNode(List<INode> children) {
        if (children == null) {
            return;
        }

        for (INode node : children) {
            if (node instanceof Group) {
                List<INode> childList = serverNodeManager.getChildren(node
                        .getId());
                getServerNode(childList);
            } else if (node instanceof Server) {
                serverList.add((Server) node);
            }
        }
    }

    @Override
    protected void okPressed() {
        // check whether the server name or IP already exists
        int type = dcmServerComposite.getServerType();
        String name = dcmServerComposite.getServerNameText();
        String ip = dcmServerComposite.getIpAddressText();
        // The address field may hold a host name, so it is replaced by the resolved address and
        // later comparisons are address to address. A null result means the name could not be
        // resolved, which stops OK with an error.
        String ipByHost = Application.getIpByHostName(ip);

        if (ipByHost != null) {
            ip = ipByHost;
        } else {
            // Invalid hostname.
            Application.messageDialog(2, Application.MESSAGES
                    .getString("DcmServerTitleAreaDialog.errorMessage.invalidHostname"), null); //$NON-NLS-1$
            return;
        }

        if (serverList != null) {
            for (Server server : serverList) {
                int serverType = server.getType();
                String nodeName = server.getName();

                if (serverType == type && nodeName.equals(name)) {
                    // When editing and the matching name is the original one, this is the server
                    // being edited, so it is skipped; the continue also skips its address check
                    // below.
                    if (!isNew && nodeName.equals(originalName)) {
                        continue;
                    } else {
                        Application.messageDialog(
                                2,
                                Application.MESSAGES
                                        .getString("DcmServerTitleAreaDialog.errorMessage.serverNameExisted"), //$NON-NLS-1$
                                null);
                        return;
                    }
                }

                String nodeIp = server.getIp();
                // Stored addresses may also be host names, so each is resolved the same way, and
                // the raw stored value is compared when resolution fails. nodeIp keeps the raw
                // value for the originalIp comparison.
                String tempIp = server.getIp();
                String nodeIpByHost = Application.getIpByHostName(nodeIp);

                if (nodeIpByHost != null) {
                    tempIp = nodeIpByHost;
                }

                if (serverType == type && tempIp.equals(ip)) {
                    // An address match is allowed only while editing and only when the matched
                    // server's raw stored address equals originalIp. Keeping the original address
                    // therefore passes, but adding a server, or matching another server's address,
                    // refuses OK.
                    if (isNew || !nodeIp.equals(originalIp)) {
                        Application.messageDialog(
                                2,
                                Application.MESSAGES
                                        .getString("DcmServerTitleAreaDialog.errorMessage.ipExisted"), //$NON-NLS-1$
                                null);
                        return;
                    }
                }
            }
        }

        // Field validation runs only after the duplicate checks pass; any exception it throws is
        // reported and prevents closing.
        try {
            dcmServerComposite.validateInput();
        } catch (Exception e) {
            Application.handleException(null, e);
            return;
        }

        super.okPressed();
    }

    public void setChildren(List<INode> children) {
        // Creates a fresh list on each call, so a second call replaces the collected servers
        // instead of adding to them.
        serverList = new ArrayList<Server>();
        getServerNode(children);
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public void setOriginalIp(String ip) {
        this.originalIp = ip;
    }

    public void setOriginalName(String name) {
        this.originalName = name;
    }
}
