package com.alvilin.logger;

/**
 * Names of the server's loggers.
 */
public interface WLELoggerConstants {
    /** The logger of the process server; its messages live in bundle WLEPIIMessages. */
    String WLE_LOGGER = "com.alvilin.wle";
}
