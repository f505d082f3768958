/*
 * Immutable record that links a participant of a snapshot, by id and name, to the user group that
 * holds its members. All four values are set once in the constructor and only read back.
 * SyncSnapshotPreview keys its participant entries by the participant name held here.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A participant of a snapshot with the group that holds its members. */
public class ParticipantGroup {
    private final ID<POType.Snapshot> snapshotId;
    private final ID<POType.Participant> participantId;
    private final String participantName;
    private final ID<POType.UserGroup> groupId;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public ParticipantGroup(ID<POType.Snapshot> snapshotId, ID<POType.Participant> participantId,
            String participantName, ID<POType.UserGroup> groupId) {
        this.snapshotId = snapshotId;
        this.participantId = participantId;
        this.participantName = participantName;
        this.groupId = groupId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public ID<POType.Participant> getParticipantId() {
        return participantId;
    }

    public String getParticipantName() {
        return participantName;
    }

    public ID<POType.UserGroup> getGroupId() {
        return groupId;
    }
}
