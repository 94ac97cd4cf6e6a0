/*
 * Exercises the console's licence checks end to end against a shared DCM commander. Each test
 * drives menus, views and dialogs, answering the dialogs they open through Fixture.answer
 * callbacks registered before the triggering action. It then compares the dialog messages
 * collected in Fixture.dialogMessages since a count taken beforehand, and what the DCM server
 * holds. No key is valid, so every activation path must end in a refusal and leave the server's
 * nodes and policies as they were. Helpers find tool items, context-menu items and node counts per
 * BMC address, and debugMode toggles the console's key filter with synthetic key events.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.dialogs.ActivateSWFRUTitleAreaDialog;
import com.velvera.nmview.dialogs.ActivationTitleAreaDialog;
import com.velvera.nmview.dialogs.BatchActivateSWFRUTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmPolicyDataTitleAreaDialog;
import com.velvera.nmview.g2.composites.DcmPolicyMeterComposite;
import com.velvera.nmview.g2.dialogs.DcmPolicyMeterTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.ManagePolicyMeterTitleAreaDialog;
import com.velvera.nmview.g2.views.DcmPolicyView;

/**
 * Licence jobs: the edition and trial clock (B1, About A8), the policy gates (E1, E2 and its debug bypass), the
 * monitored-node gate (C4), which Import Hierarchy applies too (C10), activation of the licence (B2) and of node keys,
 * one typed in (B3) or from a key file (B4), and the key check of the DCM server's view (B5). No key here is valid, so
 * every activation is refused. The console is where its own startup and the first node added left it: in the trial.
 */
@RunWith(InBundle.class)
public class LicenceJobsTest {
	/**
	 * Set once before any test runs and shared by the tests and helpers that query or clean up the
	 * DCM server.
	 */
	private static DcmCommander dcmCommander;

	@BeforeClass
	public static void connect() throws Exception {
		dcmCommander = Fixture.commander();
	}

	@Test
	public void firstMonitoredNodeCheckOnStandardStartsTheTrial() throws Exception {
		// a first start leaves the check file 60 days old: Standard, no trial
		assertEquals("Standard, 0 days left", Fixture.startEdition);
		// the first node added passes the monitored-node check on Standard
		Fixture.node();
		// The check on that first node is what switched the edition; the trial then counts 45
		// days.
		assertEquals("Trial", Application.getLicenseType());
		assertEquals(45, Application.getTrialLeftDay());
	}

	/**
	 * E1, the DCM server's view (generation 1) that the navigator opens: the node clicked in its tree and New pressed on
	 * the policy tab of its status folder; OK with a 200 W limit is refused during the trial.
	 */
	@Test
	public void policySaveIsRefusedDuringTheTrial() throws Exception {
		DcmNode node = Fixture.node();
		// Count before the attempt; the last assertion needs it unchanged, so the refused dialog
		// stored nothing.
		int policies = dcmCommander.getPolicies((int) node.getId(), false).length;
		Fixture.inServerView(view -> {
			TreeViewer tree = Fixture.field(Fixture.field(view, "dcmServerTreeComposite"), "treeViewer");
			tree.expandAll();
			// Selecting the node is what makes the policy tab's filter show it; the wait below
			// polls its entity text for up to 30 s.
			Fixture.click(tree.getTree(), node.getId(), SWT.Selection);
			// the status folder holds the statistics and the policy tab, whose filter then shows the node
			Composite status = Fixture.<Composite> field(view, "dcmEntityStatisticComposite").getParent().getParent();
			Composite policyTab = Fixture.field(status, "dcmPolicyComposite");
			Text entity = Fixture.field(policyTab, "entityNameText");
			assertTrue(Fixture.waitFor(() -> entity.getText().equals(node.getName()), 30000));
			int said = Fixture.dialogMessages.size();
			// Registered before New is pressed, so it runs on the policy dialog that press opens.
			// It enters 200 W with no reserve budget, presses OK, then cancels if OK left the
			// dialog open.
			Fixture.answer(DcmPolicyDataTitleAreaDialog.class, dialog -> {
				Object form = Fixture.field(dialog.getData(), "dcmPolicyDataComposite");
				Fixture.<Text> field(form, "thresholdText").setText("200");
				Fixture.<Text> field(form, "reserveBudgetText").setText("0");
				pressedAndLeftOpen(dialog, "common.ok");
			});
			Fixture.button(policyTab, Application.MESSAGES.getString("DcmPolicyComposite.newButton.text"))
					.notifyListeners(SWT.Selection, null);
			// Exactly one message since the count: the over-licence text and nothing else.
			assertEquals(Arrays.asList(OVER_LICENCE), saidSince(said));
		});
		assertEquals(policies, dcmCommander.getPolicies((int) node.getId(), false).length);
	}

