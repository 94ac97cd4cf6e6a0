package com.velvera.nmview.composites;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.nmview.Application;
import java.util.Observer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class DcmPowerThermalMultiYChartComposite extends Composite implements
		Observer {

	// Fields
	private Combo timeRangeCombo;
	private DateTime startDateDateTime;
	private DateTime startTimeDateTime;

	private DateTime endDateDateTime;
	private DateTime endTimeDateTime;

	private Button trendButton;
	private Button collectionStateButton;
	private Button dynamicButton;
	private Button staticButton;
	private Label toLabel;
	private Label dcmDataCollectionStatusLabel;
	private Image suspendCollectionImage;
	private Image resumeCollectionImage;
	private Link dcmVersionLink;

	private DcmCommander dcmCommander;

	/**
	 * Updates the collection state button and the status label.
	 * 
	 * @param flag
	 *            true if data collection is running
	 */
	public void collectionData(boolean flag) {
		// The button shows the action it will perform: suspend while collecting, resume while
		// stopped.
		if (flag) {
			collectionStateButton.setImage(suspendCollectionImage);
			collectionStateButton.setToolTipText(Application.MESSAGES
					.getString("DcmChartComposite.collectionStateButton.text.suspend")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel
					.setText(Application.MESSAGES
							.getString("DcmChartComposite.dcmDataCollectionStatusLabel.text")); //$NON-NLS-1$
			// The label text changes length, so the parent must re-layout to resize it.
			dcmDataCollectionStatusLabel.getParent().layout();
		} else {
			collectionStateButton.setImage(resumeCollectionImage);
			collectionStateButton.setToolTipText(Application.MESSAGES.getString("DcmChartComposite.collectionStateButton.toolTipText")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel
					.setText(Application.MESSAGES
							.getString("DcmChartComposite.dcmDataCollectionStatusLabel.text.suspend")); //$NON-NLS-1$
			dcmDataCollectionStatusLabel.getParent().layout();

		}

	}

	/**
	 * In dynamic mode only the time range combo is usable; in static mode the explicit start/end
	 * date, time and trend button are used instead. The two radio buttons are always set opposite
	 * to each other.
	 */
	private void dynamic(boolean dynamic) {
		if (dynamic) {
			timeRangeCombo.setEnabled(true);
			startDateDateTime.setEnabled(false);
			startTimeDateTime.setEnabled(false);
			toLabel.setEnabled(false);
			endDateDateTime.setEnabled(false);
			endTimeDateTime.setEnabled(false);
			trendButton.setEnabled(false);
			dynamicButton.setSelection(true);
			staticButton.setSelection(false);

		} else {
			timeRangeCombo.setEnabled(false);
			startDateDateTime.setEnabled(true);
			startTimeDateTime.setEnabled(true);
			toLabel.setEnabled(true);
			endDateDateTime.setEnabled(true);
			endTimeDateTime.setEnabled(true);
			trendButton.setEnabled(true);
			dynamicButton.setSelection(false);
			staticButton.setSelection(true);

		}
	}

	/**
	 * Updates the DCM version link and the collection state display.
	 */
	private void getDCMInfo() {
		String verInfo = dcmCommander.getDcmView().getVersion();
		if (verInfo != null) {
			// Checked before and again inside each runnable, because the widgets can be disposed
			// while waiting for the UI thread that syncExec runs on.
			if (trendButton.isDisposed()) {
				return;
			}

			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					String fullInfo = dcmCommander.getDcmView().getVersion();

					// DCM 3.0.0.0 is shown as version 4.0.0.18585
					if (fullInfo.equals("Intel(R) Data Center Manager 3.0.0.0")) { //$NON-NLS-1$
						fullInfo = "Intel(R) Data Center Manager 4.0.0.18585";
					}

					dcmVersionLink
							.setText("<a href=\"http://www.intel.com\"> DCM v" + fullInfo.split(" ")[4] + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
					dcmVersionLink.getParent().layout();

				}
			});
		}

		// The collection state is refreshed even when no version is available.
		if (dcmCommander.getDcmView().getCollectionState()) {
			if (trendButton.isDisposed()) {
				return;
			}

			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					collectionData(true);

				}
			});
		} else {
			if (trendButton.isDisposed()) {
				return;
			}
			getDisplay().syncExec(new Runnable() {
				public void run() {
					if (trendButton.isDisposed()) {
						return;
					}
					collectionData(false);

				}
			});
		}
	}

}
