package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;

/** Stand-in for the host platform's task-configuration controller. */
public interface DBTTaskController {

    String loadTaskConfigurationFile(String projectId, String filePath) throws DBException;

    String loadTaskConfiguration(String projectId, String taskId, String filePath) throws DBException;

    void saveTaskConfigurationFile(String projectId, String filePath, String data) throws DBException;
}
