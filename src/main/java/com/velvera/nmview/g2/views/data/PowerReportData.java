/*
 * Mutable row of power figures for one hierarchy node: total, CPU and memory power as ints, plus a
 * type label. Nothing links the total to the CPU and memory parts, and each value is stored as
 * given, unchecked and without change events.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jhierarchy.nodes.INode;

public class PowerReportData {
    private INode entity;
    private String entityType;
    private int totalPower;
    private int cpuPower;
    private int memoryPower;

    public int getCpuPower() {
        return cpuPower;
    }

    public INode getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getMemoryPower() {
        return memoryPower;
    }

    public int getTotalPower() {
        return totalPower;
    }

    public void setCpuPower(int cpuPower) {
        this.cpuPower = cpuPower;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setMemoryPower(int memoryPower) {
        this.memoryPower = memoryPower;
    }

    public void setTotalPower(int totalPower) {
        this.totalPower = totalPower;
    }
}
