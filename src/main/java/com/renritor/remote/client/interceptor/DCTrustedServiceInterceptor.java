package com.renritor.remote.client.interceptor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jkiss.code.Nullable;

/**
 * Sends the trusted service's certificate, Base64-encoded so that a PEM text with line breaks fits in a header.
 */
public class DCTrustedServiceInterceptor extends HeaderInterceptor {

    /**
     * The certificate is encoded once here, not per request. A null certificate sends no header.
     */
    public DCTrustedServiceInterceptor(@Nullable String dcCertificate) {
        super("X-Service-Certificate", dcCertificate == null ? null
            : Base64.getEncoder().encodeToString(dcCertificate.getBytes(StandardCharsets.UTF_8)));
    }
}
