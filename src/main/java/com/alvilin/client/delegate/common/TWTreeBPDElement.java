/*
 * Reads one BPD row with three participant references: exposed_participant_ref through the base
 * class, plus business_data_participant_ref and perf_metric_participant_ref read here.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A BPD in a snapshot's tree, with the participants it is exposed to. */
public class TWTreeBPDElement extends TWTreeElement<POType.BPD> {
    private final Reference<POType.Participant> businessDataParticipantRef;
    private final Reference<POType.Participant> perfMetricParticipantRef;

    public TWTreeBPDElement(ResultSet rs) throws SQLException {
        super(POType.BPD, rs, "exposed_participant_ref");
        // Both extra columns are read unconditionally with Reference.fromExternalString, so the
        // row must contain them or getString throws SQLException.
        businessDataParticipantRef = Reference.fromExternalString(rs.getString("business_data_participant_ref"));
        perfMetricParticipantRef = Reference.fromExternalString(rs.getString("perf_metric_participant_ref"));
    }

    public Reference<POType.Participant> getExposedBusinessDataParticipantRef() {
        return businessDataParticipantRef;
    }

    public Reference<POType.Participant> getExposedPerformanceMetricParticipantRef() {
        return perfMetricParticipantRef;
    }
}
