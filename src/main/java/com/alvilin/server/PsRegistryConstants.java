/*
 * String keys for the Registry, all prefixed "ps.", kept apart from the security key in
 * RegistryConstants.
 */
package com.alvilin.server;

/** Registry names of the server's shared objects. */
public interface PsRegistryConstants {
    String DATA_SOURCE = "ps.dataSource";
    String JDBC_TEMPLATE = "ps.jdbcTemplate";
    String DAO_INSTALLATION = "ps.dao.installation";
    String DAO_FAVORITE = "ps.dao.favorite";
    String CONTEXT_DEPENDENCIES_LOOKUP = "ps.contextDependenciesLookup";
    String MESSAGE_ROUTING_CACHE = "ps.messageRoutingCache";
}
