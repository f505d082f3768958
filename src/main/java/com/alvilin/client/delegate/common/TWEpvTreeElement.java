/*
 * Reads one EPV row, taking its participant from column exposed_participant_ref, as reports and
 * BPDs do.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An EPV in a snapshot's tree. */
public class TWEpvTreeElement extends TWTreeElement<POType.Epv> {
    public TWEpvTreeElement(ResultSet rs) throws SQLException {
        super(POType.Epv, rs, "exposed_participant_ref");
    }
}
