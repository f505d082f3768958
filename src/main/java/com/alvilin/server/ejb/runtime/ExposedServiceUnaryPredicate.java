/*
 * Accepts a favorite when the exposed type's enum name equals the favorite's exposed service type
 * string.
 */
package com.alvilin.server.ejb.runtime;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.TWProcess;
import com.lombardi.langutil.templates.UnaryPredicate;

/** Accepts the favorites of services exposed as the given type. */
public class ExposedServiceUnaryPredicate implements UnaryPredicate<Favorite> {
    private final TWProcess.ExposedType exposedType;

    public ExposedServiceUnaryPredicate(TWProcess.ExposedType exposedType) {
        this.exposedType = exposedType;
    }

    public boolean execute(Favorite favorite) {
        // A case-sensitive match; a favorite whose exposed service type is null is rejected,
        // because equals(null) is false.
        return exposedType.name().equals(favorite.getExposedServiceType());
    }
}
