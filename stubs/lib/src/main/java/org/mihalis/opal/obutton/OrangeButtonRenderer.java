/* Stand-in for the missing org.mihalis.opal library: an orange look for OButton (written from the callers). */
package org.mihalis.opal.obutton;

import org.eclipse.swt.graphics.RGB;

public class OrangeButtonRenderer extends ButtonRenderer {

	private static OrangeButtonRenderer instance;

	private OrangeButtonRenderer() {
		super(new RGB(255, 200, 120), new RGB(240, 130, 20), new RGB(190, 95, 10), new RGB(255, 255, 255));
	}

	public static synchronized OrangeButtonRenderer getInstance() {
		if (instance == null) {
			instance = new OrangeButtonRenderer();
		}
		return instance;
	}
}
