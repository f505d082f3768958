/*
 * Serializable holder for one installed snapshot: its project, branch and snapshot names and typed
 * IDs, state flags, deployment time and instance counts. Callers create it with the no-arg
 * constructor and fill it through setters. getDisplayName builds a readable label from the
 * project, branch and snapshot names. equals and hashCode look only at snapshot name, BPD name and
 * the running and failed counts, so entries from different projects can still compare equal.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * class represents one installed snapshot
 */
public class InstalledSnapshot implements Serializable {

    private String projectName;
    private String projectShortName;
    private String branchName;

    /**
     * The ID type parameters differ per field, so the compiler rejects passing a project or branch
     * ID where a snapshot ID is expected.
     */
    private ID<POType.Snapshot> snapshotID;
    private ID<POType.Project> projectID;
    private ID<POType.Branch> branchID;

    private String snapshotName;
    private boolean isActive;
    private boolean isDefault;

    private boolean isInstalled;
    private Timestamp snapshotDeployedOn;
    private boolean isTip;

    private String BPDName;
    /**
     * Unlike the two counts below, this one is left out of equals, hashCode and toString.
     */
    private int allInstancesRunning;
    private int instancesRunning;
    private int instancesFailed;

    /**
     * Strings, IDs and the timestamp start as null, flags as false and counts as zero until the
     * setters run.
     */
    public InstalledSnapshot() {
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectShortName() {
        return projectShortName;
    }

    public void setProjectShortName(String projectShortName) {
        this.projectShortName = projectShortName;
    }

    public ID<POType.Project> getProjectID() {
        return projectID;
    }

    public void setProjectID(ID<POType.Project> projectID) {
        this.projectID = projectID;
    }

    public ID<POType.Branch> getBranchID() {
        return branchID;
    }

    public void setBranchID(ID<POType.Branch> branchID) {
        this.branchID = branchID;
    }

    public ID<POType.Snapshot> getSnapshotID() {
        return snapshotID;
    }

    public void setSnapshotID(ID<POType.Snapshot> snapshotID) {
        this.snapshotID = snapshotID;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    public String getBPDName() {
        return BPDName;
    }

    public void setBPDName(String name) {
        BPDName = name;
    }

    public int getInstancesRunning() {
        return instancesRunning;
    }

    public void setInstancesRunning(int instancesRunning) {
        this.instancesRunning = instancesRunning;
    }

    public int getAllInstancesRunning() {
        return allInstancesRunning;
    }

    public void setAllInstancesRunning(int allInstancesRunning) {
        this.allInstancesRunning = allInstancesRunning;
    }

    public int getInstancesFailed() {
        return instancesFailed;
    }

    public void setInstancesFailed(int instancesFailed) {
        this.instancesFailed = instancesFailed;
    }

    public Timestamp getSnapshotDeployedOn() {
        return snapshotDeployedOn;
    }

    public void setSnapshotDeployedOn(Timestamp snapshotDeployedOn) {
        this.snapshotDeployedOn = snapshotDeployedOn;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public boolean isTip() {
        return isTip;
    }

    public void setTip(boolean tip) {
        isTip = tip;
    }

    @Override
    public String toString() {
        // IDs, branch, flags and deployment time are left out, so two different entries can print
        // the same text.
        return "InstalledSnapshot: project=" + projectName + ", snapshot=" + snapshotName +
               ", bpd=" + BPDName + ", instancesRunning=" + instancesRunning +
               ", instancesFailed=" + instancesFailed;
    }

    public String getDisplayName() {
        // The label always starts with the project name, and StringBuffer's String constructor
        // throws NullPointerException when that name is null.
        StringBuffer result = new StringBuffer(getProjectName());
        // Tip wins over the other branches and returns early, so its label has no trailing space:
        // project "P", branch "main" gives "P (main ,Tip)".
        if (isTip()) {
            result.append(" (");
            result.append(getBranchName() + " ,Tip");
            result.append(")");
            return result.toString();
        } else if (getBranchName() != null) {
            result.append(" (");
            result.append(getBranchName() + " ,");
            result.append(getSnapshotName());
            result.append(") ");
        } else {
            result.append(" (");
            result.append(getSnapshotName());
            result.append(") ");
        }
        return result.toString();
    }

    /**
     * Compares snapshot name, BPD name and the running and failed instance counts.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InstalledSnapshot)) {
            return false;
        }
        InstalledSnapshot other = (InstalledSnapshot) object;

        // Objects.equals treats two null snapshot names as equal and a null against a non-null
        // name as different.
        if (!Objects.equals(other.snapshotName, this.snapshotName)) return false;
        // Together with the check below, BPD names match only when both are null or both are
        // non-null and equal.
        if ((other.BPDName != null) && (this.BPDName != null)) {
            if (!other.BPDName.equals(this.BPDName)) return false;
        }
        if (((other.BPDName != null) && (this.BPDName == null)) ||
            ((this.BPDName != null) && (other.BPDName == null)))
            return false;
        // Counts must match exactly, so the same snapshot with one more running instance counts as
        // a different object.
        if (other.instancesRunning != this.instancesRunning) return false;
        if (other.instancesFailed != this.instancesFailed) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so objects that compare equal also hash
        // alike in sets and maps.
        return Objects.hash(snapshotName, BPDName, instancesRunning, instancesFailed);
    }
}
