/*
 * An SWT panel that lists selected DCM entities in a table with live power and inlet-temperature
 * readings and hosts user-chosen component panels in a scrollable grid below. setSpmWeb loads
 * every entity from the SpmWeb service and selects all of them; choosing entities in the dialog
 * restarts a one-second timer chain. Each RefreshAllTask tick counts the seconds spinner down on
 * the UI thread, rebuilds the table when it reaches zero, then notifies every registered component
 * panel and schedules the next tick. The constructor never starts the timer, so nothing refreshes
 * until entities are chosen. Disposing the panel cancels the timer and drops all observers.
 */
package com.velvera.nmview.composites;

import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.QueryType;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.nmview.Application;
import com.velvera.nmview.SpmWeb;
import com.velvera.nmview.dcm.DcmComponent;
import com.velvera.nmview.dcm.DcmComponentManager;
import com.velvera.nmview.dialogs.DcmComponentsDialog;
import com.velvera.nmview.dialogs.DcmEntitiesTitleAreaDialog;
import com.velvera.nmview.g2.composites.Animater;
import com.velvera.nmview.views.DcmServerView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.mihalis.opal.notify.Notifier;
import org.mihalis.opal.obutton.OButton;
import org.mihalis.opal.obutton.OrangeButtonRenderer;

public class DcmSummaryComposite extends Composite implements DcmComponent {
	static final boolean useGIFBackground = false;
	private Composite summaryComponentsComposite;
	private Table managedEntitiesTable;
	private Spinner layoutColumnSpinner;
	private Scale layoutSizeScale;
	private SpmWeb spmWeb;
	private Timer refreshAllTimer;
	/**
	 * The single pending one-shot tick, or null when the chain is stopped; start and stop both
	 * cancel it through this field.
	 */
	private RefreshAllTask refreshAllTask;
	private Spinner refreshAllSecondSpinner;
	private Observable observable;
	/**
	 * All entities built by setSpmWeb; selectedEntities starts as this same list and is replaced
	 * by the dialog's selection.
	 */
	private List<INode> entities;
	private List<INode> selectedEntities;
	private ScrolledComposite sc;
	/**
	 * Column headers; managedEntitiesTableColumnsWidth below is indexed in parallel, so both
	 * arrays must keep the same length and order.
	 */
	private final String[] managedEntitiesTableColumns = {
			Application.MESSAGES.getString( "common.status" ),
			Application.MESSAGES.getString( "common.ip" ),
			Application.MESSAGES.getString( "common.nm" ),
			Application.MESSAGES.getString( "common.power" ),
			Application.MESSAGES.getString( "common.temperature" ),
			Application.MESSAGES.getString( "common.comment" ) };
	private final int[] managedEntitiesTableColumnsWidth = { 60, 200, 100, 100, 80, 500 };
	private Animater animater;

