/*
 * Manages the server's own user groups through UserGroupFactory, and their memberships through
 * direct SQL on two join tables. Group records are checked by name only on creation. Membership
 * changes bind ids straight into merge and delete statements. getOrCreateGroup is a static helper
 * for callers that need a group by name, whether or not it exists yet.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

/** The server's own groups (table usr_grp) and their members (grp_mem_usr, grp_mem_grp). */
public class GroupCore implements InternalGroupsDelegate {
    /** Created when there is none. */
    public static UserGroup getOrCreateGroup(String name) {
        UserGroup group = UserGroupFactory.getInstance().findByName(name);
        if (group == null) {
            // A new group uses the given name as both its group name and display name.
            group = new UserGroup();
            group.setGroupName(name);
            group.setDisplayName(name);
            UserGroupFactory.getInstance().save(group);
        }
        return group;
    }

    public UserGroup createInternalGroup(UserGroup group) throws TeamWorksException {
        // A duplicate name is rejected up front. The returned group is whatever save gives back.
        if (UserGroupFactory.getInstance().findByName(group.getGroupName()) != null) {
            throw new TeamWorksException("A group named " + group.getGroupName() + " exists already");
        }
        return UserGroupFactory.getInstance().save(group);
    }

    public void updateInternalGroup(UserGroup group) throws TeamWorksException {
        // Saves as given, without createInternalGroup's name check.
        UserGroupFactory.getInstance().save(group);
    }

    public void deleteInternalGroup(ID<POType.UserGroup> groupId) throws TeamWorksException {
        UserGroupFactory.getInstance().delete(groupId);
    }

    public void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId)
        throws TeamWorksException {
        // Ids are bound in column order, group first and then user.
        DAOHelper.getJdbcTemplate().update("merge into grp_mem_usr (group_id, user_id) values (?, ?)",
            ID.getDBValue(groupId), ID.getDBValue(userId));
    }

    public void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId)
        throws TeamWorksException {
        // Deleting a pair that is absent changes no rows, and the returned count is ignored.
        DAOHelper.getJdbcTemplate().update("delete from grp_mem_usr where group_id = ? and user_id = ?",
            ID.getDBValue(groupId), ID.getDBValue(userId));
    }

    public void addGroupToInternalGroup(ID<POType.UserGroup> memberId, ID<POType.UserGroup> groupId)
        throws TeamWorksException {
        // The parameters arrive member first but are bound group first to match the column list.
        // Swapping them would invert the membership.
        DAOHelper.getJdbcTemplate().update("merge into grp_mem_grp (group_id, member_group_id) values (?, ?)",
            ID.getDBValue(groupId), ID.getDBValue(memberId));
    }

    public void removeGroupFromInternalGroup(ID<POType.UserGroup> memberId, ID<POType.UserGroup> groupId)
        throws TeamWorksException {
        // Uses the same group-first binding as the add, so the pair removed is the one added.
        DAOHelper.getJdbcTemplate().update("delete from grp_mem_grp where group_id = ? and member_group_id = ?",
            ID.getDBValue(groupId), ID.getDBValue(memberId));
    }
}
