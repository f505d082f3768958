package com.alvilin.client.delegate;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.server.ejb.persistence.SortedFilter;

import java.util.List;

/** Finds persistent objects by filter. */
public interface PersistenceServicesDelegate {
    /** In the filter's order (snapshots only). */
    <T> List<T> findByFilter(VersioningContext ctx, POType<?> type, SortedFilter filter) throws TeamWorksException;
}
