/*
 * Wraps the list of environment variables found for one snapshot; the list is kept as given, not
 * copied.
 */
package com.alvilin.client.persistence;

import java.util.List;

/** The environment variables stored in one snapshot. */
public class EnvironmentVariableSet {
    private final List<EnvironmentVariable> variables;

    EnvironmentVariableSet(List<EnvironmentVariable> variables) {
        this.variables = variables;
    }

    public List<EnvironmentVariable> getEnvironmentVariables() {
        return variables;
    }
}
