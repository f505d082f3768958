/*
 * Represents a report row; AbstractLibraryPO reads its snapshot, id, version and name, with the id
 * column taken from POType.Report.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A report (table report). */
public class Report extends AbstractLibraryPO<POType.Report> {

    Report(ResultSet rs) throws SQLException {
        super(POType.Report, rs);
    }
}
