package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.ipmi.composites.IPMIDeviceComposite;
import com.velvera.ipmi.composites.IPMIHealthEventLogComposite;
import com.velvera.ipmi.composites.IPMISensorsComposite;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.composites.DiagnosisIpmiNodeComposite;
import com.velvera.nmview.ipmi.IpmiNodeStatus;

/**
 * Jobs on a BMC: the IPMI server console's power control and sensors (H1) and the node diagnosis (H3), with their
 * login rules.
 */
@RunWith(InBundle.class)
public class IpmiJobsTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixture.start();
	}

	@Test
	public void poweringANodeOffShowsOffInTheDevicePanel() throws Exception {
		IPMI ipmi = new IPMI();
		ipmi.login(Fixture.OTHER_BMC, "ADMIN", "ADMIN");
		assertTrue(Application.isLoginIPMI(ipmi));
		Shell shell = new Shell(Display.getDefault());
		try {
			IPMIDeviceComposite device = new IPMIDeviceComposite(shell, SWT.NONE);
			device.setIPMI(ipmi);
			// the Power Down button asks for a confirmation first, so the command is sent as it sends it
			assertTrue(ipmi.powerDown());
			assertEquals(MessageManager.getString("IPMIDeviceComposite.powerStatus.off"), powerStatus(device));
			assertTrue(ipmi.powerUp());
			assertEquals(MessageManager.getString("IPMIDeviceComposite.powerStatus.on"), powerStatus(device));
		} finally {
			shell.dispose();
			ipmi.logout();
		}
	}

	@Test
	public void sensorsOfTheNodeAreListedWithTheirReadings() throws Exception {
		IPMI ipmi = new IPMI();
		ipmi.login(Fixture.BMC, "ADMIN", "ADMIN");
		Shell shell = new Shell(Display.getDefault());
		try {
			IPMISensorsComposite sensors = new IPMISensorsComposite(shell, SWT.NONE);
			sensors.setIPMI(ipmi);
			sensors.getSensors();
			Table table = Fixture.field(sensors, "sensorTable");
			assertTrue(table.getItemCount() > 0);
			assertFalse(table.getItem(0).getText(3).isEmpty());
		} finally {
			shell.dispose();
			ipmi.logout();
		}
	}

	@Test
	public void healthEventLogIsExportedToTheCsvFileNamed() throws Exception {
		IPMI ipmi = new IPMI();
		ipmi.login(Fixture.BMC, "ADMIN", "ADMIN");
		Shell shell = new Shell(Display.getDefault());
		File csv = new File(Files.createTempDirectory("h1").toFile(), "sel13.csv");
		csv.getParentFile().deleteOnExit();
		csv.deleteOnExit();
		try {
			IPMIHealthEventLogComposite log = new IPMIHealthEventLogComposite(shell, SWT.NONE);
			log.setIPMI(ipmi);
			Fixture.button(log, MessageManager.getString("get")).notifyListeners(SWT.Selection, null);
			// the file dialog is the platform's own: its name is typed in, under the first filter (CSV Files)
			typeLater(Display.getDefault(), csv.getPath() + "\r", 0);
			Fixture.button(log, MessageManager.getString("export")).notifyListeners(SWT.Selection, null);
			List<String> lines = Files.readAllLines(csv.toPath());
			assertEquals(1 + Fixture.<Table> field(log, "eventTable").getItemCount(), lines.size());
			assertTrue(lines.get(0), lines.get(0).startsWith("ID,Severity"));
		} finally {
			shell.dispose();
			ipmi.logout();
		}
	}

	@Test
	public void diagnosisFindsTheNodeManager() {
		IpmiNodeStatus status = DiagnosisIpmiNodeComposite.diagnoseNode(Fixture.BMC, "ADMIN", "ADMIN");
		assertEquals(0, status.errorNo);
		assertTrue(status.supportNM);
		assertFalse(status.nmVersion == null || status.nmVersion.isEmpty());
	}

	@Test
	public void diagnosisRefusesAWrongPassword() {
		assertEquals(IpmiNodeStatus.INVALID_ID_PASSWORD,
				DiagnosisIpmiNodeComposite.diagnoseNode(Fixture.BMC, "ADMIN", "WRONG").errorNo);
	}

	@Test
	public void diagnosisRefusesAnIncompleteAddress() {
		assertEquals(IpmiNodeStatus.INVALID_IP_FORMAT,
				DiagnosisIpmiNodeComposite.diagnoseNode("127.0.0.", "ADMIN", "ADMIN").errorNo);
	}

	@Test
	public void nodeAddDetectsTheNodeManagerOnlyWithTheRightPassword() {
		assertTrue(Application.isSupportNodeManager(Fixture.BMC, "ADMIN", "ADMIN"));
		assertFalse(Application.isSupportNodeManager(Fixture.BMC, "ADMIN", "WRONG"));
	}

	/**
	 * Selects all in the window with the keyboard focus (Ctrl+A) and types the text over it, a key each 150 ms from
	 * 2 s on, as a user types: the platform's file name field drops keys that come faster.
	 */
	private static void typeLater(final Display display, final String text, final int index) {
		display.timerExec(index == 0 ? 2000 : 150, () -> {
			if (index == 0) {
				post(display, SWT.KeyDown, SWT.CTRL, '\0');
				post(display, SWT.KeyDown, 0, 'a');
				post(display, SWT.KeyUp, 0, 'a');
				post(display, SWT.KeyUp, SWT.CTRL, '\0');
			} else {
				char key = text.charAt(index - 1);
				post(display, SWT.KeyDown, key == SWT.CR ? SWT.CR : 0, key);
				post(display, SWT.KeyUp, key == SWT.CR ? SWT.CR : 0, key);
			}
			if (index < text.length()) {
				typeLater(display, text, index + 1);
			}
		});
	}

	private static void post(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	/** Presses Refresh, as the user does, and reads the power status label. */
	private static String powerStatus(IPMIDeviceComposite device) throws Exception {
		final Label label = Fixture.field(device, "powerStatusLabel");
		label.setText("");
		Fixture.button(device, MessageManager.getString("IPMIDeviceComposite.refreshButton"))
				.notifyListeners(SWT.Selection, null);
		Fixture.waitFor(() -> !label.getText().isEmpty(), 20000);
		return label.getText();
	}
}
