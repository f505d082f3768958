/*
 * Holds a time schedule's typed id and name as an immutable Serializable value; both are set once
 * in the constructor and only read afterwards.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/** A time schedule (table time_schedule). */
public class TimeSchedule implements Serializable {
    private final ID<POType.TimeSchedule> id;
    private final String name;

    public TimeSchedule(ID<POType.TimeSchedule> id, String name) {
        this.id = id;
        this.name = name;
    }

    public ID<POType.TimeSchedule> getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
