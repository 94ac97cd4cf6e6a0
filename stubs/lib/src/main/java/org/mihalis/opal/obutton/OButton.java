/* Stand-in for the missing org.mihalis.opal library: a push button drawn by a renderer (written from the callers). */
package org.mihalis.opal.obutton;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A push button painted by a ButtonRenderer. A click (press and release inside), Space or Enter
 * sends widgetSelected to the selection listeners.
 */
public class OButton extends Canvas {

	private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	private ButtonRenderer renderer = ButtonRenderer.getInstance();
	private String text = "";
	private boolean pressed;
	private boolean hover;

	public OButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				handle(event);
			}
		};
		for (int type : new int[] { SWT.Paint, SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit, SWT.KeyDown, SWT.Traverse,
				SWT.FocusIn, SWT.FocusOut }) {
			addListener(type, listener);
		}
	}

	private void handle(Event event) {
		switch (event.type) {
		case SWT.Paint:
			renderer.paint(this, event.gc);
			break;
		case SWT.MouseDown:
			if (event.button == 1) {
				pressed = true;
				redraw();
			}
			break;
		case SWT.MouseUp:
			if (event.button == 1 && pressed) {
				pressed = false;
				redraw();
				Point size = getSize();
				if (event.x >= 0 && event.y >= 0 && event.x < size.x && event.y < size.y) {
					fireSelection(event);
				}
			}
			break;
		case SWT.MouseEnter:
			hover = true;
			redraw();
			break;
		case SWT.MouseExit:
			hover = false;
			pressed = false;
			redraw();
			break;
		case SWT.KeyDown:
			if (event.character == ' ' || event.character == SWT.CR) {
				fireSelection(event);
			}
			break;
		case SWT.Traverse:
			if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
				event.doit = true;
			}
			break;
		default:
			redraw();
			break;
		}
	}

	private void fireSelection(Event event) {
		if (!isEnabled()) {
			return;
		}
		Event selection = new Event();
		selection.widget = this;
		selection.display = getDisplay();
		selection.time = event.time;
		selection.stateMask = event.stateMask;
		for (SelectionListener listener : new ArrayList<SelectionListener>(selectionListeners)) {
			listener.widgetSelected(new SelectionEvent(selection));
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		selectionListeners.add(listener);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public void setButtonRenderer(ButtonRenderer renderer) {
		checkWidget();
		this.renderer = renderer == null ? ButtonRenderer.getInstance() : renderer;
		redraw();
	}

	boolean isPressed() {
		return pressed;
	}

	boolean isHover() {
		return hover;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(this);
		Point size = renderer.computeSize(this, gc);
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? size.x : wHint, hHint == SWT.DEFAULT ? size.y : hHint);
	}
}
