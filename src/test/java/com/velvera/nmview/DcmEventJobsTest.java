/*
 * Drives the console's event screens from JUnit inside the workbench, against a DCM server reached
 * through Fixture's shared commander. Each test queues an answer for a dialog with Fixture.answer
 * before running the action or button that opens it, reaches widgets through private field names
 * with Fixture.field, and then checks the outcome on the DCM server through DcmCommander or in the
 * workbench preference store. Shared helpers create custom events (newCustomEvent, saved), open
 * Received Events (receivedEvents) and change the event listener's port (preference). The menus
 * field holds a Shell that closeMenus disposes after each test, and tests that change preferences
 * reset those keys in finally blocks.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.intel.dcm.intf.wsdl.CustomEventType;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.composites.DcmEventDataComposite;
import com.velvera.nmview.composites.DcmReceivedEventsComposite;
import com.velvera.nmview.composites.EmailAlertComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.dialogs.DcmEventDataTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmEventHandlersTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmPredefinedEventTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmReceivedEventsTitleAreaDialog;
import com.velvera.nmview.dialogs.PreferenceTitleAreaDialog;
import com.velvera.nmview.dialogs.SnmpAgentTitleAreaDialog;
import com.velvera.nmview.g2.composites.DcmCustomEventComposite;
import com.velvera.nmview.g2.dialogs.DcmCustomEventTitleAreaDialog;
import com.velvera.nmview.g2.views.DcmEventView;

import standin.dcm.EventPusher;

/**
 * Event jobs: custom events (F1), predefined events (F2), event handlers (F3), received events (F4), SNMP
 * forwarding (F5), local alert settings (F6), the DCM reachability monitor (F7) and the preferences of the event
 * listener (A9).
 */
@RunWith(InBundle.class)
public class DcmEventJobsTest {
	/** The console's menus, whose action bar advisor handles each event received, while a test has them. */
	private Shell menus;

	@BeforeClass
	public static void connect() throws Exception {
		// Runs once before any test so the connection exists first; the result is dropped because
		// each test asks Fixture for the commander again.
		Fixture.commander();
	}

	@After
	public void closeMenus() {
		// JUnit makes a new instance for each test, so menus is null unless this test called
		// consoleMenus.
		if (menus != null) {
			menus.dispose();
		}
	}

	@Test
	public void customEventDefinedForANodeIsKeptByTheDcmServer() throws Exception {
		DcmNode node = Fixture.node();
		DcmCustomEvent event = saved(node, CustomEventType.MAX_PWR);
		assertEquals(node.getId(), event.getEntityId());
		assertEquals(CustomEventType.MAX_PWR, event.getEventType());
		// 500 is the threshold that newCustomEvent always types into the form.
		assertEquals(500, event.getThreshold());
	}

