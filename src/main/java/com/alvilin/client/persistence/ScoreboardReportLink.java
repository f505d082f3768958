package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/** A report shown by a scoreboard; the reference is relative to the scoreboard's snapshot. */
public class ScoreboardReportLink {
    private final Reference<POType.Report> reportRef;

    ScoreboardReportLink(Reference<POType.Report> reportRef) {
        this.reportRef = reportRef;
    }

    public Reference<POType.Report> getReportRef() {
        return reportRef;
    }
}
