/*
 * Maps an epv row to a library object with its description, and reads its variables from epv_var
 * the first time they are asked for. The variable list is cached in the object and found by the
 * epv's own snapshot and id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** An exposed process value set (table epv) and its variables (table epv_var). */
public class Epv extends AbstractLibraryPO<POType.Epv> {
    private final String description;
    /**
     * Null until getEpvVars first runs; not final because it is filled lazily.
     */
    private List<EpvVar> epvVars;

    Epv(ResultSet rs) throws SQLException {
        super(POType.Epv, rs);
        description = rs.getString("description");
    }

    /**
     * Same value as getId.
     */
    public ID<POType.Epv> getEpvId() {
        return getId();
    }

    public String getDescription() {
        return description;
    }

    /** By name; read once. */
    public List<EpvVar> getEpvVars() {
        // An empty result is still a non-null list, so it too is read only once.
        if (epvVars == null) {
            epvVars = DAOHelper.getJdbcTemplate().query(
                "select * from epv_var where snapshot_id = ? and epv_id = ? order by name",
                (rs, row) -> new EpvVar(rs), ID.getDBValue(getSnapshotId()), ID.getDBValue(getId()));
        }
        return epvVars;
    }
}
