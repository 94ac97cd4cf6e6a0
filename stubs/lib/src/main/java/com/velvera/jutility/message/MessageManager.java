/* Stand-in for the missing com.velvera.jutility library: the shared strings of the IPMI parts (written from the callers). */
package com.velvera.jutility.message;

import java.util.Locale;

/**
 * One process-wide Messages, by default the IPMI bundle in the default locale; changeMessages
 * replaces it.
 */
public class MessageManager {

	private static final String DEFAULT_BUNDLE = "com.velvera.ipmi.messages.messages";

	private static Messages messages;

	public static synchronized void changeMessages(String baseName, Locale locale) {
		messages = new Messages(baseName, locale);
	}

	public static String getString(String key) {
		return getMessages().getString(key);
	}

	private static synchronized Messages getMessages() {
		if (messages == null) {
			messages = new Messages(DEFAULT_BUNDLE);
		}
		return messages;
	}
}
