/*
 * Boots the server at most once until shutdown: it opens an H2 connection pool for the given URL,
 * runs the /schema.sql resource over it, and then registers the pool, a SimpleJdbcTemplate built
 * on it, DAOs, lookups, a routing cache and a security context in the shared Registry. Both
 * methods synchronize on the class and share the static booted flag. So a repeated boot does
 * nothing, and shutdown disposes the registered pool and clears the flag so that boot can run
 * again.
 */
package com.alvilin.server;

import com.alvilin.bpd.runtime.engine.message.DefaultMessageRoutingCache;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ContextDependenciesLookup;
import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksRuntimeException;
import com.alvilin.server.ejb.persistence.dao.FavoriteDAO;
import com.alvilin.server.ejb.persistence.dao.InstallationDAO;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/** Boots the server once until shut down: opens the database, creates its tables and fills the registry. */
public final class ServerBoot {
    /**
     * Set as the last step of boot, so a boot that throws leaves it false and the next call starts
     * over.
     */
    private static boolean booted;

    private ServerBoot() {
    }

    /** User sa, no password; later calls do nothing until shutdown. */
    public static synchronized void boot(String jdbcUrl) {
        // A second boot returns without touching the registry, even when it is given a different
        // URL.
        if (booted) {
            return;
        }
        // The schema runs on a connection taken from this same pool, which is the pool registered
        // below.
        JdbcConnectionPool dataSource = JdbcConnectionPool.create(jdbcUrl, "sa", "");
        // Try-with-resources returns the connection to the pool and closes the reader before
        // registration starts. If /schema.sql is missing, the null stream makes the reader throw,
        // and the catch below reports it.
        try (Connection c = dataSource.getConnection();
             Reader schema = new InputStreamReader(ServerBoot.class.getResourceAsStream("/schema.sql"),
                 StandardCharsets.UTF_8)) {
            RunScript.execute(c, schema);
        } catch (Exception e) {
            // The pool is never registered on this path, so it is disposed here.
            dataSource.dispose();
            // The cause is both appended to the message and chained.
            throw new TeamWorksRuntimeException("Cannot create the database schema at " + jdbcUrl + ": " + e, e);
        }
        // Registry entries are written only after the schema has run without error.
        Registry r = Registry.getInstance();
        r.register(PsRegistryConstants.DATA_SOURCE, dataSource);
        r.register(PsRegistryConstants.JDBC_TEMPLATE, new SimpleJdbcTemplate(dataSource));
        r.register(PsRegistryConstants.DAO_INSTALLATION, new InstallationDAO());
        r.register(PsRegistryConstants.DAO_FAVORITE, new FavoriteDAO());
        r.register(PsRegistryConstants.CONTEXT_DEPENDENCIES_LOOKUP, new ContextDependenciesLookup());
        r.register(PsRegistryConstants.MESSAGE_ROUTING_CACHE, new DefaultMessageRoutingCache());
        // This key comes from the client-side PsRegistryConstants, not from the server one in this
        // package.
        r.register(com.alvilin.client.PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP,
            new ContextAndTypeTreeElementsLookup());
        r.register(RegistryConstants.SECURITY_CONTEXT, new SecurityContext());
        booted = true;
    }

    /** Closes the database opened at boot; a later boot opens it again. */
    public static synchronized void shutdown() {
        // Shutdown before any boot, or a second shutdown, does nothing. It finds the pool only
        // through the DATA_SOURCE entry that boot registered.
        if (booted) {
            ((JdbcConnectionPool) Registry.getInstance().getObject(PsRegistryConstants.DATA_SOURCE)).dispose();
            // Cleared so that a later boot creates a new pool and runs the schema again.
            booted = false;
        }
    }
}
