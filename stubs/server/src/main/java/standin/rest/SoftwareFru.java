/*
 * Stand-in part: whether a node's BMC has a software FRU for node product keys, asked of the BMC itself over IPMI
 * (as the SpmWeb REST stand-in's `/isSWFRUSupported` answers). A BMC that cannot be reached or logged into has none.
 */
package standin.rest;

import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

public class SoftwareFru {

	/** IPMI privilege level Administrator. */
	private static final byte ADMINISTRATOR = 0x04;

	public static boolean exists(String ip, String user, String password) {
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(user);
		config.setPassword(password);
		config.setPrivilege(ADMINISTRATOR);
		ISessionController sessionController = IPMIVersion.getSessionController(config);
		if (sessionController == null) {
			return false;
		}
		IPMIInterface rmcp = sessionController.startup(config);
		if (rmcp == null) {
			return false;
		}
		try {
			return new IPMISoftwareFRUCommand(rmcp).checkIfSoftwareFRUExist();
		} catch (IPMIException e) {
			return false;
		} finally {
			sessionController.closeSession();
		}
	}
}
