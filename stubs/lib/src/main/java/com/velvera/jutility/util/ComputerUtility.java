/* Stand-in for the missing com.velvera.jutility library: facts about this computer (written from the callers). */
package com.velvera.jutility.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComputerUtility {

	public static String getHostName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	/** The IPv4 addresses of the network interfaces that are up, loopback excluded. */
	public static String[] getEthernetAddress() throws SocketException {
		List<String> addresses = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!ni.isUp() || ni.isLoopback()) {
				continue;
			}
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (address instanceof Inet4Address) {
					addresses.add(address.getHostAddress());
				}
			}
		}
		return addresses.toArray(new String[addresses.size()]);
	}
}
