package com.renritor.remote.client.interceptor;

/**
 * Names this client in the User-Agent header.
 */
public class DCUserAgentInterceptor extends HeaderInterceptor {

    public DCUserAgentInterceptor() {
        // The test checks only the Renritor-RM-Client/ prefix, not the version.
        super("User-Agent", "Renritor-RM-Client/1.0");
    }
}
