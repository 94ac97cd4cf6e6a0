/*
 * Stand-in part: what the stand-ins ask a node's BMC itself over IPMI, each question in a session of its own: whether
 * it has a software FRU for node product keys (as `/isSWFRUSupported` answers), and the highest power its Node Manager
 * measured (a node that auto-discovery adds takes it as its derated power); the DCM stand-in asks its own questions
 * (chassis status, FRU) through ask. A BMC that cannot be reached or logged into answers none.
 */
package standin.rest;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMB;
import com.velvera.ipmi.IPMIDCMOEMCommand;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRRecordC0h_NMOEMSDR;

public class NodeBmc {

	/** IPMI privilege level Administrator. */
	private static final byte ADMINISTRATOR = 0x04;

	/** A question put to the BMC in a session of its own. */
	public interface Question<T> {
		T ask(IPMIInterface rmcp) throws IPMIException;
	}

	public static boolean hasSoftwareFru(String ip, String user, String password) {
		return Boolean.TRUE.equals(ask(ip, user, password, rmcp -> new IPMISoftwareFRUCommand(rmcp).checkIfSoftwareFRUExist()));
	}

	/** The maximum of the Node Manager's global power statistics in watts, or null. */
	public static String maximumPower(String ip, String user, String password) {
		return ask(ip, user, password, rmcp -> {
			SDRRecordC0h_NMOEMSDR sdr = new IPMISDRCommand(rmcp).getNMSDR();
			IPMIInterface nodeManager = rmcp;
			if (sdr != null && sdr.isIPMB()) {
				IPMB ipmb = new IPMB(rmcp);
				ipmb.setAddress(sdr.getSlaveAddress());
				ipmb.setChannel(sdr.getChannel());
				nodeManager = ipmb;
			}
			byte[] maximum = new IPMIDCMOEMCommand(nodeManager).getNodeManagerStatistics((byte) 1, (byte) 0, (byte) -1).maximum;
			return String.valueOf(ByteUtility.twoBytesToInt(maximum));
		});
	}

	/** What the BMC answers to the question, or null where it cannot be reached, logged into or does not answer. */
	public static <T> T ask(String ip, String user, String password, Question<T> question) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege(ADMINISTRATOR);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null) {
			return null;
		}
		IPMIInterface rmcp = sessionController.startup(config);
		if (rmcp == null) {
			return null;
		}
		try {
			return question.ask(rmcp);
		} catch (IPMIException e) {
			return null;
		} finally {
			sessionController.closeSession();
		}
	}
}
