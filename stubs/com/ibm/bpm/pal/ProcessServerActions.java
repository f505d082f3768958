/* Stand-in for IBM BPM's process application lifecycle: the process server actions, on the snapshot flags. */
package com.ibm.bpm.pal;

import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.core.TeamWorksException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessServerActions {

    /** Starts the snapshot when stopped. */
    public void activate(Container c) throws PALException {
        setActive(c, Action.ProcessServerActivate, true);
    }

    public void deactivate(Container c) throws PALException {
        setActive(c, Action.ProcessServerDeactivate, false);
    }

    /** Clears the snapshot's started flag. */
    public void stop(Container c) throws PALException {
        clearFlag(c, Action.ProcessServerStop);
    }

    /** Clears the snapshot's installed flag. */
    public void undeploy(Container c) throws PALException {
        clearFlag(c, Action.ProcessServerUndeploy);
    }

    /** The repository state of the snapshot and the actions it allows (no dynamic state). */
    public Map<String, Object> getStateAndPossibleActions(Container c) throws PALException {
        try {
            State state = stateOf(SnapshotFactory.getInstance().findByPrimaryKey(c.snapshotId));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Actions.Parameters.RepositoryState, state);
            map.put(Actions.Parameters.PossibleActions_RepositoryState, state.possibleActions());
            return map;
        } catch (TeamWorksException e) {
            throw internal(e);
        }
    }

    public Map<Container, Map<String, Object>> getStateAndPossibleActions(List<Container> containers)
            throws PALException {
        Map<Container, Map<String, Object>> maps = new HashMap<Container, Map<String, Object>>();
        for (Container c : containers) {
            maps.put(c, getStateAndPossibleActions(c));
        }
        return maps;
    }

    private void setActive(Container c, Action action, boolean active) throws PALException {
        try {
            Snapshot s = check(c, action);
            if (active && !s.getIsStarted()) {
                s.setIsStarted(true);
                SnapshotFactory.getInstance().save(s);
            }
            RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(c.snapshotId, active);
        } catch (TeamWorksException e) {
            throw internal(e);
        }
    }

    private void clearFlag(Container c, Action action) throws PALException {
        try {
            Snapshot s = check(c, action);
            if (action == Action.ProcessServerStop) {
                s.setIsStarted(false);
            } else {
                s.setIsInstalled(false);
            }
            SnapshotFactory.getInstance().save(s);
        } catch (TeamWorksException e) {
            throw internal(e);
        }
    }

    /** The snapshot, when its state allows the action. */
    private static Snapshot check(Container c, Action action) throws TeamWorksException, PALException {
        Snapshot s = SnapshotFactory.getInstance().findByPrimaryKey(c.snapshotId);
        State state = stateOf(s);
        if (!state.possibleActions().contains(action)) {
            throw new PALException(PALException.Error.ActionNotAllowed,
                    action + " is not allowed for " + c + " in state " + state, null);
        }
        return s;
    }

    private static State stateOf(Snapshot s) {
        if (!s.getIsInstalled()) {
            return State.Undeployed;
        }
        if (!s.getIsStarted()) {
            return State.Stopped;
        }
        return s.getIsActive() ? State.Active : State.Inactive;
    }

    private static PALException internal(TeamWorksException e) {
        return new PALException(PALException.Error.InternalError, e.getMessage(), e);
    }
}
