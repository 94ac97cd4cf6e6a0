/*
 * Shows the user IDs held as keys of maps[1] in a two-column table whose password cells are edited
 * through a masked text field. On OK it writes every row back into that map as user ID to password
 * and passes the same maps array to an IpmiNodesPasswordDialog. setMaps has to be called before
 * the dialog opens: createDialogArea fills the table only when maps is set, and buttonPressed
 * skips the write-back and the follow-up while it is null.
 */
package com.velvera.nmview.dialogs;

import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class UsersPasswordDialog extends Dialog {
	/**
	 * The order of these labels fixes the column indices, so index 1 must stay the password column
	 * that passwordColumnIndex and buttonPressed both rely on.
	 */
	private final String[] tableColumns = {
			Application.MESSAGES.getString("UsersPasswordDialog.tableColumn.userId"), Application.MESSAGES.getString("UsersPasswordDialog.tableColumn.password")}; //$NON-NLS-1$
	private final int[] tableColumnsWidth = {80, 80};
	private Table usersTable;
	/**
	 * Only this column gets the in-place editor and the small font, and it is left out of the sort
	 * listeners.
	 */
	private int passwordColumnIndex = 1;
	/**
	 * Only element 1 is read here, as a map from user ID to password; the whole array is handed on
	 * to the follow-up dialog.
	 */
	private Map<?,?>[] maps;
	
	public UsersPasswordDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID && maps != null) {
			@SuppressWarnings("unchecked")
			Map<String,String> userMap = (Map<String, String>) maps[1];
			for (TableItem item : usersTable.getItems()) {
				// Each row overwrites the entry for its user ID, so a password cell that was never
				// edited stores an empty string.
				userMap.put(item.getText(0), item.getText(1));
			}
			
			IpmiNodesPasswordDialog ipmiNodesPasswordDialog = new IpmiNodesPasswordDialog(getShell());
			ipmiNodesPasswordDialog.setMaps(maps);
			// This dialog is closed before the follow-up opens, so only one of the two is on
			// screen, and super.buttonPressed still runs afterwards with the possibly changed id.
			this.close();
			// Cancelling the follow-up turns this OK into a cancel.
			if (ipmiNodesPasswordDialog.open() == Window.CANCEL) {
				buttonId = IDialogConstants.CANCEL_ID;
			}
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("UsersPasswordDialog.title")); //$NON-NLS-1$
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CANCEL_ID, Application.MESSAGES.getString("common.cancel"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.OK_ID, Application.MESSAGES.getString("common.ok"), true); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite container = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ScrolledComposite sc = new ScrolledComposite(container,
				SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		layout = new GridLayout();
		child.setLayout(layout);

		usersTable = new Table(child, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		usersTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		usersTable.setLinesVisible(true);
		usersTable.setHeaderVisible(true);
		for (int i = 0; i < tableColumns.length; ++i) {
			TableColumn column = new TableColumn(usersTable, SWT.NONE);
			column.setText(tableColumns[i]);
			column.setWidth(tableColumnsWidth[i]);
			if(i != passwordColumnIndex) {
				column.addListener(SWT.Selection, DcmServerView.getSortListener(usersTable));
			}
		}
		usersTable.setSortColumn(usersTable.getColumn(0));
		usersTable.setSortDirection(SWT.UP);
		
		final TableEditor editor = new TableEditor(usersTable);
		editor.grabHorizontal = true;
		usersTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// Any editor left from an earlier click is disposed first, so at most one text
				// field sits over the table.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}
				Point point = new Point(event.x, event.y);
				Table table = (Table) event.widget;
				TableItem item = table.getItem(point);
				if (item == null)
					return;

				// Each cell's bounds are tested against the click point; column stays -1 when the
				// click hits no cell, and the check below then rejects it.
				int column = -1;
				for (int i = 0; i < table.getColumnCount(); i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(point)) {
						column = i;
					}
				}
				
				// only the password column is editable
				if (column != passwordColumnIndex) {
					return;
				}
				Text text = new Text(table, SWT.PASSWORD);
				text.setText(item.getText(passwordColumnIndex));
				// Copies the text into the edited row's password cell on every keystroke, so the
				// table already holds the value when OK is pressed.
				text.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						((TableItem) editor.getItem()).setText(passwordColumnIndex, ((Text) editor.getEditor()).getText());
					}
				});
				text.selectAll();
				text.setFocus();
				editor.setEditor(text, item, passwordColumnIndex);
			}
		});

		sc.setContent(child);
		// The minimum size comes from the child's preferred size, so scrollbars appear once the
		// dialog is smaller than that.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		Label barSeparator = new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (maps == null) {
			return area;
		}
		// A height of 2 renders the password cells too small to read.
		final Font passwordFont = new Font(getShell().getDisplay(), "",2,SWT.NORMAL);
		for (Iterator<?> it = maps[1].keySet().iterator(); it.hasNext(); ) {
			String userId = (String) it.next();
			TableItem item = new TableItem(usersTable, SWT.NONE);
			item.setText(0, userId);
			// Only the user ID is filled; the password cell starts empty and changes only through
			// the editor.
			item.setFont(passwordColumnIndex, passwordFont);
		}
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(225, 318);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	public void setMaps(Map<?, ?>[] maps) {
		this.maps = maps;
	}
	

}
