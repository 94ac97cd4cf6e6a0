package com.velvera.nmview;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.license.Licenser;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.DcmPolicyDataComposite;
import com.velvera.nmview.composites.PreferenceComposite;

import standin.bmc.BmcStandIns;
import standin.dcm.DcmStandIn;
import standin.rest.SpmWebStandIn;

/**
 * What the tests share: the stand-ins started once per JVM, the startup settings of the console pointed at this
 * machine (home folder under target, preference defaults, licence folder), and one connected DCM commander.
 */
final class Fixture {
	static final String DCM = "127.0.0.1";
	static final int DCM_PORT = 8688;
	/** The two BMCs of a two-node chassis, with product-key slots, and a plain one without. */
	static final String BMC = BmcStandIns.ADDRESSES[0];
	static final String OTHER_BMC = BmcStandIns.ADDRESSES[1];
	static final String PLAIN_BMC = BmcStandIns.ADDRESSES[2];

	private static boolean started;
	private static DcmCommander commander;
	private static DcmNode node;

	private Fixture() {
	}

	/** Starts the stand-ins and sets what the console's startup sets (ApplicationWorkbenchWindowAdvisor). */
	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// before Application loads: its check file and logs go under user.home
		File home = new File("target/home").getAbsoluteFile();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		DcmStandIn.start(DCM, DCM_PORT);
		SpmWebStandIn.start(DCM, 8689);
		BmcStandIns.start();
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		store.setDefault(PreferenceComposite.REST_API_PORT,
				Application.UI.getString("ApplicationWorkbenchWindowAdvisor.restApiPort"));
		store.setDefault(PreferenceComposite.DCM_EVENT_LISTEN_PORT,
				Application.UI.getString("ApplicationWorkbenchWindowAdvisor.dcmEventListenPort"));
		store.setDefault(PreferenceComposite.DCM_EVENT_HANDLER, DCM);
		Licenser.LicenseFolder = Application.LICENSE_FILE_DIR;
		Licenser.VersionGUID = "YOUR_VERSION_GUID";
		Licenser.SetPDetsLocation();
		closeStrayDialogs(Display.getDefault());
		started = true;
	}

	/**
	 * Closes every message dialog the console opens (it would wait for a user no test has), saying so on stderr:
	 * a job that breaks into an error dialog then fails its test instead of hanging the run.
	 */
	private static void closeStrayDialogs(final Display display) {
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					System.err.println("Closed the dialog \"" + shell.getText() + "\"");
					((MessageDialog) shell.getData()).close();
				}
			}
			closeStrayDialogs(display);
		});
	}

	/** The DCM server connected as the console's startup connects it, and handed to the shared buffer data. */
	static synchronized DcmCommander commander() throws Exception {
		start();
		if (commander == null) {
			DcmCommander dcmCommander = new DcmCommander(new NMViewWaitDcm());
			if (!dcmCommander.connectToDcm(DCM, DCM_PORT, false)) {
				throw new IllegalStateException("No DCM stand-in on " + DCM + ":" + DCM_PORT);
			}
			Application.getDcmCommanderManager().addDcmCommander(dcmCommander);
			Application.getDcmBufferData().setDcmCommander(dcmCommander);
			commander = dcmCommander;
		}
		return commander;
	}

	/** The server node (PLAIN_BMC) added once through the add-node form, as the DCM server holds it. */
	static synchronized DcmNode node() throws Exception {
		if (node == null) {
			checkFile(Application.getCheckString(), 60);
			Shell shell = new Shell(Display.getDefault());
			try {
				DcmNodeComposite form = nodeForm(shell, "Node T1", PLAIN_BMC);
				form.save();
				node = (DcmNode) commander().getEntity((int) form.getAddedNode().getId(), false);
			} finally {
				shell.dispose();
			}
		}
		return node;
	}

	/** The add-node form filled in as the user does for a server with an IPMI 2.0 BMC. */
	static DcmNodeComposite nodeForm(Shell shell, String name, String bmc) throws Exception {
		DcmNodeComposite form = new DcmNodeComposite(shell, SWT.NONE);
		form.setDcmCommander(commander());
		form.setSelectedEntity(null, Application.ADD_ACTION);
		Combo connector = field(form, "connectorNameCombo");
		connector.select(1);
		connector.notifyListeners(SWT.Selection, null);
		Fixture.<Text> field(form, "nameText").setText(name);
		Fixture.<Text> field(form, "bmcAddressText").setText(bmc);
		Fixture.<Text> field(form, "bmcUserText").setText("ADMIN");
		Fixture.<Text> field(form, "bmcPasswordText").setText("ADMIN");
		Fixture.<Text> field(form, "deratedPowerText").setText("300");
		return form;
	}

	/** The new-policy form for the node, as opened with the node selected, with a 200 W limit filled in. */
	static DcmPolicyDataComposite policyForm(Shell shell, DcmNode node) throws Exception {
		DcmPolicyDataComposite form = new DcmPolicyDataComposite(shell, SWT.NONE);
		form.setDcmCommander(commander());
		commander().getDcmView().setSelectedEntity(node);
		form.setAction(Application.ADD_ACTION, 0);
		Fixture.<Text> field(form, "thresholdText").setText("200");
		Fixture.<Text> field(form, "reserveBudgetText").setText("0");
		return form;
	}

	/** Writes the trial check file as the startup does, dated days back. */
	static void checkFile(String content, int days) throws Exception {
		new File(Application.CHECK_FILE).delete();
		Application.getNmLicenser().saveLicenseKey(Application.CHECK_FILE, content);
		new File(Application.CHECK_FILE).setLastModified(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
	}

	/** Runs the UI event loop until the condition holds or the time is up; returns the condition. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return condition.getAsBoolean();
				}
			}
		}
		return true;
	}

	/** The button with this text inside the composite, or null. */
	static Button button(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && text.equals(((Button) control).getText())) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button button = button((Composite) control, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/** What the user does in a dialog that a job opens and waits on. */
	interface Answer {
		void give(Shell dialog) throws Exception;
	}

	/** Answers the next dialog of this class that opens within 30 s, as the user would. */
	static void answer(final Class<?> dialog, final Answer answer) {
		final long end = System.currentTimeMillis() + 30000;
		Display.getDefault().timerExec(10, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : Display.getDefault().getShells()) {
					if (dialog.isInstance(shell.getData()) && shell.isVisible()) {
						try {
							answer.give(shell);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					Display.getDefault().timerExec(10, this);
				}
			}
		});
	}

	/** Presses the button of a dialog labelled with this message. */
	static void press(Shell dialog, String key) {
		button(dialog, Application.MESSAGES.getString(key)).notifyListeners(SWT.Selection, null);
	}

	/** A private field of a composite (a widget the user would type in). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
