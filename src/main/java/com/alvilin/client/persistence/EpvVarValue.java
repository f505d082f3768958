/*
 * Holds one epv_var_value row: a value of an EPV variable in a snapshot, the time it takes effect
 * and its last change. Values come from a result-set row or, as an unsaved default, from the
 * three-argument constructor, and clonePO copies one as a new row. The fields are package-private
 * so the factory in this package can reach them.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/** A value of an EPV variable for a snapshot (table epv_var_value); the reference is relative to it. */
public class EpvVarValue implements Cloneable {
    ID<POType.EpvVarValue> id;
    ID<POType.Snapshot> snapshotId;
    Reference<POType.EpvVar> epvVarRef;
    String value;
    Timestamp effectiveOn;
    Timestamp lastModified;
    ID<POType.User> lastModifiedBy;

    /** Transient. */
    EpvVarValue(ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> epvVarRef, String value) {
        this.snapshotId = snapshotId;
        this.epvVarRef = epvVarRef;
        this.value = value;
    }

    EpvVarValue(ResultSet rs) throws SQLException {
        id = ID.get(POType.EpvVarValue, rs.getBigDecimal("epv_var_value_id"));
        snapshotId = ID.get(POType.Snapshot, rs.getString("snapshot_id"));
        // The reference is stored as an external string and parsed back here.
        epvVarRef = Reference.fromExternalString(rs.getString("epv_var_ref"));
        value = rs.getString("var_value");
        effectiveOn = rs.getTimestamp("effective_on");
        lastModified = rs.getTimestamp("last_modified");
        lastModifiedBy = ID.get(POType.User, rs.getBigDecimal("last_modified_by"));
    }

    public ID<POType.EpvVarValue> getId() {
        return id;
    }

    /**
     * Returns the same id as getId.
     */
    public ID<POType.EpvVarValue> getEpvVarValueId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public Timestamp getEffectiveOn() {
        return effectiveOn;
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    /** A copy without id: a new row when saved. */
    public EpvVarValue clonePO() {
        try {
            // Shallow copy: the copy shares the ID, Reference and Timestamp objects, and only id
            // is cleared.
            EpvVarValue copy = (EpvVarValue) clone();
            copy.id = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Not reached, because the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public void setLastModifiedByUserId(ID<POType.User> userId) {
        this.lastModifiedBy = userId;
    }

    public void setLastModified(Timestamp lastModified) {
        this.lastModified = lastModified;
    }
}
