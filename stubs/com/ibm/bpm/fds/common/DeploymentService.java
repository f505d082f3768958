/* Stand-in for IBM BPM's deployment service (FDS). */
package com.ibm.bpm.fds.common;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeploymentService {

    /** Options may be null; always succeeds. */
    public JobStatus deploy(ProcessApp app, Map<String, String> options) {
        Logger.getLogger(DeploymentService.class.getName()).log(Level.FINE, "Deployed " + app);
        JobStatus status = new JobStatus();
        status.setStatus(JobStatus.Status.SUCCEEDED);
        return status;
    }
}
