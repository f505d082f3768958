/*
 * Pairs a reference with the versioning context it was written against, and checks that it still
 * reaches a row. The check follows the dependency path from that stored context, then counts rows
 * in the target type's table for the resolved snapshot and id.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;

/** A reference together with the context it is based on. */
public final class BasedReference<T> {
    private final VersioningContext context;
    private final Reference<T> reference;

    private BasedReference(VersioningContext context, Reference<T> reference) {
        this.context = context;
        this.reference = reference;
    }

    public static <T> BasedReference<T> get(VersioningContext ctx, Reference<T> ref) {
        return new BasedReference<T>(ctx, ref);
    }

    /** Throws when the reference does not reach an existing row from its base context. */
    public static void check(VersioningContext ctx, BasedReference<?> basedRef) throws TeamWorksException {
        // Resolution starts from the stored context, not from ctx, which appears only in the
        // exception message; a missing dependency step gives null and so the exception.
        ResolvedID<?> resolved = Reference.resolveQuietly(basedRef.context, basedRef.reference);
        POType<?> type = basedRef.reference.getTargetType();
        if (resolved == null || DAOHelper.getJdbcTemplate().queryForInt("select count(*) from " + type.getTable()
            + " where snapshot_id = ? and " + type.getIdColumn() + " = ?",
            ID.getDBValue(resolved.getVersioningContext().getSnapshotId()), ID.getDBValue(resolved.getId())) == 0) {
            throw new TeamWorksException("Reference " + basedRef.reference + " does not resolve from " + ctx);
        }
    }
}
