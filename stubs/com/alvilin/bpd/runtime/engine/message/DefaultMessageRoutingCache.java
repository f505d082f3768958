/* Stand-in for the BPD engine's default message routing cache. */
package com.alvilin.bpd.runtime.engine.message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMessageRoutingCache implements MessageRoutingCache {
    private final Map<Object, Object> routes = new ConcurrentHashMap<Object, Object>();

    public void resetCache() {
        routes.clear();
    }
}
