/*
 * Reads an environment variable's values in a snapshot newest first, and saves a list of values
 * row by row, choosing insert or update for each by whether it has an id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TeamWorksException;

import java.util.Arrays;
import java.util.List;

/** Reads and writes the env_var_value table. */
public class EnvironmentVariableValueFactory {
    private static final EnvironmentVariableValueFactory INSTANCE = new EnvironmentVariableValueFactory();

    public static EnvironmentVariableValueFactory getInstance() {
        return INSTANCE;
    }

    /** Newest first. */
    public List<EnvironmentVariableValue> findBySnapshotAndEnvVarRef(ID<POType.Snapshot> snapshotId,
            Reference<POType.EnvironmentVariable> ref) throws TeamWorksException {
        // Values with the same last_modified come higher id first; the reference is compared in
        // its external string form.
        return DAOHelper.getJdbcTemplate().query("select * from env_var_value where snapshot_id = ? and env_var_ref = ?"
            + " order by last_modified desc, env_var_value_id desc", (rs, row) -> new EnvironmentVariableValue(rs),
            ID.getDBValue(snapshotId), Reference.toExternalString(ref));
    }

    /** Inserts those without id, updates the others. */
    public void save(List<EnvironmentVariableValue> values) {
        for (EnvironmentVariableValue v : values) {
            // Builds the arguments once in update order with the id last, so that the insert can
            // use only the first six.
            Object[] args = { ID.getDBValue(v.snapshotId), Reference.toExternalString(v.envVarRef), v.name, v.value,
                v.lastModified, ID.getDBValue(v.lastModifiedBy), v.id };
            if (v.id == null) {
                // Arrays.copyOf(args, 6) keeps snapshot, reference, name, value, time and user,
                // and drops the trailing id.
                DAOHelper.getJdbcTemplate().update("insert into env_var_value (snapshot_id, env_var_ref, name, var_value,"
                    + " last_modified, last_modified_by) values (?, ?, ?, ?, ?, ?)", Arrays.copyOf(args, 6));
            } else {
                // Binds all seven arguments, with the id filling the where clause.
                DAOHelper.getJdbcTemplate().update("update env_var_value set snapshot_id = ?, env_var_ref = ?, name = ?,"
                    + " var_value = ?, last_modified = ?, last_modified_by = ? where env_var_value_id = ?", args);
            }
        }
    }
}
