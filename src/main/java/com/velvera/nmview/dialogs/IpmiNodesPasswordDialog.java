/*
 * Shows a table of IPMI nodes with their BMC address, BMC user and password, lets the user edit
 * only the password cells, and on OK writes the table back into a map the caller supplies. The
 * caller passes an array of maps through setMaps before the dialog is opened. maps[0] supplies the
 * node objects as its values, and maps[1] both supplies and receives the password strings.
 * createDialogArea builds the rows from those maps. A mouse listener places a masked Text editor
 * over a clicked password cell and mirrors each keystroke into the row. buttonPressed then reads
 * the rows back into the same maps[1] instance, so the caller sees the results there.
 */
package com.velvera.nmview.dialogs;

import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.nmview.Application;
import com.velvera.nmview.views.DcmServerView;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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

public class IpmiNodesPasswordDialog extends Dialog
{
	/**
	 * Header texts, widths and passwordColumnIndex are matched by position: column 0 holds the
	 * address, 1 the user and 2 the password.
	 */
	private final String[] tableColumns = {
			Application.MESSAGES.getString("IpmiNodesPasswordDialog.tableColumn.nodeIp"),
			Application.MESSAGES.getString("IpmiNodesPasswordDialog.tableColumn.userId"),
			Application.MESSAGES.getString("IpmiNodesPasswordDialog.tableColumn.password"),
	};
	private final int[] tableColumnsWidth = {100, 80, 80};
	private Table nodesTable;
	/**
	 * Index of the only column that can be edited and the only one without a sort listener; it
	 * must stay inside tableColumns and match the position used when rows are filled.
	 */
	private int passwordColumnIndex = 2;
	
	/**
	 * Assigned by setMaps, and indexes 0 and 1 are read. While it is null, createDialogArea leaves
	 * the table empty.
	 */
	private Map<?, ?>[] maps;
	
	public IpmiNodesPasswordDialog(final Shell parent)
	{
		super(parent);
	}
	
	protected void buttonPressed(final int buttonId)
	{
		// On OK, maps[1] is emptied and refilled from every row, keyed by the first column's text,
		// so entries with no row are dropped. Cancel leaves the map untouched. This assumes
		// setMaps was called with at least two maps.
		if (buttonId == OK)
		{
			@SuppressWarnings("unchecked")
			Map<String, String> passwordMap = (Map<String, String>)maps[1];
			passwordMap.clear();
			for (TableItem item: nodesTable.getItems())
			{
				passwordMap.put(item.getText(0), item.getText(passwordColumnIndex));
			}
		}
		super.buttonPressed(buttonId);
	}

	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Application.MESSAGES.getString("IpmiNodesPasswordDialog.title"));
	}

	protected void createButtonsForButtonBar(final Composite parent)
	{
		// create Cancel and OK buttons
		createButton(parent, IDialogConstants.CANCEL_ID,
				Application.MESSAGES.getString("common.cancel"), true);
		createButton(parent, IDialogConstants.OK_ID,
				Application.MESSAGES.getString("IpmiNodesPasswordDialog.okButton.text"), true);
	}
	
	protected Control createDialogArea(final Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout());
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		ScrolledComposite sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite child = new Composite(sc, SWT.NONE);
		child.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		child.setLayout(new GridLayout());
		// nodes table
		nodesTable = new Table(child, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		nodesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		nodesTable.setLinesVisible(true);
		nodesTable.setHeaderVisible(true);
		for (int i = 0; i < tableColumns.length; ++i)
		{
			TableColumn tableColumn = new TableColumn(nodesTable, SWT.NONE);
			tableColumn.setText(tableColumns[i]);
			tableColumn.setWidth(tableColumnsWidth[i]);
			// Every column except the password column sorts on a header click, through the shared
			// listener from DcmServerView.
			if (i != passwordColumnIndex)
			{
				// add sort listeners to columns
				tableColumn.addListener(SWT.Selection, DcmServerView.getSortListener(nodesTable));
			}
		}
		// Marks column 0 as sorted ascending in the header; rows are added below in the map's
		// iteration order.
		nodesTable.setSortColumn(nodesTable.getColumn(0));
		nodesTable.setSortDirection(SWT.UP);
		// One editor is reused for every cell edit, and grabHorizontal stretches the Text to the
		// column width.
		final TableEditor editor = new TableEditor(nodesTable);
		editor.grabHorizontal = true;
		nodesTable.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent event)
			{
				// Each click first disposes any previous Text, so at most one edit box exists and
				// a click elsewhere ends the edit. The typed text is already in the row through
				// the modify listener.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null)
				{
					oldEditor.dispose();
				}

				Point point = new Point(event.x, event.y);
				Table table = (Table) event.widget;
				TableItem item = table.getItem(point);
				if (item == null)
				{
					return;
				}
				
				int column = -1;
				// Finds the clicked cell by testing each column's bounds. A click outside every
				// cell leaves column at -1, which fails the password-column test below and
				// returns.
				for (int i = 0; i < table.getColumnCount(); i++)
				{
					Rectangle rectangle = item.getBounds(i);
					if (rectangle.contains(point))
					{
						column = i;
					}
				}
				if (column != passwordColumnIndex)
				{
					// can edit password column only
					return;
				}
				
				Text text = new Text(table, SWT.PASSWORD);
				text.setText(item.getText(passwordColumnIndex));
				text.addModifyListener(new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
					{
						// Copies each change straight into the row, so buttonPressed can read the
						// row text even while the editor is still open.
						editor.getItem().setText(passwordColumnIndex, ((Text) editor.getEditor()).getText());
					}
				});
				text.selectAll();
				text.setFocus();
				editor.setEditor(text, item, passwordColumnIndex);
			}
		});
		
		sc.setContent(child);
		// The minimum size is computed here, before any rows are added below.
		sc.setMinSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		Label barSeparator = new Label(area, SWT.HORIZONTAL | SWT.SEPARATOR);
		barSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		if (maps == null)
		{
			return area;
		}
		
		// A single 2-point Font with an empty face name is created and shared by the password cell
		// of every row.
		Font passwordFont = new Font(getShell().getDisplay(), "", 2, SWT.NORMAL);
		Iterator<?> nodeIterator = maps[0].values().iterator();
		while (nodeIterator.hasNext())
		{
			DcmNode node = (DcmNode) nodeIterator.next();
			TableItem tableItem = new TableItem(nodesTable, SWT.NONE);
			tableItem.setText(0, node.getBmcAddress());
			tableItem.setText(1, node.getBmcUser());
			tableItem.setFont(passwordColumnIndex, passwordFont);
			// The password is looked up in maps[1] by the node's BMC user, so nodes that share a
			// user show the same value.
			tableItem.setText(passwordColumnIndex, (String) maps[1].get(node.getBmcUser()));
		}

		return area;
	}

	/**
	 * Starts at 368 by 318 pixels; isResizable lets the user enlarge it, and the table fills the
	 * extra space.
	 */
	protected Point getInitialSize()
	{
		return new Point(368, 318);
	}
	
	protected boolean isResizable()
	{
		return true;
	}

	/**
	 * Must be called before the dialog area is created, because that is the only point where rows
	 * are built.
	 */
	public void setMaps(Map<?, ?>[] maps)
	{
		this.maps = maps;
	}
}
