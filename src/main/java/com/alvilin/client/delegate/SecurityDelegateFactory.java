/*
 * Eager singleton; each newInstance call builds a new SecurityCore, which LocaleUtils uses to read
 * the signed-in user's locale preferences.
 */
package com.alvilin.client.delegate;

import com.alvilin.server.core.SecurityCore;

/** Hands out the security services. */
public class SecurityDelegateFactory {
    private static final SecurityDelegateFactory INSTANCE = new SecurityDelegateFactory();

    public static SecurityDelegateFactory getInstance() {
        return INSTANCE;
    }

    public SecurityDelegate newInstance() {
        return new SecurityCore();
    }
}
