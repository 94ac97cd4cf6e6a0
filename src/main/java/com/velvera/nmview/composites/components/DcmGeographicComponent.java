/*
 * Builds a scrollable panel holding a red canvas with one push button that follows the mouse
 * across the canvas. The canvas mouse listener stores the pointer position in X and Y and asks for
 * a redraw, and the paint listener then moves the button there. A one-element offset array, shared
 * by the listeners, acts as the drag flag: a mouse-down or a button selection sets it, and a
 * mouse-up clears it. Observer updates are only printed.
 */
package com.velvera.nmview.composites.components;

import com.velvera.nmview.composites.DcmComponentComposite;

import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DcmGeographicComponent extends DcmComponentComposite {

	/**
	 * Pointer position in canvas coordinates from the latest drag move, starting at (0,0); the
	 * paint listener puts the button's top-left corner here.
	 */
	private int X = 0;
	private int Y = 0;
	
	public DcmGeographicComponent(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		
		ScrolledComposite sc = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite c = new Composite(sc, 0);
		c.setLayout(new GridLayout());
		

	      final Canvas canvas = new Canvas(c, SWT.NONE);
		  canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	      Color color_white = getDisplay().getSystemColor(SWT.COLOR_RED);
	      canvas.setBackground(color_white);
	      final Button cbutton = new Button(canvas, SWT.PUSH);
	      cbutton.setBounds(10, 10, 300, 40);
	      cbutton.setText("You can place widgets on a canvas");

	      // A final one-element array lets the anonymous listeners replace the value; only whether
	      // it is null is ever read.
	      final Point[] offset = new Point[1];
	      cbutton.addSelectionListener(new SelectionAdapter() {
	         public void widgetSelected(SelectionEvent e) {
	            
	               Point pt1 = canvas.toDisplay(0,0);
	               Point pt2 = canvas.toDisplay(e.x, e.y);
	               // Selecting the button also turns dragging on, and it stays on until a mouse-up
	               // reaches the canvas.
	               offset[0] = new Point(pt2.x - pt1.x, pt2.y - pt1.y);
	         }
	      });

	      canvas.addPaintListener(new PaintListener() {
	         public void paintControl(PaintEvent e) {
	               cbutton.setLocation(X,Y);
	         }
	      });

	      // Drag the button around the canvas while the mouse is held down
	      Listener listener = new Listener() {
	         public void handleEvent(Event event) {
	            switch (event.type) {
	            case SWT.MouseDown:
	               Point pt1 = canvas.toDisplay(0,0);
	               Point pt2 = canvas.toDisplay(event.x, event.y);
	               // Subtracting the canvas origin from the pointer in display coordinates gives
	               // the canvas-relative point; a press at (30,20) stores (30,20).
	               offset[0] = new Point(pt2.x - pt1.x, pt2.y - pt1.y);
	               break;
	            case SWT.MouseUp:
	               offset[0] = null;
	               break;
	            case SWT.MouseMove:
	               if (offset[0] != null) {
	                  // The button's corner goes to the pointer itself, not to the pointer minus
	                  // the offset, so the button jumps to the cursor on the first move.
	                  X = event.x;
	                  Y = event.y;
	                  canvas.redraw();
	                  System.out.println("redeaw");
	               }
	            }
	         }
	      };

	      canvas.addListener(SWT.MouseDown, listener);
	      canvas.addListener(SWT.MouseUp, listener);
	      canvas.addListener(SWT.MouseMove, listener);
		
		sc.setContent(c);
		// The minimum size is the content's preferred size, so scroll bars appear only when the
		// viewport is smaller; the expand flags stretch the content when the viewport is larger.
		sc.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
	}

	@Override
	public void update(Observable o, Object arg) {
		// Ignores arg and prints the simple class name followed by the observable's string form.
		System.out.println(DcmGeographicComponent.class.getSimpleName()+o);
	}

}
