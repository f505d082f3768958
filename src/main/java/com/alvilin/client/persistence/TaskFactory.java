package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads tasks (table task).
 */
public class TaskFactory {
    private static final TaskFactory INSTANCE = new TaskFactory();

    public static TaskFactory getInstance() {
        return INSTANCE;
    }

    /** The tasks assigned to the group. */
    public List<Task> findByGroupId(ID<POType.UserGroup> groupId) {
        return DAOHelper.getJdbcTemplate().query(
            "select activity_name, bpd_instance_id from task where group_id = ? order by task_id",
            new RowMapper<Task>() {
                public Task mapRow(ResultSet rs, int row) throws SQLException {
                    return new Task(rs.getString("activity_name"), rs.getBigDecimal("bpd_instance_id"));
                }
            }, ID.getDBValue(groupId));
    }
}
