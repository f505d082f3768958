package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * Reads projects (table project).
 */
public class ProjectFactory {
    private static final ProjectFactory INSTANCE = new ProjectFactory();

    private static final RowMapper<Project> MAPPER = new RowMapper<Project>() {
        public Project mapRow(ResultSet rs, int row) throws SQLException {
            return new Project(ID.get(POType.Project, rs.getString("project_id")), rs.getString("name"),
                rs.getString("short_name"));
        }
    };

    public static ProjectFactory getInstance() {
        return INSTANCE;
    }

    /** The project with that short name, null when there is none. */
    public Project findByShortName(String shortName) {
        List<Project> projects = DAOHelper.getJdbcTemplate().query(
            "select project_id, name, short_name from project where short_name = ?", MAPPER, shortName);
        return projects.isEmpty() ? null : projects.get(0);
    }
}
