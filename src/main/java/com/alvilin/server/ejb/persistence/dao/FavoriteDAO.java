/*
 * Collects the favorites a user can see through group membership. It expands the user's groups
 * with SecurityCore and loads the enabled favorites of those groups in one query, optionally
 * narrowed to tip or active-snapshot favorites. It then keeps only those the caller's predicate
 * accepts.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.core.SecurityCore;
import com.lombardi.langutil.templates.UnaryPredicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Finds the enabled favorites of the groups that hold a user, directly or through nested groups. */
public class FavoriteDAO {

    public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> predicate) {
        return findFavoritesExposedToUser(userId, predicate, false);
    }

    /** As above; when activeOnly, only the tip favorites and those of active snapshots. */
    public List<Favorite> findFavoritesExposedToUser(ID<POType.User> userId, UnaryPredicate<Favorite> predicate,
            boolean activeOnly) {
        Set<String> groups = SecurityCore.getGroupIdsOfUser(userId);
        List<Favorite> result = new ArrayList<Favorite>();
        // A user in no group sees nothing, and returning here also avoids an empty in list.
        if (groups.isEmpty()) {
            return result;
        }
        StringBuilder in = new StringBuilder();
        // Writes one placeholder per group, bound in order to groups.toArray(); for example, three
        // groups give "?, ?, ?".
        for (int i = 0; i < groups.size(); i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        String condition = "enabled = 'T' and group_id in (" + in + ")" + (activeOnly
            ? " and (is_tip = 'T' or snapshot_id in (select snapshot_id from snapshot where is_active = 'T'))" : "");
        // The predicate runs in Java after the query, over the rows in the order the factory
        // returns them.
        for (Favorite favorite : FavoriteFactory.getInstance().findWhere(condition, groups.toArray())) {
            if (predicate.execute(favorite)) {
                result.add(favorite);
            }
        }
        return result;
    }
}
