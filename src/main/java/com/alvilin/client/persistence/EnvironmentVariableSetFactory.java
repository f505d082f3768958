package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.List;

/** Gives the environment variables of a context's snapshot as a set. */
public class EnvironmentVariableSetFactory {
    private static final EnvironmentVariableSetFactory INSTANCE = new EnvironmentVariableSetFactory();

    public static EnvironmentVariableSetFactory getInstance() {
        return INSTANCE;
    }

    /** Null when there are none. */
    public EnvironmentVariableSet find(VersioningContext ctx) {
        List<EnvironmentVariable> variables = EnvironmentVariableFactory.getInstance().findByContext(ctx);
        return variables.isEmpty() ? null : new EnvironmentVariableSet(variables);
    }
}
