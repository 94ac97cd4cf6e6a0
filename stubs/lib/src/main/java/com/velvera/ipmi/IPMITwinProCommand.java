/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: the MCU of a multi-node chassis: part number and the BMC address of each node (OEM, see OemCommand.MCU_INFO). */
package com.velvera.ipmi;

import java.util.Arrays;

public class IPMITwinProCommand extends IPMICommand {
	public static class TwinProMCU {
		public byte nodeSize;
		public byte[] systemPN = new byte[16];
		public byte[][] nodeIPs = new byte[0][];

		public String displayIP(byte index) {
			byte[] ip = nodeIPs[index];
			return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
		}

		public boolean stringIs0xFF(byte[] b) {
			for (byte x : b) {
				if (x != (byte) 0xFF) {
					return false;
				}
			}
			return true;
		}

		/** A copy with each FFh byte turned into a space. */
		public byte[] replace0xFF(byte[] b) {
			byte[] copy = Arrays.copyOf(b, b.length);
			for (int i = 0; i < copy.length; i++) {
				if (copy[i] == (byte) 0xFF) {
					copy[i] = ' ';
				}
			}
			return copy;
		}

		public String toFormatedHeader() {
			return String.format("%-20s %s", "System PN", "Nodes");
		}

		public String toFormatedString() {
			return String.format("%-20s %d", new String(replace0xFF(systemPN)).trim(), nodeSize);
		}

		public String toNodeFormatedHeader() {
			return String.format("%-6s %s", "Node", "BMC IP");
		}

		public String toNodeFormatedString() {
			StringBuilder sb = new StringBuilder();
			for (byte i = 0; i < nodeSize; i++) {
				sb.append(String.format("%-6d %s%n", i + 1, displayIP(i)));
			}
			return sb.toString();
		}

		public String toFieldString() {
			return "nodeSize=" + nodeSize + ", systemPN=" + ByteUtility.bytesToHex(systemPN);
		}
	}

	public IPMITwinProCommand(IPMIInterface ipmiInterface) {
		super(ipmiInterface);
	}

	public TwinProMCU getTwinProMCU() throws IPMIException {
		byte[] r = request(NETFN_OEM, OemCommand.MCU_INFO);
		TwinProMCU mcu = new TwinProMCU();
		int nodes = Math.min(r[0] & 0xFF, (r.length - 17) / 4);
		mcu.nodeSize = (byte) nodes;
		mcu.systemPN = Arrays.copyOfRange(r, 1, 17);
		mcu.nodeIPs = new byte[nodes][];
		for (int i = 0; i < nodes; i++) {
			mcu.nodeIPs[i] = Arrays.copyOfRange(r, 17 + 4 * i, 21 + 4 * i);
		}
		return mcu;
	}
}
