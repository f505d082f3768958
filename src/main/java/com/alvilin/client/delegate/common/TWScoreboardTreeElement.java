/*
 * Reads one scoreboard row; unlike EPVs, reports and BPDs, its participant comes from column
 * participant_ref.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A scoreboard in a snapshot's tree. */
public class TWScoreboardTreeElement extends TWTreeElement<POType.Scoreboard> {
    public TWScoreboardTreeElement(ResultSet rs) throws SQLException {
        super(POType.Scoreboard, rs, "participant_ref");
    }
}
