/*
 * Builds a scrollable SWT panel that lists a BMC's software product keys in a sortable table and
 * lets the user activate or clear a key typed into a text field. setBMC stores the BMC address and
 * credentials and then calls show, which checks support, sets canOpen and refills the table;
 * activate and deactivate rely on those stored values, so setBMC must come first. After a
 * successful activate or a completed deactivate, the table is reloaded through show, and if a
 * server view and a positive entity id were given, that view rechecks the entity's keys. Errors
 * while filling rows go to the application handler rather than being thrown.
 */
package com.velvera.nmview.composites;

import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.ipmi.activation.CSWProductKey;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.swproductkey.AESSecretData;
import com.velvera.swproductkey.AESTool;
import com.velvera.swproductkey.ProductKey;
import com.velvera.swproductkey.ProductKeyActivation;
import com.velvera.swproductkey.SWIDEnum;

import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * This composite is the tool for activate key
 *
 */
public class ActivateSWFRUComposite extends Composite {
    /**
     * Localized header texts; entry i pairs with width i in tableColumnsWidth, so both arrays must
     * keep the same length (five) because the constructor loops over this one.
     */
    private final String tableColumns[] = { //
    Application.MESSAGES
            .getString("ActivateSWFRUComposite.tableColumn.type"), //$NON-NLS-1$
            Application.MESSAGES
                    .getString("ActivateSWFRUComposite.tableColumn.expired"), //$NON-NLS-1$
            Application.MESSAGES
                    .getString("ActivateSWFRUComposite.tableColumn.creationDate"), //$NON-NLS-1$
            Application.MESSAGES
                    .getString("ActivateSWFRUComposite.tableColumn.expirationDate"), //$NON-NLS-1$
            Application.MESSAGES
                    .getString("ActivateSWFRUComposite.tableColumn.key") };//$NON-NLS-1$

    /**
     * Column widths in pixels; the wide last column holds the full key string.
     */
    private final int tableColumnsWidth[] = { //
    150, 60, 180, 180, 3000 };
    private Table keyTable;
    private Text productKeyText;
    private String ip;
    private String id;
    private String password;
    private boolean canOpen;
    /**
     * Keys read from the BMC in show; deactivate uses each entry's list position to pick the slot
     * to clear.
     */
    private List<ProductKey> productKeyList;
    /**
     * Source of the table rows, one row per entry in list order.
     */
    private List<CSWProductKey> cswProductKeyList;
    private DcmServerView dcmServerView;
    /**
     * Stays -1 until setEntityId is called; the server view refresh runs only for values above
     * zero.
     */
    private long entityId = -1;

