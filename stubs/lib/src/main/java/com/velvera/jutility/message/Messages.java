/* Stand-in for the missing com.velvera.jutility library: strings of one resource bundle (written from the callers). */
package com.velvera.jutility.message;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of a resource bundle for one locale (its own file, else the base file: never the default locale's).
 * The bundles are loaded with this library's class loader, which sees the bundles of the bundle it is embedded in;
 * .properties files are read as UTF-8.
 */
public class Messages {

	private final ResourceBundle bundle;

	public Messages(String baseName) {
		this(baseName, Locale.getDefault());
	}

	public Messages(String baseName, Locale locale) {
		bundle = ResourceBundle.getBundle(baseName, locale, Messages.class.getClassLoader(),
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/** The string for the key, or "!key!" when the bundle has none. */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
