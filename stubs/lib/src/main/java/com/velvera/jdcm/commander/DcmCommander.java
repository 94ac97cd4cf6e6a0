/* Stand-in for the missing com.velvera.jdcm library: the console's commands to one DCM server (written from the callers). */
package com.velvera.jdcm.commander;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intel.dcm.intf.wsdl.ActionLogType;
import com.intel.dcm.intf.wsdl.AggregationLevel;
import com.intel.dcm.intf.wsdl.AggregationPeriod;
import com.intel.dcm.intf.wsdl.ComponentFault;
import com.intel.dcm.intf.wsdl.ConnectorInfo;
import com.intel.dcm.intf.wsdl.CustomEventInfo;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.DcmJson;
import com.intel.dcm.intf.wsdl.Dcm_Service;
import com.intel.dcm.intf.wsdl.EntityDetailedInfo;
import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityType;
import com.intel.dcm.intf.wsdl.FanFailureModelStatus;
import com.intel.dcm.intf.wsdl.HistoryType;
import com.intel.dcm.intf.wsdl.MetricType;
import com.intel.dcm.intf.wsdl.PolicyInfo;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.intel.dcm.intf.wsdl.PredictiveFanFailureInfo;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;
import com.intel.dcm.intf.wsdl.PtData;
import com.intel.dcm.intf.wsdl.QueryType;
import com.intel.dcm.intf.wsdl.RawPtData;
import com.intel.dcm.intf.wsdl.ServerPowerProfile;
import com.intel.dcm.intf.wsdl.TemperatureHealthSensorData;
import com.velvera.jdcm.data.DcmConfiguration;
import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jdcm.decomposer.DcmEntityDecomposer;
import com.velvera.jdcm.events.handlers.DcmEventHandler;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jdcm.models.DcmModel;
import com.velvera.jdcm.nodes.Server;
import com.velvera.jdcm.result.DcmResult;
import com.velvera.jdcm.views.DcmView;
import com.velvera.jhierarchy.managers.NodeManager;
import com.velvera.jhierarchy.nodes.Group;
import com.velvera.jhierarchy.nodes.INode;
import com.velvera.jmvc.Result;

/**
 * One commander per DCM server. Every remote operation runs as a Future on the commander's threads while the
 * GuiWaitDcm hooks (when there are any) wait for it: a wait the user cancels throws an InterruptedException with
 * no message, a fault of the server an InterruptedException carrying the fault's message. Results are kept in
 * the view's DcmModel and NodeManager. The trailing boolean of an operation says whether the view's observers
 * get a DcmResult for it (type: runTask's number, 0/1 for start/stop, 10/9 for collectionData(true/false), 72
 * for setCollectionState, 3 for the entity operations).
 */
public class DcmCommander {

	private static final QName SERVICE_NAME = new QName("Dcm");

