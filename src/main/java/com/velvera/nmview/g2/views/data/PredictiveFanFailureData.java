/*
 * Mutable bean for one reading, filled through its setters and read through its getters, with no
 * checks and nothing shared between instances.
 */
package com.velvera.nmview.g2.views.data;

import java.util.Date;

/**
 * One sensor reading of a predictive fan failure record: the entity it belongs to, the record's
 * time, the sensor name and its value. Every field keeps its default until set.
 */
public class PredictiveFanFailureData {
    private int entityId;
    /**
     * Held by reference: the setter stores and the getter returns the same Date object, so a
     * caller who changes it changes this record.
     */
    private Date time;
    private String sensorName;
    /**
     * Stays 0.0 until setValue is called, so an unset value looks the same as a real zero.
     */
    private double value;

    public int getEntityId() {
        return entityId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public Date getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
