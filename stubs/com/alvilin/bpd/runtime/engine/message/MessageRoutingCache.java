/* Stand-in for the BPD engine's message routing cache. */
package com.alvilin.bpd.runtime.engine.message;

public interface MessageRoutingCache {
}
