package com.velvera.nmview.spm.web.dcm.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly, and propOrder fixes the XML element order:
 * enumerationHandle, expirationDate, then queryData.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enumerationData", propOrder = {
    "enumerationHandle",
    "expirationDate",
    "queryData"
})
public class EnumerationDataLongTime {

	protected int enumerationHandle;
    // The value is held as a long although the schema names it dateTime. This class does no
    // conversion between the two.
    @XmlSchemaType(name = "dateTime")
    protected long expirationDate;
    // With nillable, a null entry in the list is written as a nil element instead of being
    // dropped.
    @XmlElement(nillable = true)
    protected List<PtDataLongTime> queryData;

    /**
     * 获取enumerationHandle属性的值。
     * 
     */
    public int getEnumerationHandle() {
        return enumerationHandle;
    }

    /**
     * 获取expirationDate属性的值。
     * 
     */
    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Gets the value of the queryData property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the queryData property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getQueryData().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PtDataLongTime }
     * 
     * 
     * @return
     *     The value of the queryData property.
     */
    public List<PtDataLongTime> getQueryData() {
    	
        // The list is created on first access, so callers never get null, even when no queryData
        // was unmarshalled.
        if (queryData == null) {
        	queryData = new ArrayList<PtDataLongTime>();
        }
        return this.queryData;
    }

    /**
     * 设置enumerationHandle属性的值。
     * 
     */
    public void setEnumerationHandle(int value) {
        this.enumerationHandle = value;
    }

    /**
     * 设置expirationDate属性的值。
     * 
     */
    public void setExpirationDate(long value) {
        this.expirationDate = value;
    }

}
