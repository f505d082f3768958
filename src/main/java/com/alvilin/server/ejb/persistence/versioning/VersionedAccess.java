/*
 * Scopes work to a snapshot on each thread. readAccess installs a SnapshotContext for a versioning
 * context on the calling thread while a callable runs, and code inside reads it through
 * getThreadSnapshotContext. Nested calls stack, because each call saves and restores the previous
 * context. A SnapshotContext looks up a library item's version id and name in the table of the
 * item's type, for its own snapshot.
 */
package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksCallable;

import java.util.List;

/** Runs work with a context as the thread's snapshot context. */
public final class VersionedAccess {
    private static final VersionedAccess INSTANCE = new VersionedAccess();

    /**
     * Held per thread, so work running on different threads at the same time each sees its own
     * snapshot.
     */
    private final ThreadLocal<SnapshotContext> current = new ThreadLocal<SnapshotContext>();

    private VersionedAccess() {
    }

    public static VersionedAccess get() {
        return INSTANCE;
    }

    /** Then restores the previous context. */
    public <T, E extends Exception> T readAccess(VersioningContext ctx, TeamWorksCallable<T, E> callable) throws E {
        // The previous value is restored in finally, so after a nested call or an exception the
        // outer context, or null, is back in place.
        SnapshotContext previous = current.get();
        current.set(new SnapshotContext(ctx));
        try {
            return callable.call();
        } finally {
            current.set(previous);
        }
    }

    /** Null outside readAccess. */
    public SnapshotContext getThreadSnapshotContext() {
        return current.get();
    }

    /** The snapshot that a thread reads library items from. */
    public static final class SnapshotContext {
        private final VersioningContext context;

        SnapshotContext(VersioningContext context) {
            this.context = context;
        }

        /** Null when the snapshot has no such item. */
        public POVersionSummary getPOVersionSummary(ID<?> id) {
            POType<?> type = id.getType();
            // A type without a table is answered with null and no query is run.
            if (type.getTable() == null) {
                return null;
            }
            // The table and id column come from the item's type and the snapshot id from the
            // context; the first row found is used.
            List<POVersionSummary> found = DAOHelper.getJdbcTemplate().query("select version_id, name from "
                + type.getTable() + " where snapshot_id = ? and " + type.getIdColumn() + " = ?",
                (rs, row) -> new POVersionSummary(id, rs.getString(1), rs.getString(2)),
                ID.getDBValue(context.getSnapshotId()), ID.getDBValue(id));
            return found.isEmpty() ? null : found.get(0);
        }
    }
}
