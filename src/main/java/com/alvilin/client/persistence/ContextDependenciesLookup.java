package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Looks up the toolkit dependencies of a context (table project_dependency).
 */
public class ContextDependenciesLookup {

    public List<ProjectDependency> lookup(VersioningContext context) {
        return DAOHelper.getJdbcTemplate().getJdbcOperations().query(
            "select dependency_id, target_snapshot_id from project_dependency where snapshot_id = ? order by dependency_id",
            new Object[] { ID.getDBValue(context.getSnapshotId()) }, new RowMapper<ProjectDependency>() {
                public ProjectDependency mapRow(ResultSet rs, int row) throws SQLException {
                    return new ProjectDependency(rs.getString("dependency_id"),
                        VersioningContext.forSnapshot(ID.get(POType.Snapshot, rs.getString("target_snapshot_id"))));
                }
            });
    }
}
