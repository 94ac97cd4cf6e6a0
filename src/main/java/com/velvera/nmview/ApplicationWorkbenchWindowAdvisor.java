/*
 * Configures the main workbench window. Before it opens, it runs the license branch picked by a
 * constant switch, sizes the window to the primary monitor, sets preference defaults, starts the
 * DCM event listener, resets the event folder, reads feature flags from a properties file and
 * installs a default TLS socket factory. After the window is created it maximizes the shell and
 * adds a display-wide key filter, which uses passCode as a small state machine to toggle debug
 * mode. The title built in the constructor is used both by the initial setup and by the debug
 * toggle.
 */
package com.velvera.nmview;

import com.sun.org.apache.xml.internal.security.Init;
import com.velvera.jutility.util.ComputerUtility;
import com.velvera.license.LicenseException;
import com.velvera.license.Licenser;
import com.velvera.nmview.composites.EmailAlertComposite;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.dialogs.ActivationTitleAreaDialog;
import com.velvera.nmview.dialogs.LicenseTitleAreaDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * Window title assembled once in the constructor; debug mode appends " (Debug Mode)" to it and
     * the 'r' combination restores it unchanged.
     */
    private String title;
    /**
     * Progress through the Ctrl+Alt+Shift d-e-b-u-g sequence, from 0 to 4; a wrong key or a
     * missing modifier puts it back to 0.
     */
    private int passCode;

    public ApplicationWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        // Produces the form "<name> V<Bundle-Version> (build <Build-ID>) - <suffix>", reading both
        // headers from the bundle whose id comes from the UI resources; the bundle is looked up
        // once per header.
        title = Application.MESSAGES.getString("NMView") + " V"
                + Platform.getBundle(Application.UI.getString("NMView.id"))
                        .getHeaders().get("Bundle-Version")
                + " (build "
                + Platform.getBundle(Application.UI.getString("NMView.id"))
                        .getHeaders().get("Build-ID")
                + ") - "
                + Application.MESSAGES.getString("Super.Micro.computer");
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    @Override
    public void postWindowCreate() {

        // Runs after creation, so the maximized state replaces the monitor-sized initial size set
        // in preWindowOpen.
        getWindowConfigurer().getWindow().getShell().setMaximized(true);

        // key binding: Ctrl+Alt+Shift with d,e,b,u,g enables debug mode, with r disables it
        PlatformUI.getWorkbench().getDisplay()
            .addFilter(SWT.KeyDown, new Listener() {

                // The filter receives every key-down on the display, not only those for this
                // window. A step advances only when passCode holds the previous step, so the
                // letters must come in order with all three modifiers held: d,e,b,u,g moves
                // passCode through 1,2,3,4, then turns debug on and resets it to 0. Pressing 'd'
                // always restarts at 1, even in the middle of the sequence.
                public void handleEvent(Event e) {
                    // Each modifier is tested by masking stateMask, so extra modifiers such as
                    // Command do not stop a match.
                    if ((e.stateMask & SWT.CTRL) == SWT.CTRL
                        && (e.stateMask & SWT.ALT) == SWT.ALT
                        && (e.stateMask & SWT.SHIFT) == SWT.SHIFT) {

                        if (e.keyCode == (int) 'd') {
                            passCode = 1;
                        } else if (e.keyCode == (int) 'e' && passCode == 1) {
                            passCode = 2;
                        } else if (e.keyCode == (int) 'b' && passCode == 2) {
                            passCode = 3;
                        } else if (e.keyCode == (int) 'u' && passCode == 3) {
                            passCode = 4;
                        } else if (e.keyCode == (int) 'g' && passCode == 4) {
                            passCode = 0;
                            Application.setDebug(true);
                            getWindowConfigurer().setTitle(
                                    title + " (Debug Mode)");
                            // The port dialog opens only when the debug flag reads back as set
                            // right after setDebug(true).
                            if (Application.isDebug()) {
                                InputDialog debugPortinputDialog = new InputDialog(
                                        PlatformUI.getWorkbench()
                                                .getDisplay()
                                                .getActiveShell(),
                                        "SPM Web Port For Debug",
                                        "Port",
                                        String.valueOf(Application.getSpmWebPortForDebug()),
                                        new IInputValidator() {
                                            // Every input passes this validator, so the dialog
                                            // never blocks OK; the text is parsed as an int only
                                            // after OK.
                                            public String isValid(String newText) {
                                                return null;
                                            }
                                        });
                                if (debugPortinputDialog.open() == InputDialog.OK) {
                                    // Cancelling the dialog keeps the previously stored debug
                                    // port.
                                    Application.setSpmWebPortForDebug(Integer.parseInt(debugPortinputDialog.getValue()));
                                }
                            }
                        } else if (e.keyCode == (int) 'r') {
                            // With all three modifiers held, 'r' turns debug off at any time,
                            // whatever passCode holds.
                            passCode = 0;
                            Application.setDebug(false);
                            getWindowConfigurer().setTitle(title);
                        } else {
                            passCode = 0;
                        }
                    } else {
                        passCode = 0;
                    }
                }
            });
    }

    /**
     * Runs before the window opens, so license dialogs, preference defaults and background
     * listeners are all set up before the user sees the workbench.
     */
    @Override
    public void preWindowOpen() {
        // License checking
        switch (3) {

            // Evaluation license with check file
            case 1:

                // Evaluation branch: the first run only writes the check file, and later runs
                // compare the trial days that remain.
                if (Application.getLicenseType().equalsIgnoreCase("Evaluation")) {

                    if (!new File(Application.CHECK_FILE).exists()) {
                        try {
                            Application.getNmLicenser().saveLicenseKey(
                                    Application.CHECK_FILE,
                                    Application.getCheckString());
                        } catch (IOException e) {
                            Application.messageDialog(
                                    2,
                                    Application.MESSAGES
                                        .getString("Application.errorMessage.failMaintainPeriodFile"),
                                    null);
                        }
                    } else {
                        // When no trial days remain, it shows the expired message and the license
                        // dialog, then closes the window whatever the dialog returns.
                        if (Application.getTrialLeftDay()<=0) {
                            Application.messageDialog(2,
                                Application.MESSAGES
                                    .getString("Application.errorMessage.licenseExpired"),
                                null);

                            LicenseTitleAreaDialog licenseTitleAreaDialog = new LicenseTitleAreaDialog(
                                getWindowConfigurer().getWindow().getShell());

                            licenseTitleAreaDialog.open();
                            getWindowConfigurer().getWindow().close();
                        }
                    }

                }

                break;

            // Activation through Licenser
            case 2:

                // Both static Licenser fields are assigned before SetPDetsLocation, which runs
                // after them.
                Licenser.LicenseFolder = Application.LICENSE_FILE_DIR;

                Licenser.VersionGUID = "YOUR_VERSION_GUID";

                try {
                    Licenser.SetPDetsLocation();
                } catch (LicenseException e1) {
                    Application.handleException(null, e1);
                    getWindowConfigurer().getWindow().close();
                }

                try {
                    // The activation dialog appears only when the product is not yet activated,
                    // and activation is checked again afterwards, so a dialog that did not
                    // activate leads to a close request.
                    if (!Licenser.IsActivated()) {

                        ActivationTitleAreaDialog activationTitleAreaDialog = new ActivationTitleAreaDialog(
                            getWindowConfigurer().getWindow().getShell());

                        activationTitleAreaDialog.open();
                    }

                    if (!Licenser.IsActivated()) {
                        getWindowConfigurer().getWindow().close();
                    }

                    // Repeats while a Trial license has no days left: each pass shows the expired
                    // message and the activation dialog, and any result other than OK asks the
                    // window to close.
                    while (Application.getLicenseType().equalsIgnoreCase("Trial") && Application.getTrialLeftDay()<=0) {
                        Application.messageDialog(2,
                            Application.MESSAGES
                                .getString("Application.errorMessage.licenseExpired"),
                            null);

                        ActivationTitleAreaDialog activationTitleAreaDialog = new ActivationTitleAreaDialog(
                            getWindowConfigurer().getWindow().getShell());

                        int returnValue = activationTitleAreaDialog.open();

                        if (returnValue != Dialog.OK) {
                            getWindowConfigurer().getWindow().close();
                        }
                    }
                    
                } catch (LicenseException e) {
                    Application.handleException(null, e);
                }

                break;
                
            // Licenser setup with a backdated check file
            case 3:
                // This branch is the one the constant switch selects: it prepares the Licenser
                // folder and GUID as in case 2, then creates the check file if it is missing.
                Licenser.LicenseFolder = Application.LICENSE_FILE_DIR;

                Licenser.VersionGUID = "YOUR_VERSION_GUID";

                try {
                    Licenser.SetPDetsLocation();
                } catch (LicenseException e1) {
                    Application.handleException(null, e1);
                    getWindowConfigurer().getWindow().close();
                }

                File checkFile = new File(Application.CHECK_FILE);
                
                // The file is written and its timestamp moved back only when it is absent; an
                // existing check file keeps its modification time.
                if (!checkFile.exists()) {
                    try {
                        Application.getNmLicenser().saveLicenseKey(
                                Application.CHECK_FILE,
                                Application.getCheckString());
                        
                        long nowTime = new Date().getTime();
                        // backdate the check file by 6 x 10 days
                        nowTime -= 864000000L * 6;
                        // 864000000 ms is ten days, so the timestamp moves back by 5,184,000,000
                        // ms; the boolean result of setLastModified is not checked.
                        checkFile.setLastModified(nowTime);

                    } catch (IOException e) {
                        Application.messageDialog(
                                2,
                                Application.MESSAGES
                                    .getString("Application.errorMessage.failMaintainPeriodFile"),
                                null);
                    }
                }
                
                break;

            default:
                break;
        }

        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        // Display.getCurrent() returns a display only on the UI thread, which is the thread this
        // advisor callback runs on.
        Rectangle monitorBounds = Display.getCurrent().getPrimaryMonitor().getBounds();
        configurer.setInitialSize(new Point(monitorBounds.width, monitorBounds.height));

        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setTitle(title);

        IPreferenceStore store = PlatformUI.getPreferenceStore();

        // The default event handler is the host name; if the lookup fails it falls back to the
        // first Ethernet address, and with no addresses no default is set.
        try {
            store.setDefault(PreferenceComposite.DCM_EVENT_HANDLER,
                    ComputerUtility.getHostName());
        } catch (UnknownHostException e) {
            Application.logException(null, e);
            try {
                String[] ips = ComputerUtility.getEthernetAddress();
                if (ips.length > 0) {
                    store.setDefault(PreferenceComposite.DCM_EVENT_HANDLER,
                            ips[0]);
                }
            } catch (SocketException e1) {
                Application.logException(null, e1);
            }

        }
        // setDefault changes only defaults, so values the user has already stored keep taking
        // precedence.
        store.setDefault(PreferenceComposite.DCM_EVENT_LISTEN_PORT,
                Application.UI.getString("ApplicationWorkbenchWindowAdvisor.dcmEventListenPort"));
        store.setDefault(PreferenceComposite.MEMORY_THRESHOLD,
                Application.UI.getString("ApplicationWorkbenchWindowAdvisor.memoryThreshold"));
        store.setDefault(PreferenceComposite.REST_API_PORT,
                Application.UI.getString("ApplicationWorkbenchWindowAdvisor.restApiPort"));
        store.setDefault("SNMP_Port", Application.UI.getString("SnmpAgentComposite.snmpPort"));
        store.setDefault("SNMP_Targets", "");
        store.setDefault("SNMP_Critical", true);
        store.setDefault("SNMP_Error", false);
        store.setDefault("SNMP_Warning", false);
        store.setDefault("SNMP_Informative", false);
        store.setDefault("SNMP_Custom", false);
        store.setDefault(EmailAlertComposite.SMTP_PORT, Application.UI.getString("EmailAlertComposite.smtp.Port"));

        // With SPM_EXE_ONCE set, the stored trending options are reloaded; otherwise the five
        // display options are written as real values with setValue, not as defaults.
        if (store.getBoolean("SPM_EXE_ONCE")) {
            Application.relaodTrendingDataOptions();
        } else {
            store.setValue("showAvgCpuPower", true);
            store.setValue("showAvgMemPower", true);
            store.setValue("showTotalAvgPower", true);
            store.setValue("showAvgTemperature", true);
            store.setValue("showRequestedPowerPolicy", true);
        }

        try {
            // A listener start failure is reported, but startup continues.
            Application.getDcmEventHandler().startListen();
        } catch (IOException e) {
            Application.handleException(null, e);
        }

        File dcmFolder = new File(Application.EVENT_DIR);
        // listFiles returns null when the folder does not exist, and the guard skips deletion
        // then; only direct entries are deleted before the folder is removed and recreated empty.
        File[] files = dcmFolder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        dcmFolder.delete();
        dcmFolder.mkdir();

        // Called for its side effect; the returned manager is not kept here.
        Application.getServerNodeManager();

        Application.startMonitorDcmStatus();

        // Initializes the XML security library before any later code uses it.
        Init.init();

        // Each of the three flags becomes true on "1" and false on "0"; a missing key or any other
        // value leaves the current Application field unchanged, and a missing file leaves all
        // three untouched.
        Properties configPropperties = new Properties();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(Application.DYNAMIC_FEATURE_CONTROL_FILE);
            configPropperties.load(fileInputStream);

            String hardCapping = configPropperties.getProperty("HardCapping");
            if (hardCapping != null) {
                if (hardCapping.equals("1")) {
                    Application.hardCappingFeature = true;
                } else if (hardCapping.equals("0")) {
                    Application.hardCappingFeature = false;
                }
            }

            String mic = configPropperties.getProperty("MIC");
            if (mic != null) {
                if (mic.equals("1")) {
                    Application.micFeature = true;
                } else if (mic.equals("0")) {
                    Application.micFeature = false;
                }
            }

            String disableCore = configPropperties.getProperty("DisableCore");
            if (disableCore != null) {
                if (disableCore.equals("1")) {
                    Application.disableCoreFeature = true;
                } else if (disableCore.equals("0")) {
                    Application.disableCoreFeature = false;
                }
            }

            // The stream is closed only on this path, after all three properties have been read.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (FileNotFoundException e) {
            
        } catch (IOException e) {
            
        }

        try {
            // Null key and trust managers make the context use the JDK defaults, and the resulting
            // factory becomes the default for every later HttpsURLConnection in the JVM.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}
