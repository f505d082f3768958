package com.alvilin.server;

/** Registry names of the security objects. */
public interface RegistryConstants {
    String SECURITY_CONTEXT = "securityContext";
}
