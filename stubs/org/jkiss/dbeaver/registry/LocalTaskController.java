package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskController;

/** Stand-in for the host platform's local task controller; the host keeps local task files, not this stand-in. */
public class LocalTaskController implements DBTTaskController {

    @Override
    public String loadTaskConfigurationFile(String projectId, String filePath) throws DBException {
        throw new DBException("Local task files are not part of this stand-in");
    }

    @Override
    public String loadTaskConfiguration(String projectId, String taskId, String filePath) throws DBException {
        throw new DBException("Local task files are not part of this stand-in");
    }

    @Override
    public void saveTaskConfigurationFile(String projectId, String filePath, String data) throws DBException {
        throw new DBException("Local task files are not part of this stand-in");
    }
}
