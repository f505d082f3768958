package com.alvilin.server.ejb.workflow;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Remote view of a running service of the service engine. */
public interface EJBWorkflowManagerInterface extends EJBObject {
    String evaluateExpression(String script) throws RemoteException;
}
