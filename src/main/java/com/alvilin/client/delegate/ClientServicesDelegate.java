package com.alvilin.client.delegate;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Services for clients of the server: its time, favorite details and the tracking definitions.
 */
public interface ClientServicesDelegate {

    /** The server's current time. */
    Date getServerTime();

    /** The details of each favorite, by favorite id. */
    Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList(List<Favorite> favorites);

    /** The details with unique display names: a repeated name gets its snapshot's name added. */
    List<FavoriteDetails> renameFavorites(List<FavoriteDetails> details);

    /** Hands the context's tracking definitions to the Performance Data Warehouse. */
    LoadResult sendTrackingDefinitions(VersioningContext ctx, String syncId);

    void updateMonitoringDefinitions(VersioningContext ctx);

    void triggerMonitoringLifecycle(VersioningContext ctx);
}
