/*
 * Keeps scheduled_task rows in step with a snapshot's scheduled UCAs. Activation reads the enabled
 * UCAs whose schedule type is not the event type and inserts a task for each missing keyword, so a
 * repeated activation adds nothing. Cancellation deletes every task of the snapshot whose keyword
 * starts with uca.
 */
package com.alvilin.server.eventmgr;

import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UtilityAllCore;

import java.util.List;

import org.springframework.jdbc.core.JdbcOperations;

/**
 * Schedules the time-scheduled UCAs of snapshots: a scheduled_task row per enabled UCA not triggered by an
 * event, with keyword {@code "uca" + ID.toExternalString(ucaId)}.
 */
public final class UCASchedulerHelper {
    private UCASchedulerHelper() {
    }

    /** When the snapshot is active. */
    public static void activateScheduledUCAs(ID<POType.Snapshot> snapshotId) throws TeamWorksException {
        activateScheduledUCAs(snapshotId, false);
    }

    /** When the snapshot is active or assumeActive; keywords already scheduled are kept. */
    public static void activateScheduledUCAs(ID<POType.Snapshot> snapshotId, boolean assumeActive)
        throws TeamWorksException {
        // The active check loads the snapshot; assumeActive skips both the lookup and the check.
        if (!assumeActive && !SnapshotFactory.getInstance().findByPrimaryKey(snapshotId).getIsActive()) {
            return;
        }
        JdbcOperations jdbc = DAOHelper.getJdbcTemplate().getJdbcOperations();
        Object snapshot = ID.getDBValue(snapshotId);
        List<String> ucaIds = jdbc.queryForList("select uca_id from uca where snapshot_id = ? and enabled = 'T' "
            + "and sched_type <> ?", String.class, snapshot, UtilityAllCore.SCHED_TYPE_EVENT_BD);
        // The existing keywords are read once, and each new keyword is added to this list after
        // its insert, so a UCA id that appears twice is inserted only once.
        List<String> scheduled = jdbc.queryForList("select keyword from scheduled_task where snapshot_id = ?",
            String.class, snapshot);
        for (String ucaId : ucaIds) {
            // The keyword is built from the external string of the UCA id, which starts with "uca"
            // and so matches the 'uca%' pattern in cancelScheduledUCAs.
            String keyword = "uca" + ID.toExternalString(ID.get(POType.UCA, ucaId));
            if (!scheduled.contains(keyword)) {
                jdbc.update("insert into scheduled_task (keyword, snapshot_id) values (?, ?)", keyword, snapshot);
                scheduled.add(keyword);
            }
        }
    }

    public static void cancelScheduledUCAs(ID<POType.Snapshot> snapshotId) {
        // The like pattern removes every task of the snapshot whose keyword starts with uca.
        DAOHelper.getJdbcTemplate().update("delete from scheduled_task where snapshot_id = ? and keyword like 'uca%'",
            ID.getDBValue(snapshotId));
    }
}
