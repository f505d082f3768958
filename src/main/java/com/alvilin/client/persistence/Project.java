/*
 * Holds one project's id as read by ProjectFactory; the package-private constructor keeps creation
 * within this package.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A process application (table project). */
public class Project {
    private final ID<POType.Project> id;

    Project(ID<POType.Project> id) {
        this.id = id;
    }

    public ID<POType.Project> getId() {
        return id;
    }
}
