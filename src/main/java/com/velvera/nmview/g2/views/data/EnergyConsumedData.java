/*
 * Bean holding one entity's energy figures for a date range and announcing changes through
 * java.beans property events. The figures are whole, CPU and memory totals, their matching costs,
 * and a unit. Listeners register under a property name. Each observing setter keeps the old value,
 * stores the new one and fires under a fixed name, and one removal call detaches a listener from
 * every name. The entity and its type are plain fields that fire nothing.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jhierarchy.nodes.INode;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

public class EnergyConsumedData {
    private INode entity;
    private String entityType;
    private String startDate;
    private String endDate;
    private float total;
    private float cpu;
    private float memory;
    private float totalCost;
    private float cpuCost;
    private float memoryCost;
    private String unit;
    /**
     * Created in both constructors before any setter runs, because every observing setter fires
     * through it.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public EnergyConsumedData() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public EnergyConsumedData(String startDate, String endDate, float total, float cpu, float memory, float totalCost,
            float cpuCost, float memoryCost, String unit) {
        // Setters are used so values take the same path as later updates; no listener can be
        // registered yet, so these events reach nobody.
        propertyChangeSupport = new PropertyChangeSupport(this);
        setStartDate(startDate);
        setEndDate(endDate);
        setTotal(total);
        setCpu(cpu);
        setMemory(memory);
        setTotalCost(totalCost);
        setCpuCost(cpuCost);
        setMemoryCost(memoryCost);
        setUnit(unit);
    }

    /**
     * Only named registration exists here, so a listener hears just the name it asked for, matched
     * exactly: "cpu cost" with its space, not "cpuCost".
     */
    public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propName, listener);
    }

    public float getCpu() {
        return cpu;
    }

    public float getCpuCost() {
        return cpuCost;
    }

    public String getEndDate() {
        return endDate;
    }

    public INode getEntity() {
        return entity;
    }

    public String getEntityType() {
        return entityType;
    }

    public float getMemory() {
        return memory;
    }

    public float getMemoryCost() {
        return memoryCost;
    }

    public String getStartDate() {
        return startDate;
    }

    public float getTotal() {
        return total;
    }

    public float getTotalCost() {
        return totalCost;
    }

    public String getUnit() {
        return unit;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Drops an unnamed registration first; named registrations are returned below wrapped in
        // PropertyChangeListenerProxy objects and are handled in the loop.
        propertyChangeSupport.removePropertyChangeListener(listener);
        // Walks a snapshot array, so removing inside the loop is allowed; a listener added under
        // "cpu" and "unit" shows up as two proxies and is removed from both.
        for (PropertyChangeListener l : propertyChangeSupport.getPropertyChangeListeners()) {
            if (l instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) l).getListener().equals(listener)) {
                propertyChangeSupport.removePropertyChangeListener(((PropertyChangeListenerProxy) l).getPropertyName(), listener);
            }
        }
    }

    public void setCpu(float cpu) {
        float oldCpu = this.cpu;
        this.cpu = cpu;
        // Old and new values are boxed to Float, and PropertyChangeSupport skips the event when
        // they are equal, so setting 2.5f over 2.5f notifies nobody.
        propertyChangeSupport.firePropertyChange("cpu", oldCpu, cpu);
    }

    public void setCpuCost(float cpuCost) {
        float oldCpuCost = this.cpuCost;
        this.cpuCost = cpuCost;
        propertyChangeSupport.firePropertyChange("cpu cost", oldCpuCost, cpuCost);
    }

    public void setEndDate(String endDate) {
        String oldEndDate = this.endDate;
        this.endDate = endDate;
        propertyChangeSupport.firePropertyChange("endDate", oldEndDate, endDate);
    }

    /**
     * Unlike the figure setters, this method and setEntityType fire no event.
     */
    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setMemory(float mem) {
        float oldMem = this.memory;
        this.memory = mem;
        propertyChangeSupport.firePropertyChange("memory", oldMem, mem);
    }

    public void setMemoryCost(float memCost) {
        float oldMemCost = this.memoryCost;
        this.memoryCost = memCost;
        propertyChangeSupport.firePropertyChange("memory cost", oldMemCost, memCost);
    }

    public void setStartDate(String startDate) {
        String oldStartDate = this.startDate;
        this.startDate = startDate;
        propertyChangeSupport.firePropertyChange("startDate", oldStartDate, startDate);
    }

    public void setTotal(float total) {
        float oldTotal = this.total;
        this.total = total;
        propertyChangeSupport.firePropertyChange("total", oldTotal, total);
    }

    public void setTotalCost(float totalCost) {
        float oldTotalCost = this.totalCost;
        this.totalCost = totalCost;
        propertyChangeSupport.firePropertyChange("total cost", oldTotalCost, totalCost);
    }

    public void setUnit(String unit) {
        String oldUnit = this.unit;
        this.unit = unit;
        propertyChangeSupport.firePropertyChange("unit", oldUnit, unit);
    }
}
