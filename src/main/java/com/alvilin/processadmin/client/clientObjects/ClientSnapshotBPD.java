/*
 * Name plus running and failed instance counts of one BPD. With no setters, the values are fixed
 * by the constructor; the no-argument form serves GWT RPC.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** A BPD of an installed snapshot with its instance counts. */
public class ClientSnapshotBPD implements IsSerializable {

    private String name;
    private int instancesRunning;
    private int instancesFailed;

    public ClientSnapshotBPD() {
    }

    public ClientSnapshotBPD(String name, int instancesRunning, int instancesFailed) {
        this.name = name;
        this.instancesRunning = instancesRunning;
        this.instancesFailed = instancesFailed;
    }
}
