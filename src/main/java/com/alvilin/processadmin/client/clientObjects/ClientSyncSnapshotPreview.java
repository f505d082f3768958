/*
 * Preview of a snapshot settings sync, held as three maps each keyed by name. They cover
 * environment variables, participant groups and EPVs, and each map is replaced whole by its
 * setter.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

/** What synchronizing a snapshot's settings from another would set, by name. */
public class ClientSyncSnapshotPreview implements IsSerializable {

    /**
     * Each value carries the variable's name, its value and its reference string.
     */
    private Map<String, ClientEnvironmentVariable> clientEnvironmentVariables;
    private Map<String, ClientParticipantGroup> clientParticipantGroups;
    private Map<String, ClientEPV> clientEPVs;

    public ClientSyncSnapshotPreview() {
    }

    public void setClientEnvironmentVariables(Map<String, ClientEnvironmentVariable> clientEnvironmentVariables) {
        this.clientEnvironmentVariables = clientEnvironmentVariables;
    }

    public void setClientParticipantGroups(Map<String, ClientParticipantGroup> clientParticipantGroups) {
        this.clientParticipantGroups = clientParticipantGroups;
    }

    public void setClientEPVs(Map<String, ClientEPV> clientEPVs) {
        this.clientEPVs = clientEPVs;
    }
}