	/**
	 * Create the composite.
	 */
	public DcmSummaryComposite( Composite parent, int style ) {

		super( parent, style );
		setLayout( new FillLayout() );

		/* Validation */
		new VerifyListener() {

			@Override
			public void verifyText( VerifyEvent e ) {
				String string = e.text;
				char[] chars = new char[ string.length() ];
				string.getChars( 0, chars.length, chars, 0 );
				for ( int i = 0; i < chars.length; i++ ) {
					if ( !( ( '0' <= chars[ i ] && chars[ i ] <= '9' ) || ( '.' == chars[ i ] ) ) ) {
						e.doit = false;
						return;
					}
				}
			}
		};

		final SashForm mainSashForm = new SashForm( this, SWT.VERTICAL );

		/*
		 * Top Container (Toolbar and table)
		 */

		final Composite topComposite = new Composite( mainSashForm, SWT.BORDER );
		final int topCompositeNumColumns = 5;
		topComposite.setLayout( new GridLayout( topCompositeNumColumns, false ) );

		final OButton selectEntityButton = new OButton( topComposite, SWT.NONE );
		selectEntityButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		selectEntityButton.setText( Application.MESSAGES.getString( "DcmSummaryComposite.selectEntityButton.text" ) );
		selectEntityButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {

				final DcmEntitiesTitleAreaDialog dcmEntitiesTitleAreaDialog = new DcmEntitiesTitleAreaDialog( getShell() );
				dcmEntitiesTitleAreaDialog.setEntities( entities );
				// The dialog receives the current selection so it can show which entities are
				// already chosen.
				dcmEntitiesTitleAreaDialog.setSelection( selectedEntities );
				dcmEntitiesTitleAreaDialog.create();
				if ( dcmEntitiesTitleAreaDialog.open() == Window.OK ) {
					selectedEntities = dcmEntitiesTitleAreaDialog.getSelection();
					stopRefreshAllTimer();
					// Setting the countdown to 0 makes the first tick, one second later, rebuild
					// the table at once instead of waiting a full period.
					refreshAllSecondSpinner.setSelection( 0 );
					startRefreshAllTimer();
				}
			}
		} );

		animater = new Animater( topComposite, SWT.NONE );
		animater.setLayout( new GridLayout() );
		animater.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );
		// If the figure cannot be read, the stack trace is printed and the panel is built without
		// an animation.
		try {
			animater.setFigure( Application.FLOATING_RAYS_CIRCULAR.openStream() );
			animater.animate();
		} catch ( final IOException e1 ) {
			e1.printStackTrace();
		}

		final Label nextRefreshLabel = new Label( topComposite, SWT.NONE );
		nextRefreshLabel.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, true, false ) );
		nextRefreshLabel.setText( Application.MESSAGES.getString( "DcmSummaryComposite.nextRefreshLabel.text" ) + ":" );

		refreshAllSecondSpinner = new Spinner( topComposite, SWT.NONE );
		refreshAllSecondSpinner.setMinimum( 0 );
		refreshAllSecondSpinner.setMaximum( 100000 );
		// Seconds left until the next table rebuild; each tick subtracts one, and RefreshAllTask
		// resets it to 60 after a rebuild.
		refreshAllSecondSpinner.setSelection( 60 );
		refreshAllSecondSpinner.setIncrement( 1 );
		refreshAllSecondSpinner.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {}
		} );

		final Label secondLabel = new Label( topComposite, SWT.NONE );
		secondLabel.setText( Application.MESSAGES.getString( "unit.second" ) ); //$NON-NLS-1$

		// Managed Entities group
		final Group managedEntitiesGroup = new Group( topComposite, SWT.NONE );
		// Spanning all five toolbar columns puts the group on its own row beneath the toolbar.
		managedEntitiesGroup.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, topCompositeNumColumns, 1 ) );
		managedEntitiesGroup.setLayout( new GridLayout( managedEntitiesTableColumns.length, false ) );
		managedEntitiesGroup.setText( Application.MESSAGES.getString( "DcmSummaryComposite.managedEntitiesGroup.text" ) ); //$NON-NLS-1$

		// Managed Entities table
		managedEntitiesTable = new Table( managedEntitiesGroup, SWT.BORDER | SWT.FULL_SELECTION );
		managedEntitiesTable.addMouseListener( new MouseAdapter() {

			@Override
			public void mouseDoubleClick( final MouseEvent e ) {
				final TableItem[] selectedItems = managedEntitiesTable.getSelection();
				if ( selectedItems.length == 0 ) {
					return;
				}
				if ( !managedEntitiesTable.getSelection()[ 0 ].getText( 4 ).equals( "Finished" ) ) { //$NON-NLS-1$
					return;
				}

			}
		} );
		// Spans all six group columns, which equal the number of table columns.
		managedEntitiesTable.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true, 6, 1 ) );
		managedEntitiesTable.setLinesVisible( true );
		managedEntitiesTable.setHeaderVisible( true );
		managedEntitiesTable.setFocus();
		managedEntitiesTable.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( final SelectionEvent e ) {
			}
		} );
		for ( int i = 0; i < managedEntitiesTableColumns.length; i++ ) {
			final TableColumn tableColumn = new TableColumn( managedEntitiesTable, SWT.NONE );
			tableColumn.setText( managedEntitiesTableColumns[ i ] );
			tableColumn.setWidth( managedEntitiesTableColumnsWidth[ i ] );
			// Each header click sorts through the listener shared with DcmServerView;
			// refreshEntitiesTable re-sorts after every rebuild so the order survives.
			tableColumn.addListener( SWT.Selection, DcmServerView.getSortListener( managedEntitiesTable ) );
		}
		managedEntitiesTable.setSortColumn( managedEntitiesTable.getColumn( 0 ) );
		managedEntitiesTable.setSortDirection( SWT.UP );


		/*
		 * Bottom Container (Summary)
		 */

		final Composite summaryComposite = new Composite( mainSashForm, SWT.NONE );
		summaryComposite.setLayout( new GridLayout() );
		summaryComposite.setVisible( true );

		final Composite summaryToolBarComposite = new Composite( summaryComposite, SWT.NONE );
		summaryToolBarComposite.setLayout( new GridLayout( 6, false ) );

		sc = new ScrolledComposite( summaryComposite, SWT.V_SCROLL | SWT.H_SCROLL );
		sc.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		summaryComponentsComposite = new Composite( sc, SWT.NONE );
		summaryComponentsComposite.setLayout( new GridLayout( 4, false ) );

		final OButton showDCMComponentButton = new OButton( summaryToolBarComposite, SWT.NONE );
		showDCMComponentButton.setButtonRenderer( OrangeButtonRenderer.getInstance() );
		showDCMComponentButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		showDCMComponentButton.setText( Application.MESSAGES.getString( "DcmSummaryComposite.showDCMComponentButton.text" ) ); //$NON-NLS-1$
		showDCMComponentButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {

				final DcmComponentsDialog dcmComponentsDialog = new DcmComponentsDialog( getShell() );
				dcmComponentsDialog.create();
				if ( dcmComponentsDialog.open() == Window.OK ) {
					for ( String component : dcmComponentsDialog.getSelection() ) {
						// Each chosen name yields a new panel parented to the grid; it is
						// registered as an observer so it is called on every timer tick.
						final DcmComponentComposite dcmComponentComposite = DcmComponentManager.getComponent( component, summaryComponentsComposite, SWT.BORDER );
						dcmComponentComposite.setLayout( new GridLayout() );
						dcmComponentComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
						dcmComponentComposite.setDcmComponent( DcmSummaryComposite.this );
						dcmComponentComposite.setSpmWeb( spmWeb );
						observable.addObserver( dcmComponentComposite );
					}
					// Recomputes the scroll area's minimum size so the new panels get space.
					refreshLayout();
				}

			}
		} );

		final OButton clearAllComponentsButton = new OButton( summaryToolBarComposite, SWT.NONE );
		clearAllComponentsButton.setButtonRenderer( OrangeButtonRenderer.getInstance() );
		clearAllComponentsButton.setLayoutData( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
		clearAllComponentsButton.setText( Application.MESSAGES.getString( "DcmSummaryComposite.clearAllComponentsButton.text" ) ); //$NON-NLS-1$
		clearAllComponentsButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {
				// Disposing the children empties the grid; refreshLayout then shrinks the
				// scrollable area.
				for ( final Control child : summaryComponentsComposite.getChildren() ) {
					child.dispose();
				}
				refreshLayout();
			}

		} );

		layoutColumnSpinner = new Spinner( summaryToolBarComposite, SWT.BORDER );
		layoutColumnSpinner.setMinimum( 1 );
		layoutColumnSpinner.setMaximum( 10 );
		// Starts at 4 to match the four-column GridLayout given to summaryComponentsComposite; the
		// range 1 to 10 bounds the columns.
		layoutColumnSpinner.setSelection( 4 );
		layoutColumnSpinner.setIncrement( 1 );
		layoutColumnSpinner.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {
				( (GridLayout) summaryComponentsComposite.getLayout() ).numColumns = layoutColumnSpinner.getSelection();
				refreshLayout();
			}

		} );

		// Spacer
		new Label( summaryToolBarComposite, SWT.NONE );
		final Label sizeLabel = new Label( summaryToolBarComposite, SWT.NONE );
		sizeLabel.setText( "0%" );

		layoutSizeScale = new Scale( summaryToolBarComposite, SWT.NONE );
		layoutSizeScale.setMaximum( 200 );
		layoutSizeScale.setSelection( 0 );
		// The scale adds 0 to 200 percent to the scroll area's minimum size, letting the panels
		// grow beyond the visible area.
		layoutSizeScale.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent e ) {
				sizeLabel.setText( layoutSizeScale.getSelection() + "%" );
				sizeLabel.pack();
				refreshLayout();
			}
		} );

		/*
		 * Miscellaneous
		 */

		mainSashForm.setOrientation( SWT.HORIZONTAL );
		mainSashForm.setWeights( new int[] { 3, 7 } );

		sc.setContent( summaryComponentsComposite );
		// The initial minimum size is computed before any panel exists; refreshLayout recomputes
		// it whenever the content or zoom changes.
		sc.setMinSize( summaryComponentsComposite.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
		sc.setExpandHorizontal( true );
		sc.setExpandVertical( true );

		/*
		 * Data
		 */

		// A plain Observable notifies only after setChanged, which only a subclass can call.
		observable = new Observable() {

			@Override
			public void notifyObservers() {
				setChanged();
				super.notifyObservers();
			}
		};

		/*
		 * Timer
		 */

		refreshAllTimer = new Timer( "refreshAll-DcmSummaryComposite" ); //$NON-NLS-1$

		/*
		 * Listener
		 */

		addListener( SWT.Dispose, new Listener() {

			@Override
			public void handleEvent( Event event ) {
				// Cancels the pending tick, then the timer thread itself, so no task touches
				// disposed widgets.
				stopRefreshAllTimer();
				refreshAllTimer.cancel();
				// Clearing observers stops component panels from being notified after this panel
				// is gone.
				observable.deleteObservers();
			}
		} );

	}

	private void showProgress() {
		// Blocks the calling thread until the UI thread has run the body; called from the UI
		// thread, as in RefreshAllTask, it runs at once.
		Display.getDefault().syncExec( new Runnable() {

			@Override
			public void run() {
				animater.animate();
				animater.setVisible( true );
			}
		} );
	}

	private void hideProgress() {
		Display.getDefault().syncExec( new Runnable() {

			@Override
			public void run() {
				animater.setVisible( false );
				animater.stop();
			}
		} );
	}

	/**
	 * Runs on the timer thread once per second; the UI work goes through syncExec, observers are
	 * then notified on the timer thread, and the task reschedules itself to form the chain.
	 */
	class RefreshAllTask extends TimerTask {

		@Override
		public void run() {
			Display.getDefault().syncExec( new Runnable() {

				@Override
				public void run() {
					// Countdown example: at 0 the table is rebuilt and the spinner set to 60, then
					// the decrement below shows 59; at 59 only the decrement runs.
					if ( refreshAllSecondSpinner.getSelection() <= 0 ) {
						showProgress();
						refreshEntitiesTable();
						Notifier.notify( "New Mail message", "John Smith (jsmith@...)<br/><br/>Test message ..." );
						refreshAllSecondSpinner.setSelection( 60 );
					}
					refreshAllSecondSpinner.setSelection( refreshAllSecondSpinner.getSelection() - 1 );
					hideProgress();
				}
			} );
			// Observers run on the timer thread, after the UI update has finished.
			observable.notifyObservers();
			// Scheduling the next one-shot tick here, after the work, keeps ticks from overlapping
			// when a rebuild is slow.
			startRefreshAllTimer();
		}
	}

	private void startRefreshAllTimer() {
		if ( refreshAllTask != null ) {
			refreshAllTask.cancel();
		}

		// One-shot schedule with a 1000 ms delay; any earlier pending task was cancelled above so
		// only one chain runs.
		refreshAllTimer.schedule( refreshAllTask = new RefreshAllTask(), 1000 );
	}

	private void stopRefreshAllTimer() {
		if ( refreshAllTask == null ) {
			return;
		}
		refreshAllTask.cancel();
		// Clearing the field lets a later start schedule a fresh task; a cancelled TimerTask
		// cannot be scheduled again.
		refreshAllTask = null;
	}

	private void refreshEntitiesTable() {

		// Keeps the first-column text of the first selected row so a row with the same text can be
		// reselected after the rebuild.
		String selectedItemText = "";
		if ( managedEntitiesTable.getSelectionCount() != 0 ) {
			selectedItemText = managedEntitiesTable.getSelection()[ 0 ].getText();
		}

		// Removes every row; if selectedEntities is null the table stays empty.
		managedEntitiesTable.setItemCount( 0 );

		if ( selectedEntities == null ) {
			return;
		}

		for ( int i = 0; i < selectedEntities.size(); i++ ) {
			final INode entity = selectedEntities.get( i );
			// Rows are inserted at index i, in selectedEntities order, before sorting.
			final TableItem tableItem = new TableItem( managedEntitiesTable, i );
			tableItem.setText( 0, "OK" );
			tableItem.setText( 1, entity.getName() );
			try {
				String nmType = "";
				if ( entity instanceof DcmNode ) {
					// Only DcmNode entities have a connector name; other nodes show an empty cell.
					nmType = ( (DcmNode) entity ).getConnectorDName();
				}
				tableItem.setText( 2, nmType );
				// The entity id is cast to int for the query; latest readings are fetched per row
				// with one call per value.
				tableItem.setText( 3, spmWeb.getLatestQueryData( (int) entity.getId(), QueryType.MAX_PWR ).getValue() + " W" );
				tableItem.setText( 4, spmWeb.getLatestQueryData( (int) entity.getId(), QueryType.MAX_INLET_TEMP ).getValue() + " " + "\u00b0C/\u00b0F" );
			} catch ( UnsupportedEncodingException e ) {
				e.printStackTrace();
			}
			if ( tableItem.getText().equals( selectedItemText ) ) {
				managedEntitiesTable.setSelection( tableItem );
			}
		}
		DcmServerView.sortTable( managedEntitiesTable );
	}

	@Override
	public void refreshLayout() {
		sc.layout( true, true );
		// Grows the visible size by the scale percentage using integer division: width 850 and
		// scale 50 give 850 + 50 × 8 = 1250.
		int width = sc.getSize().x + layoutSizeScale.getSelection() * ( sc.getSize().x / 100 );
		int height = sc.getSize().y + layoutSizeScale.getSelection() * ( sc.getSize().y / 100 );
		// The content is laid out at the enlarged size, so the scroll bars appear once the scale
		// is above zero.
		sc.setMinSize( summaryComponentsComposite.computeSize( width, height ) );
	}

	public void setSpmWeb( SpmWeb spmWeb ) {

		this.spmWeb = spmWeb;

		entities = new ArrayList<INode>();
		// Each detailed record becomes an INode built from its id and property list through
		// DcmEntityFactory.
		for ( final EntityDetailedInfo entityDetailedInfo : spmWeb.getDcmEntitiesWithDetails() ) {
			INode entity = DcmEntityFactory.createEntity( entityDetailedInfo.getEntityId(), entityDetailedInfo.getEntityProperty().toArray( new Property[ 0 ] ) );
			entities.add( entity );
		}
		// Selecting every entity by default means the first rebuild shows all of them; both fields
		// refer to the same list until the dialog replaces the selection.
		selectedEntities = entities;
	}

}
