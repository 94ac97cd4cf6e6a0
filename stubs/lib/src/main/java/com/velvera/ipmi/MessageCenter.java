/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: progress notices of long jobs. */
package com.velvera.ipmi;

import java.util.Observable;

@SuppressWarnings("deprecation")
public class MessageCenter extends Observable {
	private static MessageCenter instance;

	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}
}
