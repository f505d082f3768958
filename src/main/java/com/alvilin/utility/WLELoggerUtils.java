/*
 * Logs a localized error: key is a message key that is resolved through the logger's resource
 * bundle, with params substituted.
 */
package com.alvilin.utility;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Logging helpers. */
public final class WLELoggerUtils {
    private WLELoggerUtils() {
    }

    /** Logs the bundle message of key at SEVERE. */
    public static void logError(Logger logger, String key, Object[] params, Throwable thrown) {
        // Skips building the record when SEVERE is not enabled.
        if (!logger.isLoggable(Level.SEVERE)) {
            return;
        }
        LogRecord record = new LogRecord(Level.SEVERE, key);
        record.setLoggerName(logger.getName());
        // Copies the logger's bundle onto the record so that a formatter can look up key and fill
        // in params.
        record.setResourceBundle(logger.getResourceBundle());
        record.setResourceBundleName(logger.getResourceBundleName());
        record.setParameters(params);
        record.setThrown(thrown);
        logger.log(record);
    }
}
