/*
 * Summary of one participant group for the client: name, id and two counts. Each is set one by one
 * after the no-argument constructor.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** A participant group of a snapshot with its member counts. */
public class ClientParticipantGroup implements IsSerializable {

    private String groupName;
    private String groupId;
    private int numMembers;
    private int numGroups;

    /**
     * No-argument constructor, as GWT RPC needs for serializable types.
     */
    public ClientParticipantGroup() {
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setNumMembers(int numMembers) {
        this.numMembers = numMembers;
    }

    public void setNumGroups(int numGroups) {
        this.numGroups = numGroups;
    }
}
