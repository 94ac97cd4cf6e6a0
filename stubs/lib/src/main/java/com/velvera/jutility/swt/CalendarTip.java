/* Stand-in for the missing com.velvera.jutility library: a pop-up calendar beside a date field (written from the callers). */
package com.velvera.jutility.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a calendar next to an anchor control; the day picked in it is written into the co-work
 * DateTime (which then gets a Selection event). The calendar closes on a click outside it, on a
 * double click / Enter and on Escape.
 */
public class CalendarTip {

	private final Control anchor;
	private DateTime coWorkDateTime;
	private Shell shell;

	public CalendarTip(Control anchor) {
		this.anchor = anchor;
	}

	public void setCoWorkDateTime(DateTime coWorkDateTime) {
		this.coWorkDateTime = coWorkDateTime;
	}

	/** Opens the calendar on the given side of the anchor: SWT.LEFT, SWT.RIGHT, SWT.TOP or below. */
	public void show(int side) {
		if (anchor.isDisposed()) {
			return;
		}
		close();
		shell = new Shell(anchor.getShell(), SWT.ON_TOP | SWT.TOOL);
		shell.setLayout(new FillLayout());
		final DateTime calendar = new DateTime(shell, SWT.CALENDAR);
		if (coWorkDateTime != null && !coWorkDateTime.isDisposed()) {
			calendar.setDate(coWorkDateTime.getYear(), coWorkDateTime.getMonth(), coWorkDateTime.getDay());
		}
		calendar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				pick(calendar);
			}
		});
		calendar.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				pick(calendar);
				close();
			}
		});
		calendar.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					close();
				}
			}
		});
		// A click anywhere outside the calendar closes it (the click that opened it is over by now).
		final Display display = shell.getDisplay();
		final Listener outside = new Listener() {
			public void handleEvent(Event event) {
				if (!(event.widget instanceof Control) || ((Control) event.widget).getShell() != shell) {
					close();
				}
			}
		};
		display.addFilter(SWT.MouseDown, outside);
		shell.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				display.removeFilter(SWT.MouseDown, outside);
			}
		});
		shell.pack();
		shell.setLocation(location(side, shell.getSize()));
		shell.open();
		calendar.setFocus();
	}

	private void pick(DateTime calendar) {
		if (coWorkDateTime == null || coWorkDateTime.isDisposed()) {
			return;
		}
		coWorkDateTime.setDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		coWorkDateTime.notifyListeners(SWT.Selection, new Event());
	}

	private void close() {
		if (shell != null && !shell.isDisposed()) {
			final Shell old = shell;
			// Called from the calendar's own events; dispose it once they are over.
			old.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!old.isDisposed()) {
						old.dispose();
					}
				}
			});
			old.setVisible(false);
		}
		shell = null;
	}

	private Point location(int side, Point size) {
		Rectangle bounds = anchor.getBounds();
		Point origin = anchor.getParent().toDisplay(bounds.x, bounds.y);
		int x;
		int y;
		if (side == SWT.LEFT) {
			x = origin.x - size.x;
			y = origin.y;
		} else if (side == SWT.RIGHT) {
			x = origin.x + bounds.width;
			y = origin.y;
		} else if (side == SWT.TOP) {
			x = origin.x;
			y = origin.y - size.y;
		} else {
			x = origin.x;
			y = origin.y + bounds.height;
		}
		Rectangle area = anchor.getMonitor().getClientArea();
		x = Math.max(area.x, Math.min(x, area.x + area.width - size.x));
		y = Math.max(area.y, Math.min(y, area.y + area.height - size.y));
		return new Point(x, y);
	}
}
