package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads BPD instances (table bpd_instance).
 */
public class BPDInstanceFactory {
    private static final BPDInstanceFactory INSTANCE = new BPDInstanceFactory();

    private static final RowMapper<BPDInstance> MAPPER = new RowMapper<BPDInstance>() {
        public BPDInstance mapRow(ResultSet rs, int row) throws SQLException {
            return new BPDInstance(ID.get(POType.BPDInstance, rs.getBigDecimal("bpd_instance_id")),
                ID.get(POType.Snapshot, rs.getString("snapshot_id")), rs.getString("bpd_name"),
                rs.getString("instance_name"));
        }
    };

    public static BPDInstanceFactory getInstance() {
        return INSTANCE;
    }

    /** The instance; TeamWorksException when there is none. */
    public BPDInstance findByPrimaryKey(ID<POType.BPDInstance> id) throws TeamWorksException {
        List<BPDInstance> instances = DAOHelper.getJdbcTemplate().query("select bpd_instance_id, snapshot_id, "
            + "bpd_name, instance_name from bpd_instance where bpd_instance_id = ?", MAPPER, ID.getDBValue(id));
        if (instances.isEmpty()) {
            throw new TeamWorksException("No BPD instance " + id);
        }
        return instances.get(0);
    }
}
