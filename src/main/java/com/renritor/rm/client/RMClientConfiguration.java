/*
 * Holds what RMClientBase needs: an API URL, a credentials provider, an optional session-refresh
 * function, an optional certificate, an optional application id and an initial retry duration. The
 * constructor is private, so instances come only from builder(). Its Builder's build() copies the
 * inherited builder fields into the new configuration.
 */
package com.renritor.rm.client;

import com.renritor.remote.client.AbstractRemoteClientConfiguration;
import com.renritor.remote.client.RefreshSMSessionFunction;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

public class RMClientConfiguration extends AbstractRemoteClientConfiguration {

    private RMClientConfiguration(
        @NotNull String apiUrl, 
        @NotNull SMCredentialsProvider credentialsProvider,
        @Nullable RefreshSMSessionFunction refreshSMSessionFunction,
        @Nullable String dcCertificate, 
        @Nullable String applicationId, 
        int initRetryRequestDuration
    ) {
        super(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate, applicationId, initRetryRequestDuration);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Binds AbstractBuilder's type parameters so inherited chained setters return Builder and
     * build yields an RMClientConfiguration.
     */
    public static final class Builder extends AbstractRemoteClientConfiguration.AbstractBuilder<Builder, RMClientConfiguration> {

        private Builder() {
        }

        @Override
        public RMClientConfiguration build() {
            return new RMClientConfiguration(apiUrl, credentialsProvider, refreshSMSessionFunction, dcCertificate, applicationId, initRetryRequestDuration);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }
}
