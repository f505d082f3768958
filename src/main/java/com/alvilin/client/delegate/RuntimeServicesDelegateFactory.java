package com.alvilin.client.delegate;

import com.alvilin.server.ejb.runtime.RuntimeServicesCore;

/** Hands out the runtime services. */
public final class RuntimeServicesDelegateFactory {
    private static final RuntimeServicesDelegateFactory INSTANCE = new RuntimeServicesDelegateFactory();

    public static RuntimeServicesDelegateFactory getInstance() {
        return INSTANCE;
    }

    public RuntimeServicesDelegate newInstance() {
        return new RuntimeServicesCore();
    }
}
