package com.alvilin.component.common.workflow;

import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UserPreference;

import java.util.Map;

/** Runs services on the service engine. */
public interface EJBWorkflowManagerDelegate {
    /** As the preference's user. */
    EJBWorkflowManagerResult runProcessInTX(VersioningContext ctx, BasedReference<POType.TWProcess> serviceRef,
            Map<String, Object> inputs, UserPreference preference, boolean b) throws TeamWorksException;

    /** Ends the services this delegate started. */
    void cleanup();
}
