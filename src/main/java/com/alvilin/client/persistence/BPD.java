/*
 * Maps one row of the bpd table to a library object and leaves all column reading to
 * AbstractLibraryPO.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A business process diagram (table bpd). */
public class BPD extends AbstractLibraryPO<POType.BPD> {
    /**
     * Package-private; BPDFactory's row mapper calls it.
     */
    BPD(ResultSet rs) throws SQLException {
        super(POType.BPD, rs);
    }
}
