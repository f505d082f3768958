/*
 * Reports the server's repository flag and environment type from configuration. It also reads and
 * writes environment variable values for a versioning context. Variables are gathered by walking
 * the context and its toolkits, each paired with a reference that records the path by which it was
 * reached. A value in effect is a stored value for the context's snapshot, falling back to the
 * variable's default. Writes stamp the time and the current user, so they need a signed-in user on
 * the thread.
 */
package com.alvilin.server.core;

import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableFactory;
import com.alvilin.client.persistence.EnvironmentVariableSet;
import com.alvilin.client.persistence.EnvironmentVariableSetFactory;
import com.alvilin.client.persistence.EnvironmentVariableValue;
import com.alvilin.client.persistence.EnvironmentVariableValueFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.lombardi.langutil.collections.Pair;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The server's environment and the environment variables of snapshots. */
public class EnvironmentServicesCore implements EnvironmentServicesDelegate {

    public boolean isRepository() {
        return TWConfiguration.getInstance().getServer().isRepository();
    }

    public EnvironmentType getServerEnvironment() throws TeamWorksException {
        String type = TWConfiguration.getInstance().getServer().getEnvironmentType();
        try {
            // A failed valueOf, for example on an unknown or null type name, is a
            // RuntimeException. It is rethrown as a TeamWorksException that keeps the raw string.
            return new EnvironmentType(EnvironmentType.BasicType.valueOf(type));
        } catch (RuntimeException e) {
            throw new TeamWorksException("Unknown environment type: " + type, e);
        }
    }

    public List<AdminEnvironmentVariable> getAdminEnvironmentVariables(VersioningContext ctx)
        throws TeamWorksException {
        List<AdminEnvironmentVariable> result = new ArrayList<AdminEnvironmentVariable>();
        // Each variable is paired with its reference, so its stored value is looked up under the
        // same path-qualified reference.
        for (var v : listVariables(ctx)) {
            result.add(new AdminEnvironmentVariable(v.getSecond().getName(),
                valueInEffect(ctx, v.getFirst(), v.getSecond()), v.getFirst()));
        }
        return result;
    }

    public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable(VersioningContext ctx,
        String name) {
        // Compares exact names and returns the first match in visit order, so an earlier level
        // wins over a same-named variable found later. Returns null when nothing matches.
        for (var v : listVariables(ctx)) {
            if (v.getSecond().getName().equals(name)) {
                return v;
            }
        }
        return null;
    }

    public String getVariableValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref)
        throws TeamWorksException {
        // valueInEffect copes with a null variable and returns null when no value is stored
        // either.
        return valueInEffect(ctx, ref, EnvironmentVariableFactory.getInstance().findQuietlyByPrimaryKey(ctx, ref));
    }

    public void setValue(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref, String value)
        throws TeamWorksException {
        // The variable is loaded only for its name, which is copied into the stored row.
        store(ctx, ref, EnvironmentVariableFactory.getInstance().findByPrimaryKey(ctx, ref).getName(), value);
    }

    public void setNamedValue(VersioningContext ctx, String name, String value) throws TeamWorksException {
        // Uses the same name lookup as lookupVariable, so the stored reference is that of the
        // first match.
        var v = lookupVariable(ctx, name);
        if (v == null) {
            throw new TeamWorksException("No environment variable " + name + " in " + ctx);
        }
        store(ctx, v.getFirst(), name, value);
    }

    /** Of the context and its toolkits, breadth first. */
    private static List<Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable>> listVariables(
        VersioningContext ctx) {
        final List<Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable>> result = new ArrayList<>();
        ReferenceHelper.breadthFirstVisit(ctx, (path, context) -> {
            EnvironmentVariableSet set = EnvironmentVariableSetFactory.getInstance().find(context);
            if (set != null) {
                for (EnvironmentVariable variable : set.getEnvironmentVariables()) {
                    // The reference joins the visit path to the variable id, recording which
                    // toolkit path the variable came from.
                    result.add(Pair.create(new Reference<>(path, variable.getId()), variable));
                }
            }
            return false;
        });
        return result;
    }

    /** The newest value stored for the context's snapshot, else the default. */
    private static String valueInEffect(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref,
        EnvironmentVariable variable) throws TeamWorksException {
        List<EnvironmentVariableValue> values =
            EnvironmentVariableValueFactory.getInstance().findBySnapshotAndEnvVarRef(ctx.getSnapshotId(), ref);
        // Takes the first row the factory returns for this snapshot and reference.
        if (!values.isEmpty()) {
            return values.get(0).getValue();
        }
        // No stored value and no variable gives null.
        return variable == null ? null : variable.getDefaultValue();
    }

    private static void store(VersioningContext ctx, Reference<POType.EnvironmentVariable> ref, String name,
        String value) throws TeamWorksException {
        EnvironmentVariableValue row = new EnvironmentVariableValue();
        row.setSnapshotId(ctx.getSnapshotId());
        row.setEnvVarRef(ref);
        row.setName(name);
        row.setValue(value);
        // The row is stamped with the server's wall-clock time.
        row.setLastModified(new Timestamp(System.currentTimeMillis()));
        Object security = Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT);
        // getCurrentUserId throws when no user is signed in. A write outside a request handled by
        // SecurityContextFilter therefore fails before the save.
        row.setLastModifiedByUserId(((SecurityContext) security).getCurrentUserId());
        EnvironmentVariableValueFactory.getInstance().save(Collections.singletonList(row));
    }
}
