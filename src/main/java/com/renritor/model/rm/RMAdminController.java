/*
 * Backs up a project under a returned backup id and later restores that project from the id.
 */
package com.renritor.model.rm;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;

/**
 * Project administration: backup and restore.
 */
public interface RMAdminController {

    String backupProject(@NotNull String projectId) throws DBException;

    void restoreBackup(@NotNull String projectId, @NotNull String backupId) throws DBException;
}
