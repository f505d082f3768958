/* Stand-in for IBM BPM's deployment service (FDS): a process application snapshot to deploy. */
package com.ibm.bpm.fds.common;

public class ProcessApp {
    private final String projectId;
    private final String branchId;
    private final String snapshotId;

    public ProcessApp(String projectId, String branchId, String snapshotId) {
        this.projectId = projectId;
        this.branchId = branchId;
        this.snapshotId = snapshotId;
    }

    @Override
    public String toString() {
        return "ProcessApp[" + projectId + ", " + branchId + ", " + snapshotId + "]";
    }
}
