/* Stand-in for IBM BPM's process application lifecycle: the process server and its capability. */
package com.ibm.bpm.pal;

public class Server {
    /** What a server offers, or what a container needs. */
    public enum Capability {
        Standard, Advanced
    }

    public Capability getCapability() {
        return Capability.Advanced;
    }

    public Capability getContainerCapability(Container container) {
        return Capability.Standard;
    }
}
