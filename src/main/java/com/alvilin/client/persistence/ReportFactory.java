/*
 * Gives the shared reader for reports, passing the Report type and a row mapper to
 * AbstractVersionedPOFactory, which does all querying.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

/** Reads the report table. */
public class ReportFactory extends AbstractVersionedPOFactory<Report> {
    private static final ReportFactory INSTANCE = new ReportFactory();

    private ReportFactory() {
        super(POType.Report, (rs, row) -> new Report(rs));
    }

    public static ReportFactory getInstance() {
        return INSTANCE;
    }
}
