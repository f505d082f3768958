package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/**
 * A process application (table project).
 */
public class Project {
    private final ID<POType.Project> id;
    private final String name;
    private final String shortName;

    Project(ID<POType.Project> id, String name, String shortName) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
    }

    public ID<POType.Project> getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }
}
