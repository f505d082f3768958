/*
 * Unchecked counterpart that lets a TeamWorksException pass through code that cannot declare
 * checked exceptions, keeping its message and the original as the cause.
 */
package com.alvilin.core;

/** Unchecked failure of a server operation. */
public class TeamWorksRuntimeException extends RuntimeException {

    public TeamWorksRuntimeException(String message) {
        super(message);
    }

    public TeamWorksRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public static TeamWorksRuntimeException asTeamWorksRuntimeException(TeamWorksException e) {
        return new TeamWorksRuntimeException(e.getMessage(), e);
    }
}
