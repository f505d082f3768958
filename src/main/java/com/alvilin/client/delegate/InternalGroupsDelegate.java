/*
 * Create, update and delete operations for internal user groups, and adding or removing users or
 * other groups as their members; each of the seven operations declares TeamWorksException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

/** The server's own groups and their members. Adding an existing membership does nothing. */
public interface InternalGroupsDelegate {
    /**
     * Returns a UserGroup rather than void, unlike the update and delete operations.
     */
    UserGroup createInternalGroup(UserGroup group) throws TeamWorksException;

    void updateInternalGroup(UserGroup group) throws TeamWorksException;

    void deleteInternalGroup(ID<POType.UserGroup> groupId) throws TeamWorksException;

    /**
     * Adding a membership that already exists is not an error, per the interface's rule.
     */
    void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws TeamWorksException;

    void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> groupId) throws TeamWorksException;

    /**
     * memberId is the group being nested and groupId the group that gains it, the same argument
     * order as the user methods.
     */
    void addGroupToInternalGroup(ID<POType.UserGroup> memberId, ID<POType.UserGroup> groupId)
        throws TeamWorksException;

    void removeGroupFromInternalGroup(ID<POType.UserGroup> memberId, ID<POType.UserGroup> groupId)
        throws TeamWorksException;
}
