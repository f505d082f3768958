/*
 * Carries an environment variable's name, the value the admin console shows for it, and its
 * reference; all three are set once in the constructor and only read after that.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/** An environment variable as the admin console shows it, with its value in effect. */
public class AdminEnvironmentVariable {
    private final String name;
    private final String value;
    private final Reference<POType.EnvironmentVariable> envVarRef;

    public AdminEnvironmentVariable(String name, String value, Reference<POType.EnvironmentVariable> envVarRef) {
        this.name = name;
        this.value = value;
        this.envVarRef = envVarRef;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns whatever value the constructor was given, possibly null; nothing here falls back to
     * a default.
     */
    public String getValue() {
        return value;
    }

    public Reference<POType.EnvironmentVariable> getEnvVarRef() {
        return envVarRef;
    }
}
