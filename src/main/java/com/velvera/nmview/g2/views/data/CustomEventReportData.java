/*
 * Mutable holder that pairs one hierarchy node with one custom event through plain getters and
 * setters; both start null, and the setters store the given references without checks.
 */
package com.velvera.nmview.g2.views.data;

import com.velvera.jdcm.data.DcmCustomEvent;
import com.velvera.jhierarchy.nodes.INode;

public class CustomEventReportData {
    private INode entity;
    private DcmCustomEvent customEvent;

    public DcmCustomEvent getCustomEvent() {
        return customEvent;
    }

    public INode getEntity() {
        return entity;
    }

    public void setCustomEvent(DcmCustomEvent customEvent) {
        this.customEvent = customEvent;
    }

    public void setEntity(INode entity) {
        this.entity = entity;
    }
}
