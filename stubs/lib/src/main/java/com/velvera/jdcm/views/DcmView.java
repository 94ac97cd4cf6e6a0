/* Stand-in for the missing com.velvera.jdcm library: the console's view of one DCM server, observed by the UI (written from the callers). */
package com.velvera.jdcm.views;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.velvera.jdcm.data.DcmQueryData;
import com.velvera.jdcm.managers.NetworkDiscoveryTasksManager;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.INode;

/**
 * Holds the server record, the entity tree (a NodeManager whose node 0 is the root, holding the top-level
 * entities), the model, the selected entity and the last chart values. Observers get DcmResult notifications,
 * one after another on the view's own notifier thread, so they may wait for the UI thread. While power
 * monitoring runs, a type 3 result (refresh) for the selected entity is sent every getPowerFrequency() seconds.
 */
public class DcmView extends Observable {

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "DcmView");
			thread.setDaemon(true);
			return thread;
		}
	};

	private final NodeManager nodeManager = new NodeManager();
	private final DcmModel model = new DcmModel();
	private final NetworkDiscoveryTasksManager networkDiscoveryTasksManager = new NetworkDiscoveryTasksManager();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, DAEMON);
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(DAEMON);
	private volatile Server server;
	private volatile INode selectedEntity;
	private volatile Object referenceObject;
	private volatile int powerFrequency = 30;
	private volatile List<INode> lastDeletedEntities = new ArrayList<INode>();
	private volatile DcmQueryData dcmLastQueryData;
	private volatile int dcmLastActualPower;
	private volatile int dcmLastRequestedPower;
	private volatile int dcmLastThermalTrigger;
	private ScheduledFuture<?> monitorFuture;

	/** Nothing is shared between views: each DcmView keeps its own server's state. */
	public static void getShareDcmPack() {
	}

	/** Sends the result to the observers on the notifier thread. */
	public void notifyResult(final DcmResult result) {
		notifier.execute(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObservers(result);
			}
		});
	}

	public synchronized void startMonitorPower() {
		if (monitorFuture != null) {
			return;
		}
		monitorFuture = scheduler.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				INode entity = selectedEntity;
				if (entity != null) {
					notifyResult(new DcmResult(3, entity));
				}
			}
		}, powerFrequency, powerFrequency, TimeUnit.SECONDS);
	}

	public synchronized void stopMonitorPower() {
		if (monitorFuture != null) {
			monitorFuture.cancel(false);
			monitorFuture = null;
		}
	}

	public void setPowerFrequency(int powerFrequency) {
		if (powerFrequency < 1 || powerFrequency == this.powerFrequency) {
			return;
		}
		this.powerFrequency = powerFrequency;
		synchronized (this) {
			if (monitorFuture != null) {
				stopMonitorPower();
				startMonitorPower();
			}
		}
	}

	public int getPowerFrequency() {
		return powerFrequency;
	}

	public DcmModel getModel() {
		return model;
	}

	public NodeManager getNodeManager() {
		return nodeManager;
	}

	public NetworkDiscoveryTasksManager getNetworkDiscoveryTasksManager() {
		return networkDiscoveryTasksManager;
	}

	public ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public INode getSelectedEntity() {
		return selectedEntity;
	}

	public void setSelectedEntity(INode selectedEntity) {
		this.selectedEntity = selectedEntity;
	}

	public Object getReferenceObject() {
		return referenceObject;
	}

	public void setReferenceObject(Object referenceObject) {
		this.referenceObject = referenceObject;
	}

	/** The server's data collection state, as last read or set. */
	public boolean getCollectionState() {
		return model.getCollectionState();
	}

	public String getVersion() {
		return model.getVersion();
	}

	/** The entities that the last refresh no longer found on the server. */
	public List<INode> getLastDeletedEntities() {
		return lastDeletedEntities;
	}

	public void setLastDeletedEntities(List<INode> lastDeletedEntities) {
		this.lastDeletedEntities = lastDeletedEntities;
	}

	public DcmQueryData getDcmLastQueryData() {
		return dcmLastQueryData;
	}

	public void setDcmLastQueryData(DcmQueryData dcmLastQueryData) {
		this.dcmLastQueryData = dcmLastQueryData;
	}

	public int getDcmLastActualPower() {
		return dcmLastActualPower;
	}

	public void setDcmLastActualPower(int dcmLastActualPower) {
		this.dcmLastActualPower = dcmLastActualPower;
	}

	public int getDcmLastRequestedPower() {
		return dcmLastRequestedPower;
	}

	public void setDcmLastRequestedPower(int dcmLastRequestedPower) {
		this.dcmLastRequestedPower = dcmLastRequestedPower;
	}

	public int getDcmLastThermalTrigger() {
		return dcmLastThermalTrigger;
	}

	public void setDcmLastThermalTrigger(int dcmLastThermalTrigger) {
		this.dcmLastThermalTrigger = dcmLastThermalTrigger;
	}
}
