/* Stand-in for IBM BPM's process application lifecycle (PAL), which commands the process servers. */
package com.ibm.bpm.pal;

public enum PAL {
    INSTANCE;

    private final ProcessServerActions actions = new ProcessServerActions();
    private final Server server = new Server();

    public ProcessServerActions getProcessServerActions() {
        return actions;
    }

    public Server getServer() {
        return server;
    }
}
