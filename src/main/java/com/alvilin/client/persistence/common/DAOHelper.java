/*
 * Converts between booleans and T/F character columns, and fetches the shared JDBC template from
 * the registry on each call.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.core.Registry;
import com.alvilin.server.PsRegistryConstants;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/** Helpers shared by the data access code. */
public final class DAOHelper {
    private DAOHelper() {
    }

    public static boolean charToBoolean(String value) {
        // Only an exact "T" is true; null, "F" and lowercase "t" all give false.
        return "T".equals(value);
    }

    public static String booleanToChar(boolean value) {
        return value ? "T" : "F";
    }

    public static SimpleJdbcTemplate getJdbcTemplate() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    }
}
