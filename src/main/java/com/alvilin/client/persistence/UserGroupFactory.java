/*
 * Reads, inserts, updates and deletes rows of usr_grp through one shared instance. All reads go
 * through find, which appends a caller's clause to SELECT and maps each row with MAPPER. save
 * picks insert or update by whether the group has an id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/** Reads and writes the usr_grp table. */
public class UserGroupFactory {
    private static final UserGroupFactory INSTANCE = new UserGroupFactory();
    private static final String SELECT =
        "select group_id, group_name, display_name, description, group_type, parent_group_id from usr_grp ";

    private static final RowMapper<UserGroup> MAPPER = (rs, row) -> {
        UserGroup g = new UserGroup();
        g.id = ID.get(POType.UserGroup, rs.getBigDecimal("group_id"));
        g.setGroupName(rs.getString("group_name"));
        g.setDisplayName(rs.getString("display_name"));
        g.setDescription(rs.getString("description"));
        // getInt returns 0 for a SQL null, so wasNull tells a stored 0 from a missing type and
        // keeps null as null.
        int type = rs.getInt("group_type");
        g.setGroupType(rs.wasNull() ? null : type);
        g.setParentGroupId(ID.get(POType.UserGroup, rs.getBigDecimal("parent_group_id")));
        return g;
    };

    public static UserGroupFactory getInstance() {
        return INSTANCE;
    }

    public UserGroup findByPrimaryKey(ID<POType.UserGroup> id) throws TeamWorksException {
        List<UserGroup> groups = find("where group_id = ?", ID.getDBValue(id));
        if (groups.isEmpty()) {
            throw new TeamWorksException("No group " + id);
        }
        return groups.get(0);
    }

    /** Null when there is none. */
    public UserGroup findByName(String name) {
        List<UserGroup> groups = find("where group_name = ?", name);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** clause: where and order by. */
    public List<UserGroup> find(String clause, Object... args) {
        return DAOHelper.getJdbcTemplate().query(SELECT + clause, MAPPER, args);
    }

    /** Inserts the group when it has no id yet (setting the id), else updates it. */
    public UserGroup save(UserGroup g) {
        // The first five values feed the insert, and all six, with the id last, feed the update's
        // where clause.
        Object[] args = { g.getGroupName(), g.getDisplayName(), g.getDescription(), g.getGroupType(),
            ID.getDBValue(g.getParentGroupId()), ID.getDBValue(g.getId()) };
        if (g.getId() == null) {
            DAOHelper.getJdbcTemplate().update("insert into usr_grp (group_name, display_name, description, "
                + "group_type, parent_group_id) values (?, ?, ?, ?, ?)", Arrays.copyOf(args, 5));
            // The new id is found again by group name, so the insert depends on group_name picking
            // out one row; if several match, the first returned is taken.
            g.id = findByName(g.getGroupName()).getId();
        } else {
            DAOHelper.getJdbcTemplate().update("update usr_grp set group_name = ?, display_name = ?, "
                + "description = ?, group_type = ?, parent_group_id = ? where group_id = ?", args);
        }
        return g;
    }

    /** Also the membership rows that name it. */
    public void delete(ID<POType.UserGroup> id) {
        Object v = ID.getDBValue(id);
        // Membership rows are removed before the group row so none refer to a deleted group;
        // grp_mem_grp loses rows where the group is either the container or the member.
        DAOHelper.getJdbcTemplate().update("delete from grp_mem_usr where group_id = ?", v);
        DAOHelper.getJdbcTemplate().update("delete from grp_mem_grp where group_id = ? or member_group_id = ?", v, v);
        DAOHelper.getJdbcTemplate().update("delete from usr_grp where group_id = ?", v);
    }
}
