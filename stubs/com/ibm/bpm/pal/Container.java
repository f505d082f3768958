/* Stand-in for IBM BPM's process application lifecycle: a snapshot deployed as a container. */
package com.ibm.bpm.pal;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Objects;

public final class Container {
    final ID<POType.Project> projectId;
    final ID<POType.Branch> branchId;
    final ID<POType.Snapshot> snapshotId;

    public Container(ID<POType.Project> projectId, ID<POType.Branch> branchId, ID<POType.Snapshot> snapshotId) {
        this.projectId = projectId;
        this.branchId = branchId;
        this.snapshotId = snapshotId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Container)) {
            return false;
        }
        Container c = (Container) o;
        return Objects.equals(projectId, c.projectId) && Objects.equals(branchId, c.branchId)
                && Objects.equals(snapshotId, c.snapshotId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectId, branchId, snapshotId);
    }

    @Override
    public String toString() {
        return "Container[" + projectId + ", " + branchId + ", " + snapshotId + "]";
    }
}
