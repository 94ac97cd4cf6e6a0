/*
 * Builds an SWT panel for editing alert settings and keeps it in step with an `SpmWeb` instance.
 * The panel has severity-filter check boxes, an SNMP port and target list, SMTP email fields, and
 * syslog server, protocol and port fields, all inside a scrollable area. `setSpmWeb` must be
 * called before `getDataFromSpmWebApi` or any button handler runs, because every one of them
 * dereferences `spmWeb`. Adding or deleting a target writes to `spmWeb` at once and redraws the
 * table through `listTargets`. Save validates the ports, and the syslog socket when TCP is chosen,
 * then writes everything back through `save` and reloads the widgets from `spmWeb`.
 */
package com.velvera.nmview.composites;

import com.velvera.jdcm.web.domain.EmailConfig;
import com.velvera.jdcm.web.domain.SyslogConfig;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.views.DcmServerView;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AlertConfigComposite extends Composite {
	/**
	 * Header text for the target table, one entry per column. The loop that builds the columns
	 * indexes this array and `tableColumnsWidth` with the same counter, so both arrays must keep
	 * the same length.
	 */
	private final String[] tableColumns = new String[] { Application.MESSAGES
			.getString("SnmpAgentComposite.tableColumn.ip"), };
	/**
	 * Pixel widths of the target table columns, matched to `tableColumns` by index.
	 */
	private final int[] tableColumnsWidth = new int[] { 200, };

	private Text portText;
	private Text smtpServerText;
	private Text smtpPortText;
	private Text fromText;
	private Text toText;
	private Text usernameText;
	private Text passwordText;
	private Text syslogServerText;
	private Text syslogPortText;

	private Button criticalButton;
	private Button errorButton;
	private Button warningButton;
	private Button informativeButton;
	/**
	 * Each of these five check boxes maps to one level string: Critical, Error, Warning,
	 * Informative or Custom. Both `save` and `getDataFromSpmWebApi` depend on that mapping.
	 */
	private Button customButton;

	private Button addIpButton;

	private Button addHostnameButton;

	private Button deleteButton;

	private Combo syslogProtocolCombo;

	private Table targetTable;

	/**
	 * Stays null until `setSpmWeb` is called, and every handler and load method calls through it.
	 */
	private SpmWeb spmWeb;
	/**
	 * Holds the list last fetched by `listTargets`, replaced on every refresh. It is null if
	 * `spmWeb` returned null.
	 */
	private List<String> targets;

	public AlertConfigComposite(Composite parent, int style) {
		super(parent, style);

		// FillLayout makes the single `ScrolledComposite` child take up all of this composite's
		// area.
		setLayout(new FillLayout());

		final ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL
				| SWT.V_SCROLL);

		// Child composite - alertConfigComposite
		final Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Two columns: the severity group and the button row span both, and the SNMP, email and
		// syslog groups each take one cell in the order they are created.
		child.setLayout(new GridLayout(2, false));

		// Filter by severity level group
		final Group filterBySeverityLevelGroup = new Group(child, SWT.NONE);
		filterBySeverityLevelGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1));
		// Ten columns let the five check box and label pairs sit on one row.
		filterBySeverityLevelGroup.setLayout(new GridLayout(10, false));
		filterBySeverityLevelGroup.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.filterBySeverityLevelGroup.text"));

		criticalButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		final Label criticalLabel = new Label(filterBySeverityLevelGroup,
				SWT.NONE);
		criticalLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.criticalLabel.text"));
		errorButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		final Label errorLabel = new Label(filterBySeverityLevelGroup, SWT.NONE);
		errorLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.errorLabel.text"));
		warningButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		final Label warningLabel = new Label(filterBySeverityLevelGroup,
				SWT.NONE);
		warningLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.warningLabel.text"));
		informativeButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		final Label informativeLabel = new Label(filterBySeverityLevelGroup,
				SWT.NONE);
		informativeLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.informativeLabel.text"));
		customButton = new Button(filterBySeverityLevelGroup, SWT.CHECK);
		final Label customLabel = new Label(filterBySeverityLevelGroup,
				SWT.NONE);
		customLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.customLabel.text"));

		// SNMP group
		final Group snmpGroup = new Group(child, SWT.NONE);
		snmpGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		snmpGroup.setLayout(new GridLayout(3, false));
		snmpGroup
				.setText(Application.MESSAGES.getString("SnmpAgentComposite.snmpGroup.text"));

		// Composite - snmpPortComposite
		Composite snmpPortComposite = new Composite(snmpGroup, SWT.NONE);
		// Spans all three columns of the SNMP group, so the port row sits above the table and the
		// three buttons.
		snmpPortComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 3, 0));
		snmpPortComposite.setLayout(new GridLayout(2, false));

		final Label portLabel = new Label(snmpPortComposite, SWT.NONE);
		portLabel.setText(Application.MESSAGES
				.getString("SnmpAgentComposite.portLabel.text"));
		portText = new Text(snmpPortComposite, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The same shared verify listener from Application is attached to all three port fields.
		portText.addVerifyListener(Application.DigitalVerifyListener);

		targetTable = new Table(snmpGroup, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.MULTI);
		targetTable.setLinesVisible(true);
		targetTable.setHeaderVisible(true);
		targetTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				4, 1));
		for (int i = 0; i < tableColumns.length; i++) {
			TableColumn tableColumn = new TableColumn(targetTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Every column gets DcmServerView's sort listener for this table, so clicking a header
			// re-sorts the rows.
			tableColumn.addListener(SWT.Selection,
					DcmServerView.getSortListener(targetTable));
		}

		// Preselects column 0, ascending, as the sort state, so the table has a sort column before
		// any header is clicked.
		targetTable.setSortColumn(targetTable.getColumn(0));
		targetTable.setSortDirection(SWT.UP);
		// Keeps Delete enabled only while at least one row is selected. `listTargets` clears the
		// table and disables the button again on every refresh.
		targetTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selectedItems = targetTable.getSelection();
				if (selectedItems.length == 0) {
					deleteButton.setEnabled(false);
				} else {
					deleteButton.setEnabled(true);
				}
			}
		});

		addIpButton = new Button(snmpGroup, SWT.NONE);
		addIpButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false));
		addIpButton
				.setText(Application.MESSAGES.getString("SnmpAgentComposite.addIpButton.text"));
		addIpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The validator returns an error message to reject the text and null to accept it.
				// InputDialog calls it as the user types and disables OK while a message is shown.
				InputDialog targetIpinputDialog = new InputDialog(
						AlertConfigComposite.this.getShell(),
						Application.MESSAGES
								.getString("SnmpAgentComposite.targetIpInputDialog.title"),
						Application.MESSAGES
								.getString("SnmpAgentComposite.targetIpInputDialog.message"),
						"", //$NON-NLS-1$
						new IInputValidator() {
							@Override
							public String isValid(String newText) {
								// `matches()` tests the whole text against the pattern, so text
								// that only contains an IPv4 address is rejected.
								if (!Application.IPV4_PATTERN
										.matcher(newText).matches()) {
									return Application.MESSAGES
											.getString("SnmpAgentComposite.errorMessage.invalidIp");
								}

								return null;
							}
						});
				// The target is stored only on OK. The table is refreshed whether or not the
				// dialog was cancelled.
				if (targetIpinputDialog.open() == Window.OK) {
					spmWeb.addSnmpTarget(targetIpinputDialog.getValue());
				}

				listTargets();
			}
		});

		addHostnameButton = new Button(snmpGroup, SWT.NONE);
		addHostnameButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		addHostnameButton
				.setText(Application.MESSAGES.getString("SnmpAgentComposite.addHostnameButton.text"));
		addHostnameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				InputDialog targetIpinputDialog = new InputDialog(
						AlertConfigComposite.this.getShell(),
						Application.MESSAGES
								.getString("SnmpAgentComposite.targetHostnameInputDialog.title"),
						Application.MESSAGES
								.getString("SnmpAgentComposite.targetHostnameInputDialog.message"),
						"", //$NON-NLS-1$
						new IInputValidator() {
							@Override
							public String isValid(String newText) {
								// Validates by resolving the name with `InetAddress.getByName`,
								// which runs on each edit of the field. IP literals are also
								// accepted.
								try {
									@SuppressWarnings("unused")
									InetAddress address = InetAddress
											.getByName(newText);
								} catch (UnknownHostException e) {
									return Application.MESSAGES
											.getString("SnmpAgentComposite.errorMessage.invalidHostname");
								}

								return null;
							}
						});
				if (targetIpinputDialog.open() == Window.OK) {
					// The text is stored exactly as typed; the address resolved during validation
					// is discarded.
					spmWeb.addSnmpTarget(targetIpinputDialog.getValue());
				}

				listTargets();
			}
		});

		deleteButton = new Button(snmpGroup, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false));
		deleteButton
				.setText(Application.MESSAGES
						.getString("SnmpAgentComposite.deleteButton.text"));
		// Starts disabled because nothing is selected until the table is filled and the user
		// clicks a row.
		deleteButton.setEnabled(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Returns early on an empty selection, so `deleteSnmpTarget` is never called with
				// an empty list.
				TableItem[] selectedItems = targetTable.getSelection();
				if (selectedItems.length == 0) {
					return;
				}

				List<String> delTargets = new ArrayList<String>();
				// `getText()` gives column 0, which holds the target string that was stored, so
				// the deletion keys match what `getSnmpTarget` returned.
				for (TableItem item : selectedItems) {
					delTargets.add(item.getText());
				}

				// All selected targets go in one call, then the table is reloaded to show what
				// remains.
				spmWeb.deleteSnmpTarget(delTargets);
				listTargets();
			}
		});

		// Email group
		final Group emailGroup = new Group(child, SWT.NONE);
		emailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		emailGroup.setLayout(new GridLayout(2, false));
		emailGroup.setText(Application.MESSAGES.getString("SnmpAgentComposite.emailGroup.text"));

		Label smtpServerLabel = new Label(emailGroup, SWT.NONE);
		smtpServerLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.smtpServerLabel"));
		smtpServerText = new Text(emailGroup, SWT.BORDER);
		smtpServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label smtpPortLabel = new Label(emailGroup, SWT.NONE);
		smtpPortLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.smtpPortLabel"));
		smtpPortText = new Text(emailGroup, SWT.BORDER);
		smtpPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		smtpPortText.addVerifyListener(Application.DigitalVerifyListener);

		Label fromLabel = new Label(emailGroup, SWT.NONE);
		fromLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.fromLabel"));
		fromText = new Text(emailGroup, SWT.BORDER);
		fromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label toLabel = new Label(emailGroup, SWT.NONE);
		toLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.toLabel"));
		toText = new Text(emailGroup, SWT.BORDER);
		toText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The empty label fills the first grid column, so the description lands in the second
		// column under the To field.
		new Label(emailGroup, SWT.NONE);

		Label toDescriptionLabel = new Label(emailGroup, SWT.NONE);
		toDescriptionLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.toDescriptionLabel"));

		Label usernameLabel = new Label(emailGroup, SWT.NONE);
		usernameLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.usernameLabel"));
		usernameText = new Text(emailGroup, SWT.BORDER);
		usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label passwordLabel = new Label(emailGroup, SWT.NONE);
		passwordLabel.setText(Application.MESSAGES
				.getString("EmailAlertComposite.passwordLabel"));
		// SWT.PASSWORD masks the typed characters.
		passwordText = new Text(emailGroup, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// Syslog group
		final Group syslogGroup = new Group(child, SWT.NONE);
		syslogGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		syslogGroup.setLayout(new GridLayout(2, false));
		syslogGroup
				.setText(Application.MESSAGES
						.getString("AlertConfigComposite.syslogGroup.text"));

		Label syslogServerLabel = new Label(syslogGroup, SWT.NONE);
		syslogServerLabel.setText(Application.MESSAGES
				.getString("AlertConfigComposite.syslogServerLabel"));
		syslogServerText = new Text(syslogGroup, SWT.BORDER);
		syslogServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Label syslogProtocolLabel = new Label(syslogGroup, SWT.NONE);
		syslogProtocolLabel.setText(Application.MESSAGES
				.getString("common.protocol"));
		syslogProtocolCombo = new Combo(syslogGroup, SWT.READ_ONLY);
		syslogProtocolCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false));
		// UDP is preselected. `getDataFromSpmWebApi` later sets the stored protocol.
		syslogProtocolCombo.setItems(new String[] { "UDP", "TCP", });
		syslogProtocolCombo.select(0);

		Label syslogPortLabel = new Label(syslogGroup, SWT.NONE);
		syslogPortLabel.setText(Application.MESSAGES
				.getString("common.port"));
		syslogPortText = new Text(syslogGroup, SWT.BORDER);
		syslogPortText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		syslogPortText.addVerifyListener(Application.DigitalVerifyListener);

		// Composite - buttonComposite
		Composite buttonComposite = new Composite(child, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false, 2, 1));

		Button sendTestAlertButton = new Button(buttonComposite, SWT.NONE);
		sendTestAlertButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				true, false));
		sendTestAlertButton
				.setText(Application.MESSAGES
						.getString("SnmpAlertComposite.sendTestAlertButton.text"));
		sendTestAlertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// No widget values are passed and `save` is not called first, so unsaved edits in
				// the form are not part of this request.
				spmWeb.sendTestAlert();
				Application
						.messageDialog(
								3,
								Application.MESSAGES
										.getString("SnmpAlertComposite.information.sentATestAlert"),
								null);
			}
		});
		Button saveAlertConfigButton = new Button(buttonComposite, SWT.NONE);
		saveAlertConfigButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false));
		saveAlertConfigButton
				.setText(Application.MESSAGES
						.getString("SnmpAlertComposite.saveAlertConfigButton.text"));
		saveAlertConfigButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Reloads only when `save` returns true. After a successful write the widgets
					// then show what `spmWeb` reports, and after a failed validation the user's
					// edits stay on screen.
					if (save()) {
						getDataFromSpmWebApi();
						Application
								.messageDialog(
										3,
										Application.MESSAGES
												.getString("SnmpAlertComposite.information.saveAlertConfig"),
										null);
					}
				} catch (UnsupportedEncodingException e1) {
					// `save` declares `UnsupportedEncodingException`, and this handler reports it
					// with the invalid-email-To message.
					Application
							.messageDialog(
									2,
									Application.MESSAGES
											.getString("SnmpAgentComposite.errorMessage.invalidEMailTo"),
									null);
				}
			}
		});
		sc.setContent(child);
		// The minimum size is computed once from the child's natural size, so scroll bars appear
		// only when the view is smaller than that.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	/**
	 * Clears all five check boxes, then checks each one whose level name appears in the list,
	 * ignoring case. For example, ["critical", "Warning", "Other"] checks Critical and Warning and
	 * skips "Other". It then reloads the SNMP port, the targets, the email fields and the syslog
	 * fields, in that order.
	 */
	public void getDataFromSpmWebApi() {
		List<String> snmpSeverityLevels = spmWeb.getSnmpSeverityLevel();
		criticalButton.setSelection(false);
		errorButton.setSelection(false);
		warningButton.setSelection(false);
		informativeButton.setSelection(false);
		customButton.setSelection(false);
		for (String snmpSeverityLevel : snmpSeverityLevels) {
			if (snmpSeverityLevel.equalsIgnoreCase("Critical")) {
				criticalButton.setSelection(true);
			} else if (snmpSeverityLevel.equalsIgnoreCase("Error")) {
				errorButton.setSelection(true);
			} else if (snmpSeverityLevel.equalsIgnoreCase("Warning")) {
				warningButton.setSelection(true);
			} else if (snmpSeverityLevel.equalsIgnoreCase("Informative")) {
				informativeButton.setSelection(true);
			} else if (snmpSeverityLevel.equalsIgnoreCase("Custom")) {
				customButton.setSelection(true);
			}
		}
		// The SNMP port arrives as a number and is shown as its decimal text.
		portText.setText(String.valueOf(spmWeb.getSnmpPort()));
		listTargets();

		EmailConfig emailConfigWeb = spmWeb.getEmailConfig();
		smtpServerText.setText(emailConfigWeb.getSmtpServer());
		smtpPortText.setText(emailConfigWeb.getSmtpPort());
		fromText.setText(emailConfigWeb.getFrom());
		toText.setText(emailConfigWeb.getTo());
		usernameText.setText(emailConfigWeb.getUserName());
		passwordText.setText(emailConfigWeb.getPassword());
		
		SyslogConfig syslogConfigWeb = spmWeb.getSyslogConfig();
		syslogServerText.setText(syslogConfigWeb.getSyslogServer());
		// On a read-only Combo, `setText` selects a matching item, and a value that is neither UDP
		// nor TCP leaves the current selection unchanged.
		syslogProtocolCombo.setText(syslogConfigWeb.getSyslogProtocol());
		syslogPortText.setText(syslogConfigWeb.getSyslogPort());
	}

	private void listTargets() {
		deleteButton.setEnabled(false);
		targetTable.setItemCount(0);

		targets = spmWeb.getSnmpTarget();
		if (targets == null) {
			return;
		}

		int i = 0;
		for (String target : targets) {
			if (target.isEmpty()) {
				continue;
			}
			TableItem tableItem = new TableItem(targetTable, i);
			tableItem.setText(0, target);
			i++;
		}
		DcmServerView.sortTable(targetTable);
	}

	/**
	 * Checks every input before writing anything, so a failed check shows one error dialog,
	 * returns false and leaves `spmWeb` unchanged. After that it writes the severity levels, SNMP
	 * port, email config and syslog config, and returns true.
	 */
	private boolean save() throws UnsupportedEncodingException {
		int port;
		int syslogPort;
		// Empty or oversized port fields count as invalid ports
		try {
			port = Integer.parseInt(portText.getText());
			// Both ports are parsed in one try block, so a bad value in either field produces the
			// same message. An empty field or a value beyond int range such as "99999999999"
			// throws and lands in the catch.
			syslogPort = Integer.parseInt(syslogPortText.getText());
		} catch (NumberFormatException e) {
			Application
					.messageDialog(
							2,
							Application.MESSAGES
									.getString("SnmpAgentComposite.errorMessage.invalidPort"),
							null);
			return false;
		}

		// Text that parses as an int can still be out of range: "70000" or "0" fails here.
		if (port < 1 || port > 65535) {
			Application
					.messageDialog(
							2,
							Application.MESSAGES
									.getString("SnmpAgentComposite.errorMessage.invalidPort"),
							null);
			return false;
		}

		if (syslogPort < 1 || syslogPort > 65535) {
			Application
					.messageDialog(
							2,
							Application.MESSAGES
									.getString("SnmpAgentComposite.errorMessage.invalidPort"),
							null);
			return false;
		}

		// Only the TCP protocol is probed, via `Application.isSocketAlive` on the server and port.
		// With UDP the socket check is skipped.
		if (syslogProtocolCombo.getText().equalsIgnoreCase("TCP")
				&& !Application.isSocketAlive(syslogServerText.getText(),
				syslogPort)) {
			Application.messageDialog(2, Application.MESSAGES
					.getString("AlertConfigComposite.errorMessage.unavailablePort"), null);
			return false;
		}

		// Levels are added in a fixed order, with the same strings `getDataFromSpmWebApi` matches,
		// so a save followed by a reload checks the same boxes.
		List<String> levels = new ArrayList<String>();
		if (criticalButton.getSelection()) {
			levels.add("Critical");
		}
		if (errorButton.getSelection()) {
			levels.add("Error");
		}
		if (warningButton.getSelection()) {
			levels.add("Warning");
		}
		if (informativeButton.getSelection()) {
			levels.add("Informative");
		}
		if (customButton.getSelection()) {
			levels.add("Custom");
		}

		spmWeb.setSnmpSeverityLevel(levels);

		// The SNMP port is sent as an int, while the SMTP and syslog ports below are sent as their
		// raw field text.
		spmWeb.setSnmpPort(port);

		// Targets are not written here, because add and delete already stored them. This call only
		// redraws the table from `spmWeb`.
		listTargets();

		// Email
		EmailConfig emailConfig = new EmailConfig();

		emailConfig.setSmtpServer(smtpServerText.getText());
		emailConfig.setSmtpPort(smtpPortText.getText());
		emailConfig.setFrom(fromText.getText());
		emailConfig.setTo(toText.getText());
		emailConfig.setUserName(usernameText.getText());
		emailConfig.setPassword(passwordText.getText());
		spmWeb.setEmailConfig(emailConfig);

		// Syslog
		SyslogConfig syslogConfig = new SyslogConfig();

		syslogConfig.setSyslogServer(syslogServerText.getText());
		syslogConfig.setSyslogProtocol(syslogProtocolCombo.getText());
		// Saves the syslog port field's text as entered, not the parsed int: "0514" passes
		// validation as 514 but is stored as "0514".
		syslogConfig.setSyslogPort(syslogPortText.getText());
		spmWeb.setSyslogConfig(syslogConfig);

		return true;
	}

	/**
	 * Must be called before the panel is loaded or any of its buttons are used.
	 */
	public void setSpmWeb(SpmWeb spmWeb) {
		this.spmWeb = spmWeb;
	}
}
