/* Stand-in for the missing com.velvera.jdcm library: a network discovery the console runs through a DCM server (written from the callers). */
package com.velvera.jdcm.data;

import java.util.ArrayList;
import java.util.List;

import com.intel.dcm.intf.wsdl.EntityDiscoverInfo;
import com.intel.dcm.intf.wsdl.EntityProperty;
import com.intel.dcm.intf.wsdl.Property;
import com.intel.dcm.intf.wsdl.ProtocolType;

/**
 * The address range, protocol and credential properties of one discovery, its status and what it found.
 */
public class NetworkDiscoveryTask {
	private long id;
	private ProtocolType protocolType;
	private String startIP;
	private String endIP;
	private String netMask;
	private boolean onlyDiscoverVelvera;
	private List<Property> properties = new ArrayList<Property>();
	private volatile String status = "Waiting";
	private List<EntityDiscoverInfo> entityDiscoverInfos = new ArrayList<EntityDiscoverInfo>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(ProtocolType protocolType) {
		this.protocolType = protocolType;
	}

	public String getStartIP() {
		return startIP;
	}

	public void setStartIP(String startIP) {
		this.startIP = startIP;
	}

	public String getEndIP() {
		return endIP;
	}

	public void setEndIP(String endIP) {
		this.endIP = endIP;
	}

	public String getNetMask() {
		return netMask;
	}

	public void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public boolean isOnlyDiscoverVelvera() {
		return onlyDiscoverVelvera;
	}

	public void setOnlyDiscoverVelvera(boolean onlyDiscoverVelvera) {
		this.onlyDiscoverVelvera = onlyDiscoverVelvera;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties == null ? new ArrayList<Property>() : properties;
	}

	/** The property of that name; one with a null value when the task has none. */
	public Property getProperty(EntityProperty name) {
		for (Property property : properties) {
			if (property.getName() == name) {
				return property;
			}
		}
		Property property = new Property();
		property.setName(name);
		return property;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<EntityDiscoverInfo> getEntityDiscoverInfos() {
		return entityDiscoverInfos;
	}

	public void setEntityDiscoverInfos(List<EntityDiscoverInfo> entityDiscoverInfos) {
		this.entityDiscoverInfos = entityDiscoverInfos;
	}
}
