/*
 * Resolves a reference by following each dependency id through the project_dependency table,
 * starting at the given context's snapshot, until it reaches the snapshot that holds the item.
 * Equality covers both path and id, so one item reached through different paths gives unequal
 * references. The external form is the path's slash-ended form followed by the ID's
 * prefix-dot-value form.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.io.Serializable;
import java.util.List;

/** A library item's id and the dependency path to its snapshot from a root context; external form {@code dep/dep/<ID>}. */
public final class Reference<T> implements Serializable {

    private final DependencyPath dependencyPath;
    private final ID<T> id;

    public Reference(DependencyPath dependencyPath, ID<T> id) {
        // A null path becomes EMPTY, so dependencyPath is never null and the external form and
        // equals need no null checks.
        this.dependencyPath = dependencyPath == null ? DependencyPath.EMPTY : dependencyPath;
        this.id = id;
    }

    public DependencyPath getDependencyPath() {
        return dependencyPath;
    }

    public POType<T> getTargetType() {
        return id.getType();
    }

    public static <T> ID<T> getTargetId(Reference<T> ref) {
        return ref == null ? null : ref.id;
    }

    public static <T> Reference<T> getLocalReference(ID<T> id) {
        return new Reference<T>(DependencyPath.EMPTY, id);
    }

    /** Seen from a context that reaches the reference's root through the path. */
    public static <T> Reference<T> prepend(DependencyPath path, Reference<T> ref) {
        // Example: path x and a reference with path y to item i give path x, y to i.
        return ref == null ? null : new Reference<T>(path.append(ref.dependencyPath), ref.id);
    }

    public static String toExternalString(Reference<?> ref) {
        return ref == null ? null : ref.dependencyPath.toExternalString() + ID.toExternalString(ref.id);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <T> Reference<T> fromExternalString(String external) {
        if (external == null) {
            return null;
        }
        DependencyPath path = DependencyPath.EMPTY;
        // Every part before the last is a dependency id and the last is the ID. "d1/d2/25.k" gives
        // path d1, d2 and ID 25.k; a string without a slash gives the empty path.
        String[] parts = external.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            path = path.append(parts[i]);
        }
        return new Reference(path, ID.fromExternalString(parts[parts.length - 1]));
    }

    /** Null when a step of the path is missing. */
    public static <T> ResolvedID<T> resolveQuietly(VersioningContext context, Reference<T> ref) {
        VersioningContext current = context;
        for (String dependencyId : ref.dependencyPath.getDependencyIds()) {
            List<String> targets = DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(
                "select target_snapshot_id from project_dependency where snapshot_id = ? and dependency_id = ?",
                String.class, ID.getDBValue(current.getSnapshotId()), dependencyId);
            if (targets.isEmpty()) {
                return null;
            }
            // Only the first target row is used. Each step builds a non-tip snapshot context, so
            // with a non-empty path the resolved context is never a tip.
            current = VersioningContext.forSnapshot(ID.get(POType.Snapshot, targets.get(0)));
        }
        return new ResolvedID<T>(current, ref.id);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Reference)) {
            return false;
        }
        Reference<?> other = (Reference<?>) o;
        return dependencyPath.equals(other.dependencyPath) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return dependencyPath.hashCode() * 31 + id.hashCode();
    }

    @Override
    public String toString() {
        return toExternalString(this);
    }
}
