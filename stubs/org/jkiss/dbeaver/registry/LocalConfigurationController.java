package org.jkiss.dbeaver.registry;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.DBConfigurationController;

/** Stand-in for the host platform's local configuration controller; the local file bodies are the host's. */
public abstract class LocalConfigurationController implements DBConfigurationController {

    protected LocalConfigurationController(Path configFolder) {
    }
}
