/*
 * Builds an undercover agent's tree element from one result-set row and turns its enabled column
 * into a boolean.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An undercover agent in a snapshot's tree. */
public class UCATreeElement extends TWTreeElement<POType.UCA> {
    private final boolean enabled;

    public UCATreeElement(ResultSet rs) throws SQLException {
        // Passes null as the column name, where the service element passes
        // exposed_participant_ref.
        super(POType.UCA, rs, null);
        // The column is read as a string and converted by DAOHelper.charToBoolean, as the favorite
        // flags are.
        enabled = DAOHelper.charToBoolean(rs.getString("enabled"));
    }

    public boolean isEnabled() {
        return enabled;
    }
}
