/*
 * Client-facing services. They give the server time and build favorite details enriched with
 * project and snapshot names. They rename duplicate favorite names and pass tracking definitions
 * on to the performance warehouse. getFavoriteDetailsList and renameFavorites work as a pair: the
 * first supplies the snapshot name that the second appends when display names clash. The two
 * monitoring methods only log at FINE.
 */
package com.alvilin.server.core;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.PerformanceDataWarehouse;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.logger.WLELoggerConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Services for clients of the server. */
public class ClientServicesCore implements ClientServicesDelegate {
    private static final Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");
    private static final String CLASS_NAME = ClientServicesCore.class.getName();

    public Date getServerTime() {
        return new Date();
    }

    public Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList(List<Favorite> favorites) {
        // A linked map keeps the entries in the order of the input favorites.
        Map<ID<POType.Favorite>, FavoriteDetails> result = new LinkedHashMap<ID<POType.Favorite>, FavoriteDetails>();
        // A null list gives an empty map instead of failing.
        if (favorites == null) {
            return result;
        }
        for (Favorite f : favorites) {
            // Runs one query per favorite. The left joins keep a snapshot whose branch or project
            // row is missing, leaving the project name null.
            List<Map<String, Object>> rows = DAOHelper.getJdbcTemplate().queryForList("select s.name snapshot_name, "
                + "p.name project_name from snapshot s left join branch b on b.branch_id = s.branch_id "
                + "left join project p on p.project_id = b.project_id where s.snapshot_id = ?",
                ID.getDBValue(f.getSnapshotId()));
            // When the snapshot row itself is absent, an empty row makes both names null instead
            // of throwing.
            Map<String, Object> row = rows.isEmpty() ? new HashMap<String, Object>() : rows.get(0);
            result.put(f.getId(), new FavoriteDetails(f.getItemRef(), f.getSnapshotId(), f.getId(), f.getTip(),
                f.getName(), (String) row.get("PROJECT_NAME"), (String) row.get("SNAPSHOT_NAME")));
        }
        return result;
    }

    public List<FavoriteDetails> renameFavorites(List<FavoriteDetails> details) {
        // The first pass counts each display name, so the second pass knows which names clash.
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (FavoriteDetails d : details) {
            counts.merge(d.getDisplayName(), 1, Integer::sum);
        }
        List<FavoriteDetails> result = new ArrayList<FavoriteDetails>(details.size());
        for (FavoriteDetails d : details) {
            // Only clashing names with a known snapshot are changed. For example, two favorites
            // named "Orders" in snapshots "v1" and "v2" become "Orders (v1)" and "Orders (v2)".
            // Counts are taken before renaming, so new names are not checked again.
            if (counts.get(d.getDisplayName()) > 1 && d.getSnapshotName() != null) {
                // A new FavoriteDetails is built, leaving the input entry untouched.
                d = new FavoriteDetails(d.getItemRef(), d.getSnapshotId(), d.getFavoriteId(), d.isTip(),
                    d.getDisplayName() + " (" + d.getSnapshotName() + ")", d.getProjectName(), d.getSnapshotName());
            }
            result.add(d);
        }
        return result;
    }

    public LoadResult sendTrackingDefinitions(VersioningContext ctx, String syncId) {
        // Loads the tracking definitions of the context's snapshot and hands back the warehouse's
        // result unchanged.
        return PerformanceDataWarehouse.load(ctx.getSnapshotId(), syncId);
    }

    public void updateMonitoringDefinitions(VersioningContext ctx) {
        logger.logp(Level.FINE, CLASS_NAME, "updateMonitoringDefinitions", "Monitoring definitions of " + ctx);
    }

    public void triggerMonitoringLifecycle(VersioningContext ctx) {
        logger.logp(Level.FINE, CLASS_NAME, "triggerMonitoringLifecycle", "Monitoring lifecycle of " + ctx);
    }
}
