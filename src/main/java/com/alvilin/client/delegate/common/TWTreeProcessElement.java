/*
 * Builds a service's tree element from one result-set row and keeps its exposed_type column as
 * read.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A service in a snapshot's tree, with its TWProcess.ExposedType name. */
public class TWTreeProcessElement extends TWTreeElement<POType.TWProcess> {
    private final String exposedType;

    public TWTreeProcessElement(ResultSet rs) throws SQLException {
        // The third argument passes the column name exposed_participant_ref to the TWTreeElement
        // constructor; the UCA element passes null there.
        super(POType.TWProcess, rs, "exposed_participant_ref");
        exposedType = rs.getString("exposed_type");
    }

    public String getExposedType() {
        return exposedType;
    }
}
