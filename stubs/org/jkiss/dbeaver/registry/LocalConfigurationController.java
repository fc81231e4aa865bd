package org.jkiss.dbeaver.registry;

import java.nio.file.Path;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBConfigurationController;

/** Stand-in for the host platform's local configuration controller; the host keeps local files, not this stand-in. */
public class LocalConfigurationController implements DBConfigurationController {

    public LocalConfigurationController(Path configFolder) {
    }

    @Override
    public String loadConfigurationFile(String filePath) throws DBException {
        throw new DBException("Local configuration files are not part of this stand-in");
    }

    @Override
    public void saveConfigurationFile(String filePath, String data) throws DBException {
        throw new DBException("Local configuration files are not part of this stand-in");
    }
}
