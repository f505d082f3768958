package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

/** Repository-side services on snapshots. */
public interface RepositoryServicesDelegate {
    /** Makes the snapshot its project's only default snapshot. */
    void setDefaultSnapshot(ID<POType.Snapshot> snapshotId) throws TeamWorksException;
}
