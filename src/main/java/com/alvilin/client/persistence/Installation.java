/*
 * Holds one snapshot's installation status and the set of snapshots it migrated, in memory until
 * InstallationFactory.save writes them. The factory reads snapshotId and migrating directly, so
 * both stay package-private.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.LinkedHashSet;
import java.util.Set;

/** A snapshot's installation state (table installation) and the snapshots it migrated (installation_migrating). */
public class Installation {
    ID<POType.Snapshot> snapshotId;
    private InstallationStatus status;
    /**
     * A LinkedHashSet drops a snapshot added twice and keeps insertion order, which is the order
     * save inserts the rows in.
     */
    final Set<ID<POType.Snapshot>> migrating = new LinkedHashSet<ID<POType.Snapshot>>();

    Installation() {
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    /** Null when unset. */
    public Integer getStatus() {
        return status == null ? null : status.code;
    }

    public InstallationStatus getInstallationStatus() {
        return status;
    }

    public void setStatus(InstallationStatus status) {
        this.status = status;
    }

    public void addSnapshotMigratingInstances(ID<POType.Snapshot> snapshotId) {
        migrating.add(snapshotId);
    }

    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances() {
        return migrating;
    }
}
