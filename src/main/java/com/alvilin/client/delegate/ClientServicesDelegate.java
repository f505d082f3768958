/*
 * Interface for server time, favorite display details, and pushing tracking and monitoring
 * definitions for a versioning context; ClientServicesDelegateFactory returns ClientServicesCore
 * as its implementation.
 */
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

/** Services for clients of the server. */
public interface ClientServicesDelegate {
    Date getServerTime();

    /**
     * The result is keyed by favorite id.
     */
    Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList(List<Favorite> favorites);

    /** A repeated display name gets its snapshot's name added. */
    List<FavoriteDetails> renameFavorites(List<FavoriteDetails> details);

    /**
     * The syncId string is passed with the context, and the outcome is returned as a LoadResult.
     */
    LoadResult sendTrackingDefinitions(VersioningContext ctx, String syncId);

    void updateMonitoringDefinitions(VersioningContext ctx);

    void triggerMonitoringLifecycle(VersioningContext ctx);
}
