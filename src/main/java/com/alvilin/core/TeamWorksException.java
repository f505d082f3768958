/*
 * Checked exception for server failures. asTeamWorksException returns one unchanged and wraps any
 * other exception with its message, keeping that exception as the cause.
 */
package com.alvilin.core;

/** Checked failure of a server operation. */
public class TeamWorksException extends Exception {

    public TeamWorksException(String message) {
        super(message);
    }

    public TeamWorksException(String message, Throwable cause) {
        super(message, cause);
    }

    public static TeamWorksException asTeamWorksException(Exception e) {
        if (e instanceof TeamWorksException) {
            return (TeamWorksException) e;
        }
        return new TeamWorksException(e.getMessage(), e);
    }
}
