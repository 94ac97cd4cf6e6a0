/*
 * Lets the user choose ascending or descending order and one of three sort keys for the DCM tree.
 * The constructor loads both choices from the shared DCM buffer data, and save writes them back.
 * Nothing reaches the buffer until save is called. The sort key is stored as an integer: 0 for
 * name, 1 for power status, and on loading any other value selects IP. save writes 2 for IP.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.nmview.Application;
import com.velvera.nmview.dcm.DcmBufferData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A composite to choose the sort direction and sort type of the DCM tree.
 *
 */
public class DcmTreeSortingComposite extends Composite {
	/**
	 * Kept as fields because save reads their selection after construction.
	 */
	private Button ascendingButton;
	private Button descendingButton;
	private Button nameTypeButton;
	private Button powerStatusTypeButton;
	private Button ipTypeButton;


	/**
	 * @param parent
	 *            Composite
	 * @param style
	 *            SWT style
	 */
	public DcmTreeSortingComposite(final Composite parent, final int style) {
		super(parent, style);
		// FillLayout makes the scrolled composite occupy the whole area of this composite.
		setLayout(new FillLayout());

		final ScrolledComposite sc = new ScrolledComposite(this,
				SWT.V_SCROLL | SWT.H_SCROLL);
		final Composite mainComposite = new Composite(sc, SWT.NONE);
		mainComposite.setLayout(new GridLayout());


		Group sortDirectionGroup = new Group(mainComposite, SWT.NONE);
		sortDirectionGroup.setLayout(new GridLayout());
		sortDirectionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		sortDirectionGroup
				.setText(Application.MESSAGES
						.getString("DcmTreeSortingComposite.sortDirectionGroup"));

		ascendingButton = new Button(sortDirectionGroup, SWT.RADIO);
		// The selections set while building the buttons are overwritten at the end of the
		// constructor from the stored settings.
		ascendingButton.setSelection(true);
		ascendingButton
				.setText(Application.MESSAGES
						.getString("DcmTreeSortingComposite.ascendingButton"));
		ascendingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ascendingButton.getSelection();
			}
		});

		descendingButton = new Button(sortDirectionGroup, SWT.RADIO);
		descendingButton.setSelection(true);
		descendingButton
				.setText(Application.MESSAGES
						.getString("DcmTreeSortingComposite.descendingButton"));
		descendingButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				descendingButton.getSelection();
			}
		});

		Group sortTypeGroup = new Group(mainComposite, SWT.NONE);
		sortTypeGroup.setLayout(new GridLayout());
		sortTypeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		sortTypeGroup.setText(Application.MESSAGES
						.getString("DcmTreeSortingComposite.sortTypeGroup"));

		nameTypeButton = new Button(sortTypeGroup, SWT.RADIO);
		nameTypeButton.setSelection(true);
		nameTypeButton
				.setText(Application.MESSAGES
						.getString("DcmTreeSortingComposite.nameTypeButton"));
		nameTypeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ascendingButton.getSelection();
			}
		});

		powerStatusTypeButton = new Button(sortTypeGroup, SWT.RADIO);
		powerStatusTypeButton.setSelection(true);
		powerStatusTypeButton
		.setText(Application.MESSAGES
				.getString("DcmTreeSortingComposite.powerStatusTypeButton"));
		powerStatusTypeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ascendingButton.getSelection();
			}
		});

		ipTypeButton = new Button(sortTypeGroup, SWT.RADIO);
		ipTypeButton.setSelection(true);
		ipTypeButton
		.setText(Application.MESSAGES
				.getString("DcmTreeSortingComposite.ipTypeButton"));
		ipTypeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ascendingButton.getSelection();
			}
		});


		sc.setContent(mainComposite);
		// The minimum size is computed after every child exists; with both expand flags set,
		// scroll bars appear only when the visible area is smaller than this size, and otherwise
		// the content stretches to fill it.
		sc.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);


		// init data
		DcmBufferData dcmBufferData = Application.getDcmBufferData();
		// Exactly one direction button ends up selected, mirroring the stored flag.
		if (dcmBufferData.isSortAscendingForTree()) {
			ascendingButton.setSelection(true);
			descendingButton.setSelection(false);
		} else {
			ascendingButton.setSelection(false);
			descendingButton.setSelection(true);
		}


		// For example, a stored 1 selects power status, while a stored 5 falls to the else branch
		// and selects IP.
		if (dcmBufferData.getSortTypeForTree() == 0) {
			nameTypeButton.setSelection(true);
			powerStatusTypeButton.setSelection(false);
			ipTypeButton.setSelection(false);
		} else if (dcmBufferData.getSortTypeForTree() == 1) {
			nameTypeButton.setSelection(false);
			powerStatusTypeButton.setSelection(true);
			ipTypeButton.setSelection(false);
		} else {
			nameTypeButton.setSelection(false);
			powerStatusTypeButton.setSelection(false);
			ipTypeButton.setSelection(true);
		}
	}

	/**
	 * To store the GUI selection into the DCM buffer data
	 *
	 * @return true
	 * @throws InterruptedException
	 *             when interrupted
	 */
	public boolean save() throws InterruptedException {
		DcmBufferData dcmBufferData = Application.getDcmBufferData();

		// Only the ascending state is stored; descending is implied by false.
		dcmBufferData.setSortAscendingForTree(ascendingButton.getSelection());

		// The first selected button wins in the order name, power status, IP; if neither of the
		// first two is selected, 2 is stored.
		if (nameTypeButton.getSelection()) {
			dcmBufferData.setSortTypeForTree(0);
		} else if (powerStatusTypeButton.getSelection()){
			dcmBufferData.setSortTypeForTree(1);
		} else {
			dcmBufferData.setSortTypeForTree(2);
		}

		// Always true, so the return value carries no failure information to the caller.
		return true;
	}


}
