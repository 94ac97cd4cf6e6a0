/*
 * Stand-in part: the group power on/off tasks of the SpmWeb REST stand-in. Each run powers the task's servers on
 * or off one after the other (the task's delay apart) through their BMCs over IPMI, with the BMC address, user and
 * password the DCM server holds for each entity. A server that cannot be powered on or off is a CRITICAL event
 * (POWER_ON_MACHINE_FAILED, POWER_OFF_MACHINE_FAILED) to the event handlers subscribed at the DCM server.
 */
package standin.rest;

import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.PowerOffOption;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.ipmi.IPMI;
import com.velvera.jdcm.web.domain.GroupPowerOnOffTask;

import standin.dcm.EventPusher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupPowerTasks {

	public static final int WAITING = 0;

	public static final int RUNNING = 1;

	public static final int FINISHED = 2;

	private static final String[] STATUS_TEXT = { "Waiting", "Running", "Finished" };

	private final SpmWebStandIn service;

	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();

	private int lastId;

	private final EventPusher pusher = new EventPusher();

	private static class Task {
		GroupPowerOnOffTask task;
		int status = WAITING;
		Calendar nextRun;
		Date runTime;
		Date doneTime;
		String message = "";
	}

	public GroupPowerTasks(SpmWebStandIn service) {
		this.service = service;
	}

	public synchronized int add(List<Integer> serverIds, List<String> servers, PowerOffOption option, long delay,
			Calendar startTime, boolean repeat, Calendar endTime, List<Day> days) {
		Task task = new Task();
		task.task = new GroupPowerOnOffTask(++lastId, serverIds, servers, option, delay, startTime, repeat, endTime,
				days);
		task.nextRun = Schedule.next(startTime, repeat, endTime, days, System.currentTimeMillis() - Schedule.GRACE);
		if (task.nextRun == null && startTime != null && !repeat) {
			// A one-time task whose start time has already passed runs at once.
			task.nextRun = Calendar.getInstance();
		}
		if (task.nextRun == null) {
			task.status = FINISHED;
			task.message = "The start time has passed";
		}
		tasks.put(task.task.getId(), task);
		service.log("INFO", "Group power " + (option == null ? "on" : "off") + " task " + lastId + " added for servers "
				+ serverIds);
		return lastId;
	}

	public synchronized List<GroupPowerOnOffTask> list() {
		List<GroupPowerOnOffTask> list = new ArrayList<GroupPowerOnOffTask>();
		for (Task task : tasks.values()) {
			list.add(task.task);
		}
		return list;
	}

	/** Null when there is no such task. */
	public synchronized Integer status(long id) {
		Task task = tasks.get((int) id);
		return task == null ? null : task.status;
	}

	public synchronized String statusText(long id) {
		Task task = tasks.get((int) id);
		return task == null ? null : STATUS_TEXT[task.status];
	}

	public synchronized String message(long id) {
		Task task = tasks.get((int) id);
		return task == null ? null : task.message;
	}

	/** When the latest run started, else when the next one will; null when neither. */
	public synchronized Date runTime(long id) {
		Task task = tasks.get((int) id);
		if (task == null) {
			return null;
		}
		return task.runTime != null ? task.runTime : task.nextRun != null ? task.nextRun.getTime() : null;
	}

	public synchronized Date doneTime(long id) {
		Task task = tasks.get((int) id);
		return task == null ? null : task.doneTime;
	}

	/** Called every few seconds: starts each task whose run time has come. */
	public void tick() {
		List<Task> due = new ArrayList<Task>();
		synchronized (this) {
			for (Task task : tasks.values()) {
				if (task.status != RUNNING && task.nextRun != null
						&& task.nextRun.getTimeInMillis() <= System.currentTimeMillis()) {
					task.status = RUNNING;
					task.runTime = new Date();
					task.message = "";
					due.add(task);
				}
			}
		}
		for (final Task task : due) {
			new Thread("group power task " + task.task.getId()) {
				@Override
				public void run() {
					String message = runTask(task.task);
					synchronized (GroupPowerTasks.this) {
						task.doneTime = new Date();
						task.message = message;
						GroupPowerOnOffTask t = task.task;
						task.nextRun = Schedule.next(t.getStartTime(), t.isRepeat(), t.getEndTime(), t.getDays(),
								System.currentTimeMillis());
						task.status = task.nextRun == null ? FINISHED : WAITING;
					}
				}
			}.start();
		}
	}

	private String runTask(GroupPowerOnOffTask task) {
		PowerOffOption option = task.getPowerOffOption();
		String action = option == null ? "power on" : option == PowerOffOption.SOFT_OFF ? "soft off" : "hard off";
		int done = 0;
		StringBuilder failures = new StringBuilder();
		List<Integer> ids = task.getServerIds();
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0 && task.getDelay() > 0) {
				try {
					Thread.sleep(task.getDelay());
				} catch (InterruptedException e) {
					return "Interrupted";
				}
			}
			String failure = powerControl(ids.get(i), option);
			if (failure == null) {
				done++;
			} else {
				failures.append("; ").append(ids.get(i)).append(": ").append(failure);
				powerFailed(ids.get(i), option == null, action + " failed: " + failure);
			}
		}
		String message = action + " done on " + done + " of " + ids.size() + " servers" + failures;
		service.log(failures.length() == 0 ? "INFO" : "WARN", "Group power task " + task.getId() + ": " + message);
		return message;
	}

	/** Pushes the failure to the handlers subscribed at the DCM server, when they take its type. */
	private void powerFailed(int entityId, boolean on, String information) {
		PredefinedEventType type = on ? PredefinedEventType.POWER_ON_MACHINE_FAILED : PredefinedEventType.POWER_OFF_MACHINE_FAILED;
		try {
			Dcm dcm = service.dcm();
			if (!dcm.enumerateSubscribedPredefinedEvents().contains(type)) {
				return;
			}
			List<String> urls = new ArrayList<String>();
			for (String handler : dcm.enumerateEventHandlers()) {
				urls.add(handler.substring(handler.indexOf(',') + 1));
			}
			Map<EntityProperty, String> properties = new LinkedHashMap<EntityProperty, String>();
			for (Property property : dcm.getEntityProperties(entityId)) {
				properties.put(property.getName(), property.getValue());
			}
			pusher.push(urls, type.value(), 0, 0, entityId, properties.get(EntityProperty.NAME),
					properties.get(EntityProperty.ENTITY_TYPE), "CRITICAL", information);
		} catch (Exception e) {
			service.log("WARN", "Group power: no " + type.value() + " event for " + entityId + ": " + e.getMessage());
		}
	}

	/** Null on success, else why it failed. */
	private String powerControl(int entityId, PowerOffOption option) {
		String address = null;
		String user = null;
		String password = null;
		try {
			for (Property property : service.dcm().getEntityProperties(entityId)) {
				if (property.getName() == EntityProperty.BMC_ADDRESS) {
					address = property.getValue();
				} else if (property.getName() == EntityProperty.BMC_USER) {
					user = property.getValue();
				} else if (property.getName() == EntityProperty.BMC_PASSWORD) {
					password = property.getValue();
				}
			}
		} catch (Exception e) {
			return "DCM server: " + e.getMessage();
		}
		if (address == null || address.isEmpty()) {
			return "no BMC address";
		}
		IPMI ipmi = new IPMI();
		try {
			ipmi.login(address, user, password);
			if (!ipmi.isLogin()) {
				return "cannot log in to BMC " + address;
			}
			boolean ok = option == null ? ipmi.powerUp()
					: option == PowerOffOption.SOFT_OFF ? ipmi.softShutdown() : ipmi.powerDown();
			return ok ? null : "BMC " + address + " refused the chassis control";
		} catch (Exception e) {
			return "BMC " + address + ": " + e.getMessage();
		} finally {
			try {
				ipmi.logout();
			} catch (Exception e) {
				// the session is gone either way
			}
		}
	}
}
