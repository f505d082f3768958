/*
 * Keeps an immutable, ordered list of dependency ids. Each append copies the list and wraps it
 * unmodifiable, so existing paths, EMPTY included, never change. The external form ends every id
 * with a slash so a Reference can put an ID right after it.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The toolkit dependency ids followed from a root context. */
public final class DependencyPath implements Serializable {

    public static final DependencyPath EMPTY = new DependencyPath(Collections.<String>emptyList());

    private final List<String> dependencyIds;

    private DependencyPath(List<String> dependencyIds) {
        this.dependencyIds = dependencyIds;
    }

    public List<String> getDependencyIds() {
        return dependencyIds;
    }

    public DependencyPath append(String dependencyId) {
        List<String> ids = new ArrayList<String>(dependencyIds);
        ids.add(dependencyId);
        return new DependencyPath(Collections.unmodifiableList(ids));
    }

    /** This path followed by another. */
    public DependencyPath append(DependencyPath other) {
        // Appends one id at a time, so an other of n ids makes n intermediate copies; an empty
        // other returns this itself.
        DependencyPath result = this;
        for (String id : other.dependencyIds) {
            result = result.append(id);
        }
        return result;
    }

    /** Each dependency id followed by a slash. */
    public String toExternalString() {
        // Example: ids a and b give "a/b/", and the empty path gives the empty string.
        StringBuilder sb = new StringBuilder();
        for (String id : dependencyIds) {
            sb.append(id).append('/');
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DependencyPath && dependencyIds.equals(((DependencyPath) o).dependencyIds);
    }

    @Override
    public int hashCode() {
        return dependencyIds.hashCode();
    }

    @Override
    public String toString() {
        return toExternalString();
    }
}
