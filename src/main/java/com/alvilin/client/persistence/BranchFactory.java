/*
 * Reads branches from the branch table by project or by id. Both queries share one select prefix
 * and one row mapper, and a lookup by id that finds nothing throws.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/** Reads the branch table. */
public class BranchFactory {
    private static final BranchFactory INSTANCE = new BranchFactory();
    /**
     * Ends in a space so that a where clause can be appended directly.
     */
    private static final String SELECT = "select branch_id, project_id, name, is_archived from branch ";

    /**
     * Reads branch_id and project_id as strings and converts is_archived through
     * DAOHelper.charToBoolean.
     */
    private static final RowMapper<Branch> MAPPER = (rs, row) -> new Branch(ID.get(POType.Branch,
        rs.getString("branch_id")), ID.get(POType.Project, rs.getString("project_id")), rs.getString("name"),
        DAOHelper.charToBoolean(rs.getString("is_archived")));

    public static BranchFactory getInstance() {
        return INSTANCE;
    }

    /** By name. */
    public List<Branch> findByProject(ID<POType.Project> projectId) {
        // Returns an empty list when the project has no branches.
        return DAOHelper.getJdbcTemplate().query(SELECT + "where project_id = ? order by name", MAPPER,
            ID.getDBValue(projectId));
    }

    public Branch findByPrimaryKey(ID<POType.Branch> id) throws TeamWorksException {
        List<Branch> branches = DAOHelper.getJdbcTemplate().query(SELECT + "where branch_id = ?", MAPPER,
            ID.getDBValue(id));
        if (branches.isEmpty()) {
            throw new TeamWorksException("No branch " + id);
        }
        return branches.get(0);
    }

    /**
     * Delegates to findByPrimaryKey and throws the same exception for a missing branch.
     */
    public Branch findByBranchId(ID<POType.Branch> id) throws TeamWorksException {
        return findByPrimaryKey(id);
    }
}
