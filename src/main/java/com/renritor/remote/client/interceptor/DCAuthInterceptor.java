package com.renritor.remote.client.interceptor;

import com.renritor.remote.client.RefreshSMSessionFunction;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.auth.SMCredentialsProvider;

/**
 * Sends the session's access token as a bearer token. When the server answers 401 and a refresh
 * function is given, the session is refreshed once and the request sent again with the new token.
 */
public class DCAuthInterceptor implements Interceptor {
    private final RefreshSMSessionFunction refreshSMSessionFunction;
    private final SMCredentialsProvider credentialsProvider;

    public DCAuthInterceptor(@Nullable RefreshSMSessionFunction refreshSMSessionFunction, @NotNull SMCredentialsProvider credentialsProvider) {
        this.refreshSMSessionFunction = refreshSMSessionFunction;
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The token is read for each request, so a token changed by the refresh is used on the
        // retry.
        Response response = chain.proceed(withToken(chain.request()));
        if (response.code() != 401 || refreshSMSessionFunction == null) {
            return response;
        }
        // The 401 reply is closed before the retry so that its connection is released.
        response.close();
        try {
            refreshSMSessionFunction.refreshSession();
        } catch (DBException e) {
            throw new IOException("Session refresh failed: " + e.getMessage(), e);
        }
        // The request is retried only once. A second 401 goes back to the caller without another
        // refresh.
        return chain.proceed(withToken(chain.request()));
    }

    private Request withToken(Request request) {
        String token = credentialsProvider.getAccessToken();
        // With a null token, the request goes out without an Authorization header.
        return token == null ? request : request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
