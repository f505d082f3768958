/*
 * Answers identity and group questions about the current user or a named user, using the security
 * tables. A null user name means the user of the registry's security context, and a non-null name
 * is resolved through getOrCreateUser, which adds the user when absent. Group membership is the
 * transitive closure computed by getGroupIdsOfUser, and both the membership listing and the
 * administrator check rely on it. Locale preferences are read from and merged into user_pref,
 * falling back to the JVM default locale.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserLocalePreferences;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.RowMapper;

/** Users, groups and memberships (tables usr, usr_grp, grp_mem_usr, grp_mem_grp and user_pref). */
public class SecurityCore implements SecurityDelegate {
    /** Its members, direct or nested, are administrators. */
    private static final String ADMIN_GROUP = "tw_admins";
    /** The locales that may have a UI bundle besides the base (English) one. */
    private static final String[] LOCALES = { "ar", "cs", "de", "el", "es", "fr", "hu", "it", "ja", "ko", "pl",
        "pt_BR", "ru", "tr", "zh", "zh_TW" };

    /**
     * Builds a UserInfo from the user_id, user_name and full_name columns, so each query that uses
     * it must select those three names.
     */
    private static final RowMapper<UserInfo> USER = (rs, row) -> new UserInfo(ID.get(POType.User,
        rs.getBigDecimal("user_id")), rs.getString("user_name"), rs.getString("full_name"));

    private static JdbcOperations jdbc() {
        return DAOHelper.getJdbcTemplate().getJdbcOperations();
    }

    private static SecurityContext context() {
        return (SecurityContext) Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT);
    }

    /** Added the first time the name is seen. */
    public static ID<POType.User> getOrCreateUser(String userName) {
        String sql = "select user_id from usr where user_name = ?";
        // Looks the name up first and merges only when it is absent. The merge is keyed on
        // user_name, so it updates the row rather than adding a second one if another caller
        // inserted that name in the meantime, and the second select then reads the id either way.
        // The full name starts out equal to the user name.
        List<String> ids = jdbc().queryForList(sql, String.class, userName);
        if (ids.isEmpty()) {
            jdbc().update("merge into usr (user_name, full_name) key (user_name) values (?, ?)", userName, userName);
            ids = jdbc().queryForList(sql, String.class, userName);
        }
        return ID.get(POType.User, ids.get(0));
    }

    /** The groups that hold the user directly or through nested groups (cycles are harmless). */
    public static Set<String> getGroupIdsOfUser(ID<POType.User> userId) {
        Set<String> seen = new LinkedHashSet<String>(jdbc().queryForList(
            "select group_id from grp_mem_usr where user_id = ?", String.class, ID.getDBValue(userId)));
        Deque<String> todo = new ArrayDeque<String>(seen);
        while (!todo.isEmpty()) {
            for (String parent : jdbc().queryForList("select group_id from grp_mem_grp where member_group_id = ?",
                String.class, todo.poll())) {
                if (seen.add(parent)) {
                    todo.add(parent);
                }
            }
        }
        return seen;
    }

    public ID<POType.User> getCurrentUserId(String userName) throws TeamWorksException {
        // Null means the caller's own identity from the security context. A name is resolved and
        // created on first use, so asking about an unknown name adds a usr row.
        return userName == null ? context().getCurrentUserId() : getOrCreateUser(userName);
    }

    public String getCurrentUserName(String userName) throws TeamWorksException {
        return userName == null ? context().getCurrentUserName() : userName;
    }

    public List<UserGroup> listCurrentUserSecurityGroupMemberships(String userName) throws TeamWorksException {
        Set<String> ids = getGroupIdsOfUser(getCurrentUserId(userName));
        // Returns early because an SQL in list with no values is not valid.
        if (ids.isEmpty()) {
            return new ArrayList<UserGroup>();
        }
        // The group ids go into the where clause as text, and the result comes back ordered by
        // group name, not in discovery order.
        return UserGroupFactory.getInstance().find("where group_id in (" + String.join(",", ids)
            + ") order by group_name");
    }

    public boolean isAdminUser(String userName) throws TeamWorksException {
        UserGroup admins = UserGroupFactory.getInstance().findByName(ADMIN_GROUP);
        // Admin rights also follow nested membership, and without a tw_admins group nobody is an
        // administrator. The set is compared against the admin group's id as given by ID.getUUID.
        return admins != null && getGroupIdsOfUser(getCurrentUserId(userName)).contains(ID.getUUID(admins.getId()));
    }

    public UserInfo getUserInformation(ID<POType.User> userId, String locale) throws TeamWorksException {
        List<UserInfo> users = DAOHelper.getJdbcTemplate().query(
            "select user_id, user_name, full_name from usr where user_id = ?", USER, ID.getDBValue(userId));
        // An unknown id raises TeamWorksException instead of returning null.
        if (users.isEmpty()) {
            throw new TeamWorksException("No user " + userId);
        }
        return users.get(0);
    }

    public UserGroup getGroup(ID<POType.UserGroup> groupId) throws TeamWorksException {
        return UserGroupFactory.getInstance().findByPrimaryKey(groupId);
    }

    public List<UserInfo> listUserChildrenByGroup(ID<POType.UserGroup> groupId) throws TeamWorksException {
        // Lists only direct user members; users in nested groups are not included.
        return DAOHelper.getJdbcTemplate().query("select u.user_id, u.user_name, u.full_name from usr u "
            + "join grp_mem_usr m on m.user_id = u.user_id where m.group_id = ? order by u.user_name", USER,
            ID.getDBValue(groupId));
    }

    public List<UserGroup> listGroupChildrenByGroup(ID<POType.UserGroup> groupId) throws TeamWorksException {
        // Lists only the groups directly inside groupId, one level down.
        return UserGroupFactory.getInstance().find("where group_id in (select member_group_id from grp_mem_grp "
            + "where group_id = ?) order by group_name", ID.getDBValue(groupId));
    }

    /** English and each locale whose UIMessages_<locale>.properties is on the classpath. */
    public List<Locale> getInstalledLocales() {
        // English always comes first and needs no bundle check. Each other entry of LOCALES is
        // kept only when its bundle resource is found at the classpath root. An underscore becomes
        // a hyphen for the language tag, so pt_BR gives the locale pt-BR.
        List<Locale> locales = new ArrayList<Locale>();
        locales.add(Locale.ENGLISH);
        for (String locale : LOCALES) {
            if (SecurityCore.class.getResource("/UIMessages_" + locale + ".properties") != null) {
                locales.add(Locale.forLanguageTag(locale.replace('_', '-')));
            }
        }
        return locales;
    }

    public UserLocalePreferences getUserLocalePreferences(ID<POType.User> userId) throws TeamWorksException {
        // A null user id means the current user. No row, or a null or empty locale, falls back to
        // the toString of the JVM default locale, such as en_US.
        List<String> locales = jdbc().queryForList("select locale from user_pref where user_id = ?", String.class,
            ID.getDBValue(userId == null ? getCurrentUserId(null) : userId));
        String locale = locales.isEmpty() ? null : locales.get(0);
        return new UserLocalePreferences(locale == null || locale.isEmpty() ? Locale.getDefault().toString() : locale);
    }

    public void setUserLocalePreferences(ID<POType.User> userId, UserLocalePreferences prefs)
        throws TeamWorksException {
        // The merge is keyed on user_id, so each user keeps at most one preference row and a new
        // locale replaces the earlier one.
        jdbc().update("merge into user_pref (user_id, locale) key (user_id) values (?, ?)",
            ID.getDBValue(userId == null ? getCurrentUserId(null) : userId), prefs.getLocale());
    }
}
