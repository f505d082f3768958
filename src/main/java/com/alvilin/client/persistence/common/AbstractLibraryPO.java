/*
 * Reads the columns every library item shares from the current row of a result set: snapshot_id,
 * version_id, name and the id column that the item's POType names. Subclasses pass their type and
 * the row they were built from and may read further columns from the same row.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.mixin.NamedPO;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Base of the library items, which are stored per snapshot. */
public abstract class AbstractLibraryPO<T> implements NamedPO {
    private final ID<POType.Snapshot> snapshotId;
    private final ID<T> id;
    private final String versionId;
    private final String name;

    protected AbstractLibraryPO(POType<T> type, ResultSet rs) throws SQLException {
        snapshotId = ID.get(POType.Snapshot, rs.getString("snapshot_id"));
        id = ID.get(type, rs.getString(type.getIdColumn()));
        versionId = rs.getString("version_id");
        name = rs.getString("name");
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public ID<T> getId() {
        return id;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getName() {
        return name;
    }
}
