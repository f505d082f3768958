/*
 * Eager singleton; every newInstance call constructs a new PersistenceServicesCore, and the
 * factory holds no other state.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.PersistenceServicesCore;

/** Hands out the persistence services. */
public class PersistenceServicesDelegateFactory {
    private static final PersistenceServicesDelegateFactory INSTANCE = new PersistenceServicesDelegateFactory();

    public static PersistenceServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public PersistenceServicesDelegate newInstance() {
        return new PersistenceServicesCore();
    }
}
