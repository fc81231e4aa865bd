package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;

/** Stand-in for the host platform's configuration-file controller. */
public interface DBConfigurationController {

    String loadConfigurationFile(String filePath) throws DBException;

    void saveConfigurationFile(String filePath, String data) throws DBException;
}
