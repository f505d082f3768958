package com.alvilin.component.common.workflow;

import javax.ejb.Handle;

/** The outcome of a service run: result code (1: it ran) and the running service's handle. */
public class EJBWorkflowManagerResult {
    private final int result;
    private final Handle handle;

    public EJBWorkflowManagerResult(int result, Handle handle) {
        this.result = result;
        this.handle = handle;
    }

    public int getResult() {
        return result;
    }

    public Handle getHandle() {
        return handle;
    }
}
