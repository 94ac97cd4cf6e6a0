/*
 * Builds a fixed legend that pairs each DCM tree icon with a short description, four node state
 * icons followed by seven entity type icons, inside a scrollable area. Every entry is an image
 * label followed by a text label in a two-column grid, so creation order alone decides which text
 * sits beside which icon. The images are static fields of the tree view and the entity tree
 * composite and are only referenced here. All descriptions except the enclosure one come from the
 * message bundle.
 */
package com.velvera.nmview.g2.composites;

import com.velvera.nmview.Application;
import com.velvera.nmview.composites.DcmEntityTreeComposite;
import com.velvera.nmview.g2.views.DcmTreeView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A composite explaining the icons used in the DCM tree.
 * 
 */
public class IconExpressionComposite extends Composite {

	/**
	 * @param parent
	 *            Composite
	 * @param style
	 *            SWT style
	 */
	public IconExpressionComposite(final Composite parent, final int style) {
		super(parent, style);
		// FillLayout makes the scrolled composite cover the whole legend area.
		setLayout(new FillLayout());

		final ScrolledComposite sc = new ScrolledComposite(this,
				SWT.V_SCROLL | SWT.H_SCROLL);
		final Composite mainComposite = new Composite(sc, SWT.NONE);
		// Two columns: each icon label must be followed directly by its description, or every
		// later pair shifts by one cell.
		mainComposite.setLayout(new GridLayout(2, false));

		// node part
		Label nodePowerOnIcon = new Label(mainComposite, SWT.NONE);
		// The image comes from a static field of the tree view and is shared; this legend does not
		// dispose it.
		nodePowerOnIcon.setImage(DcmTreeView.NODE_POWER_ON_IMAGE);
		Label nodePowerOnDesc = new Label(mainComposite, SWT.NONE);
		nodePowerOnDesc
				.setText(Application.MESSAGES
						.getString("IconExpressionComposite.nodePowerOn"));

		Label nodePowerOffIcon = new Label(mainComposite, SWT.NONE);
		nodePowerOffIcon.setImage(DcmTreeView.NODE_POWER_OFF_IMAGE);
		Label nodePowerOffDesc = new Label(mainComposite, SWT.NONE);
		nodePowerOffDesc
				.setText(Application.MESSAGES
						.getString("IconExpressionComposite.nodePowerOff"));

		Label nodeUnknownIcon = new Label(mainComposite, SWT.NONE);
		nodeUnknownIcon.setImage(DcmTreeView.NODE_UNKNOWN_IMAGE);
		Label nodeUnknownDesc = new Label(mainComposite, SWT.NONE);
		nodeUnknownDesc
				.setText(Application.MESSAGES
						.getString("IconExpressionComposite.nodeUnknown"));

		Label nodeClientDisconnectIcon = new Label(mainComposite, SWT.NONE);
		nodeClientDisconnectIcon
				.setImage(DcmTreeView.NODE_CLIENT_CANNOT_CONNECT_NODE_IMAGE);
		Label nodeClientDisconnectDesc = new Label(mainComposite, SWT.NONE);
		nodeClientDisconnectDesc
				.setText(Application.MESSAGES
						.getString("IconExpressionComposite.clientCannotConnectNode"));

		// entity part
		Label enclosureIcon = new Label(mainComposite, SWT.NONE);
		// Entity type icons follow the same icon then description pattern, using images from the
		// entity tree composite.
		enclosureIcon.setImage(DcmEntityTreeComposite.DCM_ENCLOSURE_IMAGE);
		Label enclosureDesc = new Label(mainComposite, SWT.NONE);
		// Unlike the other descriptions, this text is a fixed English string and not a bundle
		// lookup.
		enclosureDesc.setText("Enclosure");

		Label rackIcon = new Label(mainComposite, SWT.NONE);
		rackIcon.setImage(DcmEntityTreeComposite.DCM_RACK_IMAGE);
		Label rackDesc = new Label(mainComposite, SWT.NONE);
		rackDesc.setText(Application.MESSAGES.getString("common.rack"));

		Label rowIcon = new Label(mainComposite, SWT.NONE);
		rowIcon.setImage(DcmEntityTreeComposite.DCM_ROW_IMAGE);
		Label rowDesc = new Label(mainComposite, SWT.NONE);
		rowDesc.setText(Application.MESSAGES.getString("common.row"));

		Label roomIcon = new Label(mainComposite, SWT.NONE);
		roomIcon.setImage(DcmEntityTreeComposite.DCM_ROOM_IMAGE);
		Label roomDesc = new Label(mainComposite, SWT.NONE);
		roomDesc.setText(Application.MESSAGES.getString("common.room"));

		Label dataCenterIcon = new Label(mainComposite, SWT.NONE);
		dataCenterIcon.setImage(DcmEntityTreeComposite.DCM_DATA_CENTER_IMAGE);
		Label dataCenterDesc = new Label(mainComposite, SWT.NONE);
		dataCenterDesc.setText(Application.MESSAGES.getString("common.dataCenter"));

		Label logicalGroupIcon = new Label(mainComposite, SWT.NONE);
		logicalGroupIcon.setImage(DcmEntityTreeComposite.DCM_LOGICAL_GROUP_IMAGE);
		Label logicalGroupDesc = new Label(mainComposite, SWT.NONE);
		logicalGroupDesc.setText(Application.MESSAGES.getString("common.logicalGroup"));

		Label dcmServerIcon = new Label(mainComposite, SWT.NONE);
		dcmServerIcon.setImage(DcmEntityTreeComposite.DCM_SERVER_IMAGE);
		Label dcmServerDesc = new Label(mainComposite, SWT.NONE);
		dcmServerDesc.setText(Application.MESSAGES.getString("common.dcmServer"));

		sc.setContent(mainComposite);
		// The minimum size is taken after all 22 labels exist, so scroll bars appear only when the
		// area is smaller than the full legend.
		sc.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

}
