/*
 * Holds one env_var_value row: a value of an environment variable in a snapshot, with who changed
 * it last and when. Rows are read through the ResultSet constructor, or built empty through the
 * public constructor and filled with setters, and clonePO copies one.
 * EnvironmentVariableValueFactory reads the package-private fields directly when it saves, and a
 * null id there means insert.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/** A value of an environment variable for a snapshot (table env_var_value); the reference is relative to it. */
public class EnvironmentVariableValue implements Cloneable {
    /**
     * Null until the row exists; the factory's save inserts when it is null and updates by this id
     * otherwise.
     */
    BigDecimal id;
    ID<POType.Snapshot> snapshotId;
    Reference<POType.EnvironmentVariable> envVarRef;
    String name;
    String value;
    Timestamp lastModified;
    ID<POType.User> lastModifiedBy;

    public EnvironmentVariableValue() {
    }

    EnvironmentVariableValue(ResultSet rs) throws SQLException {
        id = rs.getBigDecimal("env_var_value_id");
        snapshotId = ID.get(POType.Snapshot, rs.getString("snapshot_id"));
        // The stored string is parsed with Reference.fromExternalString; save writes it back with
        // toExternalString.
        envVarRef = Reference.fromExternalString(rs.getString("env_var_ref"));
        name = rs.getString("name");
        value = rs.getString("var_value");
        lastModified = rs.getTimestamp("last_modified");
        lastModifiedBy = ID.get(POType.User, rs.getBigDecimal("last_modified_by"));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    /** A copy without id: a new row when saved. */
    public EnvironmentVariableValue clonePO() {
        try {
            // Object.clone copies the fields shallowly, so the copy shares the ID, Reference and
            // Timestamp objects.
            EnvironmentVariableValue copy = (EnvironmentVariableValue) clone();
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

    public void setEnvVarRef(Reference<POType.EnvironmentVariable> envVarRef) {
        this.envVarRef = envVarRef;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLastModifiedByUserId(ID<POType.User> userId) {
        this.lastModifiedBy = userId;
    }

    public void setLastModified(Timestamp lastModified) {
        this.lastModified = lastModified;
    }
}
