package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A library item as listed in a snapshot's tree: id, name, version id, and the participant it is
 * exposed to (a reference relative to that snapshot) when its type has one.
 */
public class TWTreeElement<T> {
    private final ID<T> id;
    private final String name;
    private final String versionId;
    private final Reference<POType.Participant> participantRef;

    /** Reads the row of the type's table; participantColumn names the participant column, or is null. */
    public TWTreeElement(POType<T> type, ResultSet rs, String participantColumn) throws SQLException {
        id = ID.get(type, rs.getString(type.getIdColumn()));
        name = rs.getString("name");
        versionId = rs.getString("version_id");
        participantRef = participantColumn == null ? null : Reference.fromExternalString(rs.getString(participantColumn));
    }

    public ID<T> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersionId() {
        return versionId;
    }

    public POType<T> getElementType() {
        return id.getType();
    }

    /** The participant the item is exposed to, null when none. */
    public Reference<POType.Participant> getExposedParticipantRef() {
        return participantRef;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
