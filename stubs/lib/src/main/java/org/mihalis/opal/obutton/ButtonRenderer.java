/* Stand-in for the missing org.mihalis.opal library: how an OButton is painted (written from the callers). */
package org.mihalis.opal.obutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints a button as a rounded, vertically shaded box with centred text. This default renderer
 * is grey; subclasses give other colours.
 */
public class ButtonRenderer {

	private static final int PADDING_X = 12;
	private static final int PADDING_Y = 5;
	private static final int ARC = 8;

	private static ButtonRenderer instance;

	private final Color top;
	private final Color bottom;
	private final Color border;
	private final Color text;

	protected ButtonRenderer(RGB top, RGB bottom, RGB border, RGB text) {
		this.top = new Color(top);
		this.bottom = new Color(bottom);
		this.border = new Color(border);
		this.text = new Color(text);
	}

	public static synchronized ButtonRenderer getInstance() {
		if (instance == null) {
			instance = new ButtonRenderer(new RGB(250, 250, 250), new RGB(210, 210, 210), new RGB(140, 140, 140), new RGB(0, 0, 0));
		}
		return instance;
	}

	Point computeSize(OButton button, GC gc) {
		Point extent = gc.textExtent(button.getText() == null ? "" : button.getText());
		return new Point(extent.x + 2 * PADDING_X, extent.y + 2 * PADDING_Y);
	}

	void paint(OButton button, GC gc) {
		Rectangle area = button.getClientArea();
		if (area.width < 2 || area.height < 2) {
			return;
		}
		gc.setAntialias(SWT.ON);
		boolean pressed = button.isPressed();
		gc.setForeground(pressed ? bottom : top);
		gc.setBackground(pressed ? top : bottom);
		gc.fillGradientRectangle(area.x, area.y, area.width, area.height, true);
		gc.setForeground(border);
		gc.drawRoundRectangle(area.x, area.y, area.width - 1, area.height - 1, ARC, ARC);
		if (button.isHover() && button.isEnabled()) {
			gc.drawRoundRectangle(area.x + 1, area.y + 1, area.width - 3, area.height - 3, ARC, ARC);
		}
		String label = button.getText() == null ? "" : button.getText();
		Point extent = gc.textExtent(label);
		gc.setForeground(button.isEnabled() ? text : border);
		gc.drawText(label, area.x + (area.width - extent.x) / 2, area.y + (area.height - extent.y) / 2, true);
		if (button.isFocusControl()) {
			gc.drawFocus(area.x + 3, area.y + 3, area.width - 6, area.height - 6);
		}
	}
}
