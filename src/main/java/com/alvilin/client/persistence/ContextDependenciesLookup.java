/*
 * Lists a context's toolkit dependencies from project_dependency, ordered by dependency_id, and
 * gives each target snapshot its own versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.List;

/** Looks up the toolkit dependencies of a context (table project_dependency). */
public class ContextDependenciesLookup {
    public List<ProjectDependency> lookup(VersioningContext context) {
        // Each row becomes a ProjectDependency whose context comes from
        // VersioningContext.forSnapshot on target_snapshot_id; an empty list means the snapshot
        // has no dependency rows.
        return DAOHelper.getJdbcTemplate().query(
            "select dependency_id, target_snapshot_id from project_dependency where snapshot_id = ? order by dependency_id",
            (rs, row) -> new ProjectDependency(rs.getString("dependency_id"),
                VersioningContext.forSnapshot(ID.get(POType.Snapshot, rs.getString("target_snapshot_id")))),
            ID.getDBValue(context.getSnapshotId()));
    }
}
