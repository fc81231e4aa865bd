package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;

/** Stand-in for the host platform's data-file controller. */
public interface DBFileController {

    byte[] loadFileData(String fileType, String filePath) throws DBException;

    void saveFileData(String fileType, String filePath, byte[] fileData) throws DBException;

    String[] listFiles(String fileType, String filePath) throws DBException;

    void deleteFile(String fileType, String filePath, boolean recursive) throws DBException;
}
