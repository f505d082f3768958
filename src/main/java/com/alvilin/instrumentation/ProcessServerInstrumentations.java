package com.alvilin.instrumentation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Measures of the process server: how often and how long migrations and installation services ran.
 */
public final class ProcessServerInstrumentations {
    public static final Period globalMigration = new Period();
    public static final Period instanceMigration = new Period();
    public static final Period installationServiceExecution = new Period();
    public static final Counter installationServiceExecutionCount = new Counter();

    private ProcessServerInstrumentations() {
    }

    /** Counts the periods measured and adds up their elapsed time. */
    public static final class Period {
        private final AtomicInteger nextHandle = new AtomicInteger();
        private final Map<Integer, Long> started = new ConcurrentHashMap<Integer, Long>();
        private final AtomicLong count = new AtomicLong();
        private final AtomicLong elapsedNanos = new AtomicLong();

        /** Starts a period; its handle ends it. */
        public int begin() {
            int handle = nextHandle.incrementAndGet();
            started.put(handle, System.nanoTime());
            return handle;
        }

        public void end(int handle) {
            Long start = started.remove(handle);
            if (start != null) {
                count.incrementAndGet();
                elapsedNanos.addAndGet(System.nanoTime() - start);
            }
        }

        public long getCount() {
            return count.get();
        }

        public long getElapsedNanos() {
            return elapsedNanos.get();
        }
    }

    /** A plain counter. */
    public static final class Counter {
        private final AtomicLong value = new AtomicLong();

        public void increment() {
            value.incrementAndGet();
        }

        public long get() {
            return value.get();
        }
    }
}
