package com.alvilin.gwtcommon.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** Base of the objects exchanged with the GWT client. */
public abstract class AbstractClientObject implements IsSerializable {

    private String id;

    public AbstractClientObject() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
