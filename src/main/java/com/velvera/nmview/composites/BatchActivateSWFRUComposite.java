/*
 * Provides a panel for batch activation of node product keys. Choosing a file with the button
 * parses it into npkList and shows each entry's MAC, IP, id and key in a sortable table.
 * activate() later walks that same list in list order: it checks the credentials, tests the IPMI
 * login and sends each key, and it stops at the first entry that fails. npkList is the only state
 * shared between loading and activating, so a file must be loaded before activate() is called.
 * getProductKeyListFromFile separately reads a key list file into ProductKeyListInstance objects,
 * skipping blank and comment lines.
 */
package com.velvera.nmview.composites;

import com.sun.org.apache.xml.internal.security.utils.Base64;
import com.velvera.nmview.Application;
import com.velvera.nmview.NodeProductKey;
import com.velvera.nmview.NodeProductKeyUtil;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.swproductkey.IPMICannotLoginException;
import com.velvera.swproductkey.IPMICmdErrorCompletionCodeException;
import com.velvera.swproductkey.InvalidIpmiIdPwException;
import com.velvera.swproductkey.InvalidProductKeyListFormatException;
import com.velvera.swproductkey.ProductKeyActivation;
import com.velvera.swproductkey.ProductKeyListInstance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class BatchActivateSWFRUComposite extends Composite {

    /**
     * Column headers for MAC, IP, id and key, in that order; the indexes must match the setText
     * indexes 0 to 3 in the file handler and the widths in tableColumnsWidth.
     */
    private final String[] tableColumns = {
        Application.MESSAGES.getString( "BatchActivateSWFRUComposite.tableColumn.mac" ),
        Application.MESSAGES.getString( "BatchActivateSWFRUComposite.tableColumn.ip" ),
        Application.MESSAGES.getString( "BatchActivateSWFRUComposite.tableColumn.id" ),
        Application.MESSAGES.getString( "BatchActivateSWFRUComposite.tableColumn.key" )};
    /**
     * Widths are paired with headers by index in the column loop, so both arrays must keep the
     * same length.
     */
    private final int[] tableColumnsWidth = {100, 100, 100, 400};

    private Table keyTable;
    private Text batchKeyFileText;
    /**
     * Null until a file parses successfully, replaced on each later successful parse, and read by
     * activate().
     */
    private List<NodeProductKey> npkList;
    
    public BatchActivateSWFRUComposite(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        // The content lives in a scrolled child so the controls can scroll when the panel is
        // smaller than the child's computed size.
        final ScrolledComposite sc = new ScrolledComposite(this,
                SWT.H_SCROLL | SWT.V_SCROLL);
        final Composite child = new Composite(sc, SWT.NONE);
        child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout gridLayout = new GridLayout();
        // Three columns hold the first row of label, read-only path field and select button.
        gridLayout.numColumns = 3;
        child.setLayout(gridLayout);
        
        Label batchKeyFileLabel = new Label(child, SWT.NONE);
        batchKeyFileLabel.setText(Application.MESSAGES.getString(
                "BatchActivateSWFRUComposite.batchKeyFileLabel"));
        
        batchKeyFileText = new Text(child, SWT.BORDER);
        batchKeyFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The path can only be set through the file dialog below.
        batchKeyFileText.setEditable(false);

        Button selectFileButton = new Button(child, SWT.NONE);
        selectFileButton.setText(Application.MESSAGES.getString(
                "BatchActivateSWFRUComposite.button.selectFile"));
        selectFileButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
                fileDialog.setFilterNames(new String[]{
                    Application.MESSAGES.getString("BatchActivateSWFRUComposite.dialog.filterName.txt"),
                    Application.MESSAGES.getString("BatchActivateSWFRUComposite.dialog.filterName.*")});
                // The extension filters pair by index with the filter names set above.
                fileDialog.setFilterExtensions(new String[]{"*.txt", "*.*"});

                String fileName = fileDialog.open();
                // A cancelled dialog returns null, which leaves the path, list and table
                // unchanged.
                if (fileName != null) {
                    batchKeyFileText.setText(fileName);
                    try {
                        // If parsing throws, the assignment never happens: the previous list and
                        // rows stay while the text field already shows the new path.
                        npkList = NodeProductKeyUtil
                                .parseNodeProductKeyListFromFile(fileName);
                        // Clearing first keeps rows from an earlier file from mixing with the new
                        // ones.
                        keyTable.setItemCount(0);
                        for (int i = 0; i < npkList.size(); i++) {
                            NodeProductKey aKey = npkList.get(i);
                            String id = aKey.getId();
                            String key = aKey.getNPKey();
                            // For Base64 entries, the raw key bytes are re-encoded and all
                            // whitespace is stripped, so any line breaks from the encoder do not
                            // reach the cell.
                            if(aKey.isBase64()){
                                key = Base64.encode(aKey.getKey())
                                        .replaceAll("\\s", "");
                            }
                            TableItem tableItem = new TableItem(keyTable, i);
                            tableItem.setText(0, aKey.getMac());
                            tableItem.setText(1, aKey.getIp());
                            // A missing id shows as an empty cell; activate() rejects such
                            // entries.
                            tableItem.setText(2, (id == null) ? "" : id);
                            tableItem.setText(3, key);
                        }
                        // Rows are added in file order, so sorting afterward puts them in the
                        // table's chosen sort order.
                        DcmServerView.sortTable(keyTable);
                    } catch (Exception ex) {
                        // Any parse or table error is passed to the application's handler rather
                        // than propagated out of the listener.
                        Application.handleException(null, ex);
                    }
                }

            }
        });

        Label keyTableLabel = new Label(child, SWT.NONE);
        keyTableLabel.setText(Application.MESSAGES.getString(
                "BatchActivateSWFRUComposite.keyTableLabel.text"));
        
        keyTable = new Table(child, SWT.BORDER | SWT.FULL_SELECTION);
        keyTable.setLinesVisible(true);
        keyTable.setHeaderVisible(true);
        keyTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));

        for (int i = 0; i < tableColumns.length; i++) {
            TableColumn tableColumn = new TableColumn(keyTable, SWT.NONE);
            tableColumn.setText(tableColumns[i]);
            tableColumn.setWidth(tableColumnsWidth[i]);
            // Every header shares the sort listener from DcmServerView, so clicking a column
            // re-sorts the table.
            tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(keyTable));
        }
        
        // The initial sort indicator is the MAC column, ascending.
        keyTable.setSortColumn(keyTable.getColumn(0));
        keyTable.setSortDirection(SWT.UP);


        sc.setContent(child);
        // The minimum size is the child's preferred size, so scrollbars appear only when the panel
        // is smaller than that.
        sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Throws unless a non-empty list was loaded. Entries are processed in list order, not in the
     * table's sorted order. An exception on one entry stops the loop, after the entries before it
     * have already been sent. The success dialog appears only when every entry passes.
     */
    public void activate() throws Exception{
        if (npkList == null || npkList.size() < 1) {
            throw new Exception(Application.MESSAGES.getString(
                    "BatchActivateSWFRUComposite.errorMessage.noItemToActivate"));
        }
        
        for (NodeProductKey aKey : npkList) {
            // The id and password check runs per entry inside the loop, so a bad third entry is
            // found only after the first two were activated.
            if(aKey.getId() == null || aKey.getPw() == null)
                throw new InvalidIpmiIdPwException(Application.MESSAGES.getString(
                    "BatchActivateSWFRUComposite.errorMessage.invalidIdPw"));
         
            String ip = aKey.getIp();
            String id = aKey.getId();
            String pw = aKey.getPw();
            String key = aKey.getNPKey();

            // The same encoding as in the table display, so the key sent matches the key shown.
            if(aKey.isBase64()){
                key = Base64.encode(aKey.getKey())
                        .replaceAll("\\s", "");
            } 
                     
            // Login is tested before activation, so a credential problem is reported with id@ip,
            // separately from an activation failure, which is reported with mac@ip.
            if (!ProductKeyActivation.isIpmiLoginable(ip, id, pw)) {
                throw new IPMICannotLoginException(
                        Application.MESSAGES.getString("BatchActivateSWFRUComposite.errorMessage.connotLogin") 
                        +  " (" + id + "@" + ip + ")");
            }

            if (!Application.activateNodeProductKey(ip, id, pw, key)) {
                throw new IPMICmdErrorCompletionCodeException(
                        Application.MESSAGES.getString("BatchActivateSWFRUComposite.errorMessage.connotActivate") 
                        + " (" + aKey.getMac() + "@" + ip + ") ");
            }
            
        }
        Application.messageDialog(3, Application.MESSAGES.getString(
                "BatchActivateSWFRUComposite.information.successfullyActivate"), null);
    }
    
    /**
     * The whole file is read into memory first and parsed afterward.
     */
    public ProductKeyListInstance[] getProductKeyListFromFile(String aFile)
            throws IOException, InvalidProductKeyListFormatException {
        List<String> lines = new ArrayList<String>();
        FileReader fileReader = new FileReader(new File(aFile));
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String aLine;
        while ((aLine = bufferedReader.readLine()) != null) {
            lines.add(aLine);
        }

        fileReader.close();

        List<ProductKeyListInstance> keyInstanceList = 
                new ArrayList<ProductKeyListInstance>();
        for (String line : lines) {
            // skip empty lines and commented
            if (line.trim().length() == 0 || line.trim().indexOf("#") == 0) {
                continue;
            }
            
            // A malformed line throws InvalidProductKeyListFormatException and aborts the whole
            // read.
            keyInstanceList.add(ProductKeyListInstance.parseAProductKeyListInstance(line));
        }

        // Data lines keep their file order, and a file with no data lines gives an empty array.
        return keyInstanceList.toArray(new ProductKeyListInstance[0]);
    }

}
