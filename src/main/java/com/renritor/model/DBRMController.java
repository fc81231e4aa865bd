package com.renritor.model;

import org.jkiss.dbeaver.DBException;

/**
 * Calls of the RM server beside the host's resource-manager controller.
 */
public interface DBRMController {

    /**
     * Returns the server's reply text. Throws DBException when the request fails or is refused.
     */
    String ping() throws DBException;
}
