/*
 * Gives the shared reader for undercover agents; AbstractVersionedPOFactory queries the uca table,
 * and each row becomes an UnderCoverAgentDef through the mapper passed here.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/** Reads the uca table. */
public class UnderCoverAgentDefFactory extends AbstractVersionedPOFactory<UnderCoverAgentDef> {
    private static final UnderCoverAgentDefFactory INSTANCE = new UnderCoverAgentDefFactory();

    private UnderCoverAgentDefFactory() {
        super(POType.UCA, (rs, row) -> new UnderCoverAgentDef(rs));
    }

    public static UnderCoverAgentDefFactory getInstance() {
        return INSTANCE;
    }
}
