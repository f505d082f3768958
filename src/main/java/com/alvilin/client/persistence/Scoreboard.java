/*
 * Represents a scoreboard row with its participant reference, and lists the reports it shows from
 * scoreboard_report on demand. The base class reads the common columns, and this class adds
 * participant_ref.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/** A scoreboard (table scoreboard) and its reports (table scoreboard_report). */
public class Scoreboard extends AbstractLibraryPO<POType.Scoreboard> {
    private final Reference<POType.Participant> participantRef;

    Scoreboard(ResultSet rs) throws SQLException {
        super(POType.Scoreboard, rs);
        // participant_ref holds the reference in its external string form, parsed once here.
        participantRef = Reference.fromExternalString(rs.getString("participant_ref"));
    }

    /** Relative to the scoreboard's snapshot. */
    public Reference<POType.Participant> getParticipantRef() {
        return participantRef;
    }

    /**
     * Queries on every call, matching rows by both this scoreboard's snapshot and id, so the same
     * scoreboard id in another snapshot lists its own reports.
     */
    public List<ScoreboardReportLink> getScoreboardReportLinks() {
        return DAOHelper.getJdbcTemplate().query(
            "select report_ref from scoreboard_report where snapshot_id = ? and scoreboard_id = ?",
            (rs, row) -> new ScoreboardReportLink(Reference.<POType.Report>fromExternalString(rs.getString(1))),
            ID.getDBValue(getSnapshotId()), ID.getDBValue(getId()));
    }
}
