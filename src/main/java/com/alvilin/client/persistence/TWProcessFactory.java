/*
 * Gives the shared reader for services over the process table, adding a lookup of the installation
 * service in a context's snapshot.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.List;

/** Reads the process table. */
public class TWProcessFactory extends AbstractVersionedPOFactory<TWProcess> {
    private static final TWProcessFactory INSTANCE = new TWProcessFactory();

    private TWProcessFactory() {
        super(POType.TWProcess, (rs, row) -> new TWProcess(rs));
    }

    public static TWProcessFactory getInstance() {
        return INSTANCE;
    }

    /** Null when none. */
    public TWProcess findInstallation(VersioningContext ctx) {
        // Matches the context's own snapshot only and takes the first row flagged is_installation
        // = 'T'.
        List<TWProcess> found = find("snapshot_id = ? and is_installation = 'T'", ID.getDBValue(ctx.getSnapshotId()));
        return found.isEmpty() ? null : found.get(0);
    }
}
