/*
 * Mutable holder pairing one hierarchy node with one DcmPolicy; the explicit no-argument
 * constructor leaves both null until the setters store them.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jdcm.data.DcmPolicy;
import com.velvera.jhierarchy.nodes.INode;

public class PolicyReportData {
    private INode entity;
    private DcmPolicy policy;

    public PolicyReportData() {

    }

    public INode getEntity() {
        return entity;
    }

    public DcmPolicy getPolicy() {
        return policy;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }

    public void setPolicy(DcmPolicy policy) {
        this.policy = policy;
    }
}
