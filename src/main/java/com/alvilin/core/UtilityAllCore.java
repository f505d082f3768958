package com.alvilin.core;

import java.math.BigDecimal;
import java.util.Calendar;

/** Small helpers and constants of the server core. */
public final class UtilityAllCore {
    /** The sched_type of UCAs triggered by an event; time-scheduled UCAs have 0. */
    public static final BigDecimal SCHED_TYPE_EVENT_BD = BigDecimal.ONE;

    private UtilityAllCore() {
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
