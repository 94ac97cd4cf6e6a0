package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonObject;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmEvent;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.composites.DcmEventDataComposite;
import com.velvera.nmview.composites.DcmEventHandlersComposite;
import com.velvera.nmview.composites.DcmPredefinedEventComposite;
import com.velvera.nmview.composites.DcmReceivedEventsComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.g2.composites.DcmCustomEventComposite;

/**
 * Event jobs: custom events (F1), predefined events (F2), event handlers (F3), received events (F4), SNMP
 * forwarding (F5), the DCM reachability monitor (F7) and the preferences of the event listener (A9).
 */
@RunWith(InBundle.class)
public class DcmEventJobsTest {
	private Shell shell;

	@BeforeClass
	public static void connect() throws Exception {
		Fixture.commander();
	}

	@After
	public void closeShell() {
		if (shell != null) {
			shell.dispose();
		}
	}

	@Test
	public void customEventDefinedForANodeIsKeptByTheDcmServer() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		DcmNode node = Fixture.node();
		int events = dcmCommander.getCustomEvents((int) node.getId(), false).length;
		customEventForm(node, "60").save();
		assertEquals(events + 1, dcmCommander.getCustomEvents((int) node.getId(), false).length);
	}

	@Test
	public void copyOfAnEnabledCustomEventMadeOnTheEventTabIsEnabled() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		dcmCommander.getDcmView().setSelectedEntity(Fixture.node());
		shell = new Shell(Display.getDefault());
		DcmEventDataComposite form = new DcmEventDataComposite(shell, SWT.NONE);
		form.setDcmCommander(dcmCommander);
		form.setAction(Application.ADD_ACTION, 0);
		this.<Text> field(form, "thresholdText").setText("500");
		this.<Text> field(form, "evaluationPeriodText").setText("60");
		this.<Button> field(form, "customEventEnabledButton").setSelection(true);
		form.save();
		DcmEventDataComposite copy = new DcmEventDataComposite(shell, SWT.NONE);
		copy.setDcmCommander(dcmCommander);
		copy.setAction(Application.COPY_ACTION, this.<Integer> field(form, "eventId"));
		assertTrue(this.<Button> field(copy, "customEventEnabledButton").getSelection());
		copy.save();
		assertTrue(dcmCommander.getCustomEvent(this.<Integer> field(copy, "eventId"), false).isEnable());
	}

	@Test
	public void customEventFormRefusesAnEvaluationPeriodUnder30Seconds() throws Exception {
		try {
			customEventForm(Fixture.node(), "10").save();
			fail("an evaluation period of 10 s was accepted");
		} catch (Exception e) {
			assertEquals(Application.MESSAGES.getString("DcmEventDataComposite.exception.invalidEvaluationPeriod"),
					e.getMessage());
		}
	}

	@Test
	public void predefinedEventsUntickedAndTickedAreUnsubscribedAndSubscribed() throws Exception {
		shell = new Shell(Display.getDefault());
		for (boolean subscribed : new boolean[] { false, true }) {
			DcmPredefinedEventComposite events = new DcmPredefinedEventComposite(shell, SWT.NONE);
			events.setDcmCommander(Fixture.commander());
			for (Button box : checkBoxes(events)) {
				box.setSelection(subscribed);
			}
			events.save();
			events = new DcmPredefinedEventComposite(shell, SWT.NONE);
			events.setDcmCommander(Fixture.commander());
			for (Button box : checkBoxes(events)) {
				assertEquals(box.getText(), subscribed, box.getSelection());
			}
		}
	}

	@Test
	public void eventHandlerListedIsUnsubscribed() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		String url = "http://" + Fixture.DCM + ":8699" + DcmEventHandler.PATH;
		dcmCommander.subscribeEventHandler(url, false);
		shell = new Shell(Display.getDefault());
		DcmEventHandlersComposite handlers = new DcmEventHandlersComposite(shell, SWT.NONE);
		handlers.setDcmCommander(dcmCommander);
		Table table = Fixture.field(handlers, "eventHandlerTable");
		TableItem row = null;
		for (TableItem item : table.getItems()) {
			if (item.getText(1).equals(url)) {
				row = item;
			}
		}
		assertNotNull("the handler is not listed", row);
		table.setSelection(row);
		handlers.unsubscribe();
		dcmCommander.getEventHandlers(false);
		assertFalse(Arrays.asList(((DcmModel) dcmCommander.getDcmView().getModel()).getEventHandlers()).toString()
				.contains(url));
	}

	@Test
	public void eventPushedByTheDcmServerIsListedAsReceived() throws Exception {
		DcmCommander dcmCommander = Fixture.commander();
		DcmEventHandler handler = Application.getDcmEventHandler();
		handler.startListen();
		// the window's action bars, which write each event received to the event file; their Received Events action
		// is made with the window, which the tests do not have
		ApplicationActionBarAdvisor advisor = new ApplicationActionBarAdvisor(Fixture.configurer(IActionBarConfigurer.class));
		Field action = ApplicationActionBarAdvisor.class.getDeclaredField("receivedEventAction");
		action.setAccessible(true);
		action.set(advisor, new Action() {
		});
		File eventFile = new File(Application.EVENT_DIR, Application.UI.getString("Application.eventFileName") + ".xml");
		try {
			dcmCommander.subscribeEventHandler(handler.getEventHandlerUrl(
					PlatformUI.getPreferenceStore().getString(PreferenceComposite.DCM_EVENT_HANDLER)), false);
			dcmCommander.subscribePredefinedEvent(Arrays.asList(PredefinedEventType.COLLECTION_STATE_CHANGED), false);
			dcmCommander.setCollectionState(false, false);
			dcmCommander.setCollectionState(true, false);
			assertTrue("no event was written", Fixture.waitFor(() -> Arrays.stream(handler.getDcmEvent(eventFile)).anyMatch(
					event -> PredefinedEventType.COLLECTION_STATE_CHANGED.value().equals(event.getPredefinedEventType())), 20000));
		} finally {
			handler.deleteObserver(advisor);
		}
		boolean listed = false;
		for (TableItem item : eventTable(eventFile).getItems()) {
			listed |= PredefinedEventType.COLLECTION_STATE_CHANGED.value().equals(item.getText(2));
		}
		assertTrue(listed);
	}

	/** A filtered event is kept in the event file but not listed. */
	@Test
	public void filteredEventIsNotListed() throws Exception {
		File eventFile = new File(Application.EVENT_DIR, "filtered.xml");
		eventFile.delete();
		Application.getDcmEventHandler().writeTo(eventFile, event(PredefinedEventType.PLATFORM_OPERATION_FAILED));
		Application.getDcmEventHandler().writeTo(eventFile, event(PredefinedEventType.CONFIGURATION_CHANGED));
		Table table = eventTable(eventFile);
		assertEquals(1, table.getItemCount());
		assertEquals(PredefinedEventType.CONFIGURATION_CHANGED.value(), table.getItem(0).getText(2));
	}

	@Test
	public void eventIsForwardedAsAnSnmpTrap() throws Exception {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName(Fixture.DCM))) {
			receiver.setSoTimeout(10000);
			store.setValue("SNMP_Port", String.valueOf(receiver.getLocalPort()));
			store.setValue("SNMP_Targets", Fixture.DCM);
			Application.sendSnmp("Event ID : 7");
			String trap = "";
			while (!trap.contains("Event ID : 7")) {
				DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
				receiver.receive(packet);
				trap = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
			}
		} finally {
			store.setToDefault("SNMP_Port");
			store.setToDefault("SNMP_Targets");
		}
	}

	@Test
	public void reachabilityMonitorMarksAStoredDcmServerUp() throws Exception {
		final Server server = monitoredServer();
		server.setStatus(false);
		Application.startMonitorDcmStatus();
		try {
			assertTrue("the server was not marked up", Fixture.waitFor(() -> server.getStatus(), 15000));
		} finally {
			Application.stopMonitorDcmStatus();
		}
	}

	@Test
	public void reachabilityMonitorStopsWhenStopped() throws Exception {
		final Server server = monitoredServer();
		server.setStatus(false);
		Application.startMonitorDcmStatus();
		Fixture.waitFor(() -> server.getStatus(), 15000);
		// the first pass has ended and scheduled the next
		Thread.sleep(1000);
		Application.stopMonitorDcmStatus();
		server.setStatus(false);
		// a pass after the stop would mark it up again (passes run 30 s apart)
		assertFalse("the monitor still runs after it was stopped", Fixture.waitFor(() -> server.getStatus(), 35000));
	}

	@Test
	public void preferenceMovesTheEventListenerToTheNewPort() throws Exception {
		shell = new Shell(Display.getDefault());
		PreferenceComposite preferences = new PreferenceComposite(shell, SWT.NONE);
		Text port = field(preferences, "dcmEventListenPortText");
		String before = port.getText();
		Application.getDcmEventHandler().startListen();
		DcmCommander dcmCommander = Fixture.commander();
		String url = Application.getDcmEventHandler().getEventHandlerUrl(Fixture.DCM);
		dcmCommander.subscribeEventHandler(url, false);
		try {
			port.setText("8691");
			preferences.save();
			new Socket(Fixture.DCM, 8691).close();
			dcmCommander.getEventHandlers(false);
			String handlers = Arrays.asList(((DcmModel) dcmCommander.getDcmView().getModel()).getEventHandlers()).toString();
			assertTrue(handlers, handlers.contains(Application.getDcmEventHandler().getEventHandlerUrl(Fixture.DCM)));
			assertFalse(handlers, handlers.contains(url));
		} finally {
			port.setText(before);
			preferences.save();
			PlatformUI.getPreferenceStore().setValue(PreferenceComposite.DCM_EVENT_HANDLER, Fixture.DCM);
		}
	}

	@Test
	public void preferenceRefusesAnEventPortInUse() throws Exception {
		shell = new Shell(Display.getDefault());
		PreferenceComposite preferences = new PreferenceComposite(shell, SWT.NONE);
		Application.getDcmEventHandler().startListen();
		this.<Text> field(preferences, "dcmEventListenPortText").setText(String.valueOf(Fixture.DCM_PORT));
		try {
			preferences.save();
			fail("the event listener was moved to a port in use");
		} catch (Exception e) {
			assertEquals(Application.MESSAGES.getString("PreferenceComposite.exception.save"), e.getMessage());
		}
	}

	private Table eventTable(File eventFile) throws Exception {
		shell = new Shell(Display.getDefault());
		DcmReceivedEventsComposite events = new DcmReceivedEventsComposite(shell, SWT.NONE);
		events.setEvents(eventFile);
		return field(events, "eventTable");
	}

	private static DcmEvent event(PredefinedEventType type) {
		JsonObject event = new JsonObject();
		event.addProperty("predefinedEventType", type.value());
		event.addProperty("remoteAddress", Fixture.DCM);
		event.addProperty("severityLevel", "INFORMATIVE");
		event.addProperty("entityName", "");
		event.addProperty("entityType", "");
		event.addProperty("eventTime", "2026-01-02T03:04:05Z");
		event.addProperty("information", type.value());
		event.addProperty("data", "");
		event.addProperty("messageId", "1");
		return DcmJson.GSON.fromJson(event, DcmEvent.class);
	}

	private static Server monitored;

	/** A DCM server entry of the stored server list, on this machine. */
	private static synchronized Server monitoredServer() {
		if (monitored == null) {
			monitored = new Server();
			monitored.setName("DCM T");
			monitored.setIp("localhost");
			monitored.setPort(Fixture.DCM_PORT);
			monitored.setType(1);
			monitored.setId(Application.getServerNodeManager().getNewId());
			Application.getServerNodeManager().addNode(monitored, Application.getServerRootGroup().getId());
		}
		return monitored;
	}

	private static List<Button> checkBoxes(Composite parent) {
		List<Button> boxes = new ArrayList<Button>();
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
				boxes.add((Button) control);
			} else if (control instanceof Composite) {
				boxes.addAll(checkBoxes((Composite) control));
			}
		}
		return boxes;
	}

	/** The new custom-event form for the node (average power over 500 W), as opened with the node selected. */
	private DcmCustomEventComposite customEventForm(DcmNode node, String evaluationPeriod) throws Exception {
		shell = new Shell(Display.getDefault());
		DcmCustomEventComposite form = new DcmCustomEventComposite(shell, SWT.NONE);
		form.setDcmCommander(Fixture.commander());
		Fixture.commander().getDcmView().setSelectedEntity(node);
		form.setAction(Application.ADD_ACTION, 0);
		Fixture.<Text> field(form, "thresholdText").setText("500");
		Fixture.<Text> field(form, "evaluationPeriodText").setText(evaluationPeriod);
		return form;
	}

	private <T> T field(Object owner, String name) throws Exception {
		return Fixture.field(owner, name);
	}
}
