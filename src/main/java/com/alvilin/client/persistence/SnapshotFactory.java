/*
 * Reads snapshots by joining snapshot with branch to get the project id, and writes back their
 * flags and activation time. Every finder appends a where clause to one SELECT through find and
 * maps rows with one MAPPER, so the columns named in SELECT must cover what MAPPER reads. The
 * branch and project finders keep to named snapshots (is_tip = 'F'), and the finders differ in
 * whether a miss gives null, an empty list or TeamWorksException.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/** Reads and saves snapshots (table snapshot). Named snapshots have is_tip = 'F'. */
public class SnapshotFactory {
    private static final SnapshotFactory INSTANCE = new SnapshotFactory();
    /**
     * The trailing space lets find append a where clause directly. The left join still returns a
     * snapshot with no matching branch row, with project_id then null.
     */
    private static final String SELECT = "select s.snapshot_id, s.branch_id, s.name, s.is_active, s.is_default, "
        + "s.is_installed, s.is_started, s.activated_on, b.project_id from snapshot s "
        + "left join branch b on b.branch_id = s.branch_id ";

    /**
     * Converts the single-character flag columns with DAOHelper.charToBoolean and keeps
     * activated_on as a Timestamp, setting the fields directly.
     */
    private static final RowMapper<Snapshot> MAPPER = (rs, row) -> {
        Snapshot s = new Snapshot(ID.get(POType.Snapshot, rs.getString("snapshot_id")),
            ID.get(POType.Project, rs.getString("project_id")), rs.getString("name"));
        s.active = DAOHelper.charToBoolean(rs.getString("is_active"));
        s.isDefault = DAOHelper.charToBoolean(rs.getString("is_default"));
        s.installed = DAOHelper.charToBoolean(rs.getString("is_installed"));
        s.started = DAOHelper.charToBoolean(rs.getString("is_started"));
        s.activatedOn = rs.getTimestamp("activated_on");
        return s;
    };

    public static SnapshotFactory getInstance() {
        return INSTANCE;
    }

    /** The context of the project's default snapshot, else of its newest named snapshot. */
    public VersioningContext findVCInProject(String shortName) throws TeamWorksException {
        Project project = ProjectFactory.getInstance().findByShortName(shortName);
        if (project == null) {
            throw new TeamWorksException("No project with short name " + shortName);
        }
        // 'T' sorts after 'F', so is_default desc puts the default snapshot first; ties go to the
        // latest deployed_on, so get(0) is the default or else the newest.
        List<Snapshot> snapshots = find("where b.project_id = ? and s.is_tip = 'F' "
            + "order by s.is_default desc, s.deployed_on desc", ID.getDBValue(project.getId()));
        if (snapshots.isEmpty()) {
            throw new TeamWorksException("No snapshot in project " + shortName);
        }
        return VersioningContext.forSnapshot(snapshots.get(0).getId());
    }

    /** The branch's named snapshots, oldest first. */
    public List<Snapshot> findByBranch(ID<POType.Branch> branchId) {
        // snapshot_id breaks ties between equal deployed_on values so the order is stable.
        return find("where s.branch_id = ? and s.is_tip = 'F' order by s.deployed_on, s.snapshot_id",
            ID.getDBValue(branchId));
    }

    /** The branch's newest named snapshot, null when it has none. */
    public Snapshot findLatestNamedSnapshot(ID<POType.Branch> branchId) {
        // The reverse of findByBranch's ordering, so get(0) is the newest.
        List<Snapshot> snapshots = find("where s.branch_id = ? and s.is_tip = 'F' "
            + "order by s.deployed_on desc, s.snapshot_id desc", ID.getDBValue(branchId));
        return snapshots.isEmpty() ? null : snapshots.get(0);
    }

    public Snapshot findByPrimaryKey(ID<POType.Snapshot> id) throws TeamWorksException {
        return findByPrimaryKey(id, false);
    }

    /** The snapshot, its row locked when forUpdate; TeamWorksException when there is none. */
    public Snapshot findByPrimaryKey(ID<POType.Snapshot> id, boolean forUpdate) throws TeamWorksException {
        // With forUpdate the query ends in for update, so the row stays locked until the
        // surrounding transaction ends.
        List<Snapshot> snapshots = find("where s.snapshot_id = ?" + (forUpdate ? " for update" : ""),
            ID.getDBValue(id));
        if (snapshots.isEmpty()) {
            throw new TeamWorksException("No snapshot " + id);
        }
        return snapshots.get(0);
    }

    /** The snapshot, null when there is none. */
    public Snapshot findQuietlyByPrimaryKey(ID<POType.Snapshot> id) {
        List<Snapshot> snapshots = find("where s.snapshot_id = ?", ID.getDBValue(id));
        return snapshots.isEmpty() ? null : snapshots.get(0);
    }

    public void save(Snapshot snapshot) {
        internalSave(snapshot);
    }

    /**
     * Each snapshot is written by its own update in list order; an empty list writes nothing.
     */
    public void save(List<Snapshot> snapshots) {
        for (Snapshot snapshot : snapshots) {
            internalSave(snapshot);
        }
    }

    /** Writes the snapshot's flags and activation time. */
    public void internalSave(Snapshot s) {
        // Writes only the four flags and activated_on, matched by snapshot_id; no row is inserted
        // when the id does not exist.
        DAOHelper.getJdbcTemplate().update("update snapshot set is_active = ?, is_default = ?, is_installed = ?, "
            + "is_started = ?, activated_on = ? where snapshot_id = ?", DAOHelper.booleanToChar(s.active),
            DAOHelper.booleanToChar(s.isDefault), DAOHelper.booleanToChar(s.installed),
            DAOHelper.booleanToChar(s.started), s.activatedOn, ID.getDBValue(s.getId()));
    }

    /**
     * where is appended to SELECT as is, so it must start with where.
     */
    private List<Snapshot> find(String where, Object... args) {
        return DAOHelper.getJdbcTemplate().query(SELECT + where, MAPPER, args);
    }
}
