/*
 * Drives jobs of the SPM web service from the console's dialogs and checks their effect through
 * the SpmWeb client, the DCM commander or an IPMI session. Each test registers Fixture.answer
 * callbacks before running the action or menu that opens the dialogs. The callbacks fill widgets
 * found by field name and press buttons, notifying Selection by hand where SWT setters raise no
 * event. Tests that change shared state put it back: the powered-off BMC is powered up, debug mode
 * is turned off, and the discovered node is removed, so later tests start from the same server.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.nodes.DcmGroup;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.composites.AlertConfigComposite;
import com.velvera.nmview.composites.DcmWrapperNodeComposite;
import com.velvera.nmview.composites.DiagnosisIpmiNodeComposite;
import com.velvera.nmview.composites.GroupPowerOnOffTaskComposite;
import com.velvera.nmview.composites.SpmWebServiceComposite;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmWrapperNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupPowerOnOffTaskTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupPowerOnOffTitleAreaDialog;
import com.velvera.nmview.g2.composites.DcmAutoDiscoveryForGroupComposite;
import com.velvera.nmview.g2.composites.DcmAutoDiscoveryForGroupDataComposite;
import com.velvera.nmview.g2.composites.DiscoveryRuleComposite;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoveryForGroupDataTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoveryForGroupTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmAutoDiscoverySummaryTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DcmSpmServerTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.DiscoveryRuleTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.g2.views.DcmTreeView;

import standin.bmc.BmcStandIns;

/**
 * Jobs on the SPM web service: auto-discovery for a group (C8), alert configuration (F8), status (G4), adding a node
 * through the DCM wrapper (G5), group power tasks (G6).
 */
@RunWith(InBundle.class)
public class SpmWebJobsTest {

	@BeforeClass
	public static void connect() throws Exception {
		// Only connects; the tests fetch the commander again where they need it.
		Fixture.commander();
	}

	/**
	 * F8: the Alert group of the Web Service dialog of the DCM tree view's menu, filled in and saved, shows the settings
	 * again when the dialog is opened again.
	 */
	@Test
	public void alertSettingsSavedAreShownAgainInTheAlertPanel() throws Exception {
		// First dialog: the alert panel is filled, its own save button pressed, then OK. Only some
		// of the fields set here are read back.
		Fixture.answer(DcmSpmServerTitleAreaDialog.class, spmServer -> {
			AlertConfigComposite alerts = alerts(spmServer);
			Fixture.<Button> field(alerts, "errorButton").setSelection(true);
			Fixture.<Button> field(alerts, "warningButton").setSelection(false);
			Fixture.<Text> field(alerts, "portText").setText("1162");
			Fixture.<Text> field(alerts, "smtpServerText").setText(Fixture.DCM);
			Fixture.<Text> field(alerts, "smtpPortText").setText("2525");
			Fixture.<Text> field(alerts, "fromText").setText("spm@localhost");
			Fixture.<Text> field(alerts, "toText").setText("admin@localhost");
			Fixture.<Text> field(alerts, "syslogServerText").setText(Fixture.DCM);
			Fixture.<Text> field(alerts, "syslogPortText").setText("5514");
			Fixture.button(alerts, Application.MESSAGES.getString("SnmpAlertComposite.saveAlertConfigButton.text"))
					.notifyListeners(SWT.Selection, null);
			Fixture.press(spmServer, "common.ok");
		});
		// Held, so the same action opens the dialog twice, once for each registered answer.
		Action spmServerAction = Fixture.field(Fixture.treeView(null), "spmServerAction");
		spmServerAction.run();
		final java.util.List<String> shown = new ArrayList<String>();
		// Second dialog: the two check boxes and three texts are read back, and OK leaves the
		// settings as saved.
		Fixture.answer(DcmSpmServerTitleAreaDialog.class, spmServer -> {
			AlertConfigComposite alerts = alerts(spmServer);
			shown.add(String.valueOf(Fixture.<Button> field(alerts, "errorButton").getSelection()));
			shown.add(String.valueOf(Fixture.<Button> field(alerts, "warningButton").getSelection()));
			for (String text : new String[] { "portText", "toText", "syslogPortText" }) {
				shown.add(Fixture.<Text> field(alerts, text).getText());
			}
			Fixture.press(spmServer, "common.ok");
		});
		spmServerAction.run();
		assertEquals(Arrays.asList("true", "false", "1162", "admin@localhost", "5514"), shown);
	}

