/*
 * Shows the intro page as a white, scrollable layout: the company logo and full product name on a
 * top row, the architecture image filling the middle, and welcome text underneath. Both images are
 * created once in static fields when the class loads. Apart from building controls, title and
 * title image, the lifecycle methods have empty bodies.
 */
package com.velvera.nmview;

import com.velvera.nmview.icon.providers.IconProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.part.IntroPart;

public class HelloWorldIntroPart extends IntroPart {

    /**
     * Created at class load and shared by every instance; dispose has an empty body, so these
     * images stay allocated.
     */
    private static final Image WELCOME_IMAGE = IconProvider.getImageDescriptor(
            Application.UI.getString("HelloWorldIntroPart.icon")).createImage();
    private static final Image ARCH_IMAGE = IconProvider.getImageDescriptor(
            Application.UI.getString("HelloWorldIntroPart.icon.architechture"))
            .createImage();

    /**
     * Listeners are not recorded, so no property change is ever reported to them.
     */
    public void addPropertyListener(IPropertyListener listener) {
        
    }

    public void createPartControl(Composite parent) {
        // A new white color is created on each call and used for every composite and label so the
        // page has one background.
        Color backgroud = new Color(parent.getDisplay(), 255, 255, 255);

        // the root content
        ScrolledComposite sc = new ScrolledComposite(parent,
                SWT.H_SCROLL | SWT.V_SCROLL);

        Composite outerContainer = new Composite(sc, SWT.NONE);
        outerContainer.setLayout(new GridLayout());

        outerContainer.setBackground(backgroud);

        Composite topComposite = new Composite(outerContainer, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));

        // Two columns put the icon and the name label side by side in one row.
        topComposite.setLayout(new GridLayout(2, false));

        topComposite.setBackground(backgroud);

        Label iconLabel = new Label(topComposite, SWT.NONE);
        iconLabel.setImage(Application.COMPANY_IMAGE);
        iconLabel.setBackground(backgroud);

        Label nameLabel = new Label(topComposite, SWT.NONE);
        nameLabel.setText(Application.MESSAGES.getString("NMView.fullName"));
        nameLabel.setFont(new Font(outerContainer.getDisplay(), new FontData(
                "Arial", 12, SWT.BOLD)));
        nameLabel.setBackground(backgroud);

        Label archLabel = new Label(outerContainer, SWT.CENTER);
        // Grabbing extra space in both directions lets the architecture image take up all leftover
        // room between the header and the welcome text.
        archLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        archLabel.setImage(ARCH_IMAGE);
        archLabel.setBackground(backgroud);

        Label welcomeLabel = new Label(outerContainer, SWT.NONE);
        welcomeLabel.setText(Application.MESSAGES.getString(
                "HelloWorldIntroPart.welcomeLabel"));
        welcomeLabel.setBackground(backgroud);

        sc.setContent(outerContainer);
        // The minimum size is the content's natural size, so scroll bars appear only when the
        // viewport is smaller than that.
        sc.setMinSize(outerContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        // Together with setExpandVertical, this stretches the content to fill a viewport larger
        // than the minimum size.
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);

    }

    public void dispose() {
    }

    public String getTitle() {
        return Application.MESSAGES.getString("HelloWorldIntroPart.title");
    }

    public Image getTitleImage() {
        return WELCOME_IMAGE;
    }

    public void init(IIntroSite site, IMemento memento)
            throws PartInitException {
    }

    public void removePropertyListener(IPropertyListener listener) {
    }

    public void saveState(IMemento memento) {
    }

    public void setFocus() {
    }

    public void standbyStateChanged(boolean standby) {
    }
}
