/*
 * Represents an undercover agent row whose enabled flag can be changed in the database directly.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An undercover agent (table uca). */
public class UnderCoverAgentDef extends AbstractLibraryPO<POType.UCA> {

    UnderCoverAgentDef(ResultSet rs) throws SQLException {
        super(POType.UCA, rs);
    }

    /** Written to uca.enabled at once. */
    public void setIsEnabled(boolean enabled) {
        // The update is keyed by both snapshot and agent id, so only this snapshot's row changes;
        // nothing on the object itself is updated.
        DAOHelper.getJdbcTemplate().update("update uca set enabled = ? where snapshot_id = ? and uca_id = ?",
            DAOHelper.booleanToChar(enabled), ID.getDBValue(getSnapshotId()), ID.getDBValue(getId()));
    }
}
