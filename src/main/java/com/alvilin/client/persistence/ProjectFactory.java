/*
 * Looks up projects in the project table by short name through one shared instance.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.List;

/** Reads the project table. */
public class ProjectFactory {
    private static final ProjectFactory INSTANCE = new ProjectFactory();

    public static ProjectFactory getInstance() {
        return INSTANCE;
    }

    /** Null when there is none. */
    public Project findByShortName(String shortName) {
        // Maps only project_id into a Project; if several rows share the short name, the first one
        // returned is used.
        List<Project> projects = DAOHelper.getJdbcTemplate().query("select project_id from project where short_name = ?",
            (rs, row) -> new Project(ID.get(POType.Project, rs.getString("project_id"))), shortName);
        return projects.isEmpty() ? null : projects.get(0);
    }
}
