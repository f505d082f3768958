/* Stand-in for the Performance Data Warehouse, which receives tracking definitions. */
package com.alvilin.api.tracking;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public final class PerformanceDataWarehouse {
    private PerformanceDataWarehouse() {
    }

    /** Receives the snapshot's tracking definitions: OK when the snapshot exists. */
    public static LoadResult load(ID<POType.Snapshot> snapshotId, String synchronizationId) {
        return new LoadResult(DAOHelper.getJdbcTemplate().queryForInt(
                "select count(*) from snapshot where snapshot_id = ?", ID.getDBValue(snapshotId)) != 0);
    }
}
