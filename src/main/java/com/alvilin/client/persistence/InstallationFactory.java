/*
 * Creates Installation objects, writes them to the installation and installation_migrating tables,
 * and reads them back through InstallationDAO. Callers use one shared instance from getInstance.
 * save expects the snapshot id to be set first, since that id keys both tables.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;

/** Creates and saves installation states (tables installation and installation_migrating). */
public class InstallationFactory {
    private static final InstallationFactory INSTANCE = new InstallationFactory();

    public static InstallationFactory getInstance() {
        return INSTANCE;
    }

    public Installation create() {
        return new Installation();
    }

    /** Also replaces the migrating rows. */
    public void save(Installation installation) {
        Object snapshotId = ID.getDBValue(installation.snapshotId);
        // The merge on key snapshot_id updates an existing row or inserts one, so saving twice
        // keeps one row per snapshot.
        DAOHelper.getJdbcTemplate().update("merge into installation (snapshot_id, status) key (snapshot_id) values (?, ?)",
            snapshotId, installation.getStatus());
        // Deleting before reinserting makes the stored migrating rows match the in-memory set
        // exactly; an empty set leaves no rows.
        DAOHelper.getJdbcTemplate().update("delete from installation_migrating where snapshot_id = ?", snapshotId);
        for (ID<POType.Snapshot> migrating : installation.migrating) {
            DAOHelper.getJdbcTemplate().update(
                "insert into installation_migrating (snapshot_id, migrating_snapshot_id) values (?, ?)", snapshotId,
                ID.getDBValue(migrating));
        }
    }

    /** Null when none. */
    public Installation findBySnapshotId(ID<POType.Snapshot> snapshotId) {
        return new InstallationDAO().findByInstalledSnapshotId(snapshotId, false);
    }
}
