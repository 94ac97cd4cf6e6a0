/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: progress notices of long jobs, and the library's strings from bundle com.velvera.ipmi.messages.messages. */
package com.velvera.ipmi;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.ResourceBundle;

@SuppressWarnings("deprecation")
public class MessageCenter extends Observable {
	private static final String BUNDLE = "com.velvera.ipmi.messages.messages";
	private static MessageCenter instance;

	public static synchronized MessageCenter getInstance() {
		if (instance == null) {
			instance = new MessageCenter();
		}
		return instance;
	}

	/** The text of key in the default locale; the key itself when the bundle lacks it. */
	public static String getString(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE, Locale.getDefault(), MessageCenter.class.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
