package com.alvilin.bpd.runtime.monitor;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.ArrayList;
import java.util.List;

/** Which BPD instances to find: one by id, else those not completed (of the given snapshots, if any). */
public class BPDInstanceSearchFilter {
    private BPDInstanceId bpdInstanceId;
    private final List<ID<POType.Snapshot>> snapshots = new ArrayList<ID<POType.Snapshot>>();

    public BPDInstanceId getBpdInstanceId() {
        return bpdInstanceId;
    }

    public void setBpdInstanceId(BPDInstanceId bpdInstanceId) {
        this.bpdInstanceId = bpdInstanceId;
    }

    public List<ID<POType.Snapshot>> getSnapshots() {
        return snapshots;
    }

    public void addSnapshot(ID<POType.Snapshot> snapshotId) {
        snapshots.add(snapshotId);
    }
}
