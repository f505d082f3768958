/*
 * Keeps the links between time schedules and time periods as rows of time_schedule_period. insert
 * adds one link, selectTimePeriod lists a schedule's period ids and delete removes one link.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.ArrayList;
import java.util.List;

/** The time periods of time schedules (table time_schedule_period). */
public class TimeSchedulePeriodDAO {

    public void insert(ID<POType.TimeSchedule> timeScheduleId, ID<POType.TimePeriod> timePeriodId) {
        DAOHelper.getJdbcTemplate().update("insert into time_schedule_period (time_schedule_id, time_period_id) "
            + "values (?, ?)", ID.getDBValue(timeScheduleId), ID.getDBValue(timePeriodId));
    }

    public List<ID<POType.TimePeriod>> selectTimePeriod(ID<POType.TimeSchedule> timeScheduleId) {
        List<ID<POType.TimePeriod>> ids = new ArrayList<ID<POType.TimePeriod>>();
        // Returns the ids in the order the database gives them; a schedule with no periods gives
        // an empty list, not null.
        for (String id : DAOHelper.getJdbcTemplate().getJdbcOperations().queryForList("select time_period_id from "
                + "time_schedule_period where time_schedule_id = ?", String.class, ID.getDBValue(timeScheduleId))) {
            ids.add(ID.get(POType.TimePeriod, id));
        }
        return ids;
    }

    public void delete(ID<POType.TimeSchedule> timeScheduleId, ID<POType.TimePeriod> timePeriodId) {
        // Removes only the row matching both ids, so the schedule's other periods stay.
        DAOHelper.getJdbcTemplate().update("delete from time_schedule_period where time_schedule_id = ? "
            + "and time_period_id = ?", ID.getDBValue(timeScheduleId), ID.getDBValue(timePeriodId));
    }
}
