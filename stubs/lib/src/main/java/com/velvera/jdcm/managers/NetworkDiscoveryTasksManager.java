/* Stand-in for the missing com.velvera.jdcm library: the network discoveries the console runs through one DCM server (written from the callers). */
package com.velvera.jdcm.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.velvera.jdcm.commander.DcmCommander;
import com.velvera.jdcm.data.NetworkDiscoveryTask;

/**
 * Each added task runs the server's discoverEntities in the background; its status goes Waiting, Running, then
 * Finished, Stopped or "Failed: <reason>". Observers are told (with the task) whenever a status changes.
 */
public class NetworkDiscoveryTasksManager extends Observable {

	private final List<NetworkDiscoveryTask> tasks = new ArrayList<NetworkDiscoveryTask>();
	private final Map<Long, Future<?>> running = new ConcurrentHashMap<Long, Future<?>>();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "NetworkDiscoveryTask");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile DcmCommander dcmCommander;
	private long nextId = 1;

	public void setDcmCommander(DcmCommander dcmCommander) {
		this.dcmCommander = dcmCommander;
	}

	public synchronized List<NetworkDiscoveryTask> getNekworkDiscoveryTasks() {
		return new ArrayList<NetworkDiscoveryTask>(tasks);
	}

	public synchronized NetworkDiscoveryTask getTask(long id) {
		for (NetworkDiscoveryTask task : tasks) {
			if (task.getId() == id) {
				return task;
			}
		}
		return null;
	}

	public void addTask(NetworkDiscoveryTask task) {
		synchronized (this) {
			task.setId(nextId++);
			tasks.add(task);
		}
		start(task);
	}

	public void restartTask(long id) {
		NetworkDiscoveryTask task = getTask(id);
		if (task != null && running.get(id) == null) {
			start(task);
		}
	}

	public void stopTask(long id) {
		Future<?> future = running.remove(id);
		NetworkDiscoveryTask task = getTask(id);
		if (future != null && task != null) {
			future.cancel(true);
			changed(task, "Stopped");
		}
	}

	public void deleteTask(long id) {
		Future<?> future = running.remove(id);
		if (future != null) {
			future.cancel(true);
		}
		NetworkDiscoveryTask task;
		synchronized (this) {
			task = getTask(id);
			tasks.remove(task);
		}
		setChanged();
		notifyObservers(task);
	}

	private void start(final NetworkDiscoveryTask task) {
		task.setEntityDiscoverInfos(new ArrayList<EntityDiscoverInfo>());
		changed(task, "Waiting");
		FutureTask<Void> future = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				changed(task, "Running");
				try {
					Dcm dcm = dcmCommander.getDcmView().getModel().getDcm();
					List<EntityDiscoverInfo> found = dcm.discoverEntities(task.getStartIP(), task.getEndIP(),
							task.getNetMask(), task.getProtocolType(), task.getProperties());
					if (running.remove(task.getId()) != null) {
						task.setEntityDiscoverInfos(found);
						changed(task, "Finished");
					}
				} catch (Exception e) {
					if (running.remove(task.getId()) != null) {
						changed(task, "Failed: " + e.getMessage());
					}
				}
			}
		}, null);
		running.put(task.getId(), future);
		executor.execute(future);
	}

	private void changed(NetworkDiscoveryTask task, String status) {
		task.setStatus(status);
		setChanged();
		notifyObservers(task);
	}
}
