package com.velvera.nmview;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.nmview.g2.dialogs.G2MessageDialog;
import com.velvera.nmview.wizard.ReportIssueWizard;

/** Support: Report Issue collects the files of a node, of the DCM server and of the console (I1). */
@RunWith(InBundle.class)
public class SupportJobsTest {

	@Test
	public void reportIssueCollectsTheNodeAndConsoleFiles() throws Exception {
		Fixture.start();
		File folder = new File("target/report/SPM_LOG").getAbsoluteFile();
		folder.mkdirs();
		new File(folder, "IPMI_NODE").delete();
		new File(folder, "DCM").delete();
		Shell shell = new Shell(Display.getDefault());
		try {
			ReportIssueWizard wizard = new ReportIssueWizard();
			wizard.addPages();
			for (IWizardPage page : wizard.getPages()) {
				page.createControl(shell);
			}
			Button notSure = Fixture.field(wizard.getStartingPage(), "notSureButton");
			notSure.setSelection(false);
			notSure.notifyListeners(SWT.Selection, null);
			type(wizard.getPage(Application.MESSAGES.getString("ChooseDestinationPage.title")), "destinationText",
					folder.getParent());
			IWizardPage node = wizard.getPage(Application.MESSAGES.getString("NodeIssuePage.title"));
			type(node, "ipmiNodeIpText", Fixture.PLAIN_BMC);
			type(node, "userIdText", "ADMIN");
			type(node, "passwordText", "ADMIN");
			// the DCM server as the DCM page's server list shows it
			Fixture.commander();
			Fixture.<TreeViewer> field(wizard.getPage(Application.MESSAGES.getString("DcmIssuePage.title")), "treeViewer")
					.setSelection(new StructuredSelection(Fixture.commander().getDcmView().getServer()));
			assertTrue(wizard.canFinish());
			Fixture.answer(G2MessageDialog.class, done -> Fixture.press(done, "common.ok"));
			assertTrue(wizard.performFinish());
		} finally {
			shell.dispose();
		}
		String ipmi = read(folder, "IPMI_NODE");
		assertTrue(ipmi, ipmi.contains(Fixture.PLAIN_BMC)
				&& ipmi.contains(Application.MESSAGES.getString("DiagnosisIpmiNodeComposite.detail.supportNM")));
		assertTrue(read(folder, "system.properties").contains("user.home=" + System.getProperty("user.home")));
		// the DCM server's action log of the last two days, which holds this console's connect
		assertTrue(read(folder, "DCM").contains("127.0.0.1"));
	}

	/** Types into a field of a wizard page; the page checks itself when the key is released. */
	private static void type(IWizardPage page, String field, String text) throws Exception {
		Text widget = Fixture.field(page, field);
		widget.setText(text);
		widget.notifyListeners(SWT.KeyUp, null);
	}

	private static String read(File folder, String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}
}
