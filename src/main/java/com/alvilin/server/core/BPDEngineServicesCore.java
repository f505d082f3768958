/*
 * Turns a search filter into one SQL query and returns the matching BPD names, each wrapped as a
 * result, in instance id order. The statement is built piece by piece alongside a parallel args
 * list. Every appended "?" must be matched by one added argument, in the same order.
 */
package com.alvilin.server.core;

import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Searches the bpd_instance table; 'Active' or 'Failed' are the not completed instances. */
public class BPDEngineServicesCore implements BPDEngineServicesDelegate {

    public List<BPDInstanceSearchResult> findBPDInstances(BPDInstanceSearchFilter filter, int max, int first)
        throws TeamWorksException {
        StringBuilder sql = new StringBuilder("select bpd_name from bpd_instance where ");
        List<Object> args = new ArrayList<Object>();
        // A given instance id replaces the status test, so an instance can be found by id whatever
        // its status.
        if (filter.getBpdInstanceId() != null) {
            sql.append("bpd_instance_id = ?");
            args.add(filter.getBpdInstanceId().getId());
        } else {
            sql.append("status in ('Active', 'Failed')");
        }
        if (!filter.getSnapshots().isEmpty()) {
            // One placeholder per snapshot; for example, three snapshots give "snapshot_id in (?,
            // ?, ?)". An empty list adds no clause, so there is no snapshot restriction.
            sql.append(" and snapshot_id in (")
                .append(String.join(", ", Collections.nCopies(filter.getSnapshots().size(), "?"))).append(")");
            for (ID<POType.Snapshot> snapshotId : filter.getSnapshots()) {
                args.add(ID.getDBValue(snapshotId));
            }
        }
        sql.append(" order by bpd_instance_id offset ? rows");
        // A negative first is clamped to 0; for example, first = -5 skips no rows.
        args.add(Math.max(first, 0));
        // A max of zero or less means no row limit. The fetch clause follows offset, as that
        // syntax requires.
        if (max > 0) {
            sql.append(" fetch first ? rows only");
            args.add(max);
        }
        List<BPDInstanceSearchResult> result = new ArrayList<BPDInstanceSearchResult>();
        for (String bpdName : DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(sql.toString(),
            String.class, args.toArray())) {
            result.add(new BPDInstanceSearchResult(bpdName));
        }
        return result;
    }
}
