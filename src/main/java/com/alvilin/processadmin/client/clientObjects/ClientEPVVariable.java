/*
 * Describes one variable of an EPV for the GWT client: its name, description, the ids of its EPV
 * and snapshot as strings, its current value and the list of stored values. The fields have only
 * setters and travel by GWT field serialization. ClientEPV holds a list of these, and each holds
 * ClientEPVVarValue entries.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.List;

/** A variable of an exposed process value with its current and stored values. */
public class ClientEPVVariable extends AbstractClientObject {

    private String name;
    private String description;
    private String epvId;
    private String snapshotId;
    private String currentValue;
    private List<ClientEPVVarValue> values;

    public ClientEPVVariable() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEpvId(String epvId) {
        this.epvId = epvId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    /**
     * Set separately from the values list; nothing here ties it to any entry of that list.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public void setValues(List<ClientEPVVarValue> values) {
        this.values = values;
    }
}
