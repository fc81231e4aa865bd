/*
 * Reads and writes task configuration text on the remote server under the "tasks" endpoint. The
 * project id, plus the task id for one read, go into URL segments, while the file path is always
 * the filePath parameter. Every body in either direction uses the plain-text converter.
 */
package com.renritor.rm.client;

import com.renritor.remote.client.BodyConverter;

import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.task.DBTTaskController;

public class TaskControllerClient extends RMClientBase implements DBTTaskController {

    /**
     * Shared first URL segment for all three requests.
     */
    private static final String TASKS = "tasks";


    public TaskControllerClient(@NotNull RMClientConfiguration config) {
        super(config);
    }


    @Override
    public String loadTaskConfigurationFile(@NotNull String projectId, @NotNull String filePath) throws DBException {
        return executeGetRequest(buildEndpointUrl(TASKS, projectId), Map.of("filePath", filePath),
                BodyConverter.TEXT_PLAIN, String.class);
    }

    @Nullable
    @Override
    public String loadTaskConfiguration(@NotNull String projectId, @NotNull String taskId, @NotNull String filePath)
            throws DBException {
        // Adds taskId as a third segment, giving tasks/<projectId>/<taskId>; the result is
        // declared nullable.
        return executeGetRequest(buildEndpointUrl(TASKS, projectId, taskId), Map.of("filePath", filePath),
                BodyConverter.TEXT_PLAIN, String.class);
    }


    @Override
    public void saveTaskConfigurationFile(@NotNull String projectId, @NotNull String filePath, @Nullable String data)
            throws DBException {
        // Uses PUT on the same URL that loadTaskConfigurationFile reads with GET, so the HTTP
        // method alone separates read from write.
        executePutRequest(buildEndpointUrl(TASKS, projectId), Map.of("filePath", filePath),
                data, BodyConverter.TEXT_PLAIN, Void.class);
    }
}
