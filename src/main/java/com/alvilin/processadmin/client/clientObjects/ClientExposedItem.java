/*
 * Plain data holder for one exposed library item. The constructor sets the id inherited from
 * AbstractClientObject and the name. Every other field is set one at a time through its setter.
 * Several fields have setters but no getters in this class.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.google.gwt.user.client.rpc.IsSerializable;

/** A library item exposed by a snapshot. As a query, its id is the snapshot's id. */
public class ClientExposedItem extends AbstractClientObject {

    /**
     * Kinds of exposed item. Implementing IsSerializable lets GWT RPC carry the enum value to the
     * client.
     */
    public enum Type implements IsSerializable {
        BPD, SERVICE, REPORT, SCOREBOARD, EPV, UCA, WEB_SERVICE
    }

    private String name;
    private Type type;
    /**
     * Kept as a free string, apart from the typed kind held in type.
     */
    private String exposeType;
    private boolean exposed;
    private String favoriteId;
    private String groupName;
    private String displayName;
    /**
     * The owning snapshot is held as a whole object, so the client gets its project and branch
     * details along with the item.
     */
    private ClientInstalledSnapshot snapshot;
    private boolean tip;

    /**
     * GWT RPC needs a no-argument constructor to rebuild the object on the other side.
     */
    public ClientExposedItem() {
    }

    public ClientExposedItem(String id, String name) {
        setId(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getExposeType() {
        return exposeType;
    }

    public void setExposeType(String exposeType) {
        this.exposeType = exposeType;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ClientInstalledSnapshot getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(ClientInstalledSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }
}
