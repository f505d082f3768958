package com.alvilin.utility;

/**
 * Markers of code to revisit; they do nothing at run time.
 */
public final class ThunderdomeMarker {
    private ThunderdomeMarker() {
    }

    /** Marks work tracked by the given issue. */
    public static void todo(String issue) {
    }

    /** Marks work that still needs an issue. */
    public static void todoNeedsIssue(String description) {
    }
}
