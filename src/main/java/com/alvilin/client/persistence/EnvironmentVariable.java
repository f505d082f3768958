/*
 * Maps an env_var row to a library object and adds its default value and intermediate flag;
 * EnvironmentVariableFactory builds one per row.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** An environment variable (table env_var); its values are env_var_value rows per snapshot. */
public class EnvironmentVariable extends AbstractLibraryPO<POType.EnvironmentVariable> {
    private final String defaultValue;
    private final boolean intermediate;

    EnvironmentVariable(ResultSet rs) throws SQLException {
        super(POType.EnvironmentVariable, rs);
        // Null when the column is null; getDefaultValue returns it unchanged.
        defaultValue = rs.getString("default_value");
        // is_intermediate is stored as a character and converted with DAOHelper.charToBoolean.
        intermediate = DAOHelper.charToBoolean(rs.getString("is_intermediate"));
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isIntermediate() {
        return intermediate;
    }
}
