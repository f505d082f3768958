/*
 * Carries an exposed process value of a snapshot to the GWT client: its snapshot id, name,
 * description and variables, each variable holding its own stored values. Only the snapshot id has
 * a getter. The other fields have only setters and reach the client through GWT's field
 * serialization.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.List;

/** An exposed process value of a snapshot with its variables. */
public class ClientEPV extends AbstractClientObject {

    private String snapshotId;
    private String epvName;
    private String epvDescription;
    private List<ClientEPVVariable> variables;

    public ClientEPV() {
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public void setEpvName(String epvName) {
        this.epvName = epvName;
    }

    public void setEpvDescription(String epvDescription) {
        this.epvDescription = epvDescription;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setVariables(List<ClientEPVVariable> variables) {
        this.variables = variables;
    }
}
