/*
 * Mutable row pairing a hierarchy node and its type label with two int counts, policies and custom
 * events; counts default to 0, and setters store any int, negatives included, without checks or
 * notification.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jhierarchy.nodes.INode;

public class EntityReportData {
    private INode entity;
    private String entityType;
    private int policyNum;
    private int customEventNum;

    public int getCustomEventNum() {
        return customEventNum;
    }

    public INode getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getPolicyNum() {
        return policyNum;
    }

    public void setCustomEventNum(int num) {
        this.customEventNum = num;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setPolicyNum(int policyNum) {
        this.policyNum = policyNum;
    }
}
