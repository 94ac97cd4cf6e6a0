/*
 * Sets up the Eclipse workbench differently depending on Application.getGeneration(). Generation 1
 * lets the navigator view auto-connect and turns save/restore off. Generation 2 and above keep
 * window state, reconnect to the last monitored DCM server inside a progress runnable, restore the
 * chart selection and hide IPMI views. initialize picks the locale and message bundles and assigns
 * pStore, which postStartup then reads, so initialize must run first. preShutdown does cleanup
 * only for generation 1, calling preDispose on server and IPMI views under a progress dialog.
 */
package com.velvera.nmview;

import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.managers.DcmCommanderManager;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jutility.message.MessageManager;
import com.velvera.jutility.message.Messages;
import com.velvera.nmview.commander.NMViewWaitDcm;
import com.velvera.nmview.composites.PreferenceComposite;
import com.velvera.nmview.dcm.DcmBufferData;
import com.velvera.nmview.g2.dialogs.ChangeServerTitleAreaDialog;
import com.velvera.nmview.g2.views.DcmChartView;
import com.velvera.nmview.views.DcmServerView;
import com.velvera.nmview.views.IPMIView;
import com.velvera.nmview.views.ManagedServerNavigatorView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies the
 * perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{

	/**
	 * Workbench preference store, assigned in initialize and read by postStartup for the last
	 * monitored ids, the event handler name and chart settings.
	 */
	private IPreferenceStore pStore;

	// 用來紀錄自動 Connect To DCM 的狀態
	private boolean autoConnectToDcmStatus;

	/**
	 * Kept as a field because the anonymous runnable in postStartup assigns it, either from the
	 * manager by IP or as a new commander.
	 */
	private DcmCommander dcmCommander;

	/**
	 * Each window gets its own ApplicationWorkbenchWindowAdvisor built on the given configurer.
	 */
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    /**
     * Generation 2 or above opens the DCM perspective; every lower value falls back to the nmview
     * perspective.
     */
    public String getInitialWindowPerspectiveId()
    {
		int generation = Application.getGeneration();

		if (generation >= 2) {
			return "com.velvera.spm.dcmPerspective";
		} else {
			return "com.velvera.nmview.perspective";
		}
    }
    
	/**
	 * Runs before any window is created, so the locale and bundles chosen here are the ones later
	 * getString calls use.
	 */
	public void initialize(IWorkbenchConfigurer configurer) {
		this.eventLoopException(null);

		int generation = Application.getGeneration();

		pStore = PlatformUI.getPreferenceStore();		

		// Generation 1 disables save and restore and 2 or above enables it; any value below 1
		// leaves the configurer's setting untouched.
		if (generation == 1) {
			configurer.setSaveAndRestore(false);
		} else if (generation >= 2) {
			configurer.setSaveAndRestore(true);
		}

		// These three preferences are overwritten on every start, so changes to them don't carry
		// over to the next launch.
		pStore.setValue("SHOW_TRADITIONAL_STYLE_TABS", false);
		pStore.setValue("SHOW_PROGRESS_ON_STARTUP", true);
		pStore.setValue("showIntro", true);
		
		pStore = PlatformUI.getPreferenceStore();
		String language = pStore.getString("SPM.language");

		// Only "simplified" and "traditional" select Chinese locales; any other value falls back
		// to US. The application and IPMI bundles are switched together so both use the same
		// locale.
		if (language.equals("simplified")) {
			Locale.setDefault(Locale.CHINA);
			Application.MESSAGES = new Messages("com.velvera.nmview.messages.messages", Locale.CHINA);
			MessageManager.changeMessages("com.velvera.ipmi.messages.messages", Locale.CHINA);
		} else if (language.equals("traditional")) {
			Locale.setDefault(Locale.TAIWAN);
			Application.MESSAGES = new Messages("com.velvera.nmview.messages.messages", Locale.TAIWAN);
			MessageManager.changeMessages("com.velvera.ipmi.messages.messages", Locale.TAIWAN);
		} else {
			Locale.setDefault(Locale.US);
			Application.MESSAGES = new Messages("com.velvera.nmview.messages.messages", Locale.US);
			MessageManager.changeMessages("com.velvera.ipmi.messages.messages", Locale.US);
		}

        // The platform that runs here no longer has the view-menu and min/max/restore labels to overwrite.
	}

	/**
	 * Performs arbitrary actions after at the main event loop starts.
	 *
	 */
	public void postStartup() {
		int generation = Application.getGeneration();

		// Generation 1 hands auto-connect to the navigator view, creating the view with
		// getView(true) if it exists only as a reference.
		if (generation == 1) {
			IViewReference viewRef = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findViewReference(ManagedServerNavigatorView.ID, null);
			IViewPart nvView = null;
			if (viewRef != null) {
				nvView = (IViewPart) viewRef.getView(true);
			}
			if (nvView != null && nvView instanceof ManagedServerNavigatorView) {
				ManagedServerNavigatorView view = (ManagedServerNavigatorView) nvView;
				view.autoConnectToADcm();
			}
		} else if (generation >= 2) {
			// The stored DCM id must resolve to a Server node; otherwise no connection is tried
			// and autoConnectToDcmStatus stays false, which opens the change-server dialog below.
			long id = pStore.getLong("lastMonitorDcmId");
			final INode node = Application.getServerNodeManager().getNode(id);
			autoConnectToDcmStatus = false;
			final DcmBufferData dcmBufferData = Application.getDcmBufferData();
			// 如果有最近監控的DCM Server，進行自動 Connect To DCM
			if (node instanceof Server) {
				// The dialog decision after this call reads autoConnectToDcmStatus as this
				// runnable leaves it.
				Application.progressHandleException(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitorProgress) throws InvocationTargetException, InterruptedException {
						monitorProgress.beginTask(Application.MESSAGES.getString("ApplicationWorkbenchAdvisor.message.connectToDcm"), IProgressMonitor.UNKNOWN);

						try {
							Server server = (Server)node;
							final DcmCommanderManager dcmCommanderManager = Application.getDcmCommanderManager();
							// A commander already registered for this IP is reused: a connected
							// one is only attached to the buffer, and a disconnected one is not
							// reconnected here.
							dcmCommander = dcmCommanderManager.getDcmCommander(server.getIp());
							
							if (dcmCommander == null) {
								dcmCommander = new DcmCommander(new NMViewWaitDcm());

								// On a successful connect the server is marked up and linked to
								// the commander's view. The commander is registered so later
								// lookups by IP find it, and it becomes the buffer's current
								// commander.
								if (dcmCommander.connectToDcm(server.getIp(), server.getPort(), server.isTls())) {
									server.setStatus(true);
									dcmCommander.getDcmView().setServer(server);
									dcmCommanderManager.addDcmCommander(dcmCommander);
									dcmBufferData.setDcmCommander(dcmCommander);

									autoConnectToDcmStatus = true;
									//Subscribe Event Handler
									String eventHandlerName = pStore.getString(PreferenceComposite.DCM_EVENT_HANDLER);
									// The handler name stored in preferences maps to a URL; a null
									// URL means no subscription is made.
									String eventHandlerUrl = Application.getDcmEventHandler().getEventHandlerUrl(eventHandlerName);
									if (eventHandlerUrl != null) {
										dcmCommander.subscribeEventHandler(eventHandlerUrl, false);
									}
								} else
									autoConnectToDcmStatus = false;
							} else {
								if (!dcmCommander.isConnect()) {
									autoConnectToDcmStatus = false;
								} else {
									autoConnectToDcmStatus = true;
									dcmBufferData.setDcmCommander(dcmCommander);
								}
							}

							// Collection and the refresh thread start only when the buffer holds a
							// connected commander.
							if (autoConnectToDcmStatus) {
								dcmBufferData.getDcmCommander().setCollectionState(true, true);
								dcmBufferData.startRefreshViewsThread();
							}
						} catch (Exception e) {
							// Any failure while connecting ends in the change-server dialog
							// instead of propagating out of the runnable.
							autoConnectToDcmStatus = false;
						}
						monitorProgress.subTask(Application.MESSAGES.getString("Application.progressDialog.done"));
						monitorProgress.done();
					}
				});
			}

			if (!autoConnectToDcmStatus) {
				ChangeServerTitleAreaDialog changeServerTitleAreaDialog = new ChangeServerTitleAreaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				changeServerTitleAreaDialog.open();
			} else {
				// Only on the first connected run is SPM_EXE_ONCE set and are the property-changed
				// and capabilities-changed events unsubscribed; later runs skip this.
				if (pStore.getBoolean("SPM_EXE_ONCE") == false) {
					pStore.setValue("SPM_EXE_ONCE", true);

					List<PredefinedEventType> unSubscribePredefinedEventTypeList = new ArrayList<PredefinedEventType>();
					unSubscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_PROPERTY_CHANGED);
					unSubscribePredefinedEventTypeList.add(PredefinedEventType.ENTITY_CAPABILITIES_CHANGED);
					try {
						Application.getDcmBufferData().getDcmCommander().unsubscribePredefinedEvent(unSubscribePredefinedEventTypeList, false);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}

			// Runs after both branches, so views refresh whether or not a connection was made.
			dcmBufferData.refreshViews(19, true);

			long lastMonitorServerIdOfDcm = pStore.getLong("lastMonitorServerIdOfDcm");
			// A positive stored server id restores the statistics chart. The chart view with
			// secondary id "1" gets the saved line category, and if a commander exists, the node
			// with that id becomes the chart's selected entity.
			if ( 0 < lastMonitorServerIdOfDcm ) {
				IViewReference viewRef1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findViewReference("com.velvera.nmview.views.DcmChartView", "1");
				IViewPart ctView = null;
				if (viewRef1 != null) {
					ctView = (IViewPart) viewRef1.getView(true);
				}
				if (ctView != null && ctView instanceof DcmChartView) {
					DcmChartView view = (DcmChartView) ctView;
					view.updateLinesForStatisticsView(pStore.getString("lastStatisticsLineCategoryName"), 1);
				}
				if (Application.getDcmBufferData().getDcmCommander() != null) {
					Application.getDcmBufferData().getChartSetting().setSelectedEntity(Application.getDcmBufferData().getDcmCommander().getDcmView().getNodeManager().getNode(lastMonitorServerIdOfDcm));
				}
				Application.showQueryDCMDataProgress(20);
			}

			// 關閉 IPMIView
			for (IViewReference viewRef : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences()) {
				// getView(true) instantiates every referenced view so IPMI views brought back by
				// save and restore can be found and hidden.
				IViewPart ipmiView = (IViewPart) viewRef.getView(true);
				if (ipmiView != null && ipmiView instanceof IPMIView) {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(ipmiView);
				}
			}
		}

		// Shows and then disposes the intro view; any exception is swallowed so startup continues.
		try {
			IViewPart introPart = Application.showView("org.eclipse.ui.internal.introview", null, IWorkbenchPage.VIEW_ACTIVATE);
			introPart.dispose();
		} catch (Exception e) {
			// Nothing to do
		}
	}

	/**
	 * Returns true on every path, so shutdown is never vetoed; generation 2 and above skip the
	 * cleanup entirely.
	 */
	public boolean preShutdown() {
		final IViewReference[] veiwReferences;

		int generation = Application.getGeneration();

		if (generation >= 2) {
			return true;
		}

		Application.stopMonitorDcmStatus();

		// Captured into a final local before the runnable so the anonymous class can read it.
		veiwReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();

		Application.progressHandleException(new IRunnableWithProgress() {
			public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
				progress.beginTask(Application.MESSAGES.getString("ApplicationWorkbenchAdvisor.dialog.shutdown.closeView"), IProgressMonitor.UNKNOWN);
				// Views are matched by ID, and getView(false) does not create views, so preDispose
				// reaches only server and IPMI views that were actually instantiated.
				for (int i = 0; i < veiwReferences.length; i++ ) {
					if (veiwReferences[i].getId().equals(DcmServerView.ID)) {
						DcmServerView view = (DcmServerView) veiwReferences[i].getView(false);
						if (view != null) {
							progress.subTask(Application.MESSAGES.getString("common.closing") + " " + view.getTitle() + " ...");
							view.preDispose();
						}
					} else if (veiwReferences[i].getId().equals("com.velvera.nmview.IPMIView")) {
						IPMIView view = (IPMIView) veiwReferences[i].getView(false);
						if (view != null) {
							progress.subTask(Application.MESSAGES.getString("common.closing") + " " + view.getTitle() + " ...");
							view.preDispose();
						}
					}
				}

				progress.subTask(Application.MESSAGES.getString("ApplicationWorkbenchAdvisor.dialog.shutdown.closeWorkbench"));
				progress.subTask(Application.MESSAGES.getString("common.finished"));
				progress.done();
			}
		});

		return true;
	}
}
