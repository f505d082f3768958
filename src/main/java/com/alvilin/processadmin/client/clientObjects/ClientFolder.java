/*
 * Folder node whose elements list holds child nodes of any ClientFolderNode kind, including
 * further folders, so the tree can nest.
 */
package com.alvilin.processadmin.client.clientObjects;

import java.util.List;

/** A folder of the navigation tree. */
public class ClientFolder extends ClientFolderNode {

    private List<ClientFolderNode> elements;

    public ClientFolder() {
    }

    public void setElements(List<ClientFolderNode> elements) {
        this.elements = elements;
    }
}
