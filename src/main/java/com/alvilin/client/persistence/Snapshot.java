/*
 * Holds a snapshot's fixed identity (id, project, name) and its changeable runtime flags and
 * activation time. SnapshotFactory's mapper fills the flags directly from a row, callers change
 * them through the setters, and SnapshotFactory.internalSave writes them back. Id, project and
 * name are never written.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.Timestamp;

/** A snapshot of a branch (table snapshot) with its runtime flags. */
public class Snapshot {
    private final ID<POType.Snapshot> id;
    private final ID<POType.Project> projectId;
    private final String name;
    /**
     * Package-private so that SnapshotFactory can set these from a row and read them when saving.
     */
    boolean active;
    boolean isDefault;
    boolean installed;
    boolean started;
    /**
     * Null when the row's activated_on is null; saved as given.
     */
    Timestamp activatedOn;

    Snapshot(ID<POType.Snapshot> id, ID<POType.Project> projectId, String name) {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
    }

    public ID<POType.Snapshot> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    public boolean getIsActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsInstalled() {
        return installed;
    }

    public void setIsInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean getIsStarted() {
        return started;
    }

    public void setIsStarted(boolean started) {
        this.started = started;
    }

    public void setActivatedOn(Timestamp activatedOn) {
        this.activatedOn = activatedOn;
    }

    @Override
    public String toString() {
        return "Snapshot[" + id + ", " + name + "]";
    }
}
