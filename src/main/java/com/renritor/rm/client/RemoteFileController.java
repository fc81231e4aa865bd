/*
 * Provides DBFileController on top of FileControllerClient, normalising path separators before
 * each call. Every operation passes the file type through unchanged and the normalised path to the
 * client, which sends it as a request parameter. No state is kept beyond the client built in the
 * constructor.
 */
package com.renritor.rm.client;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBFileController;

public class RemoteFileController implements DBFileController {

    /**
     * Created from the configuration in the constructor; every call goes through this one client.
     */
    private final FileControllerClient fcClient;


    public RemoteFileController(RMClientConfiguration rmClientConfiguration) {
        fcClient = new FileControllerClient(rmClientConfiguration);
    }


    @Override
    public byte[] loadFileData(@NotNull String fileType, @NotNull String filePath) throws DBException {
        return fcClient.loadFileData(fileType, normalizePath(filePath));
    }


    @Override
    public void saveFileData(@NotNull String fileType, @NotNull String filePath, byte[] fileData) throws DBException {
        fcClient.saveFileData(fileType, normalizePath(filePath), fileData);
    }


    @Override
    public String[] listFiles(@NotNull String fileType, @NotNull String filePath) throws DBException {
        return fcClient.listFiles(fileType, normalizePath(filePath));
    }


    @Override
    public void deleteFile(@NotNull String fileType, @NotNull String filePath, boolean recursive) throws DBException {
        fcClient.deleteFile(fileType, normalizePath(filePath), recursive);
    }


    @NotNull
    private String normalizePath(@NotNull String filePath) {
        // Turns each backslash into a forward slash, so dir\sub\a.txt becomes dir/sub/a.txt and
        // mixed separators end up uniform.
        return filePath.replace("\\", "/");
    }
}
