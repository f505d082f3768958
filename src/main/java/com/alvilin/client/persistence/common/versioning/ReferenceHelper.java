/*
 * Walks a versioning context and the contexts its toolkit dependencies point to, level by level,
 * handing each to a predicate together with the dependency path from the root. The dependency
 * lookup comes from the registry. A snapshot is visited only on the first, and so shortest, path
 * that reaches it. breadthFirstIdSearch uses the walk to find the nearest snapshot whose table
 * holds a given id, and returns a Reference carrying that path.
 */
package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.client.persistence.ProjectDependency;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.Registry;
import com.alvilin.server.PsRegistryConstants;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/** Walks a context and its toolkit dependencies. */
public final class ReferenceHelper {

    /** Visited for each context; returning true stops the walk. */
    public interface ContextPredicate {
        boolean visit(DependencyPath path, VersioningContext context);
    }

    private ReferenceHelper() {
    }

    /** Visits the context, then its dependencies breadth first, each snapshot once; true when a visit stopped it. */
    public static boolean breadthFirstVisit(VersioningContext root, ContextPredicate predicate) {
        ContextDependenciesLookup lookup = (ContextDependenciesLookup) Registry.getInstance()
            .getObject(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP);
        Deque<Object[]> queue = new ArrayDeque<Object[]>();
        Set<ID<POType.Snapshot>> seen = new HashSet<ID<POType.Snapshot>>();
        queue.add(new Object[] { DependencyPath.EMPTY, root });
        // Marking the root seen before the loop keeps a dependency cycle back to it from queuing
        // it again.
        seen.add(root.getSnapshotId());
        while (!queue.isEmpty()) {
            Object[] next = queue.poll();
            DependencyPath path = (DependencyPath) next[0];
            VersioningContext context = (VersioningContext) next[1];
            // A true result stops at once, leaving queued contexts unvisited.
            if (predicate.visit(path, context)) {
                return true;
            }
            for (ProjectDependency dependency : lookup.lookup(context)) {
                VersioningContext target = dependency.getTarget();
                // Set.add returns false for a snapshot already queued, so the first path to it
                // wins and cycles end.
                if (seen.add(target.getSnapshotId())) {
                    queue.add(new Object[] { path.append(dependency.getDependencyId()), target });
                }
            }
        }
        return false;
    }

    /** From the first context, breadth first, that holds the item. */
    public static <T> Reference<T> breadthFirstIdSearch(VersioningContext root, ID<T> id) {
        POType<T> type = id.getType();
        // A one-element array carries the match out of the lambda, whose captured locals must be
        // effectively final; it stays null when no context holds the id.
        Object[] found = new Object[1];
        breadthFirstVisit(root, (path, context) -> {
            int count = DAOHelper.getJdbcTemplate().queryForInt("select count(*) from " + type.getTable()
                + " where snapshot_id = ? and " + type.getIdColumn() + " = ?",
                ID.getDBValue(context.getSnapshotId()), ID.getDBValue(id));
            if (count > 0) {
                found[0] = new Reference<T>(path, id);
                return true;
            }
            return false;
        });
        @SuppressWarnings("unchecked")
        Reference<T> result = (Reference<T>) found[0];
        return result;
    }
}
