/* Stand-in for IBM BPM's process application lifecycle: the actions on a process server. */
package com.ibm.bpm.pal;

public enum Action {
    ProcessServerActivate, ProcessServerDeactivate, ProcessServerStop, ProcessServerUndeploy
}
