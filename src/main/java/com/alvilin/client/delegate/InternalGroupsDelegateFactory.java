package com.alvilin.client.delegate;

import com.alvilin.server.core.GroupCore;

/**
 * Hands out the InternalGroupsDelegate implementation.
 */
public class InternalGroupsDelegateFactory {
    private static final InternalGroupsDelegateFactory INSTANCE = new InternalGroupsDelegateFactory();

    public static InternalGroupsDelegateFactory getInstance() {
        return INSTANCE;
    }

    public InternalGroupsDelegate newInstance() {
        return new GroupCore();
    }
}
