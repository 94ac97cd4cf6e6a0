/*
 * Holds one raw point record: a period, a time stored as a long, and an int value. JAXB maps it to
 * and from the rawPtData XML type in period, time, value order, and EnumerationRawDataLongTime
 * keeps a list of these records. Each accessor reads or writes one field.
 */
package com.velvera.nmview.spm.web.dcm.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rawPtData", propOrder = {
    "period",
    "time",
    "value"
})
public class RawPtDataLongTime {

    protected int period;
    // Stored as a plain long number even though it is marked with the dateTime schema type.
    @XmlSchemaType(name = "dateTime")
    protected long time;
    protected int value;

    /**
     * 获取period属性的值。
     * 
     */
    public int getPeriod() {
        return period;
    }

    /**
     * 获取time属性的值。
     * 
     */
    public long getTime() {
        return time;
    }

    /**
     * 获取value属性的值。
     * 
     */
    public int getValue() {
        return value;
    }

    /**
     * 设置period属性的值。
     * 
     */
    public void setPeriod(int value) {
        this.period = value;
    }

    /**
     * 设置time属性的值。
     * 
     */
    public void setTime(long value) {
        this.time = value;
    }

    /**
     * 设置value属性的值。
     * 
     */
    public void setValue(int value) {
        this.value = value;
    }

}
