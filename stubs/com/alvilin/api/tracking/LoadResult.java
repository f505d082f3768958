/* Stand-in for the Performance Data Warehouse API: the outcome of loading tracking definitions. */
package com.alvilin.api.tracking;

public class LoadResult {
    private final boolean ok;

    public LoadResult(boolean ok) {
        this.ok = ok;
    }

    public boolean isOK() {
        return ok;
    }
}
