package com.alvilin.processadmin.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** An environment variable of a snapshot with its value in effect. */
public class ClientEnvironmentVariable implements IsSerializable {

    private String name;
    private String value;
    private String envVarRef;

    public ClientEnvironmentVariable() {
    }

    public ClientEnvironmentVariable(String name, String value, String envVarRef) {
        this.name = name;
        this.value = value;
        this.envVarRef = envVarRef;
    }
}
