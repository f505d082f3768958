/*
 * Abstract base shared by folders and links. It holds the name and localizable flag that every
 * node carries, so only concrete subclasses are ever built.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** A node of the console's navigation tree. */
public abstract class ClientFolderNode implements IsSerializable {

    private String name;
    private boolean localizable;

    public ClientFolderNode() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocalizable(boolean localizable) {
        this.localizable = localizable;
    }
}
