/*
 * Deletes scheduler tasks by keyword, reusing one prepared statement for each keyword, on a
 * connection from the given SpringConnectionFactory.
 */
package com.alvilin.server.scheduler;

import com.alvilin.core.TeamWorksException;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/** The scheduler's tasks (table scheduled_task), known by keyword. */
public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void cancelTasks(SpringConnectionFactory connectionFactory, List<String> keywords)
        throws TeamWorksException {
        Connection connection = connectionFactory.getConnection();
        // Deletes the keywords one by one in list order. An SQLException stops the loop, leaves
        // the earlier deletes in place here, and is rethrown as a TeamWorksException.
        try (PreparedStatement statement = connection.prepareStatement("delete from scheduled_task where keyword = ?")) {
            for (String keyword : keywords) {
                statement.setString(1, keyword);
                statement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new TeamWorksException("Cannot cancel tasks " + keywords, e);
        } finally {
            // Releasing in finally returns the connection even when the deletes fail.
            connectionFactory.releaseConnection(connection);
        }
    }
}
