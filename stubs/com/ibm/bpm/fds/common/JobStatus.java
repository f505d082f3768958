/* Stand-in for IBM BPM's deployment service (FDS): the outcome of a deployment job. */
package com.ibm.bpm.fds.common;

public class JobStatus {

    public enum Status {
        SUCCEEDED, FAILED
    }

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
