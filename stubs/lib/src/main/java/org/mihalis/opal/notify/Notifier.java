/* Stand-in for the missing org.mihalis.opal library: a short-lived notice in the corner of the screen (written from the callers). */
package org.mihalis.opal.notify;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a title and a text (where "<br/>" breaks a line and other tags are dropped) in a small
 * window at the bottom right of the primary monitor; it closes after a few seconds or on a click.
 * Must be called on the UI thread.
 */
public class Notifier {

	private static final int WIDTH = 320;
	private static final int DISPLAY_TIME = 4500;

	public static void notify(String title, String text) {
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		final Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		shell.setLayout(new GridLayout(1, false));
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Label titleLabel = new Label(shell, SWT.WRAP);
		titleLabel.setText(title == null ? "" : title);
		FontData fontData = titleLabel.getFont().getFontData()[0];
		final Font bold = new Font(display, fontData.getName(), fontData.getHeight(), SWT.BOLD);
		titleLabel.setFont(bold);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label textLabel = new Label(shell, SWT.WRAP);
		textLabel.setText(text == null ? "" : text.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", ""));
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (Label label : new Label[] { titleLabel, textLabel }) {
			label.setBackground(shell.getBackground());
			label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		}

		Point size = shell.computeSize(WIDTH, SWT.DEFAULT);
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		shell.setBounds(area.x + area.width - size.x - 8, area.y + area.height - size.y - 8, size.x, size.y);

		Listener close = new Listener() {
			public void handleEvent(Event event) {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
		};
		shell.addListener(SWT.MouseUp, close);
		titleLabel.addListener(SWT.MouseUp, close);
		textLabel.addListener(SWT.MouseUp, close);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				bold.dispose();
			}
		});
		shell.setVisible(true);
		display.timerExec(DISPLAY_TIME, new Runnable() {
			public void run() {
				if (!shell.isDisposed()) {
					shell.dispose();
				}
			}
		});
	}
}
