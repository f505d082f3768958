package com.alvilin.bpd.model.impl;

/** The business process diagram model; here only how a BPD is exposed. */
public final class BPDBusinessProcessDiagramImpl {
    private BPDBusinessProcessDiagramImpl() {
    }

    /** Stored as getDbValue() in favorite.exposed_process_type. */
    public enum ExposedType {
        STARTABLE_PROCESS, BUSINESSDATA_PROCESS, EXPOSE_PERF_METRIC;

        public String getDbValue() {
            return name();
        }
    }
}
