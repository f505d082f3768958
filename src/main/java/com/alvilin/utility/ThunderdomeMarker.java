package com.alvilin.utility;

/** Markers of code to revisit; they do nothing at run time. */
public final class ThunderdomeMarker {
    private ThunderdomeMarker() {
    }

    public static void todo(String issue) {
    }

    public static void todoNeedsIssue(String description) {
    }
}
