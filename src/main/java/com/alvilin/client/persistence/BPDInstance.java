/*
 * Holds a BPD instance's id and name as read by BPDInstanceFactory; both are fixed at
 * construction.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** An instance of a BPD (table bpd_instance). */
public class BPDInstance {
    private final ID<POType.BPDInstance> id;
    private final String instanceName;

    /**
     * Package-private; the factory's row mapper builds these.
     */
    BPDInstance(ID<POType.BPDInstance> id, String instanceName) {
        this.id = id;
        this.instanceName = instanceName;
    }

    public ID<POType.BPDInstance> getId() {
        return id;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
