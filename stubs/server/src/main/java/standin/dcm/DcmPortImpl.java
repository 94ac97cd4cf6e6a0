/*
 * Stand-in for the DCM server's Dcm port: keeps in memory the entities and their hierarchy and properties,
 * policies, custom events, predefined-event subscriptions, event handlers, configuration and action log;
 * answers the data queries from the samples the Monitor records, and pushes events to the subscribed
 * handlers; polls the node BMCs for their power state and FRU. A wrong call is answered with an Exception_Exception
 * (the port's fault).
 */
package standin.dcm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.datatype.XMLGregorianCalendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.ComponentFault;
import com.intel.dcm.intf.wsdl.ConditionOperator;
import com.intel.dcm.intf.wsdl.ConnectorInfo;
import com.intel.dcm.intf.wsdl.CustomEventInfo;
import com.intel.dcm.intf.wsdl.Day;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityPriority;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.Exception_Exception;
import com.intel.dcm.intf.wsdl.FanFailureModelState;
import com.intel.dcm.intf.wsdl.FanFailureModelStatus;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PolicyInfo;
import com.intel.dcm.intf.wsdl.PolicyType;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.intel.dcm.intf.wsdl.PredictiveFanFailureInfo;
import com.intel.dcm.intf.wsdl.PredictiveFanFailureSensorData;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.intel.dcm.intf.wsdl.RawPtData;
import com.intel.dcm.intf.wsdl.SensorValueType;
import com.intel.dcm.intf.wsdl.ServerPowerProfile;
import com.intel.dcm.intf.wsdl.TemperatureHealthSensorData;
import com.velvera.ipmi.FRUInfo;
import com.velvera.ipmi.IPMIChassisCommand;
import com.velvera.ipmi.IPMIFRUCommand;

import standin.rest.NodeBmc;

public class DcmPortImpl implements Dcm {
	// word 5 is the version number the console shows
	static final String VERSION = "Stand-in DCM Server Version 4.0.0.1";
	// the connectors this server has: unique name, display name, device type
	private static final String[][] CONNECTORS = {
			{ "com.intel.dcm.plugin.smcNMPlugin", "Velvera Node Manager", "Server" },
			{ "com.intel.dcm.plugin.Ipmi20Plugin", "IPMI 2.0 Node Connector", "Server" },
			{ "com.intel.dcm.plugin.Nm30Plugin", "Intel(R) Intelligent Power Node Manager V3.0", "Server" },
			{ "com.intel.dcm.plugin.Nm20Plugin", "Intel(R) Intelligent Power Node Manager V2.0", "Server" },
			{ "com.intel.dcm.plugin.Nm15Plugin", "Intel(R) Intelligent Power Node Manager V1.5", "Server" },
			{ "com.intel.dcm.plugin.Dcmi10Plugin", "DCMI 1.0 Node Connector", "Server" },
			{ "com.intel.dcm.plugin.DummyEnclosurePlugin", "Dummy Enclosure", "ENCLOSURE" } };
	// the status of a node whose BMC does not answer
	private static final String UNREACHABLE = "unreachable";

	private static class Entity {
		final int id;
		final EntityType type;
		final Map<EntityProperty, String> properties = new EnumMap<EntityProperty, String>(EntityProperty.class);
		final List<Integer> children = new ArrayList<Integer>();
		final List<Integer> parents = new ArrayList<Integer>();

		Entity(int id, EntityType type) {
			this.id = id;
			this.type = type;
		}
	}

	private final Map<Integer, Entity> entities = new TreeMap<Integer, Entity>();
	private final Map<Integer, PolicyInfo> policies = new TreeMap<Integer, PolicyInfo>();
	private final Map<Integer, CustomEventInfo> customEvents = new TreeMap<Integer, CustomEventInfo>();
	private final Set<Integer> crossedEvents = new LinkedHashSet<Integer>();
	private final Set<Integer> unmaintained = new LinkedHashSet<Integer>();
	private long lastStatusPoll;
	// the FRU each node's BMC gave at the latest poll
	private final Map<Integer, FRUInfo> frus = new TreeMap<Integer, FRUInfo>();
	private final Map<Integer, String> handlers = new TreeMap<Integer, String>();
	private final Map<Integer, Integer> disabledCores = new TreeMap<Integer, Integer>();
	// every predefined event is pushed until unsubscribed (the console unsubscribes the ones it does not want)
	private final Set<PredefinedEventType> subscribed = EnumSet.allOf(PredefinedEventType.class);
	private final Map<String, String> configuration = new LinkedHashMap<String, String>();
	// time (ms), ActionLogType, action, information
	private final List<Object[]> actionLog = new ArrayList<Object[]>();
	private int lastId;
	private boolean collecting = true;
	final Monitor monitor = new Monitor(this);
	final EventPusher pusher = new EventPusher();

	public DcmPortImpl() {
		String[] defaults = { "nodePowerSamplingFrequency", "60", "nodeThermalSamplingFrequency", "60",
				"nodePowerMeasurementGranularity", "180", "nodeThermalMeasurementGranularity", "180",
				"nodeBmcSelMonitoringFrequency", "300", "nodeStatusMonitoringFrequency", "60",
				"actionLogBackTrackingPeriod", "30", "actionLogMaxItemCount", "10000", "appLogMaxSize", "10",
				"appLogLevel", "Info", "coolingMult", "1.5", "costPerKwHr", "0.1", "timeUntilNodeDataCompression", "1",
				"timeUntilGroupDataCompression", "1", "maxNumRecordsInvolved", "10000", "timeUntilNodeDataDeletion", "30",
				"timeUntilGroupDataDeletion", "30", "dbMaintenanceHour", "2", "idleServerThreshold", "10",
				"idleBladeThreshold", "10", "dbStoreMeasurement", "true", "dbStoreTier2NodeDataInCentral", "false",
				"enableSensorMonitoring", "true" };
		for (int i = 0; i < defaults.length; i += 2) {
			configuration.put(defaults[i], defaults[i + 1]);
		}
		log(ActionLogType.SYSTEM_CHANGE, "Server started", VERSION);
	}

	// ---- helpers

	private static Exception_Exception fault(String message) {
		return new Exception_Exception(message);
	}

	private Entity entity(int id) throws Exception_Exception {
		Entity entity = entities.get(id);
		if (entity == null) {
			throw fault("No entity with id " + id);
		}
		return entity;
	}

	private static long millis(XMLGregorianCalendar time, long otherwise) {
		return time == null ? otherwise : time.toGregorianCalendar().getTimeInMillis();
	}

