/*
 * Reads one BPD instance by its primary key from bpd_instance and turns a missing row into a
 * TeamWorksException.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.util.List;

/** Reads the bpd_instance table. */
public class BPDInstanceFactory {
    private static final BPDInstanceFactory INSTANCE = new BPDInstanceFactory();

    public static BPDInstanceFactory getInstance() {
        return INSTANCE;
    }

    public BPDInstance findByPrimaryKey(ID<POType.BPDInstance> id) throws TeamWorksException {
        // The id is converted with ID.getDBValue for the query, and each row's bpd_instance_id
        // goes back through ID.get as a BigDecimal.
        List<BPDInstance> instances = DAOHelper.getJdbcTemplate().query("select bpd_instance_id, instance_name "
            + "from bpd_instance where bpd_instance_id = ?", (rs, row) -> new BPDInstance(ID.get(POType.BPDInstance,
            rs.getBigDecimal("bpd_instance_id")), rs.getString("instance_name")), ID.getDBValue(id));
        // An empty result means no row has that key.
        if (instances.isEmpty()) {
            throw new TeamWorksException("No BPD instance " + id);
        }
        // Takes the first row if the query returns more than one.
        return instances.get(0);
    }
}
