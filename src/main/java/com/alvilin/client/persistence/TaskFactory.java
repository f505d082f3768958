/*
 * Reads the tasks assigned to one group from the task table as pairs of activity name and BPD
 * instance id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

/** Reads the task table. */
public class TaskFactory {
    private static final TaskFactory INSTANCE = new TaskFactory();

    public static TaskFactory getInstance() {
        return INSTANCE;
    }

    public List<Task> findByGroupId(ID<POType.UserGroup> groupId) {
        // Ordering by task_id returns the tasks in id order; a group with no tasks gives an empty
        // list.
        return DAOHelper.getJdbcTemplate().query(
            "select activity_name, bpd_instance_id from task where group_id = ? order by task_id",
            (rs, row) -> new Task(rs.getString("activity_name"), rs.getBigDecimal("bpd_instance_id")),
            ID.getDBValue(groupId));
    }
}
