/*
 * Provides the one epv factory and passes a row mapper that builds an Epv to the versioned base
 * class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;

import java.util.List;

/** Reads the epv table. */
public class EpvFactory extends AbstractVersionedPOFactory<Epv> {
    private static final EpvFactory INSTANCE = new EpvFactory();

    private EpvFactory() {
        super(POType.Epv, (rs, row) -> new Epv(rs));
    }

    public static EpvFactory getInstance() {
        return INSTANCE;
    }

    /** A mutable list. */
    public List<Epv> findAll(VersioningContext ctx) throws TeamWorksException {
        // Delegates to the inherited findByContext for the given context.
        return findByContext(ctx);
    }
}
