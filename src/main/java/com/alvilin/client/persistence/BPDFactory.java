/*
 * Provides the single BPDFactory, which hands the versioned-factory base class a row mapper that
 * builds a BPD from each row.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/** Reads the bpd table. */
public class BPDFactory extends AbstractVersionedPOFactory<BPD> {
    private static final BPDFactory INSTANCE = new BPDFactory();

    /**
     * Private, so INSTANCE stays the only one.
     */
    private BPDFactory() {
        super(POType.BPD, (rs, row) -> new BPD(rs));
    }

    public static BPDFactory getInstance() {
        return INSTANCE;
    }
}
