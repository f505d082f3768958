package com.alvilin.client.delegate;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserLocalePreferences;

import java.util.List;
import java.util.Locale;

/** Users, groups and memberships ("children": direct members); a null user name or id: the signed-in user. */
public interface SecurityDelegate {
    ID<POType.User> getCurrentUserId(String userName) throws TeamWorksException;

    String getCurrentUserName(String userName) throws TeamWorksException;

    /** The groups that hold the user directly or through nested groups. */
    List<UserGroup> listCurrentUserSecurityGroupMemberships(String userName) throws TeamWorksException;

    /** Whether the user is a member, directly or nested, of the admin group {@code tw_admins}. */
    boolean isAdminUser(String userName) throws TeamWorksException;

    UserInfo getUserInformation(ID<POType.User> userId, String locale) throws TeamWorksException;

    UserGroup getGroup(ID<POType.UserGroup> groupId) throws TeamWorksException;

    List<UserInfo> listUserChildrenByGroup(ID<POType.UserGroup> groupId) throws TeamWorksException;

    List<UserGroup> listGroupChildrenByGroup(ID<POType.UserGroup> groupId) throws TeamWorksException;

    /** The locales of the UI bundles. */
    List<Locale> getInstalledLocales() throws TeamWorksException;

    /** Never null: the default locale when the user has none. */
    UserLocalePreferences getUserLocalePreferences(ID<POType.User> userId) throws TeamWorksException;

    void setUserLocalePreferences(ID<POType.User> userId, UserLocalePreferences prefs) throws TeamWorksException;
}
