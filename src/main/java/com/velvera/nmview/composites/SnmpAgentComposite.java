/*
 * Builds a scrollable SNMP settings panel that reads and writes the workbench preference store:
 * five severity check boxes, a port field, a table of alert targets and an embedded email alert
 * panel. Targets live in one comma-joined preference string. The add and delete handlers change
 * that string at once, and listTargets rebuilds the table from it after each change. The port and
 * check boxes are only written when save is called, and save also calls the email panel's save.
 */
package com.velvera.nmview.composites;

import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SnmpAgentComposite extends Composite {
	//SNMP Agent Settings
	public static final String SNMP_PORT = "SNMP_Port";
	/**
	 * Key for the target list, held as one string in which entries are joined by commas; it can
	 * start with a comma, because each add appends "," plus the new value.
	 */
	public static final String SNMP_TARGETS = "SNMP_Targets";
	public static final String SNMP_CRITICAL = "SNMP_Critical";
	public static final String SNMP_ERROR = "SNMP_Error";
	public static final String SNMP_WARNING = "SNMP_Warning";
	public static final String SNMP_INFORMATIVE = "SNMP_Informative";
	public static final String SNMP_CUSTOM = "SNMP_Custom";
	
	private static final String IPV4_REGEX = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))";
	public static final Pattern IPV4_PATTERN = Pattern.compile(IPV4_REGEX);
	
	/**
	 * Parallel to tableColumnsWidth: entry i is the header text of column i and entry i of the
	 * other array its width.
	 */
	private final String tableColumns[] = {Application.MESSAGES.getString("SnmpAgentComposite.tableColumn.ip")};
	private final int tableColumnsWidth[] = { 200 };
	
	private Text portText;
	private Button criticalButton;
	private Button errorButton;
	private Button warningButton;
	private Button informativeButton;
	private Button customButton;
	private Button addIpButton;
	private Button addHostnameButton;
	private Button deleteButton;
	private Table targetTable;
	
	private EmailAlertComposite emailAlertComposite; 
	
	/**
	 * The store is shared with whatever else reads these keys, so target edits are visible there
	 * as soon as a handler calls setValue.
	 */
	private IPreferenceStore store = PlatformUI.getPreferenceStore();
	
	public SnmpAgentComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		// The scrolled composite wraps every control; its minimum size is set only at the end of
		// the constructor, once all children exist.
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL); 
		
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		child.setLayout(gridLayout);
		
		// Ten grid columns fit the five check box and label pairs in one row.
		Group filterBySeverityLevelGroup = new Group(child, SWT.NONE);
		filterBySeverityLevelGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout filterBySeverityLevelGridLayout = new GridLayout();
		filterBySeverityLevelGridLayout.numColumns = 10;
		filterBySeverityLevelGroup.setLayout(filterBySeverityLevelGridLayout);
		filterBySeverityLevelGroup.setText(Application.MESSAGES.getString("SnmpAgentComposite.filterBySeverityLevelGroup.text"));
		
		// Each check box starts from the stored boolean under its key, and save writes the current
		// state back under the same key.
		criticalButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		criticalButton.setSelection(store.getBoolean(SNMP_CRITICAL));
		
		Label criticalLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		criticalLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.criticalLabel.text"));
		
		errorButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		errorButton.setSelection(store.getBoolean(SNMP_ERROR));
		
		Label errorLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		errorLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.errorLabel.text"));
		
		warningButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		warningButton.setSelection(store.getBoolean(SNMP_WARNING));
		
		Label warningLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		warningLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.warningLabel.text"));
		
		informativeButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		informativeButton.setSelection(store.getBoolean(SNMP_INFORMATIVE));
		
		Label informativeLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		informativeLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.informativeLabel.text"));
		
		customButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		customButton.setSelection(store.getBoolean(SNMP_CUSTOM));
		
		Label customLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		customLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.customLabel.text"));
		
		Group snmpGroup = new Group(child, SWT.NONE);
		snmpGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridLayout snmpGridLayout = new GridLayout();
		snmpGridLayout.numColumns = 3;
		snmpGroup.setLayout(snmpGridLayout);
		snmpGroup.setText(Application.MESSAGES.getString("SnmpAgentComposite.snmpGroup.text"));
		
		Composite portComposite = new Composite(snmpGroup, SWT.NONE);
		portComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 0));
		GridLayout portGridLayout = new GridLayout();
		portGridLayout.numColumns = 2;
		portComposite.setLayout(portGridLayout);
		
		Label portLabel = new Label(portComposite, SWT.NONE);
		portLabel.setText(Application.MESSAGES.getString("SnmpAgentComposite.portLabel.text"));
		
		portText = new Text(portComposite, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		portText.addVerifyListener(Application.DigitalVerifyListener);
		// The stored value is an int written by save, read back here as text for the field.
		portText.setText(store.getString(SNMP_PORT));
		
		addIpButton = new Button(snmpGroup, SWT.NONE);
		addIpButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		addIpButton.setText(Application.MESSAGES.getString("SnmpAgentComposite.addIpButton.text"));
		addIpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The validator runs on the dialog's text, and returning null marks the input as
				// valid, so OK is only usable for a full IPv4 match.
				InputDialog targetIpinputDialog = new InputDialog(getShell(), Application.MESSAGES.getString("SnmpAgentComposite.targetIpInputDialog.title"), Application.MESSAGES.getString("SnmpAgentComposite.targetIpInputDialog.message"), "", new IInputValidator() {
					@Override
					public String isValid(String newText) {
						Matcher ipv4Matcher = IPV4_PATTERN.matcher(newText);
						if(!ipv4Matcher.matches())
							return Application.MESSAGES.getString("SnmpAgentComposite.errorMessage.invalidIp");
						return null;
					}
				});
				if(targetIpinputDialog.open() == InputDialog.OK) {
					String targets = store.getString(SNMP_TARGETS);
					String ip = targetIpinputDialog.getValue();
					if(!Arrays.asList(targets.split(",")).contains(ip))
						store.setValue(SNMP_TARGETS, targets + "," + ip);
				}
				// Runs on OK and on cancel, so the table is rebuilt from the store either way.
				listTargets();
			}
		});
		
		addHostnameButton = new Button(snmpGroup, SWT.NONE);
		addHostnameButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		addHostnameButton.setText(Application.MESSAGES.getString("SnmpAgentComposite.addHostnameButton.text"));
		addHostnameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same flow as the IP dialog, but any text that InetAddress can resolve is
				// accepted, so names and literal addresses both pass.
				InputDialog targetIpinputDialog = new InputDialog(getShell(), Application.MESSAGES.getString("SnmpAgentComposite.targetHostnameInputDialog.title"), Application.MESSAGES.getString("SnmpAgentComposite.targetHostnameInputDialog.message"), "", new IInputValidator() {
					@Override
					public String isValid(String newText) {
						try {
							// Resolution can involve a name lookup, and the validator is called
							// again whenever the dialog text changes.
							InetAddress.getByName(newText);
						} catch (UnknownHostException e) {
							return Application.MESSAGES.getString("SnmpAgentComposite.errorMessage.invalidHostname");
						}
						return null;
					}
				});
				if(targetIpinputDialog.open() == InputDialog.OK) {
					String targets = store.getString(SNMP_TARGETS);
					String hostname = targetIpinputDialog.getValue();
					if(!Arrays.asList(targets.split(",")).contains(hostname))
						store.setValue(SNMP_TARGETS, targets + "," + hostname);
				}
				listTargets();
			}
		});
		
		deleteButton = new Button(snmpGroup, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		deleteButton.setText(Application.MESSAGES.getString("SnmpAgentComposite.deleteButton.text"));
		// Starts disabled because no row is selected; the table's selection listener and
		// listTargets decide its state afterwards.
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedItems = targetTable.getSelection();
				if(selectedItems.length == 0)
					return;
				String targets = store.getString(SNMP_TARGETS);
				// Each selected row is removed from the string in turn; for example ",a,ab" with
				// "a" removed becomes ",a,ab,", then ",ab," and, once the added comma is trimmed,
				// ",ab".
				for(TableItem item: selectedItems){
					// match whole entries only, so removing one target leaves longer ones intact
					targets = (targets + ",").replace("," + item.getText() + ",", ",");
					// Drops the trailing comma added just above, so the stored string never gains
					// one from a delete.
					targets = targets.substring(0, targets.length() - 1);
				}
				// Written once, after all selected rows are removed, then the table is rebuilt
				// from the new value.
				store.setValue(SNMP_TARGETS, targets);
				
				listTargets();
			}
		});
		
		// MULTI lets several targets be selected and deleted in one click.
		targetTable = new Table(snmpGroup, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		targetTable.setLinesVisible(true);
		targetTable.setHeaderVisible(true);
		targetTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		
		for(int i = 0 ; i < tableColumns.length; ++i) {
			TableColumn tableColumn = new TableColumn(targetTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Each header click uses the sort listener from DcmServerView built for this table.
			tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(targetTable));
		}
		
		// Column and direction are set before the first listTargets call, which passes this table
		// to DcmServerView.sortTable.
		targetTable.setSortColumn(targetTable.getColumn(0));
		targetTable.setSortDirection(SWT.UP);
		targetTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedItems = targetTable.getSelection();
				if(selectedItems.length == 0)
					deleteButton.setEnabled(false);
				else
					deleteButton.setEnabled(true);
			}
		});
		
		// Fills the table from the stored targets once the delete button and table both exist,
		// since listTargets uses both.
		listTargets();

		Group emailGroup = new Group(child, SWT.NONE);
		emailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridLayout emailGridLayout = new GridLayout();
		emailGridLayout.numColumns = 3;
		emailGroup.setLayout(emailGridLayout);
		emailGroup.setText(Application.MESSAGES.getString("SnmpAgentComposite.emailGroup.text"));

		emailAlertComposite = new EmailAlertComposite(emailGroup, SWT.NONE);
		emailAlertComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sc.setContent(child); 
		// Minimum size is the content's natural size, so scroll bars appear only when the viewport
		// is smaller than it, while the expand flags stretch the content when there is room.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT)); 
		sc.setExpandHorizontal(true); 
		sc.setExpandVertical(true);
	}
	
	/**
	 * Rebuilds every row from the stored string, skipping the empty pieces left by a leading
	 * comma, then sorts; the delete button is disabled because the rebuild clears the selection.
	 */
	private void listTargets() {
		deleteButton.setEnabled(false);
		// Setting the item count to zero removes all existing rows before new ones are added.
		targetTable.setItemCount(0);
		String targets = store.getString(SNMP_TARGETS);
		int i = 0;
		for(String target: targets.split(",")){
			if(!target.isEmpty()){
				// The index i counts only non-empty entries, so each new row is appended after the
				// last.
				TableItem tableItem = new TableItem(targetTable, i++);
				tableItem.setText(0, target);
			}
		}
		
		DcmServerView.sortTable(targetTable);
	}
	
	/**
	 * Returns false and stores nothing, not even the check boxes or email settings, when the port
	 * is invalid; returns true after every value is written.
	 */
	public boolean save() {
		int port;
		// Empty or non-numeric text falls back to 0, which the range check below rejects.
		try {
			port = Integer.parseInt(portText.getText());
		} catch (NumberFormatException e) {
			port = 0;
		}
		// Accepts 1 to 65535; for example "161" passes, while "0" and "70000" show the
		// invalid-port message.
		if(port < 1 || port > 65535) {
			Application.messageDialog(SWT.ICON_INFORMATION, Application.MESSAGES.getString("SnmpAgentComposite.errorMessage.invalidPort"), null);
			return false;
		}
		// Targets are not written here, because the add and delete handlers already stored them.
		store.setValue(SNMP_PORT, port);
		store.setValue(SNMP_CRITICAL, criticalButton.getSelection());
		store.setValue(SNMP_ERROR, errorButton.getSelection());
		store.setValue(SNMP_WARNING, warningButton.getSelection());
		store.setValue(SNMP_INFORMATIVE, informativeButton.getSelection());
		store.setValue(SNMP_CUSTOM, customButton.getSelection());
		
		// Called only after this panel's values are stored, and only when the port check passed.
		emailAlertComposite.save();
		return true;
	}
}
