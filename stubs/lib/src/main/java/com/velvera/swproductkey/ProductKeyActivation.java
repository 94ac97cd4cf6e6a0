/* Replacement for the missing com.velvera.swproductkey library (node product keys kept in a BMC), written from the callers: the key slots of one BMC's software FRU, each use in its own IPMI session. */
package com.velvera.swproductkey;

import java.util.Arrays;

import com.velvera.ipmi.ByteUtility;
import com.velvera.ipmi.IPMIException;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMILanCommand;
import com.velvera.ipmi.IPMISoftwareFRUCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;

public class ProductKeyActivation {
	private final IPMIInterfaceConfig config = new IPMIInterfaceConfig();
	private byte[] macAddress;
	private int numOfProductKey;
	private byte[] index;

	/** Logs in once to read the MAC and the number of stored keys. */
	public ProductKeyActivation(String ip, String id, String pw) throws IPMICannotLoginException, IPMIException {
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(pw);
		config.setPrivilege((byte) 4);
		ISessionController controller = IPMIVersion.getSessionController(config);
		IPMIInterface session = controller == null ? null : controller.startup(config);
		if (session == null) {
			throw new IPMICannotLoginException("Cannot log in to the BMC " + id + "@" + ip);
		}
		try {
			macAddress = ByteUtility.hexToBytes(new IPMILanCommand(session).getMAC());
			IPMISoftwareFRUCommand fru = new IPMISoftwareFRUCommand(session);
			numOfProductKey = fru.checkIfSoftwareFRUExist() ? fru.getNumberOfUsedSlots() : 0;
		} finally {
			controller.closeSession();
		}
	}

	public static boolean isIpmiLoginable(String ip, String id, String pw) {
		if (ip == null || id == null || pw == null) {
			return false;
		}
		IPMIInterfaceConfig config = new IPMIInterfaceConfig();
		config.setIp(ip);
		config.setUserName(id);
		config.setPassword(pw);
		config.setPrivilege((byte) 4);
		ISessionController controller = IPMIVersion.getSessionController(config);
		if (controller == null || controller.startup(config) == null) {
			return false;
		}
		controller.closeSession();
		return true;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public int getNumOfProductKey() {
		return numOfProductKey;
	}

	/** The software id in slot (1..254); FFh or 0 = empty. */
	public byte getProductKeySWID(final int slot) throws IPMIException {
		if (index == null) {
			index = inSession(new Step<byte[]>() {
				public byte[] run(IPMISoftwareFRUCommand fru) throws IPMIException {
					byte[] entries = new byte[256];
					Arrays.fill(entries, (byte) 0xFF);
					int slots = Math.min(254, fru.getNumberOfSlots());
					for (int i = 1; i <= slots; i++) {
						entries[i] = fru.readSoftwareFRUIndexByID((byte) i);
					}
					return entries;
				}
			});
		}
		return slot > 0 && slot < index.length ? index[slot] : (byte) 0xFF;
	}

	public byte[] getEncryptedProductKey(final int slot) throws IPMIException {
		return inSession(new Step<byte[]>() {
			public byte[] run(IPMISoftwareFRUCommand fru) throws IPMIException {
				return fru.readSoftwareFRUByID((byte) slot);
			}
		});
	}

	/** Blanks the slot (index entry and data to FFh). */
	public void clearProductKey(final int slot) throws IPMIException {
		inSession(new Step<Object>() {
			public Object run(IPMISoftwareFRUCommand fru) throws IPMIException {
				byte[] blank = new byte[256];
				Arrays.fill(blank, (byte) 0xFF);
				fru.writeSoftwareFRUIndexByID((byte) 0, (byte) slot, new byte[] { (byte) 0xFF });
				fru.writeSoftwareFRUByID((byte) slot, blank);
				return null;
			}
		});
		index = null;
	}

	private interface Step<T> {
		T run(IPMISoftwareFRUCommand fru) throws IPMIException;
	}

	private <T> T inSession(Step<T> step) throws IPMIException {
		ISessionController controller = IPMIVersion.getSessionController(config);
		IPMIInterface session = controller == null ? null : controller.startup(config);
		if (session == null) {
			throw new IPMIException("Cannot log in to the BMC " + config.getIp(), null);
		}
		try {
			return step.run(new IPMISoftwareFRUCommand(session));
		} finally {
			controller.closeSession();
		}
	}
}
