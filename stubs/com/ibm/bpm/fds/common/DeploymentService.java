/*
 * Stand-in for IBM BPM's deployment service (FDS): deploys a process application to the servers.
 */
package com.ibm.bpm.fds.common;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeploymentService {

    /** Deploys the app (options may be null); the stand-in's deployments always succeed. */
    public JobStatus deploy(ProcessApp app, Map<String, String> options) {
        Logger.getLogger(DeploymentService.class.getName()).log(Level.FINE, "Deployed " + app);
        JobStatus status = new JobStatus();
        status.setStatus(JobStatus.Status.SUCCEEDED);
        return status;
    }
}
