/*
 * Provides one shared factory instance whose newInstance creates a fresh
 * EJBWorkflowManagerDelegate on every call; nothing is pooled or reused.
 */
package com.alvilin.component.common.workflow;

/** Hands out the service engine. */
public final class EJBWorkflowManagerDelegateFactory {
    private static final EJBWorkflowManagerDelegateFactory INSTANCE = new EJBWorkflowManagerDelegateFactory();

    public static EJBWorkflowManagerDelegateFactory getInstance() {
        return INSTANCE;
    }

    public EJBWorkflowManagerDelegate newInstance() {
        return new ServiceEngineStandIn();
    }
}
