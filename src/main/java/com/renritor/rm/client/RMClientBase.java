/*
 * Base for every remote resource-manager client here. It passes the configured API URL to
 * AbstractRemoteClient together with a fixed list of four request interceptors, all built from the
 * same RMClientConfiguration. Each subclass therefore shares the same auth, user-agent,
 * certificate and application-id interceptors without wiring them itself.
 */
package com.renritor.rm.client;

import com.renritor.remote.client.AbstractRemoteClient;
import com.renritor.remote.client.interceptor.ApplicationInstanceInterceptor;
import com.renritor.remote.client.interceptor.DCAuthInterceptor;
import com.renritor.remote.client.interceptor.DCTrustedServiceInterceptor;
import com.renritor.remote.client.interceptor.DCUserAgentInterceptor;

import java.util.List;

public abstract class RMClientBase extends AbstractRemoteClient {
    
    public RMClientBase(RMClientConfiguration config) {
        super(
            config.getApiUrl(), 
            List.of(
                new DCAuthInterceptor(config.getRefreshSMSessionFunction(), config.getCredentialsProvider()),
                new DCUserAgentInterceptor(),
                new DCTrustedServiceInterceptor(config.getDcCertificate()),
                new ApplicationInstanceInterceptor(config.getApplicationId())
            )
        );
    }
}
