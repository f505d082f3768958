/* Stand-in for IBM BPM's process application lifecycle: a failed lifecycle action. */
package com.ibm.bpm.pal;

import java.util.Locale;

public class PALException extends Exception {
    public enum Error {
        InternalError, DeploymentFailed, DMgrUnavailable, UnSupportedApplication, ActionNotAllowed
    }

    private final Error error;

    public PALException(Error error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public Error getError() {
        return error;
    }

    /** The stand-in has one language. */
    public String getMessage(Locale locale) {
        return getMessage();
    }
}
