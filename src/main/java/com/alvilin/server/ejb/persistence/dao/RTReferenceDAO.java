/*
 * Gives each reference a numeric runtime id, stored in rt_reference and keyed by the reference's
 * external string form. getId assigns an id on first use, and getReference turns an id back into a
 * reference by parsing that string.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.math.BigDecimal;
import java.util.List;

/** Maps references to runtime ids and back (table rt_reference). */
public final class RTReferenceDAO {
    private RTReferenceDAO() {
    }

    /** Adds a row when the reference is new. */
    public static ID<POType.RTReference> getId(Reference<?> ref) {
        String external = Reference.toExternalString(ref);
        // Selects, inserts when the reference is missing, then selects again. The insert returns
        // no id, so the second find reads the one the database assigned.
        List<BigDecimal> ids = find(external);
        if (ids.isEmpty()) {
            DAOHelper.getJdbcTemplate().update("insert into rt_reference (ref) values (?)", external);
            ids = find(external);
        }
        return ID.get(POType.RTReference, ids.get(0));
    }

    /** Null when there is none. */
    public static Reference<?> getReference(ID<POType.RTReference> id) {
        List<String> refs = DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(
            "select ref from rt_reference where rt_reference_id = ?", String.class, ID.getDBValue(id));
        // Parses the stored external string back into a reference, the reverse of the conversion
        // in getId.
        return refs.isEmpty() ? null : Reference.fromExternalString(refs.get(0));
    }

    private static List<BigDecimal> find(String external) {
        return DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(
            "select rt_reference_id from rt_reference where ref = ?", BigDecimal.class, external);
    }
}
