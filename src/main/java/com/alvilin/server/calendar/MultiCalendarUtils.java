package com.alvilin.server.calendar;

import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.config.TWConfiguration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * The server's default calendar settings: the time and holiday schedules marked default
 * (is_default = 'T') and the configured time zone.
 */
public final class MultiCalendarUtils {

    private static final RowMapper<TimeSchedule> TIME_SCHEDULE = new RowMapper<TimeSchedule>() {
        public TimeSchedule mapRow(ResultSet rs, int row) throws SQLException {
            return new TimeSchedule(ID.get(POType.TimeSchedule, rs.getString(1)), rs.getString(2));
        }
    };

    private static final RowMapper<HolidaySchedule> HOLIDAY_SCHEDULE = new RowMapper<HolidaySchedule>() {
        public HolidaySchedule mapRow(ResultSet rs, int row) throws SQLException {
            return new HolidaySchedule(rs.getString(1), rs.getString(2));
        }
    };

    private MultiCalendarUtils() {
    }

    /** The default time schedule, null when none is marked default. */
    public static TimeSchedule getDefaultTimeSchedule() {
        return first(DAOHelper.getJdbcTemplate().query("select time_schedule_id, name from time_schedule "
            + "where is_default = 'T' order by time_schedule_id", TIME_SCHEDULE));
    }

    /** The default holiday schedule, null when none is marked default. */
    public static HolidaySchedule getDefaultHolidaySchedule() {
        return first(DAOHelper.getJdbcTemplate().query("select holiday_schedule_id, name from holiday_schedule "
            + "where is_default = 'T' order by holiday_schedule_id", HOLIDAY_SCHEDULE));
    }

    /** The configured default time zone. */
    public static String getDefaultTimezone() {
        return TWConfiguration.getInstance().getServer().getDefaultTimeZone();
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
