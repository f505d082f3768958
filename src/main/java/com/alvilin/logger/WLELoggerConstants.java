package com.alvilin.logger;

/** Names of the server's loggers. */
public interface WLELoggerConstants {
    /** Messages in bundle WLEPIIMessages. */
    String WLE_LOGGER = "com.alvilin.wle";
}
