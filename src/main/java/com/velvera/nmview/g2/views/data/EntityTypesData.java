/*
 * Mutable tally of entity counts by kind: eight per-kind ints plus a separate total, all starting
 * at 0 and set through unchecked plain setters.
 */
package com.velvera.nmview.g2.views.data;

public class EntityTypesData {
    /**
     * Stored independently of the per-kind counts; nothing here sums them, so after setRackNum(3)
     * and setNodeNum(5) getTotal still returns 0 until setTotal is called.
     */
    private int total;
    private int dataCenterNum;
    private int dcmServerNum;
    private int enclosureNum;
    private int logicalGroupNum;
    private int nodeNum;
    private int rackNum;
    private int roomNum;
    private int rowNum;

    public int getDataCenterNum() {
        return dataCenterNum;
    }

    public int getDcmServerNum() {
        return dcmServerNum;
    }

    public int getEnclosureNum() {
        return enclosureNum;
    }

    public int getLogicalGroupNum() {
        return logicalGroupNum;
    }

    public int getNodeNum() {
        return nodeNum;
    }

    public int getRackNum() {
        return rackNum;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public int getRowNum() {
        return rowNum;
    }

    public int getTotal() {
        return total;
    }

    public void setDataCenterNum(int dataCenterNum) {
        this.dataCenterNum = dataCenterNum;
    }

    public void setDcmServerNum(int dcmServerNum) {
        this.dcmServerNum = dcmServerNum;
    }

    public void setEnclosureNum(int enclosureNum) {
        this.enclosureNum = enclosureNum;
    }

    public void setLogicalGroupNum(int logicalGroupNum) {
        this.logicalGroupNum = logicalGroupNum;
    }

    public void setNodeNum(int nodeNum) {
        this.nodeNum = nodeNum;
    }

    public void setRackNum(int rackNum) {
        this.rackNum = rackNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    /**
     * Stores the value as given without comparing it to the per-kind counts, so it may differ from
     * their sum.
     */
    public void setTotal(int total) {
        this.total = total;
    }
}
