/*
 * Resolves an icon file name to a URL under the icons/ folder of the plug-in bundle whose id is
 * the NMView.id UI string. One method returns that URL and the other wraps it in a JFace
 * ImageDescriptor.
 */
package com.velvera.nmview.icon.providers;

import com.velvera.nmview.Application;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

public class IconProvider {
	private static String iconPath = "icons/";

	public static ImageDescriptor getImageDescriptor(String file) {
		URL url = null;

		try {
			url = Platform.getBundle(Application.UI.getString("NMView.id"))
					.getEntry("/");
			// If the relative URL is malformed, the trace is printed and url keeps the bundle root
			// entry.
			url = new URL(url, iconPath + file);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		ImageDescriptor image = ImageDescriptor.createFromURL(url);

		return image;
	}

	public static URL getImageUrl(String file) {
		URL url = null;

		try {
			url = Platform.getBundle(Application.UI.getString("NMView.id"))
					.getEntry("/");
			url = new URL(url, iconPath + file);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;
	}
}
