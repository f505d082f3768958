/*
 * Generates random identifiers as the 36-character string form of a random UUID.
 */
package com.alvilin.core;

import java.util.UUID;

/** Globally unique identifiers. */
public final class GUID {
    private GUID() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