    /**
     * Create the composite
     * 
     * @param parent
     *            a widget which will be the parent of the new instance (cannot
     *            be null)
     * @param style
     *            the style of widget to construct
     */
    public ActivateSWFRUComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        
        // The content sits inside a ScrolledComposite so the panel scrolls when the table and
        // field exceed the space available.
        final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL
                | SWT.V_SCROLL);
        final Composite child = new Composite(sc, SWT.NONE);
        child.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
                false));

        child.setLayout(new GridLayout());

        // Table Label
        final Label keyTableLabel = new Label(child, SWT.NONE);
        keyTableLabel
                .setText(Application.MESSAGES
                        .getString("ActivateSWFRUComposite.keyTableLabel.text")); //$NON-NLS-1$

        // Table
        keyTable = new Table(child, SWT.FULL_SELECTION | SWT.BORDER);
        keyTable.setLinesVisible(true);
        keyTable.setHeaderVisible(true);
        // Grabs extra space in both directions so the table takes whatever the labels and text
        // field leave.
        GridData dcmRegisteredKeysData = new GridData(GridData.FILL,
                GridData.FILL, true, true, 4, 1);
        keyTable.setLayoutData(dcmRegisteredKeysData);

        for (int i = 0; i < tableColumns.length; i++) {
            TableColumn tableColumn = new TableColumn(keyTable, SWT.NONE);
            tableColumn.setText(tableColumns[i]);
            tableColumn.setWidth(tableColumnsWidth[i]);
            // Each header click goes to the shared sort listener from DcmServerView.
            tableColumn.addListener(SWT.Selection,
                    DcmServerView.getSortListener(keyTable));
        }
        // The table starts out sorted ascending on the first column.
        keyTable.setSortColumn(keyTable.getColumn(0));
        keyTable.setSortDirection(SWT.UP);

        // Key Text Field
        final Label productKeyLabel = new Label(child, SWT.NONE);
        productKeyLabel
                .setText(Application.MESSAGES
                        .getString("ActivateSWFRUComposite.productKeyLabel")); //$NON-NLS-1$

        GridData dcmProductKeyData = new GridData(GridData.FILL,
                SWT.CENTER, true, false);
        productKeyText = new Text(child, SWT.BORDER);
        productKeyText.setLayoutData(dcmProductKeyData);

        productKeyText.setFocus();
        sc.setContent(child);

        
        // The minimum size comes from the child's preferred size once all widgets exist; below it
        // scroll bars appear, and above it the expand flags stretch the content.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    /**
     * activate the key
     * 
     * @throws Exception
     */
    public void activate() throws Exception {
        // Empty input is rejected with a dialog before any BMC call.
        if (productKeyText.getText().isEmpty()) {
            Application
                    .messageDialog(
                            2,
                            Application.MESSAGES
                                    .getString("ActivateSWFRUComposite.errorMessage.emptyProductKey"), //$NON-NLS-1$
                            null);
            return;
        }

        // In debug mode, text beginning with "all" or "spm" is replaced by a new key for that
        // software id, dated now, whose secret data is encrypted against the BMC's MAC address;
        // the key bytes go through AESTool's encrypt-and-encode call and lose all whitespace. Any
        // other text is used unchanged.
        if (Application.isDebug()) {
            ProductKeyActivation pkActivation = new ProductKeyActivation(ip,
                    id, password);

            if (productKeyText.getText().startsWith("all")) {
                ProductKey aKey = new ProductKey();
                aKey.setSWID(SWIDEnum.SWID_ALL);
                aKey.setKeyCreationDate(new Date());
                aKey.setSecretData(AESSecretData.getEncryptedSecretData(
                        pkActivation.getMacAddress(), aKey.getRawSecretData()));
                productKeyText.setText(AESTool.getEncryptedAndBase64Encode(
                        ProductKey.getNumOfUnencryptBlock(),
                        pkActivation.getMacAddress(), aKey.getByteArray())
                        .replaceAll("\\s", ""));
            } else if (productKeyText.getText().startsWith("spm")) {
                ProductKey aKey = new ProductKey();
                aKey.setSWID(SWIDEnum.SWID_SPM);
                aKey.setKeyCreationDate(new Date());
                aKey.setSecretData(AESSecretData.getEncryptedSecretData(
                        pkActivation.getMacAddress(), aKey.getRawSecretData()));
                productKeyText.setText(AESTool.getEncryptedAndBase64Encode(
                        ProductKey.getNumOfUnencryptBlock(),
                        pkActivation.getMacAddress(), aKey.getByteArray())
                        .replaceAll("\\s", ""));
            }

        }

        // On failure the dialog uses the batch composite's message key, and the table is not
        // reloaded.
        if (!Application.activateNodeProductKey(ip, id, password,
                productKeyText.getText())) {
            Application
                    .messageDialog(
                            2,
                            Application.MESSAGES
                                    .getString("BatchActivateSWFRUComposite.errorMessage.connotActivate"), //$NON-NLS-1$
                            null);
            return;
        }

        // The table is reloaded before the success dialog, so the new key is already listed.
        show();
        Application
                .messageDialog(

                        3,
                        Application.MESSAGES
                                .getString("ActivateSWFRUComposite.information.successfullyActivate"), //$NON-NLS-1$
                        null);

        // Entity ids of zero or less, including the default -1, skip the server view refresh.
        if (dcmServerView != null && entityId > 0) {
            dcmServerView.checkSwProductKey(entityId);
        }
    }

    /**
     * The empty override lets this class extend Composite, which SWT otherwise refuses.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * deactivate the key
     * 
     * @throws Exception
     */
    public void deactivate() throws Exception {
        // An exception from this constructor ends deactivate before any key is cleared.
        ProductKeyActivation pkActivation = new ProductKeyActivation(ip, id,
                password);

        // Only the exact text "all" or "spm", ignoring case, matches, and every list entry with
        // that software id is cleared at position i + 1. For example, text "SPM" with the SPM id
        // on the second entry runs clearProductKey(2). With a null list nothing is cleared, but
        // the table is still reloaded.
        if (productKeyList != null) {
            for (int i = 0; i < productKeyList.size(); i++) {
                ProductKey pk = productKeyList.get(i);
                if (productKeyText.getText().equalsIgnoreCase("all")
                        && pk.getSWID() == SWIDEnum.SWID_ALL.getID()) {
                    pkActivation.clearProductKey(i + 1);
                } else if (productKeyText.getText().equalsIgnoreCase("spm")
                        && pk.getSWID() == SWIDEnum.SWID_SPM.getID()) {
                    pkActivation.clearProductKey(i + 1);
                }
            }
        }

        show();

        if (dcmServerView != null && entityId > 0) {
            dcmServerView.checkSwProductKey(entityId);
        }
    }

    public boolean isCanOpen() {
        return canOpen;
    }

    /**
     * Enter the bmc value
     * 
     * @param ip
     * @param id
     * @param password
     */
    public void setBMC(String ip, String id, String password) {
        // The values are stored before they are checked, so later calls use them even when the
        // check fails.
        this.ip = ip;
        this.id = id;
        this.password = password;

        // Any empty value marks the panel as unable to open and skips the BMC query in show.
        if (ip.isEmpty() || id.isEmpty() || password.isEmpty()) {
            Application
                    .messageDialog(
                            2,
                            Application.MESSAGES
                                    .getString("ActivateSWFRUComposite.errorMessage.isNotSupportSWFRU"), //$NON-NLS-1$
                            null);
            canOpen = false;
            return;
        }

        show();
    }

    public void setDcmServerView(DcmServerView dcmServerView) {
        this.dcmServerView = dcmServerView;
    }

    /**
     * Enter the entity id used to refresh the server view
     * 
     * @param entityId
     */
    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    private void show() {

        // Support is checked on every reload, so canOpen follows the latest query.
        if (!Application.isSWFRUSupported(ip, id, password)) {
            Application
                    .messageDialog(
                            2,
                            Application.MESSAGES
                                    .getString("ActivateSWFRUComposite.errorMessage.isNotSupportSWFRU"), //$NON-NLS-1$
                            null);
            canOpen = false;
            return;
        }

        canOpen = true;

        // Old rows are removed first, so a null or empty key list leaves the table empty.
        keyTable.setItemCount(0);

        cswProductKeyList = Application.getCSWProductKeyList(ip, id, password);

        if (cswProductKeyList == null || cswProductKeyList.size() < 1) {
            return;
        }

        ProductKeyActivation pkActivation = null;

        // A failure here is ignored: productKeyList may keep its earlier value and pkActivation
        // may stay null, in which case rows show only stored signatures.
        try {
            productKeyList = Application.getSWProductKeyList(ip, id, password);
            pkActivation = new ProductKeyActivation(ip, id, password);
        } catch (Exception ex) {
            // Do nothing
        }

        try {
            for (int i = 0; i < cswProductKeyList.size(); i++) {
                CSWProductKey cswProductKey = cswProductKeyList.get(i);

                String key = cswProductKey.getSignature();
                // A row with no signature takes the BMC's encrypted key at position i + 1, encoded
                // without whitespace, when an activation object exists and the key list is null or
                // longer than i. For example, with two stored keys, rows 0 and 1 can be filled and
                // row 2 keeps an empty key.
                if ((productKeyList == null || productKeyList.size() > i)
                        && (key == null || key.isEmpty()) && pkActivation != null) {
                    key = Base64.encode(
                            pkActivation.getEncryptedProductKey(i + 1))
                            .replaceAll("\\s", "");
                }

                // Passing index i adds rows in list order, and the column indexes match
                // tableColumns.
                TableItem tableItem = new TableItem(keyTable, i);
                tableItem.setText(0, cswProductKey.getSwName());
                tableItem.setText(1, String.valueOf(cswProductKey.bExpire));
                tableItem.setText(2, cswProductKey.getCreateDate());
                tableItem.setText(3, cswProductKey.getExpireDate());
                tableItem.setText(4, key != null ? key : "");
            }
            // Rows are sorted once filled; an exception while building them goes to the
            // application handler and keeps the rows added so far.
            DcmServerView.sortTable(keyTable);
        } catch (Exception ex) {
            Application.handleException(null, ex);
        }

    }

}
