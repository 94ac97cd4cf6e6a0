/*
 * Holds one point record: an entity id, a time stored as a long, and a value in both int and long
 * form. JAXB maps its fields to and from the ptData XML type in the order given by propOrder, and
 * EnumerationDataLongTime collects these records in its queryData list. Each getter or setter
 * reads or writes one field with no checks.
 */
package com.velvera.nmview.spm.web.dcm.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ptData", propOrder = {
    "entityId",
    "time",
    "value",
    "value64"
})
public class PtDataLongTime {

    protected int entityId;
    @XmlSchemaType(name = "dateTime")
    protected long time;
    protected int value;
    // A separate long-valued field kept beside the int value. Neither field is derived from the
    // other here, so callers must set each one they need.
    protected long value64;

    /**
     * 获取entityId属性的值。
     * 
     */
    public int getEntityId() {
        return entityId;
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
     * 获取value64属性的值。
     * 
     */
    public long getValue64() {
        return value64;
    }

    /**
     * 设置entityId属性的值。
     * 
     */
    public void setEntityId(int value) {
        this.entityId = value;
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

    /**
     * 设置value64属性的值。
     * 
     */
    public void setValue64(long value) {
        this.value64 = value;
    }

}
