/*
 * Holds the settings that a remote client and its interceptors read, fixed once it is constructed.
 * A concrete subclass pairs it with a builder that extends AbstractBuilder: each setter stores a
 * value and returns the concrete builder through getThis(), until build() creates the
 * configuration. No null check is made here, so a builder that skips apiUrl passes null to the
 * constructor.
 */
package com.renritor.remote.client;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * What a remote client needs to reach the server: its API URL and the values its interceptors send.
 */
public abstract class AbstractRemoteClientConfiguration {
    private final String apiUrl;
    private final SMCredentialsProvider credentialsProvider;
    /**
     * May be null; DCAuthInterceptor then returns a 401 reply as it is instead of refreshing the
     * session and retrying.
     */
    private final RefreshSMSessionFunction refreshSMSessionFunction;
    /**
     * PEM text as given; DCTrustedServiceInterceptor Base64-encodes it so that its line breaks fit
     * in a header.
     */
    private final String dcCertificate;
    /**
     * Sent as X-Application-Id by ApplicationInstanceInterceptor; when it is null,
     * HeaderInterceptor leaves the header off.
     */
    private final String applicationId;
    private final int initRetryRequestDuration;

    /**
     * Protected, so that only a subclass, normally from its builder's build(), creates an
     * instance.
     */
    protected AbstractRemoteClientConfiguration(
        @NotNull String apiUrl,
        @NotNull SMCredentialsProvider credentialsProvider,
        @Nullable RefreshSMSessionFunction refreshSMSessionFunction,
        @Nullable String dcCertificate,
        @Nullable String applicationId,
        int initRetryRequestDuration
    ) {
        this.apiUrl = apiUrl;
        this.credentialsProvider = credentialsProvider;
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.dcCertificate = dcCertificate;
        this.applicationId = applicationId;
        this.initRetryRequestDuration = initRetryRequestDuration;
    }

    @NotNull
    public String getApiUrl() {
        return apiUrl;
    }

    @NotNull
    public SMCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    @Nullable
    public RefreshSMSessionFunction getRefreshSMSessionFunction() {
        return refreshSMSessionFunction;
    }

    @Nullable
    public String getDcCertificate() {
        return dcCertificate;
    }

    @Nullable
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * B is the concrete builder's own type. Because of it, a chain such as
     * builder().apiUrl(u).dcCertificate(c) still has the subclass type and can reach build() and
     * any setters the subclass adds.
     */
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B, C>, C extends AbstractRemoteClientConfiguration> {
        protected String apiUrl;
        protected SMCredentialsProvider credentialsProvider;
        protected RefreshSMSessionFunction refreshSMSessionFunction;
        protected String dcCertificate;
        protected String applicationId;
        /**
         * Stays 0 when its setter is never called.
         */
        protected int initRetryRequestDuration;

        public B apiUrl(String apiUrl) {
            this.apiUrl = apiUrl;
            return getThis();
        }

        public B credentialsProvider(SMCredentialsProvider credentialsProvider) {
            this.credentialsProvider = credentialsProvider;
            return getThis();
        }

        public B refreshSMSessionFunction(RefreshSMSessionFunction refreshSMSessionFunction) {
            this.refreshSMSessionFunction = refreshSMSessionFunction;
            return getThis();
        }

        public B dcCertificate(String dcCertificate) {
            this.dcCertificate = dcCertificate;
            return getThis();
        }

        public B applicationId(String applicationId) {
            this.applicationId = applicationId;
            return getThis();
        }

        public B initRetryRequestDuration(int initRetryRequestDuration) {
            this.initRetryRequestDuration = initRetryRequestDuration;
            return getThis();
        }

        public abstract C build();

        /**
         * Each concrete builder returns this, so the inherited setters can return type B without
         * an unchecked cast.
         */
        protected abstract B getThis();
    }
}
