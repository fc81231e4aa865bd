/*
 * Sends every GET, PUT, POST and DELETE overload through one execute method on a single
 * OkHttpClient, whose interceptors run on each request in list order. The relative endpoint is
 * appended to the API URL one segment at a time, and map entries become query parameters. For PUT
 * and POST the body is encoded as the converter says. A non-2xx status or an I/O failure becomes a
 * DBException; otherwise the target class and converter decide how the reply is decoded.
 */
package com.renritor.remote.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;

/**
 * HTTP client of a remote server's REST API. Endpoint URLs are relative to the API URL, parameters go
 * in the query, and bodies and replies are JSON unless a {@link BodyConverter} says otherwise.
 */
public abstract class AbstractRemoteClient {
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final HttpUrl apiUrl;
    private final OkHttpClient httpClient;

    protected AbstractRemoteClient(@NotNull String apiUrl, @NotNull List<Interceptor> interceptors) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so a bad API URL fails
        // when the client is built rather than on the first request.
        this.apiUrl = HttpUrl.get(apiUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in list order around each call, so an earlier one sees the request
        // before a later one does.
        interceptors.forEach(builder::addInterceptor);
        this.httpClient = builder.build();
    }

    /**
     * Segments are joined without escaping, and execute splits them again on '/'. For example
     * ("projects", "ping") gives "projects/ping", which the tests expect to reach
     * /api/projects/ping.
     */
    protected String buildEndpointUrl(String... segments) {
        return String.join("/", segments);
    }

    protected <T> T executeGetRequest(String url, Class<T> cls) throws DBException {
        return execute("GET", url, null, null, null, cls);
    }

    protected <T> T executeGetRequest(String url, Map<String, ?> params, Class<T> cls) throws DBException {
        return execute("GET", url, params, null, null, cls);
    }

    protected <T> T executeGetRequest(String url, Map<String, ?> params, BodyConverter converter, Class<T> cls) throws DBException {
        return execute("GET", url, params, null, converter, cls);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> params, Class<T> cls) throws DBException {
        return execute("PUT", url, params, null, null, cls);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> params, Object body, Class<T> cls) throws DBException {
        return execute("PUT", url, params, body, null, cls);
    }

    protected <T> T executePutRequest(String url, Map<String, ?> params, Object body, BodyConverter converter, Class<T> cls) throws DBException {
        return execute("PUT", url, params, body, converter, cls);
    }

    protected <T> T executePostRequest(String url, Map<String, ?> params, Class<T> cls) throws DBException {
        return execute("POST", url, params, null, null, cls);
    }

    protected <T> T executePostRequest(String url, Map<String, ?> params, Object body, BodyConverter converter, Class<T> cls) throws DBException {
        return execute("POST", url, params, body, converter, cls);
    }

    protected <T> T executeDeleteRequest(String url, Map<String, ?> params, Class<T> cls) throws DBException {
        return execute("DELETE", url, params, null, null, cls);
    }

    private <T> T execute(String method, String url, @Nullable Map<String, ?> params, @Nullable Object body, @Nullable BodyConverter converter, Class<T> cls) throws DBException {
        HttpUrl.Builder urlBuilder = apiUrl.newBuilder().addPathSegments(url);
        if (params != null) {
            params.forEach((name, value) -> {
                // An array or collection becomes one query parameter per element, so {"ids": ["a",
                // "c"]} gives ?ids=a&ids=c. Any other value becomes one parameter. A null value
                // throws NullPointerException from List.of, so absent parameters must be left out
                // of the map.
                Collection<?> values = value instanceof Object[] array ? List.of(array) : value instanceof Collection<?> c ? c : List.of(value);
                values.forEach(v -> urlBuilder.addQueryParameter(name, String.valueOf(v)));
            });
        }
        // OkHttp refuses a body on GET and DELETE and requires one on PUT and POST, so only those
        // two methods build a body, even an empty one.
        RequestBody requestBody = method.equals("PUT") || method.equals("POST") ? toRequestBody(body, converter) : null;
        Request request = new Request.Builder().url(urlBuilder.build()).method(method, requestBody).build();
        try (Response response = httpClient.newCall(request).execute()) {
            // The reply is read in full before the status check so that an error message can carry
            // the server's text, for example "HTTP 409: Project p already exists".
            byte[] reply = response.body().bytes();
            if (!response.isSuccessful()) {
                throw new DBException("HTTP " + response.code() + ": " + new String(reply, StandardCharsets.UTF_8));
            }
            // A 204 reply gives null whatever the target class is, and Void.class always gives
            // null.
            if (response.code() == 204 || cls == Void.class) {
                return null;
            }
            if (cls == byte[].class) {
                return cls.cast(reply);
            }
            String text = new String(reply, StandardCharsets.UTF_8);
            // The raw text is returned only when the converter is TEXT_PLAIN and the target is
            // String. Otherwise the reply is parsed as JSON, so a quoted reply "\"pong\"" read as
            // String gives pong.
            return converter == BodyConverter.TEXT_PLAIN && cls == String.class ? cls.cast(text) : GSON.fromJson(text, cls);
        } catch (IOException e) {
            // An IOException raised by an interceptor, such as a failed session refresh, also ends
            // up here.
            throw new DBException(method + " " + request.url() + " failed: " + e.getMessage(), e);
        }
    }

    private static RequestBody toRequestBody(@Nullable Object body, @Nullable BodyConverter converter) {
        if (converter == BodyConverter.OCTET_STREAM) {
            // With OCTET_STREAM the body must be a byte[]; any other type throws
            // ClassCastException, and null sends an empty body.
            return RequestBody.create(body == null ? new byte[0] : (byte[]) body, OCTET_STREAM);
        }
        if (converter == BodyConverter.TEXT_PLAIN) {
            return RequestBody.create(body == null ? "" : (String) body, TEXT);
        }
        // With no converter the body is serialized by Gson, so a null body is sent as the JSON
        // literal null.
        return RequestBody.create(GSON.toJson(body), JSON);
    }
}
