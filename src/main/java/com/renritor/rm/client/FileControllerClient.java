/*
 * Transfers binary data files to and from the remote resource manager, lists them and deletes
 * them. Each call targets a URL under "data-files" with an action segment ("content" or "list")
 * followed by the file type. The file path always travels as the filePath request parameter rather
 * than in the URL, so it needs no segment encoding. Reads and writes use the octet-stream
 * converter for raw bytes.
 */
package com.renritor.rm.client;

import com.renritor.model.DBFileControllerClient;
import com.renritor.remote.client.BodyConverter;

import java.io.Serializable;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBFileController;

public class FileControllerClient extends RMClientBase implements DBFileController, DBFileControllerClient {
    
    public FileControllerClient(RMClientConfiguration config) {
        super(config);
    }

    @Override
    public byte[] loadFileData(@NotNull String fileType, @NotNull String filePath) throws DBException {
        Map<String, String> params = Map.of("filePath", filePath);
        // Load, save and delete all share this "content" URL; only the HTTP method differs.
        return executeGetRequest(buildEndpointUrl("data-files", "content", fileType), params, BodyConverter.OCTET_STREAM, byte[].class);
    }

    @Override
    public void saveFileData(@NotNull String fileType, @NotNull String filePath, byte[] fileData) throws DBException {
        Map<String, String> params = Map.of("filePath", filePath);
        executePutRequest(buildEndpointUrl("data-files", "content", fileType), params, fileData, BodyConverter.OCTET_STREAM, byte[].class);
    }

    @Override
    public String[] listFiles(@NotNull String fileType, @NotNull String filePath) throws DBException {
        Map<String, String> params = Map.of("filePath", filePath);
        // No body converter is passed, so the base class's default decoding turns the response
        // into a String array.
        return executeGetRequest(buildEndpointUrl("data-files", "list", fileType), params, String[].class);
    }

    @Override
    public void deleteFile(@NotNull String fileType, @NotNull String filePath, boolean recursive) throws DBException {
        // Map.of needs one value type for a String and a boxed Boolean, hence Serializable; it
        // also rejects null values, so a null filePath fails before any request is sent.
        Map<String, Serializable> params = Map.of(
            "filePath", filePath, 
            "recursive", recursive
        );
        executeDeleteRequest(buildEndpointUrl("data-files", "content", fileType), params, String.class);
    }
}
