package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.ipmi.composites.IPMIDeviceComposite;
import com.velvera.ipmi.composites.IPMIHealthEventLogComposite;
import com.velvera.ipmi.composites.IPMISensorsComposite;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jutility.message.MessageManager;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.DiagnosisIpmiNodeComposite;
import com.velvera.nmview.composites.FlashFirmwareComposite;
import com.velvera.nmview.dialogs.DiagnosisIpmiNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.FlashFiremwareTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.ipmi.IpmiNodeStatus;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

/**
 * Jobs on a BMC: the IPMI server console's power control and sensors (H1), flashing the node firmware (H2), the
 * node diagnosis (H3), with their login rules, and the add-node form's detection of the Node Manager (C4).
 */
@RunWith(InBundle.class)
public class IpmiJobsTest {
	/** The IPMI view the navigator opened, while a test has it. */
	private IPMIView view;

	@BeforeClass
	public static void startStandIns() throws Exception {
		Fixture.start();
	}

	@After
	public void close() {
		// as DcmJobsTest.navigatorOpensADcmServerAndAnIpmiServer closes them: the session logged out, then the view and
		// the navigator hidden
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// view is set only by tab(), so tests that don't open a view skip this. preDispose comes
		// before hideView.
		if (view != null) {
			view.preDispose();
			page.hideView(view);
		}
		if (page.findView(ManagedServerNavigatorView.ID) != null) {
			page.hideView(page.findView(ManagedServerNavigatorView.ID));
		}
	}

	@Test
	public void poweringANodeOffShowsOffInTheDevicePanel() throws Exception {
		// Fixture.OTHER_BMC is used here, unlike the other tab tests, which use Fixture.BMC.
		IPMIDeviceComposite device = tab(Fixture.OTHER_BMC, "ipmiDeviceComposite");
		// the power buttons ask for a confirmation first
		Fixture.answer(G2MessageDialog.class, confirm -> Fixture.press(confirm, "common.ok"));
		Fixture.button(device, MessageManager.getString("IPMIDeviceComposite.powerDownButton"))
				.notifyListeners(SWT.Selection, null);
		assertEquals(MessageManager.getString("IPMIDeviceComposite.powerStatus.off"), powerStatus(device));
		// A new answer is registered before each power button, since each press asks its own
		// confirmation.
		Fixture.answer(G2MessageDialog.class, confirm -> Fixture.press(confirm, "common.ok"));
		Fixture.button(device, MessageManager.getString("IPMIDeviceComposite.powerUpButton"))
				.notifyListeners(SWT.Selection, null);
		assertEquals(MessageManager.getString("IPMIDeviceComposite.powerStatus.on"), powerStatus(device));
	}

	/** The Sensors tab, which reads the sensors as it is shown. */
	@Test
	public void sensorsOfTheNodeAreListedWithTheirReadings() throws Exception {
		IPMISensorsComposite sensors = tab(Fixture.BMC, "ipmiSensorsComposite");
		// the BMC's 3.3 V rail reads 165 or 166 at 0.02 V a step
		String reading = null;
		// Column 2 holds the sensor name and column 3 its reading; the last "3.3V" row wins. If no
		// row matches, reading stays null and the assertion fails with a null message.
		for (TableItem row : Fixture.<Table> field(sensors, "sensorTable").getItems()) {
			reading = "3.3V".equals(row.getText(2)) ? row.getText(3) : reading;
		}
		assertTrue(reading, "3.30 V".equals(reading) || "3.32 V".equals(reading));
	}

