package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;

/**
 * Creates and saves installation states (tables installation and installation_migrating); reads
 * them through {@link InstallationDAO}.
 */
public class InstallationFactory {
    private static final InstallationFactory INSTANCE = new InstallationFactory();

    public static InstallationFactory getInstance() {
        return INSTANCE;
    }

    /** A new installation state, not yet saved. */
    public Installation create() {
        return new Installation();
    }

    /** Writes the installation row and replaces its migrating rows. */
    public void save(Installation installation) {
        Object snapshotId = ID.getDBValue(installation.snapshotId);
        DAOHelper.getJdbcTemplate().update("merge into installation (snapshot_id, status) key (snapshot_id) values (?, ?)",
            snapshotId, installation.getStatus());
        DAOHelper.getJdbcTemplate().update("delete from installation_migrating where snapshot_id = ?", snapshotId);
        for (ID<POType.Snapshot> migrating : installation.migrating) {
            DAOHelper.getJdbcTemplate().update(
                "insert into installation_migrating (snapshot_id, migrating_snapshot_id) values (?, ?)", snapshotId,
                ID.getDBValue(migrating));
        }
    }

    /** The snapshot's installation state, null when it has none. */
    public Installation findBySnapshotId(ID<POType.Snapshot> snapshotId) {
        return new InstallationDAO().findByInstalledSnapshotId(snapshotId, false);
    }
}
