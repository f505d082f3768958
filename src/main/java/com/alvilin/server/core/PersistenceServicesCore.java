/*
 * Answers findByFilter for snapshots only. It builds SQL over the snapshot table, then loads each
 * matching id through SnapshotFactory in query order. The unchecked cast returns the snapshot list
 * as whatever element type the caller asks for.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.FindByProjectIdFilter;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.ArrayList;
import java.util.List;

/** Finds installed named snapshots, of one project for a {@link FindByProjectIdFilter}, by date or else by name. */
public class PersistenceServicesCore implements PersistenceServicesDelegate {

    @SuppressWarnings("unchecked")
    public <T> List<T> findByFilter(VersioningContext ctx, POType<?> type, SortedFilter filter)
        throws TeamWorksException {
        // Any other type is refused up front, since the query below reads only the snapshot table.
        if (type != POType.Snapshot) {
            throw new TeamWorksException("findByFilter does not support " + type);
        }
        StringBuilder sql = new StringBuilder(
            "select s.snapshot_id from snapshot s where s.is_tip = 'F' and s.is_installed = 'T'");
        List<Object> args = new ArrayList<Object>();
        // Extra filters of any other class are skipped. Each project filter adds its own
        // condition, and all of them must hold.
        for (Object extra : filter.getExtraFilters()) {
            if (extra instanceof FindByProjectIdFilter) {
                sql.append(" and s.branch_id in (select branch_id from branch where project_id = ?)");
                args.add(ID.getDBValue(((FindByProjectIdFilter) extra).getProjectId()));
            }
        }
        // Any sort type other than Date sorts by name, ascending unless DESC. For example, Date
        // with DESC gives "order by s.deployed_on desc".
        sql.append(filter.getSortType() == SortedFilter.SortType.Date ? " order by s.deployed_on" : " order by s.name")
            .append(filter.getSortOrder() == SortedFilter.SortOrder.DESC ? " desc" : "");
        List<Snapshot> result = new ArrayList<Snapshot>();
        for (String id : DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(sql.toString(), String.class,
            args.toArray())) {
            // Makes one factory lookup per id, preserving the SQL order.
            result.add(SnapshotFactory.getInstance().findByPrimaryKey(ID.get(POType.Snapshot, id)));
        }
        return (List<T>) result;
    }
}
