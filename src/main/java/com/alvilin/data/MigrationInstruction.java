/*
 * Pairs an action, migrate or delete, with the id of the older snapshot whose instances it applies
 * to. Both values are fixed at construction and only read back.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** What an installation does with the instances of an older snapshot. */
public class MigrationInstruction {

    public enum Action {
        MIGRATE, DELETE
    }

    private final Action action;
    private final ID<POType.Snapshot> snapshotId;

    /**
     * Neither argument is checked, so a null passes straight through to the getters.
     */
    public MigrationInstruction(Action action, ID<POType.Snapshot> snapshotId) {
        this.action = action;
        this.snapshotId = snapshotId;
    }

    public Action getAction() {
        return action;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }
}
