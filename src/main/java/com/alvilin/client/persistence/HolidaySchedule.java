/*
 * Holds a holiday schedule's id and name as an immutable Serializable value; both are set once in
 * the constructor and only read afterwards.
 */
package com.alvilin.client.persistence;

import java.io.Serializable;

/** A holiday schedule (table holiday_schedule). */
public class HolidaySchedule implements Serializable {
    private final String id;
    private final String name;

    public HolidaySchedule(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