	/** The panel of the Alert group in the Web Service dialog's Server Setting item. */
	private static AlertConfigComposite alerts(Shell spmServer) throws Exception {
		// Two field hops: the dialog's data gives the service composite, whose snmpAlertComposite
		// is the alert panel.
		return Fixture.field(Fixture.field(spmServer.getData(), "spmWebServiceComposite"), "snmpAlertComposite");
	}

	/**
	 * Tool > Group Power On/Off, New: the node moved to the servers to power off with Add>, a hard power-off, and OK
	 * in the task dialog.
	 */
	@Test
	public void groupPowerOffTaskPowersTheNodeOff() throws Exception {
		final SpmWeb spmWeb = Application.getDcmBufferData().getSpmWeb();
		DcmNode node = Fixture.node();
		// Created before try, so finally can power the plain BMC back up whatever fails.
		IPMI ipmi = new IPMI();
		try {
			// Taken before the menu runs, so the new task can be found at this index afterwards.
			int tasks = spmWeb.powerOnOffGroupTasks().size();
			Fixture.answer(GroupPowerOnOffTitleAreaDialog.class, list -> {
				Fixture.answer(GroupPowerOnOffTaskTitleAreaDialog.class, dialog -> {
					GroupPowerOnOffTaskComposite form = Fixture.field(dialog.getData(), "groupPowerOnOffTaskComposite");
					List servers = Fixture.field(form, "serverList");
					for (String item : servers.getItems()) {
						// Server list items begin with the node id and a dash; the matching item
						// is selected before Add> moves it.
						if (item.startsWith(node.getId() + "-")) {
							servers.setSelection(new String[] { item });
						}
					}
					Fixture.button(form, Application.MESSAGES.getString("common.add") + ">").notifyListeners(SWT.Selection, null);
					Combo type = Fixture.field(form, "powerOnOffCombo");
					type.setText(GroupPowerOnOffTaskComposite.POWER_OFF);
					// setText raises no Selection, so the listeners are notified by hand, letting
					// the form switch to its power-off options.
					type.notifyListeners(SWT.Selection, null);
					Fixture.<Combo> field(form, "powerOffOptionCombo").setText(PowerOffOption.HARD_OFF.value());
					Fixture.press(dialog, "common.ok");
					// Cancel only if OK left the task dialog open, so the list dialog's answer can
					// go on.
					if (!dialog.isDisposed()) {
						Fixture.press(dialog, "common.cancel");
					}
				});
				// New opens the task dialog answered above; OK then closes the list.
				Fixture.press(list, "common.new");
				Fixture.press(list, "common.ok");
			});
			Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.groupPowerOnOff") + "...");
			final java.util.List<GroupPowerOnOffTask> added = spmWeb.powerOnOffGroupTasks();
			assertEquals(tasks + 1, added.size());
			// The task added by this run sits at the old count, as the size check just above
			// confirms one more.
			final long id = added.get(tasks).getId();
			// Polls the task's status for up to 30 s until it reads 2.
			assertTrue("the task did not finish", Fixture.waitFor(() -> spmWeb.powerOnOffGroupStatus(id) == 2, 30000));
			// An IPMI diagnosis of the plain BMC must report ACPI S5/G2, the soft-off state.
			assertEquals("S5/G2", DiagnosisIpmiNodeComposite.diagnoseNode(Fixture.PLAIN_BMC, "ADMIN", "ADMIN").acpiStatus);
		} finally {
			// Powers the plain BMC up again, so later tests find it on.
			ipmi.login(Fixture.PLAIN_BMC, "ADMIN", "ADMIN");
			ipmi.powerUp();
			ipmi.logout();
		}
	}

