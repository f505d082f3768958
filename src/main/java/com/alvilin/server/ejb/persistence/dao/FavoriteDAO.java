package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.lombardi.langutil.templates.UnaryPredicate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * Finds the favorites exposed to a user: the enabled favorites of the groups that hold the user,
 * directly or through nested groups.
 */
public class FavoriteDAO {

    public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> predicate) {
        return findFavoritesExposedToUser(userId, predicate, false);
    }

    /** As above; when activeOnly, only the tip favorites and those of active snapshots. */
    public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> predicate,
            boolean activeOnly) {
        Set<String> groups = findGroupsOfUser(userId);
        List<Favorite> result = new ArrayList<Favorite>();
        if (groups.isEmpty()) {
            return result;
        }
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        String condition = "enabled = 'T' and group_id in (" + in + ")" + (activeOnly
            ? " and (is_tip = 'T' or snapshot_id in (select snapshot_id from snapshot where is_active = 'T'))" : "");
        for (Favorite favorite : FavoriteFactory.getInstance().findWhere(condition, groups.toArray())) {
            if (predicate.execute(favorite)) {
                result.add(favorite);
            }
        }
        return result;
    }

    /** The ids of the user's groups and of every group that holds one of them, each once. */
    private static Set<String> findGroupsOfUser(ID<POType.User> userId) {
        JdbcOperations jdbc = DAOHelper.getJdbcTemplate().getJdbcOperations();
        Deque<String> pending = new ArrayDeque<String>(jdbc.queryForList(
            "select group_id from grp_mem_usr where user_id = ?", String.class, ID.getDBValue(userId)));
        List<Map<String, Object>> nesting = jdbc.queryForList("select group_id, member_group_id from grp_mem_grp");
        Set<String> groups = new LinkedHashSet<String>();
        while (!pending.isEmpty()) {
            String group = pending.pop();
            if (groups.add(group)) {
                for (Map<String, Object> row : nesting) {
                    if (group.equals(String.valueOf(row.get("member_group_id")))) {
                        pending.push(String.valueOf(row.get("group_id")));
                    }
                }
            }
        }
        return groups;
    }
}
