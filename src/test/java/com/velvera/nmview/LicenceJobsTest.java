package com.velvera.nmview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.composites.BatchActivateSWFRUComposite;
import com.velvera.nmview.composites.DcmEntityTreeComposite;
import com.velvera.nmview.composites.DcmNodeComposite;
import com.velvera.nmview.composites.DcmPolicyDataComposite;

/**
 * Licence jobs: the edition and trial clock (B1, About A8), the policy gates (E1, E2 and its debug bypass), the
 * monitored-node gate (C4), which Import Hierarchy applies too (C10), and batch activation of node keys from a key
 * file (B4). No key here is valid, so every activation is refused. The console is where its own startup and the
 * first node added left it: in the trial.
 */
@RunWith(InBundle.class)
public class LicenceJobsTest {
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
		assertEquals("Trial", Application.getLicenseType());
		assertEquals(45, Application.getTrialLeftDay());
	}

	@Test
	public void policySaveIsRefusedDuringTheTrial() throws Exception {
		DcmNode node = Fixture.node();
		int policies = dcmCommander.getPolicies((int) node.getId(), false).length;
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
		Application.setDebug(true);
		try {
			assertTrue(Application.isCanSavePolicyLicense(dcmCommander, node));
		} finally {
			Application.setDebug(false);
		}
	}

	@Test
	public void nodeWhoseBmcTakesKeysIsNotAddedWithoutAValidKey() throws Exception {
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

	/** C10: the hierarchy exported, and imported again with copies of its node on the BMCs that take keys. */
	@Test
	public void hierarchyImportAddsOnlyTheNodesThatPassTheNodeGate() throws Exception {
		DcmNode node = Fixture.node();
		File file = File.createTempFile("hierarchy", ".json");
		file.delete();
		Shell shell = new Shell(Display.getDefault());
		try {
			DcmEntityTreeComposite tree = new DcmEntityTreeComposite(shell, SWT.NONE);
			tree.setDcmCommander(dcmCommander);
			Fixture.chooseFile(file.getPath());
			tree.getExportHierarchyAction().run();
			JsonArray entities = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
					StandardCharsets.UTF_8)).getAsJsonArray();
			int plain = 0;
			JsonObject exported = null;
			for (JsonElement element : entities) {
				JsonObject entity = element.getAsJsonObject();
				plain += Fixture.PLAIN_BMC.equals(bmc(entity)) ? 1 : 0;
				exported = entity.get("id").getAsLong() == node.getId() ? entity : exported;
			}
			assertEquals("Node T1", exported.getAsJsonObject("properties").get("NAME").getAsString());
			for (String bmc : new String[] { Fixture.BMC, Fixture.OTHER_BMC }) {
				JsonObject copy = exported.deepCopy();
				copy.addProperty("id", -entities.size());
				copy.getAsJsonObject("properties").addProperty("NAME", "Imported " + bmc);
				copy.getAsJsonObject("properties").addProperty("BMC_ADDRESS", bmc);
				entities.add(copy);
			}
			Files.write(file.toPath(), entities.toString().getBytes(StandardCharsets.UTF_8));
			int before = nodesAt(Fixture.PLAIN_BMC);

			Fixture.chooseFile(file.getPath());
			tree.getImportHierarchyAction().run();
			assertEquals(before + plain, nodesAt(Fixture.PLAIN_BMC));
			assertEquals(0, nodesAt(Fixture.BMC) + nodesAt(Fixture.OTHER_BMC));
			String said = Fixture.dialogMessages.get(Fixture.dialogMessages.size() - 1);
			assertTrue(said, said.startsWith(Application.MESSAGES.getString("Application.errorMessage.overLicenseNode")));
			assertTrue(said, said.contains("Imported " + Fixture.BMC) && said.contains("Imported " + Fixture.OTHER_BMC));
		} finally {
			shell.dispose();
			file.delete();
		}
	}

	private static String bmc(JsonObject entity) {
		JsonElement address = entity.getAsJsonObject("properties").get("BMC_ADDRESS");
		return "NODE".equals(entity.get("type").getAsString()) && address != null ? address.getAsString() : null;
	}

	private static int nodesAt(String bmc) throws Exception {
		int nodes = 0;
		for (INode entity : dcmCommander.getEntities(-1, null, false)) {
			nodes += entity instanceof DcmNode && bmc.equals(((DcmNode) entity).getBmcAddress()) ? 1 : 0;
		}
		return nodes;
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
