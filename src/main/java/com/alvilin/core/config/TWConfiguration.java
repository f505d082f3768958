/*
 * Loads the server configuration lazily into one process-wide instance. The first getInstance call
 * reads the teamworks.server.home system property, parses config/TeamworksConfiguration.xml under
 * it with the shared SAX builder, and passes the root's server and common children to ServerConfig
 * and CommonConfig. Later calls return the same object. A failed load throws and leaves the
 * instance unset, so the next call tries again.
 */
package com.alvilin.core.config;

import com.alvilin.core.TeamWorksRuntimeException;
import com.alvilin.core.config.server.ServerConfig;
import com.alvilin.utility.XMLBuilderFactory;

import java.io.File;

import org.jdom.Element;

/** The server configuration, read once from {@code config/TeamworksConfiguration.xml} under the server home. */
public final class TWConfiguration {
    public static final String HOME_PROPERTY = "teamworks.server.home";

    private static TWConfiguration instance;

    private final ServerConfig server;
    private final CommonConfig common;

    private TWConfiguration(Element root, String home) {
        // ServerConfig receives the home directory so it can put it into the JDBC URL.
        server = new ServerConfig(root.getChild("server"), home);
        common = new CommonConfig(root.getChild("common"));
    }

    /**
     * Synchronized, so concurrent first calls parse the file once and all see the same instance.
     */
    public static synchronized TWConfiguration getInstance() {
        if (instance == null) {
            String home = System.getProperty(HOME_PROPERTY);
            if (home == null) {
                throw new TeamWorksRuntimeException("System property " + HOME_PROPERTY + " is not set");
            }
            // A home of h resolves to h/config/TeamworksConfiguration.xml.
            File file = new File(new File(home, "config"), "TeamworksConfiguration.xml");
            try {
                instance = new TWConfiguration(XMLBuilderFactory.getSAXBuilder().build(file).getRootElement(), home);
            } catch (Exception e) {
                // Any parse or I/O failure is rethrown unchecked with the file path and its cause,
                // as is any exception from the section constructors.
                throw new TeamWorksRuntimeException("Cannot read the configuration " + file + ": " + e, e);
            }
        }
        return instance;
    }

    public ServerConfig getServer() {
        return server;
    }

    public CommonConfig getCommon() {
        return common;
    }
}
