package com.velvera.nmview;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

import sun.reflect.ReflectionFactory;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.DcmPolicyDataComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.g2.composites.ChangeDcmServerComposite;

import standin.bmc.BmcStandIns;
import standin.dcm.DcmStandIn;
import standin.rest.SpmWebStandIn;

/**
 * What the tests share: the stand-ins started once per JVM, the console's own startup step run in a new user's home
 * under target (licence folder and trial check file, preference defaults, event listener), one DCM server connected as
 * the user connects it, and the answers a user gives to the console's dialogs.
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

	/** The edition and the trial days left as the console's startup left them, before any test ran. */
	static String startEdition;
	/** The messages of the dialogs the console opened, in the order they were answered. */
	static final List<String> dialogMessages = new CopyOnWriteArrayList<String>();
	/** Whether the console's dialogs are answered with OK (a confirmation granted) rather than closed. */
	static volatile boolean answerOk;

	/** Starts the stand-ins and runs what the console's startup runs before its window opens. */
	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// a new user's home, before Application loads: its check file and logs go under user.home
		Path home = new File("target/home").getAbsoluteFile().toPath();
		if (Files.exists(home)) {
			try (Stream<Path> files = Files.walk(home)) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		Files.createDirectories(home);
		System.setProperty("user.home", home.toString());
		DcmStandIn.start(DCM, DCM_PORT);
		SpmWebStandIn.start(DCM, 8689);
		BmcStandIns.start();
		closeStrayDialogs(Display.getDefault());
		new ApplicationWorkbenchWindowAdvisor(configurer(IWorkbenchWindowConfigurer.class)).preWindowOpen();
		// the reachability monitor it starts is left to the tests of it
		Application.stopMonitorDcmStatus();
		// the data the window's views share, which they make on the UI thread
		Application.getDcmBufferData();
		// this machine as the DCM server reaches it (the default is its host name)
		PlatformUI.getPreferenceStore().setDefault(PreferenceComposite.DCM_EVENT_HANDLER, DCM);
		startEdition = Application.getLicenseType() + ", " + Application.getTrialLeftDay() + " days left";
		started = true;
	}

	/** A configurer of the workbench that does nothing: the tests run without the workbench window. */
	static <T> T configurer(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(Fixture.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, arguments) -> null));
	}

	/**
	 * Answers every message dialog the console opens (it would wait for a user no test has): closed, or OK when
	 * answerOk is set; its message is kept and said on stderr. A job that breaks into an error dialog then fails its
	 * test instead of hanging the run.
	 */
	private static void closeStrayDialogs(final Display display) {
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof MessageDialog) {
					MessageDialog dialog = (MessageDialog) shell.getData();
					String message;
					try {
						Field field = IconAndMessageDialog.class.getDeclaredField("message");
						field.setAccessible(true);
						message = (String) field.get(dialog);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
					dialogMessages.add(message);
					System.err.println("Answered the dialog \"" + shell.getText() + "\": " + message);
					Button ok = answerOk ? button(shell, Application.MESSAGES.getString("common.ok")) : null;
					if (ok != null) {
						ok.notifyListeners(SWT.Selection, null);
					} else {
						dialog.close();
					}
				}
			}
			closeStrayDialogs(display);
		});
	}

	/**
	 * Runs an action that asks for a file in the platform's file dialog, answering the dialog as a user does: Ctrl+L,
	 * the path (of characters typed without Shift), Enter, each once the dialog has taken the one before. A dialog
	 * still open after 20 s is cancelled (Escape), so that the test fails instead of waiting.
	 */
	static void runWithFile(Action action, String path) {
		final Display display = Display.getDefault();
		final boolean[] answered = { false };
		display.timerExec(1500, () -> {
			if (!answered[0]) {
				key(display, SWT.KeyDown, SWT.CTRL, (char) 0);
				key(display, SWT.KeyDown, 0, 'l');
				key(display, SWT.KeyUp, 0, 'l');
				key(display, SWT.KeyUp, SWT.CTRL, (char) 0);
			}
		});
		display.timerExec(3000, () -> {
			for (char character : answered[0] ? new char[0] : path.toCharArray()) {
				key(display, SWT.KeyDown, 0, character);
				key(display, SWT.KeyUp, 0, character);
			}
		});
		display.timerExec(4500, () -> {
			if (!answered[0]) {
				key(display, SWT.KeyDown, SWT.CR, '\r');
				key(display, SWT.KeyUp, SWT.CR, '\r');
			}
		});
		display.timerExec(20000, () -> {
			if (!answered[0]) {
				key(display, SWT.KeyDown, SWT.ESC, (char) 27);
				key(display, SWT.KeyUp, SWT.ESC, (char) 27);
			}
		});
		try {
			action.run();
		} finally {
			answered[0] = true;
		}
	}

	private static void key(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	/**
	 * The DCM server picked in File > Change DCM Server and connected by its composite, as the user connects it. The
	 * composite's tree labels its servers with the workbench's label provider, which needs the workbench window: the
	 * composite is made without its constructor, its tree holding the server picked.
	 */
	static synchronized DcmCommander commander() throws Exception {
		start();
		if (commander == null) {
			final Server server = new Server();
			server.setName("DCM " + DCM);
			server.setIp(DCM);
			server.setPort(DCM_PORT);
			server.setType(1);
			NodeManager servers = Application.getServerNodeManager();
			server.setId(servers.getNewId());
			servers.addNode(server, 0L);
			Shell shell = new Shell(Display.getDefault());
			try {
				TreeViewer tree = new TreeViewer(shell);
				tree.setContentProvider(new ITreeContentProvider() {
					public Object[] getElements(Object input) {
						return new Object[] { server };
					}

					public Object[] getChildren(Object parent) {
						return new Object[0];
					}

					public Object getParent(Object element) {
						return null;
					}

					public boolean hasChildren(Object element) {
						return false;
					}
				});
				tree.setInput(servers);
				tree.setSelection(new StructuredSelection(server));
				ChangeDcmServerComposite change = (ChangeDcmServerComposite) ReflectionFactory.getReflectionFactory()
						.newConstructorForSerialization(ChangeDcmServerComposite.class, Object.class.getDeclaredConstructor())
						.newInstance();
				Field treeViewer = ChangeDcmServerComposite.class.getDeclaredField("treeViewer");
				treeViewer.setAccessible(true);
				treeViewer.set(change, tree);
				if (!change.connectToDcm()) {
					throw new IllegalStateException("No DCM stand-in on " + DCM + ":" + DCM_PORT);
				}
			} finally {
				shell.dispose();
			}
			commander = Application.getDcmBufferData().getDcmCommander();
		}
		return commander;
	}

	/** The server node (PLAIN_BMC) added once through the add-node form, as the DCM server holds it. */
	static synchronized DcmNode node() throws Exception {
		if (node == null) {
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

	/** A private field of a composite (a widget the user would type in). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
