/*
 * Holds the outcome of resolving a reference: the context reached at the end of its dependency
 * path and the item id, which together select the row to read.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;

/** A library item id with the context that holds it. */
public final class ResolvedID<T> {
    private final VersioningContext versioningContext;
    private final ID<T> id;

    public ResolvedID(VersioningContext versioningContext, ID<T> id) {
        this.versioningContext = versioningContext;
        this.id = id;
    }

    public VersioningContext getVersioningContext() {
        return versioningContext;
    }

    public ID<T> getId() {
        return id;
    }
}
