package com.alvilin.core;

/** The preferences a service runs with. */
public class UserPreference {
    private String assumeName;

    public UserPreference() {
    }

    public void setAssumeName(String assumeName) {
        this.assumeName = assumeName;
    }
}
