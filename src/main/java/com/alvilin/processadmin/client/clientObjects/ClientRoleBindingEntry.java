/*
 * Client view of a participant group within a snapshot. It holds the group's name, id, reference
 * and numeric type, where it is used, its member principals, and separate member and task counts.
 * Only the group name and participant reference can be read back here; the other fields are
 * write-only through setters.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.List;

/** A participant group of a snapshot with its members and uses; its id is the snapshot's id. */
public class ClientRoleBindingEntry extends AbstractClientObject {

    private String groupName;
    private String groupId;
    private String participantRef;
    /**
     * Kept as a bare int code.
     */
    private int groupType;
    private List<String> whereUsed;
    /**
     * Set independently of numberMembers, which nothing here keeps in step with the list's size.
     */
    private List<ClientPrincipal> members;
    /**
     * A count set on its own, so it can differ from members.size().
     */
    private int numberMembers;
    private int numberTasks;

    public ClientRoleBindingEntry() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getParticipantRef() {
        return participantRef;
    }

    public void setParticipantRef(String participantRef) {
        this.participantRef = participantRef;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setWhereUsed(List<String> whereUsed) {
        this.whereUsed = whereUsed;
    }

    public void setMembers(List<ClientPrincipal> members) {
        this.members = members;
    }

    public void setNumberMembers(int numberMembers) {
        this.numberMembers = numberMembers;
    }

    public void setNumberTasks(int numberTasks) {
        this.numberTasks = numberTasks;
    }
}
