/*
 * Identifies where library items are read: a fixed snapshot or the current tip of a branch. Once a
 * getter finds the missing id it keeps it in the field. equals and hashCode go through these
 * getters and may therefore query the database. Tip contexts compare by branch and others by
 * snapshot, so a tip never equals a non-tip.
 */
package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The snapshot that library items are read from, or a branch's tip (its snapshot row with is_tip = 'T').
 * Whichever id is not given is looked up from the other when first asked for.
 */
public final class VersioningContext implements Serializable {

    /**
     * Not final, because the getters store an id once they have looked it up.
     */
    private ID<POType.Branch> branchId;
    private ID<POType.Snapshot> snapshotId;
    private final boolean tip;

    private VersioningContext(ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId, boolean tip) {
        this.branchId = branchId;
        this.snapshotId = snapshotId;
        this.tip = tip;
    }

    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId) {
        return new VersioningContext(null, snapshotId, false);
    }

    public static VersioningContext forSnapshot(ID<POType.Snapshot> snapshotId, boolean tip) {
        return new VersioningContext(null, snapshotId, tip);
    }

    /** The snapshot's context, or when tip the tip of that snapshot's branch. */
    public static VersioningContext forRuntime(ID<POType.Snapshot> snapshotId, boolean tip) {
        if (!tip) {
            return forSnapshot(snapshotId);
        }
        // Looks up the snapshot's branch, then returns a context whose snapshot is fetched later
        // from that branch's tip row.
        return forTipOfBranch(forSnapshot(snapshotId).getBranchId());
    }

    public static VersioningContext forTipOfBranch(ID<POType.Branch> branchId) {
        return new VersioningContext(branchId, null, true);
    }

    /** Not a tip. */
    public static VersioningContext toSnapshot(VersioningContext context) {
        // Calls both getters, so the new context has both ids filled; for a branch tip this fixes
        // the snapshot that is tip at the moment of the call.
        return new VersioningContext(context.getBranchId(), context.getSnapshotId(), false);
    }

    /** For objects that are not versioned. */
    public static VersioningContext none() {
        return new VersioningContext(null, null, false);
    }

    public static String toExternalString(VersioningContext context) {
        return ID.toExternalString(context.getSnapshotId()) + (context.tip ? "/tip" : "");
    }

    public boolean isTip() {
        return tip;
    }

    public ID<POType.Branch> getBranchId() {
        if (branchId == null && snapshotId != null) {
            branchId = ID.get(POType.Branch, lookup("select branch_id from snapshot where snapshot_id = ?", snapshotId));
        }
        return branchId;
    }

    public ID<POType.Snapshot> getSnapshotId() {
        if (snapshotId == null && branchId != null) {
            snapshotId = ID.get(POType.Snapshot,
                lookup("select snapshot_id from snapshot where branch_id = ? and is_tip = 'T'", branchId));
        }
        return snapshotId;
    }

    private static String lookup(String sql, ID<?> id) {
        List<String> values = DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList(sql, String.class,
            ID.getDBValue(id));
        // Null when no row matches; ID.get then returns a null id, and the getter will query again
        // next time.
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VersioningContext)) {
            return false;
        }
        VersioningContext other = (VersioningContext) o;
        if (tip != other.tip) {
            return false;
        }
        return tip ? Objects.equals(getBranchId(), other.getBranchId())
            : Objects.equals(getSnapshotId(), other.getSnapshotId());
    }

    @Override
    public int hashCode() {
        // Example: a tip context whose branch id hashes to 5 gives 11, and a snapshot context
        // whose id hashes to 5 gives 10. The id hashed is the one equals compares.
        return Objects.hashCode(tip ? getBranchId() : getSnapshotId()) * 2 + (tip ? 1 : 0);
    }

    @Override
    public String toString() {
        // Reads the fields directly, so it never queries and shows null for an id not yet looked
        // up.
        return "VersioningContext[branch=" + branchId + ", snapshot=" + snapshotId + ", tip=" + tip + "]";
    }
}