	private static XMLGregorianCalendar xml(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return DcmJson.toXml(calendar);
	}

	/** Logs an action (no commas in it: a record's fields are comma separated), keeping the configured count and days. */
	private synchronized void log(ActionLogType type, String action, String information) {
		long now = System.currentTimeMillis();
		actionLog.add(new Object[] { now, type, action.replace(',', ' '), information });
		int max = configInt("actionLogMaxItemCount", 10000);
		long oldest = now - configInt("actionLogBackTrackingPeriod", 30) * 86400000L;
		while (actionLog.size() > Math.max(max, 1) || (Long) actionLog.get(0)[0] < oldest) {
			actionLog.remove(0);
		}
	}

	private synchronized String name(int entityId) {
		Entity entity = entities.get(entityId);
		return entity == null ? "" : entity.properties.get(EntityProperty.NAME);
	}

	/** Pushes a predefined event to every handler if it is subscribed, and logs it. */
	private void event(PredefinedEventType type, int entityId, String severity, String information) {
		event(type, 0, entityId, severity, information);
	}

	private synchronized void event(PredefinedEventType type, int policyId, int entityId, String severity, String information) {
		log(ActionLogType.EVENT, "Event: " + type.value(), information + ", Time: " + xml(System.currentTimeMillis()).toXMLFormat()
				+ "; Severity: " + severity + "; Entity: " + name(entityId));
		if (subscribed.contains(type)) {
			pusher.push(handlers.values(), type.value(), 0, policyId, entityId, name(entityId), entityType(entityId), severity, information);
		}
	}

	private synchronized String entityType(int entityId) {
		Entity entity = entities.get(entityId);
		return entity == null ? "" : entity.type.value();
	}

	synchronized String config(String name, String otherwise) {
		String value = configuration.get(name);
		return value == null || value.isEmpty() ? otherwise : value;
	}

