/*
 * Holds shared objects, such as the JDBC template, in a concurrent map keyed by name that any
 * thread can read. getObject gives null for an unregistered name, and ConcurrentHashMap rejects a
 * null name or object with a NullPointerException.
 */
package com.alvilin.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The server's registry of shared objects, filled at boot. */
public final class Registry {
    private static final Registry INSTANCE = new Registry();

    private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

    private Registry() {
    }

    public static Registry getInstance() {
        return INSTANCE;
    }

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void register(String name, Object object) {
        objects.put(name, object);
    }
}
