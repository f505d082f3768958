/*
 * Client view of one installed snapshot. The long constructor fills identity, deployment time and
 * the status flags in one step. Instance counts, state, possible actions and an error are added
 * later through setters. The snapshot id is stored as the inherited id, so getSnapshotID and getId
 * give the same value.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.List;

/** An installed snapshot as shown to the client; its id is the snapshot's external id. */
public class ClientInstalledSnapshot extends AbstractClientObject {

    private String projectName;
    private String projectShortName;
    private String projectID;
    private String branchName;
    private String branchID;
    private String snapshotName;
    /**
     * A long count of time rather than a Date.
     */
    private long deployedOn;
    private boolean isActive;
    private boolean isDefault;
    private boolean isInstalled;
    private boolean isStarted;
    private List<ClientSnapshotBPD> bpds;
    private boolean isTip;
    private int instancesRunning;
    private int instancesFailed;
    private String state;
    private List<String> possibleActions;
    private String error;

    public ClientInstalledSnapshot() {
    }

    /**
     * The snapshotID argument is not kept in a field of its own; it becomes the object's id.
     */
    public ClientInstalledSnapshot(String projectName, String projectShortName, String projectID,
            String branchName, String branchID, String snapshotID, String snapshotName, long deployedOn,
            boolean isActive, boolean isDefault, boolean isInstalled, boolean isStarted,
            List<ClientSnapshotBPD> bpds, boolean isTip) {
        setId(snapshotID);
        this.projectName = projectName;
        this.projectShortName = projectShortName;
        this.projectID = projectID;
        this.branchName = branchName;
        this.branchID = branchID;
        this.snapshotName = snapshotName;
        this.deployedOn = deployedOn;
        this.isActive = isActive;
        this.isDefault = isDefault;
        this.isInstalled = isInstalled;
        this.isStarted = isStarted;
        this.bpds = bpds;
        this.isTip = isTip;
    }

    public String getSnapshotID() {
        return getId();
    }

    public String getBranchID() {
        return branchID;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * Joins the project and snapshot names. For example, project "Claims" and snapshot "v2" give
     * "Claims - v2". A null name shows as "null".
     */
    public String getDisplayName() {
        return projectName + " - " + snapshotName;
    }

    public boolean getIsActive() {
        return isActive;
    }

    /**
     * Appends to the list passed to the full constructor, which must therefore be modifiable.
     * After the no-argument constructor, bpds is null.
     */
    public void addBPD(ClientSnapshotBPD bpd) {
        bpds.add(bpd);
    }

    public void setInstancesRunning(int instancesRunning) {
        this.instancesRunning = instancesRunning;
    }

    public void setInstancesFailed(int instancesFailed) {
        this.instancesFailed = instancesFailed;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPossibleActions(List<String> possibleActions) {
        this.possibleActions = possibleActions;
    }

    public void setError(String error) {
        this.error = error;
    }
}