	int configInt(String name, int otherwise) {
		try {
			return Integer.parseInt(config(name, String.valueOf(otherwise)).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/**
	 * The node status monitoring, every nodeStatusMonitoringFrequency seconds (at once after a node is added or
	 * changed): asks each node's BMC for its chassis power and FRU, and sets NODE_STATUS "on", "off" or, with no
	 * answer, unreachable (a CRITICAL event), and DEVICE_MODEL the FRU's product name.
	 */
	void pollNodeStatus(long now) {
		Map<Integer, String[]> bmcs = new TreeMap<Integer, String[]>();
		synchronized (this) {
			if (now - lastStatusPoll < configInt("nodeStatusMonitoringFrequency", 60) * 1000L) {
				return;
			}
			lastStatusPoll = now;
			for (Entity entity : entities.values()) {
				String address = entity.properties.get(EntityProperty.BMC_ADDRESS);
				if (entity.type == EntityType.NODE && address != null && !address.isEmpty()) {
					bmcs.put(entity.id, new String[] { address, entity.properties.get(EntityProperty.BMC_USER),
							entity.properties.get(EntityProperty.BMC_PASSWORD) });
				}
			}
		}
		for (Map.Entry<Integer, String[]> bmc : bmcs.entrySet()) {
			Bmc answer = askBmc(bmc.getValue()[0], bmc.getValue()[1], bmc.getValue()[2]);
			String status = answer == null ? UNREACHABLE : answer.power;
			synchronized (this) {
				Entity entity = entities.get(bmc.getKey());
				if (entity == null) {
					continue;
				}
				if (answer != null) {
					frus.put(entity.id, answer.fru);
					entity.properties.put(EntityProperty.DEVICE_MODEL, answer.fru.productName);
				}
				String was = entity.properties.get(EntityProperty.NODE_STATUS);
				if (!status.equals(was)) {
					entity.properties.put(EntityProperty.NODE_STATUS, status);
					log(ActionLogType.HIERARCHY_CHANGE, "Node status: " + entity.properties.get(EntityProperty.NAME), status);
					if (answer == null) {
						event(PredefinedEventType.COMMUNICATION_WITH_NODE_FAILED, entity.id, "CRITICAL", "BMC " + bmc.getValue()[0] + " does not answer");
					} else if (UNREACHABLE.equals(was)) {
						event(PredefinedEventType.COMMUNICATION_WITH_NODE_RESTORED, entity.id, "INFORMATIVE", "BMC " + bmc.getValue()[0] + " answers again");
					}
				}
			}
		}
	}

	/** What a BMC answered: its chassis power ("on" or "off", IPMI Get Chassis Status byte 1 bit 0) and its FRU. */
	private static class Bmc {
		String power;
		FRUInfo fru;
	}

	/** Asks the BMC with these credentials; null without an answer. */
	private static Bmc askBmc(String address, String user, String password) {
		return NodeBmc.ask(address, user, password, ipmi -> {
			byte[] status = new IPMIChassisCommand(ipmi).getChassisStatus();
			if (status.length == 0) {
				return null;
			}
			Bmc bmc = new Bmc();
			bmc.power = (status[0] & 1) != 0 ? "on" : "off";
			bmc.fru = new IPMIFRUCommand(ipmi).getFRUData();
			return bmc;
		});
	}

	synchronized List<Integer> monitoredNodes() {
		List<Integer> nodes = new ArrayList<Integer>();
		if (collecting) {
			for (Entity entity : entities.values()) {
				if (entity.type == EntityType.NODE && "on".equals(entity.properties.get(EntityProperty.NODE_STATUS))) {
					nodes.add(entity.id);
				}
			}
		}
		return nodes;
	}

	/** The nodes an entity stands for: itself for a node, the nodes below it for a group, all for 0. */
	synchronized List<Integer> nodesUnder(int id) {
		Set<Integer> nodes = new LinkedHashSet<Integer>();
		List<Integer> todo = new ArrayList<Integer>();
		if (id == 0) {
			todo.addAll(entities.keySet());
		} else {
			todo.add(id);
		}
		Set<Integer> seen = new LinkedHashSet<Integer>();
		while (!todo.isEmpty()) {
			Entity entity = entities.get(todo.remove(todo.size() - 1));
			if (entity != null && seen.add(entity.id)) {
				if (entity.type == EntityType.NODE) {
					nodes.add(entity.id);
				}
				todo.addAll(entity.children);
			}
		}
		return new ArrayList<Integer>(nodes);
	}

	private Set<Integer> selfAndAncestors(int id) {
		Set<Integer> result = new LinkedHashSet<Integer>();
		List<Integer> todo = new ArrayList<Integer>(Collections.singletonList(id));
		while (!todo.isEmpty()) {
			Entity entity = entities.get(todo.remove(todo.size() - 1));
			if (entity != null && result.add(entity.id)) {
				todo.addAll(entity.parents);
			}
		}
		return result;
	}

	private static boolean active(PolicyInfo policy, long time) {
		if (!policy.isEnable() || time < millis(policy.getStartTime(), Long.MIN_VALUE) || time > millis(policy.getEndTime(), Long.MAX_VALUE)) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		if (!policy.getDays().isEmpty()) {
			Day[] days = { Day.SUNDAY, Day.MONDAY, Day.TUESDAY, Day.WEDNESDAY, Day.THURSDAY, Day.FRIDAY, Day.SATURDAY };
			if (!policy.getDays().contains(days[calendar.get(Calendar.DAY_OF_WEEK) - 1])) {
				return false;
			}
		}
		int hour = calendar.get(Calendar.HOUR_OF_DAY), start = policy.getStartHour(), end = policy.getEndHour();
		if (start == end) {
			return true;
		}
		return start < end ? hour >= start && hour < end : hour >= start || hour < end;
	}

	/** The power a node is held to by its active policies at a time, -1 when none holds it. */
	synchronized float powerLimit(int node, long time) {
		float limit = -1;
		Set<Integer> ancestors = selfAndAncestors(node);
		for (PolicyInfo policy : policies.values()) {
			if (!ancestors.contains(policy.getEntityId()) || !active(policy, time)) {
				continue;
			}
			float share = share(policy, node);
			float l;
			switch (policy.getPolicyType()) {
			case STATIC_PWR_LIMIT:
			case CUSTOM_PWR_LIMIT:
				l = policy.getThreshold() * share;
				break;
			case CPU_PWR_LIMIT:
				l = policy.getThreshold() * share / 0.45f;
				break;
			case MEM_PWR_LIMIT:
				l = policy.getThreshold() * share / 0.18f;
				break;
			case MIN_PWR:
				l = 0;
				break;
			default:
				continue;
			}
			limit = limit < 0 ? l : Math.min(limit, l);
		}
		return limit;
	}

	/** A node's part of a policy's budget: equal parts, weighted by the priority list where it names the nodes. */
	private float share(PolicyInfo policy, int node) {
		List<Integer> nodes = nodesUnder(policy.getEntityId());
		float total = 0, mine = 0;
		for (int id : nodes) {
			float weight = 2;
			for (EntityPriority priority : policy.getPriorityList()) {
				if (priority.getEntityId() == id && priority.getPriority() != null) {
					weight = priority.getPriority().ordinal() + 1;
				}
			}
			total += weight;
			mine = id == node ? weight : mine;
		}
		return total == 0 ? 1 : mine / total;
	}

	synchronized int disabledCores(int node) {
		Integer cores = disabledCores.get(node);
		return cores == null ? 0 : cores;
	}

	/** The inlet temperature above which a node is held at its minimum power, -1 when none. */
	synchronized float triggerTemp(int node, long time) {
		float trigger = -1;
		Set<Integer> ancestors = selfAndAncestors(node);
		for (PolicyInfo policy : policies.values()) {
			if (policy.getPolicyType() == PolicyType.MIN_PWR_ON_INLET_TEMP_TRIGGER && ancestors.contains(policy.getEntityId())
					&& active(policy, time)) {
				trigger = trigger < 0 ? policy.getThreshold() : Math.min(trigger, policy.getThreshold());
			}
		}
		return trigger;
	}

	/** Runs every second: samples the nodes, then checks policies and custom events against the new samples. */
	void tick(long now) {
		Map<Integer, float[]> taken = monitor.tick(now);
		if (taken.isEmpty()) {
			return;
		}
		synchronized (this) {
			for (Map.Entry<Integer, float[]> e : taken.entrySet()) {
				float[] r = e.getValue();
				boolean cannot = r[Monitor.CAP_REQUESTED] >= 0 && r[Monitor.POWER] > r[Monitor.CAP_REQUESTED] + 0.5f;
				if (cannot && unmaintained.add(e.getKey())) {
					event(PredefinedEventType.CONTROL_POLICY_CANNOT_BE_MAINTAINED, e.getKey(), "CRITICAL", "Power limit "
							+ Math.round(r[Monitor.CAP_REQUESTED]) + " W is below the minimum draw " + Math.round(r[Monitor.POWER]) + " W");
				} else if (!cannot) {
					unmaintained.remove(e.getKey());
				}
			}
			for (CustomEventInfo custom : customEvents.values()) {
				float value = custom.isEnable() && custom.getEventType() != null
						? monitor.value(custom.getEventType().value(), custom.getEntityId(), now - Math.max(custom.getEvalPeriod(), 1) * 1000L, now)
						: -1;
				boolean crossed = value != -1 && (custom.getConditionOperator() == ConditionOperator.LESS_THAN
						? value < custom.getThreshold() : value > custom.getThreshold());
				if (crossed && crossedEvents.add(custom.getId())) {
					String information = custom.getEventType().value() + " " + Math.round(value) + " "
							+ custom.getConditionOperator().value() + " " + custom.getThreshold() + ": " + custom.getEventDescription();
					// pushed as a NOTIFICATION of severity CUSTOM: the console reads every event's type and has its own
					// alert switch for custom events
					log(ActionLogType.EVENT, "Custom event: " + custom.getId(), information + ", Time: "
							+ xml(now).toXMLFormat() + "; Severity: CUSTOM; Entity: " + name(custom.getEntityId()));
					pusher.push(handlers.values(), PredefinedEventType.NOTIFICATION.value(), custom.getId(), 0, custom.getEntityId(),
							name(custom.getEntityId()), entityType(custom.getEntityId()), "CUSTOM", information);
				} else if (!crossed) {
					crossedEvents.remove(custom.getId());
				}
			}
		}
	}

	// ---- the port

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public XMLGregorianCalendar getSystemTime() {
		return xml(System.currentTimeMillis());
	}

	@Override
	public synchronized boolean getCollectionState() {
		return collecting;
	}

	@Override
	public synchronized void setCollectionState(boolean state) {
		if (collecting != state) {
			collecting = state;
			log(ActionLogType.SYSTEM_CHANGE, "Collection state: " + (state ? "on" : "off"), "");
			event(PredefinedEventType.COLLECTION_STATE_CHANGED, -1, "INFORMATIVE", String.valueOf(state));
		}
	}

	@Override
	public synchronized List<EntityDetailedInfo> enumerateEntities() throws Exception_Exception {
		List<EntityDetailedInfo> result = new ArrayList<EntityDetailedInfo>();
		for (Entity entity : entities.values()) {
			EntityDetailedInfo info = new EntityDetailedInfo();
			info.setEntityId(entity.id);
			info.getEntityProperty().addAll(getEntityProperties(entity.id));
			result.add(info);
		}
		return result;
	}

	@Override
	public synchronized List<Integer> getChildren(int entityId) throws Exception_Exception {
		if (entityId != 0) {
			return new ArrayList<Integer>(entity(entityId).children);
		}
		List<Integer> top = new ArrayList<Integer>();
		for (Entity entity : entities.values()) {
			if (entity.parents.isEmpty()) {
				top.add(entity.id);
			}
		}
		return top;
	}

	@Override
	public synchronized List<Property> getEntityProperties(int entityId) throws Exception_Exception {
		Entity entity = entity(entityId);
		if (entity.type == EntityType.NODE) {
			boolean policy = false;
			Set<Integer> ancestors = selfAndAncestors(entityId);
			for (PolicyInfo p : policies.values()) {
				policy |= p.isEnable() && ancestors.contains(p.getEntityId());
			}
			entity.properties.put(EntityProperty.NODE_POLICY_STATUS, policy ? "on" : "off");
		}
		List<Property> result = new ArrayList<Property>();
		for (Map.Entry<EntityProperty, String> e : entity.properties.entrySet()) {
			Property property = new Property();
			property.setName(e.getKey());
			property.setValue(e.getValue());
			result.add(property);
		}
		return result;
	}

	private void setProperties(Entity entity, List<Property> properties, boolean forceAddition) throws Exception_Exception {
		Map<EntityProperty, String> given = new EnumMap<EntityProperty, String>(EntityProperty.class);
		for (Property property : properties == null ? Collections.<Property>emptyList() : properties) {
			if (property == null || property.getName() == null) {
				throw fault("A property without a name");
			}
			given.put(property.getName(), property.getValue());
		}
		given.remove(EntityProperty.ENTITY_TYPE);
		String name = given.containsKey(EntityProperty.NAME) ? given.get(EntityProperty.NAME) : entity.properties.get(EntityProperty.NAME);
		if (name == null || name.trim().isEmpty()) {
			throw fault("An entity needs a NAME");
		}
		String address = given.get(EntityProperty.BMC_ADDRESS);
		// an entity keeps the address it has, even where a forced addition (an import) gave it to another too
		if (address != null && address.equals(entity.properties.get(EntityProperty.BMC_ADDRESS))) {
			address = null;
		}
		for (Entity other : entities.values()) {
			if (other != entity && !forceAddition && address != null && !address.isEmpty()
					&& address.equals(other.properties.get(EntityProperty.BMC_ADDRESS))) {
				throw fault("Entity " + other.properties.get(EntityProperty.NAME) + " already has the BMC address " + address);
			}
		}
		for (Map.Entry<EntityProperty, String> e : given.entrySet()) {
			if (e.getValue() == null) {
				entity.properties.remove(e.getKey());
			} else {
				entity.properties.put(e.getKey(), e.getValue());
			}
		}
		if (entity.type == EntityType.NODE) {
			// the model is the FRU's, read when the status monitoring asks the BMC, which it does at once
			entity.properties.putIfAbsent(EntityProperty.DEVICE_MODEL, "");
			lastStatusPoll = 0;
		}
	}

	@Override
	public synchronized int addEntity(EntityType entityType, List<Property> properties, boolean forceAddition) throws Exception_Exception {
		if (entityType == null) {
			throw fault("No entity type");
		}
		Entity entity = new Entity(lastId + 1, entityType);
		setProperties(entity, properties, forceAddition);
		lastId++;
		entity.properties.put(EntityProperty.ENTITY_TYPE, entityType.value());
		entity.properties.put(EntityProperty.CREATION_DATE, xml(System.currentTimeMillis()).toXMLFormat());
		if (entityType == EntityType.NODE) {
			// until the status monitoring has asked its BMC
			entity.properties.put(EntityProperty.NODE_STATUS, "unknown");
		} else if (entityType == EntityType.ENCLOSURE) {
			// an enclosure has no BMC of its own to ask
			entity.properties.put(EntityProperty.NODE_STATUS, "on");
		}
		entities.put(entity.id, entity);
		log(ActionLogType.HIERARCHY_CHANGE, "Entity added: " + entity.properties.get(EntityProperty.NAME), entityType.value() + " " + entity.id);
		event(PredefinedEventType.HIERARCHY_CHANGED, entity.id, "INFORMATIVE", "Entity added: " + entity.properties.get(EntityProperty.NAME));
		return entity.id;
	}

	@Override
	public synchronized void setEntityProperties(int entityId, List<Property> properties, boolean forceAddition) throws Exception_Exception {
		Entity entity = entity(entityId);
		setProperties(entity, properties, forceAddition);
		log(ActionLogType.HIERARCHY_CHANGE, "Entity changed: " + entity.properties.get(EntityProperty.NAME), entity.type.value() + " " + entityId);
		event(PredefinedEventType.ENTITY_PROPERTY_CHANGED, entityId, "INFORMATIVE", "Entity changed: " + entity.properties.get(EntityProperty.NAME));
	}

	@Override
	public synchronized void associateEntity(int parentId, int childId) throws Exception_Exception {
		Entity child = entity(childId);
		if (parentId == 0) {
			// back to the top of the hierarchy
			for (int id : child.parents) {
				entities.get(id).children.remove(Integer.valueOf(childId));
			}
			child.parents.clear();
		} else {
			Entity parent = entity(parentId);
			if (parent.type == EntityType.NODE) {
				throw fault("A node cannot hold other entities");
			}
			if (selfAndAncestors(parentId).contains(childId)) {
				throw fault("Entity " + childId + " is above " + parentId + " in the hierarchy");
			}
			if (!parent.children.contains(childId)) {
				parent.children.add(childId);
				child.parents.add(parentId);
			}
		}
		log(ActionLogType.HIERARCHY_CHANGE, "Entity associated: " + name(childId), "parent " + parentId + ", child " + childId);
		event(PredefinedEventType.HIERARCHY_CHANGED, childId, "INFORMATIVE", "Entity " + name(childId) + " placed under " + (parentId == 0 ? "the top" : name(parentId)));
	}

	/** Removes an entity with its policies and custom events; its children stay, at the top when it was their only parent. */
	@Override
	public synchronized void removeEntity(int entityId) throws Exception_Exception {
		Entity entity = entity(entityId);
		for (int id : entity.parents) {
			entities.get(id).children.remove(Integer.valueOf(entityId));
		}
		for (int id : entity.children) {
			entities.get(id).parents.remove(Integer.valueOf(entityId));
		}
		String name = entity.properties.get(EntityProperty.NAME);
		log(ActionLogType.HIERARCHY_CHANGE, "Remove entity: " + name, entity.type.value() + " " + entityId);
		event(PredefinedEventType.HIERARCHY_CHANGED, entityId, "INFORMATIVE", "Remove entity: " + name);
		entities.remove(entityId);
		disabledCores.remove(entityId);
		frus.remove(entityId);
		policies.values().removeIf(policy -> policy.getEntityId() == entityId);
		customEvents.values().removeIf(custom -> custom.getEntityId() == entityId);
		monitor.forget(entityId);
	}

	/** JSON: one object per entity with its id, type, properties and parent ids. */
	@Override
	public synchronized String exportHierarchy() {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Entity entity : entities.values()) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", entity.id);
			e.put("type", entity.type.value());
			Map<String, String> properties = new LinkedHashMap<String, String>();
			for (Map.Entry<EntityProperty, String> p : entity.properties.entrySet()) {
				properties.put(p.getKey().value(), p.getValue());
			}
			e.put("properties", properties);
			e.put("parents", entity.parents);
			result.add(e);
		}
		return DcmJson.GSON.toJson(result);
	}

	/**
	 * Adds the entities of an exported hierarchy under new ids, with their links among themselves. A node's key flag
	 * (CUSTOMIZED_INFO) is the console's own, set where it checks the node: it does not come with a file.
	 */
	@Override
	public synchronized void importHierarchy(String hierarchy) throws Exception_Exception {
		JsonArray array;
		try {
			array = JsonParser.parseString(hierarchy).getAsJsonArray();
		} catch (RuntimeException e) {
			throw fault("Not an exported hierarchy: " + e.getMessage());
		}
		Map<Integer, Integer> ids = new LinkedHashMap<Integer, Integer>();
		for (JsonElement element : array) {
			JsonObject e = element.getAsJsonObject();
			List<Property> properties = new ArrayList<Property>();
			for (Map.Entry<String, JsonElement> p : e.getAsJsonObject("properties").entrySet()) {
				if (p.getKey().equals(EntityProperty.CUSTOMIZED_INFO.value())) {
					continue;
				}
				Property property = new Property();
				property.setName(EntityProperty.fromValue(p.getKey()));
				property.setValue(p.getValue().isJsonNull() ? null : p.getValue().getAsString());
				properties.add(property);
			}
			ids.put(e.get("id").getAsInt(), addEntity(EntityType.fromValue(e.get("type").getAsString()), properties, true));
		}
		for (JsonElement element : array) {
			JsonObject e = element.getAsJsonObject();
			for (JsonElement parent : e.getAsJsonArray("parents")) {
				if (ids.containsKey(parent.getAsInt())) {
					associateEntity(ids.get(parent.getAsInt()), ids.get(e.get("id").getAsInt()));
				}
			}
		}
		event(PredefinedEventType.IMPORTHIERARCHY_COMPLETED, 0, "INFORMATIVE", ids.size() + " entities imported");
	}

	@Override
	public synchronized void disableCore(int entityId, int cores) throws Exception_Exception {
		if (entity(entityId).type != EntityType.NODE || cores < 0) {
			throw fault("Cores can be disabled on a node only, 0 or more");
		}
		disabledCores.put(entityId, cores);
		log(ActionLogType.SYSTEM_CHANGE, "Cores disabled: " + name(entityId), String.valueOf(cores));
	}

	@Override
	public List<ConnectorInfo> enumerateConnectors() {
		List<ConnectorInfo> result = new ArrayList<ConnectorInfo>();
		for (String[] c : CONNECTORS) {
			ConnectorInfo info = new ConnectorInfo();
			info.setUname(c[0]);
			info.setDisplayName(c[1]);
			info.setType(c[2]);
			result.add(info);
		}
		return result;
	}

	@Override
	public List<EntityDiscoverInfo> discoverEntities(String startIp, String endIp, String netMask, ProtocolType protocolType,
			List<Property> properties) throws Exception_Exception {
		if (protocolType != ProtocolType.IPMI) {
			// only IPMI devices are probed here
			return new ArrayList<EntityDiscoverInfo>();
		}
		String user = null, password = null;
		for (Property property : properties == null ? Collections.<Property>emptyList() : properties) {
			if (property != null && property.getName() == EntityProperty.BMC_USER) {
				user = property.getValue();
			} else if (property != null && property.getName() == EntityProperty.BMC_PASSWORD) {
				password = property.getValue();
			}
		}
		List<EntityDiscoverInfo> result = new ArrayList<EntityDiscoverInfo>();
		for (String address : Discovery.probe(startIp, endIp, netMask)) {
			// what the BMC's FRU says, when the credentials given open it
			Bmc bmc = askBmc(address, user, password);
			EntityDiscoverInfo info = new EntityDiscoverInfo();
			info.setAddress(address);
			info.setName(address);
			info.setDeviceType("Server");
			info.setConnectorName(CONNECTORS[0][0]);
			info.setModel(bmc == null ? "" : bmc.fru.productName);
			info.setSerialNumber(bmc == null ? "" : bmc.fru.productSerialNumber);
			info.setPlatformId("");
			info.setNodeCaps("");
			info.setAssetTag(bmc == null ? "" : bmc.fru.productAssetTag);
			info.setDeviceSize("1");
			result.add(info);
		}
		log(ActionLogType.SYSTEM_CHANGE, "Discovery: " + startIp + " - " + endIp, result.size() + " device(s) found");
		return result;
	}

	/**
	 * One profile per device model among the nodes: the vendor and the hardware (CPU, memory in GB) their BMC's FRU
	 * gives (its custom product fields), with the peak and idle power seen on them.
	 */
	@Override
	public List<ServerPowerProfile> enumerateServerPowerProfiles() {
		Map<String, List<Integer>> models = new TreeMap<String, List<Integer>>();
		synchronized (this) {
			for (Entity entity : entities.values()) {
				if (entity.type == EntityType.NODE) {
					String model = entity.properties.get(EntityProperty.DEVICE_MODEL);
					model = model == null || model.isEmpty() ? "Unknown" : model;
					if (!models.containsKey(model)) {
						models.put(model, new ArrayList<Integer>());
					}
					models.get(model).add(entity.id);
				}
			}
		}
		List<ServerPowerProfile> result = new ArrayList<ServerPowerProfile>();
		for (Map.Entry<String, List<Integer>> e : models.entrySet()) {
			FRUInfo fru;
			synchronized (this) {
				fru = frus.get(e.getValue().get(0));
			}
			ServerPowerProfile profile = new ServerPowerProfile();
			profile.setId(result.size() + 1);
			profile.setVendor(fru == null ? "" : fru.productManufacturer);
			profile.setModel(e.getKey());
			profile.setNodes(e.getValue().size());
			profile.setCpuDescription(custom(fru, "CPU"));
			profile.setCpuFrequency(number(fru, "CPU MHz"));
			profile.setChips(number(fru, "Chips"));
			profile.setCores(number(fru, "Cores"));
			profile.setThreads(number(fru, "Threads"));
			profile.setMemory(number(fru, "Memory GB"));
			float peak = -1, idle = -1;
			for (int id : e.getValue()) {
				float max = monitor.value("MAX_PWR", id, Long.MIN_VALUE, Long.MAX_VALUE);
				float min = monitor.value("MIN_PWR", id, Long.MIN_VALUE, Long.MAX_VALUE);
				peak = Math.max(peak, max);
				idle = min < 0 ? idle : idle < 0 ? min : Math.min(idle, min);
			}
			profile.setPeakPower((int) peak);
			profile.setIdlePower((int) idle);
			result.add(profile);
		}
		return result;
	}

	/** A "name=value" custom product field of a FRU, "" when there is none. */
	private static String custom(FRUInfo fru, String name) {
		for (String field : fru == null ? Collections.<String>emptyList() : fru.productCustom) {
			if (field.startsWith(name + "=")) {
				return field.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static int number(FRUInfo fru, String name) {
		try {
			return Integer.parseInt(custom(fru, name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public synchronized List<String> getActionLogRecords(ActionLogType type, XMLGregorianCalendar start, XMLGregorianCalendar end) {
		long from = millis(start, Long.MIN_VALUE), to = millis(end, Long.MAX_VALUE);
		List<String> result = new ArrayList<String>();
		for (Object[] record : actionLog) {
			long time = (Long) record[0];
			if (time >= from && time <= to && (type == null || type == ActionLogType.ALL || type == record[1])) {
				result.add(xml(time).toXMLFormat() + "," + ((ActionLogType) record[1]).value() + "," + record[2] + "," + record[3]);
			}
		}
		return result;
	}

	@Override
	public synchronized Map<String, String> getConfiguration() {
		return new LinkedHashMap<String, String>(configuration);
	}

	@Override
	public synchronized void setConfiguration(Map<String, String> values) throws Exception_Exception {
		if (values == null) {
			throw fault("No configuration");
		}
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (!configuration.containsKey(e.getKey())) {
				throw fault("Unknown configuration item " + e.getKey());
			}
		}
		configuration.putAll(values);
		log(ActionLogType.CONFIGURATION_CHANGE, "Configuration changed", values.keySet().toString());
		event(PredefinedEventType.CONFIGURATION_CHANGED, 0, "INFORMATIVE", "Configuration changed");
	}

	@Override
	public synchronized int subscribeEventHandler(String url) throws Exception_Exception {
		try {
			new java.net.URL(url);
		} catch (Exception e) {
			throw fault("Not a URL: " + url);
		}
		for (Map.Entry<Integer, String> e : handlers.entrySet()) {
			if (e.getValue().equals(url)) {
				return e.getKey();
			}
		}
		int id = handlers.isEmpty() ? 1 : ((TreeMap<Integer, String>) handlers).lastKey() + 1;
		handlers.put(id, url);
		log(ActionLogType.CONFIGURATION_CHANGE, "Event handler subscribed: " + id, url);
		return id;
	}

	@Override
	public synchronized void unsubscribeEventHandler(int id) throws Exception_Exception {
		if (handlers.remove(id) == null) {
			throw fault("No event handler with id " + id);
		}
		log(ActionLogType.CONFIGURATION_CHANGE, "Event handler unsubscribed: " + id, "");
	}

	@Override
	public synchronized List<String> enumerateEventHandlers() {
		List<String> result = new ArrayList<String>();
		for (Map.Entry<Integer, String> e : handlers.entrySet()) {
			result.add(e.getKey() + "," + e.getValue());
		}
		return result;
	}

	@Override
	public synchronized void subscribePredefinedEvent(List<PredefinedEventType> types) throws Exception_Exception {
		if (types == null || types.contains(null)) {
			throw fault("Unknown predefined event type");
		}
		subscribed.addAll(types);
		log(ActionLogType.EVENT_CHANGE, "Predefined events subscribed", types.toString());
	}

	@Override
	public synchronized void unsubscribePredefinedEvent(List<PredefinedEventType> types) throws Exception_Exception {
		if (types == null || types.contains(null)) {
			throw fault("Unknown predefined event type");
		}
		subscribed.removeAll(types);
		log(ActionLogType.EVENT_CHANGE, "Predefined events unsubscribed", types.toString());
	}

	@Override
	public synchronized List<PredefinedEventType> enumerateSubscribedPredefinedEvents() {
		return new ArrayList<PredefinedEventType>(subscribed);
	}

	private void check(CustomEventInfo customEvent) throws Exception_Exception {
		if (customEvent == null || customEvent.getEventType() == null || customEvent.getConditionOperator() == null) {
			throw fault("A custom event needs an event type and a condition");
		}
		entity(customEvent.getEntityId());
	}

	private int nextId(Map<Integer, ?> map) {
		return map.isEmpty() ? 1 : ((TreeMap<Integer, ?>) map).lastKey() + 1;
	}

	private void customEventChanged(String action, int id) {
		log(ActionLogType.EVENT_CHANGE, action + ": " + id, "");
		CustomEventInfo custom = customEvents.get(id);
		event(PredefinedEventType.CUSTOM_EVENT_CHANGED, custom == null ? 0 : custom.getEntityId(), "INFORMATIVE", action + ": " + id);
	}

	@Override
	public synchronized int defineCustomEvent(CustomEventInfo customEvent) throws Exception_Exception {
		check(customEvent);
		// a new event starts disabled and an update keeps the state: only setCustomEventState changes it
		customEvent.setEnable(false);
		customEvent.setId(nextId(customEvents));
		customEvents.put(customEvent.getId(), customEvent);
		customEventChanged("Custom event defined", customEvent.getId());
		return customEvent.getId();
	}

	@Override
	public synchronized void updateCustomEvent(CustomEventInfo customEvent) throws Exception_Exception {
		check(customEvent);
		customEvent.setEnable(getCustomEvent(customEvent.getId()).isEnable());
		customEvents.put(customEvent.getId(), customEvent);
		crossedEvents.remove(customEvent.getId());
		customEventChanged("Custom event updated", customEvent.getId());
	}

	@Override
	public synchronized void removeCustomEvent(int id) throws Exception_Exception {
		getCustomEvent(id);
		customEventChanged("Custom event removed", id);
		customEvents.remove(id);
		crossedEvents.remove(id);
	}

	@Override
	public synchronized CustomEventInfo getCustomEvent(int id) throws Exception_Exception {
		CustomEventInfo custom = customEvents.get(id);
		if (custom == null) {
			throw fault("No custom event with id " + id);
		}
		return custom;
	}

	@Override
	public synchronized List<CustomEventInfo> enumerateCustomEvents(int entityId) {
		List<CustomEventInfo> result = new ArrayList<CustomEventInfo>();
		for (CustomEventInfo custom : customEvents.values()) {
			if (entityId == -1 || custom.getEntityId() == entityId) {
				result.add(custom);
			}
		}
		return result;
	}

	@Override
	public synchronized void setCustomEventState(int id, boolean enable) throws Exception_Exception {
		getCustomEvent(id).setEnable(enable);
		crossedEvents.remove(id);
		customEventChanged("Custom event " + (enable ? "enabled" : "disabled"), id);
	}

	private void check(PolicyInfo policy) throws Exception_Exception {
		if (policy == null || policy.getPolicyType() == null) {
			throw fault("A policy needs a policy type");
		}
		entity(policy.getEntityId());
		if (policy.getThreshold() < 0) {
			throw fault("A policy threshold cannot be negative");
		}
	}

	private void policyChanged(String action, PolicyInfo policy) {
		log(ActionLogType.CONTROL_POLICY_CHANGE, action + ": " + policy.getId(), policy.getPolicyType().value() + " "
				+ policy.getThreshold() + " on " + name(policy.getEntityId()));
		event(PredefinedEventType.CONTROL_POLICY_CHANGED, policy.getId(), policy.getEntityId(), "INFORMATIVE", action + ": " + policy.getId());
		event(policy.isEnable() ? PredefinedEventType.CONTROL_POLICY_APPLIED : PredefinedEventType.CONTROL_POLICY_ENDED, policy.getId(),
				policy.getEntityId(), "INFORMATIVE", policy.getPolicyType().value() + " " + policy.getThreshold());
	}

	@Override
	public synchronized int setPolicy(PolicyInfo policy) throws Exception_Exception {
		check(policy);
		// a new policy starts disabled and an update keeps the state: only setPolicyState changes it
		policy.setEnable(false);
		policy.setId(nextId(policies));
		policies.put(policy.getId(), policy);
		policyChanged("Policy set", policy);
		return policy.getId();
	}

	@Override
	public synchronized void updatePolicy(PolicyInfo policy) throws Exception_Exception {
		check(policy);
		policy.setEnable(getPolicy(policy.getId()).isEnable());
		policies.put(policy.getId(), policy);
		policyChanged("Policy updated", policy);
	}

	@Override
	public synchronized void schedulePolicy(PolicyInfo schedule) throws Exception_Exception {
		if (schedule == null) {
			throw fault("No policy");
		}
		PolicyInfo policy = getPolicy(schedule.getId());
		policy.setStartTime(schedule.getStartTime());
		policy.setEndTime(schedule.getEndTime());
		policy.setStartHour(schedule.getStartHour());
		policy.setEndHour(schedule.getEndHour());
		policy.getDays().clear();
		policy.getDays().addAll(schedule.getDays());
		policyChanged("Policy scheduled", policy);
	}

	@Override
	public synchronized void setPolicyState(int id, boolean enable) throws Exception_Exception {
		PolicyInfo policy = getPolicy(id);
		policy.setEnable(enable);
		policyChanged("Policy " + (enable ? "enabled" : "disabled"), policy);
	}

	@Override
	public synchronized void removePolicy(int id) throws Exception_Exception {
		PolicyInfo policy = getPolicy(id);
		policies.remove(id);
		policy.setEnable(false);
		policyChanged("Policy removed", policy);
	}

	@Override
	public synchronized PolicyInfo getPolicy(int id) throws Exception_Exception {
		PolicyInfo policy = policies.get(id);
		if (policy == null) {
			throw fault("No policy with id " + id);
		}
		return policy;
	}

	@Override
	public synchronized List<PolicyInfo> enumeratePolicies(int entityId) {
		List<PolicyInfo> result = new ArrayList<PolicyInfo>();
		for (PolicyInfo policy : policies.values()) {
			if (entityId == -1 || policy.getEntityId() == entityId) {
				result.add(policy);
			}
		}
		return result;
	}

	private List<PtData> points(String type, int entityId, AggregationLevel level, XMLGregorianCalendar start,
			XMLGregorianCalendar end, int aggregationPeriod) throws Exception_Exception {
		if (level != null && level != AggregationLevel.SELF) {
			throw fault("Aggregation level " + level.value() + " is not offered");
		}
		synchronized (this) {
			entity(entityId);
		}
		long to = millis(end, System.currentTimeMillis());
		long from = millis(start, Math.min(monitor.firstTime(), to));
		List<PtData> result = new ArrayList<PtData>();
		for (long[] point : monitor.points(type, entityId, from, to, aggregationPeriod)) {
			PtData data = new PtData();
			data.setEntityId(entityId);
			data.setTime(xml(point[0]));
			data.setValue((int) point[1]);
			result.add(data);
		}
		return result;
	}

	@Override
	public List<PtData> getQueryData(int entityId, QueryType queryType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end, int aggregationPeriod) throws Exception_Exception {
		if (queryType == null) {
			throw fault("No query type");
		}
		return points(queryType.value(), entityId, aggregationLevel, start, end, aggregationPeriod);
	}

	@Override
	public RawPtData getLatestQueryData(int entityId, QueryType queryType) throws Exception_Exception {
		if (queryType == null) {
			throw fault("No query type");
		}
		synchronized (this) {
			entity(entityId);
		}
		int period = configInt("nodePowerMeasurementGranularity", 180);
		long last = monitor.lastTime(nodesUnder(entityId));
		RawPtData data = new RawPtData();
		data.setPeriod(period);
		data.setValue(-1);
		if (last >= 0) {
			data.setTime(xml(last));
			data.setValue((int) monitor.value(queryType.value(), entityId, last - period * 1000L, last));
		}
		return data;
	}

	/**
	 * The periods data of a range is kept at: the measurement granularity for the recent part, an hour for the part
	 * older than the compression age (days), kept by whole hours from the start, so that no period is shorter than its
	 * own step. No start means from the first sample.
	 */
	@Override
	public List<AggregationPeriod> getQueryAggregationPeriodList(XMLGregorianCalendar start, XMLGregorianCalendar end,
			QueryType queryType) {
		List<AggregationPeriod> result = new ArrayList<AggregationPeriod>();
		long to = millis(end, System.currentTimeMillis());
		long from = millis(start, monitor.firstTime());
		if (from >= to) {
			return result;
		}
		long compressed = System.currentTimeMillis() - configInt("timeUntilNodeDataCompression", 1) * 86400000L;
		compressed -= Math.floorMod(compressed - from, 3600000L);
		if (from < compressed) {
			result.add(period(3600, from, Math.min(compressed, to)));
		}
		if (to > compressed) {
			result.add(period(configInt("nodePowerMeasurementGranularity", 180), Math.max(from, compressed), to));
		}
		return result;
	}

	private static AggregationPeriod period(int value, long from, long to) {
		AggregationPeriod period = new AggregationPeriod();
		period.setValue(value);
		period.setStart(xml(from));
		period.setEnd(xml(to));
		return period;
	}

	@Override
	public List<PtData> getMetricData(int entityId, MetricType metricType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end, int aggregationPeriod) throws Exception_Exception {
		if (metricType == null) {
			throw fault("No metric type");
		}
		return points(metricType.value(), entityId, aggregationLevel, start, end, aggregationPeriod);
	}

	@Override
	public List<PtData> getPolicyHistory(int entityId, HistoryType historyType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end) throws Exception_Exception {
		if (historyType == null) {
			throw fault("No history type");
		}
		synchronized (this) {
			entity(entityId);
		}
		int index = historyType == HistoryType.POWER_CAP_ACTUAL ? Monitor.CAP_ACTUAL
				: historyType == HistoryType.POWER_CAP_REQUESTED ? Monitor.CAP_REQUESTED : Monitor.THERMAL_TRIGGER;
		List<PtData> result = new ArrayList<PtData>();
		for (long[] point : monitor.history(index, entityId, millis(start, Long.MIN_VALUE + 1), millis(end, Long.MAX_VALUE))) {
			PtData data = new PtData();
			data.setEntityId(entityId);
			data.setTime(xml(point[0]));
			data.setValue((int) point[1]);
			result.add(data);
		}
		return result;
	}

	/** The stand-in's devices report a fault only while a node's outlet is above 60 C. */
	@Override
	public List<ComponentFault> getRealTimeComponentFaults(int entityId) throws Exception_Exception {
		synchronized (this) {
			entity(entityId);
		}
		List<ComponentFault> result = new ArrayList<ComponentFault>();
		for (int node : nodesUnder(entityId)) {
			long last = monitor.lastTime(Collections.singletonList(node));
			float outlet = last < 0 ? -1 : monitor.value("AVG_OUTLET_TEMP", node, last - 1, last);
			if (outlet > 60) {
				ComponentFault fault = new ComponentFault();
				fault.setComponentName(name(node) + " outlet");
				fault.setFaultMessage("Outlet temperature " + Math.round(outlet) + " C");
				result.add(fault);
			}
		}
		return result;
	}

	/** The temperature sensors of an entity's nodes at their latest sample: inlet and outlet against their limits, CPU margin. */
	@Override
	public List<TemperatureHealthSensorData> getRealTimeTemperatureHealth(int entityId) throws Exception_Exception {
		synchronized (this) {
			entity(entityId);
		}
		List<TemperatureHealthSensorData> result = new ArrayList<TemperatureHealthSensorData>();
		for (int node : nodesUnder(entityId)) {
			long last = monitor.lastTime(Collections.singletonList(node));
			if (last < 0) {
				continue;
			}
			Object[][] sensors = { { "System", "Inlet Temp", "MAX_INLET_TEMP", 40, SensorValueType.ABSOLUTE },
					{ "System", "Outlet Temp", "OUTLET_TEMP", 70, SensorValueType.ABSOLUTE },
					{ "CPU", "CPU Margin", "CPU_TEMP_MARGIN", 10, SensorValueType.MARGIN } };
			for (Object[] sensor : sensors) {
				TemperatureHealthSensorData data = new TemperatureHealthSensorData();
				data.setComponent(name(node) + " " + sensor[0]);
				data.setSensorName((String) sensor[1]);
				data.setSensorReading((int) monitor.value((String) sensor[2], node, last - 1, last));
				data.setThreshold((Integer) sensor[3]);
				data.setValueType((SensorValueType) sensor[4]);
				result.add(data);
			}
		}
		return result;
	}

	/** A node's fan failure model is built from its first hour of samples. */
	@Override
	public FanFailureModelStatus getFanFailureModelStatus(int entityId) throws Exception_Exception {
		synchronized (this) {
			entity(entityId);
		}
		FanFailureModelStatus status = new FanFailureModelStatus();
		long first = monitor.firstTime(entityId);
		if (first < 0) {
			status.setState(FanFailureModelState.NOT_BUILT);
		} else if (System.currentTimeMillis() - first < 3600000L) {
			status.setState(FanFailureModelState.BUILDING);
		} else {
			status.setState(FanFailureModelState.BUILT);
			status.setBuiltTime(xml(first + 3600000L));
		}
		return status;
	}

	/** For each node with a built model: its fans' speeds (rpm) at the latest sample, which follow its airflow. */
	@Override
	public List<PredictiveFanFailureInfo> getLatestPredictiveFanFailure() {
		List<PredictiveFanFailureInfo> result = new ArrayList<PredictiveFanFailureInfo>();
		for (int node : nodesUnder(0)) {
			long first = monitor.firstTime(node);
			long last = monitor.lastTime(Collections.singletonList(node));
			if (first < 0 || last - first < 3600000L) {
				continue;
			}
			PredictiveFanFailureInfo info = new PredictiveFanFailureInfo();
			info.setEntityId(node);
			info.setTime(xml(last));
			float airflow = monitor.value("AIRFLOW", node, last - 1, last);
			for (int fan = 1; fan <= 2; fan++) {
				PredictiveFanFailureSensorData data = new PredictiveFanFailureSensorData();
				data.setSensorName("FAN" + fan);
				data.setValue(Math.round(airflow * 100 + fan * 50));
				info.getData().add(data);
			}
			result.add(info);
		}
		return result;
	}
}
