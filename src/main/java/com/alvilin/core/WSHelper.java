/*
 * Builds a web service's WSDL path from the project short name of the context's snapshot. For
 * example, short name HR and service Pay give /teamworks/webservices/HR/Pay.tws?WSDL.
 */
package com.alvilin.core;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.util.NameCollisionResolver;

/** Helpers for exposed web services. */
public final class WSHelper {
    private WSHelper() {
    }

    public static String getWSDLURI(VersioningContext ctx, String wsName) {
        return "/teamworks/webservices/" + NameCollisionResolver.getProjectShortName(ctx.getSnapshotId()) + "/"
            + wsName + ".tws?WSDL";
    }
}
