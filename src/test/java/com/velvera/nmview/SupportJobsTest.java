/*
 * Drives the console's Help > Report an Issue... wizard from its menu entry and checks the files
 * it writes. Each dialog is handled by a callback registered with Fixture.answer before the call
 * that opens it. The callbacks act on widgets fetched by field name or button label and then fire
 * their listeners. First test: steps through the node and DCM pages and records page titles,
 * listed BMCs and whether Finish closed the wizard; assertions run after the menu call returns.
 * Second test: uses debug mode's dump dialog. Results leave the lambdas through a list or a
 * one-element array, since Java lambdas cannot assign captured locals.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.nmview.composites.DumpDebugDataComposite;
import com.velvera.nmview.dialogs.DumpDedugDataTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.views.ManagedServerNavigatorView;

/** Support: Report Issue collects the files of a node, of the DCM server and of the console (I1); debug data dump (I2). */
@RunWith(InBundle.class)
public class SupportJobsTest {

	/**
	 * I1: Help > Report an Issue..., the node, DCM and console issues chosen, a destination folder, the node's BMC and
	 * its login, and the DCM server picked in the DCM page's server list, each page left with Next, and Finish.
	 */
	@Test
	public void reportIssueCollectsTheNodeAndConsoleFiles() throws Exception {
		// the managed-server navigator open, as the generation-1 console starts, with a BMC in the server list (opened
		// before any other list of the servers is made: its adapters must not serve the DCM page's list)
		IWorkbenchPage workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The finally around the menu call hides this view again, even when a callback throws.
		IViewPart navigator = workbench.showView(ManagedServerNavigatorView.ID);
		// The BMC takes a fresh id from the node manager; the finally removes it by that same id.
		Server bmc = Fixture.server(2, Fixture.PLAIN_BMC);
		bmc.setId(Application.getServerNodeManager().getNewId());
		Application.getServerNodeManager().addNode(bmc, Application.getServerRootGroup().getId());
		// a node added to the DCM server: its action log of the last two days holds the addition
		DcmNode added = Fixture.node();
		// The destination typed later is this folder's parent, target/report, and the files are
		// then read from SPM_LOG inside it.
		File folder = new File("target/report/SPM_LOG").getAbsoluteFile();
		folder.mkdirs();
		// Old IPMI_NODE and DCM files from an earlier run are removed, so the contains checks
		// below can only pass on this run's output.
		new File(folder, "IPMI_NODE").delete();
		new File(folder, "DCM").delete();
		// the pages Next showed, the BMCs the DCM page's server list shows (it lists none), and whether Finish closed the
		// wizard
		List<String> pages = new ArrayList<String>();
		List<String> bmcsListed = new ArrayList<String>();
		boolean[] finished = new boolean[1];
		Fixture.answer(WizardDialog.class, dialog -> {
			WizardDialog wizard = (WizardDialog) dialog.getData();
			try {
				// setSelection alone sends no Selection event in SWT, so each change is followed
				// by notifyListeners to run the page's own handlers.
				Button notSure = Fixture.field(wizard.getCurrentPage(), "notSureButton");
				notSure.setSelection(false);
				notSure.notifyListeners(SWT.Selection, null);
				// the DCM issue unticked, then "not sure" ticked (which ticks it again) and unticked
				Button dcm = Fixture.field(wizard.getCurrentPage(), "dcmIssueButton");
				dcm.setSelection(false);
				dcm.notifyListeners(SWT.Selection, null);
				// Ticks then unticks "not sure", ending unticked with the DCM issue ticked again,
				// so the wizard offers the DCM page after the node page.
				for (boolean sure : new boolean[] { true, false }) {
					notSure.setSelection(sure);
					notSure.notifyListeners(SWT.Selection, null);
				}
				// Next from the issue-type page: the expected title is the destination page's.
				pages.add(next(dialog));
				type(wizard.getCurrentPage(), "destinationText", folder.getParent());
				pages.add(next(dialog));
				// With the BMC address and login filled in, Next leads to the DCM page, the third
				// title expected.
				type(wizard.getCurrentPage(), "ipmiNodeIpText", Fixture.PLAIN_BMC);
				type(wizard.getCurrentPage(), "userIdText", "ADMIN");
				type(wizard.getCurrentPage(), "passwordText", "ADMIN");
				pages.add(next(dialog));
				TreeViewer dcmServers = Fixture.field(wizard.getCurrentPage(), "treeViewer");
				dcmServers.expandAll();
				// Walks the tree breadth first: children are appended to the list being scanned,
				// so an index loop is used; a for-each loop would throw
				// ConcurrentModificationException on addAll.
				List<TreeItem> items = new ArrayList<TreeItem>(Arrays.asList(dcmServers.getTree().getItems()));
				for (int i = 0; i < items.size(); i++) {
					items.addAll(Arrays.asList(items.get(i).getItems()));
					Object listed = items.get(i).getData();
					// Type 2 matches the BMC created above with Fixture.server(2, ...), so this
					// catches the navigator's BMC leaking into the DCM page's list.
					if (listed instanceof Server && ((Server) listed).getType() == 2) {
						bmcsListed.add(items.get(i).getText());
					}
				}
				// Selects the DCM view's server in this tree by its id, the choice the page needs
				// before Finish.
				Fixture.click(dcmServers.getTree(), Fixture.commander().getDcmView().getServer().getId(), SWT.Selection);
				// The message dialog shown after Finish is answered with OK before Finish is
				// pressed.
				Fixture.answer(G2MessageDialog.class, done -> Fixture.press(done, "common.ok"));
				pressIfEnabled(dialog, IDialogConstants.FINISH_LABEL);
				// A disposed shell means Finish closed the wizard; if Finish was disabled this
				// stays false.
				finished[0] = dialog.isDisposed();
			} finally {
				// Closes a wizard still open, so the menu call can return and the assertions
				// report the failure instead of leaving a modal dialog running.
				if (!dialog.isDisposed()) {
					wizard.close();
				}
			}
		});
		try {
			Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.reportIssue") + "...");
		} finally {
			Application.getServerNodeManager().removeNode(bmc.getId());
			workbench.hideView(navigator);
		}
		// If a page refused Next, its title appears twice here instead of the next page's, because
		// next() reports the current page either way.
		assertEquals(Arrays.asList(Application.MESSAGES.getString("ChooseDestinationPage.title"),
				Application.MESSAGES.getString("NodeIssuePage.title"), Application.MESSAGES.getString("DcmIssuePage.title")),
				pages);
		assertEquals(new ArrayList<String>(), bmcsListed);
		assertTrue("Finish did not close the wizard", finished[0]);
		String ipmi = read(folder, "IPMI_NODE");
		assertTrue(ipmi, ipmi.contains(Fixture.PLAIN_BMC)
				&& ipmi.contains(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.supportNM")));
		assertTrue(read(folder, "system.properties").contains("user.home=" + System.getProperty("user.home")));
		String dcm = read(folder, "DCM");
		assertTrue(dcm, dcm.contains("Entity added: " + added.getName()));
	}

	/**
	 * I2: Help > Report an Issue... in debug mode, the first page's SPM log button: the four tabs of the dialog it opens
	 * dumped to the folder chosen; the wizard left with Cancel.
	 */
	@Test
	public void debugDataDumpSavesTheFourTabsToTheChosenFolder() throws Exception {
		Fixture.start();
		File folder = new File("target/dump").getAbsoluteFile();
		folder.mkdirs();
		// The folder is emptied first, so each file read below comes from this run;
		// reproducingSteps.txt is compared exactly.
		for (File file : folder.listFiles()) {
			file.delete();
		}
		// what the console logged before: a line of each log, in its workspace
		Files.createDirectories(Paths.get(Application.LOG_FILE_DIR));
		// CREATE with APPEND keeps any earlier log content and adds the marker line at the end;
		// the checks use contains for that reason.
		Files.write(Paths.get(Application.PLATFORM_LOG_FILE), "platform line T2\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		Files.write(Paths.get(Application.APPLICATION_LOG_FILE), "application line T2\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		// as Ctrl+Alt+Shift d,e,b,u,g sets it: the button exists in debug mode only
		Application.setDebug(true);
		try {
			Fixture.answer(WizardDialog.class, dialog -> {
				try {
					// The dump dialog's answer is registered before the SPM log button that opens
					// it is pressed.
					Fixture.answer(DumpDedugDataTitleAreaDialog.class, dump -> {
						DumpDebugDataComposite tabs = Fixture.field(dump.getData(), "dumpDebugDataComposite");
						Fixture.<StyledText> field(tabs, "reproducingStepsText").setText("1. Pressed Refresh");
						Fixture.answer(G2MessageDialog.class, done -> Fixture.press(done, "common.ok"));
						// The folder chooser is answered with the emptied folder, and the message
						// after saving is answered with OK.
						Fixture.chooseFile(folder.getPath());
						Fixture.press(dump, "common.ok");
					});
					Fixture.button((Composite) ((WizardDialog) dialog.getData()).getCurrentPage().getControl(),
							Application.MESSAGES.getString("CheckIssueTypesPage.spmLogButton.text"))
							.notifyListeners(SWT.Selection, null);
				} finally {
					// Cancel runs in a finally so the wizard closes and the menu call returns even
					// when the dump steps fail.
					Fixture.button(dialog, IDialogConstants.CANCEL_LABEL).notifyListeners(SWT.Selection, null);
				}
			});
			Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.reportIssue") + "...");
		} finally {
			// Debug mode is reset even when the wizard fails, since it is set on Application
			// itself.
			Application.setDebug(false);
		}
		// The trailing newline checks that the user.home value ends its line exactly, not merely
		// starts with it.
		assertTrue(read(folder, "system.properties").contains("user.home=" + System.getProperty("user.home") + "\n"));
		assertTrue(read(folder, "platform.log").contains("platform line T2"));
		assertTrue(read(folder, "application.log").contains("application line T2"));
		// Equality, not contains: the file must hold exactly the typed text, with no added
		// newline.
		assertEquals("1. Pressed Refresh", read(folder, "reproducingSteps.txt"));
	}

	/** Presses the wizard dialog's Next, if the page lets the user; the title of the page it shows then. */
	private static String next(Shell dialog) {
		// A disabled Next is not pressed, so the title returned is then the current page's own.
		pressIfEnabled(dialog, IDialogConstants.NEXT_LABEL);
		return ((WizardDialog) dialog.getData()).getCurrentPage().getTitle();
	}

	/** Presses the dialog's button with this label, if it is enabled. */
	private static void pressIfEnabled(Shell dialog, String label) {
		Button button = Fixture.button(dialog, label);
		if (button.isEnabled()) {
			button.notifyListeners(SWT.Selection, null);
		}
	}

	/** Types into a field of a wizard page; the page checks itself when the key is released. */
	private static void type(IWizardPage page, String field, String text) throws Exception {
		Text widget = Fixture.field(page, field);
		widget.setText(text);
		// setText sends no key event, so a KeyUp is fired by hand to make the page validate the
		// new text.
		widget.notifyListeners(SWT.KeyUp, null);
	}

	/**
	 * Reads the whole file as UTF-8; a missing file throws NoSuchFileException, which fails the
	 * test with the file's path.
	 */
	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}
}
