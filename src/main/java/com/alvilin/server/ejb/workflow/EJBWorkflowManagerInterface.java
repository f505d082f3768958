package com.alvilin.server.ejb.workflow;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of a running service of the service engine.
 */
public interface EJBWorkflowManagerInterface extends EJBObject {

    /** The value of the expression in the running service. */
    String evaluateExpression(String script) throws RemoteException;
}
