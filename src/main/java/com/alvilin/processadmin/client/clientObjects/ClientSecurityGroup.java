/*
 * Security group as sent to the client. Its identity comes from AbstractClientObject, and its
 * member principals are held as one list set in a single call.
 */
package com.alvilin.processadmin.client.clientObjects;

import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.List;

/** A security group with its members. */
public class ClientSecurityGroup extends AbstractClientObject {

    private List<ClientPrincipal> members;

    public ClientSecurityGroup() {
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through.
     */
    public void setMembers(List<ClientPrincipal> members) {
        this.members = members;
    }
}
