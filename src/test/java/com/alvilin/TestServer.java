/*
 * Tests call reset in setUp, then read results through one, load and field, and drive the server
 * through runtime and service. All state lives in the one booted server and its database, so each
 * test depends on reset running first.
 */
package com.alvilin;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.core.Registry;
import com.alvilin.processadmin.server.ProcessAdminServiceImpl;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ServerBoot;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.List;

import javax.sql.DataSource;

import org.h2.tools.RunScript;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Boots the server once for all tests on an in-memory database, and resets its rows to the fixture.
 */
public final class TestServer {
    static {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive with no connection open; without it
        // the data would vanish whenever its last connection closed, for example after load.
        ServerBoot.boot("jdbc:h2:mem:processadmin;DB_CLOSE_DELAY=-1");
    }

    private TestServer() {
    }

    /** Empties every table, loads fixture.sql and the given SQL, and signs in admin. */
    public static void reset(String... sql) throws Exception {
        SimpleJdbcTemplate jdbc = jdbc();
        List<String> tables = jdbc.getJdbcOperations().queryForList(
            "select table_name from information_schema.tables where table_schema = 'PUBLIC'", String.class);
        for (String table : tables) {
            // restart identity resets generated ids, so fixture and test rows get the same ids in
            // every test, which the tests' hard-coded ids such as group 4 depend on.
            jdbc.update("truncate table " + table + " restart identity");
        }
        // The fixture loads before the extra SQL, so that SQL can refer to fixture rows.
        load(new String(TestServer.class.getResourceAsStream("/fixture.sql").readAllBytes(), "UTF-8"));
        for (String s : sql) {
            load(s);
        }
        // Signing in last leaves admin as the user after every reset; tests needing another user
        // call signIn afterwards.
        signIn("admin");
    }

    public static void load(String sql) throws Exception {
        DataSource ds = (DataSource) Registry.getInstance().getObject(com.alvilin.server.PsRegistryConstants.DATA_SOURCE);
        try (Connection c = ds.getConnection()) {
            // RunScript runs each semicolon-separated statement on this connection, so one string
            // may hold several statements.
            RunScript.execute(c, new StringReader(sql));
        }
    }

    public static SimpleJdbcTemplate jdbc() {
        return DAOHelper.getJdbcTemplate();
    }

    public static String one(String sql, Object... args) {
        List<String> values = jdbc().getJdbcOperations().queryForList(sql, String.class, args);
        // Only the first row's single column is read; further rows are ignored and no row gives
        // null.
        return values.isEmpty() ? null : values.get(0);
    }

    public static void signIn(String userName) {
        ((SecurityContext) Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT))
            .setCurrentUserName(userName);
    }

    /** Reads a private field of the target's class or a superclass: client objects have few getters. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        return declaredField(target.getClass(), name).get(target);
    }

    public static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        declaredField(target.getClass(), name).set(target, value);
    }

    private static Field declaredField(Class<?> type, String name) throws NoSuchFieldException {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Object has no superclass, so a name found nowhere up the chain rethrows the last
            // lookup's exception.
            if (type.getSuperclass() == null) {
                throw e;
            }
            return declaredField(type.getSuperclass(), name);
        }
    }

    public static RuntimeServicesDelegate runtime() {
        return RuntimeServicesDelegateFactory.getInstance().newInstance();
    }

    /** The service as a request of the signed-in user reaches it. */
    public static Service service() {
        return new Service();
    }

    public static class Service extends ProcessAdminServiceImpl {
        public final MockHttpServletRequest request = new MockHttpServletRequest();
        public final MockHttpServletResponse response = new MockHttpServletResponse();

        Service() {
            // GWT's RemoteServiceServlet normally fills these thread-local holders during a real
            // POST; setting them here lets the service reach the mock request and response without
            // one. Being ThreadLocals set in the constructor, they hold the mocks only for the
            // thread that built this Service.
            perThreadRequest = new ThreadLocal<>();
            perThreadResponse = new ThreadLocal<>();
            perThreadRequest.set(request);
            perThreadResponse.set(response);
        }
    }
}
