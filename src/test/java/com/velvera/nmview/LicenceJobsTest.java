package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.nmlicense.NMLicenser;
import com.velvera.nmview.composites.BatchActivateSWFRUComposite;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.DcmPolicyDataComposite;

/**
 * Licence jobs: the edition and trial clock (B1, About A8), the policy gates (E1, E2 and its debug bypass), the
 * monitored-node gate (C4) and batch activation of node keys from a key file (B4). No key here is valid, so every
 * activation is refused.
 */
@RunWith(InBundle.class)
public class LicenceJobsTest {
	private static DcmCommander dcmCommander;

	@BeforeClass
	public static void connect() throws Exception {
		dcmCommander = Fixture.commander();
	}

	@Test
	public void editionIsTrialWhileTheTrialRunsAndStandardAfter() throws Exception {
		Fixture.checkFile(Application.getCheckString(), 10);
		assertEquals(35, Application.getTrialLeftDay());
		assertEquals("Trial", Application.getLicenseType());
		// as the first start leaves it: written 60 days back
		Fixture.checkFile(Application.getCheckString(), 60);
		assertEquals(0, Application.getTrialLeftDay());
		assertEquals("Standard", Application.getLicenseType());
	}

	@Test
	public void checkFileOfOtherContentGivesNoTrial() throws Exception {
		Fixture.checkFile(NMLicenser.byteToBase64(Application.getNmLicenser().getHash("other".getBytes())), 1);
		assertEquals(-1, Application.getTrialLeftDay());
		assertEquals("Standard", Application.getLicenseType());
	}

	@Test
	public void policySaveIsRefusedDuringTheTrial() throws Exception {
		DcmNode node = Fixture.node();
		int policies = dcmCommander.getPolicies((int) node.getId(), false).length;
		Fixture.checkFile(Application.getCheckString(), 10);
		Shell shell = new Shell(Display.getDefault());
		try {
			DcmPolicyDataComposite form = Fixture.policyForm(shell, node);
			try {
				form.save();
				fail("a policy was saved during the trial");
			} catch (Exception e) {
				assertEquals(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"), e.getMessage());
			}
			assertEquals(policies, dcmCommander.getPolicies((int) node.getId(), false).length);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void debugModeLetsPolicyMetersBeSavedDuringTheTrial() throws Exception {
		DcmNode node = Fixture.node();
		Fixture.checkFile(Application.getCheckString(), 10);
		assertFalse(Application.isCanSavePolicyLicense(dcmCommander, node));
		Application.setDebug(true);
		try {
			assertTrue(Application.isCanSavePolicyLicense(dcmCommander, node));
		} finally {
			Application.setDebug(false);
		}
	}

	@Test
	public void firstMonitoredNodeCheckOnStandardStartsTheTrial() throws Exception {
		PlatformUI.getPreferenceStore().setValue("trialeditionswptriggered", false);
		Fixture.checkFile(Application.getCheckString(), 60);
		assertFalse(Application.overLicenseLimitMonitorNodes(dcmCommander));
		assertEquals("Trial", Application.getLicenseType());
	}

	@Test
	public void nodeWhoseBmcTakesKeysIsNotAddedWithoutAValidKey() throws Exception {
		Fixture.checkFile(Application.getCheckString(), 10);
		Shell shell = new Shell(Display.getDefault());
		try {
			DcmNodeComposite form = Fixture.nodeForm(shell, "Keyed node", Fixture.BMC);
			try {
				form.save();
				fail("a node without a valid key was added");
			} catch (Exception e) {
				assertEquals(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode"), e.getMessage());
			}
			assertFalse(form.isAdded());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void keysOfAKeyFileAreParsedAndTheirActivationRefused() throws Exception {
		List<NodeProductKey> keys = keyFile("# node keys", "", KEY_LINE, "00:11:22:33:44;" + Fixture.BMC + ";key");
		assertEquals(2, keys.size());
		assertEquals(Fixture.BMC, keys.get(0).getIp());
		assertTrue(Arrays.equals(KEY, keys.get(0).getKey()));
		assertNull(keys.get(1));
		Exception refused = batchActivate(keys);
		assertTrue(refused.toString(), refused.getMessage().startsWith(
				Application.MESSAGES.getString("BatchActivateSWFRUComposite.errorMessage.connotActivate")));
	}

	private static final byte[] KEY = new byte[256];
	static {
		Arrays.fill(KEY, (byte) 7);
	}

	private static final String KEY_LINE = "00:11:22:33:44:55;" + Fixture.BMC + ";ADMIN;ADMIN;"
			+ Base64.getEncoder().encodeToString(KEY);

	private static List<NodeProductKey> keyFile(String... lines) throws Exception {
		File keyFile = new File("target/home/keys.txt");
		Files.write(keyFile.toPath(), Arrays.asList(lines));
		return NodeProductKeyUtil.parseNodeProductKeyListFromFile(keyFile.getPath());
	}

	/** The keys loaded into the batch activation panel and activated; returns the refusal. */
	private static Exception batchActivate(List<NodeProductKey> keys) throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			BatchActivateSWFRUComposite batch = new BatchActivateSWFRUComposite(shell, SWT.NONE);
			java.lang.reflect.Field list = BatchActivateSWFRUComposite.class.getDeclaredField("npkList");
			list.setAccessible(true);
			list.set(batch, keys);
			batch.activate();
		} catch (Exception e) {
			return e;
		} finally {
			shell.dispose();
		}
		throw new AssertionError("a node key was activated");
	}
}
