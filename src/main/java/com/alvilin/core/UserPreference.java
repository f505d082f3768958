package com.alvilin.core;

/**
 * The preferences a service runs with: the name of the user it runs as.
 */
public class UserPreference {
    private String assumeName;

    public UserPreference() {
    }

    public void setAssumeName(String assumeName) {
        this.assumeName = assumeName;
    }
}
