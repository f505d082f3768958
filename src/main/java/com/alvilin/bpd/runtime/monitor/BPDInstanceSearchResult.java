package com.alvilin.bpd.runtime.monitor;

/** A BPD instance found by a {@link BPDInstanceSearchFilter}. */
public class BPDInstanceSearchResult {
    private final String bpdName;

    public BPDInstanceSearchResult(String bpdName) {
        this.bpdName = bpdName;
    }

    public String getBpdName() {
        return bpdName;
    }
}
