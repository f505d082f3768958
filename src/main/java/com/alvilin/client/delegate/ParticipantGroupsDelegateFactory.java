/*
 * Eager singleton; every newInstance call constructs a new ParticipantGroupsCore, and the factory
 * holds no other state.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.ParticipantGroupsCore;

/** Hands out the participant group services. */
public class ParticipantGroupsDelegateFactory {
    private static final ParticipantGroupsDelegateFactory INSTANCE = new ParticipantGroupsDelegateFactory();

    public static ParticipantGroupsDelegateFactory getInstance() {
        return INSTANCE;
    }

    public ParticipantGroupsDelegate newInstance() {
        return new ParticipantGroupsCore();
    }
}
