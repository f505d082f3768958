package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.core.TeamWorksException;

import java.util.List;

/** Services of the BPD engine. */
public interface BPDEngineServicesDelegate {
    /** By id, skipping the first {@code first}; max <= 0: all. */
    List<BPDInstanceSearchResult> findBPDInstances(BPDInstanceSearchFilter filter, int max, int first)
        throws TeamWorksException;
}
