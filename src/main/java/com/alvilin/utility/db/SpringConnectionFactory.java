package com.alvilin.utility.db;

import com.alvilin.core.Registry;
import com.alvilin.server.PsRegistryConstants;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

/** Gives connections of the registry's DataSource through Spring, so that they join the current transaction. */
public class SpringConnectionFactory {
    private final DataSource dataSource =
        (DataSource) Registry.getInstance().getObject(PsRegistryConstants.DATA_SOURCE);

    public Connection getConnection() {
        return DataSourceUtils.getConnection(dataSource);
    }

    /** Closes the connection unless the current transaction holds it. */
    public void releaseConnection(Connection connection) {
        DataSourceUtils.releaseConnection(connection, dataSource);
    }
}
