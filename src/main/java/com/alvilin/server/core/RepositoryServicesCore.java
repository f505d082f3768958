/*
 * Makes one snapshot the default of its project. It loads the snapshot to learn its project, then
 * clears the default flag on every other snapshot in any branch of that project with one SQL
 * update. Last, it sets the flag on this snapshot and saves it through the factory.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

/** Repository services: the default snapshot of a project. */
public class RepositoryServicesCore implements RepositoryServicesDelegate {
    /** Clears is_default on the other snapshots of the project. */
    public void setDefaultSnapshot(ID<POType.Snapshot> snapshotId) throws TeamWorksException {
        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
        // The other snapshots are cleared before this one is saved, so afterwards this snapshot is
        // the only one in its project's branches whose flag is set.
        DAOHelper.getJdbcTemplate().update("update snapshot set is_default = 'F' where snapshot_id <> ? and "
            + "branch_id in (select branch_id from branch where project_id = ?)", ID.getDBValue(snapshotId),
            ID.getDBValue(snapshot.getProjectId()));
        snapshot.setIsDefault(true);
        SnapshotFactory.getInstance().save(snapshot);
    }
}
