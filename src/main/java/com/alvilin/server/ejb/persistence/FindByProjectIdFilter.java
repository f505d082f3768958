package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** An extra filter of a {@link SortedFilter}: the objects of one project. */
public class FindByProjectIdFilter {
    private final ID<POType.Project> projectId;

    public FindByProjectIdFilter(ID<POType.Project> projectId) {
        this.projectId = projectId;
    }

    public ID<POType.Project> getProjectId() {
        return projectId;
    }
}
