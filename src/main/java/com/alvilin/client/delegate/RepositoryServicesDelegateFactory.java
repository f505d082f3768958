/*
 * Eager singleton; every newInstance call constructs a new RepositoryServicesCore, and the factory
 * holds no other state.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.RepositoryServicesCore;

/** Hands out the repository services. */
public class RepositoryServicesDelegateFactory {
    private static final RepositoryServicesDelegateFactory INSTANCE = new RepositoryServicesDelegateFactory();

    public static RepositoryServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public RepositoryServicesDelegate newInstance() {
        return new RepositoryServicesCore();
    }
}