	/**
	 * E2, Manage Policy Meters > New of the policy view with the node clicked in the DCM tree: OK with a 210 W limit
	 * applied daily from midnight is refused during the trial, and saves the meter once debug mode is on; Edit and OK
	 * in debug mode keep its daily window.
	 */
	@Test
	public void debugModeLetsPolicyMetersBeSavedDuringTheTrial() throws Exception {
		DcmNode node = Fixture.node();
		int policies = dcmCommander.getPolicies((int) node.getId(), false).length;
		Fixture.treeView(node);
		int said = Fixture.dialogMessages.size();
		List<Integer> refused = new ArrayList<Integer>();
		// A one-element array, so the lambda can hand the form out to the assertions after the
		// dialogs close.
		DcmPolicyMeterComposite[] form = new DcmPolicyMeterComposite[1];
		List<Boolean> edited = new ArrayList<Boolean>();
		Fixture.answer(ManagePolicyMeterTitleAreaDialog.class, manage -> {
			Fixture.answer(DcmPolicyMeterTitleAreaDialog.class, meter -> {
				form[0] = Fixture.field(meter.getData(), "dcmPolicyMeterComposite");
				Fixture.<Text> field(form[0], "thresholdText").setText("210");
				Fixture.<Text> field(form[0], "reserveBudgetText").setText("0");
				// applied daily from midnight to 06:00
				for (String box : new String[] { "permanentPolicyButton", "applyButton" }) {
					Button button = Fixture.field(form[0], box);
					button.setSelection(!button.getSelection());
					button.notifyListeners(SWT.Selection, null);
				}
				Fixture.<DateTime> field(form[0], "applyStartDateTime").setTime(0, 0, 0);
				Fixture.<DateTime> field(form[0], "applyEndDateTime").setTime(6, 0, 0);
				// The first OK runs outside debug mode and must be refused; the policy count read
				// right after it proves nothing was stored.
				Fixture.press(meter, "common.ok");
				refused.add(dcmCommander.getPolicies((int) node.getId(), false).length);
				debugMode(true);
				try {
					// The same dialog, still open after the refusal, now saves; debug mode is
					// switched off again even if the press throws.
					pressedAndLeftOpen(meter, "common.ok");
				} finally {
					debugMode(false);
				}
			});
			try {
				// Opens the meter dialog answered above; that answer has run by the time this
				// returns, which the use of form[0] below relies on.
				toolItem(manage, Application.MESSAGES.getString("ManagePolicyMeterComposite.action.newPolicy"))
						.notifyListeners(SWT.Selection, new Event());
				// the meter saved, clicked in the list and edited with OK in debug mode: its window kept
				Fixture.answer(DcmPolicyMeterTitleAreaDialog.class, meter -> {
					edited.add(Fixture.<Button> field(Fixture.field(meter.getData(), "dcmPolicyMeterComposite"),
							"applyButton").getSelection());
					Fixture.press(meter, "common.ok");
				});
				Table meters = Fixture.control(manage, Table.class);
				// The row whose policy id matches the meter just saved is selected, and a
				// Selection event carrying that row is sent as a click would send it, so Edit acts
				// on that meter.
				for (TableItem row : meters.getItems()) {
					if (((DcmPolicy) row.getData()).getId() == form[0].getAddPolicyData().getId()) {
						meters.setSelection(row);
						Event click = new Event();
						click.item = row;
						meters.notifyListeners(SWT.Selection, click);
					}
				}
				// Edit is also pressed in debug mode; the answer above records whether the
				// daily-window box came back checked.
				debugMode(true);
				try {
					toolItem(manage, Application.MESSAGES.getString("ManagePolicyMeterComposite.action.edit"))
							.notifyListeners(SWT.Selection, new Event());
				} finally {
					debugMode(false);
				}
			} finally {
				// Closes the Manage dialog even if an assertion above failed, so the run call
				// below can return.
				Fixture.press(manage, "common.ok");
			}
		});
		IViewPart policyView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(DcmPolicyView.ID);
		// Running the view's action opens the Manage dialog, which the outer answer drives;
		// everything above happens inside this call.
		Fixture.<Action> field(policyView, "managePolicyMeterAction").run();
		// Only the first, refused OK showed a message.
		assertEquals(Arrays.asList(OVER_LICENCE), saidSince(said));
		assertEquals(Arrays.asList(policies), refused);
		int id = form[0].getAddPolicyData().getId();
		assertEquals(210, dcmCommander.getPolicy(id, false).getThreshold());
		assertEquals(Arrays.asList(true), edited);
		// Start and end are read back in minutes since midnight: 00:00 gives 0, and 06:00 gives 6
		// × 60 = 360.
		assertEquals(Arrays.asList(0, 360), Arrays.asList(dcmCommander.getPolicy(id, false).getStartHour(),
				dcmCommander.getPolicy(id, false).getEndHour()));
		// The saved meter is removed, so later tests count policies from the same base.
		dcmCommander.removePolicy(id, false);
	}

