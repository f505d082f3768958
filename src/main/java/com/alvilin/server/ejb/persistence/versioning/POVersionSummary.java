package com.alvilin.server.ejb.persistence.versioning;

import com.alvilin.client.persistence.common.ID;

/** The id, version id and name of a library item in a snapshot. */
public final class POVersionSummary {
    private final ID<?> id;
    private final String versionId;
    private final String name;

    POVersionSummary(ID<?> id, String versionId, String name) {
        this.id = id;
        this.versionId = versionId;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " (" + id + ", version " + versionId + ")";
    }
}
