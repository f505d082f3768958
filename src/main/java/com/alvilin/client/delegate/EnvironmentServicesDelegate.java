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

/** The server's environment and the environment variables of snapshots. */
public interface EnvironmentServicesDelegate {
    boolean isRepository();

    EnvironmentType getServerEnvironment() throws TeamWorksException;

    /** The variables of the context and its toolkits, with their values in effect in the context's snapshot. */
    List<AdminEnvironmentVariable> getAdminEnvironmentVariables(VersioningContext ctx) throws TeamWorksException;

    /** The first of that name, breadth first from the context; null when there is none. */
    Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable(VersioningContext ctx,
        String name);

    /** The newest value stored for the context's snapshot, else the default. */
    String getVariableValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref)
        throws TeamWorksException;

    void setValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref, String value)
        throws TeamWorksException;

    void setNamedValue(VersioningContext ctx, String name, String value) throws TeamWorksException;
}
