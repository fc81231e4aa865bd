/*
 * Sets the named header on each request before passing it down the chain, replacing any earlier
 * value of that name; with a null value the request goes on unchanged.
 */
package com.renritor.remote.client.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jkiss.code.Nullable;

/**
 * Sends one header with every request, when its value is given.
 */
abstract class HeaderInterceptor implements Interceptor {
    private final String name;
    private final String value;

    HeaderInterceptor(String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(value == null ? request : request.newBuilder().header(name, value).build());
    }
}
