/*
 * All reads go through find, which binds snapshot id and reference as the first two parameters and
 * appends a clause tail with its own extra parameters. Each row is one value of a reference within
 * a snapshot, with effective-on and last-modified times. save inserts or updates each value in
 * turn, and remove deletes by id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/** Reads and writes the epv_var_value table. */
public class EpvVarValueFactory {
    private static final EpvVarValueFactory INSTANCE = new EpvVarValueFactory();

    public static EpvVarValueFactory getInstance() {
        return INSTANCE;
    }

    /** Newest last modified first. */
    public List<EpvVarValue> findBySnapshotAndEpvVarRef(ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> ref) {
        // Rows with equal last_modified are ordered by id descending, so the order is the same on
        // every call.
        return find("order by last_modified desc, epv_var_value_id desc", snapshotId, ref);
    }

    public List<EpvVarValue> findValuesAfterCutoffBySnapshotAndEpvVarRef(ID<POType.Snapshot> snapshotId,
            Reference<POType.EpvVar> ref, Date cutoff) {
        // Only values effective strictly after the cutoff are returned, oldest effective first;
        // the Date is wrapped in a Timestamp so the time of day is bound along with the date.
        return find("and effective_on > ? order by effective_on", snapshotId, ref, new Timestamp(cutoff.getTime()));
    }

    /** The latest effective at the date, null when none. */
    public EpvVarValue getCurrentValueNoDefault(Reference<POType.EpvVar> ref, ID<POType.Snapshot> snapshotId, Date at) {
        // Values effective at or before the date are ordered newest effective first, then newest
        // modified, so the first row is the one in force. For example, with values effective at
        // times 10 and 30 and a date of 20, the value at 10 is returned.
        List<EpvVarValue> values = find("and effective_on <= ? order by effective_on desc, last_modified desc",
            snapshotId, ref, new Timestamp(at.getTime()));
        return values.isEmpty() ? null : values.get(0);
    }

    /** Inserts those without id (setting it), updates the others. */
    public void save(List<EpvVarValue> values) {
        for (EpvVarValue v : values) {
            // The arguments follow the update statement's placeholders, with the id last for its
            // where clause.
            Object[] args = { ID.getDBValue(v.snapshotId), Reference.toExternalString(v.epvVarRef), v.value,
                v.effectiveOn, v.lastModified, ID.getDBValue(v.lastModifiedBy), ID.getDBValue(v.id) };
            if (v.id == null) {
                KeyHolder keys = new GeneratedKeyHolder();
                DAOHelper.getJdbcTemplate().getJdbcOperations().update(con -> {
                    PreparedStatement ps = con.prepareStatement("insert into epv_var_value (snapshot_id, epv_var_ref,"
                        + " var_value, effective_on, last_modified, last_modified_by) values (?, ?, ?, ?, ?, ?)",
                        new String[] { "epv_var_value_id" });
                    // Only the first six arguments are bound, because the insert has six
                    // placeholders and no id column.
                    new ArgumentPreparedStatementSetter(Arrays.copyOf(args, 6)).setValues(ps);
                    return ps;
                }, keys);
                // The generated key is stored on the value, so saving it again takes the update
                // branch.
                v.id = ID.get(POType.EpvVarValue, keys.getKey().toString());
            } else {
                DAOHelper.getJdbcTemplate().update("update epv_var_value set snapshot_id = ?, epv_var_ref = ?,"
                    + " var_value = ?, effective_on = ?, last_modified = ?, last_modified_by = ? where epv_var_value_id = ?",
                    args);
            }
        }
    }

    public void remove(Collection<ID<POType.EpvVarValue>> ids) {
        for (ID<POType.EpvVarValue> id : ids) {
            // One delete runs per id; an empty collection runs no statement.
            DAOHelper.getJdbcTemplate().update("delete from epv_var_value where epv_var_value_id = ?", ID.getDBValue(id));
        }
    }

    private List<EpvVarValue> find(String tail, ID<POType.Snapshot> snapshotId, Reference<POType.EpvVar> ref,
            Object... more) {
        // Extra arguments follow in the order their placeholders appear in the tail.
        Object[] args = new Object[2 + more.length];
        args[0] = ID.getDBValue(snapshotId);
        args[1] = Reference.toExternalString(ref);
        System.arraycopy(more, 0, args, 2, more.length);
        return DAOHelper.getJdbcTemplate().query(
            "select * from epv_var_value where snapshot_id = ? and epv_var_ref = ? " + tail,
            (rs, row) -> new EpvVarValue(rs), args);
    }
}
