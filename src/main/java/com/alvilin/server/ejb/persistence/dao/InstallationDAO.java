/*
 * Builds an Installation for a snapshot from its installation row, plus the ids of the snapshots
 * listed for it in installation_migrating. acquireInstallationLock does the same read with for
 * update, so the row stays locked until the surrounding transaction ends.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/** Reads installation states (tables installation and installation_migrating); null when absent. */
public class InstallationDAO {

    private static final RowMapper<Installation> MAPPER = (rs, row) -> {
        Installation installation = InstallationFactory.getInstance().create();
        installation.setSnapshotId(ID.get(POType.Snapshot, rs.getString("snapshot_id")));
        // getInt returns 0 for SQL NULL, so wasNull is checked: a null status leaves the
        // installation's status unset instead of being mapped from 0.
        int status = rs.getInt("status");
        if (!rs.wasNull()) {
            installation.setStatus(InstallationStatus.valueOf(status));
        }
        return installation;
    };

    /** With its row locked (select ... for update). */
    public Installation acquireInstallationLock(ID<POType.Snapshot> snapshotId) {
        return findByInstalledSnapshotId(snapshotId, true);
    }

    public Installation findByInstalledSnapshotId(ID<POType.Snapshot> snapshotId, boolean forUpdate) {
        List<Installation> found = DAOHelper.getJdbcTemplate().query("select snapshot_id, status from installation "
            + "where snapshot_id = ?" + (forUpdate ? " for update" : ""), MAPPER, ID.getDBValue(snapshotId));
        // With no installation row the method returns null and skips the migrating query.
        if (found.isEmpty()) {
            return null;
        }
        Installation installation = found.get(0);
        // Adds each migrating snapshot id in query order; with none, the installation is left as
        // the mapper built it.
        for (String migrating : DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(
                "select migrating_snapshot_id from installation_migrating where snapshot_id = ?", String.class,
                ID.getDBValue(snapshotId))) {
            installation.addSnapshotMigratingInstances(ID.get(POType.Snapshot, migrating));
        }
        return installation;
    }
}
