/*
 * Bean for one measured quantity that announces changes to min, avg and max through java.beans
 * property events. It holds the minimum, average, maximum and current value, with a unit and a
 * name. Four static labels are read from the application's message bundle when the class is
 * initialized. Registration is per property name, and one removal call clears every name a
 * listener was registered under.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.nmview.Application;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

public class QueryDataMinAvgMax {

    /**
     * These four are evaluated during class initialization, so the first use of any member of the
     * class triggers the message lookups.
     */
    public static final String ENTIRE_POWER = Application.MESSAGES.getString("QueryDataMinAvgMax.EntirePower");

    public static final String CPU_POWER = Application.MESSAGES.getString("QueryDataMinAvgMax.CPUPower");

    public static final String MEM_POWER = Application.MESSAGES.getString("QueryDataMinAvgMax.MemoryPower");

    public static final String INLET_TEMPERATURE = Application.MESSAGES
        .getString("QueryDataMinAvgMax.InletTemperature");

    private String name;
    private int min;
    private int avg;
    private int max;
    private int value;
    private boolean status;
    private String unit;
    private PropertyChangeSupport propertyChangeSupport;

    public QueryDataMinAvgMax() {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Assigns fields directly instead of calling setters, so no events fire, and status stays at
     * its default false.
     */
    public QueryDataMinAvgMax(String name, int min, int avg, int max, int value, String unit) {
        propertyChangeSupport = new PropertyChangeSupport(this);
        this.name = name;
        this.min = min;
        this.avg = avg;
        this.max = max;
        this.value = value;
        this.unit = unit;
    }

    public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propName, listener);
    }

    public int getAvg() {
        return avg;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public String getName() {
        return name;
    }

    public boolean getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
        // Iterates a snapshot of registrations; each named one for this listener arrives wrapped
        // in a PropertyChangeListenerProxy and is removed, so a listener on "min" and "max" is
        // dropped from both.
        for (PropertyChangeListener registered : propertyChangeSupport.getPropertyChangeListeners()) {
            if (registered instanceof PropertyChangeListenerProxy
                && ((PropertyChangeListenerProxy) registered).getListener().equals(listener)) {
                propertyChangeSupport.removePropertyChangeListener(
                    ((PropertyChangeListenerProxy) registered).getPropertyName(), listener);
            }
        }
    }

    public void setAvg(int avg) {
        int oldAvg = this.avg;
        this.avg = avg;
        // PropertyChangeSupport compares the boxed Integer values, so setAvg(40) when avg is
        // already 40 fires nothing.
        propertyChangeSupport.firePropertyChange("avg", oldAvg, avg);
    }

    public void setMax(int max) {
        int oldMax = this.max;
        this.max = max;
        propertyChangeSupport.firePropertyChange("max", oldMax, max);
    }

    public void setMin(int min) {
        int oldMin = this.min;
        this.min = min;
        propertyChangeSupport.firePropertyChange("min", oldMin, min);
    }

    /**
     * setUnit and setValue store without firing, so listeners on "unit" or "value" are never
     * called by this class.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
