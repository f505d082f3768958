/*
 * Static helpers that read the default time and holiday schedules from their tables and the
 * default time zone from server configuration. The class has no instances.
 */
package com.alvilin.server.calendar;

import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.config.TWConfiguration;

import java.util.List;

/** The server's default calendar settings; the default schedules have is_default = 'T' (null when none). */
public final class MultiCalendarUtils {
    private MultiCalendarUtils() {
    }

    public static TimeSchedule getDefaultTimeSchedule() {
        // If several rows are flagged default, ordering by id makes the lowest id win, so repeated
        // calls return the same schedule.
        return first(DAOHelper.getJdbcTemplate().query("select time_schedule_id, name from time_schedule "
            + "where is_default = 'T' order by time_schedule_id",
            (rs, row) -> new TimeSchedule(ID.get(POType.TimeSchedule, rs.getString(1)), rs.getString(2))));
    }

    public static HolidaySchedule getDefaultHolidaySchedule() {
        // The holiday schedule id is passed as a raw string, unlike the typed ID built for time
        // schedules.
        return first(DAOHelper.getJdbcTemplate().query("select holiday_schedule_id, name from holiday_schedule "
            + "where is_default = 'T' order by holiday_schedule_id",
            (rs, row) -> new HolidaySchedule(rs.getString(1), rs.getString(2))));
    }

    public static String getDefaultTimezone() {
        return TWConfiguration.getInstance().getServer().getDefaultTimeZone();
    }

    /**
     * Gives the first element, or null for an empty list. The queries return a list instead of
     * throwing when no row matches.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
