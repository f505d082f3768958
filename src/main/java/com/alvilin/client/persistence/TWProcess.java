package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A service (table process). */
public class TWProcess extends AbstractLibraryPO<POType.TWProcess> {
    /** Stored as name() in process.exposed_type and favorite.exposed_service_type. */
    public enum ExposedType {
        ADMINISTRATION_SERVICE, STARTABLE_SERVICE, URL
    }

    TWProcess(ResultSet rs) throws SQLException {
        super(POType.TWProcess, rs);
    }
}
