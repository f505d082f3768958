/*
 * Describes a user or group for the GWT client. Type, id, name, full name and description come in
 * through the constructor, and the team manager group id is set separately. The no-argument
 * constructor leaves every field null, which is how the GWT deserializer builds the object.
 */
package com.alvilin.gwtcommon.client.clientObjects;

import com.google.gwt.user.client.rpc.IsSerializable;

/** A user or a group as shown to the client. */
public class ClientPrincipal extends AbstractClientObject {
    /**
     * Implements IsSerializable so the enum can travel over GWT RPC inside the principal.
     */
    public enum Type implements IsSerializable {
        USER, GROUP
    }

    private Type type;
    private String name;
    private String fullName;
    private String description;
    private String teamManagerGroupId;

    public ClientPrincipal() {
    }

    public ClientPrincipal(Type type, String id, String name, String fullName, String description) {
        setId(id);
        this.type = type;
        this.name = name;
        this.fullName = fullName;
        this.description = description;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTeamManagerGroupId() {
        return teamManagerGroupId;
    }

    public void setTeamManagerGroupId(String teamManagerGroupId) {
        this.teamManagerGroupId = teamManagerGroupId;
    }
}
