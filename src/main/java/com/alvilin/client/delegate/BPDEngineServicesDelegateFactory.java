/*
 * Eager singleton; newInstance builds a new BPDEngineServicesCore on every call, and the factory
 * itself holds no other state.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.BPDEngineServicesCore;

/** Hands out the BPD engine services. */
public class BPDEngineServicesDelegateFactory {
    private static final BPDEngineServicesDelegateFactory INSTANCE = new BPDEngineServicesDelegateFactory();

    public static BPDEngineServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public BPDEngineServicesDelegate newInstance() {
        return new BPDEngineServicesCore();
    }
}
