/*
 * Sets up the console under test and drives it as a user would. start() clears a fresh home and
 * install folder, starts DcmStandIn, SpmWebStandIn and BmcStandIns, and runs the window advisor's
 * preWindowOpen. inWorkbench() then runs a class's tests on the UI thread of a workbench started
 * once on a daemon thread of its own. Tests reach widgets through reflection (field) and press
 * buttons and menu items by sending SWT events. answer() queues a polling timer that fires inside
 * a dialog's own event loop; it shares the lists answering, giving and dialogMessages with the
 * closeStrayDialogs timer. commander(), node() and debugKeys() cache their results, so every test
 * in the JVM shares one connection and one node.
 */
package com.velvera.nmview;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.osgi.framework.FrameworkUtil;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.dialogs.DcmNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.ServerLoginDialog;
import com.velvera.nmview.g2.dialogs.ChangeServerTitleAreaDialog;
import com.velvera.nmview.g2.views.DcmTreeView;
import com.velvera.nmview.perspectives.DcmPerspective;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import standin.bmc.BmcStandIns;
import standin.dcm.DcmStandIn;
import standin.rest.SpmWebStandIn;

/**
 * What the tests share: the stand-ins started once per JVM, the console's own startup step run in a new user's home
 * under target (licence folder and trial check file, preference defaults, event listener), one DCM server connected as
 * the user connects it, and the answers a user gives to the console's dialogs.
 */
final class Fixture {
	/**
	 * The console is pointed at this loopback address and port by commander(), and every DCM entry
	 * made by server(1, ...) uses this port.
	 */
	static final String DCM = "127.0.0.1";
	static final int DCM_PORT = 8688;
	/** The two BMCs of a two-node chassis, with product-key slots, and a plain one without. */
	static final String BMC = BmcStandIns.ADDRESSES[0];
	static final String OTHER_BMC = BmcStandIns.ADDRESSES[1];
	static final String PLAIN_BMC = BmcStandIns.ADDRESSES[2];

	/**
	 * Set only at the end of start(), so a start that threw part way runs again in full on the
	 * next call.
	 */
	private static boolean started;
	/**
	 * Completed with the Display by postStartup, or exceptionally when the workbench ends or fails
	 * to start; every inWorkbench call waits on this one future.
	 */
	private static CompletableFuture<Display> workbench;
	/**
	 * Made once per JVM by commander() and node() and never reset, so every test after the first
	 * gets the same connection and the same server node.
	 */
	private static DcmCommander commander;
	private static DcmNode node;

	private Fixture() {
	}

	/** The edition and the trial days left as the console's startup left them, before any test ran. */
	static String startEdition;
	/** The messages of the dialogs the console opened and no test answered, in the order they were closed. */
	static final List<String> dialogMessages = new CopyOnWriteArrayList<String>();
	/** The classes of the dialogs a test answers itself. */
	private static final List<Class<?>> answering = new CopyOnWriteArrayList<Class<?>>();
	/** The dialogs an answer is being given to. */
	private static final List<Shell> giving = new CopyOnWriteArrayList<Shell>();

	/** Starts the stand-ins and runs what the console's startup runs before its window opens. */
	static synchronized void start() throws Exception {
		// start() is synchronized and is reached both from the workbench thread and from
		// commander(), so this flag turns every later call into a no-op.
		if (started) {
			return;
		}
		// a new install (its server list) and a new user's home, before Application loads: its check file and logs
		// go under user.home
		Path home = new File("target/home").getAbsoluteFile().toPath();
		// Sorting the walk in reverse order puts children before their folders, so each folder is
		// already empty when its turn comes.
		for (Path folder : new Path[] { home, new File(Platform.getInstallLocation().getURL().getPath()).toPath() }) {
			if (Files.exists(folder)) {
				try (Stream<Path> files = Files.walk(folder)) {
					files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
				}
			}
		}
		Files.createDirectories(home);
		// Set before preWindowOpen runs, so the licence folder, check file and logs that step
		// makes land under target/home.
		System.setProperty("user.home", home.toString());
		DcmStandIn.start(DCM, DCM_PORT);
		SpmWebStandIn.start(DCM, 8689);
		BmcStandIns.start();
		// Armed before the startup step, so a message dialog that step opens is closed once that
		// dialog's loop runs the timer, instead of waiting for a user.
		closeStrayDialogs(Display.getDefault());
		// Only preWindowOpen of the console's window advisor runs, given a configurer that answers
		// null to every call; no advisor window is opened here.
		new ApplicationWorkbenchWindowAdvisor(configurer(IWorkbenchWindowConfigurer.class)).preWindowOpen();
		// the reachability monitor it starts is left to the tests of it
		Application.stopMonitorDcmStatus();
		// the data the window's views share, which they make on the UI thread
		Application.getDcmBufferData();
		// this machine as the DCM server reaches it (the default is its host name)
		PlatformUI.getPreferenceStore().setDefault(PreferenceComposite.DCM_EVENT_HANDLER, DCM);
		// Captured once, right after the startup step's licence check and before any test changes
		// the licence, for tests to compare against.
		startEdition = Application.getLicenseType() + ", " + Application.getTrialLeftDay() + " days left";
		started = true;
	}

