/*
 * Reads one report row; its participant comes from column exposed_participant_ref, read by
 * TWTreeElement's constructor.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A report in a snapshot's tree. */
public class TWReportTreeElement extends TWTreeElement<POType.Report> {
    public TWReportTreeElement(ResultSet rs) throws SQLException {
        super(POType.Report, rs, "exposed_participant_ref");
    }
}
