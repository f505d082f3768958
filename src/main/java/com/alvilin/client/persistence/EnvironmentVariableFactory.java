/*
 * Provides the one env_var factory and hands its row mapper to the versioned base class, which
 * supplies the queries, findByContext among them.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/** Reads the env_var table. */
public class EnvironmentVariableFactory extends AbstractVersionedPOFactory<EnvironmentVariable> {
    private static final EnvironmentVariableFactory INSTANCE = new EnvironmentVariableFactory();

    /**
     * Private, so getInstance always hands back INSTANCE.
     */
    private EnvironmentVariableFactory() {
        super(POType.EnvironmentVariable, (rs, row) -> new EnvironmentVariable(rs));
    }

    public static EnvironmentVariableFactory getInstance() {
        return INSTANCE;
    }
}
