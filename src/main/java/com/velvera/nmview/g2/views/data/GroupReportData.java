/*
 * Mutable row pairing a hierarchy node and its type label with a count of children; the count
 * starts at 0, and setters store values unchecked and fire no events.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jhierarchy.nodes.INode;

public class GroupReportData {
    private INode entity;
    private String entityType;
    private int childrenNum;

    public int getChildrenNum() {
        return childrenNum;
    }

    public INode getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setChildrenNum(int childrenNum) {
        this.childrenNum = childrenNum;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
