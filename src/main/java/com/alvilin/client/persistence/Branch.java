/*
 * Holds one row of the branch table: the branch id, its project id, its name and whether it is
 * archived, all fixed once built.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A branch (track) of a project (table branch). */
public class Branch {
    private final ID<POType.Branch> id;
    private final ID<POType.Project> projectId;
    private final String name;
    private final boolean archived;

    /**
     * Package-private; BranchFactory's mapper builds these.
     */
    Branch(ID<POType.Branch> id, ID<POType.Project> projectId, String name, boolean archived) {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
        this.archived = archived;
    }

    public ID<POType.Branch> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ID<POType.Project> getProjectId() {
        return projectId;
    }

    /**
     * Returns the flag read from is_archived.
     */
    public boolean getIsArchived() {
        return archived;
    }
}
