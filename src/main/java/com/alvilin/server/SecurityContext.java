package com.alvilin.server;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.core.SecurityCore;

/** The signed-in user of the current thread. */
public class SecurityContext {
    private final ThreadLocal<String> userName = new ThreadLocal<String>();

    public void setCurrentUserName(String name) {
        if (name == null) {
            userName.remove();
        } else {
            userName.set(name);
        }
    }

    /** Null when nobody is signed in. */
    public String getCurrentUserName() {
        return userName.get();
    }

    /** The usr row is added the first time the name is seen. */
    public ID<POType.User> getCurrentUserId() throws TeamWorksException {
        String name = getCurrentUserName();
        if (name == null) {
            throw new TeamWorksException("No user is signed in");
        }
        return SecurityCore.getOrCreateUser(name);
    }
}
