package com.renritor.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

/**
 * Configuration files kept in the server's secure store.
 */
public interface DBSecureConfigurationController {

    /**
     * The secure store is kept apart from plain configuration files, so one path may hold
     * different data in each.
     */
    String loadSecureConfigurationFile(@NotNull String filePath) throws DBException;

    void saveSecureConfigurationFile(@NotNull String filePath, @NotNull String data) throws DBException;
}
