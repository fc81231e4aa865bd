/*
 * Serves task configuration loading and saving from the remote server by subclassing
 * LocalTaskController. Its three configuration methods are forwarded to a TaskControllerClient.
 * Arguments pass through unchanged, and methods not overridden here keep LocalTaskController's
 * behaviour.
 */
package com.renritor.rm.client;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.registry.LocalTaskController;

/**
 * Remote task controller implementation
 */
public class RemoteTaskController extends LocalTaskController {

    /**
     * Built from the configuration in the constructor and used for all three overrides.
     */
    private final TaskControllerClient client;

    public RemoteTaskController(@NotNull RMClientConfiguration configuration) {
        client = new TaskControllerClient(configuration);
    }

    @Override
    public String loadTaskConfigurationFile(@NotNull String projectId, @NotNull String filePath) throws DBException {
        return client.loadTaskConfigurationFile(projectId, filePath);
    }


    @Override
    public String loadTaskConfiguration(@NotNull String projectId, @NotNull String taskId, @NotNull String filePath)
        throws DBException {
        return client.loadTaskConfiguration(projectId, taskId, filePath);
    }


    @Override
    public void saveTaskConfigurationFile(@NotNull String projectId, @NotNull String filePath, @Nullable String data)
        throws DBException {
        // The nullable data is forwarded as is; the client sends it as the plain-text body.
        client.saveTaskConfigurationFile(projectId, filePath, data);
    }
}
