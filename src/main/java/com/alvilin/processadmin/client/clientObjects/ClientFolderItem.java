/*
 * Leaf entry of the navigation tree. It carries a link and three string descriptors, each set
 * through a setter after construction.
 */
package com.alvilin.processadmin.client.clientObjects;

/** A link of the navigation tree. */
public class ClientFolderItem extends ClientFolderNode {

    private String link;
    private String type;
    private String codeType;
    private String gwtClass;

    /**
     * No-argument constructor, as GWT RPC needs for serializable types.
     */
    public ClientFolderItem() {
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setGwtClass(String gwtClass) {
        this.gwtClass = gwtClass;
    }
}