	private final GuiWaitDcm guiWaitDcm;
	private final DcmView dcmView = new DcmView();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "DcmCommander");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The value a request delivers through its Future. */
	private static class Value extends Result {
		private final Object value;

		Value(Object value) {
			this.value = value;
		}
	}

	/** One request to the port. */
	private interface Request<T> {
		T run(Dcm dcm) throws Exception;
	}

	public DcmCommander(GuiWaitDcm guiWaitDcm) {
		this.guiWaitDcm = guiWaitDcm;
	}

	public GuiWaitDcm getGuiWaitDcm() {
		return guiWaitDcm;
	}

	public DcmView getDcmView() {
		return dcmView;
	}

	// ==============================================================================
	// Connection
	// ==============================================================================

	/** Connects to the port at ip:port (https when tls) and loads version, connectors and entities. */
	public boolean connectToDcm(String ip, int port, boolean tls) {
		try {
			URL url = new URL(tls ? "https" : "http", ip, port, Dcm_Service.PORT_PATH + "?wsdl");
			Dcm dcm = new Dcm_Service(url, SERVICE_NAME).getDcmPort();
			DcmModel model = dcmView.getModel();
			model.setVersion(dcm.getVersion());
			model.setCollectionState(dcm.getCollectionState());
			model.setConnectorList(dcm.enumerateConnectors().toArray(new ConnectorInfo[0]));
			model.setDcm(dcm);
			if (dcmView.getServer() == null) {
				Server server = new Server();
				server.setName(ip);
				server.setIp(ip);
				server.setPort(port);
				server.setTls(tls);
				server.setType(1);
				dcmView.setServer(server);
			}
			refreshEntities(dcm);
			dcmView.getNetworkDiscoveryTasksManager().setDcmCommander(this);
			return true;
		} catch (Exception e) {
			dcmView.getModel().setDcm(null);
			return false;
		}
	}

	/** Whether the server answers now. */
	public boolean isConnect() throws InterruptedException {
		Dcm dcm = dcmView.getModel().getDcm();
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		if (dcm == null) {
			return false;
		}
		try {
			dcm.getVersion();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void close() throws InterruptedException {
		dcmView.stopMonitorPower();
		dcmView.getModel().setDcm(null);
	}

	public String getVersion(boolean notify) throws InterruptedException {
		String version = call(new Request<String>() {
			public String run(Dcm dcm) throws Exception {
				return dcm.getVersion();
			}
		});
		dcmView.getModel().setVersion(version);
		return version;
	}

	public Calendar getSystemTime(boolean notify) throws InterruptedException {
		return call(new Request<Calendar>() {
			public Calendar run(Dcm dcm) throws Exception {
				return dcm.getSystemTime().toGregorianCalendar();
			}
		});
	}

	// ==============================================================================
	// Notifications and data collection
	// ==============================================================================

	/** Tells the observers about the selected entity with this result type. */
	public void runTask(int type, boolean notify) throws InterruptedException {
		if (notify) {
			dcmView.notifyResult(new DcmResult(type, dcmView.getSelectedEntity()));
		}
	}

	/** Dynamic trending starts (type 0). */
	public void start(boolean notify) throws InterruptedException {
		runTask(0, notify);
	}

	/** Dynamic trending stops (type 1). */
	public void stop(boolean notify) throws InterruptedException {
		runTask(1, notify);
	}

	/** The server reported that data collection is now on or off (type 10 or 9). */
	public void collectionData(boolean state, boolean notify) throws InterruptedException {
		dcmView.getModel().setCollectionState(state);
		runTask(state ? 10 : 9, notify);
	}

	/** Switches data collection of the server on or off (type 72). */
	public void setCollectionState(final boolean state, boolean notify) throws InterruptedException {
		boolean newState = call(new Request<Boolean>() {
			public Boolean run(Dcm dcm) throws Exception {
				dcm.setCollectionState(state);
				return dcm.getCollectionState();
			}
		});
		dcmView.getModel().setCollectionState(newState);
		runTask(72, notify);
	}

	// ==============================================================================
	// Entities
	// ==============================================================================

	/**
	 * Refreshes entities and hierarchy from the server, then returns: for -1 every entity, for 0 the entities
	 * at the top of the hierarchy, otherwise the children of that entity; only those of the given types when
	 * entityTypes is not null.
	 */
	public List<INode> getEntities(final int entityId, List<EntityType> entityTypes, boolean notify)
			throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				refreshEntities(dcm);
				return null;
			}
		});
		NodeManager nodeManager = dcmView.getNodeManager();
		List<INode> entities = entityId == -1 ? dcmView.getModel().getEntities() : nodeManager.getChildren(entityId);
		List<INode> result = new ArrayList<INode>();
		for (INode entity : entities) {
			if (entityTypes == null || entityTypes.contains(EntityType.values()[entity.getType()])) {
				result.add(entity);
			}
		}
		runTask(3, notify);
		return result;
	}

	/** Fetches one entity and updates it in the tree; null for ids below 1. */
	public INode getEntity(final int entityId, boolean notify) throws InterruptedException {
		if (entityId < 1) {
			return null;
		}
		INode entity = call(new Request<INode>() {
			public INode run(Dcm dcm) throws Exception {
				return DcmEntityFactory.createEntity(entityId, dcm.getEntityProperties(entityId).toArray(new Property[0]));
			}
		});
		NodeManager nodeManager = dcmView.getNodeManager();
		nodeManager.updateNode(entity);
		return nodeManager.getNode(entityId);
	}

	/** Adds the entity (at the top of the hierarchy) and returns its new id. */
	public int addEntity(final INode entity, final boolean forceAddition, boolean notify) throws InterruptedException {
		final int id = call(new Request<Integer>() {
			public Integer run(Dcm dcm) throws Exception {
				return dcm.addEntity(EntityType.values()[entity.getType()],
						DcmEntityDecomposer.toPropertyList(entity, false), forceAddition);
			}
		});
		getEntity(id, false);
		INode root = dcmView.getNodeManager().getNode(0);
		if (root != null) {
			List<Long> children = root.getChildren() == null ? new ArrayList<Long>() : root.getChildren();
			children.add((long) id);
			root.setChildren(children);
		}
		List<INode> entities = dcmView.getModel().getEntities();
		entities.add(dcmView.getNodeManager().getNode(id));
		dcmView.getModel().setEntities(entities);
		List<Long> rootIds = dcmView.getModel().getEntitiesOfRoot();
		rootIds.add((long) id);
		dcmView.getModel().setEntitiesOfRoot(rootIds);
		runTask(3, notify);
		return id;
	}

	public void updateEntity(final INode entity, final boolean forceAddition, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.setEntityProperties((int) entity.getId(), DcmEntityDecomposer.toPropertyList(entity, false),
						forceAddition);
				return null;
			}
		});
		getEntity((int) entity.getId(), false);
		runTask(3, notify);
	}

	/** Puts the child entity under the parent entity. */
	public void associateEntity(final int parentId, final int childId, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.associateEntity(parentId, childId);
				return null;
			}
		});
		NodeManager nodeManager = dcmView.getNodeManager();
		INode root = nodeManager.getNode(0);
		if (root != null && root.getChildren() != null) {
			root.getChildren().remove(Long.valueOf(childId));
		}
		nodeManager.associate(parentId, childId);
		List<Long> rootIds = dcmView.getModel().getEntitiesOfRoot();
		rootIds.remove(Long.valueOf(childId));
		dcmView.getModel().setEntitiesOfRoot(rootIds);
		runTask(3, notify);
	}

	/** Removes the entity; it becomes the view's last deleted entity (type 3). */
	public void removeEntity(final int entityId, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.removeEntity(entityId);
				refreshEntities(dcm);
				return null;
			}
		});
		runTask(3, notify);
	}

	/** The hierarchy as text, for importHierarchy. */
	public String exportHierarchy(boolean notify) throws InterruptedException {
		return call(new Request<String>() {
			public String run(Dcm dcm) throws Exception {
				return dcm.exportHierarchy();
			}
		});
	}

	public void importHierarchy(final String hierarchy, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.importHierarchy(hierarchy);
				refreshEntities(dcm);
				return null;
			}
		});
		runTask(3, notify);
	}

	/** Disables that many processor cores of the node. */
	public void disableCore(final int entityId, final int cores, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.disableCore(entityId, cores);
				return null;
			}
		});
	}

	/** Removes every policy of the entity. */
	public void clearNodePolicies(final int entityId, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				for (PolicyInfo policy : dcm.enumeratePolicies(entityId)) {
					dcm.removePolicy(policy.getId());
				}
				return null;
			}
		});
	}

	public List<EntityDiscoverInfo> discoverEntities(final String startIp, final String endIp, final String netMask,
			final ProtocolType protocolType, final List<Property> properties, boolean notify) throws InterruptedException {
		return call(new Request<List<EntityDiscoverInfo>>() {
			public List<EntityDiscoverInfo> run(Dcm dcm) throws Exception {
				return dcm.discoverEntities(startIp, endIp, netMask, protocolType, properties);
			}
		});
	}

	public ServerPowerProfile[] enumerateServerPowerProfiles(boolean notify) throws InterruptedException {
		return call(new Request<ServerPowerProfile[]>() {
			public ServerPowerProfile[] run(Dcm dcm) throws Exception {
				return dcm.enumerateServerPowerProfiles().toArray(new ServerPowerProfile[0]);
			}
		});
	}

	// ==============================================================================
	// Configuration, action log, events
	// ==============================================================================

	public String[] getActionLogRecords(final ActionLogType type, final Calendar start, final Calendar end,
			boolean notify) throws InterruptedException {
		return call(new Request<String[]>() {
			public String[] run(Dcm dcm) throws Exception {
				return dcm.getActionLogRecords(type, DcmJson.toXml(start), DcmJson.toXml(end)).toArray(new String[0]);
			}
		});
	}

	/** Reads the configuration into the model. */
	public void getConfiguration(boolean notify) throws InterruptedException {
		Map<String, String> values = call(new Request<Map<String, String>>() {
			public Map<String, String> run(Dcm dcm) throws Exception {
				return dcm.getConfiguration();
			}
		});
		dcmView.getModel().setConfiguration(DcmJson.GSON.fromJson(DcmJson.GSON.toJsonTree(values), DcmConfiguration.class));
	}

	public void setConfiguration(final DcmConfiguration configuration, boolean notify) throws InterruptedException {
		final Map<String, String> values = new LinkedHashMap<String, String>();
		JsonObject json = DcmJson.GSON.toJsonTree(configuration).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (!entry.getValue().isJsonNull()) {
				values.put(entry.getKey(), entry.getValue().getAsString());
			}
		}
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.setConfiguration(values);
				return null;
			}
		});
		dcmView.getModel().setConfiguration(configuration);
	}

	/** Reads the subscribed event handlers ("id,url") into the model. */
	public void getEventHandlers(boolean notify) throws InterruptedException {
		dcmView.getModel().setEventHandlers(call(new Request<String[]>() {
			public String[] run(Dcm dcm) throws Exception {
				return dcm.enumerateEventHandlers().toArray(new String[0]);
			}
		}));
	}

	/** Subscribes the url for events, unless it is subscribed already. */
	public void subscribeEventHandler(final String url, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				for (String handler : dcm.enumerateEventHandlers()) {
					if (handler.substring(handler.indexOf(',') + 1).equals(url)) {
						return null;
					}
				}
				dcm.subscribeEventHandler(url);
				return null;
			}
		});
		DcmEventHandler.subscribed(this, url);
	}

	/** Has the server send its events to newUrl instead of oldUrl; nothing when oldUrl is not subscribed. */
	public void moveEventHandler(final String oldUrl, final String newUrl) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				for (String handler : dcm.enumerateEventHandlers()) {
					if (handler.substring(handler.indexOf(',') + 1).equals(oldUrl)) {
						dcm.subscribeEventHandler(newUrl);
						dcm.unsubscribeEventHandler(Integer.parseInt(handler.substring(0, handler.indexOf(','))));
					}
				}
				return null;
			}
		});
	}

	public void unsubscribeEventHandler(final int id, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.unsubscribeEventHandler(id);
				return null;
			}
		});
	}

	/** Reads the subscribed predefined event types into the model. */
	public void getPredefinedEventTypes(boolean notify) throws InterruptedException {
		dcmView.getModel().setPredefinedEventTypes(call(new Request<PredefinedEventType[]>() {
			public PredefinedEventType[] run(Dcm dcm) throws Exception {
				return dcm.enumerateSubscribedPredefinedEvents().toArray(new PredefinedEventType[0]);
			}
		}));
	}

	public void subscribePredefinedEvent(final List<PredefinedEventType> types, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.subscribePredefinedEvent(types);
				return null;
			}
		});
	}

	public void unsubscribePredefinedEvent(final List<PredefinedEventType> types, boolean notify)
			throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.unsubscribePredefinedEvent(types);
				return null;
			}
		});
	}

	// ==============================================================================
	// Custom events
	// ==============================================================================

	/** The custom events of the entity, or all of them for -1. */
	public DcmCustomEvent[] getCustomEvents(final int entityId, boolean notify) throws InterruptedException {
		List<CustomEventInfo> list = call(new Request<List<CustomEventInfo>>() {
			public List<CustomEventInfo> run(Dcm dcm) throws Exception {
				return dcm.enumerateCustomEvents(entityId);
			}
		});
		DcmCustomEvent[] events = new DcmCustomEvent[list.size()];
		for (int i = 0; i < events.length; i++) {
			events[i] = toDcmCustomEvent(list.get(i));
		}
		return events;
	}

	public DcmCustomEvent getCustomEvent(final int id, boolean notify) throws InterruptedException {
		return toDcmCustomEvent(call(new Request<CustomEventInfo>() {
			public CustomEventInfo run(Dcm dcm) throws Exception {
				return dcm.getCustomEvent(id);
			}
		}));
	}

	/** Defines the event and returns its id. */
	public int defineCustomEvent(final DcmCustomEvent event, boolean notify) throws InterruptedException {
		return call(new Request<Integer>() {
			public Integer run(Dcm dcm) throws Exception {
				return dcm.defineCustomEvent(toCustomEventInfo(event));
			}
		});
	}

	public void updateCustomEvent(final DcmCustomEvent event, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.updateCustomEvent(toCustomEventInfo(event));
				return null;
			}
		});
	}

	/** Enables or disables the event as event.isEnable() says. */
	public void setEventState(final DcmCustomEvent event, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.setCustomEventState(event.getId(), event.isEnable());
				return null;
			}
		});
	}

	public void removeCustomEvent(final float id, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.removeCustomEvent((int) id);
				return null;
			}
		});
	}

	// ==============================================================================
	// Policies
	// ==============================================================================

	/** The policies of the entity, or all of them for -1. */
	public DcmPolicy[] getPolicies(final int entityId, boolean notify) throws InterruptedException {
		List<PolicyInfo> list = call(new Request<List<PolicyInfo>>() {
			public List<PolicyInfo> run(Dcm dcm) throws Exception {
				return dcm.enumeratePolicies(entityId);
			}
		});
		DcmPolicy[] policies = new DcmPolicy[list.size()];
		for (int i = 0; i < policies.length; i++) {
			policies[i] = toDcmPolicy(list.get(i));
		}
		return policies;
	}

	public DcmPolicy getPolicy(final int id, boolean notify) throws InterruptedException {
		return toDcmPolicy(call(new Request<PolicyInfo>() {
			public PolicyInfo run(Dcm dcm) throws Exception {
				return dcm.getPolicy(id);
			}
		}));
	}

	/** Defines the policy and returns its id. */
	public int setPolicy(final DcmPolicy policy, boolean notify) throws InterruptedException {
		return call(new Request<Integer>() {
			public Integer run(Dcm dcm) throws Exception {
				return dcm.setPolicy(toPolicyInfo(policy));
			}
		});
	}

	public void updatePolicy(final DcmPolicy policy, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.updatePolicy(toPolicyInfo(policy));
				return null;
			}
		});
	}

	/** Sets the time window, daily hours and days of the policy. */
	public void schedulePolicy(final DcmPolicy policy, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.schedulePolicy(toPolicyInfo(policy));
				return null;
			}
		});
	}

	/** Enables or disables the policy as policy.isEnable() says. */
	public void setPolicyState(final DcmPolicy policy, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.setPolicyState(policy.getId(), policy.isEnable());
				return null;
			}
		});
	}

	public void removePolicy(final float id, boolean notify) throws InterruptedException {
		call(new Request<Object>() {
			public Object run(Dcm dcm) throws Exception {
				dcm.removePolicy((int) id);
				return null;
			}
		});
	}

	// ==============================================================================
	// Measurements
	// ==============================================================================

	/** The samples of the range; null when there are none. */
	public PtData[] getQueryData(final int entityId, final QueryType queryType, final AggregationLevel aggregationLevel,
			final Calendar start, final Calendar end, final int aggregationPeriod, boolean notify)
			throws InterruptedException {
		return call(new Request<PtData[]>() {
			public PtData[] run(Dcm dcm) throws Exception {
				return toArray(dcm.getQueryData(entityId, queryType, aggregationLevel, DcmJson.toXml(start),
						DcmJson.toXml(end), aggregationPeriod));
			}
		});
	}

	public RawPtData getLatestQueryData(final int entityId, final QueryType queryType, boolean notify)
			throws InterruptedException {
		return call(new Request<RawPtData>() {
			public RawPtData run(Dcm dcm) throws Exception {
				return dcm.getLatestQueryData(entityId, queryType);
			}
		});
	}

	public AggregationPeriod[] getQueryAggregationPeriodList(final Calendar start, final Calendar end,
			final QueryType queryType, boolean notify) throws InterruptedException {
		return call(new Request<AggregationPeriod[]>() {
			public AggregationPeriod[] run(Dcm dcm) throws Exception {
				return dcm.getQueryAggregationPeriodList(DcmJson.toXml(start), DcmJson.toXml(end), queryType)
						.toArray(new AggregationPeriod[0]);
			}
		});
	}

	public PtData[] getMetricData(final int entityId, final MetricType metricType,
			final AggregationLevel aggregationLevel, final Calendar start, final Calendar end,
			final int aggregationPeriod, boolean notify) throws InterruptedException {
		return call(new Request<PtData[]>() {
			public PtData[] run(Dcm dcm) throws Exception {
				return dcm.getMetricData(entityId, metricType, aggregationLevel, DcmJson.toXml(start),
						DcmJson.toXml(end), aggregationPeriod).toArray(new PtData[0]);
			}
		});
	}

	/** The policy changes of the range; null when there are none. */
	public PtData[] getPolicyHistory(final int entityId, final HistoryType historyType,
			final AggregationLevel aggregationLevel, final Calendar start, final Calendar end, boolean notify)
			throws InterruptedException {
		return call(new Request<PtData[]>() {
			public PtData[] run(Dcm dcm) throws Exception {
				return toArray(dcm.getPolicyHistory(entityId, historyType, aggregationLevel, DcmJson.toXml(start),
						DcmJson.toXml(end)));
			}
		});
	}

	public ComponentFault[] getRealTimeComponentFaults(final int entityId, boolean notify) throws InterruptedException {
		return call(new Request<ComponentFault[]>() {
			public ComponentFault[] run(Dcm dcm) throws Exception {
				return dcm.getRealTimeComponentFaults(entityId).toArray(new ComponentFault[0]);
			}
		});
	}

	public TemperatureHealthSensorData[] getRealTimeTemperatureHealth(final int entityId, boolean notify)
			throws InterruptedException {
		return call(new Request<TemperatureHealthSensorData[]>() {
			public TemperatureHealthSensorData[] run(Dcm dcm) throws Exception {
				return dcm.getRealTimeTemperatureHealth(entityId).toArray(new TemperatureHealthSensorData[0]);
			}
		});
	}

	public FanFailureModelStatus getFanFailureModelStatus(final int entityId, boolean notify)
			throws InterruptedException {
		return call(new Request<FanFailureModelStatus>() {
			public FanFailureModelStatus run(Dcm dcm) throws Exception {
				return dcm.getFanFailureModelStatus(entityId);
			}
		});
	}

	public List<PredictiveFanFailureInfo> getLatestPredictiveFanFailure(boolean notify) throws InterruptedException {
		return call(new Request<List<PredictiveFanFailureInfo>>() {
			public List<PredictiveFanFailureInfo> run(Dcm dcm) throws Exception {
				return dcm.getLatestPredictiveFanFailure();
			}
		});
	}

	// ==============================================================================
	// Private api
	// ==============================================================================

	/**
	 * Runs the request as a Future between the GuiWaitDcm hooks and returns its value.
	 */
	@SuppressWarnings("unchecked")
	private <T> T call(final Request<T> request) throws InterruptedException {
		final Dcm dcm = dcmView.getModel().getDcm();
		if (dcm == null) {
			throw new InterruptedException("Not connected to the DCM server.");
		}
		Future<Result> future = executor.submit(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return new Value(request.run(dcm));
			}
		});
		if (guiWaitDcm != null) {
			guiWaitDcm.preWaitDcm();
		}
		try {
			while (true) {
				if (guiWaitDcm != null && !guiWaitDcm.waitDcm(dcmView, future)) {
					future.cancel(true);
					throw new InterruptedException();
				}
				try {
					return (T) ((Value) future.get(100, TimeUnit.MILLISECONDS)).value;
				} catch (TimeoutException e) {
					continue;
				}
			}
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			InterruptedException interruptedException = new InterruptedException(cause.getMessage());
			interruptedException.initCause(cause);
			throw interruptedException;
		} catch (InterruptedException e) {
			future.cancel(true);
			throw e;
		} finally {
			if (guiWaitDcm != null) {
				guiWaitDcm.postWaitDcm();
			}
		}
	}

	/**
	 * Reads every entity and the hierarchy, and makes the view's NodeManager (root node 0) and the model match.
	 */
	private void refreshEntities(Dcm dcm) throws Exception {
		Map<Long, INode> fresh = new LinkedHashMap<Long, INode>();
		for (EntityDetailedInfo info : dcm.enumerateEntities()) {
			fresh.put((long) info.getEntityId(),
					DcmEntityFactory.createEntity(info.getEntityId(), info.getEntityProperty().toArray(new Property[0])));
		}
		for (INode node : fresh.values()) {
			if (node.getType() != EntityType.NODE.ordinal()) {
				node.setChildren(toLongs(dcm.getChildren((int) node.getId())));
			}
		}
		for (INode node : fresh.values()) {
			if (node.getChildren() != null) {
				for (Long childId : node.getChildren()) {
					INode child = fresh.get(childId);
					if (child != null) {
						if (child.getParent() == null) {
							child.setParent(new ArrayList<Long>());
						}
						child.getParent().add(node.getId());
					}
				}
			}
		}
		Group root = new Group(dcmView.getServer() == null ? "DCM" : dcmView.getServer().getName());
		root.setId(0);
		root.setChildren(toLongs(dcm.getChildren(0)));

		NodeManager nodeManager = dcmView.getNodeManager();
		List<INode> deleted = new ArrayList<INode>();
		for (INode old : nodeManager.getNodes()) {
			if (old.getId() != 0 && !fresh.containsKey(old.getId())) {
				deleted.add(old);
				nodeManager.removeNode(old.getId());
			}
		}
		List<INode> entities = new ArrayList<INode>();
		for (INode node : fresh.values()) {
			nodeManager.updateNode(node);
			INode held = nodeManager.getNode(node.getId());
			held.setParent(node.getParent());
			held.setChildren(node.getChildren());
			entities.add(held);
		}
		nodeManager.updateNode(root);
		nodeManager.getNode(0).setChildren(root.getChildren());

		if (!deleted.isEmpty()) {
			dcmView.setLastDeletedEntities(deleted);
		}
		dcmView.getModel().setEntities(entities);
		dcmView.getModel().setEntitiesOfRoot(root.getChildren() == null ? new ArrayList<Long>() : root.getChildren());
	}

	/** Samples as an array; null when there are none (the charts take null as "no data in this range"). */
	private static PtData[] toArray(List<PtData> list) {
		return list == null || list.isEmpty() ? null : list.toArray(new PtData[0]);
	}

	private static List<Long> toLongs(List<Integer> ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		for (Integer id : ids) {
			list.add(id.longValue());
		}
		return list;
	}

	private static DcmCustomEvent toDcmCustomEvent(CustomEventInfo info) {
		if (info == null) {
			return null;
		}
		DcmCustomEvent event = new DcmCustomEvent();
		event.setId(info.getId());
		event.setEntityId(info.getEntityId());
		event.setEventType(info.getEventType());
		event.setConditionOperator(info.getConditionOperator());
		event.setThreshold(info.getThreshold());
		event.setEvalPeriod(info.getEvalPeriod());
		event.setEnable(info.isEnable());
		event.setEventDescription(info.getEventDescription());
		return event;
	}

	private static CustomEventInfo toCustomEventInfo(DcmCustomEvent event) {
		CustomEventInfo info = new CustomEventInfo();
		info.setId(event.getId());
		info.setEntityId(event.getEntityId());
		info.setEventType(event.getEventType());
		info.setConditionOperator(event.getConditionOperator());
		info.setThreshold(event.getThreshold());
		info.setEvalPeriod(event.getEvalPeriod());
		info.setEnable(event.isEnable());
		info.setEventDescription(event.getEventDescription());
		return info;
	}

	private static DcmPolicy toDcmPolicy(PolicyInfo info) {
		if (info == null) {
			return null;
		}
		DcmPolicy policy = new DcmPolicy();
		policy.setId(info.getId());
		policy.setEntityId(info.getEntityId());
		policy.setPolicyType(info.getPolicyType());
		policy.setPolicyDescription(info.getPolicyDescription());
		policy.setThreshold(info.getThreshold());
		policy.setReserveBudget(info.getReserveBudget());
		policy.setEnable(info.isEnable());
		policy.setUpdatePriorityLists(info.isUpdatePriorityLists());
		policy.getPriorityList().addAll(info.getPriorityList());
		policy.setStartTime(info.getStartTime());
		policy.setEndTime(info.getEndTime());
		policy.setStartHour(info.getStartHour());
		policy.setEndHour(info.getEndHour());
		policy.getDays().addAll(info.getDays());
		return policy;
	}

	private static PolicyInfo toPolicyInfo(DcmPolicy policy) {
		PolicyInfo info = new PolicyInfo();
		info.setId(policy.getId());
		info.setEntityId(policy.getEntityId());
		info.setPolicyType(policy.getPolicyType());
		info.setPolicyDescription(policy.getPolicyDescription());
		info.setThreshold(policy.getThreshold());
		info.setReserveBudget(policy.getReserveBudget());
		info.setEnable(policy.isEnable());
		info.setUpdatePriorityLists(policy.isUpdatePriorityLists());
		info.getPriorityList().addAll(policy.getPriorityList());
		info.setStartTime((XMLGregorianCalendar) policy.getStartTime());
		info.setEndTime((XMLGregorianCalendar) policy.getEndTime());
		info.setStartHour(policy.getStartHour());
		info.setEndHour(policy.getEndHour());
		info.getDays().addAll(policy.getDays());
		return info;
	}
}
