/*
 * Queries a library item type's table within the snapshot of a versioning context, using a row
 * mapper supplied by each subclass. A reference is resolved to an id and the snapshot it lives in
 * before the query, so one reference can lead into a different snapshot than the caller's context.
 * getFactoryForPOType maps a POType to the matching shared factory.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.BPDFactory;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/** Base of the factories of library items: reads the type's table in a context's snapshot. */
public abstract class AbstractVersionedPOFactory<T extends AbstractLibraryPO<?>> {
    private final POType<?> type;
    private final RowMapper<T> mapper;

    protected AbstractVersionedPOFactory(POType<?> type, RowMapper<T> mapper) {
        this.type = type;
        this.mapper = mapper;
    }

    /** For the types that favorites name. */
    public static AbstractVersionedPOFactory<?> getFactoryForPOType(POType<?> type) {
        // Compares by identity, so only the POType constants listed here match; any other type
        // throws IllegalArgumentException.
        if (type == POType.BPD) {
            return BPDFactory.getInstance();
        } else if (type == POType.TWProcess) {
            return TWProcessFactory.getInstance();
        } else if (type == POType.Report) {
            return ReportFactory.getInstance();
        } else if (type == POType.Scoreboard) {
            return ScoreboardFactory.getInstance();
        } else if (type == POType.Epv) {
            return EpvFactory.getInstance();
        }
        throw new IllegalArgumentException("No factory for " + type);
    }

    public T findByPrimaryKey(VersioningContext ctx, Reference<?> ref) throws TeamWorksException {
        T po = findQuietlyByPrimaryKey(ctx, ref);
        if (po == null) {
            throw new TeamWorksException("No " + type + " " + ref + " from " + ctx);
        }
        return po;
    }

    /** In the context's own snapshot. */
    public T findByPrimaryKey(VersioningContext ctx, ID<?> id) throws TeamWorksException {
        return findByPrimaryKey(ctx, Reference.getLocalReference(id));
    }

    /** Null when missing. */
    public T findQuietlyByPrimaryKey(VersioningContext ctx, Reference<?> ref) {
        // A null reference and one that does not resolve both give null rather than an exception.
        ResolvedID<?> resolved = ref == null ? null : Reference.resolveQuietly(ctx, ref);
        if (resolved == null) {
            return null;
        }
        // The snapshot comes from the resolved reference, not from ctx, so a reference into
        // another snapshot is read there.
        List<T> rows = find(type.getIdColumn() + " = ? and snapshot_id = ?", ID.getDBValue(resolved.getId()),
            ID.getDBValue(resolved.getVersioningContext().getSnapshotId()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** By name. */
    public List<T> findByContext(VersioningContext ctx) {
        return find("snapshot_id = ? order by name", ID.getDBValue(ctx.getSnapshotId()));
    }

    protected List<T> find(String where, Object... args) {
        // The table name and the where text go into the SQL as is; only args are bound as
        // parameters.
        return DAOHelper.getJdbcTemplate().query("select * from " + type.getTable() + " where " + where, mapper, args);
    }
}
