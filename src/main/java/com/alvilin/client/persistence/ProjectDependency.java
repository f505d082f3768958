/*
 * Pairs a dependency's id with the versioning context it points to, as an immutable value; both
 * fields are set once in the constructor and never change.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

/** A toolkit dependency of a snapshot. */
public class ProjectDependency {
    private final String dependencyId;
    private final VersioningContext target;

    public ProjectDependency(String dependencyId, VersioningContext target) {
        this.dependencyId = dependencyId;
        this.target = target;
    }

    public String getDependencyId() {
        return dependencyId;
    }

    public VersioningContext getTarget() {
        return target;
    }
}