	/** The tool item with this tool tip in the composite, or null. */
	private static ToolItem toolItem(Composite parent, String toolTip) {
		// Depth-first over the children: each tool bar's items are checked before the search
		// descends into that child, and the first match wins.
		for (Control control : parent.getChildren()) {
			// Controls that are not tool bars yield an empty array, so the inner loop skips them.
			for (ToolItem item : control instanceof ToolBar ? ((ToolBar) control).getItems() : new ToolItem[0]) {
				if (toolTip.equals(item.getToolTipText())) {
					return item;
				}
			}
			ToolItem item = control instanceof Composite ? toolItem((Composite) control, toolTip) : null;
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Debug mode turned on (Ctrl+Alt+Shift with d, e, b, u, g; the SpmWeb port it then asks for left as it is) or off
	 * (with r), with the key filter that the window advisor installs on the display once the window is made.
	 */
	private static void debugMode(boolean on) throws Exception {
		Fixture.debugKeys();
		if (on) {
			// Registered only when turning on, because only then does the console ask for a port;
			// OK keeps the value it proposes.
			Fixture.answer(InputDialog.class,
					port -> Fixture.button(port, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null));
		}
		// Each character goes to the active window's shell as its own KeyDown with Ctrl, Alt and
		// Shift held: five events to turn on, one to turn off.
		for (char key : (on ? "debug" : "r").toCharArray()) {
			Event event = new Event();
			event.stateMask = SWT.CTRL | SWT.ALT | SWT.SHIFT;
			event.keyCode = key;
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().notifyListeners(SWT.KeyDown, event);
		}
	}

	/** C4, New Node... of the DCM tree view: OK for a BMC that takes keys, with no valid key, is refused. */
	@Test
	public void nodeWhoseBmcTakesKeysIsNotAddedWithoutAValidKey() throws Exception {
		int said = Fixture.dialogMessages.size();
		List<Boolean> leftOpen = new ArrayList<Boolean>();
		// The form is filled for the keyed BMC and OK pressed; pressedAndLeftOpen then cancels the
		// dialog if the refusal kept it open.
		Fixture.newNode(dialog -> {
			Fixture.nodeForm(dialog, "Keyed node", Fixture.BMC);
			leftOpen.add(pressedAndLeftOpen(dialog, "common.ok"));
		});
		assertEquals(Arrays.asList(OVER_LICENCE), saidSince(said));
		// True means the refusal kept the dialog open, and afterwards no node on that BMC exists.
		assertEquals(Arrays.asList(true), leftOpen);
		assertEquals(0, nodesAt(Fixture.BMC));
	}

	/**
	 * C10: the hierarchy exported with Export Hierarchy of the tree's menu in the DCM server's view (generation 1), and
	 * imported again with its Import Hierarchy, with copies of its node on the BMCs that take keys.
	 */
	@Test
	public void hierarchyImportAddsOnlyTheNodesThatPassTheNodeGate() throws Exception {
		DcmNode node = Fixture.node();
		// Only a unique path is wanted: the temporary file is deleted at once and the export
		// writes it, and finally deletes it again.
		File file = File.createTempFile("hierarchy", ".json");
		file.delete();
		try {
			Fixture.inServerView(view -> {
				Tree tree = Fixture.<TreeViewer> field(Fixture.field(view, "dcmServerTreeComposite"), "treeViewer").getTree();
				// treeMenu fills the context menu as showing it would, so the item exists before
				// it is clicked.
				MenuItem export = treeMenu(tree, "DcmEntityTreeComposite.action.exportHierarchy");
				// The path is handed to Fixture.chooseFile before each action that asks for a
				// file.
				Fixture.chooseFile(file.getPath());
				export.notifyListeners(SWT.Selection, new Event());
				JsonArray entities = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
						StandardCharsets.UTF_8)).getAsJsonArray();
				int plain = 0;
				JsonObject exported = null;
				// One pass counts the exported nodes on the plain BMC and keeps the entity whose
				// id is the node's. bmc gives null for other entities, so they are not counted,
				// and exported stays null if no id matched.
				for (JsonElement element : entities) {
					JsonObject entity = element.getAsJsonObject();
					plain += Fixture.PLAIN_BMC.equals(bmc(entity)) ? 1 : 0;
					exported = entity.get("id").getAsLong() == node.getId() ? entity : exported;
				}
				assertEquals("Node T1", exported.getAsJsonObject("properties").get("NAME").getAsString());
				for (String bmc : new String[] { Fixture.BMC, Fixture.OTHER_BMC }) {
					JsonObject copy = exported.deepCopy();
					// Ids that no exported entity has: with 5 entities the first copy gets -5, and
					// after it is added the second gets -6.
					copy.addProperty("id", -entities.size());
					copy.getAsJsonObject("properties").addProperty("NAME", "Imported " + bmc);
					copy.getAsJsonObject("properties").addProperty("BMC_ADDRESS", bmc);
					entities.add(copy);
				}
				// The file is rewritten with both copies appended, then imported through the same
				// tree menu.
				Files.write(file.toPath(), entities.toString().getBytes(StandardCharsets.UTF_8));
				int before = nodesAt(Fixture.PLAIN_BMC);

				MenuItem load = treeMenu(tree, "DcmEntityTreeComposite.action.importHierarchy");
				Fixture.chooseFile(file.getPath());
				load.notifyListeners(SWT.Selection, new Event());
				// Each plain-BMC node in the file is imported again as a new node, so the count
				// grows by plain, while neither keyed copy is added.
				assertEquals(before + plain, nodesAt(Fixture.PLAIN_BMC));
				assertEquals(0, nodesAt(Fixture.BMC) + nodesAt(Fixture.OTHER_BMC));
				// The last dialog message must start with the over-licence text and name both
				// refused copies.
				String said = Fixture.dialogMessages.get(Fixture.dialogMessages.size() - 1);
				assertTrue(said, said.startsWith(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode")));
				assertTrue(said, said.contains("Imported " + Fixture.BMC) && said.contains("Imported " + Fixture.OTHER_BMC));
			});
		} finally {
			file.delete();
		}
	}

	/** The item with this label in the tree's context menu, the menu filled as it is shown; the user clicks it. */
	private static MenuItem treeMenu(Tree tree, String key) {
		Menu menu = tree.getMenu();
		// Sending Show lets the menu's listeners build its items before they are read.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			// Only the text before a tab is compared, which drops any accelerator shown after it;
			// a missing item fails with an AssertionError naming the label.
			if (item.getText().split("\t")[0].equals(Application.MESSAGES.getString(key))) {
				return item;
			}
		}
		throw new AssertionError(Application.MESSAGES.getString(key) + " is not in the tree's menu");
	}

	private static String bmc(JsonObject entity) {
		// The BMC address of a NODE entity, or null for other types or a node without that
		// property.
		JsonElement address = entity.getAsJsonObject("properties").get("BMC_ADDRESS");
		return "NODE".equals(entity.get("type").getAsString()) && address != null ? address.getAsString() : null;
	}

	private static int nodesAt(String bmc) throws Exception {
		// Counts DcmNode entities, among those the commander returns for -1, whose BMC address
		// equals the one given; bmc must not be null.
		int nodes = 0;
		for (INode entity : dcmCommander.getEntities(-1, null, false)) {
			nodes += entity instanceof DcmNode && bmc.equals(((DcmNode) entity).getBmcAddress()) ? 1 : 0;
		}
		return nodes;
	}

	/** B4, Help > Batch Activate SW FRU: the key file picked with the file button is listed, and its key refused. */
	@Test
	public void keysOfAKeyFileAreParsedAndTheirActivationRefused() throws Exception {
		File keyFile = new File("target/home/keys.txt");
		// A comment line, an empty line and one key line of five ';'-separated fields: MAC, BMC
		// address, two ADMIN fields and the key; only the key line becomes a row.
		Files.write(keyFile.toPath(),
				Arrays.asList("# node keys", "", "00:11:22:33:44:55;" + Fixture.BMC + ";ADMIN;ADMIN;" + KEY));
		List<String> listed = new ArrayList<String>();
		int said = Fixture.dialogMessages.size();
		List<String> refused = new ArrayList<String>();
		Fixture.answer(BatchActivateSWFRUTitleAreaDialog.class, dialog -> {
			try {
				Fixture.chooseFile(keyFile.getPath());
				Fixture.press(dialog, "BatchActivateSWFRUComposite.button.selectFile");
				// Four columns are read from each row; the assertion shows them as MAC, BMC, ADMIN
				// and the key.
				Table keys = Fixture.field(Fixture.field(dialog.getData(), "batchActivateSWFRUComposite"), "keyTable");
				for (TableItem row : keys.getItems()) {
					listed.add(String.join(", ", row.getText(0), row.getText(1), row.getText(2), row.getText(3)));
				}
				Fixture.press(dialog, "BatchActivateSWFRUTitleAreaDialog.button.activate");
				// Copied out of the sublist view while the dialog is still open, since any later
				// message would invalidate that view.
				refused.addAll(saidSince(said));
			} finally {
				// Cancel closes the dialog even if an assertion failed, so the menu call returns.
				Fixture.press(dialog, "common.cancel");
			}
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.batchActivateSwFru") + "...");
		assertEquals(Arrays.asList("00:11:22:33:44:55, " + Fixture.BMC + ", ADMIN, " + KEY), listed);
		// The refusal names the key line as MAC@BMC in brackets after the message.
		assertEquals(Arrays.asList(REFUSED + " (00:11:22:33:44:55@" + Fixture.BMC + ")"), refused);
	}

	/**
	 * B3, Activate of the New Node dialog that the DCM tree opens: the key typed for the BMC entered, which takes keys,
	 * is refused.
	 */
	@Test
	public void nodeKeyTypedInIsRefused() throws Exception {
		int said = Fixture.dialogMessages.size();
		// Answers are nested: the node dialog's Activate opens the activation dialog, whose answer
		// must be registered before that press.
		Fixture.answer(DcmNodeTitleAreaDialog.class, node -> {
			Object form = Fixture.field(node.getData(), "dcmNodeComposite");
			Fixture.<Text> field(form, "bmcAddressText").setText(Fixture.BMC);
			Fixture.<Text> field(form, "bmcUserText").setText("ADMIN");
			Fixture.<Text> field(form, "bmcPasswordText").setText("ADMIN");
			Fixture.answer(ActivateSWFRUTitleAreaDialog.class, dialog -> {
				Fixture.<Text> field(Fixture.field(dialog.getData(), "activateSWFRUComposite"), "productKeyText")
						.setText(KEY);
				pressedAndLeftOpen(dialog, "ActivateSWFRUTitleAreaDialog.button.activate");
			});
			// The activation dialog was refused and cancelled inside this press; the node dialog
			// is then cancelled the same way.
			pressedAndLeftOpen(node, "DcmNodeTitleAreaDialog.button.activate");
		});
		// Running the action opens the node dialog; the whole nested exchange happens inside this
		// call.
		Fixture.<Action> field(Fixture.treeView(null), "newNodeAction").run();
		assertEquals(Arrays.asList(REFUSED), saidSince(said));
	}

	/** B2, Help > License: the product key typed in is refused, the dialog stays open and the edition is unchanged. */
	@Test
	public void licenceActivationIsRefused() throws Exception {
		// Read before the attempt, so the last assertion can tell that the refusal left the
		// edition as it was.
		String edition = Application.getLicenseType();
		int said = Fixture.dialogMessages.size();
		List<Boolean> leftOpen = new ArrayList<Boolean>();
		Fixture.answer(ActivationTitleAreaDialog.class, dialog -> {
			Fixture.<Text> field(Fixture.field(dialog.getData(), "activationComposite"), "productKeyText")
					.setText("ABCDE-FGHIJ-KLMNO-PQRST");
			leftOpen.add(pressedAndLeftOpen(dialog, "ActivationTitleAreaDialog.okButton"));
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.license") + "...");
		// Compared to a literal English text, so this holds only while the console runs in
		// English.
		assertEquals(Arrays.asList("The product key is not valid."), saidSince(said));
		assertEquals(Arrays.asList(true), leftOpen);
		assertEquals(edition, Application.getLicenseType());
	}

	/**
	 * Presses the dialog's button and then, while the dialog is still open, its Cancel, as the user leaves a dialog
	 * that refused; whether the press left it open.
	 */
	private static boolean pressedAndLeftOpen(Shell dialog, String key) {
		try {
			// The result is computed before finally runs: true when the press did not dispose the
			// dialog. Cancel then closes it, so the answer returns and the code that opened the
			// dialog can go on.
			Fixture.press(dialog, key);
			return !dialog.isDisposed();
		} finally {
			if (!dialog.isDisposed()) {
				Fixture.press(dialog, "common.cancel");
			}
		}
	}

	/**
	 * B5: the DCM server's view (generation 1) that the navigator opens checks the key flag of each node against its
	 * BMC: none (-1), as the node's BMC has no key slots, where the node's entry on the DCM server said refused (1).
	 */
	@Test
	public void serverViewOpenedSetsTheKeyFlagsTheBmcsBearOut() throws Exception {
		// the flag of a refused key, as another console may have left it on the DCM server
		DcmNode node = (DcmNode) dcmCommander.getEntity((int) Fixture.node().getId(), false);
		// The customized info ends with the key flag after a comma; the trailing -1 is replaced by
		// 1, as a refused key would leave it.
		node.setCustomizedInfo(node.getCustomizedInfo().replaceFirst(",-1$", ",1"));
		dcmCommander.updateEntity(node, false, false);
		// Confirms the server stored the change before the view is opened.
		assertTrue(flag(node).endsWith(",1"));
		// Opening the view must write -1 back for this node, since its BMC has no key slots; the
		// server is polled for up to 30 s.
		Fixture.inServerView(view -> assertTrue(Fixture.waitFor(() -> flag(node).endsWith(",-1"), 30000)));
	}

	/** The node's key flag as the DCM server holds it. */
	private static String flag(DcmNode node) {
		try {
			// The interrupt is wrapped in an unchecked exception, so this helper can run inside a
			// waitFor condition.
			return ((DcmNode) dcmCommander.getEntity((int) node.getId(), false)).getCustomizedInfo();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A node key of the key file's form: 256 bytes in Base64. */
	private static final String KEY = Base64.getEncoder().encodeToString(new byte[256]);

	/** What the console says of a node or policy over the licence. */
	private static final String OVER_LICENCE = Application.MESSAGES
			.getString("Application.errorMessage.overLicenseNode");

	/** What the console says of a node key it could not activate. */
	private static final String REFUSED = Application.MESSAGES
			.getString("BatchActivateSWFRUComposite.errorMessage.connotActivate");

	/** The messages of the dialogs the console showed since the count given. */
	private static List<String> saidSince(int count) {
		// A live view of the shared list: compare or copy it before another dialog adds a message,
		// or it fails with ConcurrentModificationException.
		return Fixture.dialogMessages.subList(count, Fixture.dialogMessages.size());
	}
}