	/**
	 * The node clicked in the tree of the DCM server's view (generation 1), New on the event tab of its status folder
	 * with the event enabled and OK; its row clicked, Copy and OK: the copy, which the dialog showed enabled, is enabled.
	 */
	@Test
	public void copyOfAnEnabledCustomEventMadeOnTheEventTabIsEnabled() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		DcmNode node = Fixture.node();
		// Results are collected in lists inside the lambda and asserted only after inServerView
		// returns.
		List<Boolean> copyShownEnabled = new ArrayList<Boolean>();
		List<Integer> made = new ArrayList<Integer>();
		Fixture.inServerView(view -> {
			TreeViewer tree = field(field(view, "dcmServerTreeComposite"), "treeViewer");
			// Expanding the whole tree makes sure the node's item exists before it is clicked by
			// id.
			tree.expandAll();
			Fixture.click(tree.getTree(), node.getId(), SWT.Selection);
			// the status folder holds the statistics and the event tab, whose filter then shows the node
			Composite status = this.<Composite> field(view, "dcmEntityStatisticComposite").getParent().getParent();
			Composite eventTab = field(status, "dcmEventComposite");
			Text entity = field(eventTab, "entityNameText");
			// The event tab is filled after the selection, so the test waits up to 30 s for its
			// entity text to show the node's name.
			assertTrue(Fixture.waitFor(() -> entity.getText().equals(node.getName()), 30000));
			Table table = field(eventTab, "eventTable");
			// The ids listed before New let newRow pick out the one row that New adds.
			List<String> listed = ids(table);
			Button newButton = Fixture.button(eventTab,
					Application.MESSAGES.getString("DcmEventComposite.newButton.text"));
			Button copyButton = Fixture.button(eventTab,
					Application.MESSAGES.getString("DcmEventComposite.copyButton.text"));
			// The answer is queued before the button is notified, because notifying the button is
			// what opens the dialog.
			Fixture.answer(DcmEventDataTitleAreaDialog.class, dialog -> {
				DcmEventDataComposite form = field(dialog.getData(), "dcmEventDataComposite");
				this.<Text> field(form, "thresholdText").setText("500");
				this.<Text> field(form, "evaluationPeriodText").setText("60");
				this.<Button> field(form, "customEventEnabledButton").setSelection(true);
				Fixture.press(dialog, "common.ok");
			});
			newButton.notifyListeners(SWT.Selection, null);
			TableItem row = newRow(table, listed);
			assertNotNull("the new event is not listed", row);
			made.add(Integer.valueOf(row.getText(0)));
			// the row clicked, as the user clicks it
			table.setSelection(row);
			Event click = new Event();
			click.item = row;
			table.notifyListeners(SWT.Selection, click);
			// The first event's id joins the known ids, so the newRow call after Copy returns the
			// copy and not the original.
			listed.add(row.getText(0));
			Fixture.answer(DcmEventDataTitleAreaDialog.class, dialog -> {
				DcmEventDataComposite form = field(dialog.getData(), "dcmEventDataComposite");
				// Records whether the copy's dialog showed the enabled box ticked; exactly one
				// entry also proves this answer ran once.
				copyShownEnabled.add(this.<Button> field(form, "customEventEnabledButton").getSelection());
				Fixture.press(dialog, "common.ok");
			});
			copyButton.notifyListeners(SWT.Selection, null);
			TableItem copy = newRow(table, listed);
			assertNotNull("the copy is not listed", copy);
			made.add(Integer.valueOf(copy.getText(0)));
		});
		assertEquals(Arrays.asList(true), copyShownEnabled);
		assertEquals(2, made.size());
		// made.get(1) is the copy's id, and its enabled flag is read back from the DCM server, not
		// from the table.
		assertTrue(dcmCommander.getCustomEvent(made.get(1), false).isEnable());
	}

	/** The ids of the events a table lists. */
	private static List<String> ids(Table table) {
		// Column 0 holds the event id; an empty table gives an empty list.
		List<String> ids = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			ids.add(item.getText(0));
		}
		return ids;
	}

	/** The row of the table whose event id is not among these, or null. */
	private static TableItem newRow(Table table, List<String> ids) {
		// Returns the first row whose id is unknown: with ids [3, 7] and rows 3, 7, 9 it returns
		// row 9, and with no new row it returns null.
		for (TableItem item : table.getItems()) {
			if (!ids.contains(item.getText(0))) {
				return item;
			}
		}
		return null;
	}

	/** The dialog's OK with an evaluation period of 10 s says why and keeps the dialog open. */
	@Test
	public void customEventFormRefusesAnEvaluationPeriodUnder30Seconds() throws Exception {
		// Only messages added after this count are compared, so messages from earlier tests are
		// ignored.
		int said = Fixture.dialogMessages.size();
		// Ten seconds is below the 30 s minimum the test name states; newCustomEvent presses
		// Cancel when the dialog stays open, so the call still returns.
		newCustomEvent(Fixture.node(), CustomEventType.AVG_PWR, "10");
		assertEquals(Arrays.asList(Application.MESSAGES.getString("DcmEventDataComposite.exception.invalidEvaluationPeriod")),
				Fixture.dialogMessages.subList(said, Fixture.dialogMessages.size()));
	}

	/**
	 * F2, Predefined Events of the DCM server's view (generation 1): every event unticked and OK, then ticked and OK;
	 * the dialog opened again shows them so.
	 */
	@Test
	public void predefinedEventsUntickedAndTickedAreUnsubscribedAndSubscribed() throws Exception {
		List<String> wrong = new ArrayList<String>();
		List<Integer> shown = new ArrayList<Integer>();
		Fixture.inServerView(view -> {
			Action predefined = field(view, "predefinedEventAction");
			// The first pass unticks every box and the second ticks them all; each pass opens the
			// dialog twice, once to set the boxes and once to read them back.
			for (boolean subscribed : new boolean[] { false, true }) {
				Fixture.answer(DcmPredefinedEventTitleAreaDialog.class, dialog -> {
					for (Button box : checkBoxes(field(dialog.getData(), "dcmPredefinedEventComposite"))) {
						box.setSelection(subscribed);
					}
					Fixture.press(dialog, "common.ok");
				});
				predefined.run();
				Fixture.answer(DcmPredefinedEventTitleAreaDialog.class, dialog -> {
					List<Button> boxes = checkBoxes(field(dialog.getData(), "dcmPredefinedEventComposite"));
					// Counts the boxes on each read-back, so an empty dialog cannot pass
					// vacuously.
					shown.add(boxes.size());
					for (Button box : boxes) {
						if (box.getSelection() != subscribed) {
							wrong.add(box.getText() + " " + box.getSelection());
						}
					}
					Fixture.press(dialog, "common.ok");
				});
				predefined.run();
			}
		});
		assertEquals(2, shown.size());
		// At least one box must exist, otherwise an empty wrong list would prove nothing.
		assertTrue(shown.toString(), shown.get(0) > 0);
		assertEquals(Arrays.asList(), wrong);
	}

	/** F3, Event Handlers of the DCM server's view (generation 1): the handler's row clicked and Unsubscribe pressed. */
	@Test
	public void eventHandlerListedIsUnsubscribed() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		// The handler URL is subscribed directly through the commander so that the dialog has a
		// known row to find.
		String url = "http://" + Fixture.DCM + ":8699" + DcmEventHandler.PATH;
		dcmCommander.subscribeEventHandler(url, false);
		List<String> listed = new ArrayList<String>();
		Fixture.inServerView(view -> {
			Fixture.answer(DcmEventHandlersTitleAreaDialog.class, dialog -> {
				Table table = field(field(dialog.getData(), "dcmEventHandlersComposite"), "eventHandlerTable");
				for (TableItem item : table.getItems()) {
					// Column 1 of the handler table holds the URL.
					if (item.getText(1).equals(url)) {
						listed.add(url);
						// clicked, as the user clicks a row
						table.setSelection(item);
						Event click = new Event();
						click.item = item;
						table.notifyListeners(SWT.Selection, click);
						// Unsubscribe is pressed only after the selection event, so it acts on the
						// clicked row.
						Fixture.press(dialog, "DcmEventHandlersTitleAreaDialog.button.unsubscribe");
						break;
					}
				}
				// OK is pressed whether or not the row was found; if it was not found, listed
				// stays empty and the assertion below fails.
				Fixture.press(dialog, "common.ok");
			});
			this.<Action> field(view, "eventHandlerAction").run();
		});
		assertEquals("the handler is not listed", Arrays.asList(url), listed);
		// Reloads the model's handler list from the DCM server before checking that the URL is
		// gone.
		dcmCommander.getEventHandlers(false);
		assertFalse(Arrays.asList(((DcmModel) dcmCommander.getDcmView().getModel()).getEventHandlers()).toString()
				.contains(url));
	}

	/** The DCM server pushes the change of a custom event the user defines to the handler that connecting subscribed. */
	@Test
	public void eventPushedByTheDcmServerIsListedAsReceived() throws Exception {
		// The menus are created first so that their advisor is handling events when the push
		// arrives.
		consoleMenus();
		DcmNode node = Fixture.node();
		DcmCustomEvent custom = saved(node, CustomEventType.AVG_PWR);
		// The pushed change's information ends with ": " followed by the custom event's id, which
		// picks out this change among earlier ones.
		List<String> listed = receivedEvents(": " + custom.getId());
		assertTrue(listed.toString(), listed.contains(
				PredefinedEventType.CUSTOM_EVENT_CHANGED.value() + ", " + node.getId() + ", " + node.getName()));
	}

	/**
	 * A filtered event (an operation failed on the platform) that the DCM server pushes to the handlers subscribed
	 * there, before an event that is not filtered: Received Events lists the second only. (The DCM stand-in has no
	 * job that fails so, so its pusher sends the two to the handlers it holds.)
	 */
	@Test
	public void filteredEventIsNotListed() throws Exception {
		consoleMenus();
		// The timestamp makes the information unique, so events from earlier runs or tests cannot
		// match it.
		String information = "Operation " + System.currentTimeMillis();
		// Reloads the handler list so that the model holds the current subscriptions.
		Fixture.commander().getEventHandlers(false);
		List<String> handlers = new ArrayList<String>();
		for (String handler : ((DcmModel) Fixture.commander().getDcmView().getModel()).getEventHandlers()) {
			// Keeps the text after the first comma of each entry: an entry "a,b" gives "b".
			handlers.add(handler.substring(handler.indexOf(',') + 1));
		}
		EventPusher pusher = new EventPusher();
		// The failed-operation event is pushed first, so it would show up if the filter let it
		// through; the -1 is the entity id that the expected row shows.
		pusher.push(handlers, PredefinedEventType.PLATFORM_OPERATION_FAILED.value(), 0, 0, -1, "", "", "ERROR", information);
		pusher.push(handlers, PredefinedEventType.CONFIGURATION_CHANGED.value(), 0, 0, -1, "", "", "INFORMATIVE", information);
		// Only the configuration change may be listed, and its empty entity name leaves the last
		// part of the row blank.
		assertEquals(Arrays.asList(PredefinedEventType.CONFIGURATION_CHANGED.value() + ", -1, "), receivedEvents(information));
	}

	/** The change of a custom event, pushed as an INFORMATIVE event, with informative events alerted on. */
	@Test
	public void eventIsForwardedAsAnSnmpTrap() throws Exception {
		// the window's action bars, which forward each event received
		consoleMenus();
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		List<String> traps = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free UDP port, which is then written to SNMP_Port.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(Fixture.DCM + "/0"));
		Snmp receiver = new Snmp(transport);
		// Traps arrive on the receiver's listening thread while waitFor reads the list, which is
		// why a CopyOnWriteArrayList holds them.
		receiver.addCommandResponder(
				trap -> traps.add(String.valueOf(trap.getPDU().getVariable(new OID("1.3.6.1.4.1.10876.102.1")))));
		receiver.listen();
		try {
			store.setValue("SNMP_Port", String.valueOf(transport.getListenAddress().getPort()));
			store.setValue("SNMP_Targets", Fixture.DCM);
			// Informative alerts are turned on because the custom event's change is pushed as
			// INFORMATIVE.
			store.setValue("SNMP_Informative", true);
			DcmNode node = Fixture.node();
			DcmCustomEvent custom = saved(node, CustomEventType.AVG_PWR);
			// the trap of this change (its information ends with the event's id) names the node
			assertTrue(traps.toString(), Fixture.waitFor(() -> traps.stream().anyMatch(trap -> trap.lines().anyMatch(
					line -> line.startsWith(DcmReceivedEventsComposite.INFORMATION + " : ") && line.endsWith(": " + custom.getId() + " "))
					&& trap.contains(DcmReceivedEventsComposite.ENTITY_ID + " : " + node.getId() + " \n")
					&& trap.contains(DcmReceivedEventsComposite.ENTITY_NAME + " : " + node.getName() + " \n")), 20000));
		} finally {
			// Closing the receiver and restoring the three keys stops later tests from forwarding
			// traps to this port.
			receiver.close();
			for (String key : new String[] { "SNMP_Port", "SNMP_Targets", "SNMP_Informative" }) {
				store.setToDefault(key);
			}
		}
	}

	/** Reached through the Received Events dialog's SNMP Agent button, which only debug mode shows. */
	@Test
	public void alertSettingsSavedInDebugModeAreThoseTheForwardingReads() throws Exception {
		consoleMenus();
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		// The mail keys, the typed values and the text fields further down are matched by index.
		String[] mail = { EmailAlertComposite.SMTP_SERVER, EmailAlertComposite.SMTP_PORT, EmailAlertComposite.EMAIL_FROM,
				EmailAlertComposite.EMAIL_TO };
		String[] typed = { Fixture.DCM, "2525", "nmview@localhost", "admin@localhost" };
		// Debug mode must be on, since only debug mode shows the SNMP Agent button.
		Application.setDebug(true);
		try {
			// The answers are nested: each one queues the answer for the next dialog before
			// pressing the button that opens it.
			Fixture.answer(DcmReceivedEventsTitleAreaDialog.class, events -> {
				Fixture.answer(SnmpAgentTitleAreaDialog.class, agent -> {
					Object form = field(agent.getData(), "snmpAgentComposite");
					this.<Text> field(form, "portText").setText("10162");
					this.<Button> field(form, "criticalButton").setSelection(false);
					this.<Button> field(form, "customButton").setSelection(true);
					Fixture.answer(InputDialog.class, ip -> {
						this.<Text> field(ip.getData(), "text").setText(Fixture.DCM);
						// OK is found by its label, because InputDialog is not answered through
						// the press helper.
						Fixture.button(ip, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
					});
					Fixture.press(agent, "SnmpAgentComposite.addIpButton.text");
					Object email = field(form, "emailAlertComposite");
					String[] texts = { "smtpServerText", "smtpPortText", "fromText", "toText" };
					for (int i = 0; i < texts.length; i++) {
						this.<Text> field(email, texts[i]).setText(typed[i]);
					}
					Fixture.press(agent, "common.ok");
				});
				Fixture.press(events, "ReceivedDcmEventsComposite.snmpAgentButton.text");
				Fixture.press(events, "common.ok");
			});
			// Opening Received Events is what triggers the queued answers.
			receivedEvents();
			// the keys that ApplicationActionBarAdvisor.update, Application.sendSnmp and sendMail read
			assertEquals("10162", store.getString("SNMP_Port"));
			// SNMP_Targets is a comma-separated list, and the added address must be one of its
			// entries.
			assertTrue(store.getString("SNMP_Targets"), Arrays.asList(store.getString("SNMP_Targets").split(",")).contains(Fixture.DCM));
			assertFalse(store.getBoolean("SNMP_Critical"));
			assertTrue(store.getBoolean("SNMP_Custom"));
			for (int i = 0; i < mail.length; i++) {
				assertEquals(typed[i], store.getString(mail[i]));
			}
		} finally {
			// Debug mode and every key this test saved are restored even when an assertion fails.
			Application.setDebug(false);
			for (String key : new String[] { "SNMP_Port", "SNMP_Targets", "SNMP_Critical", "SNMP_Custom" }) {
				store.setToDefault(key);
			}
			for (String key : mail) {
				store.setToDefault(key);
			}
		}
	}

	@Test
	public void reachabilityMonitorMarksAStoredDcmServerUp() throws Exception {
		// The same stored server is shared across tests through monitoredServer.
		final Server server = monitoredServer();
		// The server is marked down first, so only the monitor can set it up again.
		server.setStatus(false);
		Application.startMonitorDcmStatus();
		try {
			assertTrue("the server was not marked up", Fixture.waitFor(() -> server.getStatus(), 15000));
		} finally {
			// Stopped in finally so that the monitor does not keep running into later tests.
			Application.stopMonitorDcmStatus();
		}
	}

	@Test
	public void preferenceMovesTheEventListenerToTheNewPort() throws Exception {
		// The port in use before the test is kept so that it can be restored afterwards.
		String before = PlatformUI.getPreferenceStore().getString(PreferenceComposite.DCM_EVENT_LISTEN_PORT);
		Application.getDcmEventHandler().startListen();
		DcmCommander dcmCommander = Fixture.commander();
		// The URL for the current port is subscribed, so the test can check that the move replaces
		// it.
		String url = Application.getDcmEventHandler().getEventHandlerUrl(Fixture.DCM);
		dcmCommander.subscribeEventHandler(url, false);
		try {
			// preference returns true only if OK closed the dialog.
			assertTrue("the preferences were not saved", preference("8691"));
			// Connecting to the new port throws if nothing is listening there.
			new Socket(Fixture.DCM, 8691).close();
			dcmCommander.getEventHandlers(false);
			String handlers = Arrays.asList(((DcmModel) dcmCommander.getDcmView().getModel()).getEventHandlers()).toString();
			// After the move, the new URL is subscribed and the old one is not.
			assertTrue(handlers, handlers.contains(Application.getDcmEventHandler().getEventHandlerUrl(Fixture.DCM)));
			assertFalse(handlers, handlers.contains(url));
		} finally {
			preference(before);
			// After the port is restored, DCM_EVENT_HANDLER is set back to the DCM host.
			PlatformUI.getPreferenceStore().setValue(PreferenceComposite.DCM_EVENT_HANDLER, Fixture.DCM);
		}
	}

	@Test
	public void preferenceRefusesAnEventPortInUse() throws Exception {
		Application.getDcmEventHandler().startListen();
		int said = Fixture.dialogMessages.size();
		// Fixture.DCM_PORT is a port the test expects to be taken, so OK must leave the dialog
		// open.
		assertFalse("the event listener was moved to a port in use", preference(String.valueOf(Fixture.DCM_PORT)));
		assertEquals(Arrays.asList(Application.MESSAGES.getString("PreferenceComposite.exception.save")),
				Fixture.dialogMessages.subList(said, Fixture.dialogMessages.size()));
	}

	/**
	 * Tools > Preferences: the event listener's port typed in and OK pressed, and Cancel when the dialog stays open;
	 * whether OK closed it.
	 */
	private boolean preference(String port) throws Exception {
		// The lambda cannot assign a local variable, so the result is kept in a one-element array.
		boolean[] saved = new boolean[1];
		Fixture.answer(PreferenceTitleAreaDialog.class, dialog -> {
			this.<Text> field(field(dialog.getData(), "dcmPreferenceComposite"), "dcmEventListenPortText").setText(port);
			Fixture.press(dialog, "common.ok");
			// A dialog disposed after OK means the preferences were accepted.
			saved[0] = dialog.isDisposed();
			if (!dialog.isDisposed()) {
				// Cancel closes a dialog that refused the input, so the menu call can return.
				Fixture.press(dialog, "common.cancel");
			}
		});
		// The preference item's label carries a "..." suffix after the message text.
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.preference") + "...");
		return saved[0];
	}

	/**
	 * Cached so that the server is added to the stored list only once, however many tests use it.
	 */
	private static Server monitored;

	/** A DCM server entry of the stored server list, on this machine. */
	private static synchronized Server monitoredServer() {
		// The method is synchronized, so two callers cannot both create and add a server.
		if (monitored == null) {
			monitored = new Server();
			monitored.setName("DCM T");
			monitored.setIp("localhost");
			monitored.setPort(Fixture.DCM_PORT);
			monitored.setType(1);
			// The id is taken from the manager before the node is added under the root group.
			monitored.setId(Application.getServerNodeManager().getNewId());
			Application.getServerNodeManager().addNode(monitored, Application.getServerRootGroup().getId());
		}
		return monitored;
	}

	private static List<Button> checkBoxes(Composite parent) {
		List<Button> boxes = new ArrayList<Button>();
		// Searches depth-first in child order; a Button is not a Composite, so it is never
		// descended into.
		for (Control control : parent.getChildren()) {
			// Only buttons with the SWT.CHECK style count; push buttons are skipped.
			if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
				boxes.add((Button) control);
			} else if (control instanceof Composite) {
				boxes.addAll(checkBoxes((Composite) control));
			}
		}
		return boxes;
	}

	/**
	 * The node clicked in the DCM tree and New Event pressed in the event view: the custom-event dialog that opens
	 * for the node, with the type, a threshold of 500 and the evaluation period, answered with OK (and Cancel when it
	 * stays open).
	 */
	private void newCustomEvent(DcmNode node, CustomEventType type, String evaluationPeriod) throws Exception {
		// The node is selected in the tree first, so the dialog opens for that node.
		Fixture.treeView(node);
		// showView opens or brings forward the event view whose newAction is run below.
		IViewPart events = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(DcmEventView.ID);
		Fixture.answer(DcmCustomEventTitleAreaDialog.class, dialog -> {
			DcmCustomEventComposite form = field(dialog.getData(), "dcmCustomEventDataComposite");
			Combo types = field(form, "customEventTypeCombo");
			// Setting the text alone does not notify the form, so a Selection event is sent as
			// well.
			types.setText(type.value());
			types.notifyListeners(SWT.Selection, null);
			this.<Text> field(form, "thresholdText").setText("500");
			this.<Text> field(form, "evaluationPeriodText").setText(evaluationPeriod);
			Fixture.press(dialog, "common.ok");
			// Cancel is pressed only if validation kept the dialog open, which lets callers test
			// refusals.
			if (!dialog.isDisposed()) {
				Fixture.press(dialog, "common.cancel");
			}
		});
		this.<Action> field(events, "newAction").run();
	}

	/** A new custom event of the node (newCustomEvent, evaluated over 60 s), as the DCM server keeps it since. */
	private DcmCustomEvent saved(DcmNode node, CustomEventType type) throws Exception {
		List<Integer> before = new ArrayList<Integer>();
		// Takes a snapshot of the existing ids so that the event added below can be told apart;
		// the node id is cast to int for the commander.
		for (DcmCustomEvent event : Fixture.commander().getCustomEvents((int) node.getId(), false)) {
			before.add(event.getId());
		}
		newCustomEvent(node, type, "60");
		// Returns the first id that was not in the snapshot, or fails the test if the DCM server
		// kept none.
		for (DcmCustomEvent event : Fixture.commander().getCustomEvents((int) node.getId(), false)) {
			if (!before.contains(event.getId())) {
				return event;
			}
		}
		throw new AssertionError("the DCM server keeps no new custom event of " + node.getName());
	}

	/** The console's menus, made as its window makes them; their advisor handles each event received from now on. */
	private void consoleMenus() throws Exception {
		// Kept in menus so that closeMenus disposes it after the test.
		menus = new Shell(Display.getDefault());
		Fixture.consoleMenus(menus);
	}

	/** View > Received Events. */
	private void receivedEvents() {
		Fixture.clickMenu(menus, Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.view"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.receivedEvent"));
	}

	/**
	 * View > Received Events, reloaded until it lists events whose information ends with the text, as the user would;
	 * their type, entity id and entity name.
	 */
	private List<String> receivedEvents(String information) {
		List<String> listed = new ArrayList<String>();
		Fixture.answer(DcmReceivedEventsTitleAreaDialog.class, dialog -> {
			Table table = field(field(dialog.getData(), "dcmReceivedEventsComposite"), "eventTable");
			// Each poll presses Reload and then scans the table; rows are added only on the poll
			// that ends the wait, since the wait stops once the list is non-empty.
			Fixture.waitFor(() -> {
				Fixture.press(dialog, "common.reload");
				for (TableItem item : table.getItems()) {
					// Column 9 holds the information; columns 2, 5 and 6 hold the type, entity id
					// and entity name.
					if (item.getText(9).endsWith(information)) {
						listed.add(item.getText(2) + ", " + item.getText(5) + ", " + item.getText(6));
					}
				}
				return !listed.isEmpty();
			}, 20000);
			// OK is pressed even if the wait ran out after 20 s, leaving the list empty so that
			// the callers' assertions fail.
			Fixture.press(dialog, "common.ok");
		});
		// The menu opens the dialog, which the queued answer then handles.
		receivedEvents();
		return listed;
	}

	/**
	 * The type parameter lets callers pick the widget type with this.<T>.
	 */
	private <T> T field(Object owner, String name) throws Exception {
		return Fixture.field(owner, name);
	}
}
