package com.alvilin.core.routing;

/** Where work for a participant goes: a named group, or nowhere when the participant is unknown. */
public class Address {
    private final boolean toGroup;
    private final String name;

    public Address(boolean toGroup, String name) {
        this.toGroup = toGroup;
        this.name = name;
    }

    public boolean isToGroup() {
        return toGroup;
    }

    public String getName() {
        return name;
    }
}
