/* Stand-in for the missing com.velvera.jdcm library: what the console knows of one DCM server, as its last requests left it (written from the callers). */
package com.velvera.jdcm.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.intel.dcm.intf.wsdl.ConnectorInfo;
import com.intel.dcm.intf.wsdl.Dcm;
import com.intel.dcm.intf.wsdl.Exception_Exception;
import com.intel.dcm.intf.wsdl.PredefinedEventType;
import com.intel.dcm.intf.wsdl.Property;
import com.velvera.jdcm.data.DcmConfiguration;
import com.velvera.jdcm.factories.DcmEntityFactory;
import com.velvera.jhierarchy.nodes.INode;

/**
 * Filled by the DcmCommander: the port, version, collection state, connectors, configuration, event handlers
 * ("id,url"), subscribed predefined events, and the entities with the ids at the top of the hierarchy.
 */
public class DcmModel {

	/** Connector display names by connector uname, of every server connected so far. */
	private static final Map<String, String> CONNECTOR_NAMES = new ConcurrentHashMap<String, String>();

	private volatile Dcm dcm;
	private volatile String version;
	private volatile boolean collectionState;
	private volatile ConnectorInfo[] connectorList = new ConnectorInfo[0];
	private volatile DcmConfiguration configuration;
	private volatile String[] eventHandlers;
	private volatile PredefinedEventType[] predefinedEventTypes;
	private volatile List<INode> entities = new ArrayList<INode>();
	private volatile List<Long> entitiesOfRoot = new ArrayList<Long>();

	public static String getConnectorDisplyName(String connectorUName) {
		if (connectorUName == null) {
			return null;
		}
		String name = CONNECTOR_NAMES.get(connectorUName);
		return name == null ? connectorUName : name;
	}

	public Dcm getDcm() {
		return dcm;
	}

	public void setDcm(Dcm dcm) {
		this.dcm = dcm;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean getCollectionState() {
		return collectionState;
	}

	public void setCollectionState(boolean collectionState) {
		this.collectionState = collectionState;
	}

	public ConnectorInfo[] getConnectorList() {
		return connectorList;
	}

	public void setConnectorList(ConnectorInfo[] connectorList) {
		for (ConnectorInfo connectorInfo : connectorList) {
			if (connectorInfo.getUname() != null && connectorInfo.getDisplayName() != null) {
				CONNECTOR_NAMES.put(connectorInfo.getUname(), connectorInfo.getDisplayName());
			}
		}
		this.connectorList = connectorList;
	}

	public DcmConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(DcmConfiguration configuration) {
		this.configuration = configuration;
	}

	public String[] getEventHandlers() {
		return eventHandlers;
	}

	public void setEventHandlers(String[] eventHandlers) {
		this.eventHandlers = eventHandlers;
	}

	public PredefinedEventType[] getPredefinedEventTypes() {
		return predefinedEventTypes;
	}

	public void setPredefinedEventTypes(PredefinedEventType[] predefinedEventTypes) {
		this.predefinedEventTypes = predefinedEventTypes;
	}

	/** The entities of the last full refresh (a copy). */
	public List<INode> getEntities() {
		return new ArrayList<INode>(entities);
	}

	public void setEntities(List<INode> entities) {
		this.entities = new ArrayList<INode>(entities);
	}

	/** Fetches these entities from the server now. */
	public List<INode> getEntities(List<Integer> ids) throws Exception_Exception {
		List<INode> list = new ArrayList<INode>();
		for (Integer id : ids) {
			list.add(DcmEntityFactory.createEntity(id, dcm.getEntityProperties(id).toArray(new Property[0])));
		}
		return list;
	}

	public List<Long> getEntitiesOfRoot() {
		return new ArrayList<Long>(entitiesOfRoot);
	}

	public void setEntitiesOfRoot(List<Long> entitiesOfRoot) {
		this.entitiesOfRoot = new ArrayList<Long>(entitiesOfRoot);
	}
}
