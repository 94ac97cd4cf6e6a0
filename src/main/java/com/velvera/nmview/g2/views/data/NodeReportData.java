/*
 * Mutable row pairing a hierarchy node with three text fields: its type, policy status and node
 * status. All start null, and setters store any string, null included, without checks or
 * notification, so getters return null until set.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jhierarchy.nodes.INode;

public class NodeReportData {
    private INode entity;
    private String entityType;
    private String policyStatus;
    private String nodeStatus;

    public INode getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public String getPolicyStatus() {
        return policyStatus;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setNodeStatus(String nodeStatus) {
        this.nodeStatus = nodeStatus;
    }

    public void setPolicyStatus(String policyStatus) {
        this.policyStatus = policyStatus;
    }
}
