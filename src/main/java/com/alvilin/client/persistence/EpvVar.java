/*
 * Maps an epv_var row to a variable with its description, default value and last change, and finds
 * its values for a given context. Both value lookups first work out a reference to this variable
 * as seen from the context's snapshot, then ask EpvVarValueFactory using that snapshot id. When no
 * value applies now, getCurrentValue falls back to an unsaved value that carries the default.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/** A variable of an EPV (table epv_var); its values are epv_var_value rows per snapshot. */
public class EpvVar extends AbstractLibraryPO<POType.EpvVar> {
    private final String description;
    private final String defaultValue;
    private final Timestamp lastModified;
    private final ID<POType.User> lastModifiedBy;

    EpvVar(ResultSet rs) throws SQLException {
        super(POType.EpvVar, rs);
        description = rs.getString("description");
        defaultValue = rs.getString("default_value");
        lastModified = rs.getTimestamp("last_modified");
        lastModifiedBy = ID.get(POType.User, rs.getBigDecimal("last_modified_by"));
    }

    public String getExtDescription() {
        return description;
    }

    public Timestamp getLastModified() {
        return lastModified;
    }

    public ID<POType.User> getLastModifiedByUserId() {
        return lastModifiedBy;
    }

    /** The value in effect now, else a transient value holding the default. */
    public EpvVarValue getCurrentValue(VersioningContext ctx) {
        Reference<POType.EpvVar> ref = getReference(ctx);
        // Asks with the current time and no default; a null answer leads to the fallback below.
        EpvVarValue value = EpvVarValueFactory.getInstance().getCurrentValueNoDefault(ref, ctx.getSnapshotId(),
            new Date());
        // The fallback has no id, effective date or modification data, so it does not stand for a
        // stored row.
        return value != null ? value : new EpvVarValue(ctx.getSnapshotId(), ref, defaultValue);
    }

    /** Newest first. */
    public List<EpvVarValue> getEpvVarValues(VersioningContext ctx) throws TeamWorksException {
        return EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(ctx.getSnapshotId(), getReference(ctx));
    }

    /** From the context itself or one of its toolkits. */
    private Reference<POType.EpvVar> getReference(VersioningContext ctx) {
        // When the variable lives in the context's own snapshot, no search is done; otherwise
        // ReferenceHelper searches breadth first from the context for this id.
        Reference<POType.EpvVar> ref = getSnapshotId().equals(ctx.getSnapshotId()) ? null
            : ReferenceHelper.breadthFirstIdSearch(ctx, getId());
        // A search that finds nothing, like the own-snapshot case, ends in a local reference to
        // the id.
        return ref != null ? ref : Reference.getLocalReference(getId());
    }
}
