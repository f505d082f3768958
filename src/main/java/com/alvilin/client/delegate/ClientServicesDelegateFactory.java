/*
 * Eager singleton; each newInstance call returns a new ClientServicesCore, and the factory keeps
 * no other state.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.ClientServicesCore;

/** Hands out the client services. */
public class ClientServicesDelegateFactory {
    private static final ClientServicesDelegateFactory INSTANCE = new ClientServicesDelegateFactory();

    public static ClientServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public ClientServicesDelegate newInstance() {
        return new ClientServicesCore();
    }
}
