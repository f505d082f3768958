/* Stand-in for IBM BPM's process application lifecycle: the state of a snapshot on a process server. */
package com.ibm.bpm.pal;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Each state with the actions it allows. */
public enum State {
    Undeployed,
    Stopped(Action.ProcessServerActivate, Action.ProcessServerUndeploy),
    Inactive(Action.ProcessServerActivate, Action.ProcessServerStop),
    Active(Action.ProcessServerDeactivate);

    private final Action[] actions;

    State(Action... actions) {
        this.actions = actions;
    }

    Set<Action> possibleActions() {
        Set<Action> set = EnumSet.noneOf(Action.class);
        Collections.addAll(set, actions);
        return set;
    }
}
