/*
 * Drives the running console window through its real menus and keystrokes and checks the outcome
 * of each job. Each dialog a job opens is answered by a callback registered before the menu item
 * is chosen, because the dialog waits for input once it is open. Each test puts back what it
 * changed (workbench listener, handler, intro descriptor, debug flag, port, title, window state,
 * GTK setting) in a finally block, so the tests share one workbench without affecting each other.
 * Fixture.start must run before any test.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.PlainMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.handlers.IntroHandler;
import org.eclipse.ui.internal.intro.IntroDescriptor;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.nmview.g2.views.DcmChartView;
import com.velvera.nmview.g2.views.DcmEventView;

/**
 * The console's own jobs in its window: Reset Perspective (A5), Exit (A6), Welcome (A7), About (A8), each from the
 * menus that the console's action bar advisor fills for the workbench window, and the hidden debug mode (A10) from the
 * keys that its window advisor listens for.
 */
@RunWith(InBundle.class)
public class ConsoleJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Started once for the class; every test uses the same workbench window.
		Fixture.start();
	}

	@Test
	public void resetPerspectiveClosesTheViewsTheUserOpened() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// a second trending view, which the perspective's layout does not hold
		page.showView(DcmChartView.ID, "2", IWorkbenchPage.VIEW_ACTIVATE);
		List<String> asked = new ArrayList<String>();
		// The callback records the dialog's label texts, then presses its Reset Perspective
		// button.
		Fixture.answer(PlainMessageDialog.class, dialog -> {
			asked.addAll(texts(dialog));
			Fixture.button(dialog, WorkbenchMessages.ResetPerspective_buttonLabel).notifyListeners(SWT.Selection, null);
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.resetPerspective") + "...");
		// asked in the console's words
		assertTrue(asked.toString(), asked.contains(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.WorkbenchMessages.ResetPerspective_message")));
		// After the reset the extra view is gone, while DcmEventView from the layout remains.
		assertNull(page.findViewReference(DcmChartView.ID, "2"));
		assertNotNull(page.findView(DcmEventView.ID));
	}

	@Test
	public void exitAsksTheWorkbenchToCloseAndTheConsoleLetsIt() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		List<Boolean> answers = new ArrayList<Boolean>();
		// the console's workbench advisor asked, as the workbench asks its advisor on closing (the tests' workbench has
		// an advisor of its own), and the tests' workbench kept open
		IWorkbenchListener console = new IWorkbenchListener() {
			@Override
			public boolean preShutdown(IWorkbench closing, boolean forced) {
				answers.add(new ApplicationWorkbenchAdvisor().preShutdown());
				return false;
			}

			@Override
			public void postShutdown(IWorkbench closed) {
			}
		};
		workbench.addWorkbenchListener(console);
		try {
			Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.file"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.exit"));
		} finally {
			// Removed in finally, so a failing menu call can't leave the veto in place for later
			// tests.
			workbench.removeWorkbenchListener(console);
		}
		// generation 2 closes at once
		assertEquals(Arrays.asList(true), answers);
		// isClosing stays false only because the listener vetoed the shutdown.
		assertFalse(workbench.isClosing());
	}

	@Test
	public void welcomeShowsTheConsolesIntroPage() throws Exception {
		Workbench workbench = (Workbench) PlatformUI.getWorkbench();
		IntroDescriptor product = workbench.getIntroDescriptor();
		IIntroManager intros = workbench.getIntroManager();
		// the console's intro, which its product binds (plugin.xml), and the workbench's Welcome handler made after it,
		// as the console's workbench starts them; the tests' workbench runs no product
		workbench.setIntroDescriptor(
				(IntroDescriptor) WorkbenchPlugin.getDefault().getIntroRegistry().getIntro("com.velvera.nmview.intro"));
		IHandlerService handlers = workbench.getActiveWorkbenchWindow().getService(IHandlerService.class);
		// Activated on the window's handler service; it is deactivated in finally, where the
		// workbench's own intro descriptor is also put back.
		IHandlerActivation welcome = handlers.activateHandler(IWorkbenchCommandConstants.HELP_WELCOME, new IntroHandler());
		try {
			Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
					Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.intro") + "...");
			assertTrue(String.valueOf(intros.getIntro()), intros.getIntro() instanceof HelloWorldIntroPart);
			List<String> shown = texts(workbench.getActiveWorkbenchWindow().getShell());
			// The label texts of the whole window shell include those of the intro part.
			assertTrue(shown.toString(), shown.contains(Application.MESSAGES.getString("NMView.fullName"))
					&& shown.contains(Application.MESSAGES.getString("HelloWorldIntroPart.welcomeLabel")));
		} finally {
			// The intro is closed so later tests find the window without it.
			if (intros.getIntro() != null) {
				intros.closeIntro(intros.getIntro());
			}
			handlers.deactivateHandler(welcome);
			workbench.setIntroDescriptor(product);
		}
	}

	@Test
	public void aboutShowsTheEditionAndTheTrialDaysLeft() throws Exception {
		// the first node added starts the trial (LicenceJobsTest)
		Fixture.node();
		List<String> shown = new ArrayList<String>();
		// The callback records every label text, then closes the dialog so the job can finish.
		answer(Application.MESSAGES.getString("AboutDialog.title"), about -> {
			shown.addAll(texts(about));
			about.close();
		});
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.about") + "...");
		// Built from the same message keys the dialog uses; it must appear between two newlines
		// inside one label, so a longer line that merely contains it does not match.
		String edition = "Trial " + Application.MESSAGES.getString("common.edition") + " ("
				+ Application.MESSAGES.getString("common.left") + " 45 " + Application.MESSAGES.getString("common.days")
				+ ")";
		assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.contains("\n" + edition + "\n")));
	}

	@Test
	public void debugKeysTurnDebugModeOnAndOff() throws Exception {
		Display display = Display.getDefault();
		IWorkbenchWindowConfigurer window = Fixture.windowConfigurer();
		Shell shell = window.getWindow().getShell();
		String title = shell.getText();
		boolean maximized = shell.getMaximized();
		// Saved so it can be restored in finally.
		int port = Application.getSpmWebPortForDebug();
		// GTK's input method takes Ctrl+Shift+U for itself: typed with it off, as the README starts the console for
		// debug mode
		long settings = GTK.gtk_settings_get_default();
		byte[] inputMethod = Converter.javaStringToCString("gtk-im-module");
		long[] module = new long[1];
		// Reads the current value into module so it can be put back, and freed, in finally.
		OS.g_object_get(settings, inputMethod, module, 0);
		OS.g_object_set(settings, inputMethod, Converter.javaStringToCString("gtk-im-context-none"), 0);
		Fixture.debugKeys();
		try {
			// Posted key events go to the active shell, so the window is activated first and the
			// test waits until it is active.
			shell.forceActive();
			Fixture.waitFor(() -> display.getActiveShell() == shell, 5000);
			// Answers the InputDialog by typing 8689 into its text field and pressing OK; the wait
			// below checks that the port takes that value.
			Fixture.answer(InputDialog.class, dialog -> {
				Fixture.<Text> field(dialog.getData(), "text").setText("8689");
				Fixture.button(dialog, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
			});
			// Holds Ctrl+Alt+Shift while d, e, b, u, g are typed in order.
			keys(display, "debug");
			assertTrue(Fixture.waitFor(() -> Application.getSpmWebPortForDebug() == 8689, 10000));
			assertTrue(Application.isDebug());
			String debugTitle = shell.getText();
			assertTrue(debugTitle, debugTitle.startsWith(Application.MESSAGES.getString("NMView") + " V")
					&& debugTitle.endsWith(" (Debug Mode)"));
			// A single r with the same modifiers must turn debug mode off and take the suffix off
			// the title.
			keys(display, "r");
			assertTrue(Fixture.waitFor(() -> !Application.isDebug(), 10000));
			// The title must lose exactly the suffix from its end and nothing else.
			assertEquals(debugTitle.substring(0, debugTitle.length() - " (Debug Mode)".length()), shell.getText());
		} finally {
			// Runs even after a failed assertion, so later tests start out of debug mode with the
			// former port, title and window state.
			Application.setDebug(false);
			Application.setSpmWebPortForDebug(port);
			window.setTitle(title);
			shell.setMaximized(maximized);
			OS.g_object_set(settings, inputMethod, module[0], 0);
			// A string read with g_object_get is a copy owned by the caller, so it is freed after
			// being set back.
			OS.g_free(module[0]);
		}
	}

	/**
	 * Presses the keys with Ctrl+Alt+Shift held, as the keyboard sends them to the display (the display lets the
	 * modifiers go at the first key released, so the keys are released at the end).
	 */
	private static void keys(Display display, String keys) {
		// Example: keys "ab" posts Ctrl, Alt, Shift down, then a down, b down, then a up, b up,
		// then Ctrl, Alt, Shift up.
		int[] modifiers = { SWT.CTRL, SWT.ALT, SWT.SHIFT };
		for (int modifier : modifiers) {
			post(display, SWT.KeyDown, modifier, '\0');
		}
		for (char key : keys.toCharArray()) {
			post(display, SWT.KeyDown, 0, key);
		}
		for (char key : keys.toCharArray()) {
			post(display, SWT.KeyUp, 0, key);
		}
		for (int modifier : modifiers) {
			post(display, SWT.KeyUp, modifier, '\0');
		}
	}

	private static void post(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		// post returns false when the event can't be sent; the assertion fails the test here
		// instead of at a later wait.
		assertTrue(display.post(event));
	}

	/** Answers the next shell with this title that opens within 30 s (a dialog of plain SWT). */
	private static void answer(final String title, final Consumer<Shell> answer) {
		// After 30 s the polling stops without answering, and the test fails on its own
		// assertions.
		final long end = System.currentTimeMillis() + 30000;
		// Polls every 10 ms on the UI thread by rescheduling itself until the shell appears or
		// time runs out.
		Display.getDefault().timerExec(10, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : Display.getDefault().getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						// once the dialog is open and waits for the user
						Display.getDefault().asyncExec(() -> answer.accept(shell));
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					Display.getDefault().timerExec(10, this);
				}
			}
		});
	}

	/** The texts of the labels inside the composite. */
	private static List<String> texts(Composite parent) {
		List<String> texts = new ArrayList<String>();
		for (Control control : parent.getChildren()) {
			// Only Label text counts; buttons and text fields add nothing, even inside nested
			// composites.
			if (control instanceof Label) {
				texts.add(((Label) control).getText());
			} else if (control instanceof Composite) {
				texts.addAll(texts((Composite) control));
			}
		}
		return texts;
	}
}
