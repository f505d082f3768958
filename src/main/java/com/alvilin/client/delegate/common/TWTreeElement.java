/*
 * Base for rows read from a JDBC ResultSet into an id, name, version id and optional participant
 * reference; subclasses choose only the POType and the participant column name.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A library item as listed in a snapshot's tree; the participant reference is relative to that snapshot. */
public class TWTreeElement<T> {
    private final ID<T> id;
    private final String name;
    private final String versionId;
    private final Reference<POType.Participant> participantRef;

    /** participantColumn may be null. */
    public TWTreeElement(POType<T> type, ResultSet rs, String participantColumn) throws SQLException {
        // The id column name comes from the POType, so each row must hold that type's id column as
        // well as name and version_id.
        id = ID.get(type, rs.getString(type.getIdColumn()));
        name = rs.getString("name");
        versionId = rs.getString("version_id");
        // A null column name skips the read and leaves the reference null; each subclass here
        // passes a column name.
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

    public Reference<POType.Participant> getExposedParticipantRef() {
        return participantRef;
    }

    @Override
    public String toString() {
        // Gives, for example, "Hiring (id)", with the id in its own toString form.
        return name + " (" + id + ")";
    }
}
