/*
 * Immutable holder for a user's id, login name and full name, with nothing beyond the getters. The
 * id is typed to POType.User, so the compiler keeps it apart from other kinds of id.
 */
package com.alvilin.core;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** A user (table usr). */
public class UserInfo {
    private final ID<POType.User> userId;
    private final String username;
    private final String fullname;

    public UserInfo(ID<POType.User> userId, String username, String fullname) {
        this.userId = userId;
        this.username = username;
        this.fullname = fullname;
    }

    public ID<POType.User> getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }
}
