/*
 * Stand-in for the service engine behind EJBWorkflowManagerDelegate: a run keeps its inputs plus
 * tw.system.snapshot.id until cleanup.
 */
package com.alvilin.component.common.workflow;

import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TeamWorksException;
import com.alvilin.core.UserPreference;
import com.alvilin.server.ejb.workflow.EJBWorkflowManagerInterface;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class ServiceEngineStandIn implements EJBWorkflowManagerDelegate {
    private final List<RunningService> services = new ArrayList<RunningService>();

    public EJBWorkflowManagerResult runProcessInTX(VersioningContext ctx, BasedReference<POType.TWProcess> serviceRef,
            Map<String, Object> inputs, UserPreference preference, boolean b) throws TeamWorksException {
        Map<String, Object> variables = new HashMap<String, Object>(inputs);
        variables.put("tw.system.snapshot.id", ID.toExternalString(ctx.getSnapshotId()));
        RunningService service = new RunningService(variables);
        services.add(service);
        return new EJBWorkflowManagerResult(1, service);
    }

    public void cleanup() {
        for (RunningService service : services) {
            service.remove();
        }
        services.clear();
    }

    /** Its own remote object and handle. */
    private static final class RunningService implements EJBWorkflowManagerInterface, Handle {
        private transient volatile Map<String, Object> variables;

        RunningService(Map<String, Object> variables) {
            this.variables = variables;
        }

        public String evaluateExpression(String script) throws RemoteException {
            Map<String, Object> vars = variables;
            if (vars == null) {
                throw new NoSuchObjectException("The service has ended");
            }
            Object value = vars.get(script);
            return value == null ? null : value.toString();
        }

        public EJBObject getEJBObject() {
            return this;
        }

        public Handle getHandle() {
            return this;
        }

        /**
         * Gives null, whereas an EJB object of the javax.ejb API returns its home interface.
         */
        public EJBHome getEJBHome() {
            return null;
        }

        public Object getPrimaryKey() {
            return null;
        }

        public void remove() {
            variables = null;
        }

        public boolean isIdentical(EJBObject other) {
            return other == this;
        }
    }
}
