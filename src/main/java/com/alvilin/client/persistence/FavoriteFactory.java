/*
 * Maps favorites to and from the favorite table. One column list, COLUMNS, drives the select,
 * insert and update statements, and the value array in save follows the same order, so the three
 * must change together. save inserts when the favorite has no id and stores the generated
 * favorite_id back into it, and updates by id otherwise. The finders all go through findWhere and
 * the shared MAPPER.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TeamWorksException;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/** Creates, reads, saves and removes favorites (table favorite). */
public class FavoriteFactory {
    private static final FavoriteFactory INSTANCE = new FavoriteFactory();
    /**
     * Thirteen columns; save binds thirteen values in this order, and findWhere puts favorite_id
     * in front.
     */
    private static final String COLUMNS = "name, item_type, item_id, item_ref, branch_id, snapshot_id, group_id, "
        + "is_tip, enabled, effective_date, exposed_process_type, exposed_service_type, cached_version_id";

    /**
     * Reads favorite_id and group_id as numbers but branch_id and snapshot_id as strings, and
     * converts the two flags with charToBoolean.
     */
    private static final RowMapper<Favorite> MAPPER = (rs, row) -> {
        Favorite f = new Favorite();
        f.id = ID.get(POType.Favorite, rs.getBigDecimal("favorite_id"));
        f.name = rs.getString("name");
        f.itemType = rs.getString("item_type");
        f.itemId = rs.getString("item_id");
        f.itemRef = rs.getString("item_ref");
        f.branchId = ID.get(POType.Branch, rs.getString("branch_id"));
        f.snapshotId = ID.get(POType.Snapshot, rs.getString("snapshot_id"));
        f.groupId = ID.get(POType.UserGroup, rs.getBigDecimal("group_id"));
        f.tip = DAOHelper.charToBoolean(rs.getString("is_tip"));
        f.enabled = DAOHelper.charToBoolean(rs.getString("enabled"));
        f.effectiveDate = rs.getTimestamp("effective_date");
        f.exposedProcessType = rs.getString("exposed_process_type");
        f.exposedServiceType = rs.getString("exposed_service_type");
        f.cachedVersionId = rs.getString("cached_version_id");
        return f;
    };

    public static FavoriteFactory getInstance() {
        return INSTANCE;
    }

    /** Not yet saved. */
    public Favorite create() {
        return new Favorite();
    }

    /** Inserts a new favorite (setting its id) or updates a saved one. */
    public void save(Favorite f) {
        // booleanToChar stores the flags in the character form that charToBoolean reads back.
        final Object[] values = { f.name, f.itemType, f.itemId, f.itemRef, ID.getDBValue(f.branchId),
            ID.getDBValue(f.snapshotId), ID.getDBValue(f.groupId), DAOHelper.booleanToChar(f.tip),
            DAOHelper.booleanToChar(f.enabled), f.effectiveDate, f.exposedProcessType, f.exposedServiceType,
            f.cachedVersionId };
        if (f.id != null) {
            // Uses the row-value form set (...) = (...); the id follows the thirteen values as the
            // fourteenth parameter.
            DAOHelper.getJdbcTemplate().getJdbcOperations().update("update favorite set ("
                + COLUMNS + ") = (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) where favorite_id = ?",
                withId(values, f.id));
            return;
        }
        KeyHolder keys = new GeneratedKeyHolder();
        // Prepares the statement itself so it can name favorite_id as the generated key column;
        // JDBC parameters start at 1, so values[0] binds to index 1.
        DAOHelper.getJdbcTemplate().getJdbcOperations().update(con -> {
            PreparedStatement ps = con.prepareStatement("insert into favorite (" + COLUMNS
                + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new String[] { "favorite_id" });
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps;
        }, keys);
        // Turns the key's string form into the ID, whatever number type the driver returns; saving
        // the same object again then updates instead of inserting.
        f.id = ID.get(POType.Favorite, keys.getKey().toString());
    }

    /**
     * Saves one favorite at a time with no batching; an empty list does nothing.
     */
    public void save(List<Favorite> favorites) {
        for (Favorite f : favorites) {
            save(f);
        }
    }

    public void remove(Favorite f) {
        DAOHelper.getJdbcTemplate().update("delete from favorite where favorite_id = ?", ID.getDBValue(f.id));
    }

    /** The branch's tip favorites, or its snapshot favorites. */
    public List<Favorite> findByTip(boolean tip, ID<POType.Branch> branchId) {
        // tip true gives the branch's tip favorites and false its snapshot-bound ones, both
        // ordered by id.
        return findWhere("is_tip = ? and branch_id = ?", DAOHelper.booleanToChar(tip), ID.getDBValue(branchId));
    }

    public List<Favorite> findByGroupId(ID<POType.UserGroup> groupId) {
        return findWhere("group_id = ?", ID.getDBValue(groupId));
    }

    /** The item's favorite in the snapshot, or when tip in the snapshot's branch tip; null when none. */
    public Favorite findByItemRef(Reference<?> ref, ID<POType.Snapshot> snapshotId, boolean tip) {
        // For tip, a subquery finds the branch from the snapshot; otherwise the snapshot id is
        // matched directly. Either way the one snapshot id binds the third parameter.
        List<Favorite> favorites = findWhere("item_ref = ? and is_tip = ? and " + (tip
            ? "branch_id = (select branch_id from snapshot where snapshot_id = ?)" : "snapshot_id = ?"),
            Reference.toExternalString(ref), DAOHelper.booleanToChar(tip), ID.getDBValue(snapshotId));
        // If several rows match, the one with the lowest favorite_id is returned.
        return favorites.isEmpty() ? null : favorites.get(0);
    }

    public Favorite findByPrimaryKey(ID<POType.Favorite> id) throws TeamWorksException {
        List<Favorite> favorites = findWhere("favorite_id = ?", ID.getDBValue(id));
        if (favorites.isEmpty()) {
            throw new TeamWorksException("No favorite " + id);
        }
        return favorites.get(0);
    }

    /** By id. */
    public List<Favorite> findWhere(String condition, Object... args) {
        // The condition is joined into the SQL as given, and its ? markers bind to args in order;
        // e.g. findWhere("group_id = ?", id) selects one group's favorites by id.
        return DAOHelper.getJdbcTemplate().query("select favorite_id, " + COLUMNS + " from favorite where "
            + condition + " order by favorite_id", MAPPER, args);
    }

    private static Object[] withId(Object[] values, ID<POType.Favorite> id) {
        // Copies the thirteen values into a fourteen-slot array and fills the last slot with the
        // id's database value.
        Object[] all = Arrays.copyOf(values, values.length + 1);
        all[values.length] = ID.getDBValue(id);
        return all;
    }
}
