package com.alvilin.client.persistence;

import java.math.BigDecimal;

/** A task of a BPD instance assigned to a group (table task). */
public class Task {
    private final String activityName;
    private final BigDecimal bpdInstanceId;

    Task(String activityName, BigDecimal bpdInstanceId) {
        this.activityName = activityName;
        this.bpdInstanceId = bpdInstanceId;
    }

    public String getActivityName() {
        return activityName;
    }

    public BigDecimal getBpdInstanceId() {
        return bpdInstanceId;
    }
}