	/** The Health Event Log tab, which gets the log as it is shown, and its Export. */
	@Test
	public void healthEventLogIsExportedToTheCsvFileNamed() throws Exception {
		File csv = new File(Files.createTempDirectory("h1").toFile(), "sel13.csv");
		// deleteOnExit deletes in reverse order of registration, so the file is removed before its
		// directory.
		csv.getParentFile().deleteOnExit();
		csv.deleteOnExit();
		IPMIHealthEventLogComposite log = tab(Fixture.BMC, "ipmiHealthEventLogComposite");
		// the name is given in the platform's file dialog, under its first filter (CSV Files)
		Fixture.chooseFile(csv.getPath());
		Fixture.button(log, MessageManager.getString("export")).notifyListeners(SWT.Selection, null);
		List<String> lines = Files.readAllLines(csv.toPath());
		// One header line plus one line per event row shown in the table.
		assertEquals(1 + Fixture.<Table> field(log, "eventTable").getItemCount(), lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("ID,Severity"));
		// the record the BMC logged when it started: the first, a boot on power up from its System Boot sensor
		assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.startsWith("\"1\",\"\",\"") && line.endsWith(
				"\",\"System Boot / Restart Initiated\",\"System Boot\",\"02\",\"Initiated by power up - Asserted\"")));
	}

	/** Tool > Diagnose IPMI Node: the Node Manager the BMC reports (NM 2.0, its ME firmware 2.15). */
	@Test
	public void diagnosisFindsTheNodeManager() throws Exception {
		List<String> shown = new ArrayList<String>();
		// This runs when the menu at the end opens the dialog. It diagnoses with the form's own
		// button and collects the three Node Manager labels in order before pressing OK.
		Fixture.answer(DiagnosisIpmiNodeTitleAreaDialog.class, dialog -> {
			DiagnosisIpmiNodeComposite diagnosis = Fixture.field(dialog.getData(), "diagnosisIpmiNodeComposite");
			Fixture.<Combo> field(diagnosis, "ipmiNodeIpCombo").setText(Fixture.BMC);
			Fixture.<Text> field(diagnosis, "userIdtext").setText("ADMIN");
			Fixture.<Text> field(diagnosis, "passwordtext").setText("ADMIN");
			Fixture.button(diagnosis, Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.diagnoseButton.text"))
					.notifyListeners(SWT.Selection, null);
			for (String label : new String[] { "nmSupport", "nmVersion", "nmFirmwareVersion" }) {
				shown.add(Fixture.<Label> field(diagnosis, label).getText());
			}
			Fixture.press(dialog, "common.ok");
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"),
				Application.MESSAGES.getString("DcmEntityTreeComposite.action.diagnosisIpmiNode") + "...");
		// The expected order matches the order of the label loop above.
		assertEquals(Arrays.asList(Application.MESSAGES.getString("common.yes"), "2.0", "2.15"), shown);
	}

	@Test
	public void diagnosisRefusesAWrongPassword() {
		// diagnoseNode is called directly, without the dialog, and only its errorNo is checked.
		assertEquals(IpmiNodeStatus.INVALID_ID_PASSWORD,
				DiagnosisIpmiNodeComposite.diagnoseNode(Fixture.BMC, "ADMIN", "WRONG").errorNo);
	}

	@Test
	public void diagnosisRefusesAnIncompleteAddress() {
		// The address lacks its last part.
		assertEquals(IpmiNodeStatus.INVALID_IP_FORMAT,
				DiagnosisIpmiNodeComposite.diagnoseNode("127.0.0.", "ADMIN", "ADMIN").errorNo);
	}

	/**
	 * Auto Detect in the form of New Node... of the DCM tree view picks the Node Manager connector for a BMC with a
	 * Node Manager; the dialog left by Cancel.
	 */
	@Test
	public void nodeFormAutoDetectsTheNodeManager() throws Exception {
		List<String> shown = new ArrayList<String>();
		// The connector is read before and after Auto Detect, then the form is cancelled, so no
		// node is added.
		Fixture.newNode(dialog -> {
			DcmNodeComposite form = Fixture.nodeForm(dialog, "Node C4", Fixture.BMC);
			Combo connector = Fixture.field(form, "connectorNameCombo");
			shown.add(connector.getText());
			Fixture.button(form, Application.MESSAGES.getString("AddDcmNodeComposite.autoDetectButton.text"))
					.notifyListeners(SWT.Selection, null);
			shown.add(connector.getText());
			Fixture.press(dialog, "common.cancel");
		});
		assertEquals(Arrays.asList("IPMI 2.0 Node Connector", "Velvera Node Manager"), shown);
	}

	/**
	 * H2, Flash Firmware of the DCM tree with the node clicked: the image chosen with Browse, its version shown, and
	 * Flash pressed; the firmware version the form then reads and Diagnose reads is the image's.
	 */
	@Test
	public void flashedFirmwareVersionIsShownAsTheImageVersionAndAsDiagnoseReadsIt() throws Exception {
		DcmNode node = Fixture.node();
		File image = firmwareImage(3, 21);
		List<String> shown = new ArrayList<String>();
		Fixture.answer(FlashFiremwareTitleAreaDialog.class, dialog -> {
			try {
				FlashFirmwareComposite flash = Fixture.field(dialog.getData(), "flashFirmwareComposite");
				Fixture.<Text> field(flash, "passwordText").setText("ADMIN");
				// Choosing the image does not change the firmware version label yet, so it still
				// shows the version Diagnose read before the flash.
				shown.add(firmwareVersion(flash, image));
				shown.add(shown(flash, "fileVersion"));
				Fixture.press(dialog, "FlashFiremwareTitleAreaDialog.button.flash");
				shown.add(firmwareVersion(flash, image));
			} finally {
				Fixture.press(dialog, "common.cancel");
			}
		});
		String before = diagnosedFirmware(node);
		// Runs the tree view's action directly. Its dialog is answered by the handler registered
		// above.
		Fixture.<Action> field(Fixture.treeView(node), "flashFirmwareAction").run();
		// For example, the image built with 3 and 21 is shown as "3.21", both as the file version
		// and as the firmware version after the flash.
		assertEquals(Arrays.asList(before, "3.21", "3.21"), shown);
		assertEquals("3.21", diagnosedFirmware(node));
	}

	/** Chooses the image with Browse, as the user does, and reads the firmware version the form then shows. */
	private static String firmwareVersion(FlashFirmwareComposite flash, File image) throws Exception {
		Fixture.chooseFile(image.getPath());
		Fixture.button(flash, Application.MESSAGES.getString("FlashFirmwareComposite.selectButton.text"))
				.notifyListeners(SWT.Selection, null);
		return shown(flash, "firmwareVersion");
	}

	/** The version the flash form shows in its fileVersion or firmwareVersion label, after the label's title. */
	private static String shown(FlashFirmwareComposite flash, String version) throws Exception {
		// Cuts the localized title off the front: if the title has n characters, the version is
		// the label text from character n on.
		return Fixture.<Label> field(flash, version + "Label").getText()
				.substring(Application.MESSAGES.getString("FlashFirmwareComposite.text." + version).length());
	}

	private static String diagnosedFirmware(DcmNode node) {
		// Diagnoses the node's own BMC address with the ADMIN login and reads the ME firmware
		// version it reports.
		return DiagnosisIpmiNodeComposite.diagnoseNode(node.getBmcAddress(), "ADMIN", "ADMIN").nmFirmwareVersion;
	}

	/** An ME firmware image of one module, in the IPMI library's format (IPMIDCMOEMCommand.FirmwareFile). */
	private static File firmwareImage(int major, int minor) throws Exception {
		// The buffer holds 88 bytes: a 12-byte header, two little-endian ints, 64 zero bytes, and
		// a CRC at offset 84.
		ByteBuffer image = ByteBuffer.allocate(8 + 12 + 64 + 4).order(ByteOrder.LITTLE_ENDIAN);
		// Bytes 9 and 10 carry major and minor, so (3, 21) reads as "3.21". The two ints, 20 and
		// 64, match where the 64 zero bytes start and how many there are.
		image.put(new byte[] { 'M', 'E', 'F', 'W', 1, 1, 0, 0, 1, (byte) major, (byte) minor, 0 }).putInt(20).putInt(64);
		CRC32 crc = new CRC32();
		crc.update(image.array(), 0, 84);
		// The CRC covers bytes 0 to 83 and is written at absolute index 84; the int cast keeps its
		// low 32 bits.
		image.putInt(84, (int) crc.getValue());
		File file = File.createTempFile("firmware", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), image.array());
		return file;
	}

	/**
	 * The BMC opened from the navigator (its login answered) in an IPMI view, and the view's tab of this panel clicked,
	 * as the user does; the panel.
	 */
	private <T extends Composite> T tab(String bmc, String panel) throws Exception {
		view = (IPMIView) Fixture.navigatorOpens(Fixture.server(2, bmc));
		T composite = Fixture.field(view, panel);
		// The panel's direct parent must be the tab folder, otherwise this cast throws
		// ClassCastException.
		CTabFolder tabs = (CTabFolder) composite.getParent();
		for (CTabItem item : tabs.getItems()) {
			if (item.getControl() == composite) {
				tabs.setSelection(item);
				Event event = new Event();
				event.item = item;
				// setSelection alone sends no Selection event. The event carries the item so that
				// the folder's listener loads that panel, as a click does.
				tabs.notifyListeners(SWT.Selection, event);
			}
		}
		return composite;
	}

	/** Presses Refresh, as the user does, and reads the power status label. */
	private static String powerStatus(IPMIDeviceComposite device) throws Exception {
		final Label label = Fixture.field(device, "powerStatusLabel");
		// The label is cleared first so that waitFor sees the refreshed status and not the old
		// one, such as "on" just after a power down.
		label.setText("");
		Fixture.button(device, MessageManager.getString("IPMIDeviceComposite.refreshButton"))
				.notifyListeners(SWT.Selection, null);
		Fixture.waitFor(() -> !label.getText().isEmpty(), 20000);
		return label.getText();
	}
}
