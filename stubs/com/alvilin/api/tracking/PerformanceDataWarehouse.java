/*
 * Stand-in for the Performance Data Warehouse, which receives the tracking definitions of snapshots.
 */
package com.alvilin.api.tracking;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PerformanceDataWarehouse {
    /** The last synchronization id received per snapshot. */
    private static final Map<ID<POType.Snapshot>, String> received =
            Collections.synchronizedMap(new HashMap<ID<POType.Snapshot>, String>());

    private PerformanceDataWarehouse() {
    }

    /** Receives the snapshot's tracking definitions: OK when the snapshot exists. */
    public static LoadResult load(ID<POType.Snapshot> snapshotId, String synchronizationId) {
        int rows = DAOHelper.getJdbcTemplate().queryForInt(
                "select count(*) from snapshot where snapshot_id = ?", ID.getDBValue(snapshotId));
        if (rows == 0) {
            return new LoadResult(false);
        }
        received.put(snapshotId, synchronizationId);
        return new LoadResult(true);
    }

    /** The synchronization id of the last definitions received for the snapshot, null when none. */
    public static String getLastSynchronizationId(ID<POType.Snapshot> snapshotId) {
        return received.get(snapshotId);
    }
}
