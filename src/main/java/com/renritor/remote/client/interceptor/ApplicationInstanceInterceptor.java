package com.renritor.remote.client.interceptor;

import org.jkiss.code.Nullable;

/**
 * Sends the id of the application instance that makes the request.
 */
public class ApplicationInstanceInterceptor extends HeaderInterceptor {

    /**
     * A null id means the header is left out of every request.
     */
    public ApplicationInstanceInterceptor(@Nullable String applicationId) {
        super("X-Application-Id", applicationId);
    }
}