	/**
	 * Runs the tests of a class (InBundle hands them here) in the event loop of the tests' workbench: started once per
	 * JVM on a thread of its own, after start(), with the console's DCM perspective in its window and none of the
	 * console's startup (no connect dialog).
	 */
	static void inWorkbench(Runnable tests) throws Exception {
		if (workbench == null) {
			// Made before the thread starts, so postStartup on that thread can complete it. The
			// registered proxy answers getArguments with -clearPersistedState, so no saved layout
			// from an earlier run is restored, and it answers null to every other method.
			workbench = new CompletableFuture<Display>();
			// the application's context, which Workbench.createAndRunWorkbench asks for and no application gives here
			FrameworkUtil.getBundle(Platform.class).getBundleContext().registerService(IApplicationContext.class,
					(IApplicationContext) Proxy.newProxyInstance(Fixture.class.getClassLoader(),
							new Class<?>[] { IApplicationContext.class },
							(proxy, method, arguments) -> method.getName().equals("getArguments")
									? Map.of(IApplicationContext.APPLICATION_ARGS, new String[] { "-clearPersistedState" })
									: null),
					FrameworkUtil.asDictionary(Map.of("eclipse.application.type", "main.thread")));
			// createAndRunWorkbench runs its own event loop until the workbench closes, so it
			// needs a thread of its own; createDisplay makes that thread the UI thread, and
			// start() runs there so its timer belongs to that display.
			Thread thread = new Thread(() -> {
				Display display = PlatformUI.createDisplay();
				try {
					start();
					// Returns only when the workbench ends, so reaching the next statement means
					// the tests' workbench is gone.
					int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
						@Override
						public String getInitialWindowPerspectiveId() {
							return DcmPerspective.ID;
						}

						@Override
						public void postStartup() {
							// Releases inWorkbench's get() once the window with the DCM
							// perspective is up.
							workbench.complete(display);
						}

						/**
						 * An Error (a failed answer, a dialog closed for want of one) that a dialog's event loop caught
						 * goes on to the test, out of the dialog's open(); the rest is logged, as the workbench does.
						 */
						@Override
						public void eventLoopException(Throwable exception) {
							if (exception instanceof Error) {
								throw (Error) exception;
							}
							super.eventLoopException(exception);
						}
					});
					// A CompletableFuture ignores completion once completed, so this only takes
					// effect when postStartup never ran; a future already holding the display
					// keeps it.
					workbench.completeExceptionally(new IllegalStateException("The workbench ended: " + code));
				} catch (Exception e) {
					workbench.completeExceptionally(e);
				}
			}, "Workbench of the tests");
			// A daemon thread does not keep the JVM alive after the test runner is done, although
			// the workbench loop never returns.
			thread.setDaemon(true);
			thread.start();
		}
		// Blocks until postStartup. If the workbench failed, get() throws an ExecutionException
		// wrapping the cause, and so does every later call.
		Display display = workbench.get();
		// syncExec runs the tests on the workbench's UI thread and blocks this thread until they
		// finish.
		display.syncExec(() -> {
			// what a listener throws reaches the test that called it, as it did without the workbench (which logs it)
			display.setRuntimeExceptionHandler(e -> {
				throw e;
			});
			// Errors, such as the AssertionErrors of answer() and closeStrayDialogs, are rethrown
			// the same way rather than going to the workbench's handler.
			display.setErrorHandler(e -> {
				throw e;
			});
			tests.run();
		});
	}

	/** A configurer of the workbench that does nothing: the tests' workbench has none of the console's advisors. */
	static <T> T configurer(Class<T> type) {
		// Every method answers null. A dynamic proxy turns that into a NullPointerException for a
		// method returning a primitive, so this suits only callers of void or object-returning
		// methods.
		return type.cast(Proxy.newProxyInstance(Fixture.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, arguments) -> null));
	}

	/**
	 * Answers every message dialog the console opens (it would wait for a user no test has) that no test answers:
	 * closed, its message kept and said on stderr. A job that breaks into an error dialog then fails its test instead
	 * of hanging the run. Any other dialog the console opens and waits on that no answer claims (one that opened after
	 * its answer gave up, or that no test expected) is closed once it has been seen open for a moment, and fails the
	 * test with what it showed.
	 */
	private static void closeStrayDialogs(final Display display) {
		// Re-armed in the finally below, so the check repeats every 500 ms for the life of the
		// display, even after a tick throws.
		display.timerExec(500, new Runnable() {
			/** The dialogs without an answer seen open at the last look, with the count of messages said then. */
			private Map<Shell, Integer> seen = new HashMap<Shell, Integer>();

			@Override
			public void run() {
				Map<Shell, Integer> open = new HashMap<Shell, Integer>();
				String stray = null;
				try {
					for (Shell shell : display.getShells()) {
						Object dialog = shell.getData();
						// Message dialogs are closed on the first tick they are seen and never
						// fail the test; only their messages are kept.
						if (dialog instanceof MessageDialog && !answering.contains(dialog.getClass())) {
							String message = field(IconAndMessageDialog.class, dialog, "message");
							// Kept in closing order; shown() later uses the list's size as a
							// marker, to list only the messages said since a dialog was first
							// seen.
							dialogMessages.add(message);
							System.err.println("Closed the dialog \"" + shell.getText() + "\": " + message);
							((MessageDialog) dialog).close();
						} else if (dialog instanceof Window
								// a dialog the console waits on, not a progress dialog
								&& Fixture.<Boolean> field(Window.class, dialog, "block") && shell.isVisible()
								&& !answering.contains(dialog.getClass()) && !giving.contains(shell)
								// GTK running an event loop of its own (a file chooser's), where no Java exception may be thrown
								&& !Fixture.<Boolean> field(Display.class, display, "externalEventLoop")
								&& !workbenchWindow(shell)) {
							if (!seen.containsKey(shell)) {
								open.put(shell, dialogMessages.size());
							} else if (stray == null) {
								stray = shown(shell, seen.get(shell));
								close(shell);
							}
						}
					}
				} finally {
					// Runs even when a reflective read or a close throws, so polling never stops;
					// a shell closed this tick is left out of open.
					seen = open;
					display.timerExec(500, this);
				}
				if (stray != null) {
					// Thrown after the timer is re-armed, so polling carries on; the error leaves
					// through whichever event loop ran the timer.
					throw new AssertionError("No answer for the dialog " + stray + "; closed");
				}
			}
		});
	}

	/** Whether the shell is a workbench window's. */
	private static boolean workbenchWindow(Shell shell) {
		// start() arms the stray check before createAndRunWorkbench, and no shell can belong to a
		// workbench window then; PlatformUI.getWorkbench would throw while no workbench runs.
		if (!PlatformUI.isWorkbenchRunning()) {
			return false;
		}
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// Compared by identity; the workbench window's own shell blocks, but it must never be
			// closed as a stray.
			if (window.getShell() == shell) {
				return true;
			}
		}
		return false;
	}

	/**
	 * What a dialog showed: its title, its error message or else its message (a TitleAreaDialog's, a message
	 * dialog's), and the messages of the message dialogs closed since the count given.
	 */
	private static String shown(Shell shell, int said) {
		Object dialog = shell.getData();
		String shown = "\"" + shell.getText() + "\" (" + dialog.getClass().getSimpleName() + ")";
		// A TitleAreaDialog shows its error message in place of its message when one is set, so
		// that one is taken first.
		if (dialog instanceof TitleAreaDialog) {
			TitleAreaDialog titled = (TitleAreaDialog) dialog;
			shown += " showing \"" + (titled.getErrorMessage() != null ? titled.getErrorMessage() : titled.getMessage())
					+ "\"";
		} else if (dialog instanceof IconAndMessageDialog) {
			shown += " showing \"" + field(IconAndMessageDialog.class, dialog, "message") + "\"";
		}
		// Math.min keeps a marker beyond the list's end from throwing; said = 5 with 3 messages
		// gives an empty sublist. The copy keeps the text fixed while the list can still grow.
		List<String> messages = new ArrayList<String>(dialogMessages.subList(Math.min(said, dialogMessages.size()),
				dialogMessages.size()));
		return messages.isEmpty() ? shown : shown + ", the console having said " + messages;
	}

	/** Closes the dialog as its window closes it, or else its shell. */
	private static void close(Shell shell) {
		// Window.close() reports whether it closed, and may leave the shell alive, so the shell is
		// disposed as well if it survived.
		if (shell.getData() instanceof Window) {
			((Window) shell.getData()).close();
		}
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	/**
	 * The DCM server added to the server list, clicked in the list of File > Change DCM Server... and connected by
	 * its Change button; the views' refresh the change starts stopped again, as the tests expect none running.
	 */
	static synchronized DcmCommander commander() throws Exception {
		// start() first, so the server list and Application's buffer data exist; after its first
		// run it returns at once.
		start();
		if (commander == null) {
			Server server = new Server();
			server.setName("DCM " + DCM);
			server.setIp(DCM);
			server.setPort(DCM_PORT);
			server.setType(1);
			NodeManager servers = Application.getServerNodeManager();
			// The id is taken from the manager before the entry is added, and the answer below
			// finds the entry by this id in the dialog's tree.
			server.setId(servers.getNewId());
			servers.addNode(server, Application.getServerRootGroup().getId());
			// Queued before the menu click, because the dialog's open() blocks in its own event
			// loop, and the answer's timer fires inside that loop.
			answer(ChangeServerTitleAreaDialog.class, change -> {
				Object list = field(change.getData(), "changeDcmServerComposite");
				click(Fixture.<TreeViewer> field(list, "treeViewer").getTree(), server.getId(), SWT.Selection);
				press(change, "ChangeServerTitleAreaDialog.changeButton");
			});
			// clickMenu compares only the text before a tab, so the accelerator part of an item's
			// label does not matter; the "..." has to match.
			menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.file"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.changeDcmServer") + "...");
			// Read after the menu click returns, which is after the dialog has closed; null means
			// the Change button made no connection.
			commander = Application.getDcmBufferData().getDcmCommander();
			// Stopped before the null check, so the refresh the change started is stopped even
			// when the connection failed.
			Application.getDcmBufferData().stopRefreshViewsThread();
			if (commander == null) {
				throw new IllegalStateException("No DCM stand-in on " + DCM + ":" + DCM_PORT);
			}
		}
		return commander;
	}

	/** The server node (PLAIN_BMC) added once with New Node... of the DCM tree view, as the DCM server holds it. */
	static synchronized DcmNode node() throws Exception {
		if (node == null) {
			// The node is added through the dialog and then fetched from the server by its id, so
			// the cached node is the server's copy, not the dialog's.
			node = (DcmNode) commander().getEntity((int) addNode("Node T1", PLAIN_BMC, null).getId(), false);
		}
		return node;
	}

	/**
	 * New Node... of the DCM tree view, with nothing selected there (so the node is added at the top of the
	 * hierarchy), its dialog answered.
	 */
	static void newNode(Answer answer) throws Exception {
		// treeView(null) connects first and runs the full refresh, so the view and its viewer
		// exist before the selection is cleared.
		DcmTreeView view = treeView(null);
		Fixture.<TreeViewer> field(view, "treeViewer").setSelection(StructuredSelection.EMPTY);
		// Queued before run(), since the action opens the dialog and blocks until it closes.
		answer(DcmNodeTitleAreaDialog.class, answer);
		Fixture.<Action> field(view, "newNodeAction").run();
	}

	/**
	 * The node that New Node... adds: its form filled in (nodeForm), then as the test fills it (unless null), and OK
	 * pressed.
	 */
	static INode addNode(String name, String bmc, Answer filled) throws Exception {
		// A one-slot array, because the lambda can write only through an effectively final local;
		// it is filled inside the dialog's loop, before newNode returns.
		INode[] added = new INode[1];
		newNode(dialog -> {
			nodeForm(dialog, name, bmc);
			if (filled != null) {
				filled.give(dialog);
			}
			// Taken before OK is pressed: OK may dispose the shell, and getData on a disposed
			// shell throws.
			DcmNodeTitleAreaDialog node = (DcmNodeTitleAreaDialog) dialog.getData();
			press(dialog, "common.ok");
			added[0] = node.getAddedNode();
		});
		// Null when OK added nothing; a dialog that stayed open would already have failed in
		// answer().
		if (added[0] == null) {
			throw new AssertionError("New Node... added no node " + name);
		}
		return added[0];
	}

	/** The form of the New Node dialog filled in as the user does for a server with an IPMI 2.0 BMC. */
	static DcmNodeComposite nodeForm(Shell dialog, String name, String bmc) throws Exception {
		DcmNodeComposite form = field(dialog.getData(), "dcmNodeComposite");
		Combo connector = field(form, "connectorNameCombo");
		// The connector is picked by position, and Selection is sent by hand because select()
		// fires no listeners; the text fields are filled after the connector's listener has run.
		connector.select(1);
		connector.notifyListeners(SWT.Selection, null);
		Fixture.<Text> field(form, "nameText").setText(name);
		Fixture.<Text> field(form, "bmcAddressText").setText(bmc);
		Fixture.<Text> field(form, "bmcUserText").setText("ADMIN");
		Fixture.<Text> field(form, "bmcPasswordText").setText("ADMIN");
		Fixture.<Text> field(form, "deratedPowerText").setText("300");
		return form;
	}

	/** Runs the UI event loop until the condition holds or the time is up; returns the condition. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		// The condition is checked before each dispatch, so one that already holds returns at
		// once. While no events are pending, the loop sleeps 20 ms between checks. This must run
		// on the display's own thread.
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
					// An interrupt ends the wait at once, answering with the condition as it
					// stands then.
					return condition.getAsBoolean();
				}
			}
		}
		return true;
	}

	/**
	 * Picks this file in the next file dialog the console opens (GTK's file chooser, which runs an event loop of its
	 * own), or names it in a save dialog, and presses its default button, as the user does; gives up after 30 s. A
	 * chooser still open then is cancelled (as Escape cancels it) and fails the test once GTK's loop has returned to
	 * SWT (no Java exception may pass through GTK's loop).
	 */
	static void chooseFile(final String path) {
		final File file = new File(path).getAbsoluteFile();
		final Display display = Display.getDefault();
		// Polled every 300 ms, with ticks counting the polls; 100 ticks make the 30 s the doc
		// gives.
		display.timerExec(300, new Runnable() {
			private int ticks;
			private boolean chosen;
			private boolean cancelled;

			@Override
			public void run() {
				boolean open = false;
				ticks++;
				// The GList of top-level windows is walked with g_list_next and freed after the
				// loop with g_list_free.
				long list = GTK.gtk_window_list_toplevels();
				for (long item = list; item != 0; item = OS.g_list_next(item)) {
					long window = OS.g_list_data(item);
					// Matched by GObject type name, since the chooser is a native GTK window with
					// no SWT shell to find it by.
					if (GTK.gtk_widget_get_visible(window) && "GtkFileChooserDialog"
							.equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))) {
						open = true;
						// From tick 100 on, every poll emits close on a chooser still open.
						if (ticks >= 100) {
							OS.g_signal_emit_by_name(window, Converter.javaStringToCString("close"));
							if (!cancelled) {
								cancelled = true;
								// The failure waits for PostExternalEventDispatch, which SWT sends
								// once GTK's loop has handed control back. The listener removes
								// itself so it fails only once, and cancelled keeps a second
								// listener from being added.
								display.addListener(SWT.PostExternalEventDispatch, new Listener() {
									@Override
									public void handleEvent(Event event) {
										display.removeListener(SWT.PostExternalEventDispatch, this);
										throw new AssertionError("The file chooser did not take " + file + " within 30 s; cancelled");
									}
								});
							}
						} else if (chosen) {
							// chosen is set only after the file has been set, so setting the file
							// and activating the default button fall on separate polls.
							GTK3.gtk_window_activate_default(window);
						} else if (file.exists()) {
							// A file that exists is selected by URI; a missing one is treated as
							// the new file of a save dialog.
							GTK3.gtk_file_chooser_set_uri(window, Converter.javaStringToCString(file.toURI().toString()));
						} else {
							// a new file of a save dialog: its folder, and its name typed in
							GTK3.gtk_file_chooser_set_current_folder_uri(window,
									Converter.javaStringToCString(file.getParentFile().toURI().toString()));
							GTK.gtk_file_chooser_set_current_name(window, Converter.javaStringToCString(file.getName()));
						}
						chosen = true;
					}
				}
				OS.g_list_free(list);
				// With a cancelled chooser, polling goes on while it is still open, to keep
				// closing it. Otherwise polling goes on below 100 ticks while a chooser is open or
				// none has been seen yet. For example, if no chooser ever appears, polling stops
				// silently at tick 100. If one was seen and has closed, open is false and chosen
				// is true, so polling ends.
				if (cancelled ? open : (open || !chosen) && ticks < 100) {
					display.timerExec(300, this);
				}
			}
		});
	}

	/** The button with this text (or tool tip, for a button with an image) inside the composite, or null. */
	static Button button(Composite parent, String text) {
		// Pre-order search: each child is tested, and if it is a composite it is searched whole
		// before its next sibling; the first match wins.
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && (text.equals(((Button) control).getText())
					|| text.equals(control.getToolTipText()))) {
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

	/** The first control of this class inside the composite (a report's filter, a dialog's list), or null. */
	static <T extends Control> T control(Composite parent, Class<T> type) {
		for (Control control : parent.getChildren()) {
			// A match is returned as found; only a composite that does not match is searched
			// inside.
			T found = type.isInstance(control) ? type.cast(control)
					: control instanceof Composite ? control((Composite) control, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the user does in a dialog that a job opens and waits on. */
	interface Answer {
		/**
		 * Runs in a timer on the UI thread while the dialog's event loop is open, and must close
		 * the dialog; one left open fails the test.
		 */
		void give(Shell dialog) throws Exception;
	}

	/**
	 * Answers the next dialog of this class that opens within 30 s, as the user would. A dialog the answer leaves
	 * open (a job that refused the answer) is closed and fails the test with what it showed.
	 */
	static void answer(final Class<?> dialog, final Answer answer) {
		// The 30 s deadline counts from this call, not from when the dialog opens.
		final long end = System.currentTimeMillis() + 30000;
		// Registered at once, so the stray check leaves a dialog of this class alone even on the
		// tick it opens, before this poll has found it.
		answering.add(dialog);
		Display.getDefault().timerExec(10, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : Display.getDefault().getShells()) {
					// Matched by exact class, so a subclass is not answered; a JFace Window keeps
					// itself as its shell's data.
					if (shell.getData() != null && shell.getData().getClass() == dialog && shell.isVisible()) {
						// The shell goes into giving and the class out of answering before the
						// answer runs. The stray check skips this shell while it is being
						// answered, but treats a second dialog of the same class as unclaimed.
						giving.add(shell);
						answering.remove(dialog);
						// Message count before the answer, so a failure lists only what the
						// console said while the dialog was being answered.
						int said = dialogMessages.size();
						Throwable failed = null;
						try {
							answer.give(shell);
						} catch (Exception | Error e) {
							failed = e;
						} finally {
							giving.remove(shell);
						}
						// Checked before the answer's own failure, so a dialog left open is always
						// closed and reported, with the answer's exception as the cause.
						if (!shell.isDisposed()) {
							String shown = shown(shell, said);
							close(shell);
							throw new AssertionError("The answer left the dialog " + shown + " open; closed", failed);
						}
						if (failed instanceof Error) {
							throw (Error) failed;
						} else if (failed != null) {
							throw new AssertionError("The answer to the dialog \"" + shell.getText() + "\" failed", failed);
						}
						// One dialog per answer; the timer is not re-armed after an answer is
						// given.
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					Display.getDefault().timerExec(10, this);
				} else {
					// After 30 s without a dialog, the answer is dropped without failing; a dialog
					// of this class that opens later falls to the stray check.
					answering.remove(dialog);
				}
			}
		});
	}

	/** Presses the button of a dialog labelled with this message. */
	static void press(Shell dialog, String key) {
		// The key is looked up in the console's message bundle; when no button has that label,
		// button() returns null and this line throws a NullPointerException.
		button(dialog, Application.MESSAGES.getString(key)).notifyListeners(SWT.Selection, null);
	}

	/** A private field of a composite (a widget the user would type in). */
	static <T> T field(Object owner, String name) throws Exception {
		// Looks only at fields declared by the owner's runtime class, not at inherited ones.
		return field(owner.getClass(), owner, name);
	}

	/** A private field that this class declares, of the owner. */
	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, Object owner, String name) {
		try {
			// A missing or inaccessible field becomes an unchecked IllegalStateException; a wrong
			// T shows up as a ClassCastException where the caller uses the value.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The configurer the workbench gives its window's advisors: the console's advisors are made with it. */
	static IWorkbenchWindowConfigurer windowConfigurer() throws Exception {
		// Needs a running workbench with at least one window, and reads the first one's private
		// field.
		return field(PlatformUI.getWorkbench().getWorkbenchWindows()[0], "windowConfigurer");
	}

	/**
	 * Keeps postWindowCreate, and so its key filter, to a single run per JVM.
	 */
	private static boolean debugKeys;

	/** The console's key filter of debug mode on the display, as the window advisor installs it once the window is made. */
	static void debugKeys() throws Exception {
		if (!debugKeys) {
			new ApplicationWorkbenchWindowAdvisor(windowConfigurer()).postWindowCreate();
			debugKeys = true;
		}
	}

	/**
	 * The console's menus in this shell's menu bar, as the action bar advisor that ApplicationWorkbenchWindowAdvisor
	 * makes for the workbench window makes their actions and fills them. What the advisor changed goes back when the
	 * shell is disposed.
	 */
	static void consoleMenus(Shell shell) throws Exception {
		IWorkbenchWindowConfigurer window = windowConfigurer();
		ApplicationActionBarAdvisor advisor = (ApplicationActionBarAdvisor) new ApplicationWorkbenchWindowAdvisor(window)
				.createActionBarAdvisor(window.getActionBarConfigurer());
		// The exit action and the two reset-perspective strings are saved before makeActions, so
		// the dispose listener below can put them back.
		ActionFactory.IWorkbenchAction exit = Application.getExitAction();
		String resetTitle = WorkbenchMessages.ResetPerspective_title;
		String resetMessage = WorkbenchMessages.ResetPerspective_message;
		advisor.makeActions(window.getWindow());
		MenuManager menus = new MenuManager();
		advisor.fillMenuBar(menus);
		shell.setMenuBar(menus.createMenuBar((Decorations) shell));
		// Unhooks the advisor from the event handler, disposes its actions and the menu manager,
		// and restores the saved values, so menu() can build the menus afresh for every click.
		shell.addDisposeListener(e -> {
			Application.getDcmEventHandler().deleteObserver(advisor);
			advisor.dispose();
			menus.dispose();
			Application.setExitAction(exit);
			WorkbenchMessages.ResetPerspective_title = resetTitle;
			WorkbenchMessages.ResetPerspective_message = resetMessage;
		});
	}

	/** Clicks the menu item at this path of labels in the shell's menu bar, each menu filled as it is shown. */
	static void clickMenu(Shell shell, String... path) {
		Menu menu = shell.getMenuBar();
		for (int i = 0; i < path.length; i++) {
			// Show is sent by hand because the menu is never really shown, and the items are
			// filled as a menu is shown.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem found = null;
			for (MenuItem item : menu.getItems()) {
				// Keeps the last matching item, so with duplicate labels the lowest one wins; the
				// split drops the accelerator text after the tab.
				found = item.getText().split("\t")[0].equals(path[i]) ? item : found;
			}
			if (found == null) {
				throw new IllegalStateException("No menu item " + path[i]);
			}
			if (i < path.length - 1) {
				menu = found.getMenu();
			} else {
				// A real click toggles a check item before Selection fires, so the toggle is done
				// by hand to match.
				if ((found.getStyle() & SWT.CHECK) != 0) {
					// a click toggles a check item
					found.setSelection(!found.getSelection());
				}
				found.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/** Clicks the menu item at this path in the console's menus, made in a shell of their own for the click. */
	static void menu(String... path) throws Exception {
		// A throwaway shell holds the menus; disposing it in finally runs consoleMenus' dispose
		// listener even when the click throws.
		Shell menus = new Shell(Display.getDefault());
		try {
			consoleMenus(menus);
			clickMenu(menus, path);
		} finally {
			menus.dispose();
		}
	}

	/** A new entry of the server list that the navigator shows: 1 a DCM server, 2 a BMC. */
	static Server server(int type, String address) {
		Server server = new Server();
		server.setType(type);
		server.setName("Server " + address + " " + type);
		server.setIp(address);
		// A BMC entry gets port 0, and a DCM entry gets DCM_PORT.
		server.setPort(type == 1 ? DCM_PORT : 0);
		return server;
	}

	/**
	 * The server's entry added to the server list that the navigator (View > Managed Server View) shows, its Refresh
	 * pressed, and the entry double-clicked there, the login dialog answered (for a BMC with its user and password);
	 * the server's view the navigator opened.
	 */
	static IViewPart navigatorOpens(Server server) throws Exception {
		NodeManager servers = Application.getServerNodeManager();
		server.setId(servers.getNewId());
		servers.addNode(server, Application.getServerRootGroup().getId());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// refreshAction makes the navigator's tree take in the entry just added to the list.
		IViewPart navigator = page.showView(ManagedServerNavigatorView.ID);
		Fixture.<Action> field(navigator, "refreshAction").run();
		// Queued before the double-click below, which opens the login dialog.
		answer(ServerLoginDialog.class, login -> {
			if (server.getType() == 2) {
				// For a BMC, the user and password go into the fields named ipText and portText.
				Fixture.<Text> field(login.getData(), "ipText").setText("ADMIN");
				Fixture.<Text> field(login.getData(), "portText").setText("ADMIN");
			}
			press(login, "ServerLoginDialog.text.login");
		});
		Tree tree = Fixture.<TreeViewer> field(navigator, "treeViewer").getTree();
		// Selected first, as a user's first click would, and then double-clicked, which opens the
		// server's view.
		click(tree, server.getId(), SWT.Selection);
		click(tree, server.getId(), SWT.DefaultSelection);
		// The secondary id is the server's id as a string; getView(false) does not restore the
		// view and gives null when it was never made.
		return page.findViewReference(server.getType() == 2 ? IPMIView.ID : DcmServerView.ID, String.valueOf(server.getId()))
				.getView(false);
	}

	/** What a test does in a view. */
	interface InView {
		void run(IViewPart view) throws Exception;
	}

	/**
	 * Does the job in the DCM server's view of generation 1 that the navigator opens (navigatorOpens, a new entry of
	 * the DCM server); the view and the navigator closed again afterwards, and the server that the DCM perspective's
	 * views show set back.
	 */
	static void inServerView(InView job) throws Exception {
		// The server the DCM views show is kept here and set back in finally, whatever the job
		// did.
		Server shown = commander().getDcmView().getServer();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = null;
		try {
			view = navigatorOpens(server(1, DCM));
			job.run(view);
		} finally {
			// Both views are hidden even when the job or navigatorOpens threw; view stays null
			// when opening failed, and the null check skips it.
			for (IViewPart opened : new IViewPart[] { view, page.findView(ManagedServerNavigatorView.ID) }) {
				if (opened != null) {
					page.hideView(opened);
				}
			}
			commander().getDcmView().setServer(shown);
		}
	}

	/** Clicks (SWT.Selection) or double-clicks (SWT.DefaultSelection) the tree's item of the node with this id. */
	static void click(Tree tree, long id, int type) {
		// Breadth-first walk: each item's children are appended to the list as it is visited, so
		// the loop reaches the whole tree level by level, over the TreeItems that already exist.
		List<TreeItem> items = new ArrayList<TreeItem>(Arrays.asList(tree.getItems()));
		for (int i = 0; i < items.size(); i++) {
			TreeItem item = items.get(i);
			if (item.getData() instanceof INode && ((INode) item.getData()).getId() == id) {
				// Both the tree's selection and event.item are set, so a listener that reads
				// either one sees the node.
				tree.setSelection(item);
				Event event = new Event();
				event.item = item;
				tree.notifyListeners(type, event);
				return;
			}
			items.addAll(Arrays.asList(item.getItems()));
		}
		throw new AssertionError("no item of " + id);
	}

	/**
	 * The DCM perspective's tree view as File > Change DCM Server leaves it, with the entity (unless null) clicked in
	 * it.
	 */
	static DcmTreeView treeView(INode entity) throws Exception {
		commander();
		// The full refresh runs before the view is looked up, so the tree shows the server's
		// current entities.
		Application.showQueryDCMDataProgress(DcmBufferData.REFRESH_ALL);
		DcmTreeView view = (DcmTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(DcmTreeView.ID);
		if (entity != null) {
			TreeViewer tree = field(view, "treeViewer");
			// Expanded so that every node has an item for click to find.
			tree.expandAll();
			click(tree.getTree(), entity.getId(), SWT.Selection);
		}
		return view;
	}
}
