/* Stand-in for IBM BPM's deployment service (FDS): hands out the deployment service. */
package com.ibm.bpm.fds.common;

public enum DeploymentServiceFactory {
    INSTANCE;

    private final DeploymentService service = new DeploymentService();

    public DeploymentService getDeploymentService() {
        return service;
    }
}
