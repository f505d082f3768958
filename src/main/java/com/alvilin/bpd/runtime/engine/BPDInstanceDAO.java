/*
 * Static helpers that each run SQL updates through the shared JDBC template from DAOHelper and
 * turn a zero row count into a TeamWorksException naming the instance.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

/** Writes BPD instances (table bpd_instance) and their tasks (table task). */
public final class BPDInstanceDAO {
    private BPDInstanceDAO() {
    }

    public static void migrateToNewSnapshot(BPDInstance instance, ID<POType.Snapshot> snapshotId)
        throws TeamWorksException {
        // Points the instance's row at the given snapshot; both ids are converted by ID.getDBValue
        // before being bound as parameters.
        int rows = DAOHelper.getJdbcTemplate().update("update bpd_instance set snapshot_id = ? where bpd_instance_id = ?",
            ID.getDBValue(snapshotId), ID.getDBValue(instance.getId()));
        // Zero rows means no bpd_instance row had that id, so nothing was changed.
        if (rows == 0) {
            throw new TeamWorksException("No BPD instance " + instance.getId());
        }
    }

    /** Also its tasks. */
    public static void delete(BPDInstanceId id) throws TeamWorksException {
        // Task rows are removed before the instance row, and their count is ignored because an
        // instance may have no tasks.
        DAOHelper.getJdbcTemplate().update("delete from task where bpd_instance_id = ?", id.getId());
        if (DAOHelper.getJdbcTemplate().update("delete from bpd_instance where bpd_instance_id = ?", id.getId()) == 0) {
            throw new TeamWorksException("No BPD instance " + id);
        }
    }
}
