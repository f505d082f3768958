package com.alvilin.client.persistence;

/** The kind of environment a server runs in, as configured. */
public class EnvironmentType {
    public enum BasicType {
        Development, Test, Staging, Production
    }

    private final BasicType type;

    public EnvironmentType(BasicType type) {
        this.type = type;
    }

    public BasicType getType() {
        return type;
    }
}
