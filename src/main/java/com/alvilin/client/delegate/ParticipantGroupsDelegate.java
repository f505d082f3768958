package com.alvilin.client.delegate;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.routing.Address;
import com.alvilin.data.ParticipantGroup;

import java.util.List;

/** The groups that hold the members of the participants of snapshots. */
public interface ParticipantGroupsDelegate {
    /** One per participant of the context and its toolkits. */
    List<ParticipantGroup> listParticipantGroups(VersioningContext context) throws TeamWorksException;

    /** Not to a group when the participant is unknown. */
    Address resolveAddress(VersioningContext context, Reference<POType.Participant> participantRef)
        throws TeamWorksException;

    /** Whether the group's direct members differ from the participant's default members. */
    boolean isParticipantGroupChangedFromDefault(ParticipantGroup group) throws TeamWorksException;

    void clearParticipantGroupMembership(UserGroup group) throws TeamWorksException;

    /** Resets the members to the participant's defaults. */
    void updateParticipantGroupMembership(VersioningContext context, Reference<POType.Participant> participantRef)
        throws TeamWorksException;
}
