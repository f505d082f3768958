/*
 * Eager singleton; newInstance returns a new GroupCore on every call.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.GroupCore;

/** Hands out the internal group services. */
public class InternalGroupsDelegateFactory {
    private static final InternalGroupsDelegateFactory INSTANCE = new InternalGroupsDelegateFactory();

    public static InternalGroupsDelegateFactory getInstance() {
        return INSTANCE;
    }

    public InternalGroupsDelegate newInstance() {
        return new GroupCore();
    }
}