	/**
	 * C8: Auto Discovery... of the DCM tree view, New there for a task of a new group, the devices it found checked,
	 * saved and the task restarted, its Summary read, and OK; the node it added opened with the tree's Edit... and OK.
	 */
	@Test
	public void autoDiscoveryForAGroupAddsTheCheckedBmcsThatPassTheNodeGate() throws Exception {
		final DcmCommander dcmCommander = Fixture.commander();
		final java.util.List<String> offered = new ArrayList<String>();
		final java.util.List<INode> added = new ArrayList<INode>();
		final java.util.List<String> failed = new ArrayList<String>();
		Fixture.answer(DcmAutoDiscoveryForGroupTitleAreaDialog.class, dialog -> {
			DcmAutoDiscoveryForGroupComposite tasks = Fixture.field(dialog.getData(), "dcmAutoDiscoveryForGroupComposite");
			try {
				// the new task: its group, named in its form, BMC login, the range of the five BMCs and the asset tags of two
				// of them, one with a software FRU (product keys) and one without
				Fixture.answer(DcmAutoDiscoveryForGroupDataTitleAreaDialog.class, data -> {
					DcmAutoDiscoveryForGroupDataComposite task = Fixture.field(data.getData(), "dcmAutoDiscoveryForGroupDataComposite");
					Fixture.<Text> field(Fixture.field(task, "dcmGroupComposite"), "nameText").setText("Rack T4");
					Fixture.<Text> field(task, "bmcUserText").setText("ADMIN");
					Fixture.<Text> field(task, "bmcPasswordText").setText("ADMIN");
					Fixture.<Button> field(task, "rulesStatusButton").setSelection(true);
					// Rule types follow the combo's index: type 0 gives the IP range from
					// Fixture.BMC to ADDRESSES[4], type 4 an asset tag.
					rule(task, 0, Fixture.BMC, BmcStandIns.ADDRESSES[4]);
					rule(task, 4, "CHASSIS-A-1");
					rule(task, 4, "CHASSIS-B-4");
					Fixture.press(data, "common.ok");
				});
				// New opens the task form answered above.
				Fixture.press(dialog, "common.new");
				// once the task has run, selecting its row lists the devices it found
				final Table rows = Fixture.field(tasks, "discoveryTasksTable");
				final Table devices = Fixture.<TableViewer> field(tasks, "availableDeviceTableViewer").getTable();
				// The row is reselected on every poll because the timer remakes the rows. The wait
				// ends when devices appear or after 30 s, and its result is not checked, so a
				// timeout shows up in the assertions below.
				Fixture.waitFor(() -> {
					for (TableItem row : rows.getItems()) {
						if (row.getText(1).equals("Rack T4")) {
							rows.setSelection(row);
							rows.notifyListeners(SWT.Selection, null);
						}
					}
					return devices.getItemCount() > 0;
				}, 30000);
				for (TableItem device : devices.getItems()) {
					offered.add(device.getText(0));
				}
				// both checked, the check saved and the task run again: the one without a software FRU joins the group
				for (String button : new String[] { "checkAllButton", "saveCheckStatusButton", "restartButton" }) {
					Fixture.<Button> field(tasks, button).notifyListeners(SWT.Selection, null);
				}
				DcmGroup group = null;
				// The group is found by name among all entities; if several carry the name the
				// last one wins, and if none does group stays null and getId fails.
				for (INode entity : dcmCommander.getEntities(-1, null, false)) {
					group = entity instanceof DcmGroup && entity.getName().equals("Rack T4") ? (DcmGroup) entity : group;
				}
				final long groupId = group.getId();
				// Each poll appends the group's members to added; polling stops once a read
				// returns any, so added holds only that read's members.
				Fixture.waitFor(() -> {
					try {
						added.addAll(dcmCommander.getEntities((int) groupId, null, false));
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					return !added.isEmpty();
				}, 30000);
				// the failures the task's summary lists, with their reasons
				Fixture.answer(DcmAutoDiscoverySummaryTitleAreaDialog.class, summary -> {
					Table faults = Fixture.field(Fixture.field(summary.getData(), "dcmAutoDiscoverySummaryComposite"),
							"faultToAddTable");
					for (TableItem fault : faults.getItems()) {
						failed.add(fault.getText(1) + ": " + fault.getText(0));
					}
					summary.close();
				});
				// Opens the summary answered above.
				Fixture.<Button> field(tasks, "summaryButton").notifyListeners(SWT.Selection, null);
			} finally {
				// the list refreshed by its timer (every 10 s: its rows made again) while it is still there, so that none is
				// on its way when the dialog closes
				Table rows = Fixture.field(tasks, "discoveryTasksTable");
				// Only when rows exist: the disposal of the first row marks the next refresh,
				// awaited for up to 15 s, one 10 s period with margin.
				if (rows.getItemCount() > 0) {
					TableItem row = rows.getItem(0);
					Fixture.waitFor(row::isDisposed, 15000);
				}
				Fixture.press(dialog, "common.ok");
			}
		});
		Fixture.<Action> field(Fixture.treeView(null), "autoDiscoveryForGroupAction").run();
		// Sorted, so the comparison does not depend on the table's order.
		offered.sort(null);
		// Of the range, only the two BMCs matching an asset-tag rule are offered.
		assertEquals(Arrays.asList(Fixture.BMC, BmcStandIns.ADDRESSES[3]), offered);
		assertFalse("no node added to the group", added.isEmpty());
		// Only the BMC without a software FRU became a member.
		assertEquals(BmcStandIns.ADDRESSES[3], ((DcmNode) added.get(0)).getBmcAddress());
		assertEquals(1, added.size());
		// the node added, opened with Edit... of the DCM tree, fills the node form, the derated power it requires among it
		// (the highest power the node's BMC measured), and OK there keeps the node
		final String[] derated = new String[1];
		// Reads the derated power text before OK, and cancels if OK left the dialog open.
		Fixture.answer(DcmNodeTitleAreaDialog.class, edit -> {
			derated[0] = Fixture.<Text> field(Fixture.field(edit.getData(), "dcmNodeComposite"), "deratedPowerText").getText();
			Fixture.press(edit, "common.ok");
			if (!edit.isDisposed()) {
				Fixture.press(edit, "common.cancel");
			}
		});
		Fixture.<Action> field(Fixture.treeView(added.get(0)), "editEntityAction").run();
		// The text must parse as a positive integer, and after OK the server's node keeps the same
		// address and derated power.
		assertTrue(derated[0], derated[0] != null && Integer.parseInt(derated[0]) > 0);
		DcmNode edited = (DcmNode) dcmCommander.getEntity((int) added.get(0).getId(), false);
		assertEquals(BmcStandIns.ADDRESSES[3], edited.getBmcAddress());
		assertEquals(derated[0], edited.getDeratedPwr());
		// the one with a software FRU is listed in the task's summary as failed, with its reason
		assertEquals(Arrays.asList(Fixture.BMC + ": No valid node product key"), failed);
		// the BMC of the other chassis left to the multi-node grouping test: the node removed with the tree's Remove, which
		// leaves the data views no removed node to show
		Fixture.answer(G2MessageDialog.class, sure -> Fixture.press(sure, "common.ok"));
		Fixture.<Action> field(Fixture.treeView(added.get(0)), "removeEntityAction").run();
	}

	/** Adds a rule with the New button and its dialog: an IP range (type 0) from..to, or a text (3 serial, 4 asset tag). */
	private static void rule(DcmAutoDiscoveryForGroupDataComposite task, final int type, final String... texts)
			throws Exception {
		// Registered before New Rule is pressed, so it drives the rule dialog that press opens.
		Fixture.answer(DiscoveryRuleTitleAreaDialog.class, dialog -> {
			DiscoveryRuleComposite rule = Fixture.field(dialog.getData(), "discoveryRuleComposite");
			Combo kind = Fixture.field(rule, "rulesCombo");
			// Selecting by index and notifying Selection lets the composite show the fields of
			// that rule type.
			kind.select(type);
			kind.notifyListeners(SWT.Selection, null);
			// Type 0 takes two texts, start and end; any other type uses only texts[0].
			if (type == 0) {
				Fixture.<Text> field(rule, "startIpText").setText(texts[0]);
				Fixture.<Text> field(rule, "endIpText").setText(texts[1]);
			} else {
				Fixture.<Text> field(rule, "ruleDataText").setText(texts[0]);
			}
			Fixture.press(dialog, "common.ok");
		});
		Fixture.<Button> field(task, "newRuleButton").notifyListeners(SWT.Selection, null);
	}

	/**
	 * G4: the Web Service dialog of the DCM tree view's menu shows the DCM server the console is connected to, and its
	 * Group Power On/Off button.
	 */
	@Test
	public void servicePanelShowsTheConnectedDcmServer() throws Exception {
		final java.util.List<String> shown = new ArrayList<String>();
		Fixture.answer(DcmSpmServerTitleAreaDialog.class, spmServer -> {
			SpmWebServiceComposite panel = Fixture.field(spmServer.getData(), "spmWebServiceComposite");
			// Expected to read true, then the DCM port the console uses.
			shown.add(Fixture.<Text> field(panel, "dcmStatus").getText());
			shown.add(Fixture.<Text> field(panel, "dcmPort").getText());
			// the Group Power On/Off button laid out in the panel, where the user sees it
			Button groupPower = Fixture.button(panel, Application.MESSAGES.getString("SpmWebServiceComposite.groupPowerOnOffButton.text"));
			// A height above zero for the button's grandparent shows that the panel holding the
			// button was laid out.
			shown.add(String.valueOf(groupPower.getParent().getParent().getSize().y > 0));
			Fixture.press(spmServer, "common.ok");
		});
		Fixture.<Action> field(Fixture.treeView(null), "spmServerAction").run();
		assertEquals(Arrays.asList("true", String.valueOf(Fixture.DCM_PORT), "true"), shown);
	}

	/**
	 * G5: a node added in debug mode with the DCM wrapper's Add Node button, in the Web Service dialog of the DCM tree
	 * view's menu, through the web service; the DCM tree lists it once the dialog has closed.
	 */
	@Test
	public void nodeAddedThroughTheDcmWrapperIsHeldByTheDcmServer() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		// as Ctrl+Alt+Shift d,e,b,u,g sets it: the wrapper's panel exists in debug mode only
		Application.setDebug(true);
		try {
			Fixture.answer(DcmWrapperNodeTitleAreaDialog.class, dialog -> {
				DcmWrapperNodeComposite form = Fixture.field(dialog.getData(), "dcmWrapperNodeComposite");
				Fixture.<Text> field(form, "nameText").setText("Wrapper node");
				Fixture.<Text> field(form, "bmcAddressText").setText(Fixture.PLAIN_BMC);
				Fixture.<Text> field(form, "bmcUserText").setText("ADMIN");
				Fixture.<Text> field(form, "bmcPasswordText").setText("ADMIN");
				Fixture.<Text> field(form, "deratedPowerText").setText("300");
				// the BMC is already a node's: forced, as the user forces it
				Fixture.<Button> field(form, "yesButton").setSelection(true);
				Fixture.<Button> field(form, "noButton").setSelection(false);
				Fixture.press(dialog, "common.ok");
			});
			Fixture.answer(DcmSpmServerTitleAreaDialog.class, spmServer -> {
				// wrapperButton reaches into the expand item's panel, where the Add Node button
				// is; pressing it opens the wrapper dialog answered above.
				wrapperButton(Fixture.field(spmServer.getData(), "spmWebServiceComposite"), "SpmWebServiceComposite.addNodeButton.text")
						.notifyListeners(SWT.Selection, null);
				Fixture.press(spmServer, "common.ok");
			});
			DcmTreeView view = Fixture.treeView(null);
			Fixture.<Action> field(view, "spmServerAction").run();
			DcmNode added = null;
			// Found by name among all entities; the last match wins, and no match leaves null for
			// the next assertion to report.
			for (INode entity : dcmCommander.getEntities(-1, null, false)) {
				added = entity.getName().equals("Wrapper node") ? (DcmNode) entity : added;
			}
			assertNotNull("the node was not added", added);
			assertEquals(Fixture.PLAIN_BMC, added.getBmcAddress());
			assertEquals("com.intel.dcm.plugin.smcNMPlugin", added.getConnectorUName());
			// the licence gate's mark: a BMC without a software FRU
			added.parseCustomizedInfo();
			assertEquals(-1, added.getSwExpired());
			TreeViewer tree = Fixture.field(view, "treeViewer");
			// Expanded first, so the new node's item exists in the tree to be clicked by id.
			tree.expandAll();
			Fixture.click(tree.getTree(), added.getId(), SWT.Selection);
		} finally {
			// Reset even when an assertion fails, so later tests run outside debug mode.
			Application.setDebug(false);
		}
	}

	/** A button of the panel's "DCM wrapper" item (GTK does not list an expand item's panel among the bar's children). */
	private static Button wrapperButton(Composite parent, String key) {
		// Searches depth-first. An ExpandBar is searched only through its items' controls, and
		// only in the item labelled with the DCM wrapper text; other composites are searched
		// recursively, and null means no match anywhere.
		for (Control control : parent.getChildren()) {
			if (control instanceof ExpandBar) {
				for (ExpandItem item : ((ExpandBar) control).getItems()) {
					if (item.getText().equals(Application.MESSAGES.getString("SpmWebServiceComposite.expandItem.serverDcmWrapper"))) {
						return Fixture.button((Composite) item.getControl(), Application.MESSAGES.getString(key));
					}
				}
			} else if (control instanceof Composite) {
				Button button = wrapperButton((Composite) control, key);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
