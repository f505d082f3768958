package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.math.BigDecimal;

/**
 * A running or finished instance of a BPD (table bpd_instance).
 */
public class BPDInstance {
    private final ID<POType.BPDInstance> id;
    private final ID<POType.Snapshot> snapshotId;
    private final String bpdName;
    private final String instanceName;

    BPDInstance(ID<POType.BPDInstance> id, ID<POType.Snapshot> snapshotId, String bpdName, String instanceName) {
        this.id = id;
        this.snapshotId = snapshotId;
        this.bpdName = bpdName;
        this.instanceName = instanceName;
    }

    public ID<POType.BPDInstance> getId() {
        return id;
    }

    public BigDecimal getBpdInstanceId() {
        return new BigDecimal(ID.getUUID(id));
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public String getBpdName() {
        return bpdName;
    }

    public String getInstanceName() {
        return instanceName;
    }
}
