package com.renritor.remote.client;

import org.jkiss.dbeaver.DBException;

/**
 * Refreshes an expired session, so that the credentials provider gives a valid token again.
 */
@FunctionalInterface
public interface RefreshSMSessionFunction {

    /**
     * A thrown DBException makes DCAuthInterceptor fail the request with an IOException.
     */
    void refreshSession() throws DBException;
}
