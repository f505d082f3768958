package com.alvilin.client.delegate;

import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.lombardi.langutil.collections.Pair;

import java.util.List;

/**
 * The server's environment and the environment variables of snapshots.
 */
public interface EnvironmentServicesDelegate {

    /** Whether this server is the repository rather than a process server. */
    boolean isRepository();

    /** The configured environment type of this server. */
    EnvironmentType getServerEnvironment() throws TeamWorksException;

    /** Each variable of the context and its toolkits with its value in effect in the context's snapshot. */
    List<AdminEnvironmentVariable> getAdminEnvironmentVariables(VersioningContext ctx) throws TeamWorksException;

    /** The first variable of that name, breadth first from the context; null when there is none. */
    Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable(VersioningContext ctx,
        String name);

    /** The newest value stored for the context's snapshot, else the variable's default value. */
    String getVariableValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref)
        throws TeamWorksException;

    /** Stores a new value of the variable for the context's snapshot. */
    void setValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref, String value)
        throws TeamWorksException;

    /** Stores a new value of the named variable for the context's snapshot. */
    void setNamedValue(VersioningContext ctx, String name, String value) throws TeamWorksException;
}
