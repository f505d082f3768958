/*
 * Holds a user group's columns for reading and writing through UserGroupFactory. A null id marks a
 * group not yet stored: UserGroupFactory.save inserts it and then sets id directly, which is why
 * id is package-private and has no setter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A group of users and groups (table usr_grp). Group type 4 marks a participant group. */
public class UserGroup {
    ID<POType.UserGroup> id;
    private String name;
    private String displayName;
    private String description;
    /**
     * Starts at 0 for a new group, but becomes null when read from a row whose group_type is null.
     */
    private Integer groupType = 0;
    private ID<POType.UserGroup> parentGroupId;

    public UserGroup() {
    }

    public ID<POType.UserGroup> getId() {
        return id;
    }

    /**
     * getGroupId and getId return the same field, as do getGroupName and getName.
     */
    public ID<POType.UserGroup> getGroupId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return name;
    }

    public void setGroupName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public ID<POType.UserGroup> getParentGroupId() {
        return parentGroupId;
    }

    /** The team manager group; null clears it. */
    public void setParentGroupId(ID<POType.UserGroup> parentGroupId) {
        this.parentGroupId = parentGroupId;
    }
}
