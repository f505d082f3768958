/*
 * Searches principals for the GWT consoles by name prefix. Users come from a direct JDBC query on
 * usr, and groups come from the user group factory with the same kind of where clause. The results
 * are joined, users first, then paged in memory with start and max. The principal passed in serves
 * only as the query: its name is the prefix, and its type limits the search to one kind.
 */
package com.alvilin.gwtcommon.server;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.ArrayList;
import java.util.List;

/** Server services shared by the GWT consoles. */
public final class CommonService {
    /**
     * Compares the first n characters of the column with the prefix, where n is bound to the
     * prefix length. %1$s reuses the column name for the order by.
     */
    private static final String STARTS_WITH = " where left(%s, ?) = ? order by %1$s";

    private CommonService() {
    }

    /**
     * The users, then the groups, by name, whose name starts with the principal's name; its type, when set,
     * picks one kind. Skips {@code start} and returns at most {@code max} when max > 0.
     */
    public static ComplexResult<ClientPrincipal> getPrincipals(ClientPrincipal principal, int start, int max,
            SortedFilter filter) {
        // A null name is treated as the empty prefix.
        String prefix = principal.getName() == null ? "" : principal.getName();
        List<ClientPrincipal> found = new ArrayList<ClientPrincipal>();
        // A null type passes both this check and the one below, so both users and groups are
        // searched.
        if (principal.getType() != ClientPrincipal.Type.GROUP) {
            found.addAll(DAOHelper.getJdbcTemplate().query("select user_id, user_name, full_name from usr"
                + String.format(STARTS_WITH, "user_name"), (rs, row) -> new ClientPrincipal(ClientPrincipal.Type.USER,
                ID.toExternalString(ID.get(POType.User, rs.getBigDecimal(1))), rs.getString(2), rs.getString(3),
                rs.getString(3)), prefix.length(), prefix));
        }
        if (principal.getType() != ClientPrincipal.Type.USER) {
            // trim removes the leading space before the clause is passed to find.
            for (UserGroup g : UserGroupFactory.getInstance().find(String.format(STARTS_WITH, "group_name").trim(),
                prefix.length(), prefix)) {
                found.add(new ClientPrincipal(ClientPrincipal.Type.GROUP, ID.toExternalString(g.getId()),
                    g.getGroupName(), g.getDisplayName(), g.getDescription()));
            }
        }
        // Example: with 25 found, start 20 and max 10, from is 20 and to is min(25, 30) = 25, so
        // five principals are returned. A negative start counts as 0, and a start past the end
        // gives an empty page.
        int from = Math.min(Math.max(start, 0), found.size());
        // A max of zero or less returns everything from start onward.
        int to = max > 0 ? Math.min(found.size(), from + max) : found.size();
        ComplexResult<ClientPrincipal> result = new ComplexResult<ClientPrincipal>();
        result.addAll(found.subList(from, to));
        return result;
    }
}
