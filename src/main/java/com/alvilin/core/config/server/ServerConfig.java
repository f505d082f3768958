/*
 * Reads the server section of the configuration once into final fields. Plain values are trimmed
 * child texts, and the repository flag is parsed as a boolean. The runtime and repository
 * subsections are built as their own objects, and each value is handed out by a getter.
 */
package com.alvilin.core.config.server;

import org.jdom.Element;

/** The {@code server} section of the configuration. */
public class ServerConfig {
    private final String serverName;
    private final boolean repository;
    private final String environmentType;
    private final String defaultTimeZone;
    private final String jdbcUrl;
    private final RuntimeConfig runtime;
    private final RepositoryConfig repositoryConfig;

    public ServerConfig(Element e, String home) {
        serverName = e.getChildTextTrim("server-name");
        // Boolean.parseBoolean yields true only for "true" in any case; a missing element or any
        // other text gives false.
        repository = Boolean.parseBoolean(e.getChildTextTrim("is-repository"));
        environmentType = e.getChildTextTrim("environment-type");
        defaultTimeZone = e.getChildTextTrim("default-time-zone");
        // Every ${teamworks.server.home} placeholder in the URL is replaced with the home
        // directory. If the jdbc-url element is missing, getChildTextTrim returns null and this
        // call throws.
        jdbcUrl = e.getChildTextTrim("jdbc-url").replace("${teamworks.server.home}", home);
        runtime = new RuntimeConfig(e.getChild("runtime"));
        repositoryConfig = new RepositoryConfig(e.getChild("repository"));
    }

    public String getServerName() {
        return serverName;
    }

    public boolean isRepository() {
        return repository;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    public String getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public RuntimeConfig getRuntime() {
        return runtime;
    }

    public RepositoryConfig getRepository() {
        return repositoryConfig;
    }
}
