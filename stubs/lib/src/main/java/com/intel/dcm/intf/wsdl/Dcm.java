/*
 * Stand-in for the missing DCM web-service port type: the operations of the DCM server that the console's
 * commander uses. Dcm_Service describes the transport; the server stand-in implements this interface.
 * Entity id 0 is the top of the hierarchy; -1 asks for all entities where an id filter is taken.
 */
package com.intel.dcm.intf.wsdl;

import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public interface Dcm {
	String getVersion() throws Exception_Exception;

	XMLGregorianCalendar getSystemTime() throws Exception_Exception;

	boolean getCollectionState() throws Exception_Exception;

	void setCollectionState(boolean state) throws Exception_Exception;

	/** Every entity with all its properties (ENTITY_TYPE holds the EntityType value). */
	List<EntityDetailedInfo> enumerateEntities() throws Exception_Exception;

	/** Ids of the direct children of an entity; 0 gives the entities at the top of the hierarchy. */
	List<Integer> getChildren(int entityId) throws Exception_Exception;

	List<Property> getEntityProperties(int entityId) throws Exception_Exception;

	int addEntity(EntityType entityType, List<Property> properties, boolean forceAddition) throws Exception_Exception;

	void setEntityProperties(int entityId, List<Property> properties, boolean forceAddition) throws Exception_Exception;

	void associateEntity(int parentId, int childId) throws Exception_Exception;

	/** Removes the entity; its children that are left without a parent go to the top of the hierarchy. */
	void removeEntity(int entityId) throws Exception_Exception;

	/** The whole hierarchy (entities, properties, links) as one text that importHierarchy takes back. */
	String exportHierarchy() throws Exception_Exception;

	/** Adds the entities and links of an exported hierarchy. */
	void importHierarchy(String hierarchy) throws Exception_Exception;

	/** Disables that many processor cores of a node (0 enables all). */
	void disableCore(int entityId, int cores) throws Exception_Exception;

	List<ConnectorInfo> enumerateConnectors() throws Exception_Exception;

	List<EntityDiscoverInfo> discoverEntities(String startIp, String endIp, String netMask, ProtocolType protocolType,
			List<Property> properties) throws Exception_Exception;

	List<ServerPowerProfile> enumerateServerPowerProfiles() throws Exception_Exception;

	List<String> getActionLogRecords(ActionLogType type, XMLGregorianCalendar start, XMLGregorianCalendar end)
			throws Exception_Exception;

	/** Configuration values by name (the names of DcmConfiguration's properties, e.g. "costPerKwHr"). */
	Map<String, String> getConfiguration() throws Exception_Exception;

	void setConfiguration(Map<String, String> configuration) throws Exception_Exception;

	int subscribeEventHandler(String url) throws Exception_Exception;

	void unsubscribeEventHandler(int id) throws Exception_Exception;

	/** One "id,url" string per subscribed event handler. */
	List<String> enumerateEventHandlers() throws Exception_Exception;

	void subscribePredefinedEvent(List<PredefinedEventType> types) throws Exception_Exception;

	void unsubscribePredefinedEvent(List<PredefinedEventType> types) throws Exception_Exception;

	List<PredefinedEventType> enumerateSubscribedPredefinedEvents() throws Exception_Exception;

	int defineCustomEvent(CustomEventInfo customEvent) throws Exception_Exception;

	void updateCustomEvent(CustomEventInfo customEvent) throws Exception_Exception;

	void removeCustomEvent(int id) throws Exception_Exception;

	CustomEventInfo getCustomEvent(int id) throws Exception_Exception;

	List<CustomEventInfo> enumerateCustomEvents(int entityId) throws Exception_Exception;

	void setCustomEventState(int id, boolean enable) throws Exception_Exception;

	int setPolicy(PolicyInfo policy) throws Exception_Exception;

	void updatePolicy(PolicyInfo policy) throws Exception_Exception;

	/** Stores the schedule fields (startTime, endTime, startHour, endHour, days) of the policy with policy.id. */
	void schedulePolicy(PolicyInfo policy) throws Exception_Exception;

	void setPolicyState(int id, boolean enable) throws Exception_Exception;

	void removePolicy(int id) throws Exception_Exception;

	PolicyInfo getPolicy(int id) throws Exception_Exception;

	List<PolicyInfo> enumeratePolicies(int entityId) throws Exception_Exception;

	List<PtData> getQueryData(int entityId, QueryType queryType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end, int aggregationPeriod) throws Exception_Exception;

	RawPtData getLatestQueryData(int entityId, QueryType queryType) throws Exception_Exception;

	List<AggregationPeriod> getQueryAggregationPeriodList(XMLGregorianCalendar start, XMLGregorianCalendar end,
			QueryType queryType) throws Exception_Exception;

	List<PtData> getMetricData(int entityId, MetricType metricType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end, int aggregationPeriod) throws Exception_Exception;

	List<PtData> getPolicyHistory(int entityId, HistoryType historyType, AggregationLevel aggregationLevel,
			XMLGregorianCalendar start, XMLGregorianCalendar end) throws Exception_Exception;

	List<ComponentFault> getRealTimeComponentFaults(int entityId) throws Exception_Exception;

	List<TemperatureHealthSensorData> getRealTimeTemperatureHealth(int entityId) throws Exception_Exception;

	FanFailureModelStatus getFanFailureModelStatus(int entityId) throws Exception_Exception;

	List<PredictiveFanFailureInfo> getLatestPredictiveFanFailure() throws Exception_Exception;
}
