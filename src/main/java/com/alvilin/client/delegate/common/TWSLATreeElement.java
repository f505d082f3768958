/*
 * Reads one SLA row whose participant is in column participant_ref rather than
 * exposed_participant_ref, as with scoreboards.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A service level agreement in a snapshot's tree. */
public class TWSLATreeElement extends TWTreeElement<POType.SLA> {
    public TWSLATreeElement(ResultSet rs) throws SQLException {
        super(POType.SLA, rs, "participant_ref");
    }

    /**
     * Returns the same value as getExposedParticipantRef, under a name suited to SLAs.
     */
    public Reference<POType.Participant> getParticipantRef() {
        return getExposedParticipantRef();
    }
}
