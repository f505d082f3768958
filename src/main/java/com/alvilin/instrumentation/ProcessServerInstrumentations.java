package com.alvilin.instrumentation;

import java.util.concurrent.atomic.AtomicInteger;

/** Measuring points of the process server (migrations, installation services); nothing reads them yet. */
public final class ProcessServerInstrumentations {
    public static final Period globalMigration = new Period();
    public static final Period instanceMigration = new Period();
    public static final Period installationServiceExecution = new Period();
    public static final Counter installationServiceExecutionCount = new Counter();

    private ProcessServerInstrumentations() {
    }

    /** A measured period; begin's handle ends it. */
    public static final class Period {
        private final AtomicInteger nextHandle = new AtomicInteger();

        public int begin() {
            return nextHandle.incrementAndGet();
        }

        public void end(int handle) {
        }
    }

    public static final class Counter {
        public void increment() {
        }
    }
}
