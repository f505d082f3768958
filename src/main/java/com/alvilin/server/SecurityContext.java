package com.alvilin.server;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.jdbc.core.JdbcOperations;

/** The signed-in user of the current thread. */
public class SecurityContext {
    private static final String SELECT_ID = "select user_id from usr where user_name = ?";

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
        JdbcOperations jdbc = DAOHelper.getJdbcTemplate().getJdbcOperations();
        List<BigDecimal> ids = jdbc.queryForList(SELECT_ID, BigDecimal.class, name);
        if (ids.isEmpty()) {
            jdbc.update("merge into usr (user_name, full_name) key (user_name) values (?, ?)", name, name);
            ids = jdbc.queryForList(SELECT_ID, BigDecimal.class, name);
        }
        return ID.get(POType.User, ids.get(0));
    }
}
