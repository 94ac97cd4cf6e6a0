package com.velvera.nmview;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.jutility.message.MessageManager;

/**
 * Help > Language: the language chosen is read from the preference SPM.language by the advisor's initialize at the
 * next start, which loads the console's and the IPMI parts' message bundles of that language.
 */
@RunWith(InBundle.class)
public class LanguageJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		Fixture.start();
	}

	@Test
	public void chosenLanguageIsShownAfterTheNextStart() {
		try {
			assertTexts("simplified", "关于", "打开电源");
			assertTexts("traditional", "關於", "開啟電源");
		} finally {
			assertTexts("english", "About", "Power Up");
		}
	}

	private static void assertTexts(String language, String about, String powerUp) {
		PlatformUI.getPreferenceStore().setValue("SPM.language", language);
		new ApplicationWorkbenchAdvisor().initialize((IWorkbenchConfigurer) Proxy.newProxyInstance(
				IWorkbenchConfigurer.class.getClassLoader(), new Class<?>[] { IWorkbenchConfigurer.class },
				(proxy, method, args) -> null));
		assertEquals(about, Application.MESSAGES.getString("AboutDialog.title"));
		assertEquals(powerUp, MessageManager.getString("IPMIDeviceComposite.powerUpButton"));
	}
}
