package com.alvilin.core;

/** A unit of work that returns a value. */
public interface TeamWorksCallable<T, E extends Exception> {
    T call() throws E;
}
