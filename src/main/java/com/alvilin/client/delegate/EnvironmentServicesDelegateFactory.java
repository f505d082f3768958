/*
 * Eager singleton; each newInstance call builds a new EnvironmentServicesCore, so delegates
 * obtained from separate calls are separate objects.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.EnvironmentServicesCore;

/** Hands out the environment services. */
public class EnvironmentServicesDelegateFactory {
    private static final EnvironmentServicesDelegateFactory INSTANCE = new EnvironmentServicesDelegateFactory();

    public static EnvironmentServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public EnvironmentServicesDelegate newInstance() {
        return new EnvironmentServicesCore();
    }
}
