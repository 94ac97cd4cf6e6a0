/*
 * Drives Help > Language through the console's menu, then replays the next start in the same
 * process. The message bundles are reset to their root locale and the workbench advisor's
 * initialize is run again, so it reads the chosen language from the preferences. A new shell's
 * menus and the IPMI texts are then checked. Chinese is chosen first and English in the finally
 * block, so the console is left in English whatever fails.
 */
package com.velvera.nmview;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.jutility.message.MessageManager;
import com.velvera.jutility.message.Messages;

/**
 * Help > Language (A4): the language chosen in the console's menu says at once, in that language, that it takes
 * effect at the next start; the next start's initialize reads it from the preferences and the console's menus and the
 * IPMI parts' texts are in that language.
 */
@RunWith(InBundle.class)
public class LanguageJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	@Test
	public void chosenLanguageIsShownAfterTheNextStart() throws Exception {
		try {
			chooseAndStartAgain("简体中文", "帮助(&H)", "打开电源");
		} finally {
			chooseAndStartAgain("English", "&Help", "Power Up");
		}
	}

	/** Help > Language > the language, then the next start: its Help menu and an IPMI button's text. */
	private static void chooseAndStartAgain(String language, String help, String powerUp) throws Exception {
		// Index of the first dialog message the choice will add; the last assertion reads the
		// message at this index.
		int said = Fixture.dialogMessages.size();
		Fixture.menu(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"),
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.language"), language);
		// the next start: a new console, whose texts are the bundles' own (English) until initialize reads the
		// preference the choice left
		Application.MESSAGES = new Messages("com.velvera.nmview.messages.messages", Locale.ROOT);
		MessageManager.changeMessages("com.velvera.ipmi.messages.messages", Locale.ROOT);
		IWorkbenchConfigurer workbench = Fixture.windowConfigurer().getWorkbenchConfigurer();
		// Kept and put back after initialize, whatever initialize set it to, so the rerun leaves
		// the running workbench's save-and-restore setting as it was.
		boolean saveAndRestore = workbench.getSaveAndRestore();
		new ApplicationWorkbenchAdvisor().initialize(workbench);
		workbench.setSaveAndRestore(saveAndRestore);
		Shell next = new Shell(Display.getDefault());
		try {
			Fixture.consoleMenus(next);
			Menu menus = next.getMenuBar();
			// The Help menu is the last item of the menu bar that consoleMenus fills on the new
			// shell.
			assertEquals(help, menus.getItem(menus.getItemCount() - 1).getText());
		} finally {
			next.dispose();
		}
		assertEquals(powerUp, MessageManager.getString("IPMIDeviceComposite.powerUpButton"));
		// what the choice said, in the language chosen
		assertEquals(Application.MESSAGES.getString("ApplicationActionBarAdvisor.message.changeLanguage"),
				Fixture.dialogMessages.get(said));
	}
}
