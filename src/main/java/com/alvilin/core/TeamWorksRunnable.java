package com.alvilin.core;

/** A unit of work without a result. */
public interface TeamWorksRunnable {
    void run() throws TeamWorksException;
}
