/*
 * Stand-in for the BPD engine's message routing cache (where engine messages are routed).
 */
package com.alvilin.bpd.runtime.engine.message;

public interface MessageRoutingCache {

    /** Forgets every cached route. */
    void resetCache();
}
