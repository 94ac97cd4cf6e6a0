/*
 * Opens a small window holding an ExpandBar with two sections of icon-and-link entries and one
 * detail section, all from the constructor. Each section is built as a composite, attached to an
 * ExpandItem with a fixed height, and then the shell opens and the constructor blocks in the event
 * loop until the shell is closed, disposing the display afterwards. main only constructs the
 * object, so the program ends once the constructor returns.
 */
package com.velvera.ipmi.semc.ui.test;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class WindowStyle {
	public WindowStyle()  {

		// getDefault creates a display if none exists yet, so no Display has to be made
		// beforehand.
		final Display display = Display.getDefault();

		// SWT.MIN asks for a minimize button; 200 by 518 is the starting size.
		final Shell shell = new Shell(SWT.MIN);
		shell.setText("ExpandBar");
		shell.setSize(200,518);

		shell.setLayout(new FillLayout());

		// V_SCROLL lets the bar scroll when the opened sections are taller than the shell.
		final ExpandBar expandbar = new ExpandBar(shell, SWT.V_SCROLL);

		// create first item of ExpandBar
		Composite comp1 = new Composite(expandbar, SWT.NONE);
		comp1.setLayout(new GridLayout(2, false ));
		Label lblCheck = new Label(comp1,SWT.NONE);
		// The path is a file path resolved against the working directory; a missing file makes the
		// Image constructor throw an SWTException before the window ever opens.
		lblCheck.setImage(new Image(display,"icons/default.gif"));
		Link checkLink = new Link(comp1,SWT.NONE);
		checkLink.setText("<a>Check</a>");
	
		Label lblAdd = new Label(comp1,SWT.NONE);
		lblAdd.setImage(new Image(display,"icons/doc.gif"));
		Link addLink = new Link(comp1,SWT.NONE);
		addLink.setText("<a>Add</a>");
		
		Label lblUpdate = new Label(comp1,SWT.NONE);
		lblUpdate.setImage(new Image(display,"icons/main.gif"));
		Link updateLink = new Link(comp1,SWT.NONE);
		updateLink.setText("<a>Update</a>");

		ExpandItem item1=  new ExpandItem(expandbar, SWT.NONE);
		item1.setText("Task");
		// The heights are fixed numbers, not computed from the composite, so anything beyond 75
		// pixels in this section is not shown.
		item1.setHeight(75);
		item1.setControl(comp1); 


		// create second item of ExpandBar
		Composite comp2 = new Composite(expandbar, SWT.NONE);
		comp2.setLayout(new GridLayout(2, false ));
		Label lblRecycle = new Label(comp2,SWT.NONE);
		lblRecycle.setImage(new Image(display,"icons/computer.gif"));
		Link recycleLink = new Link(comp2,SWT.NONE);
		recycleLink.setText("<a>ABC</a>");
	
		Label lblCalendar = new Label(comp2,SWT.NONE);
		lblCalendar.setImage(new Image(display,"icons/inc.gif"));
		Link calendarLink = new Link(comp2,SWT.NONE);
		calendarLink.setText("<a>DEF</a>");
	
		Label lblfolder = new Label(comp2,SWT.NONE);
		lblfolder.setImage(new Image(display,"icons/folder.gif"));
		Link folderLink= new Link(comp2,SWT.NONE);
		folderLink.setText("<a>GHI</a>");
	
		Label lblcmd = new Label(comp2,SWT.NONE);
		lblcmd.setImage(new Image(display,"icons/cmd.gif"));
		Link cmdLink= new Link(comp2,SWT.NONE);
		cmdLink.setText("<a>JKL</a>");
	
		ExpandItem item11=  new ExpandItem(expandbar, SWT.NONE);
		item11.setText("Other");
		item11.setHeight(95);
		item11.setControl(comp2); 
		
		// create Third item of ExpandBar
		Composite comp3 = new Composite(expandbar, SWT.NONE);
		comp3.setLayout(new GridLayout());
    // The bold font comes from the shared JFace font registry, which manages its lifetime, so it
    // is not disposed here.
    Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT); 
		Label lblName = new Label(comp3,SWT.NONE);
		lblName.setText("My Computer");
		lblName.setFont(boldFont);
		Label lblType = new Label(comp3,SWT.NONE);
		lblType.setText("Syste");

		ExpandItem item12=  new ExpandItem(expandbar, SWT.NONE);
		item12.setText("Detail");
		item12.setHeight(50);
		item12.setControl(comp3); 
		
		// Organize the layout and show the app
		shell.layout();
		// No item is set expanded, so all three sections open collapsed, showing only their
		// headers.
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Reached only after the shell closes; nothing can use this display afterwards.
		display.dispose();
	}
	
	
	public static void main(String[] args) {
		new WindowStyle();
	}
}
