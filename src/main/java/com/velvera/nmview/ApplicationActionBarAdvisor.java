/*
 * Builds the workbench window's actions and lays them out in the menu bar and the cool bar, and
 * turns DCM events into alarms, SNMP traps, mails and entries in an XML event file. The workbench
 * calls makeActions first, so every action field is set before fillMenuBar and fillCoolBar read
 * them. Both fill methods choose their layout from Application.getGeneration(): generation 1 gets
 * one set of actions, 2 and above get another, and any value below 1 adds nothing. The instance
 * also observes the DCM event handler, and update runs for each event it publishes.
 */
package com.velvera.nmview;

import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.DcmEvent;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.managers.DcmCommanderManager;
import com.velvera.jdcm.nodes.DcmNode;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.message.MessageManager;
import com.velvera.jutility.message.Messages;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.DcmEntityTreeComposite;
import com.velvera.nmview.composites.DcmReceivedEventsComposite;
import com.velvera.nmview.dialogs.AboutDialog;
import com.velvera.nmview.dialogs.ActivationTitleAreaDialog;
import com.velvera.nmview.dialogs.BatchActivateSWFRUTitleAreaDialog;
import com.velvera.nmview.dialogs.DcmReceivedEventsTitleAreaDialog;
import com.velvera.nmview.dialogs.DiagnosisIpmiNodeTitleAreaDialog;
import com.velvera.nmview.dialogs.GroupPowerOnOffTitleAreaDialog;
import com.velvera.nmview.dialogs.PreferenceTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.ChangeServerTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.CheckEnvironmentTitleAreaDialog;
import com.velvera.nmview.g2.dialogs.IconExpressionTitleAreaDialog;
import com.velvera.nmview.icon.providers.IconProvider;
import com.velvera.nmview.views.ManagedServerNavigatorView;
import com.velvera.nmview.wizard.ReportIssueWizard;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * This class configure the actions which show in the action bars.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor implements
		Observer {
	/**
	 * Toolbar and menu icon for the IPMI diagnosis action when the generation is 2 or higher;
	 * generation 1 uses the descriptor from DcmEntityTreeComposite instead.
	 */
	public static final ImageDescriptor DIAGNOSIS_IPMI_NODE_IMAGEDESCRIPTOR = IconProvider
			.getImageDescriptor(Application.UI
					.getString("ApplicationActionBarAdvisor.icon.diagnoseIpmiNodeAction"));
	
	/**
	 * Built by ActionFactory in makeActions and also handed to Application.setExitAction, so that
	 * other code can reach the same quit action.
	 */
	private ActionFactory.IWorkbenchAction exitAction;

	/**
	 * The workbench's reset perspective action, shown only in the toolbar and Tool menu for
	 * generation 2 and above.
	 */
	private ActionFactory.IWorkbenchAction resetPerspectiveAction;

	/**
	 * The workbench intro action; only the generation 2+ Help menu contains it.
	 */
	private ActionFactory.IWorkbenchAction introAction;

	private Action aboutAction;

	/**
	 * Opens the dialog for picking another DCM server; only generation 2 and above show it.
	 */
	private Action changeDcmServerAction;

	/**
	 * Shown only for generation 1, where it brings up the managed server navigator view.
	 */
	private Action showManagedServerViewAction;
	private Action preferenceAction;
	private Action licenseAction;
	/**
	 * Its icon doubles as an alarm light: update swaps it to the alarm image for events that pass
	 * the filter, and run puts the normal image back.
	 */
	private Action receivedEventAction;
	private Action diagnosisIpmiNodeAction;
	private Action reportIssueAction;
	private Action batchActivateSwFruAction;
	/**
	 * The three language actions behave like radio items: each run() checks itself and unchecks
	 * the other two by hand.
	 */
	private Action englishAction;
	private Action simplifiedChineseAction;
	private Action traditionalChineseAction;
	private Action groupPowerOnOffAction;
	private Action iconExpressionAction;
	private Action checkEnvironmentAction;

	/**
	 * Built once, when the instance is created, as EVENT_DIR/<eventFileName>.xml; update appends
	 * every event to it and the received events dialog is given the same file to read.
	 */
	private File eventFile = new File(Application.EVENT_DIR + File.separator
			+ Application.UI.getString("Application.eventFileName") + ".xml");
	/**
	 * Read and written by the language actions when they run; makeActions assigns it only after
	 * those actions exist, and that is early enough because run() reads the field when it fires.
	 */
	private IPreferenceStore pStore;

	/**
	 * Subscribing here, before any action is built, means update can run as soon as the handler
	 * publishes an event.
	 */
	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
		Application.getDcmEventHandler().addObserver(this);
	}

	protected void fillCoolBar(ICoolBarManager coolBar) {
		// The style flags are passed to ToolBarManager unchanged; every toolbar button goes into
		// this single contribution item with id "main".
		ToolBarManager toolBarManager = new ToolBarManager(8404992);
		coolBar.add(new ToolBarContributionItem(toolBarManager, "main"));
		
		int generation = Application.getGeneration();

		// Generation 1 shows view and event access plus preferences, diagnosis and exit;
		// generation 2 and above replace the navigator and exit buttons with server change,
		// environment check and reset perspective.
		if (generation == 1) {
			toolBarManager.add(showManagedServerViewAction);
			toolBarManager.add(receivedEventAction);
			toolBarManager.add(new Separator());
			toolBarManager.add(preferenceAction);
			toolBarManager.add(diagnosisIpmiNodeAction);
			toolBarManager.add(new Separator());
			toolBarManager.add(exitAction);
		} else if (generation >= 2) {
			toolBarManager.add(changeDcmServerAction);
			toolBarManager.add(checkEnvironmentAction);
			toolBarManager.add(diagnosisIpmiNodeAction);
			toolBarManager.add(new Separator());
			toolBarManager.add(resetPerspectiveAction);
			toolBarManager.add(new Separator());
			toolBarManager.add(receivedEventAction);
		}

	}

	protected void fillMenuBar(IMenuManager menuBar) {

		// This File menu is always built, but only the two generation branches add it to the bar;
		// for any other generation the menu bar stays empty.
		MenuManager menuManger = new MenuManager(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.file"),
				"file");

		int generation = Application.getGeneration();

		// The language submenu is built once and placed under Help in both generation layouts.
		MenuManager languageMenuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.language"));
		languageMenuManger.add(englishAction);
		languageMenuManger.add(simplifiedChineseAction);
		languageMenuManger.add(traditionalChineseAction);
		
		if (generation == 1) {
			menuBar.add(menuManger);
			menuManger.add(exitAction);
	
			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.view"));
			menuBar.add(menuManger);
			menuManger.add(showManagedServerViewAction);
			menuManger.add(receivedEventAction);
	
			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"));
			menuBar.add(menuManger);
			menuManger.add(diagnosisIpmiNodeAction);
			menuManger.add(preferenceAction);
	
			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"));
			menuBar.add(menuManger);
			menuManger.add(licenseAction);
			menuManger.add(batchActivateSwFruAction);
			menuManger.add(reportIssueAction);
			menuManger.add(languageMenuManger);
			menuManger.add(aboutAction);
		} else if (generation >= 2) {
			// From here on the generation 2+ menus also carry server change, environment check,
			// group power and icon expression, which generation 1 lacks.
			menuBar.add(menuManger);
			menuManger.add(changeDcmServerAction);
			menuManger.add(new Separator());
			menuManger.add(exitAction);

			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.view"));
			menuBar.add(menuManger);
			menuManger.add(receivedEventAction);

			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.tool"));
			menuBar.add(menuManger);
			menuManger.add(checkEnvironmentAction);
			menuManger.add(diagnosisIpmiNodeAction);
			menuManger.add(groupPowerOnOffAction);
			menuManger.add(resetPerspectiveAction);
			menuManger.add(preferenceAction);

			menuManger = new MenuManager(Application.MESSAGES.getString("ApplicationActionBarAdvisor.menu.help"));
			// The intro action and the separator go in before this menu is attached to the bar;
			// the order of these calls has no effect on the final contents.
			menuManger.add(introAction);
			menuManger.add(new Separator());
			menuBar.add(menuManger);
			menuManger.add(licenseAction);
			menuManger.add(batchActivateSwFruAction);
			menuManger.add(iconExpressionAction);
			menuManger.add(reportIssueAction);
			menuManger.add(languageMenuManger);
			menuManger.add(aboutAction);
		}

	}

	/**
	 * Creates and registers the actions used by the menu bar and the cool bar.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		// register() hands a workbench action to the advisor so it is disposed with the window and
		// its key binding is active; actions created with new Action(...) below are not
		// registered.
		introAction = ActionFactory.INTRO.create(window);
		introAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("HelloWorldIntroPart.icon")));
		introAction
				.setText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.intro") + "...");
		introAction
				.setToolTipText(Application.MESSAGES
						.getString("ApplicationActionBarAdvisor.action.intro") + "...");
		register(introAction);
		resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE
				.create(window);
		resetPerspectiveAction
				.setImageDescriptor(IconProvider
						.getImageDescriptor(Application.UI
								.getString("ApplicationActionBarAdvisor.icon.resetPerspectiveAction")));
		resetPerspectiveAction
				.setText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.resetPerspective")
						+ "...");
		resetPerspectiveAction
				.setToolTipText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.resetPerspective")
						+ "...");
		register(resetPerspectiveAction);

		// Override the texts of the workbench's reset perspective dialog.
		WorkbenchMessages.ResetPerspective_title = Application.MESSAGES.getString("ApplicationActionBarAdvisor.WorkbenchMessages.ResetPerspective_title");
		WorkbenchMessages.ResetPerspective_message = Application.MESSAGES.getString("ApplicationActionBarAdvisor.WorkbenchMessages.ResetPerspective_message");

		changeDcmServerAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.changeDcmServer") + "...") {
			public void run() {
				ChangeServerTitleAreaDialog changeServerTitleAreaDialog = new ChangeServerTitleAreaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell());
				changeServerTitleAreaDialog.open();
			}
		};
		changeDcmServerAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("ApplicationActionBarAdvisor.icon.changeDcmServer")));
		

		exitAction = ActionFactory.QUIT.create(window);
		exitAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("ApplicationActionBarAdvisor.icon.exit")));
		exitAction
				.setText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.exit"));
		exitAction
				.setToolTipText(Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.exit"));
		register(exitAction);

		// The same exitAction instance that was just registered is shared with Application.
		Application.setExitAction(exitAction);

		licenseAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.license") + "...") {
			public void run() {
				ActivationTitleAreaDialog activationTitleAreaDialog = new ActivationTitleAreaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell());
				activationTitleAreaDialog.open();
			}
		};

		licenseAction
				.setImageDescriptor(IconProvider
						.getImageDescriptor(Application.UI
								.getString("ApplicationActionBarAdvisor.icon.license")));
		batchActivateSwFruAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.batchActivateSwFru")
						+ "...") {
			public void run() {
				BatchActivateSWFRUTitleAreaDialog batchActivateSWFRUTitleAreaDialog = new BatchActivateSWFRUTitleAreaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell());
				batchActivateSWFRUTitleAreaDialog.open();
			}
		};
		batchActivateSwFruAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("ApplicationActionBarAdvisor.icon.batchActivateSwFru")));
		reportIssueAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.reportIssue") + "...") {
			public void run() {
				WizardDialog wizardDialog = new WizardDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						new ReportIssueWizard());
				wizardDialog.open();

			}
		};
		reportIssueAction
				.setImageDescriptor(IconProvider
						.getImageDescriptor(Application.UI
								.getString("ApplicationActionBarAdvisor.icon.reportIssue")));

		aboutAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.about") + "...") {
			public void run() {
				AboutDialog aboutDiaglog = new AboutDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow()
						.getShell());
				aboutDiaglog.open();
			}
		};
		aboutAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("ApplicationActionBarAdvisor.icon.about")));

		showManagedServerViewAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.showManagedServerView")) {
			public void run() {
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().showView(ManagedServerNavigatorView.ID);
				} catch (PartInitException e) {
					// A view that fails to start is passed on with a null title; the exception
					// itself is what gets reported.
					Application.handleException(null,
							e);
				}
			}
		};
		showManagedServerViewAction.setImageDescriptor(IconProvider
				.getImageDescriptor(Application.UI
						.getString("ApplicationActionBarAdvisor.icon.showManagedServerView")));

		receivedEventAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.receivedEvent")) {
			public void run() {
				DcmReceivedEventsTitleAreaDialog dcmReceivedEventsTitleAreaDialog = new DcmReceivedEventsTitleAreaDialog(
						window.getShell());
				// Opening the dialog counts as having looked at the events, so the alarm icon set
				// by update goes back to the normal received-events icon.
				receivedEventAction
						.setImageDescriptor(Application.RECEIVED_EVENT_IMAGEDESCRIPTOR);
				// create() builds the dialog's controls first; the event file is then passed in
				// and open() shows the dialog.
				dcmReceivedEventsTitleAreaDialog.create();

				dcmReceivedEventsTitleAreaDialog.setDcmEventFile(eventFile);
				dcmReceivedEventsTitleAreaDialog.open();
			}
		};

		receivedEventAction
				.setImageDescriptor(Application.RECEIVED_EVENT_IMAGEDESCRIPTOR);
		preferenceAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.preference") + "...") {
			public void run() {
				PreferenceTitleAreaDialog dcmPreferenceTitleAreaDialog = new PreferenceTitleAreaDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell());
				dcmPreferenceTitleAreaDialog.open();

			}
		};
		preferenceAction
				.setImageDescriptor(IconProvider
						.getImageDescriptor(Application.UI
								.getString("ApplicationActionBarAdvisor.icon.preference")));
		diagnosisIpmiNodeAction = new Action(
				Application.MESSAGES.getString("DcmEntityTreeComposite.action.diagnosisIpmiNode")
						+ "...") {
			public void run() {
				DiagnosisIpmiNodeTitleAreaDialog diagnosisIpmiNodeTitleAreaDialog = new DiagnosisIpmiNodeTitleAreaDialog(
						window.getShell());
				// The dialog is created before asking isCanOpen(), so its own setup decides
				// whether it is ever shown.
				diagnosisIpmiNodeTitleAreaDialog.create();

				if (diagnosisIpmiNodeTitleAreaDialog.isCanOpen()) {
					diagnosisIpmiNodeTitleAreaDialog.open();
				}
			}
		};
		
		
		// The generation decides the icon here as well: 1 takes the tree composite's descriptor, 2
		// and above take this class's constant, and any other value leaves the action with no
		// image.
		int generation = Application.getGeneration();

		if(generation == 1){
			diagnosisIpmiNodeAction
			.setImageDescriptor(DcmEntityTreeComposite.DIAGNOSIS_IPMI_NODE_IMAGEDESCRIPTOR);

		}else if (generation >= 2){
			diagnosisIpmiNodeAction
			.setImageDescriptor(DIAGNOSIS_IPMI_NODE_IMAGEDESCRIPTOR);
		}
		groupPowerOnOffAction = new Action(
				Application.MESSAGES.getString("ApplicationActionBarAdvisor.action.groupPowerOnOff")
						+ "...") {
			public void run() {
				GroupPowerOnOffTitleAreaDialog groupPowerOnOffTitleAreaDialog = new GroupPowerOnOffTitleAreaDialog(
						window.getShell());
				groupPowerOnOffTitleAreaDialog.create();
				// The SpmWeb value comes from the shared DCM buffer data at the moment the action
				// runs, between create() and open().
				groupPowerOnOffTitleAreaDialog.setSpmWeb(Application
						.getDcmBufferData().getSpmWeb());
				groupPowerOnOffTitleAreaDialog.open();

			}
		};
		groupPowerOnOffAction.setImageDescriptor(IconProvider.getImageDescriptor(Application.UI
				.getString("ApplicationActionBarAdvisor.icon.groupPowerOnOff")));

		englishAction = new Action("English") {
			public void run() {
				englishAction.setChecked(true);
				simplifiedChineseAction.setChecked(false);
				traditionalChineseAction.setChecked(false);
				// Persisting "english" under SPM.language lets makeActions restore this choice at
				// the next start.
				pStore.setValue("SPM.language", "english");
				// Replaces the global bundle and the IPMI one; texts already set on menus and
				// actions stay as they are, and only strings looked up later use the new locale.
				Application.MESSAGES = new Messages(
						"com.velvera.nmview.messages.messages", Locale.US);
				MessageManager
						.changeMessages(
								"com.velvera.ipmi.messages.messages",
								Locale.US);
				Application.messageDialog(
						3,
						Application.MESSAGES
								.getString("ApplicationActionBarAdvisor.message.changeLanguage"),
						"");
			}
		};
		englishAction.setChecked(false);

		simplifiedChineseAction = new Action("简体中文") {
			public void run() {
				simplifiedChineseAction.setChecked(true);
				traditionalChineseAction.setChecked(false);
				englishAction.setChecked(false);
				// Same steps as the English action, with the value "simplified" and Locale.CHINA.
				pStore.setValue("SPM.language", "simplified");
				Application.MESSAGES = new Messages(
						"com.velvera.nmview.messages.messages",
						Locale.CHINA);
				MessageManager
						.changeMessages(
								"com.velvera.ipmi.messages.messages",
								Locale.CHINA);
				Application.messageDialog(
						3,
						Application.MESSAGES
								.getString("ApplicationActionBarAdvisor.message.changeLanguage"),
						"");
			}
		};
		simplifiedChineseAction.setChecked(false);

		traditionalChineseAction = new Action("繁體中文") {
			public void run() {
				traditionalChineseAction.setChecked(true);
				simplifiedChineseAction.setChecked(false);
				englishAction.setChecked(false);
				// Same steps again, with the value "traditional" and Locale.TAIWAN.
				pStore.setValue("SPM.language", "traditional");
				Application.MESSAGES = new Messages(
						"com.velvera.nmview.messages.messages",
						Locale.TAIWAN);
				MessageManager
						.changeMessages(
								"com.velvera.ipmi.messages.messages",
								Locale.TAIWAN);
				Application.messageDialog(
						3,
						Application.MESSAGES
								.getString("ApplicationActionBarAdvisor.message.changeLanguage"),
						"");
			}
		};
		traditionalChineseAction.setChecked(false);

		pStore = PlatformUI.getPreferenceStore();
		String language = pStore.getString("SPM.language");
		// Example: a stored "traditional" checks only traditionalChineseAction; an empty string or
		// any unknown value falls through to English.
		if (language.equals("simplified")) {
			simplifiedChineseAction.setChecked(true);
		} else if (language.equals("traditional")) {
			traditionalChineseAction.setChecked(true);
		} else {
			// the value is "english" or the language hasn't been set yet.
			englishAction.setChecked(true);
		}
		
		
		iconExpressionAction = new Action(Application.MESSAGES.getString("ApplicationActionBarAdvisor.iconExpressionAction.text") + "...") {
			public void run() {
				// The parent comes from Display.getDefault().getActiveShell() rather than the
				// window's shell, unlike most of the dialogs here.
				IconExpressionTitleAreaDialog iconExpressionTitleAreaDialog = new IconExpressionTitleAreaDialog(Display
						.getDefault().getActiveShell());
				iconExpressionTitleAreaDialog.create();	
				iconExpressionTitleAreaDialog.open();
			}
		};
		
		
		checkEnvironmentAction = new Action(Application.MESSAGES.getString("DcmEntityTreeComposite.checkEnvironmentAction") + "...") {
			public void run() {
				CheckEnvironmentTitleAreaDialog checkEnvironmentTitleAreaDialog = new CheckEnvironmentTitleAreaDialog(
						window.getShell());
				checkEnvironmentTitleAreaDialog.create();
				checkEnvironmentTitleAreaDialog.open();
			}
		};
		
		
		// The report-issue icon's pixel data is shrunk to 10x10 so it can be laid as a small badge
		// over another image.
		ImageData bugImageData = IconProvider
				.getImageDescriptor(
						Application.UI
								.getString("ApplicationActionBarAdvisor.icon.reportIssue")).
								getImageData();
		bugImageData = bugImageData.scaledTo(10, 10);
		// The badge sits in the top-right corner of the network discovery image, and the combined
		// descriptor becomes the environment check icon.
		ImageDescriptor checkEnvImageDescriptor = new DecorationOverlayIcon(
				DcmEntityTreeComposite.NETWORK_DISCOVERY_IMAGEDESCIRPTOR,
				ImageDescriptor.createFromImageData(bugImageData),
				IDecoration.TOP_RIGHT);
		checkEnvironmentAction.setImageDescriptor(checkEnvImageDescriptor);

	}

	@Override
	public void update(Observable observable, Object obj) {
		// Guard against a null source; events from any other observable, or arguments that are not
		// a DcmEvent, are ignored by the next check.
		if (observable == null) {
			return;
		}
		// Flow: find the entity the event refers to, copy its name, type and BMC address onto the
		// event, then raise alarms if the event is not filtered, and finally write the event to
		// the XML file.
		if (observable instanceof DcmEventHandler && obj instanceof DcmEvent) {
			DcmEvent dcmEvent = (DcmEvent) obj;
			String dcmRemoteAddress = dcmEvent.getRemoteAddress();

			DcmCommanderManager dcmCommanderManager = Application.getDcmCommanderManager();
			List<INode> dcmServers = Application.getAllDCM(0L);
			INode dcmEntity = null;
			int entityId = dcmEvent.getEntityId();
			// Stays empty in this method, so the physical parent line never goes onto the event or
			// into the message.
			String physicalParentName = "";

			// A negative entity id skips the lookup completely; the event then carries no entity
			// details but is still filtered, alerted and written.
			if (entityId >= 0) {
				try {
					for (INode dcmServer : dcmServers) {
						Server server = (Server) dcmServer;
						String serverIp = server.getIp();
						boolean isSame = false;

						// Both addresses are expanded to their alias lists, so a server known by
						// one name or IP still matches an event sent from another of its
						// addresses.
						List<String> ips = Application.getAliasIps(serverIp);
						List<String> eventIps = Application
								.getAliasIps(dcmRemoteAddress);

						// resolve whether they are the same ip or not?
						for (String ip1 : ips) {
							for (String ip2 : eventIps) {
								if (ip1.equalsIgnoreCase(ip2)) {
									isSame = true;
									break;
								}
							}
							if (isSame) {
								break;
							}
						}

						// Only the first server whose aliases match is used; the break at the end
						// of this block ends the search whether or not an entity was found.
						if (isSame) {
							DcmCommander dcmCommander = dcmCommanderManager
									.getDcmCommander(serverIp);

							// If no commander exists for the server, a new one is connected and
							// registered, and the server is marked up; when the connection fails,
							// the search stops and the event goes on without entity details.
							if (dcmCommander == null) {
								dcmCommander = new DcmCommander(new NMViewWaitDcm());
								if (dcmCommander.connectToDcm(serverIp,
										server.getPort(), server.isTls())) {
									server.setStatus(true);
									dcmCommander.getDcmView().setServer(server);
									dcmCommanderManager
											.addDcmCommander(dcmCommander);
								} else {
									// the matching DCM server can't be reached, stop searching
									break;
								}
							}
							//Server is alive
							if (dcmEvent
									.getPredefinedEventType()
									.equals(PredefinedEventType.HIERARCHY_CHANGED
											.value())
									&& dcmEvent.getInformation().contains(
											"Remove entity:")) {
								// For a "Remove entity:" hierarchy change, the id is looked up
								// among the view's last deleted entities instead of through
								// getEntity; with no list, or no matching id, dcmEntity stays
								// null.
								if (dcmCommander.getDcmView()
										.getLastDeletedEntities() != null) {
									Iterator iterator = dcmCommander
											.getDcmView()
											.getLastDeletedEntities().iterator();
									while (iterator.hasNext()) {
										INode aEntity = (INode) iterator.next();
										if (aEntity.getId() == entityId) {
											dcmEntity = aEntity;
											break;
										}
									}
								}
							} else {
								dcmEntity = dcmCommander.getEntity(entityId,
										false);
							}
							break;
						}
					}
				} catch (Exception e) {
					Application.logException(e);
				}
			}

			String nodeIp = null;
			String entityType = null;
			if (dcmEntity != null) {
				int type = dcmEntity.getType();
				// The entity's type number is used as an index into EntityType.values(), so it
				// must be a valid index into that array for the lookup to succeed.
				entityType = EntityType.values()[type].value();

				if (!physicalParentName.isEmpty()) {
					dcmEvent.setPhysicalParentName(physicalParentName);
				}
				dcmEvent.setEntityName(dcmEntity.getName());
				dcmEvent.setEntityType(entityType);

				// Only DcmNode entities have a BMC address, so nodeIp stays null for every other
				// kind of entity.
				if (dcmEntity instanceof DcmNode) {
					nodeIp = ((DcmNode) dcmEntity).getBmcAddress();
					dcmEvent.setNodeIp(nodeIp);
				}

			}

			// Events the filter accepts neither light the alarm icon nor send alerts, but they are
			// still written to the file below.
			if (!Application.isFilterPredefinedEvent(dcmEvent)) {

				receivedEventAction
						.setImageDescriptor(Application.ALARM_IMAGEDESCRIPTOR);
				// Each severity has its own switch in the preference store; a key that was never
				// set reads as false, which means no alert for that severity.
				IPreferenceStore store = PlatformUI.getPreferenceStore();
				boolean critical = store.getBoolean("SNMP_Critical");
				boolean error = store.getBoolean("SNMP_Error");
				boolean warning = store.getBoolean("SNMP_Warning");
				boolean informative = store.getBoolean("SNMP_Informative");
				boolean custom = store.getBoolean("SNMP_Custom");

				// Example: an "ERROR" event with SNMP_Error on is sent; a "WARNING" event with
				// SNMP_Warning off is not sent, although the alarm icon was already set above.
				String severityLevel = dcmEvent.getSeverityLevel();
				
				// Sending snmp or smtp
				if ((critical && (severityLevel.equals("CRITICAL")))
						|| (error && (severityLevel.equals("ERROR")))
						|| (warning && severityLevel.equals("WARNING"))
						|| (informative && severityLevel.equals("INFORMATIVE"))
						|| (custom && (severityLevel.equals("CUSTOM")))) {
					// The alert text is a list of "label : value" lines, one per field, with
					// entity lines only when an entity was found.
					String message = "";
					message += DcmReceivedEventsComposite.EVENT_ID + " : "
							+ dcmEvent.getMessageId() + " \n";

					message += DcmReceivedEventsComposite.HOST + " : "
							+ dcmEvent.getRemoteAddress() + " \n";

					message += DcmReceivedEventsComposite.SEVERITY_LEVEL
							+ " : " + severityLevel + " \n";

					message += DcmReceivedEventsComposite.PREDEFINED_EVENT_TYPE
							+ " : " + dcmEvent.getPredefinedEventType()
							+ " \n";

					message += Application.MESSAGES.getString("PredefinedEvent.description.text") + " : "
							+ Application.getPredefinedEventDescription(dcmEvent
									.getPredefinedEventType()) + " \n";

					message += DcmReceivedEventsComposite.CUSTOM_EVENT_ID
							+ " : " + dcmEvent.getCustomEventId() + " \n";

					message += DcmReceivedEventsComposite.POLICY_ID + " : "
							+ dcmEvent.getPolicyId() + " \n";

					if (!physicalParentName.isEmpty()) {
						message += Application.MESSAGES
								.getString("ApplicationActionBarAdvisor.physicalParentName")
								+ " : " + physicalParentName + " \n";
					}

					message += DcmReceivedEventsComposite.ENTITY_ID + " : "
							+ entityId + " \n";

					if (dcmEntity != null) {
						message += DcmReceivedEventsComposite.ENTITY_TYPE
								+ " : " + entityType + " \n";
						message += DcmReceivedEventsComposite.ENTITY_NAME
								+ " : " + dcmEntity.getName() + " \n";

						if (dcmEntity instanceof DcmNode) {
							message += Application.MESSAGES.getString("common.ip") + " : "
									+ nodeIp + " \n";

						}
					}							

					// If the event time can't be parsed, the error is logged and only the time
					// line is left out; the rest of the message is still sent.
					try {
						message += DcmReceivedEventsComposite.EVENT_TIME
								+ " : "
								+ DcmEventHandler.changeDateFormat(dcmEvent
										.getEventTime()) + " \n";
					} catch (ParseException e1) {
						Application.logException(e1);
					}

					message += DcmReceivedEventsComposite.INFORMATION
							+ " : " + dcmEvent.getInformation() + " \n";

					message += DcmReceivedEventsComposite.DATA + " : "
							+ dcmEvent.getData() + " \n";

					// SNMP goes first, so an exception there means the mail is never attempted;
					// I/O errors are reported under the SNMP dialog title and address or messaging
					// errors under the email alert title.
					try {
						Application.sendSnmp(message);
						Application.sendMail(message);
					} catch (IOException e) {
						Application.handleException(Application.MESSAGES.getString("SnmpAgentTitleAreaDialog.text"), e);
					} catch (AddressException e) {
						Application.handleException(Application.MESSAGES.getString("EmailAlertTitleAreaDialog.text"), e);
					} catch (MessagingException e) {
						Application.handleException(Application.MESSAGES.getString("EmailAlertTitleAreaDialog.text"), e);
					}
				}
			}

			// Write the event to xml file
			try {
				// This runs for every DcmEvent whether filtered or not, carrying any entity
				// details added above; a ParseException here is reported, not thrown.
				Application.getDcmEventHandler().writeTo(eventFile, dcmEvent);
			} catch (ParseException e) {
				Application.handleException(Application.MESSAGES.getString("NMView"),
						e);
			}
		}
	}

}
